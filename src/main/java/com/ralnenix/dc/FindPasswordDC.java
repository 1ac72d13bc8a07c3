/*
 * Password-recovery screen that takes an email address and posts it to the handler, or shows an
 * error dialog if the text has no @. It calls BaseDC's constructor without a layout, inflates the
 * findpassword layout itself, sizes the header for a few screen sizes, and then adds that layout
 * as its child. Back returns through the app engine with a from-right animation.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnenix.engine.DCEngine;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

/***
 * 这个类用来显示忘记密码界面
 */
public class FindPasswordDC extends BaseDC {

	private Button sendButton = null;
	private LinearLayout layout = null;
	private EditText emailText = null;
	private Button backButton = null;
	private LinearLayout headlayout = null;
	private AlertDialog.Builder builder = null;
	private LayoutInflater inflater;

	public FindPasswordDC(Context context, Handler handler) {
		super(context, handler);
		this.handler = handler;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.findpassword, null);
		backButton = (Button) layout.findViewById(R.id.back);
		emailText = (EditText) layout.findViewById(R.id.email);
		sendButton = (Button) layout.findViewById(R.id.send);
		headlayout = (LinearLayout) layout.findViewById(R.id.head);
		
		backButton.setOnClickListener(this);
		backButton.setFocusable(true);
		sendButton.setOnClickListener(this);
		setheadHeight();
		addView(layout);
	
	}

	/**
	 * 判断屏幕分辨率将重新设置屏幕界面
	 */
	public void setheadHeight() {
		// Heights are set only for 320-pixel-wide screens: 427 and 480 tall get a 60 px head, 569
		// gets 90 px, and 533 and all other screens keep the layout's height.
		if (ScreenWidth == 320 && ScreenHeight == 427) {
			
			headlayout.getLayoutParams().height = 60;
		} else if (ScreenWidth == 320 && ScreenHeight == 533) {
			
		} else if (ScreenWidth == 320 && ScreenHeight == 480) {
			
			headlayout.getLayoutParams().height = 60;
		} else if (ScreenWidth == 320 && ScreenHeight == 569) {
			
			headlayout.getLayoutParams().height = 90;
		}

	}

	@Override
	public void onClicked(View v) {
		
		switch (v.getId()) {

		case R.id.back:
			Application.appEngine.back(DCEngine.AnimationStyle.fromRight);
			break;

		case R.id.send:
			String username = emailText.getText().toString();

			// The only check is for an @ anywhere in the raw text; for example, "a@b" passes and
			// "ab" shows the emailerror dialog. The value sent is trimmed, so " a@b " goes out as
			// "a@b" with code 10.
			if ((username.length() >= 0)&& (username.contains("@"))){

				Message msg = new Message();
				msg.what = 10;
				msg.obj = emailText.getText().toString().trim();
				handler.sendMessage(msg);

			}

			else {
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getText(R.string.emailerror)).setCancelable(false).setPositiveButton(context.getString(R.string.userOK), new DialogInterface.OnClickListener() {
					
								public void onClick(DialogInterface dialog,	int id) {
											
									}
								});
					builder.show();
			}

			break;

		default:

			break;

		}

	}

}
