/*
 * Robolectric tests of the setting screen: scheduling the timed exit with a time picker,
 * cancelling it with the status switch and firing it, the about page, and the notification posted
 * when the activity stops. setUp starts the activity, removes the stored "is_open" preference and
 * opens the setting screen through m_help, so every test starts there. Alarms and notifications
 * are read back through Robolectric's shadows of the system services.
 */
package com.ralnenix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;

import com.ralnenix.dc.AboutDC;
import com.ralnenix.dc.SetManagerDC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 15, 16 and 19: timed exit, the about page, the notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private ActivityController<Application> controller;
	private Application app;

	@Before
	public void setUp()
	{
		Host.wipe();
		Host.prepare(true);
		controller = Host.start();
		app = controller.get();
		// Removing "is_open" before opening the screen keeps a value stored earlier from deciding
		// the switch's starting state.
		app.getSharedPreferences("ralnenix_radio_user_config", 0).edit().remove("is_open").commit();
		Host.tap(R.id.m_help);
	}

	@After
	public void tearDown()
	{
		Host.release();
	}

	private static String text(int id)
	{
		return ((TextView) Host.top().findViewById(id)).getText().toString();
	}

	private ShadowAlarmManager alarms()
	{
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void aPickedTimeSchedulesTheExitWhichTheSwitchCancelsAndWhichShowsTheClosingNotice() throws Exception
	{
		assertTrue(Host.top() instanceof SetManagerDC);
		Host.tap(R.id.sm_time_btn);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 23:05 must show that time, the status "定时开启", and an alarm whose pending intent
		// carries the switch-off action.
		picker.updateTime(23, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("23:05", text(R.id.sm_time_txt));
		assertEquals("定时开启", text(R.id.sm_status_text));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(Configs.SETTING_SWITCHOFF_INTENT_ACTION, Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());

		// Tapping the status switch turns the timer off, resets the time to "00:00" and cancels
		// the alarm.
		Host.tap(R.id.sm_status);
		assertEquals("定时关闭", text(R.id.sm_status_text));
		assertEquals("00:00", text(R.id.sm_time_txt));
		assertNull(alarms().getNextScheduledAlarm());

		Host.tap(R.id.sm_time_btn);
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The picker is confirmed unchanged and the alarm's pending intent is sent at once instead
		// of waiting; a closing notice must then show and the stored settingTime go back to
		// "00:00".
		alarms().getNextScheduledAlarm().operation.send();
		Host.settle();
		ProgressDialog notice = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(Host.texts(notice.getWindow().getDecorView()).contains("定时退出时间到"));
		assertEquals("00:00", app.getSharedPreferences("ralnenix_radio_user_config", 0).getString("settingTime", ""));
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() throws Exception
	{
		Host.tap(R.id.sm_help);
		assertTrue(Host.top() instanceof AboutDC);
		try (InputStream in = app.getAssets().open("Tlplayerabout.txt"))
		{
			// The whole asset is compared, decoded as UTF-8, so the view must show the file
			// exactly, trailing line breaks included.
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), text(R.id.aboutText));
		}
		Host.tap(R.id.aboutBack);
		assertTrue(Host.top() instanceof SetManagerDC);
	}

	@Test
	public void stoppingTheActivityPostsTheNotification()
	{
		// Pausing before stopping keeps the lifecycle order; exactly one notification, with the
		// radioicon drawable, is expected.
		controller.pause().stop();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());
		assertEquals(R.drawable.radioicon, Shadows.shadowOf(notifications).getAllNotifications().get(0).icon);
	}
}
