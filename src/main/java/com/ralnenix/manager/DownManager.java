/*
 * Manages the download queue screen. mainList holds the DownModel rows that DownloadDC shows and
 * that DownLoadDBEngine stores, and one DownEngine works on the model it was last given. The DC
 * posts messages to the handler for pause, resume, delete, item toggle and repaint; these change
 * each row's state code and then repaint. A model is handed to the engine directly only when
 * isThreadOver is true. Otherwise it is set to state 2, and downloadNext later picks the first row
 * in that state. paintDC merges repaint requests into a single queued message 9.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.DownloadDC;
import com.ralnenix.engine.DownEngine;
import com.ralnenix.engine.DownLoadDBEngine;
import com.ralnenix.model.DownModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownManager extends BaseManager {
	DownModel playModel;
	DownLoadDBEngine DB;

	AlertDialog sdcardFullDialog;

	int downloadsel = -1;

	public DownloadDC mainDC;

	/**
	 * Loads the saved rows. Each row's position comes from the length of its id.tmp file in the
	 * music folder, and its state is set to 0 before the DC receives the list.
	 */
	public void initDC(Context c) {
		context = c;
		mainDC = new DownloadDC(c, R.layout.download, handler);

		mainList = new ArrayList<DownModel>();
		DB = new DownLoadDBEngine();
		mainList = DB.getdownloadlist();
		int L = mainList.size();
		for (int i = 0; i < L; i++) {
			int size = (int) Utils.getTempFileLength("/sdcard/ChinaRadio/music/"
					+ mainList.get(i).id + ".tmp");
			mainList.get(i).position = size;
			mainList.get(i).state = 0;
		}
		mainDC.initData(mainList);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	ArrayList<DownModel> downloadmodels;

	/**
	 * This field initializer runs after the super constructor has called initHandler, so the
	 * engine receives the live handler and not null.
	 */
	public DownEngine down = new DownEngine(this, 0, handler);

	@Override
	public void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					onBackClicked();
					break;
				case 2:
					// The "ids" values are row positions in mainList, not model ids.
					Bundle b = msg.getData();
					StopAllList = b.getIntegerArrayList("ids");
					onPauseClicked();
					break;
				case 3:
					Bundle b1 = msg.getData();
					ReStartList = b1.getIntegerArrayList("ids");
					onResumeClicked();
					break;
				// Deletes the selected rows. It resolves the positions to models, deletes each
				// row's .tmp file, and stops the engine when a row is its current model. Then it
				// removes the rows from the list and their ids from the database.
				case 4:
					delList.clear();
					tempList = new ArrayList<DownModel>();
					Bundle b2 = msg.getData();
					L = b2.getIntegerArrayList("ids").size();
					tempids = b2.getIntegerArrayList("ids");

					for (int i = L-1; i >= 0; i--) {
						tempList.add(mainList.get(tempids.get(i)));
					}
					
					// Collects model ids, because DB.delete takes ids and not positions.
					ArrayList<Integer> temp = new ArrayList<Integer>();
					for (int i = 0; i < tempList.size(); i++) {
						if (down.getDL_model() != null
								&& tempList.get(i).id == down.getDL_model().id) {
							delList.add(tempList.get(i));
							Utils.deleteTempFile("/sdcard/ChinaRadio/music/"
									+ tempList.get(i).id + ".tmp");
							temp.add(tempList.get(i).id);
							down.stopHttpAsyn();
						} else {
							Utils.deleteTempFile("/sdcard/ChinaRadio/music/"
									+ tempList.get(i).id + ".tmp");
							temp.add(tempList.get(i).id);
							delList.add(tempList.get(i));
						}
					}
					// Rows are removed only after every position has been resolved, so the
					// positions stay valid while the models are collected.
					mainList.removeAll(tempList);
					DB.delete(temp);
					mainDC.notifyDataSetChanged(mainList);
					delList.clear();
					break;

				case 7:
					// arg1 is the position of the tapped row.
					downloadsel = msg.arg1;
					onItemStateClicked();
					break;
				case 9:
					mainDC.notifyDataSetChanged(mainList);
					break;
				case 10:
					downloadNext();
					break;
				case 11:
					Application.userManager.showProbationDC();
					break;
				case 12:

					// One dialog is built lazily and reused, and it is shown only when it is not
					// already visible. Its message depends on Utils.isSDCard().
					if (sdcardFullDialog == null) {
						sdcardFullDialog = new AlertDialog.Builder(context)
								.setNegativeButton(
										context.getString(R.string.userOK),
										null).create();

					}

					if (!sdcardFullDialog.isShowing()) {
						sdcardFullDialog.setMessage(context.getText(Utils
								.isSDCard() ? R.string.tipNoSDCARDmem
								: R.string.tipNoSDCARD));

						sdcardFullDialog.show();
					}

					// The engine is stopped and every row is reset to 0, so nothing is left marked
					// to resume.
					down.stopHttpAsyn();
					// 重置所有下载任务的状态
					for (int k = 0; k < mainList.size(); k++) {
						mainList.get(k).state = 0;
					}
					paintDC();
					break;

				}
			}

		};
	}

	ArrayList<Integer> StopAllList;
	ArrayList<Integer> ReStartList;
	ArrayList<DownModel> mainList;
	ArrayList<DownModel> addmodels;

	public int addLength = 0;

	private int L = 0;
	private ArrayList<Integer> tempids = new ArrayList<Integer>();
	private ArrayList<DownModel> delList = new ArrayList<DownModel>();
	ArrayList<DownModel> tempList;

	/**
	 * Queues the models whose checked flag is set. It always returns true; the toast differs for
	 * nothing checked, nothing new, and added. Checked models whose id is already in the local
	 * list are first removed from the caller's list, so the argument is modified. Each remaining
	 * checked model that mainList does not contain is unchecked, set to state 2 and appended.
	 */
	public boolean addDownload(List<DownModel> models) {
		boolean isempty = true;
		for (int i = 0; i < models.size(); i++) {
			DownModel dm = models.get(i);
			if (dm.checked) {
				isempty = false;
			}
		}

		if (!isempty) {
			addLength = 0;
			downloadmodels = new ArrayList<DownModel>();
			List<LocalModel> locallist = Application.localManager
					.queryLocalList();
			List<DownModel> downlist = new ArrayList<DownModel>();
			DownModel dm;
			for (int i = 0; i < models.size(); i++) {
				dm = models.get(i);
				if (dm.checked) {
					for (int j = 0; j < locallist.size(); j++) {
						LocalModel lm = locallist.get(j);
						if (lm.id == dm.id) {
							downlist.add(dm);
						}
						
					}
				}

			}
			models.removeAll(downlist);
			downlist.clear();
			downlist.addAll(models);
			if (mainList.size() > 0) {
				for (int i = 0; i < downlist.size(); i++) {
					dm = downlist.get(i);
					if (downlist.size() > 0) {
						if (!mainList.contains(dm)) {
							if (dm.checked) {
								dm.checked = false;
								dm.state = 2;
								downloadmodels.add(dm);
								mainList.add(dm);
							}

						}
					} else {

						for (int j = 0; j < models.size(); j++) {
							DownModel downModel = models.get(j);
							downModel.state = 2;
							if (!mainList.contains(downModel)) {
								if (dm.checked) {
									dm.checked = false;

									downloadmodels.add(downModel);
								}

							}
							mainList.add(downModel);
						}
					}

				}
				// Only the first newly queued model can start at once, and only when the engine is
				// idle. The rest stay at state 2 until downloadNext reaches them.
				if (downloadmodels.size() > 0) {
					dm = downloadmodels.get(0);
					if (down.isThreadOver) {
						down.setNewDownLoad(dm);
					} else {
						dm.state = 2;
					}
				}

			} else {
				// When mainList is empty no duplicate check is needed, so every checked model is
				// queued.
				for (int j = 0; j < models.size(); j++) {
					dm = models.get(j);
					if (dm.checked) {
						dm.checked = false;
						dm.state = 2;
						downloadmodels.add(dm);
						mainList.add(dm);
					}

				}

				if (downloadmodels.size() > 0) {
					dm = downloadmodels.get(0);
					if (down.isThreadOver) {
						down.setNewDownLoad(dm);
					} else {
						dm.state = 2;
					}
				}
			}
			// Repainting and saving happen only when at least one model was actually queued.
			if (downloadmodels.size() > 0) {
				paintDC();
				// Saving runs off the UI thread on this call's own list, so a new addDownload call
				// before then does not replace the list it saves.
				final ArrayList<DownModel> saved = downloadmodels;
				new Thread(new Runnable() {
					public void run() {
						DownLoadDBEngine.save(saved);
					}
				}).start();
				Utils.showToast(context,
						context.getText(R.string.adddownsuccess));
				return true;
			} else {
				Utils.showToast(context, context.getText(R.string.downisexist));
				return true;
			}

		} else {
			Utils.showToast(context, context.getText(R.string.downempty));

			return true;

		}

	}

	private void onBackClicked() {

		back();
	}

	/**
	 * Rows in state 2 or 4 go straight to 0. A row in state 1 or 3 becomes 5 and stops the engine
	 * only if it is the engine's current model; otherwise it also goes to 0. Any other state is
	 * left unchanged.
	 */
	private void stopItem(DownModel t) {
		if (t.state == 2
				|| t.state == 4) {
			t.state = 0;
			paintDC();
		} else if (t.state == 1 || t.state == 3) {
			if (down.getDL_model() != null
					&& down.getDL_model().id == t.id) {
				t.state = 5;
				paintDC();
				down.stopHttpAsyn();
			} else {
				t.state = 0;
				paintDC();
			}
		}
	}

	// item's state changed
	private void onItemStateClicked() {
		// Positions at or beyond the list size are ignored. States 1, 2 and 3 stop the row. States
		// 0 and 4 either hand the row to an idle engine or set it to 2 so it waits.
		if (mainList.size() > downloadsel) {
			DownModel t = mainList.get(downloadsel);
			if (t.state == 1 || t.state == 3
					|| t.state == 2) {
				stopItem(t);
			} else if (t.state == 0
					|| t.state == 4) {
				if (!down.isThreadOver) {
					t.state = 2;
				} else {
					down.setNewDownLoad(t);
				}
			}
			paintDC();
		}
	}

	// stop all downloading items
	private void onPauseClicked() {
		// StopAllList holds row positions, and each of those rows goes through stopItem.
		for (int k = 0; k < StopAllList.size(); k++) {
			stopItem(mainList.get(StopAllList.get(k)));
		}
	}

	public void onDownloadNext() {

		downloadNext();
	}

	/**
	 * Hands the engine the first row in state 2 that is not in delList; when no row matches,
	 * nothing happens.
	 */
	public void downloadNext() {
		if (mainList.size() > 0) {
			for (int i = 0; i < mainList.size(); i++) {
				if (mainList.get(i).state == 2
						&& !delList.contains(mainList.get(i))) {
					down.setNewDownLoad(mainList.get(i));
					break;
				}
			}
		} else
			return;
	}

	/**
	 * With an idle engine, the first listed row is started and its id is remembered; otherwise the
	 * engine's current id is remembered. Every other listed in-range row is set to 2. Example:
	 * positions [3, 5] with an idle engine start row 3 and set row 5 to 2.
	 */
	private void onResumeClicked() {
		if (ReStartList == null || ReStartList.size() < 1)
			return;

		int dowing = -1;
		if (down.isThreadOver) {
			if (mainList.size() > ReStartList.get(0)) {
				dowing = mainList.get(ReStartList.get(0)).id;
				down.setNewDownLoad(mainList.get(ReStartList.get(0)));
			}
		} else {
			dowing = down.getDL_model().id;
		}
		for (int k = 0; k < ReStartList.size(); k++) {
			if (ReStartList.get(k) < mainList.size()
					&& mainList.get(ReStartList.get(k)).id != dowing)
				mainList.get(ReStartList.get(k)).state = 2;
		}
		paintDC();
	}

	public DownManager(Context c) {
		super(c);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initDC() {
		initDC(context);

	}

	/**
	 * Clears a finished row. It passes a LocalModel with the row's id, name and file paths to
	 * DB.deleteObj, drops the row from mainList, and then repaints through message 9.
	 */
	public void AddLocal(DownModel downModel) {
		LogInfo.LogOut("addLocal id=" + downModel.id + "  pos="
				+ downModel.position + " dur=" + downModel.duration);
		LocalModel lm = new LocalModel();
		lm.id = downModel.id;
		lm.name = downModel.name;
		lm.path = "/sdcard/ChinaRadio/music/" + downModel.id + "."
				+ Utils.buildFileType(downModel.url);
		lm.lrcPath = "/sdcard/ChinaRadio/lrc/" + downModel.id + "."
				+ Utils.buildFileType(downModel.lrcUrl);
		DB.deleteObj(lm);

		mainList.remove(downModel);
		
		handler.sendEmptyMessage(9);
	}

	public void Updata(DownModel model) {
		// The single model is wrapped in a list because updateDuration takes a list.
		ArrayList<DownModel> downloadmodels = new ArrayList<DownModel>();
		downloadmodels.add(model);
		DB.updateDuration(downloadmodels);
	}

	/**
	 * Message 11 opens the probation screen through the user manager. The engine is then stopped
	 * and every row is reset to 0.
	 */
	public void GoToPay() {
		handler.sendEmptyMessage(11);
		down.stopHttpAsyn();

		// 重置所有下载任务的状态
		for (int k = 0; k < mainList.size(); k++) {
			mainList.get(k).state = 0;
		}
		paintDC();
	}

	// 状态图标更改
	public void paintDC() {
		// Sends nothing if a message 9 is already queued, so a burst of state changes produces
		// only one repaint.
		if (!handler.hasMessages(9))
			handler.sendEmptyMessage(9);
	}

	public void paintPlayDC(DownModel model) {

	}

	public void setMaxDownload(int i) {
	}

	public void Complete(DownModel model) {
		// Only posts message 12, which runs that case's dialog-and-reset path, unless one is
		// already pending.
		if (!handler.hasMessages(12))
			handler.sendEmptyMessage(12);
	}

}
