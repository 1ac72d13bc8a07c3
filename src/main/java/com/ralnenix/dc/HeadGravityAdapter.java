/*
 * Feeds the category strip with one text cell per ClassificationModel, and with more than one
 * category reports a practically endless list so the strip can scroll far in both directions.
 * Every adapter position is folded back onto the real list with a modulo. Each cell's text colour
 * and background follow the model's checked flag.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnenix.model.ClassificationModel;
import com.ralnenix.radio.R;

import java.util.List;

/**
 * 界面顶部导航栏Adapter
 */
public class HeadGravityAdapter extends BaseAdapter {
	private List<ClassificationModel> data = null;

	LayoutInflater inflater;

	public HeadGravityAdapter(Context context, List<ClassificationModel> modelslist) {
		this.data = modelslist;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ClassificationModel> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// With two or more categories the count is Integer.MAX_VALUE, so positions run far past
		// the list. With zero or one category the real size is used and no wrapping happens.
		return data.size() <= 1 ? data.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 categories, position 7 gives 7 % 3 = 1, the second category.
		return data.size() <= 1 ? data.get(position) : data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.main_head_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.mhi_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.size() <= 1) {
			holder.textView.setText(data.get(position).name);
		} else {
			holder.textView.setText(data.get(position % data.size()).name);
		}

		if (data.size() == 1) {
			holder.textView.setTextColor(Color.rgb(0, 66, 66));
			convertView.setBackgroundResource(R.drawable.radio_selected);
		}

		final ClassificationModel classification = data.size() <= 1 ? data.get(position) : data.get(position % data.size());
		// Checked cells get dark text on the selected drawable. Other cells get light text and no
		// background, which also clears the colours left on a recycled view.
		if (classification.checked) {

			holder.textView.setTextColor(Color.rgb(0, 66, 66));
			convertView.setBackgroundResource(R.drawable.radio_selected);
		}

		else {
			holder.textView.setTextColor(Color.rgb(232, 232, 232));
			convertView.setBackgroundResource(0);
		}
		convertView.setPadding(25, 18, 25, 10);

		return convertView;
	}

	private final class ViewHolder {
		public TextView textView;
	}
}
