/*
 * Callback from the calendar adapters; both entry-page managers register anonymous implementations
 * of it.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * A day was picked in a calendar; ymd is formatted with Utils.ymd.
 */
public interface OnCalenderClickListener {
	void OnCalenderClick(String ymd);
}
