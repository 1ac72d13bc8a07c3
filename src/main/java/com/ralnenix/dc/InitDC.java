package com.ralnenix.dc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ralnenix.radio.R;

/**
 * The splash shown while the data loads: the start picture with the logo over it.
 */
public class InitDC extends BaseDC
{
	public InitDC(Context context)
	{
		super(context, null);
		ImageView init = new ImageView(context);
		init.setImageResource(R.drawable.init);
		// FIT_XY stretches the start picture to fill the screen whatever its aspect ratio.
		init.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(init, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.logo);
		// Added second so it draws over the picture, centred at its own size.
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * The splash takes no clicks.
	 */
	@Override
	public void onClicked(View v)
	{
	}
}
