/*
 * Lays out a handle and a content view and moves both vertically to show or hide the content.
 * open, close and toggle set the target state at once and animate mFraction toward 1 or 0. Every
 * animation frame runs applyFraction, which shifts both children by translation only, so sliding
 * needs no new layout. Layout places both children in the open position, and each layout pass
 * reapplies the current fraction.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer that slides its content down from the top. The first child is the handle and the second
 * the content; the handle hangs centered under the content. Closed, the content is pushed up out
 * of sight and only the handle shows at the top; a click on the handle opens or closes it.
 * Touches outside the two children fall through to the views below.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int DURATION = 300;

	/**
	 * Flips as soon as open or close is called, while mFraction is still moving.
	 */
	private boolean mOpened;
	/** 0 closed, 1 open */
	private float mFraction;
	private ValueAnimator mAnimator;

	public MultiDirectionSlidingDrawer(Context context) {
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires at least two children: the handle as child 0 and the content as child 1.
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		mOpened = true;
		slideTo(1);
	}

	public void close() {
		mOpened = false;
		slideTo(0);
	}

	public void toggle() {
		if (mOpened) {
			close();
		} else {
			open();
		}
	}

	private void slideTo(float fraction) {
		if (mAnimator != null) {
			// A running slide is stopped and the new one starts from the current mFraction, so
			// reversing midway continues from where the drawer is.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mFraction, fraction);
		// Every slide takes 300 ms, whatever distance is left.
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFraction = (Float) animation.getAnimatedValue();
				applyFraction();
			}
		});
		mAnimator.start();
	}

	/** Shifts handle and content up by the part of the content that is closed. */
	private void applyFraction() {
		// With content 400 px high, fraction 0 gives -400, which lifts the handle from y = 400 to
		// the top. Fraction 0.5 gives -200.
		float offset = -getChildAt(1).getHeight() * (1 - mFraction);
		getChildAt(0).setTranslationY(offset);
		getChildAt(1).setTranslationY(offset);
	}

	/** The content gets the height left under the handle; match_parent fills it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View handle = getChildAt(0);
		View content = getChildAt(1);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		// Example: 1000 px offered and an 80 px handle leave up to 920 px for the content, passed
		// on with the parent's mode.
		int height = MeasureSpec.getSize(heightMeasureSpec) - handle.getMeasuredHeight();
		measureChild(content, widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.getMode(heightMeasureSpec)));
		setMeasuredDimension(getDefaultSize(content.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(content.getMeasuredHeight() + handle.getMeasuredHeight(), heightMeasureSpec));
	}

	/** Lays both children out in the open position; applyFraction moves them. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View handle = getChildAt(0);
		View content = getChildAt(1);
		int width = r - l;
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		int left = (width - handle.getMeasuredWidth()) / 2;
		handle.layout(left, content.getMeasuredHeight(), left + handle.getMeasuredWidth(),
				content.getMeasuredHeight() + handle.getMeasuredHeight());
		// Reapplied here because the content height is known only after layout. With mFraction at
		// 0, the drawer first appears closed.
		applyFraction();
	}
}
