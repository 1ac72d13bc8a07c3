/*
 * Agreement screen that loads Agreement.txt from the assets into a scrolling text view and lets
 * the user go on only after ticking the read checkbox. Back sends code 4. Any other click handled
 * here, from the title or the OK button, sends 3 when the box is ticked and otherwise shows a
 * single reused alert.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnenix.radio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementDC extends BaseDC {
	
	/**
	 * Initialized after the BaseDC constructor returns, which is before the constructor body
	 * registers its listener.
	 */
	TextView title = (TextView) findViewById(R.id.agreementTitle);
	LinearLayout layout1;
	TextView serviceTip;
	CheckBox readCheckBox;
	LinearLayout layout;
	ScrollView scrollView;
	TextView textView;
	LinearLayout layout2;
	Button okButton;
	Button backButton;
	AlertDialog dialog;

	public UserAgreementDC(Context context, int layoutId, Handler handler) {
		super(context, layoutId, handler);
		title.setOnClickListener(this);
		layout1 = (LinearLayout) findViewById(R.id.argeementTop);
		serviceTip = (TextView) findViewById(R.id.agreementServiceTip);
		readCheckBox = (CheckBox) findViewById(R.id.agreementReadCheckBox);
		scrollView = (ScrollView) findViewById(R.id.agreementScrool);
		textView = (TextView) findViewById(R.id.agreementText);
		layout2 = (LinearLayout) findViewById(R.id.agreementBottom);
		okButton = (Button) findViewById(R.id.agreementOK);
		okButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.agreementBack);
		backButton.setOnClickListener(this);
	}
	
	public void init(Handler h,int SWidth,int SHeight){

		// Example: a 320x480 screen gives a 288 by 352 px scroll area and a 32 px bottom bar.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth * 9 / 10, ScreenHeight * 22 / 30));
		StringBuffer sBuffer = new StringBuffer();
		try {
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(
							"Agreement.txt")));
			while(true) {
				String tline = bReader.readLine();
				if(tline==null){
					bReader.close();
					break;
				}else{
					// readLine strips each line ending, so every line is re-terminated with \n.
					// The text therefore ends with a newline, and \r\n endings become \n.
					sBuffer.append(tline + "\n");
				}
			}
		} catch (IOException e) {
			// On a read error the text shows whatever lines were read so far, or nothing if the
			// asset could not be opened.
			e.printStackTrace();
		}
		textView.setText(sBuffer.toString());

		layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenHeight * 2 / 30));
	}
	
	@Override
	public void onClicked(View v) {
		if (v.getId() == R.id.agreementBack) {
			handler.sendEmptyMessage(4);
		}else if(readCheckBox.isChecked()){
			handler.sendEmptyMessage(3);
		}else{
			showAlert();
		}
	}
	
	public void showAlert(){
		// Built once on first use and shown again on later calls.
		if(dialog==null){
			dialog=new AlertDialog.Builder(context)
			.setMessage("请确认您阅读并同意《资费声明》")
			.setPositiveButton(context.getString(R.string.userOK),
					null).create();
		}
		dialog.show();
	}
	
	public void setServiceTip(String serviceTip2) {
		this.serviceTip.setText(serviceTip2);
		this.serviceTip.invalidate();
	}
}
