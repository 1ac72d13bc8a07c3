/*
 * Player screen for local files that turns taps into Handler messages identified by numeric codes.
 * It wires the transport buttons, the title, the poster button, a TlcySeekBar and a track
 * ListView. Play state comes back through setters such as onPlaying, setPlayButton, setRadioTitle
 * and setLocalListData. Button clicks are gated by lastClickTime so taps within 500 ms of the last
 * accepted one are dropped. Track selection and the back key send their messages only when
 * notAnimition returns true.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.model.LocalModel;
import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;
import com.ralnenix.widgets.TlcySeekBar;
import com.ralnenix.widgets.TlcyVolumeBar;

import java.util.ArrayList;

public class PlayLocalDC extends BaseDC implements TlcySeekBar.OnSeekListener, TlcyVolumeBar.OnVolumeListener,
		AdapterView.OnItemClickListener {

	Button backButton, startOrPauseButton, stopButton, nextButton, prvsButton,
	mPoster;
	TextView titleView,
			timeCount,
			timeView,
			seleTitleText,
			seleCaclText,
			seleDownText,
			seleRrcdText,
			seleRplyText;

	TlcySeekBar seekBar;
	RelativeLayout widget;
	/**
	 * Time of the last accepted click; starting at 0 lets the first click pass.
	 */
	long lastClickTime=0;

	ListView localListView;
	public PlayLocalDC(Context context, int id, Handler handler) {
		super(context, id, handler);

		backButton = (Button) this.findViewById(R.id.playerBack);
		prvsButton = (Button) this.findViewById(R.id.playerLocalPrvs);
		startOrPauseButton = (Button) this.findViewById(R.id.playerLocalStartOrpause);
		stopButton = (Button) this.findViewById(R.id.playerLocalStop);
		nextButton = (Button) this.findViewById(R.id.playerLocalNext);

		titleView = (TextView) this.findViewById(R.id.playerTitle);

		timeCount = (TextView) this.findViewById(R.id.pl_count);
		timeView = (TextView) this.findViewById(R.id.pl_current);
		widget = (RelativeLayout) this.findViewById(R.id.playerBarLayout);

		seekBar = (TlcySeekBar) this.findViewById(R.id.playerSeekBar);
		// The bar is built from three drawables and the screen width, and its layout size comes
		// from the dimensions it computes.
		seekBar.init(R.drawable.play_progress1,R.drawable.play_progress2,R.drawable.play_progress_icon,this.ScreenWidth);
		seekBar.setLayoutParams(new RelativeLayout.LayoutParams(seekBar.getSeekWidth(), seekBar.getSeekHeight()));
		((RelativeLayout.LayoutParams)seekBar.getLayoutParams()).alignWithParent=true;

		seekBar.setOnSeekListener(this);
		seekBar.onDowning(100);

		backButton.setOnClickListener(this);
		prvsButton.setOnClickListener(this);
		startOrPauseButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		mPoster = (Button) this.findViewById(R.id.po_poster);
		mPoster.setOnClickListener(this);
		localListView = (ListView) this.findViewById(R.id.playerListView);
		// The adapter receives the screen width; setLocalListData and notifyDataChanged later
		// reach it through a cast on getAdapter.
		localListView.setAdapter(new PlayLocalAdapter(context,this.ScreenWidth));
		
		localListView.setOnItemClickListener(this);

		localListView.setDividerHeight(0);
	}
	public void setLocalListData(ArrayList<LocalModel> list){
		((PlayLocalAdapter)localListView.getAdapter()).setData(list);
	}
	public void notifyDataChanged() {
		((PlayLocalAdapter)localListView.getAdapter()).notifyDataSetChanged();
	}
	public void setPlayStatus(int status) {
		LogInfo.LogOut("localDC","setPlayStatus="+status);
	}

	public void setPLayStatusDefault() {
		LogInfo.LogOut("localDC","setPlayStatus=defalt");
		this.timeCount.setText("00:00");
		this.timeView.setText("00:00");
	}

	public void setRadioTitle(String name) {
		this.titleView.setText(name);
	}

	public void setMuteImg(boolean isMute) {
	}

	public void setPlayButton(boolean isStart) {
		// true shows the play_play drawable and false shows play_pause.
		startOrPauseButton
				.setBackgroundResource(isStart ? R.drawable.play_play
						: R.drawable.play_pause);
	}

	public void setVolume(float per) {
	}

	public void onPlaying(int pos, int leight) {
		// A non-positive length resets both labels and the bar, which also avoids dividing by
		// zero. Otherwise the bar gets an integer percentage: pos 30 and length 120 give 30 * 100
		// / 120 = 25.
		if (leight > 0) {
			this.timeCount.setText(Utils.formatSeconds(leight));
			this.timeView.setText(Utils.formatSeconds(pos));
			seekBar.onPlaying(pos * 100 / leight);
		} else {
			this.timeCount.setText("00:00");
			this.timeView.setText("00:00");
			seekBar.onPlaying(0);
		}
	}

	public void onSeek(int per) {
		LogInfo.LogOut("onSeek=" + per);
		// The seek percentage travels in arg1.
		handler.sendMessage(handler.obtainMessage(35, per, 0));
	}

	public void onVolume(float per) {
		LogInfo.LogOut("onVolume=" + per);
		// The volume goes as a String in obj, not as an int argument.
		handler.sendMessage(handler.obtainMessage(36, String.valueOf(per)));
	}

	public void onSaveVolume(float per) {
		LogInfo.LogOut("onSaveVolume=" + per);
		handler.sendMessage(handler.obtainMessage(37, String.valueOf(per)));
	}

	public void onClicked(View v) {
		// ignore clicks that follow the previous one within 500 ms
		long t=System.currentTimeMillis()-lastClickTime;
		// Math.abs also blocks a click when the clock has stepped back by less than 500 ms.
		if(Math.abs(t)<500){
			return;
		}
		// Updated only for accepted clicks. With taps at 0, 300 and 600 ms, the 300 ms tap is
		// dropped and the 600 ms tap passes.
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.playerBack:
			handler.sendEmptyMessage(1);
			break;
		case R.id.po_poster:
			// When poster is 1, the poster manager is shown and the check-in test is skipped.
			// Otherwise an unchecked-in state sends code -1000 with arg1 1, and a checked-in state
			// only shows a toast.
			if(Configs.poster == 1){
				Application.postersManager.showDC();
				break;
			}
			if(!Configs.isCheckin){
				handler.sendMessage(handler.obtainMessage(-1000, 1, 0));
			}
			else
			{
				Toast.makeText(context, "暂时不支持此功能..", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.playerLocalPrvs:
			handler.sendEmptyMessage(3);
			break;
		case R.id.playerLocalStartOrpause:
			handler.sendEmptyMessage(4);
			break;
		case R.id.playerLocalNext:
			handler.sendEmptyMessage(6);
			break;
		case R.id.playerLocalStop:
			handler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if(notAnimition()){
			// Position goes in arg1 and the row id, narrowed to int, in arg2; a long id beyond int
			// range is truncated.
			handler.sendMessage(handler.obtainMessage(12, position, (int) id));
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is reported as consumed even when notAnimition blocks the message, so the key
			// never falls through.
			if(notAnimition()){
				handler.sendEmptyMessage(1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
