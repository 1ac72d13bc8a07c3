/*
 * Shows a checklist of DownModel items in a ListView and reports the user's choice to the Handler.
 * The user flips an item's checked flag by tapping its row or its check image, and can check every
 * item or invert them all. OK sends the whole list to the handler and Cancel sends an empty
 * message. The list field is shared with the inner ItemAdapter, which reads it on every redraw, so
 * each change to a flag is followed by notifiyDataChange. Each check image carries its row
 * position as a String tag, which onClicked parses back into a list index.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.model.DownModel;
import com.ralnenix.radio.R;

import java.util.ArrayList;

public class PlayDownDC extends BaseDC implements AdapterView.OnItemClickListener {

	/**
	 * Caches a row's check image and label so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	Button buttonCANCEL;
	Button buttonOK;
	Button buttonALL;
	Button buttonRES;
	ListView listView;
	/**
	 * Read by ItemAdapter on every redraw; setData replaces it with a non-null list.
	 */
	ArrayList<DownModel> list = new ArrayList<DownModel>();

	public PlayDownDC(Context context, Handler handler, int id) {
		super(context, id, handler);
		buttonCANCEL = (Button) this.findViewById(R.id.playerSeleDownCancel);
		buttonOK = (Button) this.findViewById(R.id.playerSeleDownOK);
		buttonALL = (Button) this.findViewById(R.id.playerSeleDownALL);
		buttonRES = (Button) this.findViewById(R.id.playerSeleDownRES);
		listView = (ListView) this.findViewById(R.id.playerSeleDownListView);

		listView.setDividerHeight(0);
		listView.setAdapter(new ItemAdapter());

		listView.setOnItemClickListener(this);

		buttonCANCEL.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
		buttonALL.setOnClickListener(this);
		buttonRES.setOnClickListener(this);

	}

	/**
	 * Keeps the caller's list object itself, so flags changed here show in the caller's DownModel
	 * objects; null becomes an empty list so getCount never fails.
	 */
	public void setData(ArrayList<DownModel> l) {
		if (l != null) {
			list = l;
		} else {
			list = new ArrayList<DownModel>();
		}
		notifiyDataChange();
	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.playerSeleDownOK:
			onOKClicked();
			break;
		case R.id.playerSeleDownCancel:
			onCancelClicked();
			break;
		case R.id.playerSeleDownALL:
			onALLClicked();
			break;
		case R.id.playerSeleDownRES:
			onRESClicked();
			break;
		case R.id.playerSeleDownImg:
			// The tag is set in getView as String.valueOf(position), so a tag of "3" toggles list
			// item 3.
			changeState(Integer.parseInt(v.getTag().toString()));
			break;
		}
	}

	void changeState(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		list.get(index).checked = !list.get(index).checked;
		notifiyDataChange();
	}

	void onCancelClicked() {
		handler.sendEmptyMessage(47);
	}

	void onOKClicked() {
		// Sends the full list, not only the checked items; the receiver reads each item's checked
		// flag.
		handler.sendMessage(handler.obtainMessage(48, list));
	}

	void onALLClicked() {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DownModel item = list.get(i);
			item.checked = true;
		}
		notifiyDataChange();
	}

	/**
	 * Inverts each flag, so checked states [true, false, false] become [false, true, true].
	 */
	void onRESClicked() {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DownModel item = list.get(i);
			item.checked = !item.checked;
		}
		notifiyDataChange();
	}

	void notifiyDataChange() {
		((ItemAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	class ItemAdapter extends BaseAdapter {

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
			return list.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			LinearLayout view;
			if (convertView == null) {

				holder = new ViewHolder();
				view = (LinearLayout) inflate(context, R.layout.playerdownitem,
						null);

				// Row height scales from a 480-pixel-wide baseline in integer math: 50 at width
				// 480, 720 * 50 / 480 = 75 at width 720.
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ScreenWidth * 50 / 480));

				ImageView imageView = (ImageView) view
						.findViewById(R.id.playerSeleDownImg);

				TextView textView = (TextView) view
						.findViewById(R.id.playerSeleDownText);

				// The image gets the outer click listener, and the row gets onItemClick; both
				// paths end in changeState.
				imageView.setOnClickListener(PlayDownDC.this);
				holder.imageView = imageView;
				holder.textView = textView;

				view.setTag(holder);

			} else {
				view = (LinearLayout) convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Set on every bind because a recycled row may come from a position of the other
			// parity.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.drawable.listitem1);
			} else {
				view.setBackgroundResource(R.drawable.listitem2);
			}

			holder.textView.setText(list.get(position).name);
			// Rewritten on each bind, since a recycled image still holds its old row's position.
			holder.imageView.setTag(String.valueOf(position));

			if (list.get(position).checked) {
				holder.imageView.setImageResource(R.drawable.checked);
			} else {
				holder.imageView.setImageResource(R.drawable.unchecked);
			}

			return view;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		changeState(position);
	}

}
