/*
 * Keeps the current user's backup status in the buckup table and mirrors it in a static
 * BuckupInfo. The constructor opens the helper on the application context and at once loads that
 * user's row into info through updateBean, which getBuckupInfo then returns. updateDb writes a
 * BuckupInfo back keyed on personId, inserting a row when none matched, but does not refresh info.
 * updateData, selctorDate and deleteDate run plain update, query and delete calls on whatever
 * table and selection the caller passes.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.BuckupInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 备份模块
 */
public class BuckupDbManger {

	private BuckupDbHelper helper;
	private SQLiteDatabase db;

	/**
	 * Shared by every instance and replaced with a new object in updateBean, so a reference taken
	 * earlier from getBuckupInfo keeps pointing at the old object.
	 */
	private static BuckupInfo info = new BuckupInfo();

	public BuckupDbManger() {
		helper = new BuckupDbHelper(MeApplication.getApplication());
		updateBean();
	}

	/**
	 * 更新表格数据 更新对应表，对应的字段中value的值，selection指定要更新的行，selectionArgs为指定行的值
	 * 
	 */
	public boolean updateData(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		// 获得writableDatabase实例，更新记录返回boolean值
		db = helper.getWritableDatabase();
		// update returns the number of changed rows, e.g. a selection that matches nothing gives 0
		// and so false.
		int count = db.update(table, values, selection, selectionArgs);
		return count > 0 ? true : false;

	}
	public BuckupInfo getBuckupInfo(){
		return info;
	}
	/**
	 * Returns all columns ordered by _id ascending; the cursor is left open for the caller to
	 * close.
	 */
	public Cursor selctorDate(String table, String selection,
			String[] selectionArgs) {
		db = helper.getWritableDatabase();
		return db.query(table, null, selection, selectionArgs, null,
				null, "_id asc");

	}
	/**
	 * A null selection makes SQLiteDatabase.delete remove every row of the table.
	 */
	public void deleteDate(String table, String selection,
			String[] selectionArgs) {
		db = helper.getWritableDatabase();
		db.delete(table, selection, selectionArgs);

	}
	/**
	 * If several rows match, the last one read wins. If none match, info is a fresh object carrying
	 * only the current user id.
	 */
	private BuckupInfo updateBean() {
		// 读取当前用户的备份记录到缓存的info中
		info = new BuckupInfo();
		info.setPersonId(Utils.getUserId());
		// Local variable shadowing the db field; the field is not changed here.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(BuckupDbHelper.TABLE_BUPCKUP, null,
				"personId=?",
				new String[] { Utils.getUserId()+"" },
				null, null, null);

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {					
					info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					info.setPersonId(cursor.getInt(cursor.getColumnIndex("personId")));
					info.setCheckedcount(cursor.getInt(cursor.getColumnIndex("checkedcount")));
					info.setCheckedtime(cursor.getString(cursor.getColumnIndex("checkedtime")));
					// Flags are stored as integers, and any nonzero value reads as true.
					info.setIschecked(cursor.getInt(cursor.getColumnIndex("ischecked"))!=0);
					
					info.setUploaddatecount(cursor.getInt(cursor.getColumnIndex("uploaddatecount")));
					// Column is declared INTEGER but read as text; SQLite returns the stored
					// number as its decimal string, e.g. the default 0 gives "0".
					info.setUploaddatetime(cursor.getString(cursor.getColumnIndex("uploaddatetime")));
					info.setIsuploaddate(cursor.getInt(cursor.getColumnIndex("isuploaddate"))!=0);
					
					info.setUploadimagecount(cursor.getInt(cursor.getColumnIndex("uploadimagecount")));
					info.setUploadimagetime(cursor.getString(cursor.getColumnIndex("uploadimagetime")));
					info.setIsuploadimage(cursor.getInt(cursor.getColumnIndex("isuploadimage"))!=0);
				}
			}
			// Closed here because the cursor is not handed back to a caller.
			cursor.close();
		}
		return info;
	}

	/**
	 * ContentValues stores the boolean flags as 1 or 0, matching the !=0 reads in updateBean.
	 */
	public void updateDb(BuckupInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("personId", info.getPersonId());
		values.put("checkedcount", info.getCheckedcount());
		values.put("checkedtime", info.getCheckedtime());
		values.put("ischecked", info.isIschecked());
		values.put("uploaddatecount", info.getUploaddatecount());
		values.put("uploaddatetime", info.getUploaddatetime());
		values.put("isuploaddate", info.isIsuploaddate());
		values.put("uploadimagecount", info.getUploadimagecount());
		values.put("uploadimagetime", info.getUploadimagetime());
		values.put("isuploadimage", info.isIsuploadimage());
		// Every row with this personId is updated; _id is never written, so it keeps its value on
		// update and is assigned on insert.
		int count = db.update(BuckupDbHelper.TABLE_BUPCKUP, values, "personId=?", new String[] {info.getPersonId()+"" });
		// No row for this user yet, so one is inserted; the static info stays as it was until a
		// new manager is built.
		if (count <= 0) {
			db.insert(BuckupDbHelper.TABLE_BUPCKUP, null, values);
		}
	}
}
