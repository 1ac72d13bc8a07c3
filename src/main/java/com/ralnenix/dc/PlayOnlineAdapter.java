/*
 * Binds ProgramModel items to rows inflated from the playeritem layout. Each row shows the program
 * name and, below it, its start and end strings joined by two hyphens. The row height is 60 pixels
 * scaled by screen width over 480, and rows alternate two backgrounds by parity. setData replaces
 * the list, turning null into an empty one, and redraws.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.model.ProgramModel;
import com.ralnenix.radio.R;

import java.util.ArrayList;

public class PlayOnlineAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept non-null so getCount, getItem and getView never face a null list.
	 */
	ArrayList<ProgramModel> list = new ArrayList<ProgramModel>();

	float scale = 1;

	public PlayOnlineAdapter(Context context, int width) {
		this.context = context;
		// Width 720 gives scale 1.5, so rows are 90 pixels tall; width 480 gives 60.
		scale = width / 480.0f;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The model's id becomes the row id passed to item-click listeners.
		return list.get(position).id;
	}

	public class ViewHolder {
		TextView title;
		TextView info;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ProgramModel info = list.get(position);
		LinearLayout row = null;
		if (convertView == null) {
			// Inflated with a null parent, so the row's size comes from the AbsListView params set
			// below.
			row = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.playeritem, null);
			holder = new ViewHolder();

			holder.title = (TextView) row.findViewById(R.id.playerItemTitle);
			holder.info = (TextView) row.findViewById(R.id.playerItemInfo);

			row.setTag(holder);

			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ((int) (60 * scale))));

		} else {
			// A recycled row keeps the holder stored as its tag when it was first built.
			holder = (ViewHolder) convertView.getTag();
			row = (LinearLayout) convertView;
		}

		// Reapplied on each bind, since recycled rows may carry the other background.
		if (position % 2 == 0) {
			row.setBackgroundResource(R.drawable.listitem1);
		} else {
			row.setBackgroundResource(R.drawable.listitem2);
		}

		holder.title.setText(info.name);
		holder.info.setText(info.toStartString() + "--" + info.toEndString());

		return row;
	}

	/**
	 * Stores the caller's list object itself, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<ProgramModel> data) {
		if (data != null) {
			this.list = data;
		} else {
			this.list = new ArrayList<ProgramModel>();
		}
		notifyDataSetChanged();
	}
}
