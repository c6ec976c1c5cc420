/*
 * Shrinks a view's layout width from its measured width to zero over 300 ms, rewriting the width
 * on every frame and asking for a new layout.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HonDeleteScalaAnim extends Animation {
    private long mDurationMillis = 300;
    private int mInitialWidth;
    private View mView;

    public HonDeleteScalaAnim(View view) {
        mView = view;
        // The view must already have been measured, or the starting width is 0 and nothing visibly
        // shrinks.
        mInitialWidth = mView.getMeasuredWidth();
        this.setDuration(mDurationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // Width 300 at time 0.25 gives 300 - 75 = 225, and time 1 gives 0.
        layoutParams.width = mInitialWidth - (int)(mInitialWidth*interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {return true;}
}
