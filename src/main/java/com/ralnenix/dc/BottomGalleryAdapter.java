/*
 * Feeds the bottom bar gallery with icon-and-label cells that repeat without end, by wrapping each
 * position over the image and name arrays. Cells are inflated from bottomitem once and reused
 * through a ViewHolder kept in the view's tag.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.radio.R;

/***
 * 这个类用来为BottomGallery提供数据;是显示bottombar的数据
 *
 */
public class BottomGalleryAdapter extends BaseAdapter {

	// 图片资源ID
	private Integer[] images = null;
	private LayoutInflater layoutInflater = null;
	private ViewHolder viewHolder = null;
	private String[] names = null;

	public BottomGalleryAdapter(Context context, Integer[] ids, String[] textnames) {

		images = ids;
		names = textnames;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		// Reporting Integer.MAX_VALUE items lets the gallery scroll practically without end, and
		// getView folds each position back into the arrays.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {

		// The item returned is the position itself, not an image or a name.
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			v = layoutInflater.inflate(R.layout.bottomitem, null);
			viewHolder.imageView = (ImageView) v.findViewById(R.id.bottomimageView);
			viewHolder.textView = (TextView) v.findViewById(R.id.textView);

			v.setTag(viewHolder);
		} else {

			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		// 设置显示图片ID
		viewHolder.imageView.setBackgroundResource(images[position % images.length]);
		viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.textView.setText(names[position % names.length]);
		viewHolder.textView.setTextColor(Color.WHITE);
		viewHolder.textView.setTextSize(10);
		viewHolder.textView.setGravity(Gravity.CENTER);
		v.setTag(viewHolder);

		return v;
	}

	public final class ViewHolder {

		public ImageView imageView;
		public TextView textView;
	}
}
