/*
 * Keeps per-user budget rows in the BUGSET table in step with a remote copy. The
 * getAddCommitBugset, getModifyCommitBugset, getBudgetUuids and getMaxUpdateTime methods build
 * JSON from rows that are unsent or already synced. addDatas, updateDatas, addBudget and
 * updateBudget(JSONArray) write server JSON back, and addBudget and updateBudget(JSONArray) run
 * identical steps. Server-written rows get isUpdate 1, and local rows with isUpdate 0 count as
 * pending. When no current user exists, the user-scoped queries here fall back to personId "8888",
 * but getBudgetUuids, getMaxUpdateTime, addBudget and updateBudget use Utils.getUserId() instead.
 * Budget values are also copied into the bugset and bugsetuuid columns of ACCOUNTBOOK.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.BugSetInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BugsetDbManger {
	private static final String TABLE_NAME = "BUGSET";
	/**
	 * Opens the database for the queries this class runs itself, while the sync writers go through
	 * a fresh DbManger.
	 */
	private SqliteHelper helper;
	/**
	 * Used only by getBugsetInfoByBookUuid to look up the current user; the other methods use the
	 * application context.
	 */
	private Context mContext;

	public BugsetDbManger(Context context) {
		this.helper = new SqliteHelper(context);
		this.mContext = context;
	}

	/**
	 * Returns the last non-deleted row for this book and user, since each loop pass replaces the
	 * object, or null when no row matches.
	 */
	public BugSetInfo getBugsetInfoByBookUuid(String uuid) {
		BugSetInfo bugSetInfo = null;
		SQLiteDatabase db = this.helper.getWritableDatabase();
		Cursor cursor = db.query("BUGSET", null,
				"personId=? and bookUuid=? and isDel=?", new String[] {
						UserInfo.getCurUserInfo(this.mContext) == null ? "8888"
								: UserInfo.getCurUserInfo(this.mContext).getId()
								+ "", uuid, "0" }, null, null, null);
		while (cursor.moveToNext()) {
			bugSetInfo = new BugSetInfo();
			bugSetInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			bugSetInfo.setBookUuid(cursor.getString(cursor
					.getColumnIndex("bookUuid")));
			bugSetInfo.setBudget(cursor.getDouble(cursor
					.getColumnIndex("budget")));
			bugSetInfo.setCreateDate(cursor.getLong(cursor
					.getColumnIndex("createDate")));
			bugSetInfo.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
			bugSetInfo.setIsUpdate(cursor.getInt(cursor
					.getColumnIndex("isUpdate")));
			bugSetInfo.setPersonId(cursor.getInt(cursor
					.getColumnIndex("personId")));
			bugSetInfo.setUpdateDate(cursor.getLong(cursor
					.getColumnIndex("updateDate")));
			bugSetInfo.setUpdateState(cursor.getInt(cursor
					.getColumnIndex("updateState")));
			bugSetInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		}
		cursor.close();
		return bugSetInfo;
	}

	/**
	 * Writes straight through this class's helper and ignores whether the insert succeeded.
	 */
	public void insertData(String tabName, ContentValues values) {
		this.helper.getWritableDatabase().insert(tabName, null, values);
	}

	/**
	 * Collects pending new rows: isUpdate 0 and updateState 0, owned by the current user or by
	 * personId -1.
	 */
	public JSONArray getAddCommitBugset() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// The projection order fixes the indexes read below: 0 budget, 1 uuid, 2 bookUuid, 4
		// updateDate, 5 createDate.
		Cursor cursor = db.query("BUGSET", new String[] { "budget", "uuid",
				"bookUuid", "updateState", "updateDate", "createDate" },
				"isUpdate=? and personId in(?,?) and updateState=?",
				new String[] { "0", personId, "-1", "0" }, null, null, null,
				null);
		while (cursor.moveToNext()) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", cursor.getString(0));
				// Sends createDate as insertTime, whereas the modify list sends updateDate as
				// updateTime.
				item.put("insertTime", cursor.getLong(5));
				item.put("accountBookUuid", cursor.getString(2));
				item.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		cursor.close();
		return array;
	}

	/**
	 * Works like getAddCommitBugset except that it selects updateState 1, meaning pending edits
	 * rather than pending additions.
	 */
	public JSONArray getModifyCommitBugset() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		Cursor cursor = db.query("BUGSET", new String[] { "budget", "uuid",
				"bookUuid", "updateState", "updateDate", "createDate" },
				"isUpdate=? and personId in(?,?) and updateState=?",
				new String[] { "0", personId, "-1", "1" }, null, null, null,
				null);
		while (cursor.moveToNext()) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", cursor.getString(0));
				item.put("updateTime", cursor.getLong(4));
				item.put("uuid", cursor.getString(1));
				item.put("accountBookUuid", cursor.getString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		cursor.close();
		return array;
	}

	/**
	 * Inserts each server item as a synced row. The try surrounds the whole loop, so a missing
	 * insertTime, updateTime or month throws and skips every later item, while the earlier ones
	 * stay inserted.
	 */
	public void addDatas(JSONArray array) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		JSONObject item = null;
		try {
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("bookUuid", item.optString("bookUuid"));
				values.put("uuid", item.optString("uuid"));
				values.put("budget", item.optString("budget"));
				values.put("createDate", item.getLong("insertTime"));
				values.put("updateDate", item.getLong("updateTime"));
				values.put("month", item.getInt("month"));
				values.put("personId",
						UserInfo
								.getCurUserInfo(MeApplication.getApplication())
								.getId());
				// Marking the row as synced keeps it out of the pending lists and of
				// getCommitDataLength.
				values.put("isUpdate", 1);
				dbManger.insertData("BUGSET", values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same mapping as addDatas, but it overwrites the existing row matched by uuid and leaves uuid
	 * itself unchanged.
	 */
	public void updateDatas(JSONArray array) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		JSONObject item = null;
		try {
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("bookUuid", item.optString("bookUuid"));
				values.put("budget", item.optString("budget"));
				values.put("createDate", item.getLong("insertTime"));
				values.put("updateDate", item.getLong("updateTime"));
				values.put("month", item.getInt("month"));
				values.put("personId",
						UserInfo
								.getCurUserInfo(MeApplication.getApplication())
								.getId());
				values.put("isUpdate", 1);
				dbManger.updateData("BUGSET", values, "uuid=?",
						new String[] { item.optString("uuid") });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one month -2 row per book and user. If a row exists, only budget, personId, isUpdate
	 * and bookUuid are updated, and if none exists a row is inserted that takes the uuid from the
	 * item.
	 */
	public void insertOrUpdate(JSONObject item) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		int id = 8888;
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			id = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId();
		}
		boolean isflag = false;
		// The query is used only to test whether a matching row exists, and the cursor is closed
		// before any write.
		Cursor cursor = dbManger
				.selctorDate(
						"BUGSET",
						"bookUuid=? and personId=? and month=?",
						new String[] {
								item.optString("bookUuid"),
								id + "",
								"-2" });
		if (cursor.moveToFirst()) {
			isflag = true;
		}
		cursor.close();
		ContentValues values;
		if (isflag) {
			values = new ContentValues();
			values.put("budget", item.optString("budget"));
			values.put("personId", id);
			values.put("isUpdate", 1);
			values.put("bookUuid", item.optString("bookUuid"));
			dbManger.updateData(
					"BUGSET",
					values,
					"bookUuid=? and personId=? and month=?",
					new String[] { item.optString("bookUuid"), id + "",
							"-2" });
		} else {
			values = new ContentValues();
			values.put("bookUuid", item.optString("bookUuid"));
			values.put("uuid", item.optString("uuid"));
			values.put("budget", item.optString("budget"));
			values.put("month", -2);
			values.put("personId", id);
			values.put("isUpdate", 1);
			dbManger.insertData("BUGSET", values);
		}
	}

	/**
	 * Lists the user's month -2 budgets and then appends a default entry with budget 3000 and no
	 * uuid for each of the four fixed book uuids that is missing.
	 */
	public JSONArray getBugsetByUserId() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		int id = 8888;
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			id = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId();
		}
		Cursor cursor = db.query("BUGSET", new String[] { "budget", "uuid",
				"bookUuid" }, "personId=? and month=?", new String[] {
				id + "", "-2" }, null, null, null);
		JSONArray array = new JSONArray();
		List<Integer> idList = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", cursor.getString(0));
				item.put("uuid", cursor.getString(1));
				item.put("bookUuid", cursor.getString(2));
				// bookUuid is read as an int so that it can be compared with the int constants
				// below.
				idList.add(cursor.getInt(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		cursor.close();
		// Example: if the user has a row only for 22222222, the result is that row followed by
		// three defaults for 11111111, 33333333 and 44444444.
		if (!idList.contains(11111111)) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", 3000);
				item.put("bookUuid", "11111111");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		if (!idList.contains(22222222)) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", 3000);
				item.put("bookUuid", "22222222");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		if (!idList.contains(33333333)) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", 3000);
				item.put("bookUuid", "33333333");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		if (!idList.contains(44444444)) {
			JSONObject item = new JSONObject();
			try {
				item.put("budget", 3000);
				item.put("bookUuid", "44444444");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(item);
		}
		return array;
	}

	/**
	 * Lists every row of the current user that has a uuid, together with its updateDate sent as
	 * updateTime, whether or not it is synced.
	 */
	public JSONArray getBudgetUuids() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String id = Utils.getUserId() + "";
		Cursor cursor = db.query("BUGSET", new String[] { "uuid", "updateDate" },
				"personId =? and uuid is not null", new String[] { id }, null,
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject object = new JSONObject();
				object.put("uuid", cursor.getString(0));
				object.put("updateTime", cursor.getLong(1));
				array.put(object);
			}
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
			return array;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Counts the user's pending rows: isUpdate 0 with a non-null uuid.
	 */
	public int getCommitDataLength() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String id = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			id = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId()
					+ "";
		}
		Cursor cursor = db.query("BUGSET", new String[] { "isUpdate" },
				"isUpdate=? and personId =? and uuid is not null",
				new String[] { "0", id + "" }, null, null, null, null);
		int length;
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			length = 0;
		} else {
			cursor.close();
			length = cursor.getCount();
		}
		return length;
	}

	/**
	 * Takes the newest updateDate among the user's synced rows that have a uuid, and stays 0 when
	 * the cursor has no rows.
	 */
	public long getMaxUpdateTime() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String id = Utils.getUserId() + "";
		Cursor cursor = db
				.rawQuery(
						"select max(updateDate) from BUGSET where personId=? and isUpdate=? and uuid is not null",
						new String[] { id, "1" });
		long maxTime = 0;
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				maxTime = cursor.getLong(0);
			}
			cursor.close();
		}
		return maxTime;
	}

	/**
	 * Merges server budgets by uuid. An unknown uuid is inserted, and a known one is overwritten.
	 * The budget is then copied into the ACCOUNTBOOK row whose uuid equals bookUuid, and book
	 * 11111111 also gets monthly rows.
	 */
	public void addBudget(JSONArray response) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < response.length(); i++) {
				JSONObject object = response.getJSONObject(i);
				Cursor cursor = dbManger.selctorDate("BUGSET",
						"uuid=?", new String[] { object.getString("uuid") });
				// Stays -1 when no row has this uuid, and otherwise holds the first column of the
				// first row ordered by _id.
				int modifyId = -1;
				if (cursor != null) {
					if (cursor.moveToNext()) {
						modifyId = cursor.getInt(0);
					}
					cursor.close();
				}
				ContentValues budgetvalues = new ContentValues();
				budgetvalues.put("bookUuid", object.getString("bookUuid"));
				budgetvalues.put("uuid", object.getString("uuid"));
				budgetvalues.put("budget", object.getString("budget"));
				budgetvalues.put("month", -2);
				budgetvalues
						.put("personId", Utils.getUserId());
				budgetvalues.put("isUpdate", 1);
				budgetvalues.put("createDate", object.getLong("insertTime"));
				budgetvalues.put("updateDate", object.getLong("updateTime"));
				budgetvalues.put("updateState", 0);
				if (modifyId == -1) {
					dbManger.insertData("BUGSET", budgetvalues);
				} else {
					// An overwrite only happens when the stored updateDate is null or not newer.
					// Example: with 2000 stored, an incoming 1500 leaves the row alone, while 2000
					// or 2500 replaces it.
					dbManger.updateData("BUGSET", budgetvalues,
							"uuid=? and (updateDate<=? or updateDate is null)",
							new String[] { object.getString("uuid"),
									object.getLong("updateTime") + "" });
				}
				// This copy runs even when the timestamp guard above skipped the BUGSET update.
				ContentValues cValues = new ContentValues();
				cValues.put("bugset", object.getString("budget"));
				cValues.put("bugsetuuid", object.getString("uuid"));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { object.getString("bookUuid")  });
				// Applies only to this one fixed book uuid.
				if (object.getString("bookUuid").equals("11111111")) {
					if (modifyId == -1) {
						// Creates twelve rows, months 1 through 12, each with the same budget and
						// the current time as createDate.
						for (int j = 0; j < 12; j++) {
							ContentValues values2 = new ContentValues();
							values2.put("personId",
									Utils.getUserId());
							values2.put("bookUuid", "11111111");
							values2.put("createDate", System.currentTimeMillis());
							values2.put("month", j + 1);
							values2.put("budget", cValues.getAsString("bugset"));
							values2.put("isUpdate", 1);
							dbManger.insertData("BUGSET", values2);
						}
					} else {
						// When the uuid was already known, the budget is pushed to every row of
						// this book whose month is at least the month in the item.
						ContentValues values3 = new ContentValues();
						values3.put("bookUuid", "11111111");
						values3.put("budget", cValues.getAsString("bugset"));
						values3.put("isUpdate", 1);
						dbManger
								.updateData("BUGSET", values3,
										"personId=? and bookUuid=? and month>=?",
										new String[] {
												Utils.getUserId() + "", "11111111",
												object.getString("month")  });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as addBudget, one by one.
	 */
	public void updateBudget(JSONArray response) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < response.length(); i++) {
				JSONObject object = response.getJSONObject(i);
				Cursor cursor = dbManger.selctorDate("BUGSET",
						"uuid=?", new String[] { object.getString("uuid")  });
				int modifyId = -1;
				if (cursor != null) {
					if (cursor.moveToNext()) {
						modifyId = cursor.getInt(0);
					}
					cursor.close();
				}
				ContentValues budgetvalues = new ContentValues();
				budgetvalues.put("bookUuid", object.getString("bookUuid"));
				budgetvalues.put("uuid", object.getString("uuid"));
				budgetvalues.put("budget", object.getString("budget"));
				budgetvalues.put("month", -2);
				budgetvalues
						.put("personId", Utils.getUserId());
				budgetvalues.put("isUpdate", 1);
				budgetvalues.put("createDate", object.getLong("insertTime"));
				budgetvalues.put("updateDate", object.getLong("updateTime"));
				budgetvalues.put("updateState", 0);
				if (modifyId == -1) {
					dbManger.insertData("BUGSET", budgetvalues);
				} else {
					dbManger.updateData("BUGSET", budgetvalues,
							"uuid=? and (updateDate<=? or updateDate is null)",
							new String[] { object.getString("uuid"),
									object.getLong("updateTime") + "" });
				}
				ContentValues cValues = new ContentValues();
				cValues.put("bugset", object.getString("budget"));
				cValues.put("bugsetuuid", object.getString("uuid"));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { object.getString("bookUuid") });
				if (object.getString("bookUuid").equals("11111111")) {
					if (modifyId == -1) {
						for (int j = 0; j < 12; j++) {
							ContentValues values2 = new ContentValues();
							values2.put("personId",
									Utils.getUserId());
							values2.put("bookUuid", "11111111");
							values2.put("createDate", System.currentTimeMillis());
							values2.put("month", j + 1);
							values2.put("budget", cValues.getAsString("bugset"));
							values2.put("isUpdate", 1);
							dbManger.insertData("BUGSET", values2);
						}
					} else {
						ContentValues values3 = new ContentValues();
						values3.put("bookUuid", "11111111");
						values3.put("budget", cValues.getAsString("bugset"));
						values3.put("isUpdate", 1);
						dbManger
								.updateData("BUGSET", values3,
										"personId=? and bookUuid=? and month>=?",
										new String[] {
												Utils.getUserId() + "", "11111111",
												object.getString("month") });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each of the four fixed book uuids, copies the user's month -2 budget and uuid into the
	 * ACCOUNTBOOK row with that uuid. If several rows match, the last one written wins.
	 */
	public void updateBudget() {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		Cursor cursor = dbManger.selctorDate("BUGSET",
				"personId=? and month=? and bookUuid=?", new String[] {
						Utils.getUserId() + "", "-2", "11111111" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues cValues = new ContentValues();
				cValues.put("bugset",
						cursor.getString(cursor.getColumnIndex("budget")));
				cValues.put("bugsetuuid",
						cursor.getString(cursor.getColumnIndex("uuid")));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { "11111111" });
			}
			cursor.close();
		}
		cursor = dbManger.selctorDate("BUGSET",
				"personId=? and month=? and bookUuid=?", new String[] {
						Utils.getUserId() + "", "-2", "22222222" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues cValues = new ContentValues();
				cValues.put("bugset",
						cursor.getString(cursor.getColumnIndex("budget")));
				cValues.put("bugsetuuid",
						cursor.getString(cursor.getColumnIndex("uuid")));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { "22222222" });
			}
			cursor.close();
		}
		cursor = dbManger.selctorDate("BUGSET",
				"personId=? and month=? and bookUuid=?", new String[] {
						Utils.getUserId() + "", "-2", "33333333" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues cValues = new ContentValues();
				cValues.put("bugset",
						cursor.getString(cursor.getColumnIndex("budget")));
				cValues.put("bugsetuuid",
						cursor.getString(cursor.getColumnIndex("uuid")));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { "33333333" });
			}
			cursor.close();
		}
		cursor = dbManger.selctorDate("BUGSET",
				"personId=? and month=? and bookUuid=?", new String[] {
						Utils.getUserId() + "", "-2",
						"44444444" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContentValues cValues = new ContentValues();
				cValues.put("bugset",
						cursor.getString(cursor.getColumnIndex("budget")));
				cValues.put("bugsetuuid",
						cursor.getString(cursor.getColumnIndex("uuid")));
				dbManger.updateData("ACCOUNTBOOK", cValues,
						"uuid=?", new String[] { "44444444" });
			}
		}
		// Only the fourth cursor is closed here, because the first three are closed inside their
		// own blocks.
		if (cursor != null) {
			cursor.close();
		}
	}
}
