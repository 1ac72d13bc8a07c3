/*
 * Feeds a Gallery with week-day labels that repeat without visible end. getCount returns
 * Integer.MAX_VALUE, and each position maps to weekString[position % 7]. setFocus stores a day
 * index and triggers a redraw. Every cell whose position % 7 equals that index then gets the
 * second background and yellow text.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralnenix.radio.R;

public class PlayGalleryAdapter extends BaseAdapter {

	int res = R.drawable.play_week_bg1;
	int res2 = R.drawable.play_week_bg2;
	int focus = -1;
	float scale = 1;

	String[] weekString;

	Context context;

	public PlayGalleryAdapter(Context c, int width) {
		this.context = c;
		weekString = context.getResources().getStringArray(
				R.array.playerweekString);
		// Sizes cells against a 480-pixel baseline: width 720 gives scale 1.5, so cells are 135 by
		// 63.
		this.scale = width / 480.0f;
	}

	public int getCount() {
		// Lets the gallery scroll for practical purposes without end.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView != null) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			textView.setFocusable(false);

			textView.setText(weekString[position % 7]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			textView.setLayoutParams(new Gallery.LayoutParams((int) (90 * scale), (int) (42 * scale)));
		}

		// The initial focus of -1 matches no cell, since position % 7 is 0 to 6 here.
		if ((position % 7) == focus) {
			textView.setBackgroundResource(res2);
			textView.setTextColor(Color.YELLOW);
		} else {
			textView.setBackgroundResource(res);
			textView.setTextColor(Color.WHITE);
		}
		return textView;
	}

	/**
	 * Expects a day index from 0 to 6; other values highlight nothing.
	 */
	public void setFocus(int index) {
		focus = index;
		notifyDataSetChanged();
	}
}
