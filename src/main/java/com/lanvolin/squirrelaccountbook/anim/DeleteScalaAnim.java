/*
 * Changes the layout height on each frame instead of applying a scale, so the rows below move up
 * while the row shrinks.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapses a deleted row: shrinks the view's layout height from its measured height down to 0.
 */
public class DeleteScalaAnim extends Animation {
	private long mDurationMillis = 300;
	private int mInitialHeight;
	private View mView;

	public DeleteScalaAnim(View view) {
		mView = view;
		// The row is already laid out, so its measured height is the starting height.
		mInitialHeight = mView.getMeasuredHeight();
		this.setDuration(mDurationMillis);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
		// Example: starting at 120 px, interpolatedTime 0.5 gives 120 - 60 = 60, and 1 gives 0.
		layoutParams.height = mInitialHeight - (int) (mInitialHeight * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the framework that the view's bounds change while the animation runs.
		return true;
	}
}
