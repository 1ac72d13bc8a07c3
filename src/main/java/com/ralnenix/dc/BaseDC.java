/*
 * A FrameLayout base for the app's screen panels that can inflate a layout into itself, records
 * the display size and holds the Handler that subclasses post to. Clicks pass a debounce before
 * reaching the subclass's onClicked, and touches and clicks hide the soft keyboard.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnenix.radio.Application;

/**
 * 基础交互元素
 *
 */
public  abstract class BaseDC extends FrameLayout implements View.OnClickListener{

	boolean mIsShown = false;

	public Context context;
	public Handler handler;
	public int ScreenHeight;
	public  int ScreenWidth;
	InputMethodManager inputMethodManager;

	public BaseDC(Context context,int layoutID, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;

		// A layoutID of -1, which the two-argument constructor uses, skips inflation so a subclass
		// can add its own children.
		if (layoutID!=-1) {
			inflate(context, layoutID, this);
		}
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		ScreenHeight = wm.getDefaultDisplay().getHeight();
		ScreenWidth = wm.getDefaultDisplay().getWidth();
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}




	public BaseDC(Context context, Handler handler) {

		this(context, -1, handler);
	}
	
	private long lastClickTime = 0;
	
	public boolean notAnimition() {
		hideInput();

		boolean b = false;
		// A click passes only if more than 500 ms have gone by since the last accepted one, and
		// the app engine's notAnimition must also return true. For example, with clicks at 1000,
		// 1300 and 1600 ms, the 1300 click is dropped and the 1600 click passes, because
		// lastClickTime stayed at 1000.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
			lastClickTime = System.currentTimeMillis();
			b = Application.appEngine.notAnimition();
		}
		return b;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideInput();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		
		if (notAnimition()) {
			onClicked(v);
		}
	}
	
	public abstract void onClicked(View v);

	public void onShow() {
		
	}

	public void setShown(boolean mIsShown) {
		this.mIsShown = mIsShown;
	}

	/**
	 * Returns the flag set through setShown, not the view's on-screen visibility.
	 */
	public boolean isShown() {
		return this.mIsShown;
	}

	public void hideInput() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
