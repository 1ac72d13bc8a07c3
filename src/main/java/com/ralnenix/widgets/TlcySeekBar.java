/*
 * Draws a horizontal bar from three bitmaps scaled to a given width, and turns a released touch
 * into a seek percentage. init must run before the first draw, since onDraw reads the bitmaps and
 * sizes it sets. onPlaying and onDowning store the two percentages and redraw. A release moves the
 * thumb and passes the clamped percentage to the listener.
 */
package com.ralnenix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Progress bar of the local player: the played part over the background, with a thumb at the
 * playing point. A touch seeks, but not past the part already downloaded.
 */
public class TlcySeekBar extends View {
	/**
	 * Optional: when it is null, a release still moves the thumb.
	 */
	OnSeekListener onSeekListener;
	int seekHeight;
	int seekWidth;
	Bitmap bg;
	Bitmap fg;
	Bitmap thumb;
	float Scale;
	/** Percentages 0..100. */
	int playing = 0;
	/**
	 * Caps how far a touch may seek, and never lets it go past 100.
	 */
	int downing = 0;

	public TlcySeekBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void init(int bgId, int fgId, int thumbId, int width) {
		bg = BitmapFactory.decodeResource(getResources(), bgId);
		fg = BitmapFactory.decodeResource(getResources(), fgId);
		thumb = BitmapFactory.decodeResource(getResources(), thumbId);
		// Scaled against a 480 px reference width, as TlcyVolumeBar.
		Scale = (float) width / (float) 480;
		seekHeight = (int) (Math.max(bg.getHeight(), thumb.getHeight()) * Scale);
		seekWidth = (int) (bg.getWidth() * Scale);
	}

	public int getSeekWidth() {
		return seekWidth;
	}

	public int getSeekHeight() {
		return seekHeight;
	}

	public void onDowning(int per) {
		downing = per;
		invalidate();
	}

	public void onPlaying(int per) {
		playing = per;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the bar vertically: with seekHeight 45 and a bar 30 high, top is 7.
		int top = (seekHeight - (int) (bg.getHeight() * Scale)) / 2;
		Rect bar = new Rect(0, top, seekWidth, top + (int) (bg.getHeight() * Scale));
		canvas.drawBitmap(bg, null, bar, null);
		int x = playing * seekWidth / 100;
		canvas.save();
		canvas.clipRect(new Rect(0, 0, x, seekHeight));
		canvas.drawBitmap(fg, null, bar, null);
		canvas.restore();
		int thumbWidth = (int) (thumb.getWidth() * Scale);
		// Centres the thumb on x but keeps it inside the bar: with a 45 px thumb, x 300 gives left
		// 277, playing 0 gives 0 and playing 100 gives 555.
		int left = Math.min(Math.max(x - thumbWidth / 2, 0), seekWidth - thumbWidth);
		canvas.drawBitmap(thumb, null, new Rect(left, 0, left + thumbWidth, (int) (thumb.getHeight() * Scale)), null);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// The touched point as 0..100 of the width, no further than the downloaded part.
			int per = (int) (event.getX() * 100 / seekWidth);
			// For example, a touch at x 450 on a 600 px bar gives 75, which drops to 60 when
			// downing is 60; a touch left of the bar gives 0.
			per = Math.min(Math.max(per, 0), Math.min(downing, 100));
			playing = per;
			invalidate();
			if (onSeekListener != null) {
				onSeekListener.onSeek(per);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		// Returning true for every action consumes the down that starts the gesture, so the up
		// that seeks is still delivered.
		return true;
	}

	public void setOnSeekListener(OnSeekListener l) {
		onSeekListener = l;
	}

	public interface OnSeekListener {
		void onSeek(int per);
	}
}
