/*
 * Base for screen managers. The constructor stores the context and then calls the subclass's
 * initHandler, so the handler exists before initDC builds views that receive it. Navigation calls
 * (enter, back, quit) all forward to the shared application engine. When no animation style is
 * given, enter uses fromLeft and back and quit use fromRight.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Handler;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.engine.DCEngine.AnimationStyle;
import com.ralnenix.radio.Application;

public abstract class BaseManager {

	final static public int MSG_ENTER_IN_END = 1000;// 每个DC的in动画结束
	final static public int MSG_ENTER_OUT_END = 1001;
	final static public int MSG_BACK_IN_END = 1002;
	final static public int MSG_BACK_OUT_END = 1003;
	final static public int MSG_BACK_SELF_END = 1004;
	final static public int MSG_ENTER_SELF_END = 1005;

	public abstract void initDC();

	Handler handler;
	Context context;

	public BaseManager(Context c) {
		context = c;
		// This runs before any subclass field initializers, so an override must not read subclass
		// fields, and any such field it sets is overwritten by that field's own initializer.
		initHandler();
	}

	public abstract void initHandler();

	public abstract void initData();

	public abstract void showDC();

	public void back() {
		back(AnimationStyle.fromRight);
	}

	public void back(AnimationStyle aStyle) {
		Application.appEngine.back(aStyle);
	}

	public void quit() {
		quit(AnimationStyle.fromRight);
	}

	public void quit(AnimationStyle aStyle) {
		Application.appEngine.quit(aStyle);
	}

	/**
	 * 进入DC
	 */
	public boolean enterDC(BaseDC dc, AnimationStyle aStyle) {

		// The boolean comes from the engine and tells whether the DC was actually entered.
		return Application.appEngine.enterDC(dc, aStyle);
	}

	public boolean enterDC(BaseDC dc) {

		return enterDC(dc, AnimationStyle.fromLeft);
	}

	public void enterDCandCleanLast(BaseDC dc, AnimationStyle aStyle) {
		// The previous DC is removed only when enterDC returned true, so a refused entry leaves
		// the engine's stack unchanged.
		if (enterDC(dc, aStyle)) {
			Application.appEngine.removeLastDC();
		}
	}

	public void enterDCandCleanLast(BaseDC dc) {
		if (enterDC(dc, AnimationStyle.fromLeft)) {
			Application.appEngine.removeLastDC();
		}
	}
}
