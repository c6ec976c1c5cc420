/*
 * Wraps single SQLite operations on a table chosen by the caller. Each method first fetches the
 * writable database from its helper and stores it in db, and closeDb later closes that handle, so
 * closeDb needs some other call to have run first.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbManger {
	private SqliteHelper helper;
	private SQLiteDatabase db;

	public DbManger(Context context) {
		this.helper = new SqliteHelper(context);
	}

	/**
	 * Returns false when SQLiteDatabase.insert reports -1.
	 */
	public boolean insertData(String tabName, ContentValues values) {
		this.db = this.helper.getWritableDatabase();
		return this.db.insert(tabName, null, values) != -1;
	}

	public boolean updateData(String tabName, ContentValues values, String whereClause, String[] whereArgs) {
		this.db = this.helper.getWritableDatabase();
		int Count = this.db.update(tabName, values, whereClause, whereArgs);
		return Count > 0;
	}

	/**
	 * Returns every column ordered by _id ascending, and the caller must close the cursor.
	 */
	public Cursor selctorDate(String TABLE_NAME, String whrer, String[] args) {
		this.db = this.helper.getWritableDatabase();
		return this.db.query(TABLE_NAME, null, whrer, args, null, null, "_id asc");
	}

	public void deleteDate(String tabName, String whrer, String[] args) {
		this.db = this.helper.getWritableDatabase();
		this.db.delete(tabName, whrer, args);
	}

	public boolean deleteDateId(String tabName, int _id) {
		this.db = this.helper.getWritableDatabase();
		int Count = this.db.delete(tabName, "_id = ?", new String[] { _id + "" });
		return Count > 0;
	}

	public boolean deleteDateByUuid(String tabName, String uuid) {
		this.db = this.helper.getWritableDatabase();
		int Count = this.db.delete(tabName, "uuid = ?", new String[] {uuid});
		return Count > 0;
	}

	public void closeDb() {
		this.db.close();
	}

	/**
	 * Counts rows by reading a full cursor, ordered by _id descending.
	 */
	public int getTableCount(String tabName) {
		this.db = this.helper.getWritableDatabase();
		Cursor cursor = this.db.query(tabName, null, null, null, null, null, "_id desc");
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	public int getTableCountByUserId(String tabName, String personId) {
		this.db = this.helper.getWritableDatabase();
		Cursor cursor = this.db.query(tabName, null, "personId=?", new String[] { personId }, null, null, "_id desc");
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	/**
	 * Moves rows owned by personId "8888" to userId and marks them with updateState 1 and the
	 * current time as updateDate.
	 */
	public void editPersonIdByUserId(String tabName, int userId) {
		this.db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("personId", userId);
		values.put("updateState", 1);
		values.put("updateDate", System.currentTimeMillis());
		this.db.update(tabName, values, "personId=?", new String[] { "8888" });
	}

	/**
	 * Reports whether at least one row has this uuid.
	 */
	public boolean isExist(String tabName, String uuid) {
		boolean isflag = false;
		this.db = this.helper.getWritableDatabase();
		Cursor cursor = this.db.query(tabName, new String[] { "uuid" }, "uuid=?", new String[] { uuid }, null, null, null);
		if (cursor.moveToFirst()) {
			isflag = true;
		}
		cursor.close();
		return isflag;
	}

	public void execSQL(String sql) {
		this.db = this.helper.getWritableDatabase();
		this.db.execSQL(sql);
	}
}
