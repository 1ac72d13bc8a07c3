/*
 * Handles reservation broadcasts. Only when Application has not built its managers, meaning
 * reserveManager is null, does it launch Application as a new task. The intent's categories text
 * is passed along as the playorrec extra.
 */
package com.ralnenix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReserveReceiver extends BroadcastReceiver {

	//播放录制标示
	public static final String RESERVE_TYPE_FLAG = "RECEIVE_TYPE_FLAG";
	//节目名称
	public static final String RESERVE_NAME_FLAG = "RECEIVE_TYPE_FLAG";
	public static final int RESERVE_TYPE_PLAY = 1;
	public static final int RESERVE_TYPE_RECORD = 2;
	
	public static boolean isStart = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// isStart only reflects whether Application has run onCreate in this process.
			if(Application.reserveManager != null)
			{
				isStart = true;
			}
			else
			{
				isStart = false;
			}
		}catch(Exception e){
			isStart = false;
		}
		
		if(isStart==false)
		{
		Intent in = new Intent(context,Application.class);
		
		// The categories set prints inside brackets, and the substring drops them. For example,
		// one category "1^A^B^C" prints as "[1^A^B^C]" and becomes "1^A^B^C".
		String str = intent.getCategories().toString();
		str = str.substring(1, str.length()-1);
		in.putExtra("playorrec", str);
		
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String notificationTitle = "";
		
		// The split must yield at least four fields, or arr[3] throws. When arr[0] is "1", the
		// record title is chosen.
		String[] arr = str.split("\\^");
		if( arr[0].equals("1") )
		{
			notificationTitle = context.getString(R.string.reserve_rec);
		}
		else
		{
			notificationTitle = context.getString(R.string.reserve_play);
		}
		notificationTitle = notificationTitle + "\n电台名称:" + arr[1] + "\n" +"节目名称:" + arr[2] + "\n" + arr[3];
		
		
		context.startActivity(in);
		}
	}

}
