/*
 * Activation form with a phone number field and a PIN field. A buy click validates both inputs,
 * keeps the trimmed values in cellNum and activePin, and only then sends handler code 32; back
 * sends 31 without checks. init sizes the rows and fields from ScreenWidth and ScreenHeight and
 * caps the number field at 11 characters. showBuying and disBuying show and hide one reusable
 * spinner that the user cannot cancel.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class UserActiveDC extends BaseDC implements DialogInterface.OnKeyListener{
	
	/**
	 * Field initializers run after super(...) returns and before the rest of the constructor body,
	 * so these findViewById calls happen only once the BaseDC constructor has finished.
	 */
	LinearLayout layout = (LinearLayout) findViewById(R.id.activeTop);
	LinearLayout layout2 = (LinearLayout) findViewById(R.id.activeLinearLayout00);
	LinearLayout layout3 = (LinearLayout) findViewById(R.id.activeLinearLayout01);
	LinearLayout layout4 = (LinearLayout) findViewById(R.id.activeLinearLayout02);
	LinearLayout layout5 = (LinearLayout) findViewById(R.id.activeLinearLayout04);
	Button backButton = (Button) findViewById(R.id.activeBack);
	Button buyButton;
	TextView numTextView;
	TextView pinTextView;
	EditText numEditText;
	EditText pinEditText;
	public String cellNum = null;
	public String activePin = null;
	ProgressDialog buying;
	
	public UserActiveDC(Context context, int layoutId, Handler handler) {
		super(context, layoutId, handler);
		backButton.setOnClickListener(this);
		buyButton = (Button) findViewById(R.id.activeBuy);
		buyButton.setOnClickListener(this);
		numTextView =(TextView) findViewById(R.id.activeNumTextView);
		pinTextView =(TextView)  findViewById(R.id.activePinTextView);
		numEditText =(EditText) findViewById(R.id.activeNumEditText);
		pinEditText =(EditText) findViewById(R.id.activePinEditText);
	}
	public void init(Handler h,int SWidth,int SHeight){
		 // Heights are fractions of the screen: with ScreenHeight 480 the rows get 32, 80 and 80
		 // px, and with ScreenWidth 320 layout5 is 128 px wide.
		 layout2.getLayoutParams().height = ScreenHeight * 4 / 60;
		 layout3.getLayoutParams().height = ScreenHeight * 10 / 60;
		 layout4.getLayoutParams().height = ScreenHeight * 10 / 60;
		 layout5.getLayoutParams().width = ScreenWidth * 4 / 10;
		 
		 // Labels take 2/10 and inputs 6/10 of the width, for example 64 and 192 px on a 320-wide
		 // screen.
		 numTextView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 2 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
		 pinTextView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 2 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
		 // Once this cap is set, an entry padded with spaces trims below 11 characters and is
		 // rejected. For example, " 1234567890" is 11 characters, trims to 10, and shows the
		 // number tip.
		 numEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		 numEditText.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 6 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
		 pinEditText.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 6 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	void showNumTip(){
		showTip(R.string.userTip5);
	}
	
	void showPinTip(){
		showTip(R.string.userTip6);
	}
	
	public void cleanInput(){
		numEditText.getText().clear();
		pinEditText.getText().clear();
	}
	/**
	 * The negative button has no listener, so tapping it just dismisses the dialog.
	 */
	void showTip(int id){
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.userTip))
		.setMessage(context.getString(id))
		.setNegativeButton(context.getString(R.string.userTipOk),
				null).create().show();
	}
	
	public void showTip(String title,String msg){
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(msg)
		.setNegativeButton(context.getString(R.string.userTipOk),
				null).create().show();
	}
	public void showBuying(){
		// Created once and reused. It is not cancelable and its key listener returns true, so only
		// disBuying closes it.
		if(buying==null){
			buying=new ProgressDialog(context);
			buying.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			buying.setCancelable(false);
			buying.setOnKeyListener(this);
			buying.setMessage(context.getString(R.string.userActingTip));
		}
		buying.show();
	}
	public void disBuying(){
		// Does nothing when the dialog was never created or is already hidden.
		if(buying!=null&&buying.isShowing()){
			buying.dismiss();
		}
	}
	@Override
	public void onClicked(View v) {
		
		if(v.getId()==R.id.activeBuy){
			
			// Length is checked after trim, so padding does not count toward the 11 characters.
			if(numEditText.getText()==null||numEditText.getText().toString().trim().length()<11){
				showNumTip();
				return;
			}else{
				// Stored before the PIN is checked, so a failed PIN still leaves the new number in
				// cellNum.
				cellNum=numEditText.getText().toString().trim();
			}
			
			
			// The PIN needs at least 2 characters, counted after trim.
			if(pinEditText.getText()==null||pinEditText.getText().toString().trim().length()<2){
				showPinTip();
				return;
			}else{
				activePin=pinEditText.getText().toString().trim();
			}
		}
		
		// Reached for a buy click only if both checks passed, since failures return above.
		switch (v.getId()) {
		case R.id.activeBack:
			handler.sendEmptyMessage(31);
			break;
		case R.id.activeBuy:
			handler.sendEmptyMessage(32);
			break;
		}
	}
	// swallow all keys while the progress dialog is showing
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
