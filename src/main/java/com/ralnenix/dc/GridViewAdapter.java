/*
 * Feeds a GridView from a list of station models. Each cell shows the drawable from the caller's
 * images array at the model's icon index, with the model's name as its text. A cell is inflated
 * once and then reused through a holder kept in the view's tag.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.R;

import java.util.List;

/**
 * Adapter for the station grid of the main screen: each cell shows the station's icon and name.
 */
public class GridViewAdapter extends BaseAdapter {

    private List<RadioModel> data = null;

    private int[] images = null;

    private LayoutInflater layoutInflater = null;

    public GridViewAdapter(Context context, List<RadioModel> data, int[] images) {
      this.data = data;
      this.images = images;
      layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list that counts and cells are read from. It must not be null, since getCount
     * calls size on it.
     */
    public void setData(List<RadioModel> data) {
      this.data = data;
    }

    public int getCount() {
      return data.size();
    }

    public Object getItem(int position) {
      return data.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        // A recycled view skips this branch, so the holder set as its tag here is what later calls
        // read back.
        convertView = layoutInflater.inflate(R.layout.griditem, null);
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // A model with icon 3 shows images[3]; an icon at or past images.length throws.
      holder.iconView.setImageResource(images[data.get(position).icon]);
      holder.nameView.setText(data.get(position).name);
      return convertView;
    }

    public final class ViewHolder {
      public ImageView iconView;

      public TextView nameView;
    }
}
