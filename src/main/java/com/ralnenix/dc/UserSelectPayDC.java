/*
 * Controls a payment-method menu. The constructor binds the back button, the title and tip texts
 * and five method buttons, and init sizes them from the inherited screen dimensions. onClicked
 * posts one handler message code per button. Two fixed-text notice dialogs and setServiceTip let
 * the caller report an unavailable method and show a service tip.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class UserSelectPayDC extends BaseDC {
	LinearLayout layout, layout1, layout2;
	Button backButton, smsButton, szfButton, actButton, aliButton, yeeButton;
	TextView textViewTitle, serviceTip, textView;
	
	public UserSelectPayDC(Context context, int currentView, Handler handler) {
		super(context, currentView, handler);
		layout1 = (LinearLayout) findViewById(R.id.selectPayTop);
		backButton = (Button) findViewById(R.id.selectPayBack);
		backButton.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.selectPayTitle);
		serviceTip = (TextView) findViewById(R.id.selectPayServiceTip);
		textView = (TextView) findViewById(R.id.selectPayTip);
		
		
		layout2 = (LinearLayout) findViewById(R.id.selectPayMain);
		smsButton = (Button) findViewById(R.id.selectPaySMS);
		smsButton.setOnClickListener(this);
		szfButton = (Button) findViewById(R.id.selectPaySZF);
		szfButton.setOnClickListener(this);
		actButton = (Button) findViewById(R.id.selectPayActive);
		actButton.setOnClickListener(this);
		aliButton = (Button) findViewById(R.id.selectPayAlipay);
		aliButton.setOnClickListener(this);
		yeeButton=(Button)findViewById(R.id.selectYeepay);
		yeeButton.setOnClickListener(this);
		
	}

	public void init(Handler h, int SWidth, int SHeight) {
		// 设置中间布局的高和宽
		layout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ScreenHeight * 26 / 30));
		// With an 800-pixel-tall screen, the main area is 800*26/30 = 693 pixels tall and the tip
		// text 133.
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ScreenHeight * 5 / 30));		
		
		// 设置按钮距离屏幕边界的位置
		ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title sits ScreenHeight/30 from the top and ScreenWidth/20 from the right edge, with
		// right-aligned text.
		mParams.setMargins(0, ScreenHeight * 1 / 30, ScreenWidth / 20, 0);
		textViewTitle.setGravity(Gravity.RIGHT);
		textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(mParams));

		ViewGroup.MarginLayoutParams mParams1 = new ViewGroup.MarginLayoutParams(
				ScreenWidth * 2 / 5, ScreenHeight * 2 / 30);
		// All five buttons share one size, 2/5 of the width by 2/30 of the height (192 by 53 on
		// 480 by 800). The selectPayAlipay button's params are copied before the margin is set, so
		// only that button lacks the top gap.
		aliButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
		mParams1.setMargins(0, ScreenHeight * 1 / 30, 0, 0);
		szfButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
		smsButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
		actButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
		yeeButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
	}

	/**
	 * Each call builds and shows a new dialog from string resources, and its single button only
	 * closes it.
	 */
	public void showCantSMS() {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.userTip))
		.setMessage(context.getString(R.string.userTipNotSMS))
		.setNegativeButton(context
				.getString(R.string.userTipOk), null).create()
				.show();
	}
	public void showCantAlipay() {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.userTip))
				.setMessage(context.getString(R.string.userTipNotAlipay))
				.setNegativeButton(context.getString(R.string.userTipOk), null)
				.create().show();
	}
	@Override
	public void onClicked(View v) {
		// Each button maps to its own code: selectPayBack 4, selectPayAlipay 8, selectYeepay 45,
		// selectPaySZF 5, selectPaySMS 6 and selectPayActive 7; any other id is ignored.
		switch (v.getId()) {

		case R.id.selectPayBack:
			handler.sendEmptyMessage(4);
			break;
		case R.id.selectPayAlipay:
			handler.sendEmptyMessage(8);
			break;
		case R.id.selectYeepay:
			handler.sendEmptyMessage(45);
			break;
		case R.id.selectPaySZF:
			handler.sendEmptyMessage(5);
			break;
		case R.id.selectPaySMS:
			handler.sendEmptyMessage(6);
			break;
		case R.id.selectPayActive:
			handler.sendEmptyMessage(7);
			break;
		default:
			break;
		}
	}
	
	public void setServiceTip(String serviceTipText)
	{
		serviceTip.setText(serviceTipText);
		serviceTip.invalidate();
	}

}
