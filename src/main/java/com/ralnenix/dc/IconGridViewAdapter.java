/*
 * Feeds the icon chooser grid straight from an array of drawable ids: the cell count is the
 * array's length and cell i shows images[i].
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnenix.radio.R;

/**
 * Adapter for the icon chooser: cell i shows icon i, so the tapped position is the new icon index.
 */
public class IconGridViewAdapter extends BaseAdapter {

    private int[] images = null;

    private LayoutInflater layoutInflater = null;

    public IconGridViewAdapter(Context context, int[] images) {
      this.images = images;
      layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return images.length;
    }

    /**
     * Returns the drawable id itself, boxed as an Integer, not a model.
     */
    public Object getItem(int position) {
      return images[position];
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      // Views are reused without a holder, so the image view is looked up again on each call.
      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.icongriditem, null);
      }
      ((ImageView) convertView.findViewById(R.id.iconimage)).setImageResource(images[position]);
      return convertView;
    }
}
