/*
 * Manages the list of locally stored files. data holds the LocalModel rows that LocalDC shows;
 * they are loaded from LocalEngine and pruned of entries whose file is gone. The DC posts messages
 * to delete rows, play a row, refresh, or go back. A delete is refused while a selected file is
 * playing and is not a stream. Playing a row asks for confirmation when a different item is
 * playing. Each change is reported to the play manager.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.LocalDC;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.model.DownModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class LocalManager extends BaseManager {
	public LocalDC mainDC = null;
	private ArrayList<Integer> delIds = null;
	private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
	private ArrayList<LocalModel> tempdata = new ArrayList<LocalModel>();
	private AlertDialog.Builder builder = null;
	private ArrayList<Integer> localids = null;
	private int palyerid = 0;

	public LocalManager(Context c) {
		super(c);
	}

	@Override
	public void initDC() {
		mainDC = new LocalDC(context, R.layout.local, handler);
		mainDC.setData(data);
		mainDC.init();
	}

	@Override
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// "delids" are row positions in data, and they are mapped to model ids before
					// any check.
					delIds = msg.getData().getIntegerArrayList("delids");

					localids = new ArrayList<Integer>();
					for (int i = 0; i < delIds.size(); i++) {
						localids.add(data.get(delIds.get(i)).id);
					}
					final ArrayList<Integer> ttids = localids;

					// Deleting is blocked when the playing item's id is among the selected ids and
					// it is not a stream; the dialog's only button just closes it.
					if (Application.playManager.isPlaying() != null
							&& ttids.contains(Application.playManager
									.isPlaying().id)
							&& !Application.playManager.isPlaying().isStream) {

						builder = new AlertDialog.Builder(context); // 创建一般的对话框
						builder.setMessage(context.getString(R.string.cantdelinfo));

						builder.setCancelable(false).setNegativeButton(
								context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

									}

								});
						builder.show();
					} else {

						for (int j = 0; j < data.size(); j++) {
							if (localids.contains(data.get(j).id)) {
								for (int i = 0; i < delIds.size(); i++) {
									if (delIds.size() <= data.size())
										tempdata.add(data.get(delIds.get(i))); // 添加到要删除的list里面
								}

								// Rows leave the list and the view at once, and their database
								// records are deleted on a new thread.
								data.removeAll(tempdata);
								mainDC.notifyDataSetChanged();
								new Thread(new Runnable() {
									public void run() {
										deleteLocal(ttids);
									}
								}).start();
							}
						}
					}

					break;
				case 1:
					// arg1 is a row position. Replaying the row already playing, or starting when
					// nothing plays, skips the dialog; any other case needs the user to confirm.
					palyerid = msg.arg1;
					if (Application.playManager.isPlaying() != null
							&& Application.playManager.isPlaying().id == data
									.get(palyerid).id) {
						Application.playManager.playLocal(data, palyerid);
					} else {
						if (Application.playManager.isPlaying() == null) {
							Application.playManager.playLocal(data, palyerid);
						} else {
							final LocalModel chosen = data.get(palyerid);
							builder = new AlertDialog.Builder(context); // 创建一般的对话框

							builder.setMessage(
									context.getString(R.string.palyerpopinfo))
									.setCancelable(false)
									.setPositiveButton(
											context.getString(R.string.userOK),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Looked up again on confirm because rows may have
													// gone while the dialog was open.
													if (data.contains(chosen)) {
														Application.playManager
																.playLocal(data,
																		data.indexOf(chosen));
													}
												}

											})
									.setNegativeButton(
											context.getString(R.string.userCancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}

											});
							builder.show();

						}
					}

					break;

				case 2:
					mainDC.notifyDataSetChanged();
					break;

				case 3:
					back();
					break;

				}
			}
		};
	}

	@Override
	public void initData() {
		// data is replaced by a fresh query, so this must run before initDC hands data to the DC.
		// Otherwise the DC keeps the old list.
		data = queryLocalList();
		// 文件被删除但数据库里面仍有记录时，做同步处理
		File dirfile = new File("/sdcard/ChinaRadio/music/");
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<LocalModel> tempdata = new ArrayList<LocalModel>();
		File file;
		// If the music folder is missing or the list is empty, every row is dropped; otherwise
		// only rows whose file is missing are dropped. Each dropped id is then deleted from the
		// database.
		if (dirfile.exists() && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				file = new File(data.get(i).path);
				if (!file.exists()) {
					tempdata.add(data.get(i));
					ids.add(data.get(i).id);
				}
			}
			data.removeAll(tempdata);
		} else {
			for (int i = 0; i < data.size(); i++) {
				ids.add(data.get(i).id);
			}
			data.clear();
		}

		if (ids.size() > 0) {
			deleteLocal(ids);
		}
	}

	public void removeFile(LocalModel lm) {
		// Does nothing when the list is empty. Otherwise the row and its record are removed on the
		// calling thread.
		if (data.size() > 0) {
			data.remove(lm);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(lm.id);
			deleteLocal(ids);

		}
	}

	/**
	 * Adds a row for a finished download without writing the database, tells the play manager, and
	 * refreshes through message 2.
	 */
	public void addLocal(DownModel downModel) {
		LocalModel lm = new LocalModel();
		lm.id = downModel.id;
		lm.name = downModel.name;
		lm.path = "/sdcard/ChinaRadio/music/" + downModel.id + "."
				+ Utils.buildFileType(downModel.url);
		lm.lrcPath = downModel.lrcUrl;
		data.add(lm);
		Application.playManager.onAddLocal(lm);
		handler.sendEmptyMessage(2);
	}

	public void addLocalFromRecord(LocalModel lm) {
		// Unlike addLocal, this inserts the record into LocalEngine before showing the row.
		LocalEngine.insert(lm);
		data.add(lm);
		Application.playManager.onAddLocal(lm);
		handler.sendEmptyMessage(2);
	}

	public ArrayList<LocalModel> queryLocalList() {
		return LocalEngine.querylist();
	}

	/**
	 * Called from both the handler thread and worker threads. After deleting the ids' records, it
	 * passes the current data list to the play manager.
	 */
	public void deleteLocal(ArrayList<Integer> delIds) {
		LocalEngine.delete(delIds);
		Application.playManager.onDeleLocal(data);
	}

	public void removeCheckbox() {
		// Only asks the handler to refresh the view through message 2.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

}
