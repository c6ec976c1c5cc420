/*
 * Counts a TextView's amount up from zero to a given number over 300 ms and shows it after a yuan
 * sign.
 */
package com.lanvolin.squirrelaccountbook.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.utils.Utils;

public class NumberAnim extends Animation {
    private double mNum;
    private TextView mView;
    private long mDurationMillis = 300;
    public NumberAnim(TextView view, double num) {
        mView = view;
        mNum = num;
        setDuration(mDurationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A target of 120 at time 0.5 passes the string "60.0" to Utils.formatMoney for this
        // frame.
        mView.setText("¥ " + Utils.formatMoney(mNum*interpolatedTime + ""));
        mView.invalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
