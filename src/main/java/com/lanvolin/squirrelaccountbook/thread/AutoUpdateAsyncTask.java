/*
 * Regenerates the scheduled entries in the TASK table for one repeating-bookkeeping rule on a
 * background thread. The constructor takes the rule's old record and the new field values.
 * doInBackground first deletes every TASK row tagged with the old record's uuid, then inserts one
 * row per timestamp returned by Utils.getAutoAccountTimeList, and finally reports an "autoaccount"
 * analytics event.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 重复记账更新线程
 * */
public class AutoUpdateAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private AutoKeepAccountInfo mInfo;
	private ContentValues values;

	public AutoUpdateAsyncTask(Context mContext, ContentValues values, AutoKeepAccountInfo info) {
		super();
		this.mContext = mContext;
		this.mInfo = info;
		this.values = values;
	}

	/**
	 * 重复记账定时任务生成
	 * */
	@Override
	protected Void doInBackground(Void... params) {
		DbManger dbManger = new DbManger(mContext);
		// mInfo里面保有旧数据
		// 先删掉数据库的旧数据
		dbManger.deleteDate("TASK", "autoUuid=?", 
				new String[] { mInfo.getUuid() });
		
		// timetype and timedate arrive as strings and are parsed here. A missing or non-numeric
		// value makes parseInt throw, which ends the task after the old rows are already deleted.
		List<Long> dateList = Utils.getAutoAccountTimeList(Integer.parseInt(values.getAsString("timetype")),
				Integer.parseInt(values.getAsString("timedate")));

		// Every row copies the same type, typeUuid and money and differs only in keepaccounttime.
		// Each row keeps mInfo's uuid, so the next update can find and delete it.
		for (int i = 0; i < dateList.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("type", values.getAsString("type"));
			cv.put("typeuuid", values.getAsString("typeUuid"));
			cv.put("localCreateDate", System.currentTimeMillis());
			cv.put("keepaccounttime", dateList.get(i));
			cv.put("money", values.getAsString("money"));
			cv.put("autoUuid", mInfo.getUuid());

			dbManger.insertData("TASK", cv);
		}
		
		MobclickAgent.onEvent(mContext, "autoaccount");
		
		return null;
	}
}
