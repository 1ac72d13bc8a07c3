/*
 * Binds a list of ReserveModel entries to rows inflated from reserveitem, reusing recycled rows
 * through a ViewHolder kept in each row's tag. getView fills in the name, the story text, a
 * checked or unchecked drawable on the ImageButton, and a label chosen by the entry's type. It
 * also tags the button with its row position. Every button shares
 * Application.reserveManager.mainDC as its click listener, which reads that tag to learn which row
 * was tapped.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnenix.manager.ReserveManager;
import com.ralnenix.model.ReserveModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

import java.util.ArrayList;

/*
 * 预约适配器
 */
public class ReserveAdapter extends BaseAdapter {
	private ArrayList<ReserveModel> data = null;
	private Context context;
	private static ViewHolder viewHolder;
	LayoutInflater layoutInflater;

	public ReserveAdapter(Context applicationContext,
			ArrayList<ReserveModel> reserveSet, ReserveManager reserveManager) {
		data = reserveSet;
		context = applicationContext;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's parentId, not its position.
		return data.get(position).parentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A holder is built only for a freshly inflated row; recycled rows take it back from
			// their tag in the else branch.
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.reserveitem, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.reserve_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.reserve_time);
			viewHolder.type = (TextView) convertView.findViewById(R.id.reserve_type);
			viewHolder.checkBox = (ImageButton) convertView.findViewById(R.id.reserve_checkbox);
			// One listener for every row is enough, because the row position travels in the
			// button's tag, which is set below.
			viewHolder.checkBox.setOnClickListener(Application.reserveManager.mainDC);
			convertView.setTag(viewHolder);
			// row height scales with screen height relative to a 480px baseline
			float scall = Application.reserveManager.mainDC.ScreenHeight / 480.0F;
			// Example: ScreenHeight 800 gives scall 1.667 and a row of (int) 83.3 = 83 px; at 480
			// the row is exactly 50 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (50.0F * scall)));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Even positions get list_bg1 and odd ones list_bg2. This runs on every bind because a
		// recycled row may come from a row of the other parity.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_bg1);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg2);
		}
		
		
		// Set on every bind, not only at inflation, because a recycled row may now stand at a new
		// position.
		viewHolder.checkBox.setTag(Integer.valueOf(position));
		viewHolder.name.setText(data.get(position).parentName);
		viewHolder.time.setText(data.get(position).story.toString());
		if (data.get(position).checked)
			viewHolder.checkBox.setBackgroundResource(R.drawable.checked);
		else if (!data.get(position).checked) {
			viewHolder.checkBox.setBackgroundResource(R.drawable.unchecked);
		}
		// Types 0 to 5 pick the label. Even types end with reserve_play and odd ones with
		// reserve_rec. Types 2 and 3 put reserve_oninform on the line above; 4 and 5 put
		// reserve_outdate there.
		if (data.get(position).type == 0) {
			viewHolder.type.setText(context.getString(R.string.reserve_play));
		} else if (data.get(position).type == 1) {
			viewHolder.type.setText(context.getString(R.string.reserve_rec));
		} else if (data.get(position).type == 2) {
			viewHolder.type.setText(context.getString(R.string.reserve_oninform) + "\n"
					+ context.getString(R.string.reserve_play));
		} else if (data.get(position).type == 3) {
			viewHolder.type.setText(context.getString(R.string.reserve_oninform) + "\n"
					+ context.getString(R.string.reserve_rec));
		} else if (data.get(position).type == 4) {
			viewHolder.type.setText(context.getString(R.string.reserve_outdate) + "\n"
					+ context.getString(R.string.reserve_play));
		} else if (data.get(position).type == 5) {
			viewHolder.type.setText(context.getString(R.string.reserve_outdate) + "\n"
					+ context.getString(R.string.reserve_rec));
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView type;
		public ImageButton checkBox;
	}
}
