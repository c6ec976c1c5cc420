/*
 * Animates a view's layout width from the width it has when the animation is built to a target
 * length over 300 ms, writing the new width on every frame and asking for a new layout.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AppearScalaAnim extends Animation {
    private long mDurationMillis = 300;
    private int mStartLength;
    private int mGoalLength;
    private View mView;
    public AppearScalaAnim(View view, int length) {
        mView = view;
        mGoalLength = length;
        // Read once here, so an animation built before the view is laid out starts from 0.
        mStartLength = mView.getWidth();
        this.setDuration(mDurationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // Linear blend: start 40, goal 240 and time 0.5 give 40 + 100 = 140.
        layoutParams.width =
                mStartLength + (int) ((mGoalLength - mStartLength)*(interpolatedTime));
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
