/*
 * A horizontal volume bar that draws an empty bitmap and, over it, the full bitmap clipped to the
 * fraction per of its width. Touches set per from the finger's X, clamped to 0..1. The value is
 * reported through onVolume while moving and through onSaveVolume on release or cancel. init must
 * run before the first draw.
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

public class TlcyVolumeBar extends View {
	OnVolumeListener onVolumeListener;
	int volumeHeight;
	int volumeWidth;
	Bitmap empty;
	Bitmap full;
	float Scale;
	float per = -1;

	public TlcyVolumeBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TlcyVolumeBar(Context context) {
		super(context);
	}

	public void init(int emptyId, int fullId, int width) {
		empty = BitmapFactory.decodeResource(getResources(), emptyId);
		full = BitmapFactory.decodeResource(getResources(), fullId);
		// Bitmaps are scaled against a 480-wide reference: a width of 720 gives a Scale of 1.5, so
		// a 200 px bitmap becomes 300 px.
		Scale = (float) width / (float) 480;
		volumeHeight = (int) (full.getHeight() * Scale);
		volumeWidth = (int) (full.getWidth() * Scale);
		// At 10 the clip reaches past the bar, so the full bitmap shows whole until a touch or
		// setVolume changes it.
		per = 10;
	}

	/**
	 * The value is stored as given, with no clamping, and reported only to onVolume, not to
	 * onSaveVolume.
	 */
	public void setVolume(float per) {
		this.per = per;
		if (onVolumeListener != null) {
			onVolumeListener.onVolume(this.per);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(empty, null, new Rect(0, 0, volumeWidth, volumeHeight), null);
		canvas.clipRect(new Rect(0, 0, (int) (per * volumeWidth), volumeHeight));
		canvas.drawBitmap(full, null, new Rect(0, 0, volumeWidth, volumeHeight), null);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			onStartTrackingTouch();
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouchEvent(event);
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			break;
		// Cancel skips tracking, so the value from the last move is the one that gets saved.
		case MotionEvent.ACTION_CANCEL:
			onStopTrackingTouch();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	void onStartTrackingTouch() {

	}

	void trackTouchEvent(MotionEvent event) {
		// Example: with volumeWidth 300, an X of 150 gives 0.5, and an X of -20 is clamped to 0.
		per = event.getX() / volumeWidth;
		if (per > 1) {
			per = 1;
		}
		if (per < 0) {
			per = 0;
		}
		invalidate();
		if (onVolumeListener != null) {
			onVolumeListener.onVolume(per);
		}
	}

	void onStopTrackingTouch() {
		if (onVolumeListener != null) {
			onVolumeListener.onSaveVolume(per);
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		throw new UnsupportedOperationException("Use setOnSeekListener(OnSeekListener l) please!");
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		throw new UnsupportedOperationException("Use setOnSeekListener(OnSeekListener l) please!");
	}

	public void setOnVolumeListener(OnVolumeListener l) {
		onVolumeListener = l;
	}

	public int getVolumeHeight() {
		return volumeHeight;
	}

	public int getVolumeWidth() {
		return volumeWidth;
	}

	public interface OnVolumeListener {
		void onVolume(float per);

		void onSaveVolume(float per);
	}
}
