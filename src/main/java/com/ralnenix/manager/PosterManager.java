/*
 * Runs the poster section as a stack of four screens: the poster grid, one poster issue, the
 * channel picker and a purchase web page. One Handler takes messages from the views and the
 * engine. Entry messages build the matching view controller, set the static floor and call
 * enterDC; when the enter animation ends, doEnterInEnd asks PosterEngine for that floor's data.
 * Engine replies come back as *_ADD_DATA_END messages, which fill the adapters and close the
 * shared progress dialog. Backing out recycles the current floor's controller and moves floor one
 * level up, and radio play or pause messages update the switch on every live controller.
 */
package com.ralnenix.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.dc.PosterBuyDC;
import com.ralnenix.dc.PosterChanelDC;
import com.ralnenix.dc.PosterDC;
import com.ralnenix.dc.PostersDC;
import com.ralnenix.engine.PosterEngine;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterManager extends BaseManager {

	/**
	 * Floor values name the screen on top; 0 means none of these screens is shown.
	 */
	private static final int FLOOR_POSTERS = 1;
	private static final int FLOOR_POSTER = 2;
	private static final int FLOOR_CHANEL = 3;
	private static final int FLOOR_BUY = 4;

	/**
	 * One controller per floor; each is null until its floor is entered and is set back to null
	 * when that floor is backed out of.
	 */
	PostersDC posters;
	PosterDC poster;
	PosterChanelDC chanel;
	PosterBuyDC buy;

	/**
	 * Message codes for the handler below; the views and the engine post them, and replies carry
	 * their results in obj.
	 */
	public static final int MSG_POSTERS_ADD_DATA_END = 1;

	public static final int MSG_CHANEL_ENTER = 2;
	public static final int MSG_POSTERS_ADD_DATA = 3;
	public static final int MSG_POSTERS_INIT_POSITION_IMG = 4;
	public static final int MSG_POSTERS_REFRESH = 5;
	public static final int MSG_POSTER_ENTER = 6;
	public static final int MSG_CHANEL_ADD_DATA_END = 7;
	public static final int MSG_BACK = 16;

	public static final int MSG_POSTERS_CHANGE_CHANEL = 8;
	public static final int MSG_POSTER_ADD_DATA_END = 9;
	public static final int MSG_POSTER_REFRESH = 10;
	public static final int MSG_POSTER_GET_WAP_CACHE = 11;
	public static final int MSG_DISMISS_DIALOG = 12;
	public static final int MSG_POSTER_INIT_POSITION_IMG = 13;
	public static final int MSG_POSTER_REFRESH_COMMODITY_IMG = 14;
	public static final int MSG_BUY_ENTER = 15;

	public static final int MSG_RADIO_SWITCH_PLAY_FROM_POST = 17;
	public static final int MSG_RADIO_SWITCH_PLAY_FROM_POSTS = 18;
	public static final int MSG_RADIO_SWITCH_PLAY_FROM_POST_BUY = 21;
	public static final int MSG_RADIO_SWITCH_PLAY_FROM_POST_CHANEL = 22;
	
	public static final int MSG_RADIO_SWITCH_PAUSE_FROM_POST = 19;
	public static final int MSG_RADIO_SWITCH_PAUSE_FROM_POSTS  = 20;
	public static final int MSG_RADIO_SWITCH_PAUSE_FROM_POST_BUY  = 23;
	public static final int MSG_RADIO_SWITCH_PAUSE_FROM_POST_CHANEL  = 24;

	/**
	 * Both maps are replaced with empty ones each time a manager is built.
	 */
	public static Map<String, String> imgs = null;
	public static Map<String, String> imgs_posters = null;

	/**
	 * Set to 1 when the channel changes, so that the next back-in-end reloads the grid; it returns
	 * to 0 once that reload starts.
	 */
	protected int flag = 0;
	/**
	 * Static, so every manager instance shares the same floor.
	 */
	private static int floor = 0;

	/**
	 * Issue index taken from MSG_POSTER_ENTER's arg1; doEnterInEnd sends it to the engine.
	 */
	private int position;

	BaoBeiDescModel model = null;

	/**
	 * Last requested grid page; it is incremented before each request, so after a reset to 0 the
	 * next request asks for page 1.
	 */
	private int page;

	PosterEngine engine = new PosterEngine(handler);
	ProgressDialog progress;

	public PosterManager(Context c) {
		super(c);

		imgs = new HashMap<String, String>();
		imgs_posters = new HashMap<String, String>();
	}
	
	
	@Override
	public void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_BACK_IN_END:
					doBackInEnd();
					break;

				case MSG_BACK_OUT_END:
					doBackOutEnd();
					break;
				case MSG_ENTER_IN_END:
					doEnterInEnd();
					break;
				case MSG_POSTERS_ADD_DATA_END: // 下拉刷新画报列表
					if (posters == null || msg.obj == null) {
						break;
					}
					dismissDialog();
					// New pages are appended, not swapped in, so the grid keeps growing until a
					// channel change clears it.
					if (posters.getData() != null) {
						posters.getData().addAll((List) msg.obj);
						posters.getAdapter().notifyDataSetChanged();
					} else {
						showTipDialog("获取画报列表失败");
					}
					break;

				case MSG_CHANEL_ENTER:
					if (!Utils.isNetworkValidate() && posters != null) {
						showNetworkError();
						return;
					}
					floor = FLOOR_CHANEL;
					chanel = new PosterChanelDC(context,
							Application.getLayoutId(R.layout.posters_chanels), this);
					// A play state of 0, 1 or 2 turns the new screen's radio switch on; -1, or 3
					// and up, leaves it off.
					int status = Application.playManager.playModel.state;
					if(status > -1 && status < 3) {
						chanel.changeSwitch(true);
					}
					enterDC(chanel);
					break;
				case MSG_POSTERS_ADD_DATA: // 下拉加载更多
					if (!Utils.isNetworkValidate()) {
						return;
					}
					showDialog();
					// Pre-increment: if page 1 was the last loaded, this asks for page 2.
					engine.getPostersList(++page);
					break;
				case MSG_POSTERS_INIT_POSITION_IMG:
					if (!Utils.isNetworkValidate()) {
						return;
					}
					// arg1 carries the grid's sign; a message whose sign does not match the
					// current grid is stale and is ignored.
					if (posters == null || msg.arg1 != posters.sign) {
						break;
					}
					engine.getThePositionPosters(msg.arg1, posters.getData());

					break;
				case MSG_POSTER_INIT_POSITION_IMG:
					if (poster == null || msg.arg1 != poster.sign) {
						break;
					}
					engine.getThePositionPoster(msg.arg1, poster.getData());
					break;
				case MSG_POSTERS_REFRESH: // 刷新画报列表
					if (posters != null) {
						posters.getAdapter().notifyDataSetChanged();
					}
					break;
				case MSG_POSTER_ENTER:

					if (!Utils.isNetworkValidate() && posters != null) {
						showNetworkError();
						return;
					}
					floor = FLOOR_POSTER;
					poster = new PosterDC(context,
							Application.getLayoutId(R.layout.poster_list), this);
					int s = Application.playManager.playModel.state;
					if(s > -1 && s < 3) {
						poster.changeSwitch(true);
					}
					enterDC(poster);
					// Read later by doEnterInEnd to choose which issue to fetch.
					position = msg.arg1;
					break;
				case MSG_CHANEL_ADD_DATA_END:

					if (chanel != null) {
						if (chanel.getData() == null || msg.obj == null) {
							Toast.makeText(context, "获取信息失败,请重试..", Toast.LENGTH_SHORT).show();
							dismissDialog();
							break;
						}
						// The channel list is replaced, not appended.
						chanel.getData().clear();
						chanel.getData().addAll((List) msg.obj);
						chanel.listView.setVisibility(View.VISIBLE);
						chanel.adapter.notifyDataSetChanged();
						dismissDialog();
					}
					break;
				case MSG_POSTERS_CHANGE_CHANEL:

					if (posters != null) {
						// Only another channel starts the grid again from its first page; the
						// shown channel keeps its pages.
						if (posters.title.getText().toString() == null
								|| !posters.title.getText().toString().trim()
										.equals(context.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND)
														.getString("chanel_name", "女人"))) {
							// With page 0 and flag 1, doBackInEnd fetches page 1 of the new
							// channel.
							page = 0;
							flag = 1;
							posters.getData().clear();
							posters.getAdapter().notifyDataSetChanged();
							posters.dismissProgress();
						}
						// The title always takes the stored channel name, or the default when none
						// is saved.
						posters.title.setText(context.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND)
								.getString("chanel_name", "女人"));
						back();
					}
					break;
				case MSG_POSTER_ADD_DATA_END: // 下拉刷新一期画报
					if (poster == null) {
						break;
					}
					dismissDialog();
					// Unlike the grid, an empty list counts as a failure here, and the issue's
					// data is replaced instead of appended.
					if (msg.obj != null && ((List) msg.obj).size() != 0) {
						poster.setData((List) msg.obj);
						poster.getPosterAdapter().notifyDataSetChanged();
					} else {
						showTipDialog("获取画报列表失败");
					}
					break;
				case MSG_POSTER_REFRESH: // 刷新画廊
					if (poster != null) {
						poster.mGalleryAdapter.notifyDataSetChanged();
					}
					break;
				case MSG_POSTER_GET_WAP_CACHE: // 获得登录缓存
					if (msg.obj == null) {
						break;
					}
					BaoBeiDescModel url = (BaoBeiDescModel) msg.obj;
					String realUrl = url.getClick_url();
					if (realUrl == null) {
						break;
					}
					// The sid goes on as the first query parameter if the URL has none: "path/a"
					// becomes "path/a?sid=…", while "path/a?id=5" becomes "path/a?id=5&sid=…".
					if (!realUrl.contains("?")) {
						realUrl += "?sid=" + Configs.TAOBAO_SID_DEFAULT;
					} else {
						realUrl += "&sid=" + Configs.TAOBAO_SID_DEFAULT;
					}
					
					// A missing IMEI falls back to a fixed literal, and a missing IMSI reuses the
					// IMEI, so both parameters are always present.
					String imei = Utils.getIMEI(Application.application);
					String imsi = Utils.getIMSI(Application.application);
					if(imei == null) {
						imei = "000000000000001";
					}
					if(imsi == null) {
						imsi = imei;
					}
					
					realUrl += "&imsi=" + imsi;
					realUrl += "&imei=" + imei;
					
					realUrl += "&ttid=" + "YOUR_TTID";

					buy = new PosterBuyDC(context,
							Application.getLayoutId(R.layout.poster_buy), this);
					int ss = Application.playManager.playModel.state;
					if(ss > -1 && ss < 3) {
						buy.changeSwitch(true);
					}
					buy.loadURL(realUrl);
					
					break;
				case MSG_POSTER_REFRESH_COMMODITY_IMG:
					if (poster != null) {
						poster.commonity_adapter.notifyDataSetChanged();
					}
					break;
				case MSG_BUY_ENTER:

					if (!Utils.isNetworkValidate() && poster != null) {
						showNetworkError();
						return;
					}
					if (msg.obj == null) {
						break;
					}
					model = (BaoBeiDescModel) msg.obj;
					floor = FLOOR_BUY;
					// A buy screen that already exists, for example one built by
					// MSG_POSTER_GET_WAP_CACHE, is reused.
					if (buy == null) {
						buy = new PosterBuyDC(context,
								Application.getLayoutId(R.layout.poster_buy), this);
						int sss = Application.playManager.playModel.state;
						if(sss > -1 && sss < 3) {
							buy.changeSwitch(true);
						}
					}
					enterDC(buy);
					break;
				case MSG_DISMISS_DIALOG:
					dismissDialog();
					break;
				case MSG_BACK:
					back();
					break;
					
				// All four play codes share one path: playback starts only if a station name is
				// set, and then every live screen's switch is turned on.
				case MSG_RADIO_SWITCH_PLAY_FROM_POST:
				case MSG_RADIO_SWITCH_PLAY_FROM_POST_BUY:
				case MSG_RADIO_SWITCH_PLAY_FROM_POST_CHANEL:
				case MSG_RADIO_SWITCH_PLAY_FROM_POSTS:
					if (Application.playManager.playModel.name != null) {
						Application.playManager.onPlayClicked();
						onRadioStart();
					} else {
						Toast.makeText(context, "当前无播放", Toast.LENGTH_SHORT).show();
					}
					break;
				
				case MSG_RADIO_SWITCH_PAUSE_FROM_POST:
				case MSG_RADIO_SWITCH_PAUSE_FROM_POST_BUY:
				case MSG_RADIO_SWITCH_PAUSE_FROM_POST_CHANEL:
				case MSG_RADIO_SWITCH_PAUSE_FROM_POSTS:
					// A stop without a station name does nothing, and no message is shown.
					if (Application.playManager.playModel.name != null) {
						Application.playManager.onStopClicked();
						onRadioStop();
					}
					break;
				}
				// Every message, whether handled above or not, is passed on to the base Handler.
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Each controller that is not null gets its switch turned on, so all open floors show the same
	 * play state.
	 */
	public void onRadioStart() {
		if(poster != null) {
			poster.changeSwitch(true);
		}
		if(posters != null) {
			posters.changeSwitch(true);
		}
		if(buy != null) {
			buy.changeSwitch(true);
		}
		if(chanel != null) {
			chanel.changeSwitch(true);
		}
	}
	public void onRadioStop() {
		if(poster != null) {
			poster.changeSwitch(false);
		}
		if(posters != null) {
			posters.changeSwitch(false);
		}
		if(buy != null) {
			buy.changeSwitch(false);
		}
		if(chanel != null) {
			chanel.changeSwitch(false);
		}
	}

	/**
	 * Only flag 1 does anything. With no SD card or no network, flag stays 1 and the reload is
	 * tried again at the next back-in-end.
	 */
	protected void doBackInEnd() {
		switch (flag) {
		case 1:
			if (Utils.isSDCard()) {
				if (!Utils.isNetworkValidate()) {
					showNetworkError();
					break;
				}
				enterPosters();
				flag = 0;
			}
			break;
		}
	}

	protected void doBackOutEnd() {
		// Engine work for the floor being left is stopped before its controller is recycled.
		engine.stopThread(floor);
		// Buy steps back to the poster issue, the issue and the channel picker step back to the
		// grid, and the grid steps back to 0.
		switch (floor) {
		case FLOOR_POSTERS:
			if (posters != null) {
				posters.recycle();
				posters = null;
			}
			floor = 0;
			break;
		case FLOOR_POSTER:
			if (poster != null) {
				poster.recycle();
				poster = null;
			}
			floor = FLOOR_POSTERS;
			break;
		case FLOOR_CHANEL:
			if (chanel != null) {
				chanel.recycle();
				chanel = null;
			}
			floor = FLOOR_POSTERS;
			break;
		case FLOOR_BUY:
			if (buy != null) {
				buy.recycle();
				buy = null;
			}
			floor = FLOOR_POSTER;
			break;
		}

	}

	protected void doEnterInEnd() {
		switch (floor) {
		case FLOOR_POSTERS: // 画报列表
			if (Utils.isSDCard()) {
				if (!Utils.isNetworkValidate()) {
					showNetworkError();
					break;
				}
				enterPosters();
			}
			break;
		case FLOOR_POSTER: // 画报
			// The issue index is sent as a string.
			engine.getPosterList(String.valueOf(position));
			showDialog();
			break;
		case FLOOR_CHANEL: // 频道
			engine.getPosterChanels();
			showDialog();
			break;
		case FLOOR_BUY: // 购买
			// Builds the same URL as MSG_POSTER_GET_WAP_CACHE, but from the model stored by
			// MSG_BUY_ENTER.
			if (buy != null) {
				showDialog();
				String realUrl = model.getClick_url();
				if (realUrl == null) {
					Toast.makeText(context, "获取登录地址失败", Toast.LENGTH_SHORT).show();
					dismissDialog();
					break;
				}
				if (!realUrl.contains("?")) {
					realUrl += "?sid=" + Configs.TAOBAO_SID_DEFAULT;
				} else {
					realUrl += "&sid=" + Configs.TAOBAO_SID_DEFAULT;
				}

				String imei = Utils.getIMEI(Application.application);
				String imsi = Utils.getIMSI(Application.application);
				
				if(imei == null) {
					imei = "000000000000001";
				}
				if(imsi == null) {
					imsi = imei;
				}
				
				realUrl += "&imsi=" + imsi;
				realUrl += "&imei=" + imei;
				realUrl += "&ttid=" + "YOUR_TTID";
				buy.loadURL(realUrl);
			}

			break;
		}
	}

	/**
	 * Shared by the first entry into the grid and by the reload after a channel change.
	 */
	private void enterPosters() {
		showDialog();
		engine.getPostersList(++page);
	}

	@Override
	public void initDC() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void showDC() {
		// Any earlier grid is recycled, so each showDC starts with a fresh controller.
		if (posters != null) {
			posters.recycle();
			posters = null;
		}
		posters = new PostersDC(context, R.layout.posters_list, handler);
		int sss = Application.playManager.playModel.state;
		if(sss > -1 && sss < 3) {
			posters.changeSwitch(true);
		}
		floor = FLOOR_POSTERS;
		enterDC(posters);
	}

	public void showDialog() {
		// One dialog is kept and reused; it is created only the first time.
		if (progress == null) {
			progress = new ProgressDialog(context);
		}
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.setMessage("正在请求数据.....");
		progress.setMax(1000);
		progress.setProgress(1);
		progress.show();
	}

	public void dismissDialog() {
		// Does nothing when no dialog has been made yet or it is already hidden.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showNetworkError() {
		Toast.makeText(context, "没有网络连接,请检查网络..", Toast.LENGTH_SHORT).show();
	}

	public void showTipDialog(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
