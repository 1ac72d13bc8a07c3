/*
 * Lists radio channels from a list the caller supplies, one row each with name, info, an icon
 * picked from Configs.images, and a checked or unchecked box. Clicks on the box go to the given
 * RadioDC, and the row position is stored as the box's tag for that listener to read. Rows
 * alternate between two backgrounds.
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

public class RadioAdapter extends BaseAdapter {
	
	
    /**
     * Kept as passed, not copied, so the caller's list is what each row reads.
     */
    private List<RadioModel> data=null;

    private LayoutInflater layoutInflater = null;
    
    private RadioDC radioDC=null;
    
    public RadioAdapter(Context context,List<RadioModel> data,RadioDC radioDC) {
    	
    	this.data=data;
    	
      layoutInflater = LayoutInflater.from(context);
      
      this.radioDC=radioDC;
      
    } 
    
    public int getCount() {
      return data.size();
    }
    
    public Object getItem(int position) {
      return data.get(position);
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
      ViewHolder holder ;
      
      if(convertView == null) {
        holder = new ViewHolder(); 
        convertView = layoutInflater.inflate(R.layout.radiomanageritem1, null);
        holder.titleView=(TextView)convertView.findViewById(R.id.title);
        holder.infoView=(TextView)convertView.findViewById(R.id.info);
        holder.imageView=(ImageView)convertView.findViewById(R.id.checkbox);
        holder.iconView=(ImageView)convertView.findViewById(R.id.icon);   
        convertView.setTag(holder);
      } else {
          holder = (ViewHolder)convertView.getTag();
      }      
      holder.titleView.setText(data.get(position).name);
      holder.infoView.setText(data.get(position).info);
      if(data.get(position).checked)
      {
    	  holder.imageView.setImageResource(R.drawable.checked);
      }
      else
      {
    	  holder.imageView.setImageResource(R.drawable.unchecked);
      }
      // The model's icon field is an index into Configs.images.
      holder.iconView.setImageResource(Configs.images[data.get(position).icon]);
      holder.imageView.setOnClickListener(radioDC);
      // The tag is set on every build, because a reused row may carry an earlier position.
      holder.imageView.setTag(position);
      // Even positions use listitem1 and odd positions use listitem2, so rows 0, 2 and 4 share a
      // background.
      if(position%2==0)
      {
    	  convertView.setBackgroundResource(R.drawable.listitem1);
      }
      else
      {
    	  convertView.setBackgroundResource(R.drawable.listitem2);
      }
      
      
      return  convertView;
    }
    public final class ViewHolder 
    {
    
		public TextView titleView; 
	    
		public  ImageView imageView;
		
		public  ImageView iconView;
		
		public TextView  infoView;
    }
}
