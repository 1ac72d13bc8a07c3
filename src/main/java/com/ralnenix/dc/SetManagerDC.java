/*
 * Settings screen for a timed switch-off. The user picks a time, and an RTC_WAKEUP alarm
 * broadcasting Configs.SETTING_SWITCHOFF_INTENT_ACTION is scheduled. The string flag is_open in
 * the ralnenix_radio_user_config preferences records whether the switch is on. init reads that
 * flag to set the status label and button background, and it runs again after every change. The
 * time picker's listener writes the flag only once a time is chosen, so dismissing the picker
 * leaves the switch off.
 */
package com.ralnenix.dc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

import java.util.Calendar;

public class SetManagerDC extends BaseDC{
	Button help ;
	Button on_off;
	Button set ;
	Button aboutBack ;
	TextView time_text;
	TextView on_off_text ;
	/**
	 * Shared by settingSwitchOn and the time listener; each resets it to the current time before
	 * use.
	 */
	Calendar calendar = Calendar.getInstance();
	public SetManagerDC(Context c, int layResuId, Handler handler) {
		super(c, layResuId, handler);
		am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		help =(Button) findViewById(R.id.sm_help);
		on_off = (Button) findViewById(R.id.sm_status);
		set = (Button) findViewById(R.id.sm_time_btn);
		aboutBack = (Button) findViewById(R.id.aboutBack);
		time_text =  (TextView) findViewById(R.id.sm_time_txt);
		on_off_text = (TextView) findViewById(R.id.sm_status_text);
		init();
		help.setOnClickListener(this);
		on_off.setOnClickListener(this);
		set.setOnClickListener(this);
		aboutBack.setOnClickListener(this);
	}

	@Override
	public void onClicked(View v) {
		boolean isOpen = false;
		Log.e("onClicked", "onClicked" );
		switch (v.getId()) {
			case R.id.aboutBack:
				handler.sendEmptyMessage(0);
			break;
			case R.id.sm_help:
				Application.aboutManager.showDC();
			break;
			case R.id.sm_status:
				SharedPreferences sp = context.getSharedPreferences(  "ralnenix_radio_user_config", Context.MODE_APPEND);
				// An empty value, "0", or a missing key (default "0") means off; any other string
				// means on.
				isOpen =
						 sp.getString("is_open", "0").equals("")||
						 sp.getString("is_open", "0").equals("0")  ? false :true;
				 // Turning off also cancels the pending alarm. Turning on asks for the time, whose
				 // choice stores the flag and schedules the alarm.
				 if (isOpen)  {
					 sp.edit().putString( "is_open", "0").commit(); 
					 this.settingSwitchOff();
					 Log.e("on_off_text", "op");
				 }else{
					 this.settingSwitchOn();
					 Log.e("on_off_text", "cl");
				 } 
				// Refreshes the label at once. While the picker is still open the flag is
				// unchanged, and onTimeSet calls init again after a time is chosen.
				init() ;
			break;
			case R.id.sm_time_btn:
				// Reopens the picker whether or not the switch is on; choosing a time replaces the
				// scheduled alarm.
				this.settingSwitchOn();
			break;
		}
		
		
	} 
	void init (){
		
		SharedPreferences sp = context.getSharedPreferences(  "ralnenix_radio_user_config", Context.MODE_APPEND);
		boolean isOpen;
		isOpen = sp.getString("is_open", "0").equals("")||
				sp.getString("is_open", "0").equals("0")  ? false :true;
		if(isOpen){
			this.on_off_text.setText("定时开启");
			this.on_off.setBackgroundResource(R.drawable.set_start);
			Log.e("on_off_text", "op");
		}else{
			this.on_off_text.setText("定时关闭");
			this.on_off.setBackgroundResource(R.drawable.set_stop);
			Log.e("on_off_text", "cl");
		}
		
		Log.e("init", "init");
		
	}
	/*开启定时关闭*/
	private void settingSwitchOn()
	{
		calendar.setTimeInMillis(System.currentTimeMillis());
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// Starts at the current hour and minute in 24-hour mode.
		TimePickerDialog mTimePickerDialog = new TimePickerDialog(context,
				new TimePickerListener(), mHour, mMinute, true);
		mTimePickerDialog.show();
	}
	AlarmManager am ;
	private class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			long systemTime = System.currentTimeMillis();
			calendar.setTimeInMillis(systemTime);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Intent intent = new Intent(Configs.SETTING_SWITCHOFF_INTENT_ACTION);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0); 
			long selectTime = calendar.getTimeInMillis();
			// A time not strictly after now moves to the next day. Example: at 22:30, picking
			// 07:15 schedules tomorrow at 07:15, and picking 22:30 at 22:30:20 also goes to
			// tomorrow because seconds are zeroed. The lenient Calendar rolls a day past month end
			// into the next month.
			if (selectTime - systemTime <= 0) {calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);}
			// The same action and request code as in settingSwitchOff make the PendingIntents
			// equal. A later set therefore replaces this alarm, and cancel removes it.
			am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
			String hour ;
			// Zero-pads both fields, so 7 and 5 become "07:05".
			if (hourOfDay < 10) { hour = "0" +hourOfDay; }
			else { hour = "" + hourOfDay; }
			String min ;
			if (minute < 10) { min = "0"+ minute; }
			else { min = ""+ minute; }
			time_text.setText(hour+":"+min);
			SharedPreferences sp = context.getSharedPreferences(  "ralnenix_radio_user_config", Context.MODE_APPEND); 
			sp.edit().putString( "is_open", "1").commit();
			init();
		}
	}

	private void settingSwitchOff()
	{
		Intent swIntent = new Intent(Configs.SETTING_SWITCHOFF_INTENT_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				swIntent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent); 
		time_text.setText("00:00");
	}
	
	public String getSettingTime()
	{
		SharedPreferences sharedPre =context.getSharedPreferences(
				"ralnenix_radio_user_config", Context.MODE_APPEND); 
		// Reads a separate settingTime key and falls back to "00:00" when it is absent.
		return sharedPre.getString("settingTime", "00:00");
	}
}
