package com.ralnenix.engine;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.InitDC;
import com.ralnenix.manager.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen stack: one screen shows at a time, the main screen at the root. Entering and going
 * back slide the screens; while a slide runs no other move is taken.
 */
public class DCEngine
{
	public enum AnimationStyle
	{
		fromLeft, fromRight
	}

	/**
	 * Slide length in milliseconds; finish waits the same time to clear animating, so both must
	 * stay equal.
	 */
	private static final int	DURATION	= 300;

	private final ViewAnimator	contentView;
	/**
	 * The top is the last element; contentView's children follow the same order, except that a
	 * popped screen stays a child until its slide ends.
	 */
	private final List<BaseDC>	stack		= new ArrayList<BaseDC>();
	private final Handler		handler		= new Handler();
	private boolean				animating	= false;

	public DCEngine(Context context)
	{
		contentView = new ViewAnimator(context);
	}

	public ViewAnimator getContentView()
	{
		return contentView;
	}

	/** Shows the splash alone. */
	public void setInitDC(InitDC dc)
	{
		// The splash is not put on the stack, so top() is null until setMainDC.
		stack.clear();
		contentView.removeAllViews();
		contentView.addView(dc);
	}

	/** Replaces the splash with the main screen, the root of the stack. */
	public void setMainDC(BaseDC dc)
	{
		stack.clear();
		contentView.removeAllViews();
		stack.add(dc);
		contentView.addView(dc);
		contentView.setDisplayedChild(0);
		dc.setShown(true);
		dc.onShow();
	}

	public boolean notAnimition()
	{
		return !animating;
	}

	/**
	 * Puts dc on top; a screen already lower in the stack is moved up, not added twice. False
	 * while a slide runs or when dc is already on top.
	 */
	public boolean enterDC(final BaseDC dc, AnimationStyle style)
	{
		// Refused during a slide so two moves never overwrite each other's in and out animations.
		if (animating || top() == dc)
			return false;
		BaseDC last = top();
		// A screen already lower down is taken out of both the stack and the animator first, so it
		// appears only once.
		if (stack.remove(dc))
			contentView.removeView(dc);
		stack.add(dc);
		contentView.addView(dc);
		slide(style, true);
		// The animations are set before the displayed child changes, so this change slides.
		contentView.setDisplayedChild(contentView.getChildCount() - 1);
		if (last != null)
			last.setShown(false);
		dc.setShown(true);
		dc.onShow();
		finish(new Runnable()
		{
			public void run()
			{
				send(dc, BaseManager.MSG_ENTER_IN_END);
			}
		});
		return true;
	}

	/** Pops the top screen; false at the root. */
	public boolean back(AnimationStyle style)
	{
		// False only at the root; during a slide it returns true without popping, so the press is
		// still consumed.
		if (stack.size() <= 1)
			return false;
		if (animating)
			return true;
		pop(style);
		return true;
	}

	/** Leaves the screens of the top screen's manager. */
	public void quit(AnimationStyle style)
	{
		if (animating || stack.size() <= 1)
			return;
		Handler owner = top().getHandler();
		// Drops the top's same-handler screens beneath it without animation, stopping above the
		// root, then pops once so only one slide shows. Example: [main, A1, A2, A3], all A,
		// becomes [main, A3] and then [main].
		while (stack.size() > 2 && stack.get(stack.size() - 2).getHandler() == owner)
		{
			contentView.removeView(stack.remove(stack.size() - 2));
		}
		pop(style);
	}

	/** Drops the screen under the top one. */
	public void removeLastDC()
	{
		// Not animated; with two screens this drops the root, leaving the top alone.
		if (stack.size() > 1)
			contentView.removeView(stack.remove(stack.size() - 2));
	}

	private void pop(AnimationStyle style)
	{
		final BaseDC out = stack.remove(stack.size() - 1);
		final BaseDC in = top();
		slide(style, false);
		// The screen below is still a child, so indexOfChild finds it.
		contentView.setDisplayedChild(contentView.indexOfChild(in));
		out.setShown(false);
		in.setShown(true);
		in.onShow();
		finish(new Runnable()
		{
			public void run()
			{
				// The leaving screen stays a child until now so its out animation has a view to
				// draw.
				contentView.removeView(out);
				send(out, BaseManager.MSG_BACK_OUT_END);
				send(in, BaseManager.MSG_BACK_IN_END);
			}
		});
	}

	private BaseDC top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Entering slides the new screen in from the style's side; going back slides the other way. */
	private void slide(AnimationStyle style, boolean enter)
	{
		// fromLeft gives +1: entering, the new screen starts one parent width to the right and the
		// old one leaves to the left; going back mirrors both.
		float from = style == AnimationStyle.fromLeft ? 1f : -1f;
		if (!enter)
			from = -from;
		contentView.setInAnimation(translate(from, 0));
		contentView.setOutAnimation(translate(0, -from));
	}

	private Animation translate(float fromX, float toX)
	{
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		a.setDuration(DURATION);
		return a;
	}

	/** The slide ends after its duration, whether or not the views were drawn. */
	private void finish(final Runnable end)
	{
		// Set before posting; end runs after the flag clears, so end may start another move.
		animating = true;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				animating = false;
				end.run();
			}
		}, DURATION);
	}

	private void send(BaseDC dc, int what)
	{
		// Screens without a handler get no end messages.
		if (dc.getHandler() != null)
			dc.getHandler().sendEmptyMessage(what);
	}
}
