/*
 * Reads and writes the BOOKCATEGORY table of per-user account categories and converts its rows to
 * and from the JSON used for syncing. Two flags drive the sync. isUpdate 0 marks a row still to be
 * uploaded. updateState 0, 1 or 2 decides whether a pending row goes out in the add, modify or
 * delete list; state 1 appears in both the add and modify lists. The get…CommitData methods build
 * those lists for the current user, and modifyState and deleteData then mark or remove the same
 * rows, so the lists must be read first. addDatas and update apply incoming JSON, overwriting a
 * local row only when its updateDate is not newer.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCategoryDbManger {

	/**
	 * Each method asks this helper for the database again and never closes it itself.
	 */
	private SqliteHelper helper;
	private static final String TABLE_NAME = "BOOKCATEGORY";

	public AccountCategoryDbManger(Context context) {
		helper = new SqliteHelper(context);
	}

	/**
	 * Returns the category names of one book for one person in query order, or an empty list when
	 * nothing matches.
	 */
	public List<String> getCategoryByBook(String book, String personId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select categoryname from " + TABLE_NAME
				+ " where bookname = ? and personId=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { book, personId });
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	public JSONArray getAddCommitData() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		// With no current user, the query runs against the fixed id 8888. Every sync method below
		// repeats this fallback, so they all select the same rows.
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		// Selects pending rows in state 0 or 1, so a modified row (state 1) is sent here as well
		// as by getModifyCommitData.
		Cursor cursor = db
				.query(TABLE_NAME,
						new String[] { "categoryname", "bookuuid",
								"isUserCreate", "updateDate", "uuid" },
						"isUpdate =? and personId =? and updateState in(?,?)",
						new String[] { "0", personId, "0", "1" }, null, null,
						null, null);
		while (cursor.moveToNext()) {
			JSONObject param = new JSONObject();
			try {
				param.put("name", cursor.getString(0));
				param.put("bookUuid", cursor.getString(1));
				// isUserCreate goes out as the numeric type field, and updateDate as insertTime.
				param.put("type", cursor.getInt(2));
				param.put("insertTime", cursor.getLong(3));
				param.put("uuid", cursor.getString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(param);
		}
		cursor.close();
		return array;
	}

	public JSONArray getModifyCommitData() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		// Only pending rows in state 1 are selected.
		Cursor cursor = db
				.query(TABLE_NAME, new String[] { "categoryname", "updateDate",
						"uuid", "bookuuid", "isUserCreate" },
						"isUpdate =? and personId =? and updateState =?",
						new String[] { "0", personId, "1" }, null, null, null,
						null);
		while (cursor.moveToNext()) {
			JSONObject param = new JSONObject();
			try {
				param.put("name", cursor.getString(0));
				param.put("updateTime", cursor.getLong(1));
				// Both timestamps are read from the same updateDate column.
				param.put("insertTime", cursor.getLong(1));
				param.put("uuid", cursor.getString(2));
				param.put("bookUuid", cursor.getString(3));
				param.put("type", cursor.getInt(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(param);
		}
		cursor.close();
		return array;
	}

	public JSONArray getDeleteCommitData() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		// Pending deletions (state 2) are sent with only their uuid and updateDate.
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { "updateDate", "uuid" },
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "2" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject param = new JSONObject();
			try {
				param.put("updateTime", cursor.getLong(0));
				param.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(param);
		}
		cursor.close();
		return array;
	}

	/**
	 * Counts this user's rows still waiting for upload (isUpdate 0), whatever their updateState; 0
	 * means there is nothing to sync.
	 */
	public int getCommitDataLength() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" },
				"isUpdate=? and personId =?",
				new String[] { "0", personId + "" }, null, null, null, null);
		int length = 0;
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return length;
		} else {
			cursor.close();
			length = cursor.getCount();
		}
		return length;
	}

	/**
	 * Marks pending rows in state 0 and 1 as uploaded by setting isUpdate to 1, and leaves state-2
	 * rows for deleteData. Run it only after the add and modify lists have been read, because
	 * afterwards those rows no longer match them.
	 */
	public void modifyState() {
		SQLiteDatabase db = helper.getWritableDatabase();

		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		ContentValues values = new ContentValues();

		values.put("isUpdate", 1);

		db.update(TABLE_NAME, values,
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "0" });
		db.update(TABLE_NAME, values,
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "1" });
	}

	/**
	 * Physically removes the pending state-2 rows that getDeleteCommitData reports. If it runs
	 * before that list is read, those deletions are never sent.
	 */
	public void deleteData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo
					.getCurUserInfo(MeApplication.getApplication()).getId()
					+ "";
		}
		db.delete(TABLE_NAME,
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "2" });
	}

	/**
	 * Looks up a category uuid by name inside the single book named in the query, ignoring
	 * personId. Returns the first match, or an empty string when there is none.
	 */
	public String getUuidByCategoryName(String categoryName) {
		String uuid = "";
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select uuid from " + TABLE_NAME
				+ " where bookname='日常' and categoryname=?";
		Cursor cursor = db.rawQuery(sql, new String[] { categoryName });
		if (cursor.moveToNext()) {
			uuid = cursor.getString(0);
		}
		cursor.close();
		return uuid;
	}

	/**
	 * 类别添加
	 */
	public void addDatas(JSONArray array) {
		// Each incoming item is inserted when its categoryUuid is unknown and updated otherwise.
		// The catch sits outside the loop, so a missing bookName (getString throws) stops
		// processing of all later items.
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject param = array.getJSONObject(i);
				if (!dbManger.isExist(TABLE_NAME,
						param.optString("categoryUuid"))) {
					ContentValues values = new ContentValues();
					values.put("bookname", param.getString("bookName"));
					values.put("bookuuid", param.optString("bookUuid"));
					values.put("categoryname", param.optString("categoryName"));
					values.put("uuid", param.optString("categoryUuid"));

					// Rows received here are stored as already synced (isUpdate 1), so the commit
					// lists and getCommitDataLength ignore them.
					values.put("isUserCreate", 1);
					values.put("updateDate", param.optLong("insertTime"));
					values.put("updateState", 0);
					// Requires a logged-in user: the id comes straight from getCurUserInfo, with
					// no fallback.
					values.put("personId",
							UserInfo.getCurUserInfo(
									MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					dbManger.insertData(TABLE_NAME, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("bookname", param.getString("bookName"));
					values.put("bookuuid", param.optString("bookUuid"));
					values.put("categoryname", param.optString("categoryName"));
					values.put("uuid", param.optString("categoryUuid"));

					values.put("isUserCreate", 1);
					values.put("updateDate", param.optLong("insertTime"));
					values.put("updateState", 1);
					values.put("personId",
							UserInfo.getCurUserInfo(
									MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					// Overwrites only when the local updateDate is null or not later than the
					// incoming insertTime. For example, a local value of 2000 against an incoming
					// 1500 leaves the row unchanged, while 1500 against 1500 overwrites it.
					dbManger.updateData(TABLE_NAME, values,
							"uuid=? and (updateDate<=? or updateDate is null)",
							new String[] { param.optString("categoryUuid"),
									param.optLong("insertTime") + "" });
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 类别更新
	 */
	public void update(JSONArray array) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Cursor cursor = db.query(TABLE_NAME, new String[] { "_id" },
						"uuid=?", new String[] { json.getString("categoryUuid") }, null, null, null);
				// rowId stays -1 when no row carries this uuid, so unknown categories are skipped
				// rather than inserted.
				int rowId = -1;
				if (cursor != null) {
					if (cursor.moveToNext()) {
						rowId = cursor.getInt(0);
					}
					cursor.close();
				}
				ContentValues values = new ContentValues();
				values.put("categoryname", json.optString("categoryName"));
				values.put("updateDate", json.optString("updateTime"));
				// Only the name and timestamp change, under the same not-newer rule as addDatas.
				if (rowId > 0) {
					db.update(TABLE_NAME,
							values,
							"uuid=? and (updateDate<=? or updateDate is null)",
							new String[] { json.optString("categoryUuid"),
									json.optString("updateTime") });
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除Book的所有类别
	 */
	public void deleteByBookUuid(String bookuuid) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		dbManger.deleteDate(TABLE_NAME, "bookuuid=?", new String[] { bookuuid });
	}

	/**
	 * 获取所有类别uuid
	 */
	public JSONArray getCategoryUuids() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Lists the uuid and updateDate of the current user's categories, skipping names that
		// match LIKE '##_%'. LIKE treats _ as any one character, so that means names starting with
		// ## followed by at least one more character.
		String personId = Utils.getUserId() + "";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "uuid",
				"updateDate" },
				"personId =? and categoryname not like '##_%'",
				new String[] { personId }, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject param = new JSONObject();
				param.put("uuid", cursor.getString(0));
				param.put("updateTime", cursor.getLong(1));
				array.put(param);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when a put throws; in that case the loop has already
			// stopped and the partial array is returned.
			cursor.close();
		}
		return array;
	}

	/**
	 * 获取最大的修改时间
	 */
	public long getMaxUpdateTime() {
		long maxTime = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only synced rows (isUpdate 1) count. max() yields a single row, so the loop below reads
		// one value.
		String sql = "select max(updateDate) from " + TABLE_NAME
				+ " where personId=? and isUpdate=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { Utils.getUserId() + "",
				"1" });

		if (cursor == null || cursor.getCount() == 0) {
			return maxTime;
		} else {
			while (cursor.moveToNext()) {
				maxTime = cursor.getLong(0);
			}
			cursor.close();
		}
		return maxTime;
	}
}
