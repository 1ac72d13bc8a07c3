/*
 * Screen holding the reservation list and its back, all, inverse and delete buttons. It attaches
 * the shared adapter from Application.reserveManager and fixes the list height for a few known
 * screen sizes. Each click becomes a Handler message with codes 1 to 5, and the checkbox code 5
 * carries the row position from the button tag set by ReserveAdapter.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ralnenix.radio.Application;
import com.ralnenix.radio.R;

public class ReserveDC extends BaseDC {

	ListView listView;
	Button btn_back;
	Button btn_all;
	Button btn_inverse;
	Button btn_delete;

	public ReserveDC(Context c, int layResuId, Handler handler) {
		super(c, layResuId,handler);
		init();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.reserve_return);
		btn_all = (Button) findViewById(R.id.reserve_all);
		btn_inverse = (Button) findViewById(R.id.reserve_inverse);
		btn_delete = (Button) findViewById(R.id.reserve_delete);
		btn_back.setOnClickListener(this);
		btn_all.setOnClickListener(this);
		btn_inverse.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.reserve_listview);
		listView.setAdapter(Application.reserveManager.myAdapter);
		setLisviewHeight();
	}
	
	private void setLisviewHeight(){
		
		// Only four 320-wide screens are matched; for example, 320x480 gives a 362 px list. Any
		// other size keeps the height from the layout. The existing params object is changed in
		// place.
		if(ScreenWidth == 320 && ScreenHeight == 427){
			ViewGroup.LayoutParams p=listView.getLayoutParams();
			p.height=305;
		}else if(ScreenWidth == 320 && ScreenHeight == 533){
			ViewGroup.LayoutParams p=listView.getLayoutParams();
			p.height=415;
		}else if(ScreenWidth == 320 && ScreenHeight == 480){
			ViewGroup.LayoutParams p=listView.getLayoutParams();
			p.height=362;
		}else if(ScreenWidth == 320 && ScreenHeight == 569){
			ViewGroup.LayoutParams p=listView.getLayoutParams();
			p.height=455;
		}
	}
	Message message;
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
			case R.id.reserve_return:
				handler.sendEmptyMessage(1);
				
				break;
			case R.id.reserve_all:
				handler.sendEmptyMessage(2);
				break;
			case R.id.reserve_inverse:
				handler.sendEmptyMessage(3);
				break;
			case R.id.reserve_delete:
				handler.sendEmptyMessage(4);
				break;
			case R.id.reserve_checkbox:
				message = new Message();
				message.what = 5;
				// Unboxes the Integer tag that ReserveAdapter sets on each bind; a view with this
				// id but no Integer tag would fail here.
				message.arg1 = (Integer) v.getTag();
				handler.sendMessage(message);
				break;
		}
	}
}
