/*
 * Binds the download list, where each row shows a DownModel's name, a state label, a start or
 * pause icon, a progress bar and a selection toggle. Rows are reused through a ViewHolder kept in
 * the view tag. Each row's position is stored as the tag of its button and toggle, so DownloadDC,
 * registered as their click listener, can map a click back to an index in the same list. The
 * adapter reads the list it was given directly, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnenix.model.DownModel;
import com.ralnenix.radio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 为下载列表提供数据；管理显示data的信息
 *
 */
public class DownLoadAdapter extends BaseAdapter {

	private List<DownModel> data = null;
	private LayoutInflater layoutInflater = null;
	private static ViewHolder viewHolder = null;
	private DownloadDC downloadDC = null;
	private Context context = null;
	private ArrayList<Integer> temp = new ArrayList<Integer>();
	
	
	float scale = 1;

	public DownLoadAdapter(Context context, List<DownModel> data,
			DownloadDC downloadDC, int w) {

		/**
		 * 以屏幕宽度480为基准，进行缩放比例的初始化
		 */
		scale = (float)w/480;
		
		this.context = context;
		this.data = data;
		this.downloadDC = downloadDC;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * @return: 返回当前列表长度
	 */
	public int getCount() {

		return data.size();
	}

	public Object getItem(int position) {

		return data.get(position);
	}

	public long getItemId(int position) {

		// Every row reports id 0, so item ids do not identify downloads.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			v = layoutInflater.inflate(R.layout.ditem, null);
			viewHolder.downloadbutton = (ImageButton) v
					.findViewById(R.id.download);
			viewHolder.name = (TextView) v.findViewById(R.id.downname);
			viewHolder.state = (TextView) v.findViewById(R.id.state);
			viewHolder.checkBox = (ToggleButton) v.findViewById(R.id.checkbox);
			viewHolder.progressBar = (ProgressBar) v
					.findViewById(R.id.downloadbar);
			v.setTag(viewHolder);
		} else {

			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		/**
		 * 设置条目的背景；隔行换行
		 */
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.list_bg1);
		} else {

			v.setBackgroundResource(R.drawable.list_bg2);
		}

		/**
		 * 初始化控件数据 
		 */

		viewHolder.name.setText(data.get(position).name);

		// For state codes 0 (stopped) and 4 (error), the row shows the restart icon with the bar
		// hidden. Codes 1 (downloading) and 3 (connecting) show the pause icon with the bar
		// visible. Codes 2 (waiting) and 5 (stopping) show the pause icon with the bar hidden. Any
		// other code leaves these views as the reused row last had them.
		switch (data.get(position).state) {
		case 0:
			viewHolder.state.setText("停止");
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_restart1);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);

			break;

		case 1:
			viewHolder.state.setText("正在下载");
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_pause1);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			break;

		case 2:
			viewHolder.state.setText("等待");
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_pause1);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			break;

		case 3:
			viewHolder.state.setText("连接中");
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_pause1);
			break;

		case 4:
			viewHolder.state.setText("错误");
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_restart1);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			break;

		case 5:
			viewHolder.state.setText("停止中");
			viewHolder.downloadbutton
					.setBackgroundResource(R.drawable.d_pause1);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			break;
		}

		/**
		 * 获取当前条目的坐标值
		 */
		viewHolder.downloadbutton.setTag(position);
		viewHolder.checkBox.setTag(position);

		/**
		 * 进度条数据初始化
		 */
		viewHolder.progressBar.setMax(data.get(position).duration);
		viewHolder.progressBar.setProgress(data.get(position).position);
		viewHolder.progressBar.setClickable(false);
		viewHolder.progressBar.setBackgroundResource(R.drawable.d_progressbarbg);

		viewHolder.downloadbutton.setOnClickListener(downloadDC);
		viewHolder.checkBox.setOnClickListener(downloadDC);
		// The toggle is set both ways because a reused row would otherwise keep the previous row's
		// checked state.
		if (data.get(position).checked) {
			viewHolder.checkBox.setChecked(true);
		} else {

			viewHolder.checkBox.setChecked(false);
		}

		/**
		 * 间隔背景颜色
		 */
		v.setPressed(false);
		// Every row is forced to 70 px tall. The alternating listitem drawables set next replace
		// the backgrounds chosen earlier in this method.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70));
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.listitem1);
		} else {
			v.setBackgroundResource(R.drawable.listitem2);
		}

		return v;
	}

	/**
	 * ViewHolder 设置按钮，复选框，文字说明
	 */
	public final class ViewHolder {

		public ImageButton downloadbutton;
		public TextView name;
		public TextView state;
		public ToggleButton checkBox;
		public ProgressBar progressBar;
		public View rowView;
	}
}
