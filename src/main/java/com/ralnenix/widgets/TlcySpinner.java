package com.ralnenix.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the chosen label; a tap opens the list of labels to choose from. Each label stands for
 * the value at the same index.
 */
public class TlcySpinner extends View {
	String[] labels;
	String[] values;
	int index;
	String button;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TlcySpinner(Context context, AttributeSet attr) {
		super(context, attr);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
	}

	/**
	 * labels and values must be the same length, with index inside both. onDraw and
	 * getSelectedValue index them with no check.
	 */
	public void init(String[] labels, String[] values, int index) {
		this.labels = labels;
		this.values = values;
		this.index = index;
		invalidate();
	}

	/** The label of the dialog's button that closes it without a choice. */
	public void setButton(String button) {
		this.button = button;
	}

	/**
	 * Call only after init.
	 */
	public String getSelectedValue() {
		return values[index];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labels != null) {
			// The baseline at half of height plus text size roughly centres the text: height 48
			// and size 24 give 36.
			canvas.drawText(labels[index], 8, (getHeight() + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && labels != null) {
			// Opens on the lifting of the finger. A choice replaces index and closes the dialog;
			// the negative button leaves index as it was.
			new AlertDialog.Builder(getContext()).setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					index = which;
					invalidate();
					dialog.dismiss();
				}
			}).setNegativeButton(button, null).show();
		}
		// Consumes every action so that ACTION_UP reaches this view.
		return true;
	}
}
