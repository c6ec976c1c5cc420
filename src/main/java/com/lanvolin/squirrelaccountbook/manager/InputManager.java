/*
 * Drives the new-entry page inside AccountInputActivity, with the date kept as the day string
 * MeApplication.MAIN_CURRECT_TIME rather than a timestamp. The constructor registers this object
 * as the input grid's category listener and installs a calendar listener that updates the shared
 * day on both this page and the list page. init resets the amount and global type, setTypetext
 * syncs the label and category with that type, and setTime shows the day; save turns the typed
 * amount into a row and hands off to an exit screen.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.content.Intent;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitRepairActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarMainAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.dialog.CalendarMainDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记账录入页面: a new record in the current book, dated MeApplication.MAIN_CURRECT_TIME (the day
 * shown on the list page; CalendarMainDialog changes it for both pages).
 */
public class InputManager extends BaseInputManager {

	/**
	 * The concrete host, kept typed so its initTypeView and initBookSelect are called without
	 * casting.
	 */
	private AccountInputActivity mInput;

	public InputManager(AccountInputActivity activity) {
		super(activity);
		mInput = activity;
		AccountTypeAdapter.setInputOnAccountTypeViewClickListener(this);
		CalendarMainAdapter.setOnMainCalenderClickListener(new OnCalenderClickListener() {
			@Override
			public void OnCalenderClick(String ymd) {
				// Global day shared with the list page; changing it here also moves the list
				// page's date.
				MeApplication.MAIN_CURRECT_TIME = ymd;
				setTime();
				AccountMainActivity.INSTENCE.setTime();
			}
		});
	}

	/**
	 * Starts an empty expense entry; the activity then shows the expense grid. The entry page is
	 * never opened on a record, so info is not used (it is always null).
	 */
	public void init(OtherAccountInfo info) {
		// Only the global type is reset here; mType catches up in setTypetext.
		MeApplication.COSTTYPE = 0;
		// Clears the amount left from a previous entry.
		mMoney = "";
		showMoney();
	}

	/** After the grid was rebuilt for MeApplication.COSTTYPE: its label, and no category yet. */
	public void setTypetext() {
		mType = MeApplication.COSTTYPE;
		showType();
		clearCategory();
	}

	public void setTime() {
		mTv_date.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
	}

	@Override
	protected void showTypeView(int type) {
		mInput.initTypeView(type);
	}

	@Override
	protected void showBookSelect() {
		mInput.initBookSelect();
	}

	@Override
	protected void showCalendar() {
		mInput.startActivity(new Intent(mInput, CalendarMainDialog.class).putExtra("date",
				MeApplication.MAIN_CURRECT_TIME));
	}

	/**
	 * Saves at the chosen day and the current time of day, refreshes the list page, then leaves
	 * for ExitActivity (today's record: look, again, or exit after 3 s) or ExitRepairActivity (a
	 * record for another day, extra "time"). Both restart MainActivity, so it is closed here.
	 */
	@Override
	protected void save() {
		if (!check()) {
			return;
		}
		String date = MeApplication.MAIN_CURRECT_TIME;
		// The chosen day plus the current clock time, so a past day picked at 09:30:00 saves at
		// 09:30:00 on that day.
		long time = Utils.parseDate(date + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		// No text, picture or auto flag on this page, so the upload's photoName is empty.
		if (!addAccount(time, "", "", "", 0)) {
			Toast.makeText(mInput, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears the amount before leaving, so the keypad starts empty if the page is shown again.
		mMoney = "";
		showMoney();
		AccountMainActivity.INSTENCE.initCircleView();
		AccountMainActivity.INSTENCE.initListView();
		Intent intent;
		// Compares the chosen day with today's day string through the same parser, so clock time
		// plays no part.
		if (Utils.parseDate1(date) == Utils.parseDate1(Utils.ymd.format(new Date()))) {
			intent = new Intent(mInput, ExitActivity.class);
		} else {
			intent = new Intent(mInput, ExitRepairActivity.class).putExtra("time", date);
		}
		MainActivity.INSTENCE.startActivity(intent);
		MainActivity.INSTENCE.finish();
	}
}
