/*
 * Plain holder for one cell: its text, whether it is today and whether it is selected.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One cell of a month calendar. day is "" for the blank cells before the 1st.
 */
public class CalenderInfo {
	private String day;
	private boolean today;
	private boolean sel;

	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public boolean isToday() {
		return today;
	}
	public void setToday(boolean today) {
		this.today = today;
	}
	public boolean isSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}
}
