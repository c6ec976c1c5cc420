/*
 * Runs as an activity showing a month grid through a CalendarEditAdapter, starting from the intent
 * extra "date" written as year, 年, month, 月, day, 日. onCreate wires the views, parses the extra
 * into mYear, mMonth and mDay, and redraws through initDate. Every handler (month arrows, the
 * today label, a year picked from the popup) changes those fields first and then calls initDate.
 * The year popup shows ten years at a time and can page backward or forward by ten.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarEditAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarYearAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历类
 */
public class CalendarEditDialog extends Activity implements View.OnClickListener{
	private GridView mGv_days;
	private TextView mTv_year;
	private TextView mTv_month;
	private TextView mTv_today;
	private ImageView mIv_leftMonth;
	private ImageView mIv_rightMonth;
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private CalendarEditAdapter mAdapter;
	private PopupWindow mYearPop;
	private CalendarYearAdapter mYearadapter;
	private List<Integer> mYearList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);
		initView();
		initNowData();
		initDate();
	}

	private void initView() {
		mTv_year = (TextView) findViewById(R.id.calender_tv_year);
		mTv_today = (TextView) findViewById(R.id.calender_tv_today);
		mTv_month = (TextView) findViewById(R.id.calender_tv_month);	
		mIv_leftMonth = (ImageView) findViewById(R.id.calender_iv_leftmonth);
		mIv_rightMonth = (ImageView) findViewById(R.id.calender_iv_rightmonth);
		mGv_days = (GridView) findViewById(R.id.calender_gv_days);
		
		// 准备好后面要用的数据
		mYearList = new ArrayList<Integer>();
		mYearadapter = new CalendarYearAdapter(CalendarEditDialog.this, mYearList);
		
		mTv_year.setOnClickListener(this);
		mIv_leftMonth.setOnClickListener(this);
		mIv_rightMonth.setOnClickListener(this);
		mTv_today.setOnClickListener(this);
		
		mAdapter = new CalendarEditAdapter(CalendarEditDialog.this);
		mGv_days.setAdapter(mAdapter);
		mGv_days.setSelected(false);
	}

	/**
	 * Must follow any change to the three date fields: it rewrites the year and month labels and
	 * passes all three values to the adapter.
	 */
	private void initDate() {

		mTv_year.setText("" + mYear);
		mTv_month.setText(mMonth + "月");
		
		mAdapter.refrechGradview(mYear,mMonth,mDay);
	}

	/**
	 * Splits the extra at 年, 月 and 日 and parses each piece as an int. A missing extra, a missing
	 * separator or non-digit text throws here.
	 */
	private void initNowData() {
		String nowTime = getIntent().getStringExtra("date");
		// 处理好日期的转换
		mYear = Integer.parseInt(nowTime.substring(0, nowTime.indexOf("年")));
		mMonth = Integer.parseInt(nowTime.substring(nowTime.indexOf("年")+1, nowTime.indexOf("月")));
		mDay = Integer.parseInt(nowTime.substring(nowTime.indexOf("月")+1, nowTime.indexOf("日")));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_tv_year:
			if (mYearPop != null && mYearPop.isShowing()) {
				dissmessPop();
			} else {
				showPopWindow();
			}
			break;
		// Reloads the intent's date rather than reading the clock, then calls todayClick on the
		// adapter after redrawing.
		case R.id.calender_tv_today:
			initNowData();
			initDate();
			mAdapter.todayClick();
			break;
		case R.id.calender_iv_leftmonth:
			// Leaving month 1 gives 0, which wraps to 12 and moves back a year; leaving 12 gives
			// 13, which wraps to 1 and moves on a year. The day is kept as is.
			mMonth--;
			if(mMonth == 0){
				mMonth =12;
				mYear--;
			}
			initDate();
			break;
		case R.id.calender_iv_rightmonth:
			mMonth++;
			if(mMonth == 13){
				mMonth =1;
				mYear++;
			}
			initDate();
			break;
		default:
			break;
		}
	}

	private void showPopWindow() {
		View popView = LayoutInflater.from(CalendarEditDialog.this).inflate(
				R.layout.item_pop_years, null);
		mYearPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// mYearPop is set here and cleared only by dissmessPop while the popup is showing.
		mYearPop.showAtLocation(popView, Gravity.TOP, 0, (int) getResources().getDimension(R.dimen.dimmen_35dp));
		// 初始化控件
		final GridView mPopGv = (GridView) popView.findViewById(R.id.yrars_gv_year);
		ImageView mLeft = (ImageView) popView.findViewById(R.id.yrars_iv_left);
		ImageView mRight = (ImageView) popView.findViewById(R.id.yrars_iv_right);
	 	// 初始化数据
		initPopList(mYear);
		// gv设置值
		mPopGv.setAdapter(mYearadapter);
		// The year listener is replaced on each opening. A choice overwrites mYear only, keeping
		// the month and day, then redraws and closes the popup.
		mYearadapter.setOnYearClickListener(new CalendarYearAdapter.OnYearClickListener() {
			@Override
			public void OnYearClick(String year) {
				CalendarEditDialog.this.mYear =Integer.parseInt(year);
				initDate();
				dissmessPop();
			}
		});
		
		// 左右点击事件
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取当前第一个位置的数据
				int now = (Integer) mPopGv.getAdapter().getItem(0);
				initPopList(now);
			}
		});
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取当前第一个位置的数据
				int now = (Integer) mPopGv.getAdapter().getItem(0);
				// now + 20 lands one page ahead: with 90 to 99 shown, 110 produces 100 to 109.
				initPopList(now+20);
			}
		});
		// Any touch on the popup's root view closes it; returning false leaves the event
		// unconsumed.
		popView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dissmessPop();
				return false;
			}
		});
		
	}
	
	/**
	 * Clears and refills the list shared with mYearadapter with now-10 up to now-1, then notifies
	 * the adapter. For example, now = 100 yields 90 to 99.
	 */
	private void initPopList(int now){
		mYearList.clear();
		for (int i = 10; i > 0; i--) {
			mYearList.add(now-i);
		}
		mYearadapter.notifyDataSetChanged();			
	}
	
	private void dissmessPop(){
		if (mYearPop != null) {
			if (mYearPop.isShowing()) {
				mYearPop.dismiss();
				mYearPop = null;
			}
		}
	}
	
}
