/*
 * Deletes the files in the cache folder on a background thread and then destroys itself. The
 * static isGoOn is the shared switch between this service and Application.stopServiceRun. While it
 * is true, a finished sweep ends in System.exit. Once stopServiceRun clears it, the sweep stops
 * early and onDestroy skips the exit, then resets isGoOn to true.
 */
package com.ralnenix.radio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnenix.utils.LogInfo;

import java.io.File;

public class TLCYClearService extends Service
{ 
	/**
	 * volatile because Application changes it from another thread while the sweep loop reads it.
	 */
	public static volatile boolean isGoOn=true;
	public static Thread thread;
	/**
	 * Set in onCreate and nulled at the start of onDestroy. The sweep thread calls onDestroy
	 * through it only while it is still set.
	 */
	static TLCYClearService tlcycs=null;
	public void onCreate()
	{
		super.onCreate();
		LogInfo.LogOut("TLCYClearService", ""+isGoOn);
		// If isGoOn is false at creation, the service stops at once and no sweep starts.
		if(!isGoOn)
		{
			stopSelf();
		}
		else 
		{
			tlcycs=this;
			LogInfo.LogOut("TLCYClearService", "TLCYClearService has created!");
			thread=new Thread(){
				volatile boolean flag =false;
				public void run()
				{
					LogInfo.LogOut("TLCYClearService", "TLCYClearService start clear!");
					try {
						File file=new File("/sdcard/ChinaRadio/cache");
						// A missing folder lists null, so the service still ends below.
						File[] fils = file.listFiles();
						
						if(fils!=null)
						{
							for (int i = 0; i < fils.length; i++)
							{
								// Sleeps 10 ms before each file. An interrupt during the sleep
								// throws, which ends the loop through the catch.
								sleep(10);
								// flag is set by the overridden interrupt, so an interrupt that
								// lands between sleeps also stops the loop.
								if(flag||!isGoOn)
								{
									break;
								}
								LogInfo.LogOut("TLCYClearService", "clearFile:"+fils[i].getName());
								fils[i].delete();
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					LogInfo.LogOut("TLCYClearService", "TLCYClearService clearOpera has complete!");
					// A finished or stopped sweep destroys the service itself. That exits the
					// process unless isGoOn was cleared.
					if(tlcycs!=null)
					{
						tlcycs.onDestroy();
					}
				}
				public void interrupt()
				{
					flag=true;
					super.interrupt();
				}
			};
			thread.start();
		}
	}
	public static TLCYClearService getTLCYClearService()
	{
		return tlcycs;
	}
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
		public Handler handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				onDestroy();
				thread.stop();
				super.handleMessage(msg);
			}
		};
	@Override
	public void onDestroy()
	{
		tlcycs=null;
		// Interrupting sets the thread's flag so the sweep stops deleting. When the sweep thread
		// itself calls onDestroy, it is still alive and interrupts itself.
		if(thread!=null&&thread.isAlive())
		{
			thread.interrupt();
		}
		LogInfo.LogOut("TLCYClearService", "TLCYClearService has canceled..01");
		stopSelf();
		LogInfo.LogOut("TLCYClearService", "TLCYClearService has canceled..02");
		// While isGoOn is still true, the whole process ends here and the lines below never run.
		// Only after stopServiceRun has cleared it do the reset and the super call happen.
		if(isGoOn)
		{
			System.exit(0);
		}
		isGoOn=true;
		LogInfo.LogOut("TLCYClearService","TLCYClearService has canceled..03");
		super.onDestroy();
		LogInfo.LogOut("TLCYClearService","TLCYClearService has canceled..04");
	}
	

}
