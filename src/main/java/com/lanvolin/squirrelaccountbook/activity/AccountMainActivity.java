/*
 * Main ledger page: shows the selected date and a money label, a ring chart and summary for the
 * current account book, and an entry list loaded by an AccountListManager task. The selected day
 * lives in MeApplication.MAIN_CURRECT_TIME. A calendar pick writes it, updates the label, tells
 * AccountInputActivity to refresh its time, rebuilds the ring and summary, and scrolls the list.
 * Clicks open the drawer, the chart screen or the calendar dialog. onCreate runs initView first
 * because the later steps use its text views, and scroll depends on initListView having created
 * listManager.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.dialog.CalendarDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.manager.CircleRingManager;
import com.lanvolin.squirrelaccountbook.manager.DateSummarizingManager;
import com.lanvolin.squirrelaccountbook.manager.MainDrawerManager;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.MultiDirectionSlidingDrawer;
import com.umeng.analytics.MobclickAgent;

public class AccountMainActivity extends Activity implements OnClickListener,
		OnCalenderClickListener, OnTouchListener {

	public static AccountMainActivity INSTENCE;
	private TextView mTv_date, mTv_money;
	private ImageView mIv_more, mIv_chart, mIv_up;
	/**
	 * Static, so it refers to the drawer of the most recently created instance.
	 */
	public static MultiDirectionSlidingDrawer mdrawer;
	private AccountListManager listManager;
	private DateSummarizingManager summarizingManager;// 汇总View
	private MainDrawerManager drawerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_ac_accountmain);
		INSTENCE = this;
		initView();
		initCircleView();
		initListView();
	}

	private void initView() {
		mdrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		mTv_date = (TextView) findViewById(R.id.main_tv_calader);
		mTv_money = (TextView) findViewById(R.id.main_tv_money);
		mIv_more = (ImageView) findViewById(R.id.main_iv_more);
		mIv_chart = (ImageView) findViewById(R.id.main_iv_table);
		mIv_up = (ImageView) findViewById(R.id.main_iv_up);
		mTv_date.setOnClickListener(this);
		mTv_money.setOnClickListener(this);
		mIv_more.setOnClickListener(this);
		mIv_chart.setOnClickListener(this);
		// The first display goes through Utils.formatDate; later updates instead show the raw
		// string with its first five characters dropped.
		mTv_date.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
		// Registered through a static setter on CalendarAdapter, so calendar clicks reach this
		// activity's OnCalenderClick.
		CalendarAdapter.setOnCalenderClickListener(this);

		// Built with MainActivity.INSTENCE rather than this activity, so MainActivity must have
		// been created first.
		drawerManager = new MainDrawerManager(MainActivity.INSTENCE);
		drawerManager.init();
		// Built here and then rebuilt by initCircleView, which onCreate also calls.
		summarizingManager = new DateSummarizingManager(this);
		summarizingManager.init();

	}

	@SuppressLint("UseValueOf")
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.main_iv_more:// 打开更多
			drawerManager.openDrawer();
			break;
		case R.id.main_iv_table:
			// The parent activity is used as the context, so this screen is expected to run
			// embedded inside one.
			intent = new Intent(getParent(), ChartActivity.class);
			startActivity(intent);
			// Logs an analytics event for each chart-button click.
			MobclickAgent.onEvent(this, "chartbuttonclick");
			break;
		case R.id.main_tv_calader:// 打开日历
			startActivity(new Intent(getParent(), CalendarDialog.class).putExtra("date",
					MeApplication.MAIN_CURRECT_TIME));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnCalenderClick(String string) {
		// The string must have at least five characters for substring(5), and
		// AccountInputActivity.INSTENCE must already exist.
		MeApplication.MAIN_CURRECT_TIME = string;
		mTv_date.setText(string.substring(5));
		AccountInputActivity.INSTENCE.setTime();
		initCircleView();
		scroll();
	}

	public void initCircleView() {
		// A new ring manager is created on each call and not kept.
		CircleRingManager circleRingManager = new CircleRingManager(this,
				MeApplication.CURRECTACCOUNTBOOK);
		circleRingManager.init();
		summarizingManager = new DateSummarizingManager(this);
		summarizingManager.init();
	}

	public void initListView() {
		initListView(0);
	}

	public void initListView(int colortype) {
		// Set before each new task starts; the flag is static on AccountListManager.
		AccountListManager.refesh = true;
		listManager = new AccountListManager(this,
				MeApplication.CURRECTACCOUNTBOOK, colortype);
		// Hands both labels to the task, money first and date second.
		listManager.execute(new TextView[] { mTv_money, mTv_date });
	}

	public void scroll() {
		listManager.scroll();
	}

	public void setTime() {
		// Same refresh as OnCalenderClick, but it neither writes the time nor notifies the input
		// screen, so the caller must have set MAIN_CURRECT_TIME already.
		mTv_date.setText(MeApplication.MAIN_CURRECT_TIME.substring(5));
		initCircleView();
		scroll();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the finger moves, the ancestors of mIv_up's great-grandparent are told not to
		// intercept, so a drag is not taken over by outer scrolling. The lock is lifted on
		// ACTION_UP. Returning false leaves the event to other handlers.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mIv_up.getParent().getParent().getParent()
					.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			mIv_up.getParent().getParent().getParent()
					.requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return false;
	}
}
