/*
 * Download manager screen that lists DownModel entries through DownLoadAdapter and turns button
 * taps into handler messages. initData must run before any click or refresh, since it supplies the
 * list and the adapter that every action reads. Row buttons carry their position as a tag. Toolbar
 * buttons act on the entries whose checked flag is set, collecting their indices into ids and
 * sending them under the "ids" key. Delete goes through up to two dialogs and refuses while a
 * selected entry is the one the download manager is actively downloading.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ralnenix.model.DownModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;
import com.ralnenix.utils.Utils;

import java.util.ArrayList;

public class DownloadDC extends BaseDC implements AdapterView.OnItemClickListener {

	/** 初始化back和para */
	Button d_Back, d_Pause, d_Restart, d_Delete, d_AllSelect, d_Invert;;
	private ImageButton downloadbutton;
	private ToggleButton checkboxbutton;
		
	/** 初始化控件 */
	private ListView listView = null;
	public DownLoadAdapter myAdapter = null;
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private AlertDialog.Builder builder = null;
	private boolean hasDownload = false;
	private ArrayList<DownModel> data = null;

	/** 设置下载界面的头的布局 */
	LinearLayout headlayout = (LinearLayout) findViewById(R.id.head);
	LinearLayout itemlayout;
	LayoutInflater inflater;


	/*
	 * 构造函数
	 */
	public DownloadDC(Context context, int layoutID, Handler handler) {

		super(context, layoutID, handler);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A row layout is inflated separately here and is not added to this view. onCreate wires
		// its button and toggle to this listener.
		itemlayout = (LinearLayout) inflater.inflate(R.layout.ditem,null);
 
		onCreate();

	}

	/**
	 * 下载歌曲列表
	 * 
	 * @param data
	 */
	public void initData(ArrayList<DownModel> data) {

		this.data = data;
		
		// ScreenWidth comes from BaseDC and sets the adapter's scale relative to a 480-pixel
		// width.
		myAdapter = new DownLoadAdapter(context, data ,this,ScreenWidth);

		listView.setAdapter(myAdapter);
	
	}

	public void onCreate() {
		d_Back = (Button) findViewById(R.id.back);
		d_Back.setOnClickListener(this);
		d_Pause = (Button) findViewById(R.id.pause);
		d_Pause.setOnClickListener(this);
		d_Restart = (Button) findViewById(R.id.restart);
		d_Restart.setOnClickListener(this);
		d_Delete = (Button) findViewById(R.id.delSel);
		d_Delete.setOnClickListener(this);
		d_AllSelect = (Button) findViewById(R.id.allSel);
		d_AllSelect.setOnClickListener(this);
		d_Invert = (Button) findViewById(R.id.noSel);
		d_Invert.setOnClickListener(this);

		downloadbutton = (ImageButton) itemlayout.findViewById(R.id.download);
		checkboxbutton = (ToggleButton) itemlayout.findViewById(R.id.checkbox);
		downloadbutton.setOnClickListener(this);
		checkboxbutton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.downlistview);

		setlistViewHeight();
	}

	/**
	 * 设置下载列表条目的高度
	 */
	public void setlistViewHeight()

	{
		// Only four 320-pixel-wide resolutions get fixed heights; for example, 320 by 480 gets a
		// 362 px list and a 60 px head. Other screens keep the layout's own sizes.
		if (ScreenWidth == 320 && ScreenHeight == 427) {
			listView.getLayoutParams().height = 310;
			headlayout.getLayoutParams().height = 60;
		} else if (ScreenWidth == 320 && ScreenHeight == 533) {
			listView.getLayoutParams().height = 417;
		} else if (ScreenWidth == 320 && ScreenHeight == 480) {
			listView.getLayoutParams().height = 362;
			headlayout.getLayoutParams().height = 60;
		} else if (ScreenWidth == 320 && ScreenHeight == 569) {
			listView.getLayoutParams().height = 455;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void notifyDataSetChanged(ArrayList<DownModel> data) {

		// The argument is not read. The adapter keeps the list from initData, so callers must
		// change that same list before calling this.
		myAdapter.notifyDataSetChanged();
	
	}

	@Override
	public void onClicked(View v) {

		// Codes sent to the handler are: 7 for a row's download button, with the row in arg1; 1
		// for back; 2 for pause, 3 for restart and 4 for delete, each with the selected indices; 5
		// for select all; and 6 for invert. The toggle case sets code 8 but sends nothing.
		Message message = new Message();

		switch (v.getId()) {
		/**
		 * 点击条目的下载按钮，通知handler处理该条目
		 */
		case R.id.download:
			message.what = 7;
			message.arg1 = (Integer) v.getTag();
			handler.sendMessage(message);

			break;

			/**
			 * 每一个item对应的复选框，点击之后切换选中状态
			 */
		case R.id.checkbox:
			message.what = 8;
			message.arg1 = (Integer) v.getTag();
			// Flips the entry's checked flag and redraws the list, so the toggle reflects the
			// model rather than its own state.
			if (data.get(message.arg1).checked) {

				data.get(message.arg1).checked = false;
			} else {
				data.get(message.arg1).checked = true;
			}
			myAdapter.notifyDataSetChanged();
			break;

		case R.id.back:

			handler.sendEmptyMessage(1);
			break;

		// 重新下载被选择的条目
		case R.id.restart:

			// ids is a field that every action reuses, so it is cleared before each collection.
			// The indices are list positions, not download ids.
			ids.clear();
			
			message = new Message();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					ids.add(i);
				}
			}
			
			message.what=3;
			
			message.getData().putIntegerArrayList("ids", ids);
		
			handler.sendMessage(message);
			break;

		// 停止下载
		case R.id.pause:

			ids.clear();
			Message message1 = new Message();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked)
					ids.add(i);
			}
			message1.what = 2;
			message1.getData().putIntegerArrayList("ids", ids);
			handler.sendMessage(message1);
			break;

		// 删除下载列表中的被选择的条目
		/**
		 * 当删除列表中的某个条目的变迁正好是正在下载的时候，进入if条件语句， 提醒正在下载的移动
		 */
		case R.id.delSel:
			ids.clear();
			ArrayList<Integer> realids = new ArrayList<Integer>();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					// An entry blocks deletion when the download manager's current model is
					// downloading (state 1) and has the same id. For example, checking ids 4 and 9
					// while model 9 is in state 1 sets hasDownload.
					if (Application.downManager.down.getDL_model() != null
							&& Application.downManager.down.getDL_model().state == 1
							&& data.get(i).id == Application.downManager.down
									.getDL_model().id) {
						hasDownload = true;

					}
					ids.add(i);
					realids.add(data.get(i).id);
				}
			}

			// There are three outcomes. With nothing checked, a prompt asks the user to select
			// items. With a blocking entry, a cannot-delete notice appears, and its OK clears
			// hasDownload. Otherwise a confirmation dialog is built. All three are shown by the
			// builder.show after the branches.
			if (ids == null || ids.size() == 0) {
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.seldownloaditem))
						.setCancelable(false).setPositiveButton(
								context.getString(R.string.userOK),	new DialogInterface.OnClickListener() {
							
									public void onClick(DialogInterface dialog,
											int id) {
										
									}
								});
				
			}else {if (hasDownload) {
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.isdownloadnotdel))
						.setCancelable(false).setPositiveButton(
								context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										hasDownload = false;

									}
								});

			}

			else {
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.downloadconfirm))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The selection and the blocking check are recomputed
										// here, so the decision uses the state at the moment OK is
										// pressed. An empty list only shows a toast.
										if (data.size() > 0) {
											ids.clear();
											for (int i = 0; i < data.size(); i++) {
												if (data.get(i).checked) {
													ids.add(i); // 获得的是选中条目的数组的下标，放在ids[]数组中

												}
												if (Application.downManager.down
														.getDL_model() != null
														&& data.get(i).checked
														&& Application.downManager.down
																.getDL_model().state == 1
														&& data.get(i).id == Application.downManager.down
																.getDL_model().id) {
													hasDownload = true;

												}
											}
											// 当前有选框被选中，并且提示正在下载的音频无法删除

											if (hasDownload) {
												builder = new AlertDialog.Builder(
														context);
												builder.setMessage(
														context.getString(R.string.isdownloadnotdel))
														.setCancelable(true)
														.setPositiveButton(
																context.getString(R.string.userOK),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int id) {
																		hasDownload = false;

																	}
																});
												builder.show();
											} else {

												Message msg = new Message();
												msg.what = 4;
												msg.getData()
														.putIntegerArrayList(
																"ids", ids);
												handler.sendMessage(msg);

											}
										} else {

											Utils.showToast(context,
													context.getText(R.string.delisexist));
										}
									}
								})
								
						.setNegativeButton(context.getString(R.string.userCancel),
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
				}
			

			}
			builder.show();
			break;

			/**
			 *  全部选择
			 */
		case R.id.allSel:
			for (int i = 0; i < data.size(); i++) {
				// Select all and invert change the model flags directly, then redraw the list and
				// notify the handler.
				data.get(i).checked = true;
			}
			myAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(5);
			
			break;

			/**
			 * 反选
			 */
		case R.id.noSel:
			for (int i = 0; i < data.size(); i++) {				
				
				if ( data.get(i).checked) data.get(i).checked = false;
				else data.get(i).checked=true;
			}
			myAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(6);
			break;
		}
	}
}
