/*
 * Controls a two-button screen with a large text area. The constructor binds the text view, bottom
 * bar and the OK and back buttons, and init sizes them from the inherited screen dimensions.
 * onClicked reports OK as handler message 1 and back as 2.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class UserProbationDC extends BaseDC {
	TextView textView;
	LinearLayout layout,layout2;
	Button okButton,backButton;
	public UserProbationDC(Context context, int currentView, Handler handler) {
		super(context, currentView, handler);
		//获得Text对象
		textView=(TextView)findViewById(R.id.probationText);
		//获得布局
		layout2=(LinearLayout)findViewById(R.id.probationBottom);

		okButton=(Button)findViewById(R.id.probationOK);
		okButton.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.probationBack);
		backButton.setOnClickListener(this);
	}
	public void init(Handler h, int SWidth, int SHeight) {

		//设置text的宽高
		textView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth
				* 9 / 10, ScreenHeight*8 / 10));
		layout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ScreenHeight*2/10));
		//设置OK和back按钮的空间
		ViewGroup.MarginLayoutParams m=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		okButton.setLayoutParams(new LinearLayout.LayoutParams(m));
		// LinearLayout.LayoutParams copies the margins when it is built, so the OK button keeps
		// zero margins and only the back button gets this left margin, for example 96 pixels on a
		// 480-pixel-wide screen.
		m.setMargins(ScreenWidth/5, 0, 0, 0);
		backButton.setLayoutParams(new LinearLayout.LayoutParams(m));
	}
	@Override
	public void onClicked(View v) {
		switch(v.getId())
		{
		case R.id.probationOK:
			handler.sendEmptyMessage(1);
			break;
		case R.id.probationBack:
			handler.sendEmptyMessage(2);
			break;
		}

	}
}
