/*
 * Builds a registration form with email, PIN and repeated-PIN fields inside this view and checks
 * it when the buy button is pressed. A form that passes leaves its values in the public email, pin
 * and rePin fields and sends 22 to the handler, while back sends 21 without any check. init sizes
 * the parts of the form from the screen size. showReging and disReging show and hide a wait
 * spinner that cannot be cancelled; back or backslash pressed on it closes it and sends 25.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class RegisterDC extends BaseDC implements DialogInterface.OnKeyListener{
	ProgressDialog reging;//登陆。注册等需要等待时，等待进度框
	private LayoutInflater inflater;//xml解析器
	/**
	 * Set in onClicked. Once code 22 is sent, they hold the trimmed email and the two equal
	 * trimmed PINs.
	 */
	public String email=null,pin=null ,rePin=null;
	Button backButton,buyButton;
	LinearLayout layout,layout1,layout2,layout3,layout4,layout6,layout7,layout5;
	TextView textView,tipTextView,emailTextView,pinTextView,rePinTextView;
	EditText emailEditText,pinEditText,rePinEditText;
	public RegisterDC(Context context,Handler h) {
		super(context, h);
		this.handler = h;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.register,null);
		// The layout must be added before the findViewById calls below, which search this view's
		// children.
		addView(layout);
		
		layout1=(LinearLayout) findViewById(R.id.registerTop);
		layout2 = (LinearLayout) findViewById(R.id.registerLinearLayout00);
		layout3 = (LinearLayout) findViewById(R.id.registerLinearLayout01);
		layout4 = (LinearLayout) findViewById(R.id.registerLinearLayout02);
		layout6 = (LinearLayout) findViewById(R.id.registerLinearLayout03);
		layout7 = (LinearLayout) findViewById(R.id.registerLinearLayout05);
		layout5 = (LinearLayout) findViewById(R.id.registerLinearLayout04);
		
		backButton = (Button) findViewById(R.id.registerBack);
		backButton.setOnClickListener(this);
		buyButton = (Button) findViewById(R.id.registerBuy);
		buyButton.setOnClickListener(this);
		
		emailTextView = (TextView) findViewById(R.id.registerNumTextView);
		pinTextView = (TextView) findViewById(R.id.registerPinTextView);
		rePinTextView = (TextView) findViewById(R.id.registerRePinTextView);
		
		emailEditText = (EditText) findViewById(R.id.registerNumEditText);
		pinEditText = (EditText) findViewById(R.id.registerPinEditText);
		rePinEditText = (EditText) findViewById(R.id.registerRePinEditText);
		
		tipTextView = (TextView) findViewById(R.id.registerTipTextView);
	}
	
	/**
	 * Sizes come from the inherited ScreenHeight and ScreenWidth, multiplied before the integer
	 * division. For 320x480, the top bar is 480*4/30 = 64, layout2 is 24, the three field rows are
	 * 64 each and layout7 is 160. The labels are 64 wide, the inputs 192, layout5 128 and the tip
	 * 256.
	 */
	public void init(Handler h,int SWidth,int SHeight){
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ScreenHeight * 4/30));
		layout2.getLayoutParams().height = ScreenHeight * 3/60;
		layout3.getLayoutParams().height = ScreenHeight * 8/60;
		layout4.getLayoutParams().height = ScreenHeight * 8/60;
		layout6.getLayoutParams().height = ScreenHeight * 8/60;
		layout7.getLayoutParams().height = ScreenHeight * 20/60;
		layout5.getLayoutParams().width=ScreenWidth *4/10;
		
		tipTextView.getLayoutParams().width = ScreenWidth *8/10;
		
		emailTextView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 2/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		pinTextView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 2/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		rePinTextView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 2/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Each of the three fields is limited to 32 characters.
		emailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		emailEditText.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 6/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		pinEditText.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 6/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		rePinEditText.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 6/10,LinearLayout.LayoutParams.WRAP_CONTENT));
		rePinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
	}
	
	void showEmailTip() {
		showTip(R.string.errEmail);
	}
	
	void showPinTip() {
		showTip(R.string.errPin);
	}
	
	void showRePinTip() {
		showTip(R.string.errRePin);
	}
	
	public void cleanInput(){
		emailEditText.getText().clear();
		pinEditText.getText().clear();
		rePinEditText.getText().clear();
	}
	
	public void showTip(int msgId) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.userTip))
		.setMessage(context.getString(msgId))
		.setNegativeButton(context.getString(R.string.userTipOk),
				null)
		.create().show();
	}
	
	public void showRegResult(String result) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.userTip))
		.setMessage(result)
		.setNegativeButton(context.getString(R.string.userTipOk),
				null)
		.create().show();
	}
	
	/**
	 * The spinner is created on the first call and reused after that. Because it cannot be
	 * cancelled, only disReging or onKey closes it.
	 */
	public void showReging(){
		if(reging==null){
			reging=new ProgressDialog(context);
			reging.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			reging.setCancelable(false);
			reging.setOnKeyListener(this);
			reging.setMessage(context.getString(R.string.registering));
		}
		reging.show();
	}
	
	/**
	 * Does nothing if the spinner was never created or is already hidden.
	 */
	public void disReging(){
		if(reging!=null&&reging.isShowing()){
			reging.dismiss();
		}
	}

	@Override
	public void onClicked(View view) {
		// Only the buy button is checked. Each failed check shows its tip and returns before the
		// switch, so no message is sent.
		if (view.getId() == R.id.registerBuy) {
			email = emailEditText.getText().toString();
			if (emailEditText.getText() == null || email.indexOf("@") == -1
					|| email.split("@").length < 2
					|| email.split("@")[1].split("\\.").length < 2) {
				showEmailTip();
				return;
			} else {
				email = email.trim();
				// The length check uses the trimmed PIN, so surrounding spaces do not count toward
				// the 6-character minimum. The stored pin and rePin are trimmed before they are
				// compared.
				if (pinEditText.getText() == null || pinEditText.getText().toString().trim().length()< 6) {
					showPinTip();
					return;
				} else {
					pin = pinEditText.getText().toString().trim();
					rePin = rePinEditText.getText().toString().trim();
					if (!pin.equals(rePin)) {
						showRePinTip();
						return;
					}
				}
			}
		}
		// Reached only for the back button, for any other view, or for a buy press that passed
		// every check.
		switch(view.getId()){
		case R.id.registerBack:
			handler.sendEmptyMessage(21);
			break;
		case R.id.registerBuy:
			handler.sendEmptyMessage(22);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Either listed key, pressed while the wait dialog is showing, closes
	 * it and sends 25. Always returning true consumes every key sent to the dialog.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	  {
	    if (
	    ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BACKSLASH)) && (this.reging != null) && (this.reging.isShowing())) {
	      this.reging.dismiss();
	      this.handler.sendEmptyMessage(25);
	    }
	    return true;
	  }
}
