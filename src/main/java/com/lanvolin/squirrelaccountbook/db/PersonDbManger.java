/*
 * Reads, replaces and updates rows of the PERSON table created by SqliteHelper, mapping them to
 * and from UserInfo objects. insertData works as an upsert: it looks the id up through
 * getUserInfoById, removes any existing row with deleteUserInfoById and then inserts a fresh row,
 * so every column is rewritten from the given object. getUserInfoById hands its cursor to getInfo,
 * which builds the UserInfo and closes the cursor. Each call opens the writable database from the
 * one helper this object holds.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class PersonDbManger {
    private SqliteHelper helper;
    /**
     * Must name the same table as SqliteHelper.TABLE_PERSON; the isChecked, isUpdate,
     * isUpdateImage and isDownload columns used here are added by SqliteHelper's version-4
     * upgrade, which onCreate also applies.
     */
    private static final String TABLE_NAME = "PERSON";

    public PersonDbManger(Context context) {
        helper = new SqliteHelper(context);
    }


    public boolean insertData(UserInfo info) {
        //1.存在则更新，不存在则插入数据
        UserInfo oldUser = getUserInfoById(info.getId());
        // The old row is deleted before inserting because _id is the primary key, so inserting a
        // second row with the same id would fail.
        if (oldUser != null) {
            deleteUserInfoById(info.getId());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", info.getId());
        // Blank name, email, photo URLs and group password are stored as an empty string rather
        // than null; mobile, token and password go in as given.
        values.put("name", Utils.isBlank(info.getName()) ? "" : info.getName());
        values.put("mobile", info.getMobile());
        values.put("email", Utils.isBlank(info.getEmail()) ? "" : info.getEmail());
        values.put("token", info.getUserToken());
        values.put("pwd", info.getPassword());
        values.put("photo_url", Utils.isBlank(info.getPhotoUrl()) ? "" : info.getPhotoUrl());
        values.put("localphoto_url", Utils.isBlank(info.getLocalPhotoUrl()) ? "" : info.getLocalPhotoUrl());
        values.put("backup_time", info.getBackupTime());
        values.put("GRPAssword", Utils.isBlank(info.getGRPAssword())?"":info.getGRPAssword());
        values.put("is_auto_send",info.getAutoSend());
        values.put("is_auto_backup",info.getAutoBackup());
        values.put("is_wifi_backup",info.getWifiBackup());
        values.put("isChecked", info.getIsChecked());
        values.put("isUpdate", info.getIsUpdate());
        values.put("isUpdateImage", info.getIsUpdateImage());
        values.put("isDownload", info.getIsDownLoad());
        //2.插入数据
        long row_id = db.insert(TABLE_NAME, null, values);
        // insert returns -1 on failure; since _id is an INTEGER PRIMARY KEY the row id equals
        // info.getId(), so the result is true only when a row was inserted with a positive id.
        return row_id > 0;
    }

    public boolean updateData(ContentValues values, String whereClause, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns true when at least one row matched whereClause; the caller supplies the clause
        // and the values for its ? placeholders.
        int updateCount = db.update(TABLE_NAME, values, whereClause, args);
        return updateCount > 0;
    }

    public UserInfo getUserInfoById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "_id=?", new String[]{id + ""}, null, null, null);
        return getInfo(cursor);
    }

    public boolean deleteUserInfoById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int delete_count = db.delete(TABLE_NAME, "_id=?", new String[]{id + ""});
        return delete_count > 0;
    }

    private UserInfo getInfo(Cursor c) {
        UserInfo userInfo = null;
        // Because _id is unique the loop runs at most once; on an empty cursor it never runs and
        // null is returned, which insertData uses to tell a new user from an existing one.
        while (c.moveToNext()) {
            userInfo = new UserInfo();
            userInfo.setId(c.getInt(c.getColumnIndex("_id")));
            userInfo.setName(c.getString(c.getColumnIndex("name")));
            userInfo.setEmail(c.getString(c.getColumnIndex("email")));
            userInfo.setMobile(c.getString(c.getColumnIndex("mobile")));
            userInfo.setPassword(c.getString(c.getColumnIndex("pwd")));
            userInfo.setPhotoUrl(c.getString(c.getColumnIndex("photo_url")));
            userInfo.setLocalPhotoUrl(c.getString(c.getColumnIndex("localphoto_url")));
            userInfo.setUserToken(c.getString(c.getColumnIndex("token")));
            userInfo.setBackupTime(c.getLong(c.getColumnIndex("backup_time")));
            userInfo.setGRPAssword(c.getString(c.getColumnIndex("GRPAssword")));
            userInfo.setAutoSend(c.getInt(c.getColumnIndex("is_auto_send")));
            userInfo.setAutoBackup(c.getInt(c.getColumnIndex("is_auto_backup")));
            userInfo.setWifiBackup(c.getInt(c.getColumnIndex("is_wifi_backup")));
            userInfo.setIsChecked(c.getInt(c.getColumnIndex("isChecked")));
            userInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            userInfo.setIsUpdateImage(c.getInt(c.getColumnIndex("isUpdateImage")));
            userInfo.setIsDownLoad(c.getInt(c.getColumnIndex("isDownload")));
        }
        c.close();
        return userInfo;
    }
}
