/*
 * Coordinates playback of online radio streams and local audio files, with UI and engine events
 * arriving as messages on one Handler that calls the matching on* method. An online station first
 * has its stream URL requested through GetUrlEngine, and the wma engine is started when the URL
 * comes back. A local file goes to the mp3 engine when it is mp3 or amr and to the wma engine
 * otherwise. A shared PlayModel holds a state code (-1 nothing chosen or switching, 0 requesting
 * URL, 1 buffering, 2 playing, 3 paused, 4 stopped, 5 online error, 6 local error, 7 unsupported),
 * and most actions check it first. The class also times stream listening, records, makes
 * reservations and pauses during phone calls. setPlayer and setLocalMp3Player hand the current
 * handler to the engines, so initHandler has to run before them for engine callbacks to arrive.
 */
package com.ralnenix.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ralnenix.dc.PlayDownDC;
import com.ralnenix.dc.PlayLocalDC;
import com.ralnenix.dc.PlayOnlineDC;
import com.ralnenix.engine.GetUrlEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayWmaEngine;
import com.ralnenix.model.DownModel;
import com.ralnenix.model.DrInfoModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.PlayModel;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.model.ReserveModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.radio.protocol.NetWorkEngine;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 播放管理类
 */
public class PlayManager extends BaseManager {
	// 消息类型定义=================================================
	/** 检查用户信息 */
	public static final int TO_CHECK = -1000;
	// ==========================================================

	// 成员变量定义区域=============================================
	/** 播放控制器 */
	PlayWmaEngine player;

	/**
	 * Engine for local mp3 and amr files; streams and every other local file use player.
	 */
	PlayMp3Engine playerForLocalMp3;
	/** 在线播放DC */
	PlayOnlineDC onlineDc;
	/** 本地播放DC */
	PlayLocalDC localDc;
	/** 电台菜单及地址获取引擎 */
	GetUrlEngine urlAndMenu;

	/** 选择下载DC */
	PlayDownDC downDc;
	/** 协议引擎 */
	public NetWorkEngine protocolEngine = NetWorkEngine.create();
	/** 当前播放的内容 */
	public PlayModel playModel = new PlayModel();
	/** 本地音乐列表 */
	ArrayList<LocalModel> localList = new ArrayList<LocalModel>();

	/** 节目单的本周开始日期 */
	String nowWeek0Date = null;
	/** 当前日期 */
	String nowDate = null;

	/** 周选择参数 */
	int weekSelected = -1;
	/** 菜单，节目列表选中的条目 */
	int progSelected = -1;

	/** 是否静音 */
	boolean isMute = false;

	/**
	 * Set true by showDC and false by onBackClicked.
	 */
	boolean isShowDC = false;
	// ===============================================================
	private ProgressDialog progress;

	public PlayManager(Context context) {
		super(context);

		// Seven lists, one per day of the station's program schedule; onGetMenuEnd replaces the
		// array and a station switch resets it.
		playModel.week = new ArrayList[7];
	}

	// 接口函数===================================================
	/**
	 * 播放在线电台
	 * 
	 * @param radio
	 */
	public void playOnline(RadioModel radio) {

		// Reselecting the current station once it is past state -1 only refreshes its icon, so the
		// stream is not restarted.
		if (radio.id == playModel.id && playModel.state != -1) {
			onlineDc.setRadioIcon(radio.icon);
		} else {
			// Listening time and any recording belong to the previous station, so both are closed
			// before its fields are overwritten.
			onSubmitLastTime();
			if (playModel.isRecord) {
				onRecordClicked();
			}
			player.stopNotCallBack();
			onlineDc.setRadioTitle(radio.name);
			onlineDc.setRadioIcon(radio.icon);
			playModel.icon = radio.icon;
			playModel.id = radio.id;
			playModel.info = radio.info;
			playModel.name = radio.name;
			playModel.url = radio.url;
			playModel.type = radio.type;
			playModel.isStream = true;
			// State stays -1 until onGetUrlStart, so onPlayClicked ignores presses while the
			// switch is in progress.
			playModel.state = -1;
			playModel.week = new ArrayList[7];
			// Station types 1 and 4 are mp3 and all others wma; filetype decides isNowPlayMp3 and
			// the extension of recordings.
			if (playModel.type == 1 || playModel.type == 4) {
				playModel.filetype = "mp3";
			} else {
				playModel.filetype = "wma";
			}
			// The URL reply arrives as message 22 (onGetUrlEnd) or 23 (onGetUrlError).
			urlAndMenu.cacel();// 先将前面的请求干掉
			urlAndMenu.getUrl(playModel.id);// 发送请求

			onlineDc.setPlayButton(false);
		}
		showDC();
	}

	/**
	 * 播放或录制预约的节目
	 * 
	 * @param reserve
	 */
	public void playReserve(ReserveModel reserve) {

		// isPlaying is non-null only for states 0 to 3; if the reserved station is already live, a
		// record reservation (type 1) just starts recording when none is running.
		if (reserve.parentId == playModel.id && isPlaying() != null) {
			if (reserve.parentId == playModel.id && reserve.type == 1
					&& !playModel.isRecord) {
				onRecordClicked();
			}
		} else {
			onSubmitLastTime();
			player.stopAndCallBack();
			onlineDc.setRadioTitle(reserve.parentName);
			onlineDc.setPlayButton(false);
			onlineDc.setRadioIcon(reserve.icon);
			playModel.icon = reserve.icon;
			playModel.id = reserve.parentId;
			playModel.name = reserve.parentName;
			// The URL is left empty and is filled in by onGetUrlEnd once the request started below
			// returns.
			playModel.url = null;
			playModel.type = reserve.parentType;
			playModel.isStream = true;
			playModel.state = -1;
			playModel.week = new ArrayList[7];
			// onStartPlay reads this flag and starts recording as soon as the stream begins.
			if (reserve.type == 1)
				playModel.isReservRecord = true;
			if (playModel.type == 1 || playModel.type == 4) {
				playModel.filetype = "mp3";
			} else {
				playModel.filetype = "wma";
			}
			urlAndMenu.cacel();// 先将前面的请求干掉
			urlAndMenu.getUrl(playModel.id);// 发送请求
		}

		// From the local screen the online screen replaces it instead of being pushed on top.
		if (Application.appEngine.getContentView().getCurrentView() == localDc) {
			enterDCandCleanLast(onlineDc);
		} else {
			showDC();
		}
	}

	/**
	 * 播放本地歌曲
	 * 
	 * @param list
	 * @param index
	 */
	public void playLocal(ArrayList<LocalModel> list, int index) {

		playLocal(list, index, true);
	}

	void playLocal(ArrayList<LocalModel> list, int index, boolean isEntering) {
		onSubmitLastTime();

		// Returns early for a null list or an index past the end; the index must not be negative,
		// since list.get would throw.
		if (list == null || index >= list.size())
			return;

		// Restarts unless this very track is already playing (state 2); tapping the track that is
		// playing only shows the screen.
		if (list.get(index).id != playModel.id || playModel.state != 2) {

			localDc.onPlaying(0, 0);
			localList = list;
			LocalModel mod = localList.get(index);
			playModel.id = mod.id;
			player.stopNotCallBack();
			playModel.name = mod.name;
			playModel.filetype = mod.filetype;
			playModel.url = mod.path;
			playModel.state = 1;
			playModel.isStream = false;
			localDc.setRadioTitle(playModel.name);
			localDc.setLocalListData(localList);
			// A model without a filetype gets one derived from its path by Utils.buildFileType.
			playModel.filetype = playModel.filetype == null ? Utils
					.buildFileType(playModel.url) : playModel.filetype;
			// mp3 and amr become type 0 and use the mp3 engine; other files become type 2 and the
			// wma engine. Type 0 is what onStopClicked, onCallIn and onDeleLocal use to pick the
			// engine.
			if (playModel.filetype.equalsIgnoreCase("mp3")
					|| playModel.filetype.equalsIgnoreCase("amr")) {
				playModel.type = 0;
				player.stopNotCallBack();
				playerForLocalMp3.start();
			} else {
				playModel.type = 2;
				playerForLocalMp3.stopNotCallBack();
				// Copies the file's decode header values into the public wmaInfo before the wma
				// engine is started.
				wmaInfo.bitRate = mod.bitRate;
				wmaInfo.headerSize = mod.headerSize;
				wmaInfo.frameLen = mod.packageSize;
				player.start();
			}

		}
		Application.localManager.removeCheckbox();
		if (isEntering) {
			showDC();
		}
	}

	/**
	 * 播放结束：本地播放下一首，在线电台则停止
	 */
	public void playNext() {

		// For a local file, message 6 goes to onNextClicked. For a stream, message 33 goes to
		// onStop unless state is 5, so an error display is not overwritten with stopped.
		if (!playModel.isStream) {// 播放本地
			handler.sendEmptyMessage(6);
			return;
		}
		if (playModel.state != 5)
			handler.sendEmptyMessage(33);
	}

	// 私有方法===================================================
	// 播放状态，控制指令===========================================
	/** 开始缓冲 */
	void onBuffer() {
		// The status bar is only updated on a change.
		if (playModel.state != 1) {
			playModel.state = 1;

			onlineDc.setPlayStatus(1);
		}
		Application.postersManager.onRadioStart();
	}

	/** 提交上次播放时长 */
	void onSubmitLastTime() {
		// Only a stream session longer than 10 seconds is sent, in whole seconds; for example, 95
		// 500 ms elapsed sends 95. Shorter sessions are neither sent nor cleared, and the next
		// onStartPlay overwrites them.
		if (startTime != 0
				&& Math.abs(System.currentTimeMillis() - startTime) > 10 * 1000) {

			urlAndMenu
					.submitTime(startId, (int) Math
							.abs((System.currentTimeMillis() - startTime) / 1000));
			startId = 0;
			startTime = 0;
		}
	}

	/** 开始播放 */
	void onStartPlay() {
		isPlay = true;
		// Only streams are timed; zeroing both values for local files keeps onSubmitLastTime from
		// sending anything.
		if (playModel.isStream) {
			startId = playModel.id;
			startTime = System.currentTimeMillis();
		} else {
			startId = 0;
			startTime = 0;
		}
		playModel.state = 2;

		if (playModel.isStream) {
			onlineDc.setPlayStatus(2);
		} else {
			localDc.setPlayStatus(2);
			localDc.setPlayButton(false);
		}
		// For a reserved recording, a running recording is first toggled off and a new one then
		// started. The new one passes onRecordClicked's guard because state is now 2.
		if (playModel.isReservRecord) {
			if (playModel.isRecord)
				onRecordClicked();
			playModel.isReservRecord = false;
			onRecordClicked();
		}
		Application.postersManager.onRadioStart();
	}

	/**
	 * 暂停
	 */
	void onPause() {
		playModel.state = 3;

		if (playModel.isStream) {
			onlineDc.setPlayStatus(3);
		} else {
			localDc.setPlayStatus(3);
			localDc.setPlayButton(true);
		}
		Application.postersManager.onRadioStop();
	}

	/**
	 * 停止
	 */
	void onStop() {

		isPlay = false;
		playModel.state = 4;
		if (playModel.isStream) {
			onlineDc.setPlayStatus(4);
		} else {
			localDc.setPlayStatus(4);
			localDc.onPlaying(0, -1);
			localDc.setPlayButton(true);
		}
		Application.postersManager.onRadioStop();
	}

	/**
	 * 出错
	 */
	public void onError() {
		// When the SD card has no room, recording is switched off and the user gets a message
		// before the error state is set.
		if (Utils.isSDCardFree() == false) {

			onSdcardError();
		}
		if (playModel.isStream) {
			// An error does not replace state 4, so a stop the user asked for stays shown as
			// stopped.
			if (playModel.state != 4) {
				playModel.state = 5;

				onlineDc.setPlayStatus(5);
				onlineDc.setPlayButton(true);
			}

		} else {
			if (playModel.state != 4) {
				playModel.state = 6;

				localDc.setPlayStatus(6);
				localDc.setPlayButton(true);
			}
		}
		// onRecordClicked with isRecord true toggles it off and calls stopRecord.
		if (playModel.isRecord)
			onRecordClicked();
		Application.postersManager.onRadioStop();
	}

	/**
	 * State 7 is shown only on the online screen.
	 */
	public void onSupportError() {
		playModel.state = 7;

		onlineDc.setPlayStatus(7);
		onlineDc.setPlayButton(true);
		Application.postersManager.onRadioStop();
	}

	/**
	 * 音量改变
	 */
	public void onVolume(float audio) {

		// Both engines get the same volume, so whichever is active follows the slider.
		player.setVolume(audio);
		playerForLocalMp3.setVolume(audio);
		
	}

	/**
	 * 保存音量
	 */
	public void onSaveVolume(float audio) {
		Configs.setVolume(context, audio);
		// Any saved volume below 0.001 counts as muted.
		isMute = (audio < 0.001) ? true : false;
		localDc.setMuteImg(isMute);
		localDc.setVolume(audio);
	}

	/**
	 * onPlaying
	 */
	public void onPlaying(int perSize, int totalSize) {
		if (!playModel.isStream)
			localDc.onPlaying(perSize, totalSize);
	}

	/**
	 * seek
	 */
	public void onSeek(int per) {
		// Seeking applies only to local files and goes to the engine chosen by file type.
		if (!playModel.isStream) {
			if (isNowPlayMp3())
				playerForLocalMp3.seekTo(per);
			else if (isNowPlayWma())
				player.seekTo(per);
		}
	}

	// 播放状态，控制指令===========================================

	// 按钮事件======================================================
	/**
	 * 收藏
	 */
	public void onFavoriteClicked() {
		// Builds a favorite from the current content; the stream URL is not copied.
		RadioModel r = new RadioModel();
		r.icon = playModel.icon;
		r.id = playModel.id;
		r.name = playModel.name;
		r.info = playModel.info;
		r.type = playModel.type;
		Application.radioManager.addRadioModel(r);
	}

	/**
	 * 播放
	 */
	public void onPlayClicked() {
		// Resume after pause (state 3) goes to the engine that plays the file; the wma engine
		// reports the start itself.
		if (playModel.state == 3) {
			localDc.setPlayButton(false);
			if (isNowPlayWma())
				player.play();
			else if (playerForLocalMp3.goon())
				onStartPlay();
			return;
		}
		// State -1 means nothing is chosen or a station switch is still in progress, so the press
		// is ignored.
		if (playModel.state == -1) {
			return;
		}

		// A stream restarts with a fresh URL request rather than reusing playModel.url.
		if (playModel.isStream) {
			onlineDc.setPlayButton(false);
			urlAndMenu.getUrl(playModel.id);
		} else {
			localDc.setPlayButton(false);
			if (isNowPlayMp3()) {
				playerForLocalMp3.start();
			} else if (isNowPlayWma()) {
				player.start();
			}

		}
	}

	/**
	 * 停止
	 */
	void onStopClicked() {
		onSubmitLastTime();

		// State 4 is set before the engine is stopped, so onError, if reached afterwards, keeps
		// the stopped state.
		playModel.state = 4;
		urlAndMenu.cacel();
		if (playModel.isStream)
			onlineDc.setPlayButton(true);

		// Type 0 is set only for local mp3 and amr files; streams and local wma stop through
		// player.
		if (playModel.type == 0) {
			playerForLocalMp3.stopAndCallBack();
		} else {
			player.stopAndCallBack();
		}

	}

	/** 暂停 */
	void onPauseClicked() {
		// Only local files pause; for streams, message 4 toggles between stop and play.
		if (!playModel.isStream) {
			playModel.state = 3;

			localDc.setPlayStatus(3);
			localDc.setPlayButton(true);

			// Both engines are paused, since only one of them is playing.
			playerForLocalMp3.pause();
			player.pause();
		}
	}

	/**
	 * 录制
	 */
	void onRecordClicked() {

		// A recording can always be turned off, but turned on only while playing (state 2).
		if (playModel.isRecord || playModel.state == 2) {
			playModel.isRecord = !playModel.isRecord;
			onlineDc.setRecordImg(playModel.isRecord);
			if (playModel.isRecord) {

				playModel.recordName = playModel.name + "_"
						+ Utils.returnNowTimeFormat();
				String timeMillis = Utils.returnNowTime();

				// Falls back to epoch milliseconds when returnNowTime gives null or fewer than 9
				// characters.
				if (timeMillis == null || timeMillis.length() < 9)
					timeMillis = String.valueOf(System.currentTimeMillis());

				// 录音编号：时间的后8位加一位随机数
				if (timeMillis.length() > 8) {
					// Keeps the last 8 digits and adds one random digit; for example,
					// "...12345678" becomes "123456785". Nine digits stay below Integer.MAX_VALUE,
					// so parseInt cannot overflow.
					timeMillis = timeMillis
							.substring(timeMillis.length() - 8);
					timeMillis += ((int) (Math.random() * 10));
				} else {
					timeMillis = String.valueOf(((int) ((Math.random() * 100000000))));
				}

				playModel.recordId = Integer.parseInt(timeMillis);

				// The recording is written as recordId.filetype under the ChinaRadio music folder,
				// for example 456789017.mp3.
				if (isNowPlayMp3()) {
					// 开始录音
					player.startRecord("/sdcard/ChinaRadio/music/"
							+ playModel.recordId + "."
							+ playModel.filetype);
				} else {
					// 开始录音
					player.startRecord("/sdcard/ChinaRadio/music/"
							+ playModel.recordId + "."
							+ playModel.filetype);
				}
			} else {
				// 停止录音
				if (isNowPlayMp3()) {
					player.stopRecord();
				} else {
					player.stopRecord();
				}
			}

		}
	}

	/**
	 * 开始录音
	 */
	void onRecordStart() {
		// Runs when the engine reports that recording started (message 38).
		onlineDc.setRecordImg(playModel.isRecord);
		Utils.showToast(context, "开始录音");
	}

	/**
	 * sdcard空间错误
	 */
	void onSdcardError() {
		// Reached from message 39 and from onError when the SD card is full.
		playModel.isRecord = false;
		onlineDc.setRecordImg(playModel.isRecord);
		Utils.showToast(context, "存储空间不足");
	}

	/**
	 * 录音出错
	 */
	void onRecordingError() {
		playModel.isRecord = false;
		onlineDc.setRecordImg(playModel.isRecord);
		Utils.showToast(context, "存储空间不足,停止录音");
	}

	/**
	 * 录音结束
	 */
	void onRecordStop() {
		playModel.isRecord = false;
		onlineDc.setRecordImg(playModel.isRecord);
		Utils.showToast(context, "录音完毕");
	}

	/**
	 * 下一个歌曲
	 */
	void onNextClicked() {

		// Finds the current track by id and does nothing if it is not in the list. The last track
		// wraps to the first: with 3 tracks, index 2 becomes 0.
		if (!playModel.isStream) {

			int index = -1;
			int size = localList.size();
			for (int i = 0; i < size; i++) {
				if (localList.get(i).id == playModel.id) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				if (index >= size - 1) {
					index = 0;
				} else
					index++;
				if (localList.size() == 1) {
					// In a one-track list the next track is the current one, which playLocal would
					// skip in state 2; setting -1 forces a restart.
					playModel.state = -1;// 设置此状态为了能够在播放一首时执行下一首
				}
				playLocal(localList, index, false);
			}

			return;
		}

	}

	/**
	 * 上一个歌曲
	 */
	void onPrevClicked() {

		if (!playModel.isStream) {

			int index = -1;
			int size = localList.size();
			for (int i = 0; i < size; i++) {
				if (localList.get(i).id == playModel.id) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				// The first track wraps to the last: index 0 becomes size - 1.
				if (index == 0) {
					index = size - 1;
				} else
					index--;
				if (localList.size() == 1) {
					playModel.state = -1;// 设置此状态为了能够在播放一首时执行下一首
				}
				playLocal(localList, index, false);
			}

			return;
		}

	}

	void onDownClicked() {
		// Uses the selected day and program; downFlag 1 marks a program with downloadable files,
		// whose list comes back as message 45 or 46.
		if (playModel.week[weekSelected].get(progSelected).downFlag == 1) {
			onlineDc.showOnRequetMp3List();
			urlAndMenu
					.getMp3List(playModel.week[weekSelected].get(progSelected).id);
		}
	}

	void onGetMp3ListErr() {
		onlineDc.disOnRequestMenu();
		onlineDc.showAlert(R.string.playGetMp3ListErr);
	}

	void onGetMp3List(ArrayList<DownModel> list) {
		onlineDc.disOnRequestMenu();
		if (list.size() > 0) {
			// The download chooser is created on first use and reused afterwards.
			if (downDc == null)
				downDc = new PlayDownDC(player, handler, R.layout.playerdown);
			downDc.setData(list);
			onlineDc.showDownDC(downDc);
		} else
			onlineDc.showAlert(R.string.playGetMp3ListNone);

	}

	void onCancleDownListSele() {
		onlineDc.disDownDC();
	}

	/**
	 * 下载所选的节目列表
	 * 
	 * @param list
	 */
	void onDown(ArrayList<DownModel> list) {
		onlineDc.disDownDC();
		Application.downManager.addDownload(list);

	}

	/**
	 * 添加预约，仅当节目开始时间晚于当前时间
	 * 
	 * @param type
	 *            0为预约播放，1为预约录制
	 */
	void onReserveClicked(int type) {
		ProgramModel program = playModel.week[weekSelected]
				.get(progSelected);
		// The first 12 characters of the current time and program.toLong() are compared as
		// numbers, and only programs that start later are reserved.
		long now = Long.parseLong(Utils.returnNowTime().substring(0, 12));
		if (program.toLong() > now) {
			ReserveModel rm = new ReserveModel();
			rm.icon = playModel.icon;
			rm.parentId = playModel.id;
			rm.parentName = playModel.name;
			rm.parentType = playModel.type;
			// 0 reserves playback and 1 a recording; playReserve starts recording for type 1.
			rm.type = type;
			rm.story = playModel.week[weekSelected]
					.get(progSelected);
			Application.reserveManager.addReserve(rm);
		}

	}

	void onReservePlayClicked() {
		onReserveClicked(0);

	}

	void onReserveRecordClicked() {
		onReserveClicked(1);

	}

	/**
	 * 静音按钮
	 */
	void onMuteClicked() {
		// Muting only sets the slider to 0 and does not touch the saved volume; unmuting restores
		// the volume saved in Configs.
		isMute = !isMute;
		if (isMute) {
			localDc.setVolume(0.0F);
		} else {
			localDc.setVolume(Configs.getVolume(context));
		}
		localDc.setMuteImg(isMute);
	}

	// 按钮事件======================================================
	/**
	 * 开始请求地址
	 */
	void onGetUrlStart() {
		onlineDc.setPlayStatus(0);
		playModel.state = 0;
	}

	/**
	 * 成功获取地址
	 * 
	 * @param url
	 */
	void onGetUrlEnd(String url) {
		// Message 1001 dismisses the wait dialog and refreshes the online page whether or not a
		// URL came back.
		handler.sendEmptyMessage(1001);
		// "0" means no stream URL, and state stays 0.
		if (url.equals("0"))
			return;
		// A late URL is ignored once the stream is already playing.
		if (playModel.state == 2)
			return;
		playModel.url = url;
		onBuffer();
		// A failure to start is turned into onError so the UI shows the error state.
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	/**
	 * 获取地址出错
	 */
	void onGetUrlError() {
		handler.sendEmptyMessage(1001);
		onError();
	}

	/**
	 * 开始请求菜单
	 */
	void onGetMenuStart() {
		LogInfo.LogOut("onGetMenuStart");
	}

	/**
	 * 取消请求菜单
	 */
	void onGetMenuCancel() {
		// 停止菜单请求
		urlAndMenu.cacel();
		// 把显示请求箭头去掉
		onlineDc.disOnRequestMenu();
	}

	/**
	 * 成功获取菜单
	 */
	void onGetMenuEnd() {

		onlineDc.disOnRequestMenu();
	}

	/**
	 * 获取本周开始日期及当前日期
	 * 
	 * @param week0date
	 */

	void onGetMenuEnd(String week0date) {
		try {
			// The text holds the week start and the current date separated by a space. nowDate is
			// kept from the first reply. If the text has no space, the exception is caught and the
			// missing part keeps its previous value.
			nowWeek0Date = week0date.split(" ")[0];
			if (nowDate == null)
				nowDate = week0date.split(" ")[1];

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * 成功获取菜单
	 * 
	 * @param week
	 */

	void onGetMenuEnd(ArrayList<ProgramModel>[] week) {
		onlineDc.disOnRequestMenu();

		playModel.week = week;

		// 计算当前日期在本周中的位置

		int cD = Utils.returnCalculateDays(nowWeek0Date, nowDate);
		// Wraps the day offset into 0 to 6. Example: -3 becomes -3 + 7 = 4; -10 becomes -10 + 14 =
		// 4, then 4 % 7 = 4; 9 becomes 9 % 7 = 2.
		if (cD < 0 || cD > 6) {
			if (cD < 0)
				cD += ((Math.abs(cD / 7)) + 1) * 7;
			cD = cD % 7;
		}
		weekSelected = cD;

	}

	/**
	 * 获取菜单错误
	 */
	void onGetMenuError() {
		onlineDc.disOnRequestMenu();
		onlineDc.showAlert(R.string.playGetMenuErr);
		LogInfo.LogOut("onGetMenuError");
	}

	/**
	 * 通话时暂停播放
	 */
	void onCallIn() {
		// Only active playback (states 0–2) is marked as paused by the phone, so a call does not
		// resume a stopped or user-paused player afterwards.
		if (playModel.state == 0 || playModel.state == 1
				|| playModel.state == 2) {

			// Type 0 is a local mp3 or amr file; everything else pauses the wma engine.
			if (playModel.type == 0) {
				pauseByPhone = true;
				playerForLocalMp3.pause();
			} else {
				pauseByPhone = true;
				player.pause();
			}
		}
	}

	/**
	 * 通话结束后恢复播放
	 */
	void onCallOff() {
		// Resumes only what onCallIn paused, in states 0 to 3. An online stream that fell into
		// error (5) during the call is restarted through onPlayClicked instead.
		if (playModel.type == 0) {
			if (pauseByPhone
					&& (playModel.state == 0 || playModel.state == 1
							|| playModel.state == 2 || playModel.state == 3)) {
				pauseByPhone = false;
				playerForLocalMp3.goon();
			}
		} else {
			if (pauseByPhone
					&& (playModel.state == 0 || playModel.state == 1
							|| playModel.state == 2 || playModel.state == 3)) {
				pauseByPhone = false;
				player.play();
			} else if (pauseByPhone && playModel.state == 5) {
				pauseByPhone = false;
				onPlayClicked();
			}
		}

	}

	public void onDeleLocal(ArrayList<LocalModel> list) {
		// If the file that is playing no longer appears in the list, playback stops and the title
		// is cleared. Message 51 then refreshes the list view either way.
		if (!playModel.isStream && playModel.state != -1) {
			boolean isHad = false;
			for (LocalModel mod : list) {
				if (mod.id == playModel.id) {
					isHad = true;
					break;
				}
			}
			if (!isHad) {
				if (playModel.type == 0)
					playerForLocalMp3.stopNotCallBack();
				else
					player.stopNotCallBack();
				playModel.state = -1;
				localDc.setRadioTitle("");
				localDc.setPLayStatusDefault();
			}
		}
		handler.sendEmptyMessage(51);
	}

	public void onAddLocal(LocalModel mod) {
		handler.sendEmptyMessage(51);
	}

	public void refreshLocalDc() {
		if (localDc != null)
			localDc.notifyDataChanged();
	}

	// ===========================================================
	// 接口函数===================================================

	public PlayModel isPlaying() {

		// Returns the model only for states 0 to 3, and null for -1 and for stopped or error
		// states.
		return playModel.state == -1 ? null
				: (playModel.state < 4 ? playModel : null);
	}

	@Override
	public void initDC() {
		// The screens and URL engine receive the handler as it is at this call.
		onlineDc = new PlayOnlineDC(context, R.layout.playeronline, handler);
		localDc = new PlayLocalDC(context, R.layout.playerlocal, handler);
		urlAndMenu = new GetUrlEngine(handler);
	}

	@Override
	public void initData() {

	}

	public void onBackClicked() {
		super.back();
		isShowDC = false;
		Application.localManager.removeCheckbox();
	}

	public void setPlayer(PlayWmaEngine play) {
		this.player = play;
		this.player.setManager(this);
		this.player.setCallBack(handler);
	}

	public void setLocalMp3Player(PlayMp3Engine play) {
		this.playerForLocalMp3 = play;
		this.playerForLocalMp3.setManager(this);
		this.playerForLocalMp3.setCallBack(handler);
	}

	public void changeIcon(ArrayList<RadioModel> list) {
		for (RadioModel mod : list) {
			if (mod.id == playModel.id)
				onlineDc.setRadioIcon(mod.icon);
		}
	}

	String returnChangeDate(String date, int num) {
		String temp = date;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sdf.parse(date);
			// Adds num days to a yyyy-MM-dd date; if parsing fails, the input string is returned
			// unchanged.
			d.setTime((d.getTime() + num * 24 * 60 * 60 * 1000));
			temp = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	/** 本地wma文件的解码信息 */
	public DrInfoModel wmaInfo = new DrInfoModel();

	public boolean isNowPlayMp3() {
		// The same rule as playLocal: mp3 and amr, in any case, go to the local mp3 engine.
		return playModel.state != -1 ? ("mp3".equalsIgnoreCase(playModel.filetype) || "amr".equalsIgnoreCase(playModel.filetype)) : false;
	}

	public boolean isNowPlayWma() {
		// Both checks are false while state is -1.
		return playModel.state != -1 ? !isNowPlayMp3() : false;
	}

	@Override
	public void showDC() {
		isShowDC = true;
		// On the first entry from the main screen with nothing playing, the online screen is shown
		// and the user check runs if the user is not yet checked in. Clearing isFromMain makes
		// this happen only once.
		if (isFromMain && !isPlay) {
			enterDC(onlineDc);
			if (!Configs.isCheckin) {
				getMsg();
			}
			isFromMain = false;
		} else {
			if (playModel.isStream) {
				enterDC(onlineDc);
			} else {
				enterDC(localDc);
			}
		}
		
	}

	@Override
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// arg1 records where the check came from; getMsg ends by posting 1001.
				case TO_CHECK:
					from = msg.arg1;
					showWaitDialog();
					getMsg();
					break;
				case 1001:
					dismiss();
					if (onlineDc != null){
						// A valid wap URL is loaded into the online page; otherwise the bar is
						// dismissed once the user is checked in.
						if(URLUtil.isNetworkUrl(Configs.wapUrl)){
							onlineDc.loadURL(Configs.wapUrl);
						}else{
						if (Configs.isCheckin)
							onlineDc.dismissBar();
						}	
					}
					
					// A check that came in with arg1 1 then shows the posters when Configs.poster
					// is 1, or a message otherwise. from is reset so later 1001 messages do not
					// repeat this.
					if (from == 1) {
						if (Configs.poster == 1) {
							Application.postersManager.showDC();
						} else {
							if(!Configs.isCheckin){
								Toast.makeText(context, context.getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
							}else
							Toast.makeText(context, "暂时不支持此功能..", Toast.LENGTH_SHORT).show();
						}
						from = 0;
					}
					
					break;
				case 1:
					onBackClicked();

					break;
				case 2:
					onFavoriteClicked();

					break;
				case 3:
					onPrevClicked();

					break;
				case 4:
					// Play/pause toggle: a stream in states 0 to 2 stops and above 2 restarts; a
					// local file below 3 pauses and otherwise resumes.
					if (playModel.state != -1) {
						if (playModel.isStream) {
							if (playModel.state > 2) // 暂停、停止或出错状态
								onPlayClicked();
							else
								// 其他状态切换到停止状态
								onStopClicked();
						} else { // 本地歌曲暂停和播放切换
							if (playModel.state < 3) {
								onPauseClicked();
							} else
								// 其他状态恢复播放
								onPlayClicked();
						}
					}
					break;
				case 5:
					if (playModel.state != -1)
						onStopClicked();
					break;
				case 6:
					onNextClicked();

					break;
				case 7:
					onRecordClicked();
					break;

				case 10:
					onMuteClicked();

					break;

				case 12:

					onProgramClicked(msg.arg1);

					break;

				case 21:
					onGetUrlStart();
					break;

				case 22:
					onGetUrlEnd((String) msg.obj);
					break;

				case 23:
					onGetUrlError();
					break;
				case 24:
					onGetMenuStart();
					break;
				case 25:
					onGetMenuEnd((ArrayList[]) msg.obj);
					break;
				case 26:
					onGetMenuError();
					break;
				case 27:
					onGetMenuEnd((String) msg.obj);
					break;
				case 28:
					onGetMenuEnd();
					break;
				case 29:
					onGetMenuCancel();
					break;
				case 30:
					onBuffer();
					break;
				case 31:
					onStartPlay();
					break;
				case 32:
					onPause();
					break;
				case 33:
					onStop();
					break;
				case 34:
					onError();
					break;
				case 35:
					onSeek(msg.arg1);
					break;
				case 36:
					onVolume(Float.parseFloat(msg.obj.toString()));
					break;
				case 37:
					onSaveVolume(Float.parseFloat(msg.obj.toString()));
					break;
				case 38:
					onRecordStart();
					break;
				case 39:
					onSdcardError();
					break;
				case 40:
					onRecordingError();
					break;
				case 41:
					onRecordStop();
					break;
				case 42:
					onDownClicked();
					break;
				case 43:
					onReservePlayClicked();
					break;
				case 44:
					onReserveRecordClicked();
					break;
				case 45:
					onGetMp3ListErr();
					break;
				case 46:
					onGetMp3List((ArrayList<DownModel>) msg.obj);
					break;
				case 47:
					onCancleDownListSele();
					break;
				case 48:
					onDown((ArrayList<DownModel>) msg.obj);
					break;
				case 49:
					onPlaying(msg.arg1, msg.arg2);
					break;
				case 50:
					onSupportError();
					break;
				case 51:
					refreshLocalDc();
					break;

				case 101:
					onCallIn();

					break;
				case 102:
					onCallOff();

					break;
				}
			}
		};

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Call state changes reach TelListener, which turns them into messages 101 and 102.
		mTelephonyMgr.listen(new TelListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	/*
	 * 响铃或通话时暂停播放，通话结束后恢复
	 */
	class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Idle resumes (102), while ringing and off-hook both pause (101); onCallOff acts only
			// if onCallIn set pauseByPhone.
			case TelephonyManager.CALL_STATE_IDLE:// 手机无活动
				handler.sendEmptyMessage(102);
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电
				handler.sendEmptyMessage(101);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
				handler.sendEmptyMessage(101);
				break;
			}
		}
	}

	/**
	 * Set by onCallIn when it pauses and cleared when onCallOff resumes.
	 */
	public boolean pauseByPhone = false;
	public boolean isFromMain = false;
	/**
	 * startTime and startId hold the current stream session; onStartPlay sets them and
	 * onSubmitLastTime sends and clears them.
	 */
	long startTime = 0;
	int startId = 0;
	/**
	 * True from onStartPlay until onStop; showDC reads it.
	 */
	boolean isPlay = false;
	/**
	 * Origin of a pending user check, read and reset by message 1001.
	 */
	int from = 0;

	public void showWaitDialog() {
		// The dialog is built once and reused, and show is skipped while it is already showing.
		if (progress == null) {
			progress = new ProgressDialog(context);

			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(false);
			progress.setMessage("正在请求数据.....");
			progress.setMax(1000);
			progress.setProgress(1);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	public void dismiss() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	void onProgramClicked(int index) {
		// Message 12 picks a track by index only for local playback.
		if (!playModel.isStream)
			playLocal(localList, index, false);
	}

	/**
	 * Runs the user check off the UI thread; the finally block posts 1001 even when checkUser
	 * throws, so the wait dialog is always dismissed.
	 */
	private void getMsg() {
		Thread t = new Thread() {

			@Override
			public void interrupt() {
				super.interrupt();
			}

			@Override
			public void run() {
				try {
					Application.userManager.checkUser();

				} catch (Exception e) {
					return;
				} finally {
					handler.sendEmptyMessage(1001);
				}
			}
		};
		t.start();
	}

}
