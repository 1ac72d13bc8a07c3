/*
 * Controls a screen with a text panel and back, buy and submit buttons, and posts each click to
 * the handler as code 21, 22 or 23. init sizes the divider, text panel, button bar and
 * right-aligned title from the inherited screen dimensions, and setText replaces the panel text. A
 * spinner dialog is created on the first showBuying call and reused, with its message taken from a
 * string resource on every call. It swallows all keys, so only disBuying closes it.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class UserSMSDC extends BaseDC implements DialogInterface.OnKeyListener {
	ProgressDialog buying;
	LinearLayout layout, layout1, layout2, layout3;
	Button buyButton, backButton, submitButton;
	TextView textViewTitle, textView;
	public String cellNum = null;
	public String activePin = null;

	public UserSMSDC(Context context, int currentView, Handler handler) {
		super(context, currentView, handler);
		//获得所有布局容器的对象
		layout1 = (LinearLayout) findViewById(R.id.smsTop);
		layout2 = (LinearLayout) findViewById(R.id.smsLinearLayout00);
		layout3 = (LinearLayout) findViewById(R.id.smsLinearLayout01);
		//加载布局上面的控件对象
		textViewTitle = (TextView) findViewById(R.id.smsTitle);
		textView = (TextView) findViewById(R.id.smsTextView);
		backButton = (Button) findViewById(R.id.smsBack);
		backButton.setOnClickListener(this);
		buyButton = (Button) findViewById(R.id.smsBuy);
		buyButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.smsSubmit);
		submitButton.setOnClickListener(this);
	}

	public void init(Handler h, int SWidth, int SHeight) {
		// 设置分割线各自的高度

		layout2.getLayoutParams().height = ScreenHeight * 2 / 60;

		// 设置中间布局(短信)的高和宽
		textView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth
				* 9 / 10, ScreenHeight * 20 / 30));
		// The text panel above takes 20/30 of the height and this bar 6/30, both at 9/10 of the
		// width; on an 800 by 480 screen that is 533 and 160 pixels tall and 432 wide, with the
		// divider at 800*2/60 = 26.
		layout3.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth
				* 9 / 10, ScreenHeight * 6 / 30));

		// 设置按钮距离屏幕边界的位置
		ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A top margin of ScreenHeight/30 and a right margin of ScreenWidth/20, for example 26 and
		// 24 pixels on 800 by 480, keep the right-aligned title off the screen edge.
		mParams.setMargins(0, ScreenHeight * 1 / 30, ScreenWidth / 20, 0);
		textViewTitle.setGravity(Gravity.RIGHT);
		textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(mParams));
		// 兑换,提交按钮距离
		ViewGroup.MarginLayoutParams mParams1 = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buyButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
		// Margins are copied when each LinearLayout.LayoutParams is built, so the buy button keeps
		// zero margins and only submit is pushed right, by 144 pixels on a 480-wide screen.
		mParams1.setMargins(ScreenWidth * 3 / 10, 0, 0, 0);
		submitButton.setLayoutParams(new LinearLayout.LayoutParams(mParams1));
	}

	public void showTip(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(context.getString(R.string.userTipOk), null)
				.create().show();
	}

	public void setText(String text) {
		textView.setText(text);
		textView.invalidate();
	}

	public void showBuying(int id) {
		if (buying == null) {
			buying = new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
		}
		// The message is set outside the null check, so each call can show a different message on
		// the shared dialog.
		buying.setMessage(context.getString(id));
		buying.show();
	}

	public void disBuying() {
		if (buying != null && buying.isShowing()) {
			buying.dismiss();
		}
	}

	//响应按钮的点击事件
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		// 购买页面返回
		case R.id.smsBack:
			handler.sendEmptyMessage(21);

			break;
		case R.id.smsBuy:
			// 点击购买按钮
			handler.sendEmptyMessage(22);

			break;
		case R.id.smsSubmit:
			// 点击提交按钮
			handler.sendEmptyMessage(23);

			break;
		default:
			break;
		}
	}

	//进度滚动条事件
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
