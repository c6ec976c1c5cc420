/*
 * A ScrollView that passes scroll changes to an optional listener and exposes two public flags.
 * isUserTouch is true while a drag is in progress, and isScrollEnd is true when the last scroll
 * step moved at most one pixel. Once scrolled to the bottom, it asks the ancestor three levels up
 * to stop intercepting upward drags and lets it intercept downward ones.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lanvolin.squirrelaccountbook.interfaces.OnScrollViewScrollListener;

public class MyScrollView extends ScrollView {
    public boolean isUserTouch = false;
    public boolean isScrollEnd = false;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollViewScrollListener scrollViewScrollListener;

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (scrollViewScrollListener != null)
            scrollViewScrollListener.onScrollChanged(l, t, oldl, oldt);

        // Examples: t = 500 and oldt = 499 give true, while t = 500 and oldt = 480 give false.
        if (Math.abs(t - oldt) <= 1)
            isScrollEnd = true;
        else
            isScrollEnd = false;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollViewScrollListener(OnScrollViewScrollListener onScrollViewScrollListener)
    {
        this.scrollViewScrollListener = onScrollViewScrollListener;
    }

    private View view;
    /**
     * startY is the raw screen Y of the finger at ACTION_DOWN and is reset to 0 when the gesture
     * ends. dy is the movement since then, so a negative dy means the finger moved up.
     */
    int startY = 0;
    int dy = 0;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        view = getChildAt(0);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isUserTouch = false;
                startY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                dy = (int) ev.getRawY() - startY;
                // The content counts as at the bottom when its measured height is no more than the
                // scroll offset plus the visible height. The non-zero scroll check leaves out
                // content that fits without scrolling.
                if (view.getMeasuredHeight() <= getScrollY() + getHeight() && getScrollY() != 0) {
                    // 已滚动到底部：上滑时不让外层父控件拦截，否则交还给父控件
                    if (dy < 0) {
                        // This reaches the third ancestor directly, so it needs at least three
                        // ancestors above this view.
                        getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                isUserTouch = true;
                break;
        }

        // Every event still goes to ScrollView, so scrolling itself is unchanged.
        return super.onTouchEvent(ev);
    }

}
