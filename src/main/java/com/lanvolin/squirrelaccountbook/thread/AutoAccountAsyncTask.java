/*
 * Turns due auto-account tasks into account entries. doInBackground reads TASK rows whose
 * keepaccounttime has passed and whose iskeep is 0, inserts one expense AccountInfo per task, and
 * sets iskeep to 1 on each task it inserted so it is not booked again. onPostExecute shows a toast
 * and reloads the main list only when every due task was inserted.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AutoTaskInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoAccountAsyncTask extends AsyncTask<Void, Void, Boolean>{

    private Context mContext;
    private int count = 0;

    public AutoAccountAsyncTask(Context context){
        this.mContext = context;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        AccountDbManger accountDbManger = new AccountDbManger(mContext);
        DbManger dbManger = new DbManger(mContext);
        // Selection arguments are strings; the current time in milliseconds is the cutoff.
        Cursor cursor = dbManger.selctorDate("TASK", "keepaccounttime<? and iskeep=?",
                new String[]{System.currentTimeMillis()+"","0"});
        List<AutoTaskInfo> dateList = new ArrayList<>();
        while (cursor.moveToNext()){
            AutoTaskInfo autoTaskInfo = new AutoTaskInfo();
            autoTaskInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            autoTaskInfo.setAutoUuid(cursor.getString(cursor.getColumnIndex("autoUuid")));
            autoTaskInfo.setIskeep(cursor.getInt(cursor.getColumnIndex("iskeep")));
            autoTaskInfo.setKeepaccounttime(cursor.getLong(cursor.getColumnIndex("keepaccounttime")));
            autoTaskInfo.setLocalCreateDate(cursor.getLong(cursor.getColumnIndex("localCreateDate")));
            autoTaskInfo.setMoney(cursor.getString(cursor.getColumnIndex("money")));
            autoTaskInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            autoTaskInfo.setTypeuuid(cursor.getString(cursor.getColumnIndex("typeuuid")));
            dateList.add(autoTaskInfo);
        }
        cursor.close();
        // Each entry is an expense (type 0) in the fixed 日常 book, dated at the task's scheduled
        // time instead of now.
        for (int i = 0; i < dateList.size(); i++) {
            AccountInfo mInfo = new AccountInfo();
            mInfo.setMoney(dateList.get(i).getMoney());
            mInfo.setInfo(false);
            mInfo.setAccountBookName("日常");
            mInfo.setAccountBookUuid("11111111");
            mInfo.setLocalCreateDate(dateList.get(i).getKeepaccounttime());
            mInfo.setCategory(dateList.get(i).getType());
            mInfo.setCategoryUuid(dateList.get(i).getTypeuuid());
            mInfo.setType(0);
            mInfo.setIsAutoRecode(1);
            mInfo.setIsDel(0);
            mInfo.setUpdateState(0);
            mInfo.setUpdateDate(System.currentTimeMillis());
            mInfo.setIsUpdate(0);
            mInfo.setUuid(Utils.createUuid());
            mInfo.setPersonId(UserInfo.getCurUserInfo(mContext) == null ? 8888
                    : UserInfo.getCurUserInfo(mContext).getId());
            // A task is marked only after its insert succeeds, so failed ones stay pending for the
            // next run.
            if(accountDbManger.insertData(mInfo)){
                ContentValues values = new ContentValues();
                values.put("iskeep",1);
                dbManger.updateData("TASK",values,"_id=?",new String[]{dateList.get(i).get_id()+""});
                count++;
            }
        }

        // True only when at least one task was due and all of them were inserted; with 3 due and 2
        // inserted it returns false, even though those 2 are already marked.
        return count != 0 && count == dateList.size() ? true : false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result){
            Toast.makeText(mContext,"自动记账成功",Toast.LENGTH_SHORT).show();
            // Requires AccountMainActivity.INSTENCE to be set; MainActivity.refresh is also
            // raised.
            AccountMainActivity.INSTENCE.initListView();
            MainActivity.refresh =true;
        }
        super.onPostExecute(result);
    }
}
