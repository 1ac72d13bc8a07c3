/*
 * Opens the settings screen with a fresh SetManagerDC each time it is shown, leaves it on message
 * 0, and stores the chosen timer time in shared preferences.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.SetManagerDC;
import com.ralnenix.radio.R;

public class SetManager extends BaseManager {

	SetManagerDC main;

	public SetManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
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
				default:
					break;
				}
				// Every message, handled or not, is also passed to the base Handler.
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void showDC() {
		if (main != null) {
			main = null;
		}

		main = new SetManagerDC(context, R.layout.set_manager, handler);
		enterDC(main);
	}
	/*
	 * 保存定时时间
	 */
	public void savaSettingTime(String time) {
		// Uses the "ralnenix_radio_user_config" file. commit() writes synchronously on the calling
		// thread.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"ralnenix_radio_user_config", Context.MODE_APPEND);
		// Stored under the key settingTime as a plain string; its format is not checked here.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("settingTime", time);
		editor.commit();
	}

	@Override
	public void initData() {

	}

}
