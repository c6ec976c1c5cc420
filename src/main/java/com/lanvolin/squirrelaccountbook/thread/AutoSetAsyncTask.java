/*
 * Schedules an automatic account from the first ContentValues. It gets timestamps from
 * Utils.getAutoAccountTimeList using timetype and timedate, inserts one TASK row per timestamp
 * with the template's type, category uuid and money, and logs an analytics event.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AutoSetAsyncTask extends AsyncTask<ContentValues, Void, Void> {

    private Context mContext;

    public AutoSetAsyncTask(Context context){
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(ContentValues... values) {
        DbManger dbManger = new DbManger(mContext);

		// Only values[0] is used; timetype and timedate must hold integer text, or parseInt throws
		// NumberFormatException.
		List<Long> dateList = Utils.getAutoAccountTimeList(Integer.parseInt(values[0].getAsString("timetype")),Integer.parseInt(values[0].getAsString("timedate")));
		for (int i = 0; i < dateList.size(); i++) {
			ContentValues values1 = new ContentValues();
			values1.put("type",values[0].getAsString("type"));
			values1.put("typeuuid",values[0].getAsString("typeUuid"));
			values1.put("localCreateDate", System.currentTimeMillis());
			values1.put("keepaccounttime",dateList.get(i));
			values1.put("money",values[0].getAsString("money"));
			// Every generated task stores the template's uuid as autoUuid, which ties them back to
			// the one schedule.
			values1.put("autoUuid",values[0].getAsString("uuid"));
			dbManger.insertData("TASK",values1);
		}

		MobclickAgent.onEvent(mContext,"autoaccount");

        return null;
    }
}
