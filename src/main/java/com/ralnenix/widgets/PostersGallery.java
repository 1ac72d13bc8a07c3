/*
 * A Gallery that turns each fling into a single D-pad left or right step and, when a listener is
 * set, reports taps by screen quadrant. Touch handling records the down point and tracks raw X
 * across move events to tell taps from drags. On release it maps the down point to one of the four
 * PLACE_ constants. The base Gallery still receives every event.
 */
package com.ralnenix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PostersGallery extends Gallery {
	/**
	 * moveCount counts move events since the last release or cancel; start and end hold the raw X
	 * of the first and latest of them.
	 */
	int moveCount;
	float start, end;
	public static final int PLACE_LEFT_TOP = 0;
	public static final int PLACE_RIGHT_TOP = 1;
	public static final int PLACE_LEFT_BOTTOM = 2;
	public static final int PLACE_RIGHT_BOTTOM = 3;

	public PostersGallery(Context context, AttributeSet attributeSet, OnPostersGalleryLitener listener) {
		super(context, attributeSet);
		this.listener = listener;
	}

	public PostersGallery(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.listener = null;
	}

	OnPostersGalleryLitener listener;

	public void setPosterListener(OnPostersGalleryLitener listener) {
		this.listener = listener;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	float downX, downY;
	int gWidth, gHight;

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		if (listener == null) {
			result = super.onTouchEvent(event);
		} else {
			gWidth = getWidth() / 2;
			gHight = getHeight() / 2;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Only treat it as a tap when the finger barely moved horizontally
				if (Math.abs(Math.abs(start) - Math.abs(end)) < 5) {
					// If no move event arrives, start and end are both 0 and the tap test passes.
					// Views taller than 560 px ignore a 60 px band at top and bottom: height 700
					// gives gHight 350, so downY 200 maps to top, 400 to bottom, and 30 or 650 to
					// nothing.
					if (gHight > 280) {
						if (downX < gWidth) {
							if (downY < gHight && downY > 60) {
								listener.OnClickPlace(PLACE_LEFT_TOP);
							} else if (downY > gHight && downY < gHight * 2 - 60) {
								listener.OnClickPlace(PLACE_LEFT_BOTTOM);
							}
						} else {
							if (downY < gHight && downY > 60) {
								listener.OnClickPlace(PLACE_RIGHT_TOP);
							} else if (downY > gHight && downY < gHight * 2 - 60) {
								listener.OnClickPlace(PLACE_RIGHT_BOTTOM);
							}
						}
					} else {
						if (downX < gWidth) {
							if (downY < gHight) {
								listener.OnClickPlace(PLACE_LEFT_TOP);
							} else {
								listener.OnClickPlace(PLACE_LEFT_BOTTOM);
							}
						} else {
							if (downY < gHight) {
								listener.OnClickPlace(PLACE_RIGHT_TOP);
							} else {
								listener.OnClickPlace(PLACE_RIGHT_BOTTOM);
							}
						}
					}
				}
				start = 0;
				end = 0;
				moveCount = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				start = 0;
				end = 0;
				moveCount = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				if (moveCount == 0) {
					start = event.getRawX();
					// A single move ends where it starts, so a jittery tap still counts.
					end = start;

				} else {
					end = event.getRawX();
				}
				moveCount++;
				break;
			default:
				break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public interface OnPostersGalleryLitener {
		public void OnClickPlace(int place);
	}
}
