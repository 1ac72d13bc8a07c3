/*
 * Keeps the user's list of programme reservations, shows it through a ReserveDC and
 * ReserveAdapter, and stores it through ReserveDBEngine. UI actions arrive as handler messages and
 * change mainList in memory first; database writes then run on short-lived background threads, and
 * alarms are set through ReserveEngine or cancelled here. TimeEvent compares the list with the
 * current time to fire due entries or mark past ones as expired. Adding, deleting by parent,
 * playing and expiring all go through repaint (message 9), which refreshes the adapter and saves
 * every entry's state. mainList is kept sorted by story time through this class's compare, and
 * TimeEvent's early exits depend on that order.
 */
package com.ralnenix.manager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.ReserveAdapter;
import com.ralnenix.dc.ReserveDC;
import com.ralnenix.engine.ReserveDBEngine;
import com.ralnenix.engine.ReserveEngine;
import com.ralnenix.model.ReserveModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.radio.ReserveReceiver;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ReserveManager extends BaseManager implements Comparator<ReserveModel>{

	private Message mssage;
	public ReserveDC mainDC = null;// 显示的dc
	public ArrayList<ReserveModel> mainList = null;// 预约列表
	private ReserveEngine engine = null;
	private ReserveDBEngine DB = null;
	private AlertDialog.Builder builder = null;
	public ReserveAdapter myAdapter = null;
	/*
	 * 提醒播放或者录制
	 */
	public ReserveModel toPlayorRec = null;
	/**
	 * Current time value from the last TimeEvent call, with its last two digits dropped.
	 */
	long SysDate;
	int index;
	public ReserveManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
		// Both objects are built only once; ReserveEngine receives whatever list mainList refers
		// to at this moment.
		if ( mainDC == null) {
			mainDC = new ReserveDC(context, R.layout.reserve, handler);
		}
		if (engine == null) {
			engine = new ReserveEngine(context,mainList);
		}
	}

	@Override
	public void initHandler() {
		// Dispatches UI and timer events by msg.what; arg1 carries the list position for messages
		// 5, 6 and 7.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					Application.reserveManager.back();
					break;
				case 2:// 全选按钮||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
					OnAllSelectClicked();
					break;
				case 3:// 反选按钮||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
					OnInverseClicked();
					break;
				case 4:// 删除按钮||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
					OnDeleteClicked();
					break;
				case 5:
					// 单选
					OnSelectClicked(msg.arg1);
					break;
				case 6:
					/*
					 * 录制或播放节目
					 */

					OnPlayOrRecClicked(msg.arg1);
					break;
				case 7:
					/*
					 * 告诉用户（我的预约中有未加载节目）
					 */

					OnInformUserClicked(msg.arg1);
					break;
				case 9:
					// Message 9 is what repaint posts: refresh the view, then save every entry's
					// state from a snapshot.
					notifyDataSetChanged();
					UpdateState();
					break;
				case 20:

					LogInfo.LogOut("test-------------------");
					break;
				}
			}
		};
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void initData() {
		if (mainList == null) {
			mainList = new ArrayList<ReserveModel>();
		}
		if (DB == null) {
			DB = new ReserveDBEngine();
		}
		// The empty list created above is replaced here by the list loaded from the database.
		mainList = DB.getReserveList();
		// The adapter is created only on the first call and is given the list loaded at that time.
		if (myAdapter == null) {
			myAdapter = new ReserveAdapter(context, mainList, this);
		}
	}
	
	/**
	 * Cancels the alarm of each entry still of type 0 or 1; entries of any other type are skipped.
	 */
	private void cancelAlarm(ArrayList<ReserveModel>list){
		for (int i = 0; i < list.size(); i++) {
			ReserveModel rModel = new ReserveModel();
			rModel = list.get(i);
			if (rModel.type < 2) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, rModel.story.year);
				c.set(Calendar.MONTH, Configs.Month[rModel.story.month - 1]);
				c.set(Calendar.DATE, rModel.story.day);
				c.set(Calendar.HOUR_OF_DAY, rModel.story.hour);
				c.set(Calendar.MINUTE, rModel.story.mins);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
						
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.cancel matches only a PendingIntent with the same request code (the
				// story id) and an equal Intent, including this category string, so the format
				// must stay in step with where the alarm is set.
				Intent intent = new Intent(context, ReserveReceiver.class);
				intent.addCategory(rModel.type + "^" + rModel.parentName + "^"
						+ rModel.story.name + "^" + rModel.story.toString());
				PendingIntent sender = null;
				sender = PendingIntent.getBroadcast(context, rModel.story.id, intent,
						0);
				alarm.cancel(sender);
			}
		}
	}
	
	
	/**
	 * Adds a reservation unless the same story (same id and same time value) is already listed. If
	 * that story is there with a different type, the stored entry takes the requested type
	 * instead.
	 */
	public void addReserve(final ReserveModel rModel) {

		// k counts the entries that differ from rModel in id or time value. It reaches L only when
		// no entry is the same story: with L = 3 and no match, k ends at 3 and the model is added.
		int L = mainList.size();
		int k = 0;
	
		for (int i = 0; i < L; i++) {
			if (rModel.story != null
					&& rModel.story.id == mainList.get(i).story.id
					&& rModel.story.toLong() == mainList.get(i).story.toLong()) {
				// Same story with the same type is not counted, so k stays below L and the
				// add-fail toast is shown.
				if (rModel.type != mainList.get(i).type) {
					mainList.get(i).type = rModel.type;
					Utils.showToast(context, context
							.getString(R.string.reserve_addTypechange));
					repaint();
					return;

				}
			} else {

				// A null story on an empty list is refused after the loop.
				if (rModel.story == null) {
					Utils.showToast(context, context
							.getString(R.string.reserve_addError));
					return;
				}
				k++;
				
			}
		}
		
		if (k == L && rModel.story != null) {
			mainList.add(rModel);
			// Keeps ascending story time, which TimeEvent relies on.
			Collections.sort(mainList, this);
			// Saved off the UI thread; the in-memory list is already updated.
			saveDB(rModel);
			builder = new AlertDialog.Builder(context);
			builder.setMessage("预约成功\n是否设置定时启动？").setPositiveButton(
					context.getString(R.string.tipOk),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The alarm is scheduled only if the user confirms; Cancel leaves the
							// reservation stored without one.
							addToAlarm(rModel);
							Utils.showToast(context, context
									.getString(R.string.reserve_addSuc));
						}
					}).setNegativeButton(context.getString(R.string.cancel),
							null).show();
			repaint();
		} else {
			Utils.showToast(context,
					context.getString(R.string.reserve_addFail));
		}
		
	}

	private void saveDB(final ReserveModel rm) {
		new Thread() {
			public void run() {
				DB.save(rm);
			}
		}.start();
	}

	/**
	 * Only the checked flags and the view change; nothing is written to the database.
	 */
	private void OnAllSelectClicked() {
		for (int i = 0; i < mainList.size(); i++) {
			mainList.get(i).checked = true;
		}
		notifyDataSetChanged();
	}

	private void OnInverseClicked() {
		for (int i = 0; i < mainList.size(); i++) {
			mainList.get(i).checked = !mainList.get(i).checked;
		}
		notifyDataSetChanged();
	}

	/**
	 * index is the list position passed in msg.arg1.
	 */
	private void OnSelectClicked(int index) {
		mainList.get(index).checked = !mainList.get(index).checked;
		notifyDataSetChanged();
	}

	/**
	 * Filled by deleteReserve and read by its background thread; keys are positions in RID, values
	 * are the parent ids.
	 */
	HashMap<Integer, Integer> parentidslist;

	public void deleteReserve(ArrayList<Integer> RID) {

		int K = 0;
		parentidslist = new HashMap<Integer, Integer>();
		for (int i = 0; i < RID.size(); i++) {
			// Walks backward so a removal does not shift entries not yet visited; every entry with
			// a matching parentId is removed.
			for (int j = mainList.size() - 1; j >= 0; j--) {
				if (RID.get(i) == mainList.get(j).parentId) {

					parentidslist.put(i, RID.get(i));
					mainList.remove(mainList.get(j));
					K++;
				}
			}
		}

		// The database is touched only when at least one entry was removed.
		if (K > 0) {
			repaint();
			new Thread() {

				@Override
				public void run() {
					DB.deleteParentid(parentidslist);
				}

			}.start();
		}
	}
	// 根据时间排序
	@Override
	public int compare(ReserveModel object1, ReserveModel object2) {
		// Orders by story.toLong(), earliest first: for values 1200 and 1130 the result is
		// positive, so 1130 sorts first.
		ReserveModel rm1 = object1;
		ReserveModel rm2 = object2;
		long k1=rm1.story.toLong();
		long k2=rm2.story.toLong();
		
		return (int)(k1-k2);
	}
	/**
	 * Entries removed by the last confirmed delete, used by cancelAlarm and the database thread.
	 */
	ArrayList<ReserveModel> list;
	private void OnDeleteClicked() {
		builder = new AlertDialog.Builder(context);
		int L = mainList.size();
		if (L > 0) {
			// kk ends non-zero exactly when at least one entry is checked.
			int kk = 0;
			for (int i = 0; i < L; i++) {
				if (mainList.get(i).checked) {
					kk = L;
				}
			}
			if (kk > 0) {
				builder.setMessage(context.getString(R.string.reserve_selitem))
						.setPositiveButton(context.getString(R.string.tipOk),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										

										list= new  ArrayList<ReserveModel>();
										// Backward walk so remove(i) does not skip the entry after
										// it.
										for (int i = mainList.size()-1; i >= 0; i--) {
											
											if(mainList.get(i).checked){
												list.add(mainList.get(i));
												mainList.remove(i);
											}
											
										}
										// Alarms are cancelled before the database delete starts;
										// the view is refreshed directly rather than through
										// repaint, so states are not re-saved here.
										cancelAlarm(list);
										notifyDataSetChanged();
										Thread thread = new Thread() {
											@Override
											public void run() {
										
												DB.delete(list);
											}
										};
										thread.start();
										
									}
								}).setNegativeButton(
								context.getString(R.string.tipCancel), null)
						.show();
			} else {
				Utils.showToast(context, context
						.getString(R.string.reserve_pleasesel));
			}

		} else
			Utils.showToast(context, context
					.getString(R.string.reserve_listnull));

	}

	/**
	 * Asks whether to play or record the due entry at _index. Both buttons move type 0 to 2 and
	 * type 1 to 3, so TimeEvent no longer treats the entry as pending; only OK starts playback.
	 */
	private void OnPlayOrRecClicked(final int _index) {
		int index = _index;
		builder = new AlertDialog.Builder(context);
		int strID = 0;
		if (mainList.get(index).type == 0) {
			strID = R.string.reserve_play;
		} else if (mainList.get(index).type == 1) {
			strID = R.string.reserve_rec;
		}
		builder.setTitle(mainList.get(index).parentName);
		builder.setMessage(
				context.getString(strID) + "\n"
						+ mainList.get(index).story.name + "\n"
						+ mainList.get(index).story.toString()).setIcon(
				Configs.images[mainList.get(index).icon]).setPositiveButton(
				context.getString(R.string.tipOk),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						Application.playManager.playReserve(mainList.get(index));
						if (mainList.get(index).type == 0) {
							mainList.get(index).type = 2;
						} else if (mainList.get(index).type == 1) {
							mainList.get(index).type = 3;
						}
						repaint();
					}
				}).setNegativeButton(
				context.getString(R.string.tipCancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (mainList.get(index).type == 0) {
							mainList.get(index).type = 2;
						} else if (mainList.get(index).type == 1) {
							mainList.get(index).type = 3;
						}
						repaint();

					}
				}).show();
	}

	/**
	 * Shown when a reservation comes due while Configs.isLogin is false; OK only asks the user to
	 * log in.
	 */
	private void OnInformUserClicked(final int _index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		int index = _index;
		int strID = 0;
		if (mainList.get(index).type == 0) {
			strID = R.string.reserve_play;
		} else if (mainList.get(index).type == 1) {
			strID = R.string.reserve_rec;
		}
		builder.setTitle(mainList.get(index).parentName);
		builder.setMessage(
				context.getString(strID) + "\n"
						+ mainList.get(index).story.name + "\n"
						+ mainList.get(index).story.toString()).setIcon(
				Configs.images[mainList.get(index).icon]).setPositiveButton(
				context.getString(R.string.tipOk),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Utils.showToast(context, context
								.getString(R.string.reserve_pleaselogin));
					}
				}).setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Posts message 9 instead of refreshing directly, so the adapter update and state save run on
	 * the handler's thread.
	 */
	private void repaint() {
		handler.sendEmptyMessage(9);
	}


	/* 检查预约节目是否到时或已过期 */
	boolean isNotify ;// 是否通知用户（我的预约中有未加载节目）

	public void TimeEvent() {
		// Any exception in this scan, such as an unparsable time string, is swallowed and the scan
		// simply ends.
		try {
			SysDate = Long.parseLong(Utils.returnNowTime());
			// Dropping two digits makes the value comparable to story.toLong(): a now-value of
			// 123456 becomes 1234.
			SysDate = SysDate / 100;

			int L = mainList.size();

			// Only pending entries (type below 2, state false) are examined. Past ones are marked
			// expired, and the scan stops at the first one that is due or still in the future,
			// which works because the list is sorted ascending.
			for (int i = 0; i < L; i++) {
				if (mainList.get(i).type < 2
						&& !mainList.get(i).state) {
					// Due means equal to SysDate or up to two units earlier: SysDate 1234 matches
					// 1232, 1233 and 1234.
					if (mainList.get(i).story.toLong() == SysDate
							|| mainList.get(i).story.toLong() == SysDate - 1
							|| mainList.get(i).story.toLong() == SysDate - 2) {
						mssage = new Message();
						mssage.arg1 = i;
						// state marks an entry as fired so later calls skip it; when not logged
						// in, state stays false and the entry becomes expired once the window has
						// passed.
						if (Configs.isLogin) {
							mainList.get(i).state = true;
							mssage.what = 6;
							handler.sendMessage(mssage);
						} else if (!isNotify) {

							isNotify = true;
							mssage.what = 7;
							handler.sendMessage(mssage);
						}

						// At most one due entry is handled per call.
						break;
					} else if (!mainList.get(i).state
							&& mainList.get(i).story.toLong() < SysDate) {
						// Expired entries change type: 0 becomes 4 and 1 becomes 5.
						if (mainList.get(i).type == 0) {
							mainList.get(i).type = 4;
						} else if (mainList.get(i).type == 1) {
							mainList.get(i).type = 5;
						}
						repaint();
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void notifyDataSetChanged() {
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Built by ChangeIcon and read by UpdateIcon's thread; each item carries only parentId and
	 * icon.
	 */
	public ArrayList<ReserveModel> iconList = null;

	public void ChangeIcon(ArrayList<ReserveModel> list) {
		iconList = null;
		iconList = new ArrayList<ReserveModel>();
		int L = mainList.size();
		int J = 0;
		// Every mainList entry sharing a parentId with an item of list takes that item's icon; J
		// counts these updates.
		for (int k = 0; k < list.size(); k++) {
			for (int i = 0; i < L; i++) {
				if (mainList.get(i).parentId == list.get(k).parentId) {
					ReserveModel rm = new ReserveModel();
					mainList.get(i).icon = list.get(k).icon;// icon
					rm.icon = list.get(k).icon;
					rm.parentId = mainList.get(i).parentId;
					iconList.add(rm);
					J++;
				}
			}
		}
		if (J > 0) {
			UpdateIcon();
		}
	}

	private void UpdateIcon() {
		Thread m_thread = new Thread() {
			public void run() {
				// Duplicate parent ids collapse to one map entry, and the icon written last wins.
				HashMap<Integer, Integer> data = new HashMap<Integer, Integer>();
				
				for (int i = 0; i < iconList.size(); i++) {
					ReserveModel dm = iconList.get(i);
					data.put(dm.parentId, dm.icon);
				}
				DB.updateIcon(data);
			}
		};
		m_thread.start();
	}

	
	private void UpdateState() {
		Thread m_thread = new Thread() {
			// The copy is made when the thread object is built, on the calling thread, so the
			// database thread reads a fixed snapshot.
			final ArrayList<ReserveModel> list = new ArrayList<ReserveModel>(mainList);

			public void run() {
				
				DB.updateState(list);
			}
		};
		m_thread.start();
	}
	
	private void addToAlarm(ReserveModel rm){
		engine.addAlarm(rm);
	}
}
