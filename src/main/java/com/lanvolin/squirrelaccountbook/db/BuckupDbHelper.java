/*
 * Creates the SQLite database behind the backup module: three tables (buckup, download,
 * datecheck), each keyed by an integer _id and tied to a user through personId, built once when
 * the database file is first created at VERSION 1.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BuckupDbHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DB_NAME = "buckup_db";
	public static final String TABLE_BUPCKUP = "buckup";
	public static final String TABLE_DOWNLOAD="download";
	public static final String TABLE_DATECHECK="datecheck";

	/**
	 * Lets the caller pick the database name, factory and version; the single-argument constructor
	 * below fixes them to DB_NAME, no factory and VERSION.
	 */
	public BuckupDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public BuckupDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet; _id INTEGER PRIMARY KEY aliases the
	 * SQLite rowid, so rows inserted without _id get one assigned.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql1 = "create table " + TABLE_BUPCKUP
				+ "(_id INTEGER PRIMARY KEY,"
				+ "personId INTEGER," + "ischecked INTEGER DEFAULT 0, "
				+ "checkedtime varchar(15), " + "checkedcount INTEGER DEFAULT 0, "
				+ "isuploaddate varchar(15), "
				+ "uploaddatetime INTEGER  DEFAULT 0, "
				+ "uploaddatecount INTEGER DEFAULT 0, "
				+"uploadimagetime varchar(15), "
				+"uploadimagecount INTEGER DEFAULT 0, "
				+"isuploadimage INTEGER DEFAULT 0)";
		db.execSQL(sql1);
		String sql2 = "create table " + TABLE_DOWNLOAD
				+ "(_id INTEGER PRIMARY KEY,"
				+ "personId INTEGER,"
				+ "isDownloadDate INTEGER, "
				+ "downloadDateTime varchar(15), "
				+ "isDownloadImage INTEGER, "
				+"downloadImageTime varchar(15))";
		db.execSQL(sql2);
		String sql3 = "create table " + TABLE_DATECHECK
				+ "(_id INTEGER PRIMARY KEY,"
				+ "personId INTEGER,"
				+ "createDate INTEGER, "
				+ "checktime varchar(15), "
				+ "state INTEGER)";
		db.execSQL(sql3);
	}

	/**
	 * Empty, so raising VERSION leaves an existing database's tables exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
