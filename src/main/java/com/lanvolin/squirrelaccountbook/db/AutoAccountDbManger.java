/*
 * Keeps the AUTOACCOUNT table (entries with an amount, a period and day setting, a category name
 * and uuid) in step with the server, and starts a background task for each active entry. Sync uses
 * the same flags as the category table: isUpdate 0 marks rows to upload, and updateState 0, 1 or 2
 * routes them to the add, modify or delete list. modifyState and deleteData must run only after
 * those lists are read. addDatas (always inserts) and update (guarded overwrite, or insert when
 * missing) turn incoming JSON into rows, translating period and day between the JSON and column
 * encodings. updateAuto first empties the TASK table, then hands every undeleted entry of the
 * current user to AutoSetAsyncTask.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.thread.AutoSetAsyncTask;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoAccountDbManger {
	private SqliteHelper helper;
	private static final String TABLE_NAME = "AUTOACCOUNT";

	public AutoAccountDbManger(Context context) {
		helper = new SqliteHelper(context);
	}

	public JSONArray getAddCommitData() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		// With no current user, every sync method falls back to the fixed id 8888.
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Selects pending rows in state 0 or 1, so state-1 rows also appear in
		// getModifyCommitData.
		Cursor cursor = db.query(
				TABLE_NAME,
				new String[] { "money", "timetype", "timedate",
						"localCreateDate", "uuid", "type", "typeUuid" },
				"isUpdate =? and personId =? and updateState in(?,?)",
				new String[] { "0", personId, "0", "1" }, null, null, null,
				null);
		while (cursor.moveToNext()) {
			JSONObject param = new JSONObject();
			try {
				param.put("cost", cursor.getString(0));
				// timetype 0 is sent as period 1 and any other value as period 0. addDatas and
				// update invert this, so timetype 0 becomes period 1 and then timetype 0 again on
				// the way back.
				param.put("period", cursor.getInt(1) == 0 ? 1 : 0);
				param.put("day", cursor.getInt(2));
				param.put("insertTime", cursor.getLong(3));
				param.put("uuid", cursor.getString(4));
				// categoryUuid is read from typeUuid at column index 6.
				param.put("categoryUuid", cursor.getString(6));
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
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Only pending rows in state 1 are selected, and updateDate goes out as updateTime.
		Cursor cursor = db.query(
				TABLE_NAME,
				new String[] { "money", "timetype", "timedate", "updateDate",
						"uuid", "type", "typeUuid" },
				"isUpdate =? and personId =? and updateState =?",
				new String[] { "0", personId, "1" }, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject param = new JSONObject();
			try {
				param.put("cost", cursor.getString(0));
				param.put("period", cursor.getInt(1) == 0 ? 1 : 0);
				param.put("day", cursor.getInt(2));
				param.put("updateTime", cursor.getLong(3));
				param.put("uuid", cursor.getString(4));
				param.put("categoryUuid", cursor.getString(6));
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
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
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
	 * Counts rows still waiting for upload (isUpdate 0), whatever their updateState.
	 */
	public int getCommitDataLength() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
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
	 * Marks pending state-0 and state-1 rows as uploaded; state-2 rows are left for deleteData.
	 */
	public void modifyState() {
		SQLiteDatabase db = helper.getWritableDatabase();

		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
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
	 * Removes the pending state-2 rows; call it only after getDeleteCommitData has read them.
	 */
	public void deleteData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		db.delete(TABLE_NAME,
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "2" });
	}

	/**
	 * Inserts every item as a new row, with no check for an existing uuid, and stores it as synced
	 * (isUpdate 1, updateState 0). A JSONException from getJSONObject ends the loop for the
	 * remaining items.
	 */
	public void addDatas(JSONArray array) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject param = array.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("money", param.optString("cost"));
				values.put("type", param.optString("categoryName"));
				values.put("typeUuid", param.optString("categoryUuid"));
				// A day of -1 is stored as 1, and other days are stored unchanged: -1 becomes 1
				// and 15 stays 15. A missing day gives optInt's default of 0.
				values.put("timedate", param.optInt("day") == -1 ? 1 : param
						.optInt("day"));
				// period 0 becomes timetype 1 and any other period becomes timetype 0, the inverse
				// of the commit mapping.
				values.put("timetype", param.optInt("period") == 0 ? 1 : 0);
				values.put("uuid", param.optString("uuid"));
				values.put("localCreateDate", param.optLong("insertTime"));
				values.put("updateDate", param.optLong("updateTime"));
				values.put("updateState", 0);
				// Requires a logged-in user: the id comes straight from getCurUserInfo, with no
				// fallback.
				values.put("personId",
						UserInfo.getCurUserInfo(MeApplication.getApplication())
								.getId());
				values.put("isUpdate", 1);

				dbManger.insertData(TABLE_NAME, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void update(JSONArray array) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// getString throws when uuid is missing, which ends the whole loop.
				Cursor cursor = db.query(TABLE_NAME, new String[] { "_id" },
						"uuid=?", new String[] { json.getString("uuid") }, null,
						null, null);
				int rowId = -1;
				if (cursor != null) {
					if (cursor.moveToNext()) {
						rowId = cursor.getInt(0);
					}
					cursor.close();
				}
				ContentValues values = new ContentValues();
				values.put("money", json.optString("cost"));
				values.put("type", json.optString("categoryName"));
				values.put("typeUuid", json.optString("categoryUuid"));
				values.put("timedate", json.optInt("day") == -1 ? 1 : json
						.optInt("day"));
				values.put("timetype", json.optInt("period") == 0 ? 1 : 0);
				values.put("uuid", json.optString("uuid"));
				values.put("localCreateDate", json.optLong("insertTime"));
				values.put("updateDate", json.optLong("updateTime"));
				// Every row written here, whether updated or inserted, is marked updateState 1 and
				// isUpdate 1.
				values.put("updateState", 1);
				values.put("personId",
						UserInfo.getCurUserInfo(MeApplication.getApplication())
								.getId());
				values.put("isUpdate", 1);
				// An existing row is overwritten only when its updateDate is null or strictly
				// older than the incoming updateTime. Equal values keep the local row: a local
				// 1500 against an incoming 1500 is unchanged. An unknown uuid is inserted instead.
				if (rowId > 0) {
					db.update(TABLE_NAME, values,
							"uuid=? and (updateDate<? or updateDate is null)",
							new String[] { json.getString("uuid"),
									json.getString("updateTime") });
				} else {
					db.insert(TABLE_NAME, null, values);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When TASK holds rows, all of them are deleted (every _id is above -1) and the method calls
	 * itself. The repeat call checks TASK again and, once it is empty, goes on to the scheduling
	 * below.
	 */
	public void updateAuto() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("TASK", null, null, null, null, null, null, null);
		if (c != null && c.getCount() != 0) {
			c.close();
			db.delete("TASK", "_id>?", new String[] { "-1" });
			updateAuto();
			return;
		}
		if (c != null) {
			c.close();
		}
		// Reads every entry of the current user that is not marked deleted (isDel 0) and copies
		// its columns into fresh ContentValues, with isDel fixed at 0.
		Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and personId=?",
				new String[] { "0", Utils.getUserId() + "" }, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("timetype",
						cursor.getString(cursor.getColumnIndex("timetype")));
				values.put("timedate",
						cursor.getString(cursor.getColumnIndex("timedate")));
				values.put("isDel", 0);
				values.put("type", cursor.getString(cursor.getColumnIndex("type")));
				values.put("typeUuid", cursor.getString(cursor.getColumnIndex("typeUuid")));
				values.put("personId",cursor.getString(cursor.getColumnIndex("personId")));
				values.put("localCreateDate",cursor.getString(cursor.getColumnIndex("localCreateDate")));
				values.put("money", cursor.getString(cursor.getColumnIndex("money")));
				values.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
				values.put("isUpdate",cursor.getString(cursor.getColumnIndex("isUpdate")));
				values.put("updateDate",cursor.getString(cursor.getColumnIndex("updateDate")));
				values.put("updateState",cursor.getString(cursor.getColumnIndex("updateState")));
				
				// One AutoSetAsyncTask is started per row, each receiving that row's own values.
				new AutoSetAsyncTask(MeApplication.getApplication()).execute(values);
			}
			cursor.close();
		}
	}

	/**
	 * 获取所有自动记账列表uuids
	 */
	public JSONArray getAutoUuids() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = Utils.getUserId() + "";
		// Lists the uuid and updateDate of the user's entries, skipping types that match LIKE
		// '##_%', that is ## followed by at least one more character.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "uuid",
				"updateDate" }, "personId =? and type not like '##_%'",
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
		// Only synced rows (isUpdate 1) are considered. The aggregate returns a single row, so
		// maxTime ends up holding that one value.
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
