/*
 * Builds the rows of the classification list from a shared ClassificationModel list. Each row
 * shows the name and a check image that follows the checked flag, on backgrounds that alternate.
 * Every getView call inflates a fresh row, so convertView and the ViewHolder tag are never reused
 * here. Check-image taps go to the RadioDC passed in, which reads the row position from the
 * image's tag.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.ClassificationModel;
import com.ralnenix.radio.R;

import java.util.List;

public class RadioManagerAdapter extends BaseAdapter {

	private List<ClassificationModel> data = null;

	private LayoutInflater layoutInflater = null;

	private RadioDC radioDC = null;

	public RadioManagerAdapter(Context context, List<ClassificationModel> data,
			RadioDC radioDC) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		this.radioDC = radioDC;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.radiomanageritem,
				null);
		viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
		viewHolder.imageView = (ImageView) convertView.findViewById(R.id.checkbox);
		// Rows of type 0 hide the check image but keep its space, because INVISIBLE still takes
		// part in layout.
		if (data.get(position).type == 0) {
			if(viewHolder.imageView.getVisibility() != View.INVISIBLE) {
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		}
		convertView.setTag(viewHolder);
		viewHolder.textView.setText(data.get(position).name);
		if (data.get(position).checked) {
			viewHolder.imageView.setBackgroundResource(R.drawable.checked);
		} else {
			viewHolder.imageView.setBackgroundResource(R.drawable.unchecked);
		}
		viewHolder.imageView.setOnClickListener(radioDC);
		viewHolder.imageView.setTag(position);
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 70));
		// Even positions get listitem1 and odd positions listitem2, on rows 70 pixels high.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listitem1);
		} else {
			convertView.setBackgroundResource(R.drawable.listitem2);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageView = null;
		public TextView textView = null;
	}

}
