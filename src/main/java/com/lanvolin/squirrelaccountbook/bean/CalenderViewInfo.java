/*
 * Holds one cell's day text and whether it is selected.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One day cell of the period picker (days 1-28).
 */
public class CalenderViewInfo {
	private String day;
	private boolean sel;

	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public boolean isSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}
}
