/*
 * Binds a list of LocalModel items to single-TextView rows, each showing the item's name. A new
 * row gets white text, vertical centering, a 40-pixel height and 20-pixel left padding. Rows
 * alternate between two backgrounds by position parity. setData swaps in a new list, turning null
 * into an empty one, and redraws.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.R;

import java.util.ArrayList;

public class PlayLocalAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept non-null so getCount can always call size().
	 */
	ArrayList<LocalModel> list = new ArrayList<LocalModel>();
	
	float scale = 1;
	
	public PlayLocalAdapter(Context context,int width) {
		this.context = context;
		scale = width /480.0f;
	}

	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// PlayLocalDC forwards this id, cast to int, in its item-click message.
		return list.get(position).id;
	}

	public class ViewHolder {
		/**
		 * For these rows the holder's title is the row TextView itself.
		 */
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LocalModel info = list.get(position);
		TextView row = null;
		if (convertView == null) {
			holder = new ViewHolder();

			row = new TextView(context);
			row.setTextColor(Color.WHITE);
			row.setGravity(Gravity.CENTER_VERTICAL);

			holder.title = row;

			row.setTag(holder);

			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 40));
			
			row.setPadding(20, 0, 0, 0);
		} else {
			holder = (ViewHolder) convertView.getTag();
			row = (TextView) convertView;
		}

		// Reapplied on every bind, because a recycled row may carry the other background.
		if (position % 2 == 0) {
			row.setBackgroundResource(R.drawable.listitem1);
		} else {
			row.setBackgroundResource(R.drawable.listitem2);
		}

		holder.title.setText(info.name);

		return row;
	}
	/**
	 * Stores the given list object itself rather than a copy.
	 */
	public void setData(ArrayList<LocalModel> data){
		if(data!=null){
			this.list = data;
		}else{
			this.list = new ArrayList<LocalModel>();
		}
		notifyDataSetChanged();
	}
}
