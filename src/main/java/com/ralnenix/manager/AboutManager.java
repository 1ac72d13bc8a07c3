/*
 * Screen manager for the about page: it builds an AboutDC from the about layout, shows it through
 * the base class's enter step, and goes back when the page posts message 0.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.AboutDC;
import com.ralnenix.radio.R;

public class AboutManager extends BaseManager {

	public AboutDC mainDC;

	public AboutManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
		mainDC = new AboutDC(context, R.layout.about, handler);
	}

	@Override
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					back();
					break;
				}
			}
		};
	}

	@Override
	public void showDC() {
		// Gives the DC the handler and its own screen size again before every entry.
		mainDC.init(handler, mainDC.ScreenWidth, mainDC.ScreenHeight);
		enterDC(mainDC);
	}

	@Override
	public void initData() {

	}

}
