/*
 * Feeds a search result list from station models, using the station manager's row layout. A row is
 * inflated once with its checkbox hidden, then recycled through a holder in the view tag. Each
 * bind sets icon, name and info from the model at that position.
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
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

import java.util.List;

/**
 * Adapter for search results: each row shows the station's icon, name and info, in the row of
 * the station list without its checkbox.
 */
public class SearchAdapter extends BaseAdapter {

    private List<RadioModel> data = null;

    private LayoutInflater layoutInflater = null;

    public SearchAdapter(Context context, List<RadioModel> data) {
      this.data = data;
      layoutInflater = LayoutInflater.from(context);
    }

    /**
     * data must not be null, since size is called on it.
     */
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
        convertView = layoutInflater.inflate(R.layout.radiomanageritem1, null);
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        holder.nameView = (TextView) convertView.findViewById(R.id.title);
        // The checkbox is hidden only when a row is first built; recycled rows come from this
        // adapter, so theirs is already hidden.
        convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        holder.infoView = (TextView) convertView.findViewById(R.id.info);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Icons come from the shared Configs.images table, not from a passed array, so an icon of 2
      // shows the table's third drawable.
      holder.iconView.setImageResource(Configs.images[data.get(position).icon]);
      holder.nameView.setText(data.get(position).name);
      holder.infoView.setText(data.get(position).info);
      return convertView;
    }

    public final class ViewHolder {
      public ImageView iconView;

      public TextView nameView;

      public TextView infoView;
    }
}
