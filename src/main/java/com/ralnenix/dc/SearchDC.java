/*
 * Search screen where the search button posts the typed text to the handler and list taps post the
 * tapped position. initAdapter fills the result list and, when asked, an index grid with one cell
 * per distinct initial. Tapping a cell scrolls the list to the first result with that initial. The
 * two index lists are rebuilt together and stay parallel.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnenix.model.RadioModel;
import com.ralnenix.radio.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDC extends BaseDC implements AdapterView.OnItemClickListener{
	private EditText editText = null;
	private Button searchButton = null;
	private ListView listView = null;
	private Button backButton = null;
	private SearchAdapter searchAdapter = null;
	GridView indexGridView;

	/**
	 * Parallel lists: AtoZList[i] is an initial, and AtoZListIndex[i] is the list position of its
	 * first result.
	 */
	private ArrayList<String> AtoZList = new ArrayList<String>();
	private ArrayList<Integer> AtoZListIndex = new ArrayList<Integer>();
	
	public SearchDC(Context context, int layoutId, Handler handler) {
		super(context, layoutId, handler);
		
		this.editText = (EditText) findViewById(R.id.searchname);
		this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE); 
		this.searchButton = (Button) findViewById(R.id.searcherbutton);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		backButton = (Button) findViewById(R.id.back);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		setAdjustScreem();
		indexGridView = (GridView) findViewById(R.id.indexGridView);
		indexGridView.setVerticalScrollBarEnabled(false);
		indexGridView.setHorizontalScrollBarEnabled(false);

		indexGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions follow AtoZList order, so this looks up the first result with the
				// tapped initial.
				listView.setSelection(AtoZListIndex.get(position));
			}
		});
	}

	public void setAdjustScreem()
	{
		
	}
	@Override
	public void onClicked(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			handler.sendEmptyMessage(0);			
			break;
		case R.id.searcherbutton:
			String searchname = editText.getText().toString();
			Message msg = new Message();
			msg.what = 1;
			// The text is sent as typed, untrimmed and possibly empty.
			msg.obj = searchname;
			handler.sendMessage(msg);
			break;
		}
	}
	public void initAdapter(List<RadioModel> searchData,boolean isIndex)
	{
		 this.searchAdapter = new SearchAdapter(context, searchData);
		 listView.setAdapter(searchAdapter);
		 
		 if(isIndex){
		 indexGridView.setVisibility(View.VISIBLE);
		 getIndexDataNotAll(searchData);
		 indexGridView.setAdapter(new ArrayAdapter<String>(context,R.layout.searchindexitem,AtoZList));
		 }else{
			 indexGridView.setVisibility(View.GONE); 
		 }
	}

	/**
	 * Keeps the first row of each initial in order of appearance. Example: initials A, A, B, C, B
	 * give AtoZList [A, B, C] and AtoZListIndex [0, 2, 3].
	 */
	private void getIndexDataNotAll(List<RadioModel> data)
	{
		AtoZList.clear();
		AtoZListIndex.clear();
		
		if (data == null || data.size() == 0) {
			 return ;
		}
		
		for (int i = 0; i < data.size(); i++) {
			 if(getIndexInAtoZList(data.get(i).initial) == -1){
			 AtoZList.add(data.get(i).initial);
			 AtoZListIndex.add(i);
			 }
		}
	}
	/**
	 * Linear scan with equals, so building the index takes time proportional to rows times
	 * distinct initials.
	 */
	private int getIndexInAtoZList(String c)
	{
		for (int i = 0; i < AtoZList.size(); i++) {
			if (AtoZList.get(i).equals(c)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Posts code 3 only when notAnimition() returns true; otherwise the tap is dropped.
		if(notAnimition()){
		Message msg = new Message();
		msg.arg1 = position;
		msg.what = 3;
		handler.sendMessage(msg);
		}
	}
}
