/*
 * Runs a background thread that calls the reserve manager's TimeEvent every five seconds. addAlarm
 * schedules a wake-up alarm that sends a reservation's details to ReserveReceiver at the story's
 * start time.
 */
package com.ralnenix.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnenix.model.ReserveModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.ReserveReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class ReserveEngine extends Thread {
	Context context;

	public ReserveEngine(Context c, ArrayList<ReserveModel> rmList) {
		context = c;
		// The thread starts from the constructor, so callers must not call start again; a second
		// start throws IllegalThreadStateException.
		this.start();
	}

	public void addAlarm(ReserveModel rm) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, rm.story.year);
		calendar.set(Calendar.MONTH, Configs.Month[rm.story.month - 1]);// 月份要从0开始算起
		calendar.set(Calendar.DAY_OF_MONTH, rm.story.day);
		calendar.set(Calendar.HOUR_OF_DAY, rm.story.hour);
		calendar.set(Calendar.MINUTE, rm.story.mins);
		calendar.set(Calendar.SECOND, 0);// 设置秒为0
		calendar.set(Calendar.MILLISECOND, 0);// 设置毫秒
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReserveReceiver.class);
		// The reservation's type, parent name, story name and story text are joined with '^' into
		// the intent category, which carries them in the broadcast.
		intent.addCategory(rm.type + "^" + rm.parentName + "^"
				+ rm.story.name + "^" + rm.story.toString());
		// story.id is the request code, so each story has an alarm of its own.
		PendingIntent sender = PendingIntent.getBroadcast(context, rm.story.id, intent,
				0);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public void run() {
		while (true) {
			try {
				Application.reserveManager.TimeEvent();
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
