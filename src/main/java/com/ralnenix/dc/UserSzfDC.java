/*
 * Collects a card-payment form: card number, PIN, a face value from a spinner and a card type from
 * a three-way radio group. Back and buy clicks go to the handler as codes 11 and 12. Buy is posted
 * only after onClicked has validated the fields in order and copied them into the public cardNum,
 * password, cardMoney and cardType fields. Radio changes update cardType through onCheckedChanged,
 * and cleanInput resets the form and spinner to the state init sets up. A non-cancellable spinner
 * dialog that swallows all keys shows while buying until disBuying closes it.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnenix.radio.R;
import com.ralnenix.widgets.TlcySpinner;

/**
 * 使用神州付充值
 * */
public class UserSzfDC extends BaseDC implements RadioGroup.OnCheckedChangeListener,
		DialogInterface.OnKeyListener {
	ProgressDialog buying;
	Button backButton, buyButton;
	RadioGroup radioGroup;
	EditText cardEditText, pinEditText;
	TlcySpinner moneySpinner;
	TextView textView2, textView3;
	TextView textView;
	public String cardNum = null;
	public String password = null;
	public int cardMoney = -1;
	/**
	 * onCheckedChanged sets this field; cleanInput clears it with the radio group.
	 */
	public int cardType = -1;
	LinearLayout layout, layout1, layout2, layout3, layout4, layout5, layout6;

	
	/**
	 * context 上下文:主activity 
	 * currentView :当前界面的布局
	 * handler:主界面的线程
	 * */
	public UserSzfDC(Context context, int currentView, Handler handler) {
		super(context, currentView, handler);
		
		
		layout1 = (LinearLayout) findViewById(R.id.szfTop);
		layout2 = (LinearLayout) findViewById(R.id.szfLinearLayout00);
		layout3 = (LinearLayout) findViewById(R.id.szfLinearLayout01);
		layout4 = (LinearLayout) findViewById(R.id.szfLinearLayout02);
		layout5 = (LinearLayout) findViewById(R.id.szfLinearLayout03);
		layout6 = (LinearLayout) findViewById(R.id.szfLinearLayout04);
		backButton = (Button) findViewById(R.id.szfBack);
		backButton.setOnClickListener(this);
		buyButton = (Button) findViewById(R.id.szfBuy);
		buyButton.setOnClickListener(this);
		cardEditText = (EditText) findViewById(R.id.szfCardNumEditText);
		pinEditText = (EditText) findViewById(R.id.szfCardPinEditText);
		moneySpinner = (TlcySpinner) findViewById(R.id.szfCardMoneySpinner);
		radioGroup = (RadioGroup) findViewById(R.id.szfCardTypeSele);
		radioGroup.setOnCheckedChangeListener(this);
		textView2 = (TextView) findViewById(R.id.szfSeleCardTypeTipTextView);
		textView3 = (TextView) findViewById(R.id.szfdeclare);
	}

	/**
	 * 设置不同按钮和布局的高度，宽度
	 * */
	public void init(Handler h, int SWidth, int SHeight) {
		
		// 设置分割线各自的高度，宽度
		layout2.getLayoutParams().height = ScreenHeight * 2 / 60;

		// Each field row is 9/60 of the height and 9/10 of the width, for example 120 by 432
		// pixels on an 800 by 480 screen; the divider above is 26 pixels.
		layout3.getLayoutParams().height = ScreenHeight * 9 / 60;
		layout4.getLayoutParams().height = ScreenHeight * 9 / 60;
		layout5.getLayoutParams().height = ScreenHeight * 9 / 60;

		layout3.getLayoutParams().width = ScreenWidth * 9 / 10;
		layout4.getLayoutParams().width = ScreenWidth * 9 / 10;
		layout5.getLayoutParams().width = ScreenWidth * 9 / 10;
		// 设置各控件的宽度
		layout6.getLayoutParams().width = ScreenWidth * 4 / 10;
		// The edit boxes and spinner are 7/10 of the width, which is 336 pixels at 480.
		cardEditText.getLayoutParams().width = ScreenWidth * 7 / 10;
		pinEditText.getLayoutParams().width = ScreenWidth * 7 / 10;
		// 话费面值spinner
		moneySpinner.init(context.getResources().getStringArray(R.array.szfMoney),
				context.getResources().getStringArray(R.array.szfMoneyValue), 0);
		moneySpinner.setButton(context.getString(R.string.userBack));
		moneySpinner.getLayoutParams().width = ScreenWidth * 7 / 10;
		radioGroup.getLayoutParams().width = ScreenWidth * 9 / 10;
		textView2.getLayoutParams().width = ScreenWidth * 9 / 10;
		textView3.getLayoutParams().width = ScreenWidth * 9 / 10;
	}

	/**
	 * 初始化操作,重置所有数据
	 * */
	public void cleanInput() {
		cardEditText.getText().clear();
		pinEditText.getText().clear();
		moneySpinner.init(context.getResources().getStringArray(R.array.szfMoney),
				context.getResources().getStringArray(R.array.szfMoneyValue), 0);
		moneySpinner.setButton(context.getString(R.string.userBack));
		radioGroup.clearCheck();
		// clearCheck reports checkedId -1 to onCheckedChanged, whose default branch leaves
		// cardType alone, so it must be reset here or the old type would still pass validation.
		cardType = -1;
	}

	void showCardTip() {
		showTip(R.string.userTip1);
	}

	void showPinTip() {
		showTip(R.string.userTip2);
	}

	void showMoneyTip() {
		showTip(R.string.userTip3);
	}

	void showTypeTip() {
		showTip(R.string.userTip4);
	}
	/**
	 * 输入信息的异常,之类的字符类型错误，格式
	 * */
	void showTip(int id) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.userTip))
				.setMessage(context.getString(id))
				.setNegativeButton(context.getString(R.string.userTipOk), null)
				.create().show();
	}
	
	public void showTip(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(context.getString(R.string.userTipOk), null)
				.create().show();
	}
	
	/**
	 * 购买中,提示用户等待
	 * */
	public void showBuying() {
		// The message is set only on creation, so every later call shows the same buying text.
		if (buying == null) {
			buying = new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
			buying.setMessage(context.getString(R.string.userBuyingTip));
		}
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
		// 获得卡号
		if (v.getId() == R.id.szfBuy) {
			// 判断是否输入了卡号
			if (cardEditText.getText() == null
					|| cardEditText.getText().toString().trim().length() < 1) {

				// 信息提示框的框框
				showCardTip();
				return;
			}
			// Fields are stored as each check passes, so a later failure leaves cardNum (and
			// possibly password) holding the new values while nothing is posted.
			cardNum = cardEditText.getText().toString().trim();

			// 获得密码
			if (pinEditText.getText() == null
					|| pinEditText.getText().toString().trim().length() < 1) {
				showPinTip();
				return;
			}
			password = pinEditText.getText().toString().trim();

			// 根据spinner的位置返回卡的面值
			cardMoney = Integer.parseInt(moneySpinner.getSelectedValue());
			// A parsed value of -1 counts as no face value chosen; any other number passes, so a
			// spinner value of "50" sets cardMoney to 50.
			if (cardMoney == -1) {
				showMoneyTip();
				return;
			}

			// 根据卡的类型
			if (cardType == -1) {
				showTypeTip();
				return;
			}

		}

		// Back clicks reach this switch directly, and buy clicks reach it only after every check
		// above has passed.
		switch (v.getId()) {
		// 购买页面返回
		case R.id.szfBack:
			handler.sendEmptyMessage(11);
			break;
		case R.id.szfBuy:
			// 点击购买按钮
			handler.sendEmptyMessage(12);
			break;
		default:
			break;
		}

	}

	/**
	 *根据选择的运商，Cardtype返回不同的值
	 * */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the three radio ids to 0, 1 and 2; any other id, including -1 from clearCheck,
		// leaves cardType unchanged.
		switch (checkedId) {
		case R.id.szfChinamobile:
			cardType = 0;
			break;
		case R.id.szfChinaUnicom:
			cardType = 1;
			break;
		case R.id.szfChinaTelecom:
			cardType = 2;
			break;
		default:
			break;
		}
	}

	//进度滚动条事件
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes every key, back included, so with setCancelable(false) the user
		// cannot dismiss the buying dialog.
		return true;
		
	}

	public void clearInput() {
		// Unlike cleanInput, this only empties the two text boxes and keeps the spinner, the radio
		// choice and cardType.
		cardEditText.setText("");
		pinEditText.setText("");
		
	}

}
