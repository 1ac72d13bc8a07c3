/*
 * Main activity. onCreate builds the DCEngine and the feature managers into static fields, binds
 * the WMA and MP3 playback services, and registers a timed-exit receiver. An AsyncTask then
 * creates the SD-card folders and calls initData on most managers off the UI thread. Back on the
 * UI thread it calls their initDC and shows the main view. The task starts only when an SD card is
 * present. Every exit path goes through onDestroy, which unbinds the services, starts
 * TLCYClearService and ends the process.
 */
package com.ralnenix.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralnenix.dc.InitDC;
import com.ralnenix.engine.DCEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayWmaEngine;
import com.ralnenix.engine.PosterEngine;
import com.ralnenix.manager.AboutManager;
import com.ralnenix.manager.DownManager;
import com.ralnenix.manager.LocalManager;
import com.ralnenix.manager.LoginManager;
import com.ralnenix.manager.MainManager;
import com.ralnenix.manager.PlayManager;
import com.ralnenix.manager.PosterManager;
import com.ralnenix.manager.RadioManager;
import com.ralnenix.manager.ReserveManager;
import com.ralnenix.manager.SearchManager;
import com.ralnenix.manager.SetManager;
import com.ralnenix.manager.UserManager;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.io.File;

public class Application extends Activity
{// UI 界面
	NotificationManager mNM;
	Notification	notification	= null;
	
	/**
	 * These are filled from the default display inside the init task, so they read 0 until that
	 * task has run.
	 */
	public static int ScreenHeight,ScreenWidth;
	public static MainManager mainManager;
	public static PosterManager postersManager;
	public static DownManager downManager;
	public static RadioManager radioManager;
	public static PlayManager playManager;
	public static LocalManager localManager;
	public static AboutManager aboutManager;
	public static SetManager setManager;
	public static UserManager userManager;
	public static SearchManager searchManager;
	public static ReserveManager reserveManager;
	public static LoginManager loginManager;
	public static Application application;
	public static DCEngine appEngine;
	
	/**
	 * Taken after the content view is set. doInBackground measures elapsed time from this value.
	 */
	private long timeForAnimator;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (mNM == null)
		{
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		// Assigned before anything else, so the static reference is already set when it is passed
		// to Configs.initTypeAndVsersion.
		application = this;
		
		Configs.initTypeAndVsersion(application);
		
		appEngine = new DCEngine(this);
		//init manager
		
		downManager = new DownManager(this);
		radioManager=new RadioManager(this);
		playManager = new PlayManager(this);
		localManager=new LocalManager(this);
		aboutManager=new AboutManager(this);
		setManager=new SetManager(this);
		userManager=new UserManager(this);
		searchManager=new SearchManager(this);
		reserveManager=new ReserveManager(this);
		loginManager = new LoginManager(this);
	    postersManager = new PosterManager(this);
		mainManager = new MainManager(this);
		
		// The engine supplies the root view, and InitDC is attached only after that view is the
		// content.
		setContentView(appEngine.getContentView());
		appEngine.setInitDC(new InitDC(this));

		timeForAnimator =System.currentTimeMillis();

		Utils.doDefaultTaoBaoSid(this);
		// Clears TLCYClearService.isGoOn and interrupts any cache-clearing thread still running
		// from an earlier exit. That service then stops without calling System.exit, which would
		// otherwise end this new process.
		stopServiceRun();
		// checkUser runs on its own thread, and loginTaoBao starts another for
		// PosterEngine.connFirst, so onCreate does not wait on either.
		new Thread(){
			public void run(){
				userManager.checkUser();
			}
		}.start();
		loginTaoBao();
		// The two connections below hand each service to playManager, which is already built at
		// this point.
		bindService(new Intent(this,PlayWmaEngine.class), wmaConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this,PlayMp3Engine.class), mp3Connection, BIND_AUTO_CREATE);
		// The timed-exit broadcast is handled by timeSwitchOffReceiver. onDestroy unregisters it.
		registerReceiver(timeSwitchOffReceiver,new IntentFilter(Configs.SETTING_SWITCHOFF_INTENT_ACTION));
		AsyncTask<String, String, String> initTask = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params)
			{
				// The display size is read here on the background thread and stored in the static
				// fields.
				Display display = getWindowManager().getDefaultDisplay(); 
				ScreenHeight = display.getHeight();
				ScreenWidth = display.getWidth();
				
				// mkdir creates only one level, so the parent folder has to exist before lrc and
				// music are made.
				File f1 = new File("/sdcard/ChinaRadio/");
				if(!f1.isDirectory())
				{
				    f1.mkdir();
				}
				f1 = new File("/sdcard/ChinaRadio/lrc/");
				if(!f1.isDirectory())
				{
				    f1.mkdir();
				}
				f1 = new File("/sdcard/ChinaRadio/music/");
				if(!f1.isDirectory())
				{
				    f1.mkdir();
				}
				
				// postersManager and setManager get no initData call here.
				mainManager.initData();
				
				downManager.initData();
				radioManager.initData();
				playManager.initData();
				localManager.initData();
				aboutManager.initData();
				userManager.initData();
				searchManager.initData();
				reserveManager.initData();
				loginManager.initData();

				// keep the start animation visible for at least one second
				long timeCaddie=System.currentTimeMillis()-timeForAnimator;
				// For example, 300 ms elapsed gives 700 ms of sleep. Anything over 1000 ms gives a
				// negative value, and the sleep is skipped.
				timeCaddie=1000-timeCaddie;
				if(timeCaddie>0)
				{
					try {
						Thread.sleep(timeCaddie);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			protected void onPostExecute(String result)
			{
				// onPostExecute runs on the UI thread after every initData call has returned.
				// Views are therefore created only from loaded data, and the main view is set
				// last.
				mainManager.initDC();
				downManager.initDC();
				radioManager.initDC();
				playManager.initDC();
				localManager.initDC();
				aboutManager.initDC();
				userManager.initDC();
				searchManager.initDC();
				reserveManager.initDC();
				loginManager.initDC();
				
				appEngine.setMainDC(mainManager.mainDC);

			}
		};
		//判断send card is valid
        if(Utils.isSDCard()&&Utils.isSDCardFree())
        { 
        	// A card is present and has free space, so loading starts directly.
        	initTask.execute(new String[0]);
        }
        else if(!Utils.isSDCard())
    	{
    		// No card is present, so the init task never runs. This dialog cannot be cancelled,
    		// and its only button exits.
    		ProgressDialog progress=new ProgressDialog(this);
    		progress.setMessage(getText(R.string.tipNoSDCARD));
    		progress.setIndeterminate(true);
    		progress.setCancelable(false);
    		progress.setButton(this.getString(R.string.userOK), new DialogInterface.OnClickListener()
    	    {
    			 public void onClick(DialogInterface dialog, int which)
    			{
    			     onDestroy();
    			}
    		});
    		progress.show();
    	}
    	else 
    	{
    		// A card is present but short on space. Loading still starts, and the dialog's cancel
    		// button is the way to exit.
    		initTask.execute(new String[0]);
    	    new AlertDialog.Builder(this)
    				.setMessage(getString(R.string.tipNoSDCARDmem)+getString(R.string.tipNoSDCARDmemConfirm))
    				.setPositiveButton(R.string.userOK, null)
    				.setNegativeButton(R.string.userCancel, new DialogInterface.OnClickListener()
    		{// 取消按钮
    					public void onClick(DialogInterface dialog, int which)
    					{
    						onDestroy();
    					}
    		}).create().show();
    	}
        
        
	}
	
	public static void loginTaoBao(){
		new Thread(){
			public void run(){
				PosterEngine.connFirst();
			}
		}.start();
	}
	
	@Override
	protected void onStop()
	{ 
		super.onStop();
		// The notification is built once and reused. Each onStop posts it again under the main
		// layout id, which onDestroy uses to cancel it.
		if (notification == null)
		{
			notification = new Notification(R.drawable.radioicon, null,System.currentTimeMillis());
			Intent intent = new Intent(this, Application.class);
			// SINGLE_TOP reuses the activity when it is already at the top of the stack instead of
			// launching another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 10,intent, 2);
			notification.setLatestEventInfo(this, getText(R.string.app_name),getText(R.string.app_name), pi);
		}
		mNM.notify(R.layout.main, notification);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		// Returning true consumes every trackball event, so none reach the default handling.
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// This is the app's exit path: dialogs, the timed-exit dismiss listener and
		// onRestoreInstanceState call it directly. It ends in System.exit, so the process stops
		// afterwards.
		unbindService(wmaConnection);
		unbindService(mp3Connection);
		unregisterReceiver(timeSwitchOffReceiver);
		mNM.cancel(R.layout.main);
		// Starts the cache-clearing service just before the process exits.
		Intent intent = new Intent(this,TLCYClearService.class);
		this.startService(intent);
		super.onDestroy();
		System.exit(0);

	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return super.onKeyDown(keyCode, event);
		}		
		else if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_BACKSLASH)
		{
			// Back first asks the engine to go back to the previous view with a from-right
			// animation. The exit dialog appears only when there is nothing to go back to. The
			// backslash key is handled the same way.
			radioManager.chageFlag();
			if(!appEngine.back(DCEngine.AnimationStyle.fromRight))
			{
				showExit();
			}
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_CALL)
		{
			// The call key asks whether to quit but still passes the key on to the default
			// handling.
			new AlertDialog.Builder(this).setPositiveButton(R.string.tipOk,
			new DialogInterface.OnClickListener()
			{
			   public void onClick(DialogInterface dialog, int which)
				{
				    onDestroy();
				}
			}).setNegativeButton(R.string.tipCancel, null).setMessage(R.string.tipCall).create().show();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public  void showExit()
	{
		new AlertDialog.Builder(this)
		.setMessage(R.string.tipExit)
		.setPositiveButton(R.string.tipOk,
		new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int which)
			{
			    onDestroy();
			}
		}).setNegativeButton(R.string.tipCancel,null).create().show();
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{ 
		super.onRestoreInstanceState(savedInstanceState);
		// Any restore of saved state ends the app, through finish, onDestroy and then killProcess,
		// so a recreated activity never carries on.
		Application.this.finish();
		Application.this.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
    }
	ProgressDialog progress;
	/**
	 * Counts 100 ticks sent 100 ms apart, about 10 seconds in all, then dismisses progress. The
	 * dismiss listener set in the receiver then calls onDestroy.
	 */
	Handler progressHandler=new Handler()
	{
		int progressValue=0;
        @Override
        public void handleMessage(Message msg)
        {
        	if(progressValue==100)
        	{
        		progress.dismiss();
        	}
        	else 
        	{
        		progressValue+=1;
        		progress.incrementProgressBy(1);
        		this.sendEmptyMessageDelayed(0, 100);
        	}
        	
        }
		
	};
	private final BroadcastReceiver timeSwitchOffReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Stores 00:00 as the setting time before showing the dialog. The dialog is dismissed
			// either by the handler or by the user cancelling, and both ways lead to onDestroy.
			setManager.savaSettingTime("00:00");
			progress=new ProgressDialog(context);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(false);
			progress.setTitle("提醒");
			progress.setMessage("定时退出时间到，程序正在清理数据，准备退出。。。");
			progress.setCancelable(true);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					onDestroy();
				}
			});
			progress.setMax(3);
			progress.setProgress(1);
			progress.show();
			progressHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Each connection hands its bound service to playManager when connected and sets it to null on
	 * disconnect.
	 */
	ServiceConnection wmaConnection = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			playManager.setPlayer(null);
		}
		@Override
		public void onServiceConnected(ComponentName name,IBinder service)
		{
			playManager.setPlayer(((PlayWmaEngine.ListenBinder) service).getService());    
		}
	};
	
	ServiceConnection mp3Connection = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			playManager.setLocalMp3Player(null);
		}
		@Override
		public void onServiceConnected(ComponentName name,IBinder service)
		{
			playManager.setLocalMp3Player(((PlayMp3Engine.ListenBinder) service).getService());    
		}
	};

	/**
	 * Returns its argument unchanged.
	 */
	public static int getLayoutId(int resId)
	{ 
		return resId;
	}

	public void stopServiceRun()
	{ 
		TLCYClearService.isGoOn = false;
		LogInfo.LogOut("stopServiceRun");
		// thread is null when no cache sweep has started in this process.
		if (TLCYClearService.thread != null)
		{
			try
			{
				TLCYClearService.thread.interrupt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
	}
}
