/*
 * Presents the online player screen: a web page with a loading indicator, player buttons, title,
 * status and icon, and dialogs for menu requests and downloads. User input never changes playback
 * directly; clicks, seek and volume changes, list picks, dialog cancels and the back key each
 * become a numbered message on the handler passed to the constructor. The owner of that handler
 * pushes state back through the setters (status, title, icon, play and record images) and through
 * the dialog show and dismiss methods. Page loads go through loadURL, and the progress view is
 * hidden once the page reports completion.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.radio.Application;
import com.ralnenix.radio.Configs;
import com.ralnenix.radio.R;
import com.ralnenix.utils.LogInfo;
import com.ralnenix.utils.Utils;
import com.ralnenix.widgets.TlcySeekBar;
import com.ralnenix.widgets.TlcyVolumeBar;

/**
 * 播放器容器。此容器用于展示UI
 */
public class PlayOnlineDC extends BaseDC implements TlcySeekBar.OnSeekListener, TlcyVolumeBar.OnVolumeListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{

	ProgressDialog progressDialog = null;
	AlertDialog seleActionDialog = null;

	AlertDialog seleDownDialog = null;
	// 点击防抖时间，录音时额外延长
	long lastClickTime = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param resId
	 * @param handler
	 */
	public PlayOnlineDC(Context context, int resId, Handler handler)
	{
		super(context, resId, handler);

		// pBar and the other view fields are already set here because Java runs field initializers
		// right after super returns and before the rest of this body. The progress view's
		// background is made partly transparent (150 of 255).
		pBar.getBackground().setAlpha(150);

		web = (WebView) findViewById(R.id.po_web);

		webSet = web.getSettings();
		// JavaScript, file access and built-in zoom are turned on, and saving passwords is turned
		// off.
		webSet.setSavePassword(false);
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);

		// A touched view takes focus so the page can receive key input. Returning false lets the
		// WebView handle the touch as usual.
		web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(v!=null)
				{
					v.requestFocus();
				}
				
				return false;
			}
		});
		
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView open clicked links itself instead of passing
				// them to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Both this callback and onProgressChanged at 100 hide the progress view, so it
				// goes away whichever of the two fires first.
				pBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {

			// Returning true tells the WebView the alert is handled here. The page's script stays
			// blocked until result.confirm runs, and because the dialog cannot be cancelled, only
			// its OK button ends it.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// The dialog is built on the activity, Application.application.
				AlertDialog.Builder b = new AlertDialog.Builder(Application.application);

				b.setTitle("提示对话框");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();

				return true;
			};

			// OK resolves the page's confirm() as true and Cancel as false. The dialog cannot be
			// cancelled, so one of the two buttons always settles the JsResult.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(Application.application);
				b.setTitle("选择");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});
				b.setNeutralButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			};

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress == 100)
				{
					pBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		backButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		mPoster.setOnClickListener(this);

		progressDialog = new ProgressDialog(context);
		// Cancelling the progress dialog, for example with the back key, reaches onCancel, which
		// sends message 29.
		progressDialog.setOnCancelListener(this);

		seleDownDialog = new AlertDialog.Builder(context).create();
	}

	public void dismissBar()
	{
		pBar.setVisibility(View.GONE);
	}

	public void setPlayStatus(int status)
	{
		LogInfo.LogOut("onlineDC", "setPlayStatus=" + status);
		// The status value is used as an index into the playerStatus string array, so a value
		// outside that array throws ArrayIndexOutOfBoundsException.
		statusView.setText(context.getResources().getStringArray(R.array.playerStatus)[status]);
	}

	public void setRadioTitle(String title)
	{
		titleView.setText(title);
	}

	public void setRadioIcon(int index)
	{
		// The index selects an image from Configs.images and must lie within that array.
		radioIcon.setImageResource(Configs.images[index]);
	}

	public void setRecordImg(boolean record)
	{
		if (record)
			recordButton.setBackgroundResource(R.drawable.play_stoped_rec);
		else
			recordButton.setBackgroundResource(R.drawable.play_started_rec);
	}

	public void setPlayButton(boolean playing)
	{

		if (playing)
			startButton.setBackgroundResource(R.drawable.play_play);
		else
			startButton.setBackgroundResource(R.drawable.play_stop);
	}

	public void showOnRequetMp3List()
	{
		progressDialog.setMessage(context.getText(R.string.playGetMp3List));
		progressDialog.show();
	}

	public void showDownDC(PlayDownDC dc)
	{
		// The download container becomes the content of a single reused dialog.
		seleDownDialog.setView(dc);
		seleDownDialog.show();
	}

	public void disDownDC()
	{
		if (seleDownDialog.isShowing())
			seleDownDialog.dismiss();
	}

	public void showOnRequestMenuClicked()
	{
		progressDialog.setMessage(context.getText(R.string.playGetMenu));
		progressDialog.show();
	}

	public void disOnRequestMenu()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void showAlert(int resId)
	{
		Utils.showToast(context, context.getString(resId));
	}

	@Override
	public void onSeek(int per)
	{
		LogInfo.LogOut("onSeek=" + per);
		// The seek percentage travels as arg1 of message 35.
		handler.sendMessage(handler.obtainMessage(35, per, 0));
	}

	@Override
	public void onVolume(float value)
	{
		LogInfo.LogOut("onVolume=" + value);
		// Volume is sent as a String in the message object, with message 36 while dragging and
		// message 37 to save.
		handler.sendMessage(handler.obtainMessage(36, String.valueOf(value)));

	}

	@Override
	public void onSaveVolume(float value)
	{
		LogInfo.LogOut("onSaveVolume=" + value);
		handler.sendMessage(handler.obtainMessage(37, String.valueOf(value)));
	}

	@Override
	public void onClicked(View v)
	{

		// Clicks closer than 500 ms to the last accepted one are dropped, and so is every click
		// while lastClickTime lies in the future, after a record press has pushed it ahead.
		if (System.currentTimeMillis() - lastClickTime >= 500)

			lastClickTime = System.currentTimeMillis();
		else
			return;

		// Click debouncing example: after a record press at t=10000, lastClickTime becomes 11500,
		// so a click at 11900 is dropped (400 < 500) and the next accepted click comes at 12000 or
		// later, 2000 ms after the press.
		switch (v.getId())
		{
			case R.id.playerBack:
				handler.sendEmptyMessage(1);
				break;
			case R.id.po_poster:
				// When Configs.poster is 1, the poster manager opens its own screen. Otherwise
				// message -1000 is sent with arg1 1, or, when Configs.isCheckin is set, only a
				// toast appears.
				if (Configs.poster == 1)
				{
					Application.postersManager.showDC();
				}
				else
				{
					if (!Configs.isCheckin)
					{
						handler.sendMessage(handler.obtainMessage(-1000, 1, 0));
					}
					else
					{
						Toast.makeText(context, "暂时不支持此功能..", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.playerOnlineStart:
				handler.sendEmptyMessage(4);
				break;
			case R.id.playerRecord:
				lastClickTime += 1500;

				handler.sendEmptyMessage(7);
				break;
			case R.id.playerFavorite:
				handler.sendEmptyMessage(2);
				break;

			case R.id.playerSeleDown:
				// Each action-dialog choice closes the dialog before it sends its message; Cancel
				// only closes it.
				seleActionDialog.dismiss();
				handler.sendEmptyMessage(42);
				break;
			case R.id.playerSeleReservePlay:
				seleActionDialog.dismiss();
				handler.sendEmptyMessage(43);
				break;
			case R.id.playerSeleReserveRecord:
				seleActionDialog.dismiss();
				handler.sendEmptyMessage(44);
				break;
			case R.id.playerSeleCancel:
				seleActionDialog.dismiss();
				break;
		}
	}

	ImageView radioIcon = (ImageView) findViewById(R.id.playerRadioIcon);

	Button backButton = (Button) findViewById(R.id.playerBack);

	Button favoriteButton = (Button) findViewById(R.id.playerFavorite);
	Button startButton = (Button) findViewById(R.id.playerOnlineStart);
	Button recordButton = (Button) findViewById(R.id.playerRecord);

	Button mPoster = (Button) findViewById(R.id.po_poster);

	// 状态控件
	TextView titleView = (TextView) findViewById(R.id.playerTitle);

	TextView statusView = (TextView) findViewById(R.id.playerStatus);

	LinearLayout widget = (LinearLayout) findViewById(R.id.playerBarLayout);

	View pBar = findViewById(R.id.po_pro); // 进度

	WebView web;
	private WebSettings webSet;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Item picks are ignored while notAnimition() is false.
		if (notAnimition())
		{
			if (parent instanceof Gallery)
				handler.sendMessage(handler.obtainMessage(11, position % 7, (int) id));
			else
				handler.sendMessage(handler.obtainMessage(12, position, (int) id));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		handler.sendEmptyMessage(29);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;

		// The back key is always reported as handled, even when notAnimition() is false and no
		// message is sent. Every other key goes to the base class.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (notAnimition())
				{
					handler.sendEmptyMessage(1);
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void loadURL(String url)
	{
		// Only http or https URLs pass URLUtil.isNetworkUrl. Anything else, including null, is
		// only logged.
		if (URLUtil.isNetworkUrl(url))
		{
			if (web != null)
			{
				Application.loginTaoBao();
				// The current load is stopped before the new URL starts, so a slower earlier page
				// cannot finish after it.
				web.stopLoading();
				web.loadUrl(url);
			}
		}
		else
		{
			LogInfo.LogOut("网址不合法..");
		}
	}
}
