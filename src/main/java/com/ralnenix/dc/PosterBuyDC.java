/*
 * Shows a goods item's buy page in a WebView and reports the user's taps to the owning handler as
 * messages instead of acting on them. The radio switch keeps its state in its tag: changeSwitch
 * sets the tag and the look, isPlaying reads the tag, and a click asks for the opposite state.
 * recycle tears the WebView down.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnenix.manager.PosterManager;
import com.ralnenix.radio.R;
import com.ralnenix.utils.LogInfo;

/**
 * The buy page of a goods item: the item's page in a WebView, with back and the radio switch.
 */
public class PosterBuyDC extends BaseDC
{
	/**
	 * Field initializers run after the superclass constructor returns, so these lookups find the
	 * views only if that constructor has already set up the layout.
	 */
	Button back = (Button) findViewById(R.id.buy_back);

	Button radio_switch = (Button) findViewById(R.id.radio_switch);

	WebView web = (WebView) findViewById(R.id.buy_webView);

	public PosterBuyDC(Context context, int widgetResId, Handler handler)
	{
		super(context, widgetResId, handler);
		back.setOnClickListener(this);
		radio_switch.setOnClickListener(this);
		WebSettings webSet = web.getSettings();
		webSet.setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false keeps link loads inside this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Each finished page load sends the dismiss message.
				PosterBuyDC.this.handler.sendEmptyMessage(PosterManager.MSG_DISMISS_DIALOG);
			}
		});
	}

	@Override
	public void onClicked(View v)
	{
		switch (v.getId())
		{
		case R.id.buy_back:
			handler.sendEmptyMessage(PosterManager.MSG_BACK);
			break;
		case R.id.radio_switch:
			if (isPlaying())
			{
				handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PAUSE_FROM_POST_BUY);
			}
			else
			{
				handler.sendEmptyMessage(PosterManager.MSG_RADIO_SWITCH_PLAY_FROM_POST_BUY);
			}
			break;
		}
	}

	public boolean isPlaying()
	{
		// A null tag counts as not playing, so until changeSwitch is first called a click sends
		// the play message.
		return radio_switch.getTag() != null && !radio_switch.getTag().equals("PAUSE");
	}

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

	public void loadURL(String url)
	{
		// Only http and https URLs are loaded, as on the online player.
		if (URLUtil.isNetworkUrl(url))
		{
			web.stopLoading();
			web.loadUrl(url);
		}
		else
		{
			LogInfo.LogOut("网址不合法..");
		}
	}

	public void recycle()
	{
		// After destroy the WebView must not be used again, so loadURL must not follow this call.
		web.stopLoading();
		web.destroy();
	}
}
