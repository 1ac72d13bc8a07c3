/*
 * Drives the main screen: a Gallery of categories backed by HeadGravityAdapter, a grid of radios
 * backed by GridViewAdapter, arrow images that step the Gallery, and five menu buttons. Every user
 * action becomes a Handler message: 1 to 5 for the menu buttons, 11 for a Gallery tap, 12 for a
 * grid tap and 13 for an arrow step, each with its position in arg1. initAdapter must run before
 * the grid update methods, since it creates gridViewAdapter.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.model.ClassificationModel;
import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;

import java.util.List;

public class MainDC extends BaseDC
{

	private Gallery headgravity = null;
	private GridView gridView = null;
	public HeadGravityAdapter headAdapter = null;
	public GridViewAdapter gridViewAdapter = null;

	private ImageView leftImageView = null;
	private ImageView rightImageView = null;

	public int selection = 0;
	/**
	 * A static Gallery position shared by all instances. Gallery taps, arrow clicks and
	 * initAdapter keep it in step, so the arrows move from the last known spot.
	 */
	private static int POSITION = 1;
	Button play, local, radio, search, help;
	TextView textView;

	public MainDC(Context context, int resource, Handler handler)
	{
		super(context, resource, handler);
		gridView = (GridView) findViewById(R.id.gridview);

		leftImageView = (ImageView) findViewById(R.id.left);
		rightImageView = (ImageView) findViewById(R.id.right);
		headgravity = (Gallery) findViewById(R.id.headgallery);
		play = (Button)findViewById(R.id.m_play);
		local = (Button)findViewById(R.id.m_local);
		radio = (Button)findViewById(R.id.m_radio);
		search = (Button)findViewById(R.id.m_search);
		help = (Button)findViewById(R.id.m_help);
		
		play.setOnClickListener(this);
		local.setOnClickListener(this);
		radio.setOnClickListener(this);
		search.setOnClickListener(this);
		help.setOnClickListener(this);
		
		leftImageView.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
	
		headAdapter = new HeadGravityAdapter(context, Application.mainManager.classificationModels);
		headgravity.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				POSITION = position;
				Message msg = new Message();
				msg.what = 11;
				msg.arg1 = position;
				handler.sendMessage(msg);

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long l)
			{
				// Grid taps are dropped while notAnimition() returns false.
				if (notAnimition() == false)
				{
					return;
				}

				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
		setAdjustScreem();
	}

	public void setAdjustScreem()
	{
	}

	public void initAdapter()
	{
		// With a single category the adapter reports a count of 1, so position 0 is used and
		// POSITION is left unchanged.
		if (Application.mainManager.classificationModels.size() == 1)
		{
			headAdapter.setData(Application.mainManager.classificationModels);
			headgravity.setAdapter(headAdapter);
			selection = 0;
		}
		else
		{
			// With several categories, the selection starts near the middle of the huge virtual
			// range, so the strip can scroll far both ways. Example: 3 categories give 2147483647
			// / 3 = 715827882, and 715827882 % 3 = 0, so the first category is shown and marked
			// checked.
			if (Application.mainManager.classificationModels.size() > 0)
				selection = Integer.MAX_VALUE / Application.mainManager.classificationModels.size();

			Application.mainManager.classificationModels.get(selection % Application.mainManager.classificationModels.size()).checked = true;
			headAdapter.setData(Application.mainManager.classificationModels);
			headgravity.setAdapter(headAdapter);
			POSITION = selection;
		}
		headgravity.setSelection(selection);

		// getItem wraps the position again, so the extra modulo here does not change the result.
		ClassificationModel currentmodel = (ClassificationModel) headAdapter.getItem(selection % Application.mainManager.classificationModels.size());// 获得当前选中项
		// The grid starts with the radios of the selected category, with Configs.images passed
		// along.
		gridViewAdapter = new GridViewAdapter(context, Application.mainManager.getInitModels(currentmodel.id), Configs.images);
		gridView.setAdapter(gridViewAdapter);
	}

	@Override
	public void onClicked(View v)
	{
		Message msg = new Message();
		switch (v.getId())
		{
		case R.id.left:
			if (Application.mainManager.classificationModels.size() > 1)
			{
				// The Gallery moves first, then POSITION follows, and the new position goes out in
				// arg1 of message 13. Both arrows do nothing when there are fewer than two
				// categories.
				headgravity.setSelection(POSITION - 1);
				POSITION = POSITION - 1;
				msg.arg1 = POSITION;
				msg.what = 13;
				handler.sendMessage(msg);
			}
			break;
		case R.id.right:
			if (Application.mainManager.classificationModels.size() > 1)
			{
				headgravity.setSelection(POSITION + 1);
				POSITION = POSITION + 1;
				msg.arg1 = POSITION;
				msg.what = 13;
				handler.sendMessage(msg);
			}
			break;
		case R.id.m_play:
			handler.sendEmptyMessage(2);
			break;
		case R.id.m_search:
			handler.sendEmptyMessage(4);
			break;
		case R.id.m_radio:
			handler.sendEmptyMessage(3);
			break;
		case R.id.m_local:
			handler.sendEmptyMessage(1);
			break;
		case R.id.m_help:
			handler.sendEmptyMessage(5);
			break;
		}
	}
	
	public void setText(String t){
		textView.setText(t);
	}
	public void headNotifyDataSetChanged()
	{
		headAdapter.notifyDataSetChanged();
	}

	public void headNotifyDataSetChanged(List<ClassificationModel> models)
	{
		headAdapter.setData(models);
		headAdapter.notifyDataSetChanged();
	}

	public void gridViewNotifyDataSetChanged(List<RadioModel> models)
	{
		gridViewAdapter.setData(models);
		gridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Same steps as gridViewNotifyDataSetChanged.
	 */
	public void changeGridViewAdapter(List<RadioModel> models)
	{
		gridViewAdapter.setData(models);
		gridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShow()
	{
		// Redraws the existing grid cells without changing the adapter data.
		gridView.invalidateViews();
	}

}
