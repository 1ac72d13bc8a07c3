/*
 * Builds the rows of the local music list from LocalModel items, alternating two row layouts and
 * backgrounds by position parity. Each row's toggle carries its position as tag and sends its
 * clicks to the LocalDC controller, which flips the model's checked flag and asks for a redraw.
 * The row of the track now playing hides its toggle and shows a playing label.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

import java.util.List;

/**
 * 我的音乐
 */
public class LocalAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private List<LocalModel> data = null;
	private static ViewHolder viewHolder = null;
	private LocalDC localDc = null;
	public boolean addAll = false;
	private Context context = null;
	float scale = 1.0f;

	public LocalAdapter(Context context, List<LocalModel> data, LocalDC localDc, int w) {
		scale = w / 480.0f;
		layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.localDc = localDc;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a row is inflated on every call. A recycled view could carry
		// the layout meant for the other parity.
		viewHolder = new ViewHolder();
		if((position % 2) == 0) {
			convertView = layoutInflater.inflate(R.layout.localitem, null);
		}
		else {
			convertView = layoutInflater.inflate(R.layout.localitemm, null);
		}
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		viewHolder.checkBox = (ToggleButton) convertView.findViewById(R.id.checkbox);
		viewHolder.state = (TextView) convertView.findViewById(R.id.state);
		// The row view is tagged with its model, while the toggle below is tagged with its
		// position, which LocalDC reads back in onClicked.
		convertView.setTag(data.get(position));
		viewHolder.title.setText(data.get(position).name);
		viewHolder.checkBox.setFocusable(false);
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(localDc);
		if (data.get(position).checked)
			viewHolder.checkBox.setChecked(true);
		else {
			viewHolder.checkBox.setChecked(false);
		}
		if(Application.playManager.isPlaying()!=null){
			// This applies only while something plays. The match is by id, and the toggle is
			// hidden so the playing track cannot be ticked from its row.
			if(Application.playManager.isPlaying().id==data.get(position).id){
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
				viewHolder.state.setText(context.getString(R.string.isplaying));
			}
			
		}
		if((position % 2) == 0) {
			convertView.setBackgroundResource(R.drawable.listitem1);
		}
		else {
			convertView.setBackgroundResource(R.drawable.listitem2);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView state;
		public TextView title;
		public ToggleButton checkBox;
	}
}
