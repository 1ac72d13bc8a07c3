/*
 * Keeps the radio classifications, and the radios filed under each one, in memory, and drives two
 * list views through messages posted to one handler. initData loads the classifications into data
 * and fills cache with each classification's radio list, keyed by its id. initDC passes data to
 * the first view by reference, so initData has to run first for that view to see the list. The
 * field flag records which level is in use: 1 for the classification list and 2 for the radios of
 * one classification. Each edit updates the in-memory lists and views first, then the engine, and
 * then the other managers reached through Application; bulk radio deletes and icon writes run on
 * new threads.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.dc.RadioDC;
import com.ralnenix.engine.RadioManagerEngine;
import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.model.ReserveModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理广播电台分类.
 * 
 */
public class RadioManager extends BaseManager {

	/**
	 * Shows the classification list, built with mode 1; radioDCSecond shows one classification's
	 * radios, built with mode 2.
	 */
	private RadioDC radioDC = null;
	private RadioDC radioDCSecond = null;
	private RadioManagerEngine rme = null;// engine

	private List<ClassificationModel> data = null;
	private List<RadioModel> seconddata = null;
	private ClassificationModel cm = null;
	/**
	 * enterPlayDC assigns these same list objects to seconddata, so removals and icon changes made
	 * through seconddata also change the cached lists.
	 */
	private Map<Integer, List<RadioModel>> cache = new HashMap<Integer, List<RadioModel>>();// 广播缓存

	/**
	 * Public and also reset by chageFlag (message 0), so the second-level view can send the
	 * manager back to level 1.
	 */
	public int flag = 1;
	private ArrayList<RadioModel> dellist = null;

	/**
	 * Built in the order of mainManager.classificationModels, so the index the dialog returns
	 * selects the matching model.
	 */
	private String items1[] = null;

	public RadioManager(Context c) {
		super(c);
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 初始化DC.
	 */
	@Override
	public void initDC() {
		radioDC = new RadioDC(context, R.layout.radiomanager, handler, 1);
		radioDC.setData(data);
		// Both views receive the same handler, so every message from either view goes through the
		// one switch in initHandler.
		radioDCSecond = new RadioDC(context, R.layout.radiomanagersecond,
				handler, 2);
		radioDC.initAdapter();
	}

	/**
	 * 初始化handler.
	 */
	@Override
	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					chageFlag();
					break;
				case 1:
					newClassification(msg);
					break;
				case 2:
					renameClassfication(msg);
					break;
				case 3:
					delClassficationAndRadio(msg);
					break;
				case 4:
					checkBoxClick(msg);
					break;
				case 5:
					enterPlayDC(msg);
					break;
				// Message 6 marks every radio at the second level as selected; message 7 instead
				// flips each one.
				case 6:
					for (int i = 0; i < seconddata.size(); i++) {
						seconddata.get(i).checked = true;
					}
					radioDCSecond.notifySecondDataSetChanged();
					break;
				case 7:
					noSel();
					break;
				case 8:
					delRaido(msg);
					break;
				case 9:
					changeIcon(msg);
					break;
				default:
					break;
				}
			}
		};
	}

	public void chageFlag() {
		flag = 1;
	}

	/**
	 * 切换单项的选中状态.
	 */
	private void checkBoxClick(Message msg) {
		// arg1 is a position in seconddata at level 2 and a position in data at level 1.
		int position = msg.arg1;
		if (flag == 2) {
			if (!seconddata.get(position).checked) {
				seconddata.get(position).checked = true;
			} else {
				seconddata.get(position).checked = false;
			}
			radioDCSecond.notifySecondDataSetChanged();
		} else {
			if (!data.get(position).checked) {
				data.get(position).checked = true;
			} else {
				data.get(position).checked = false;
			}
			// At level 1 at most one classification stays checked. For example, if row 1 is
			// checked and row 3 is clicked, row 3 turns on and row 1 turns off; clicking row 3
			// again leaves none checked.
			for (int i = 0; i < data.size(); i++) {
				if (i != position) {
					data.get(i).checked = false;
				}
			}
			radioDC.notifyDataSetChanged();
		}

	}

	/**
	 * 反选择.
	 */
	private void noSel() {
		for (int i = 0; i < seconddata.size(); i++) {
			if (seconddata.get(i).checked) {
				seconddata.get(i).checked = false;
			} else {
				seconddata.get(i).checked = true;
			}
		}
		radioDCSecond.notifySecondDataSetChanged();
	}

	/**
	 * 删除电台.
	 */
	private void delRaido(Message msg) {
		// delids holds positions in seconddata. The models are gathered first and removed
		// together, because removing them one at a time would shift the later positions: after
		// position 0 is removed, old position 2 becomes position 1.
		ArrayList<Integer> delids = msg.getData().getIntegerArrayList("delids");
		ArrayList<Integer> radioids = new ArrayList<Integer>();
		// The background thread deletes its own reference to this list, so a second delete started
		// before that thread runs does not replace it.
		dellist = new ArrayList<RadioModel>();
		if (seconddata != null && seconddata.size() > 0) {
			for (int i = 0; i < delids.size(); i++) {
				RadioModel rm = seconddata.get(delids.get(i));
				radioids.add(rm.id);
				dellist.add(rm);
			}
			seconddata.removeAll(dellist);
			radioDCSecond.notifySecondDataSetChanged();
		}
		// Still runs when seconddata is empty, passing an empty list and an empty id list.
		Application.mainManager.headNotifyDataSetChangedRadioDel(dellist);
		Application.reserveManager.deleteReserve(radioids);
		final ArrayList<RadioModel> deleted = dellist;
		new Thread(new Runnable() {
			public void run() {
				rme.deleteRadioList(deleted);
			}
		}).start();

	}

	/**
	 * 更换图标.
	 */
	private void changeIcon(Message msg) {
		ArrayList<RadioModel> models = new ArrayList<RadioModel>();
		ArrayList<Integer> changeids = msg.getData()
				.getIntegerArrayList("changeids");
		// 更改收藏的图标
		for (int i = 0; i < changeids.size(); i++) {
			// arg1 carries the new icon value, and changeids holds positions in seconddata.
			seconddata.get(changeids.get(i)).icon = msg.arg1;
			models.add(seconddata.get(changeids.get(i)));
		}
		radioDCSecond.notifySecondDataSetChanged();
		new Thread(new Runnable() {
			public void run() {
				rme.updateIconList(models);
			}
		}).start();

		// The reserve manager receives one ReserveModel per changed radio, linked through parentId
		// to that radio's id.
		ArrayList<ReserveModel> reserveModels = new ArrayList<ReserveModel>();
		for (int i = 0; i < models.size(); i++) {
			RadioModel radioModel = models.get(i);
			ReserveModel rm = new ReserveModel();
			rm.icon = radioModel.icon;
			rm.parentId = radioModel.id;
			reserveModels.add(rm);
		}
		Application.reserveManager.ChangeIcon(reserveModels);

		Application.mainManager.ChangeIcon(models);
		Application.playManager.changeIcon(models);
	}

	/**
	 * 进入DC.
	 */
	@Override
	public void showDC() {
		enterDC(radioDC);
	}

	/**
	 * 初始化数据.
	 */
	@Override
	public void initData() {
		rme = new RadioManagerEngine();
		data = rme.queryClassificationall();
		// Every stored classification gets a cache entry, even if its radio list ends up empty.
		for (int i = 0; i < data.size(); i++) {
			ClassificationModel cm = data.get(i);
			List<RadioModel> radioModels = rme.queryRadioAll(cm);
			for (int j = 0; j < radioModels.size(); j++) {
				// The index steps back after each removal, so adjacent "更多..." entries all go.
				if (radioModels.get(j).name.trim().equals("更多...")) {
					radioModels.remove(radioModels.get(j));
					j--;
				}
			}
			cache.put(cm.id, radioModels);
		}

	}

	/**
	 * 添加一个分类.
	 */
	public void addClassification(ClassificationModel model) {
		rme.insertClassification(model);
	}

	/**
	 * 更新分类名称.
	 */
	public void updateClassification(ClassificationModel model) {
		rme.updateClassificationName(model);
	}

	/**
	 * 删除一个分类.
	 */
	public void delClassification(Integer delid) {
		ClassificationModel model = new ClassificationModel();
		model.id = delid;
		rme.deleteClassification(model);
	}

	/**
	 * 新建分类.
	 */
	private void newClassification(Message msg) {
		String name = (String) msg.obj;
		// Names are checked against the engine's stored classifications rather than data, and the
		// match is exact and case-sensitive.
		List<ClassificationModel> models = rme.queryClassificationall();
		boolean addover = false;
		for (int i = 0; i < models.size(); i++) {
			if (models.get(i).name.equals(name)) {
				Utils.showToast(context,
						context.getText(R.string.adderror));
				addover = true;
			}
		}
		if (!addover) {
			cm = new ClassificationModel();
			cm.name = name;
			cm.type = 1;
			cm.checked = false;
			addClassification(cm);
			// The new id is read back by name after the insert, which depends on the
			// duplicate-name check above keeping names unique.
			cm.id = getIdByName(name);
			data.add(cm);
			List<RadioModel> list = new ArrayList<RadioModel>();
			cache.put(cm.id, list);
			radioDC.notifyDataSetChanged();
			Application.mainManager.headNotifyDataSetChanged(cm);
		}
	}

	/**
	 * 重命名分类.
	 */
	private void renameClassfication(Message msg) {
		String rename = (String) msg.obj;
		// Only the empty string is rejected; a name of spaces has length above zero and goes on to
		// the duplicate check.
		if (rename.length() > 0) {
			List<ClassificationModel> models = rme.queryClassificationall();
			boolean renameover = false;
			for (int i = 0; i < models.size(); i++) {
				if (models.get(i).name.equals(rename)) {
					renameover = true;
				}
			}
			ClassificationModel cfm = null;
			if (!renameover) {
				for (int i = 0; i < data.size(); i++) {
					cfm = data.get(i);
					if (cfm.id == msg.arg1) {
						data.get(i).name = rename;
						data.get(i).checked = false;
						break;
					}
				}
				radioDC.notifyDataSetChanged();
				updateClassification(cfm);
				Application.mainManager.reNameheadNotifyDataSetChanged(cfm);
			} else {
				Utils.showToast(context,
						context.getString(R.string.renameerror));
			}
		} else {
			Utils.showToast(context,
					context.getText(R.string.renameisempty));
		}
	}

	private void delClassficationAndRadio(Message msg) {
		try {
			final int delid = msg.arg1;
			// arg1 is the row position in data, not the classification id.
			int id = data.get(delid).id;
			final ClassificationModel cm = data.get(delid);
			data.remove(cm);
			this.delClassification(id);
			radioDC.notifyDataSetChanged();
			cache.remove(id);
			Application.mainManager.headNotifyDataSetChangedDel(cm);
			ArrayList<Integer> radioids = new ArrayList<Integer>();
			// The radio list is read from the engine on this thread so the reserve entries can be
			// dropped at once; the radio rows themselves are deleted later on a new thread.
			final List<RadioModel> rmlists = rme.queryRadioAll(cm);
			for (int i = 0; i < rmlists.size(); i++) {
				radioids.add(rmlists.get(i).id);
			}
			Application.reserveManager.deleteReserve(radioids);
			new Thread(new Runnable() {
				public void run() {
					if (rmlists.size() > 0) {
						rme.deleteRadioList(rmlists);
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 进入明细.
	 */
	private void enterPlayDC(Message msg) {

		// At level 1, arg1 picks a classification row; its cached radio list becomes seconddata,
		// the second view opens, and flag moves to 2. At level 2, arg1 picks a radio, which is
		// played online.
		if (flag == 1) {
			seconddata = cache.get(data.get(msg.arg1).id);
			radioDCSecond.setSeconddata(seconddata);
			if (data.get(msg.arg1) != null) {
				radioDCSecond.initSecondAdapter(data.get(msg.arg1).name);
			}
			enterDC(radioDCSecond);
			flag = 2;
		} else {
			if (seconddata != null && seconddata.size() > 0) {
				RadioModel rm = seconddata.get(msg.arg1);
				if (rm != null) {
					Application.playManager.playOnline(rm);
				}
			}
		}
	}

	/**
	 * 添加一个电台到我的收藏.
	 */
	public void addRadioModel(final RadioModel rm) {

		// Classifications come from mainManager rather than data, so the dialog lists that
		// manager's entries.
		final List<ClassificationModel> queryClassificationall = Application.mainManager.classificationModels;

		items1 = new String[queryClassificationall.size()];
		for (int i = 0; i < queryClassificationall.size(); i++) {
			items1[i] = queryClassificationall.get(i).name;
		}
		// Item 1 is preselected, and picking any item runs the listener at once.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getText(R.string.selectradio))
				.setSingleChoiceItems(items1, 1,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int item) {
								List<RadioModel> models = rme
										.queryRadioAll(queryClassificationall
												.get(item));
								// The same success toast appears when the radio is already in the
								// chosen classification, but nothing is stored in that case.
								if (models.contains(rm)) {
									Utils.showToast(context,
											context.getText(R.string.favoritesuccess));
								} else {
									rm.parentid = queryClassificationall.get(
											item).id;
									// Adding to the cached list makes the radio appear the next
									// time enterPlayDC opens this classification.
									cache.get(rm.parentid).add(rm);
									rme.insertRadio(rm);
									Application.mainManager
											.gridViewNotifyDataSetChanged(rm);
									Utils.showToast(context,
											context.getText(R.string.favoritesuccess));
								}
								dialog.cancel();
							}
						}).create();

		// The Back button adds no action of its own; like any AlertDialog button, it just closes
		// the dialog.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				context.getText(R.string.back),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/**
	 * 根据分类名称获得id.
	 * 
	 * @param name
	 * @return 分类id
	 */
	public Integer getIdByName(String name) {
		return rme.getIdByName(name);
	}

}
