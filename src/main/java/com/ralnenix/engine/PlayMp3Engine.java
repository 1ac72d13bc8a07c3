/*
 * An Android service that plays one audio source, given by the manager's playModel url, through a
 * single MediaPlayer and reports progress to a Handler as empty messages with integer codes.
 * start() resets or creates the player, checks the url and prepares it asynchronously; onPrepared
 * starts playback and sets isPrepared. A polling thread started in onCreate posts position and
 * duration while playing. setManager and setCallBack must be called before start, since both are
 * used without null checks. Clients get the instance through ListenBinder; unbinding stops
 * playback, and destroying ends the polling loop and sends 33.
 */
package com.ralnenix.engine;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralnenix.manager.PlayManager;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

public class PlayMp3Engine extends Service implements OnPreparedListener, 
OnCompletionListener,OnBufferingUpdateListener,OnInfoListener, OnErrorListener{

	MediaPlayer mediaPlayer;
	boolean isPrepared=false;
	Handler callback;
	PlayManager manager;
	/**
	 * Counts restarts made by callBackState; only callBackState changes it, setting it back to 0
	 * once three retries are used up.
	 */
	int tryFlag=0;

	/**
	 * Kept so onPrepared can reapply it to each newly prepared player; 1 is full volume.
	 */
	float volume=1;
	/**
	 * Volatile because onDestroy writes it on the service thread while the polling thread reads
	 * it.
	 */
	volatile boolean destroyed=false;
	
	long iTimeTemp=0;
	public void start() {
			LogInfo.LogOut("PlayOtherEngine.start1");
			// Cleared first so goon and the polling thread leave the player alone until onPrepared
			// runs again.
			isPrepared=false;
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			} else {
				mediaPlayer = new MediaPlayer();
			}
			try {
			if(manager.playModel.url.toLowerCase().indexOf("http://")==-1 && manager.playModel.url.toLowerCase().indexOf("https://")==-1 && !Utils.isFileExist(manager.playModel.url)){
				callback.sendEmptyMessage(34);
				return;
			}
			mediaPlayer.setDataSource(manager.playModel.url);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Returns at once; playback begins only in onPrepared.
			mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		LogInfo.LogOut("PlayOtherEngine.start2");
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				isPrepared = false;
				mediaPlayer.stop();
				mediaPlayer.release();
				// A released player cannot be reused, so nulling it makes the next start create a
				// new one.
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when there is no player, it is not yet prepared, or start throws.
	 */
	public boolean goon() {
		if (mediaPlayer != null) {
			try {
				if(isPrepared){
					mediaPlayer.start();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setVolume(float newVolume){
		volume=newVolume;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(volume, volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isPrepared=false;
		callback.sendEmptyMessage(6);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		LogInfo.LogOut("PlayOtherEngine.prepared");
		
		setVolume(volume);
		
		mp.start();
		
		LogInfo.LogOut("PlayOtherEngine.prepared----------1");
		

		callback.sendEmptyMessage(31);

		// Set after start and message 31, so the polling thread posts 49 only from this point.
		isPrepared=true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogInfo.LogOut("onError   what="+what+"  extra="+extra);
		// Every code except -38 sends 34; returning true marks the error handled, so MediaPlayer
		// does not go on to call onCompletion.
		if(what!=-38){
			callback.sendEmptyMessage(34);
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		LogInfo.LogOut("onInfo   what="+what+"  extra="+extra);
		return true;
	}
	/**
	 * 当所有客户端与服务断开后 调用此方法
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when a client binds again.
		stop();
		return false;
	}


	/**
	 * Whole seconds, truncated: 185900 ms gives 185; 0 when there is no player or the call throws.
	 */
	public int getDuration(){
		int position = 0;
		if (mediaPlayer != null) {
			try {
			position = mediaPlayer.getDuration();
			position=position / 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return position;
	}

	public int getPosition(){
		int position = 0;
		if (mediaPlayer != null) {
			try {
			position = mediaPlayer.getCurrentPosition();
			position=position / 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return position;
	}

	/**
	 * Only state 2 acts: while tryFlag is below 3 it restarts, unless playModel.state is 4; the
	 * fourth such call resets tryFlag and sends 34 instead.
	 */
	public void callBackState(int state) {
		if(state==2){
			if(tryFlag<3){
				if(manager.playModel.state!=4){
					tryFlag++;
					start();
				}
			}else{
				tryFlag=0;
				if(manager.playModel.state!=4){
					callback.sendEmptyMessage(34);
				}
			}
		}
	}

	/**
	 * Runs until the service is destroyed. While playing it keeps one message 49 queued, carrying
	 * position and duration in seconds, by removing any unsent one first; it looks every 400 ms.
	 */
	private void initPlayer(){
		Thread thread=new Thread(){
			@Override
			public void run() {
				while(!destroyed){
					try {
						if(isPrepared && mediaPlayer!=null){
							if(mediaPlayer.isPlaying()){
								if (callback.hasMessages(49)) {
									callback.removeMessages(49);
								}
								callback.sendMessage(callback.obtainMessage(49, getPosition(), getDuration()));
							}
						}
						Thread.sleep(400);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Sends 33 before the player is released.
	 */
	public synchronized void stopAndCallBack() {
		callback.sendEmptyMessage(33);
		stop();
		LogInfo.LogOut("stop_callback" );
	}

	public synchronized void stopNotCallBack() {
		stop();
		LogInfo.LogOut("stop_NotCallBack" );
	}


	/**
	 * per is a percentage of the whole-second duration: 200 s and per 25 give 200*25*10 = 50000
	 * ms. State is 3 during the seek and back to 2 after, and nothing happens unless it was 2.
	 */
	public void seekTo(int per){
		if(manager.playModel.state==2){
			manager.playModel.state=3;
			mediaPlayer.seekTo(this.getDuration()*per*10);
			manager.playModel.state=2;
		}

	}

	public class ListenBinder extends Binder {
		/**
		 * 获取Service的方法
		 * 
		 * @return 返回PlayMp3Engine
		 */
		public PlayMp3Engine getService() {
			return PlayMp3Engine.this;
		}
	}


	@Override
	public void onCreate() {
		LogInfo.LogOut("onCreate" + this.getClass().getName());
		initPlayer();
		LogInfo.LogOut("onCreateed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ListenBinder();
	}

	public void setManager(PlayManager m){
		manager=m;
	}

	public void setCallBack(Handler handler){
		callback=handler;
	}

	@Override
	public void onDestroy() {
		// Set before stopping so the polling loop exits within one 400 ms sleep.
		destroyed=true;
		stopAndCallBack();
		super.onDestroy();
	}

}
