/*
 * Receives the new and previous horizontal and vertical scroll offsets, in that order.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * Forwards ScrollView.onScrollChanged.
 */
public interface OnScrollViewScrollListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
