/*
 * Drives an amount-selection payment screen. The constructor binds the back and buy buttons and
 * the amount radio group, and sizes two bars from the inherited screen dimensions. onClicked turns
 * clicks into handler message codes, with the chosen amount carried in arg1. The install prompt
 * and the order-request spinner are each created on first use and reused afterwards, while showTip
 * builds a new dialog on every call. The spinner closes through disBuying or the back key.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralnenix.radio.R;

public class UserAlipayDC extends BaseDC implements DialogInterface.OnClickListener,DialogInterface.OnKeyListener{
	
	Button backButton,buyButton;
	LinearLayout layout1,layout4;
	RadioGroup radioGroup;
	AlertDialog alipayNotExist=null;
	ProgressDialog mProgress=null;
	/**
	 * context 上下文:主activity 
	 * currentView :当前界面的布局
	 * handler:主界面的线程
	 * */
	public UserAlipayDC(Context context, int currentView, Handler handler) {
		super(context, currentView, handler);
		//区域对象
		backButton=(Button)findViewById(R.id.alipayBack);
		backButton.setOnClickListener(this);
		buyButton=(Button)findViewById(R.id.alipayBuy);
		buyButton.setOnClickListener(this);
		radioGroup=(RadioGroup)findViewById(R.id.alipaySele);
		//布局对象
		layout1=(LinearLayout)findViewById(R.id.alipayTop);
		layout4=(LinearLayout)findViewById(R.id.alipayLinearLayout04);
		
		
		//宽高设置
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenHeight*4/30));
		// Integer arithmetic truncates: with ScreenHeight 800 the top bar above is 3200/30 = 106
		// pixels tall, and with ScreenWidth 480 this bar is 192 pixels wide.
		layout4.getLayoutParams().width=ScreenWidth*4/10;  //底部BAR的宽度
		
	}
	/**
	 * 支付宝钱包不存在
	 * */
	public void showAlipayNotExit() {
		if (alipayNotExist == null) {
			// The positive button routes to onClick below, while the negative button only closes
			// the dialog.
			alipayNotExist = new AlertDialog.Builder(context).setTitle("提示")
			.setMessage("你的手机还没有安装<支付宝服务>,请点击确定进行安装(此安装包由支付宝提供).安装完毕后重新点击支付.")
					.setNegativeButton("取消", null).setPositiveButton("确定", this)
					.create();
		}
		alipayNotExist.show();
	}
	
	public void showTip(String rs)
	{
		
		AlertDialog	resultDia=new AlertDialog.Builder(context).setTitle("提示")
		.setMessage(rs).setNegativeButton("确定",null).create();
		resultDia.show();
	}
	
	/**
	 * 正在购买
	 * */
	public void showOnBuying() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(context);
			mProgress.setTitle("提示");
			mProgress.setMessage("正在请求订单");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.setOnKeyListener(this);
		}
		mProgress.show();
	}
	/**
	 * 关闭正在购买的提示
	 * */
	public void disBuying() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	@Override
	public void onClicked(View v) {
		switch(v.getId())
		{
		case R.id.alipayBack:
			handler.sendEmptyMessage(43);
			break;
		case R.id.alipayBuy:
			int money=0;
			// With no button checked, getCheckedRadioButtonId returns -1, which falls to default
			// and leaves money at 0, so the user gets the choose-an-amount tip instead of a
			// message.
			switch(radioGroup.getCheckedRadioButtonId())
			{
			case R.id.alipayMoney1:
				money=5;
				break;
			case R.id.alipayMoney2:
				money=10;
				break;
			case R.id.alipayMoney3:
				money=20;
				break;
			case R.id.alipayMoney4:
				money=30;
				break;
			case R.id.alipayMoney5:
				money=50;
				break;
			case R.id.alipayMoney6:
				money=100;
				break;
				default:
					break;
			}
			if(money>0)
			{
				// The amount travels in arg1 of message 44; for example, picking the third option
				// sends arg1 = 20 and arg2 = 0.
				handler.sendMessage(handler.obtainMessage(44,money,0));
			}
			else
			{
				showTip("请选择金额");
			}
			break;
			default:
				break;
		}

	}

	public void cleanInput()
	{
		radioGroup.clearCheck();
	}
	/**
	 * 支付宝钱包的安装
	 * */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(41);

	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The spinner is not cancelable, so the back key is the only way the user can close it;
		// every key event is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(50);
			disBuying();
		}
		return true;
	}

}
