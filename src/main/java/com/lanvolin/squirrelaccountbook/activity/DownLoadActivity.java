/*
 * Downloads the user's data with DateDownloadService and then repairs local records. init only
 * proceeds when there is a current user and a network connection: it registers a receiver for the
 * service's broadcast, sets progress to 20 and starts the service. When the receiver gets the
 * success or the error message, it runs dateRepair and closes the screen. On success it also
 * stores the "upldatesuccess" flag. dbManger, mSpHelp and showToast are inherited.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.SpringProgressView;
import com.lanvolin.squirrelaccountbook.synchronous.DateDownloadService;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据下载恢复界面
 * 
 */
public class DownLoadActivity extends BaseActivity implements View.OnClickListener {

	private SpringProgressView mPb_main;
	private TextView mTv_progress_text;
	private ImageView mIv_gif;
	private UpDateReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initView();
		init();
	}

	private void initView() {
		mTv_progress_text = (TextView) findViewById(R.id.update_tv_hint);
		mPb_main = (SpringProgressView) findViewById(R.id.update_pb_main);
		mIv_gif = (ImageView) findViewById(R.id.update_iv_imagegif);
		// With a maximum of 100, the counts read as percentages: 20 when the download starts, 90
		// on success, 100 after the repair.
		mPb_main.setMaxCount(100);

	}

	private void init() {
		UserInfo userInfo = UserInfo.getCurUserInfo(this);
		if (userInfo != null && MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DateDownloadService.DOWNLOAD_ACTION);
			receiver = new UpDateReceiver();
			registerReceiver(receiver, filter);
			mTv_progress_text.setText("正在下载数据...");
			mPb_main.setCurrentCount(20);
			Intent intent = new Intent(this, DateDownloadService.class);
			startService(intent);
		} else {
			showToast("请先打开网络...");
			finish();
		}
	}

	private void dateRepair(float baifenshu) {
		mTv_progress_text.setText("正在修复数据..");
		// categoryName and uuid are parallel arrays, so the name at index i maps to the uuid at
		// index i. Both must keep the same length and order.
		String categoryName[] = { "餐饮", "零食", "交通", "服饰", "健身", "医疗",
				"美容", "购物", "居家", "通讯", "烟酒", "学习", "日用", "旅游", "烂账",
				"关系", "电子", "娱乐", "宠物", "其它" };
		String uuid[] = { "666666610", "666666611", "666666612", "666666613",
				"666666614", "666666615", "666666616", "666666617",
				"666666618", "666666619", "6666666110", "6666666111",
				"6666666112", "6666666113", "6666666114", "6666666115",
				"6666666116", "6666666117", "6666666118", "6666666119" };
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < categoryName.length; i++) {
			map.put(categoryName[i], uuid[i]);
		}
		Cursor cursor = dbManger.selctorDate("BOOKCATEGORY",
				"isUserCreate=?", new String[] { "1" });
		while (cursor.moveToNext()) {
			String category = cursor.getString(cursor
					.getColumnIndex("categoryname"));
			String categoryuuid = cursor.getString(cursor
					.getColumnIndex("uuid"));
			if (!Utils.isBlank(category) && !Utils.isBlank(categoryuuid)) {
				// Categories the user created are put after the built-in ones, so a user category
				// with a built-in name replaces that name's uuid.
				map.put(category, categoryuuid);
			}
		}
		cursor.close();
		Cursor accountCursor = dbManger.selctorDate("ACCOUNT",
				"categoryUuid is null", null);
		if (accountCursor != null) {
			while (accountCursor.moveToNext()) {
				String typename = accountCursor.getString(accountCursor
						.getColumnIndex("category"));
				if (!Utils.isBlank(typename)) {
					ContentValues values = new ContentValues();
					// A name missing from the map yields null, so that row's categoryUuid stays
					// null.
					values.put("categoryUuid", map.get(typename));
					dbManger.updateData("ACCOUNT", values, "_id=?",
							new String[] { accountCursor.getInt(accountCursor
									.getColumnIndex("_id"))
									+ "" });
				}
			}
			accountCursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("isDel", 1);
		values.put("isUpdate", 0);
		values.put("updateDate", System.currentTimeMillis());
		values.put("updateState", 2);
		// Marks as deleted and unsynced (isDel 1, isUpdate 0, updateState 2) the auto-recorded
		// ACCOUNT rows whose localCreateDate equals today's date at 08:08:08 or at 00:00:00. Both
		// times are parsed from today's ymd text with the time text appended.
		dbManger.updateData(
				"ACCOUNT",
				values,
				"isAutoRecode=1 and localCreateDate in(?,?)",
				new String[] {
						Utils.parseDate(Utils.ymd.format(new Date())
								+ "08:08:08") + "",
						Utils.parseDate(Utils.ymd.format(new Date())
								+ "00:00:00") + "" });
		mPb_main.setCurrentCount(baifenshu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private class UpDateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("message");
			// Messages other than the two service constants are ignored. On success the message
			// text itself is shown as the hint.
			if (msg != null) {
				if (msg.equals(DateDownloadService.DOWNLOAD_SUCCESS)) {
					showToast("下载成功");
					mPb_main.setCurrentCount(90);
					mTv_progress_text.setText(msg);
					dateRepair(100);
					finish();
					// This still runs after finish(), which only schedules the activity to close.
					mSpHelp.setBooleanValue("upldatesuccess", true);
				} else if (msg.equals(DateDownloadService.DOWNLOAD_ERROR)) {
					showToast(msg);
					dateRepair(100);
					finish();
				}

			}
		}
	}

}
