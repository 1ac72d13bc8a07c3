/*
 * Shows a list of poster channels and a play or pause switch, and turns user actions into handler
 * messages defined on PosterManager. The private adapter reads the data field on every call, so
 * the list that field holds is what the ListView shows. Choosing a row saves that channel's id,
 * name and description to shared preferences, then sends a channel-change message. The switch
 * keeps its play state in its view tag: changeSwitch writes the tag and isPlaying reads it, which
 * decides which message a switch click sends.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.PosterManager;
import com.ralnenix.model.PostersChanelModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

import java.util.ArrayList;
import java.util.List;

public class PosterChanelDC extends BaseDC implements AdapterView.OnItemClickListener
{
	/**
	 * listview
	 */
	public ListView listView;
	/**
	 * 加载数据
	 */
	public List<PostersChanelModel> data = null;
	public BaseAdapter adapter;

	TextView textView;

	/**
	 * 
	 * @param context
	 * @param widgetResId
	 * @param handler
	 */
	public PosterChanelDC(Context context, int widgetResId, Handler handler)
	{
		super(context, widgetResId, handler);
		// back is already set because field initializers run before this part of the constructor.
		back.setOnClickListener(this);

		radio_switch = (Button) findViewById(R.id.radio_switch);
		radio_switch.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.pc_list);
		data = new ArrayList<PostersChanelModel>();
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	Button back = (Button) findViewById(R.id.pc_back);

	/**
	 * 加载适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter
	{

		private LayoutInflater inflater = null;

		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return data.size();
		}

		/**
		 * 获取索引中的对象
		 */

		public Object getItem(int position)
		{
			return data.get(position);
		}

		/**
		 * 获取索引id
		 */
		public long getItemId(int position)
		{
			// The row id is just the position, so onItemClick's id argument equals position.
			return position;
		}

		/**
		 * view放置在viewholder上以提高listview的滑动性能
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			View v = null;
			// A row view is inflated only when no recycled view is offered. Its two TextViews are
			// kept in a ViewHolder tag so later reuse skips findViewById.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				v = inflater.inflate(Application.getLayoutId(R.layout.posters_chanels_list_item), null);

				viewHolder.title = (TextView) v.findViewById(R.id.pcli_title);
				viewHolder.desc = (TextView) v.findViewById(R.id.pcli_desc);
				v.setTag(viewHolder);
			}
			else
			{
				v = convertView;
				viewHolder = (ViewHolder) v.getTag();
			}

			String name = data.get(position).getName();
			String desc = data.get(position).getDesc();

			viewHolder.title.setText(name);
			// A null or blank description falls back to the name. For example, a desc of "  "
			// trims to "" and the row shows the name twice.
			viewHolder.desc.setText(desc == null || desc.trim().equals("") ? name : data.get(position).getDesc());

			return v;
		}

	}

	public static final class ViewHolder
	{
		public TextView title;
		public TextView desc;
	}

	public ListView getListView()
	{
		return listView;
	}

	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	public List<PostersChanelModel> getData()
	{
		return data;
	}

	public void setData(List<PostersChanelModel> data)
	{
		// The adapter is not notified here; the new list shows on the next adapter query.
		this.data = data;
	}

	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(MyAdapter adapter)
	{
		this.adapter = adapter;
	}

	Button radio_switch;

	@Override
	public void onClicked(View v)
	{
		switch (v.getId())
		{
			case R.id.radio_switch:
				if (isPlaying())
					handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PAUSE_FROM_POST_CHANEL);
				else
					handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PLAY_FROM_POST_CHANEL);
				break;
			case R.id.pc_back:
				handler.sendEmptyMessage(PosterManager.MSG_BACK);
				break;
			default:
				// Any other clicked view sends its own view id as the message what value.
				handler.sendEmptyMessage(v.getId());
		}
	}

	public boolean isPlaying()
	{

		// Before the first changeSwitch the tag is null, so this reports not playing. Only the tag
		// "PAUSE" also gives false.
		return radio_switch.getTag() != null && !radio_switch.getTag().equals("PAUSE");
	}

	/**
	 * 改变播放状态按钮
	 * 
	 * @param isPlay
	 */
	public void changeSwitch(boolean isPlay)
	{
		if (isPlay)
		{
			radio_switch.setBackgroundResource(R.drawable.switch_pause);
			radio_switch.setTag("PLAY");
		}
		else
		{
			radio_switch.setBackgroundResource(R.drawable.switch_play);
			radio_switch.setTag("PAUSE");
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// The three fields of the picked channel are stored, and commit writes them synchronously
		// before the change message is sent with the position in arg1.
		SharedPreferences sp = context.getSharedPreferences("ralnenix_radio_user_config", Context.MODE_APPEND);
		SharedPreferences.Editor e = sp.edit();
		e.putString("chanel_id", data.get(position).getId());
		e.putString("chanel_name", data.get(position).getName());
		e.putString("chanel_desc", data.get(position).getDesc());
		e.commit();
		handler.sendMessage(handler.obtainMessage(PosterManager.MSG_POSTERS_CHANGE_CHANEL, position, 0));
	}

	public void recycle()
	{
		if (data != null)
			data.clear();
		// The list is emptied and dropped, so the adapter must not be queried after this.
		data = null;
	}

}
