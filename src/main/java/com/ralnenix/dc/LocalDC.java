/*
 * Controls the local music screen: it wires the header, the back, select-all, invert and delete
 * buttons and the list, and it keeps the LocalModel list whose checked flags mark rows for
 * deletion. User actions are reported to the owning Handler as messages. setData must run before
 * init, which builds the LocalAdapter, and init must run before any click or notifyDataSetChanged
 * touches myAdapter. Deletion goes through delradio, which leaves out the track now playing, asks
 * for confirmation and sends the chosen positions.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

import java.util.ArrayList;
import java.util.List;

public class LocalDC extends BaseDC implements AdapterView.OnItemClickListener,
		View.OnLongClickListener {
	private RelativeLayout headlayout = null;
	private ListView listView = null;
	private Button backButton = null;
	private Button allSelButton = null;
	private Button noSelButton = null;
	private Button delButton = null;
	/**
	 * 提示对话框
	 */
	private AlertDialog.Builder builder = null;
	/**
	 * 选中删除的
	 */
	private ArrayList<Integer> delIds = null;
	/**
	 * 本地数据
	 */
	private List<LocalModel> data = null;

	public LocalAdapter myAdapter = null;
	/**
	 * Counts toward the debug switch: long presses on the header raise it to 3, then header taps
	 * raise it further until 5 flips Configs.isDebug.
	 */
	int debugTaps = 0;

	public LocalDC(Context context, int resource, Handler handler) {
		super(context, resource, handler);
		headlayout = (RelativeLayout) findViewById(R.id.head);
		headlayout.setOnClickListener(this);
		headlayout.setOnLongClickListener(this);
		onCreat();
	}

	public void onCreat() {
		allSelButton = (Button) findViewById(R.id.allSel);
		backButton = (Button) findViewById(R.id.back);
		noSelButton = (Button) findViewById(R.id.noSel);
		delButton = (Button) findViewById(R.id.del);
		listView = (ListView) findViewById(R.id.listview);

		backButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		setlistViewHeight();

		listView.setOnItemClickListener(this);
	}

	public void setlistViewHeight() {
	}

	public void init() {
		// Must follow setData. The adapter holds the same list object, so later flag changes in
		// data show after notifyDataSetChanged.
		myAdapter = new LocalAdapter(context, data, this, ScreenWidth);
		listView.setAdapter(myAdapter);
	}

	@Override
	public void onClicked(View v) {
		Message message = new Message();
		switch (v.getId()) {
		case R.id.head:
			// Taps count only after three long presses. Example: starting at 3, two taps give 4
			// and then 5, which toggles the flag and resets the count to 0.
			if (debugTaps > 2) {
				debugTaps++;
				if (debugTaps == 5) {
					Configs.isDebug = !Configs.isDebug;
					debugTaps = 0;
				}
			}
			break;
		case R.id.checkbox:
			// The toggle's tag is the row position set by LocalAdapter, so it indexes data
			// directly.
			int position = (Integer) v.getTag();
			if (data.get(position).checked) {
				data.get(position).checked = false;
			} else {
				data.get(position).checked = true;
			}
			myAdapter.notifyDataSetChanged();
			break;
		case R.id.back:
			// The back button sends empty message 3 to the owner.
			handler.sendEmptyMessage(3);
			break;
		case R.id.allSel:
			for (int i = 0; i < data.size(); i++) {
				data.get(i).checked = true;
			}
			myAdapter.notifyDataSetChanged();
			break;
		case R.id.noSel:
			// Flips each row's checked flag, so ticked rows become unticked and the rest become
			// ticked.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					data.get(i).checked = false;
				} else {
					data.get(i).checked = true;
				}
			}
			myAdapter.notifyDataSetChanged();
			break;
		case R.id.del:
			delradio(message);
			break;
		}

	}

	/** Whether the row that plays now is among the checked rows. */
	private boolean isPlayingChecked() {
		// Reached only after delradio has found isPlaying() non-null, so this dereference depends
		// on that order.
		for (LocalModel lm : data) {
			if (lm.checked && lm.id == Application.playManager.isPlaying().id)
				return true;
		}
		return false;
	}

	private void delradio(Message message) {
		delIds = new ArrayList<Integer>();
		delIds.clear();
		// Collects the checked positions. When a local (non-stream) track plays, its row is left
		// out, while a playing stream excludes nothing. Example: with rows 0 and 2 checked and row
		// 2 the playing local track, delIds becomes [0].
		for (int i = 0; i < data.size(); i++) {
			if (Application.playManager.isPlaying() != null) {
				if (data.get(i).checked) {
					if (Application.playManager.isPlaying().isStream) {
						delIds.add(i);
					} else {
						if (data.get(i).id != Application.playManager
								.isPlaying().id) {
							delIds.add(i);
						}
					}
				}
			} else {
				if (data.get(i).checked) {
					delIds.add(i);
				}
			}

		}

		// With no deletable rows, only an info dialog is shown and nothing is sent.
		if (delIds == null || delIds.size() == 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.seldownloaditem))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.userOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			builder.show();
		} else {
			// Even when other rows are deletable, a checked playing local track stops the whole
			// deletion with a dialog. In the example above nothing is deleted.
			if (Application.playManager.isPlaying() != null
					&& Application.playManager.isPlaying().isStream == false
					&& isPlayingChecked()) {
				builder = new AlertDialog.Builder(context);
				builder.setMessage(
						context.getString(R.string.cantdelinfo))
						.setCancelable(false)
						.setNegativeButton(
								context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {

									}
								});
				builder.show();
			} else {
				builder = new AlertDialog.Builder(context);
				builder
						.setMessage(context.getString(R.string.delconfirminfo))
						.setCancelable(false)
						.setPositiveButton(
								context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// The positions are collected again from the flags as they
										// stand when OK is pressed.
										if (data.size() > 0) {
											delIds.clear();

											// 判断哪些是要删除的文件
											for (int i = 0; i < data.size(); i++) {
												if (Application.playManager
														.isPlaying() != null) {
													if (data.get(i).checked) {
														if (Application.playManager
																.isPlaying().isStream) {
															delIds.add(i);
														} else if (data.get(i).id != Application.playManager
																.isPlaying().id) {
															delIds.add(i);
														}
													}
												} else {

													if (data.get(i).checked) {
														delIds.add(i);
													}
												}

											}
											// 判断要删除的是否有在播放的
											boolean isShow = false;
											for (int i = 0; i < delIds.size(); i++) {
												if (Application.playManager
														.isPlaying() != null) {
													if (Application.playManager
															.isPlaying().isStream == false) {
														if (data
																.get(
																		delIds
																				.get(i))
																.id == Application.playManager
																.isPlaying().id) {
															builder = new AlertDialog.Builder(
																	context);
															builder
																	.setMessage(
																			context
																					.getString(R.string.cantdelinfo))
																	.setCancelable(
																			false)
																	.setNegativeButton(
																			context
																					.getString(R.string.userOK),
																			new DialogInterface.OnClickListener() {
																				public void onClick(
																						DialogInterface dialog,
																						int id) {

																				}
																			});
															builder.show();
															isShow = true;
														}
													}
												}
											}
											// 没有正在播放的则依次删除
											if (isShow == false) {

												// Message 0 carries the positions under "delids". It
												// is the Message object created in onClicked, and it
												// is sent from this callback.
												message.what = 0;
												message.getData()
														.putIntegerArrayList(
																"delids",
																delIds);
												handler.sendMessage(message);
											}
										}
									}
								})
						.setNegativeButton(context.getString(R.string.userCancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});

				builder.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message message = new Message();
		// Message 1 carries the tapped row position in arg1.
		message.arg1 = position;
		message.what = 1;
		handler.sendMessage(message);
	}

	public void setData(ArrayList<LocalModel> ls) {
		this.data = ls;

	}

	public void notifyDataSetChanged() {
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onLongClick(View v) {
		// Counting stops at 3. Returning false leaves the long press unconsumed.
		if (debugTaps < 3) {
			debugTaps++;
		}
		return false;
	}
}
