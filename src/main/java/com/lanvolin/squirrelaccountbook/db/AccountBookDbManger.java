/*
 * Reads and writes the ACCOUNTBOOK table through SqliteHelper, turning rows into AccountBookInfo
 * objects, and also reads the ACCOUNT and BUGSET tables to work out which months of the current
 * user's history and budgets to show. The rest drives syncing: each book row carries isUpdate (0
 * means not yet sent) and updateState, the get*Commit* methods turn pending rows into JSON arrays,
 * and modifyState and deleteData then mark or remove those rows. Because deleteData removes the
 * very rows getDeleteCommitData reads, the payload must be built first. addDatas, addBudget and
 * updateBudget write server responses back into the same rows.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBookDbManger {
	private SqliteHelper helper;
	private Context mContext;
	private String TABLE_NAME = "ACCOUNTBOOK";
	/**
	 * Captured once in the constructor, so later login changes are not seen by the history and
	 * budget queries; the commit methods instead look up the current user again on each call.
	 */
	private int userId;

	public AccountBookDbManger(Context context) {
		helper = new SqliteHelper(context);
		mContext = context;
		// With no current user the id falls back to 8888, the same default the commit methods use
		// for personId.
		userId = UserInfo.getCurUserInfo(mContext) == null ? 8888 : UserInfo
				.getCurUserInfo(mContext).getId();
	}

	/**
	 * 获取日常账单信息
	 * 
	 * @return
	 */
	public AccountBookInfo getMainAccountBookInfo() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// 查询表TABLE_NAME中满足条件的数据
		Cursor cursor = db.query(TABLE_NAME, null,
				" name=? ", new String[] { "日常" },
				null, null, null);

		AccountBookInfo info = null;
		// Each row overwrites info, so the last matching row wins; with no match the method
		// returns null.
		while (cursor.moveToNext()) {
			info = new AccountBookInfo();
			info.set_id(cursor.getInt(cursor
					.getColumnIndex("_id")));
			info.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			info.setPersonId(cursor.getInt(cursor
					.getColumnIndex("personId")));
			info.setCreateDate(cursor.getLong(cursor
					.getColumnIndex("createDate")));
			info.setType(cursor.getInt(cursor
					.getColumnIndex("type")));
			info.setIsUpdate(cursor.getInt(cursor
					.getColumnIndex("isUpdate")));
			info.setUpdateDate(cursor.getLong(cursor
					.getColumnIndex("updateDate")));
			info.setUpdateState(cursor.getInt(cursor
					.getColumnIndex("updateState")));
			info.setUuid(cursor.getString(cursor
					.getColumnIndex("uuid")));
			info.setBugset(cursor.getDouble(cursor
					.getColumnIndex("bugset")));
			info.setBugsetuuid(cursor.getString(cursor
					.getColumnIndex("bugsetuuid")));
		}

		cursor.close();

		return info;
	}

	/**
	 * 根据账单名称获取账单信息
	 * 
	 * @param name
	 * @return
	 */
	public AccountBookInfo getAccountBookInfoByName(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// 查询表TABLE_NAME中满足条件的数据
		Cursor cursor = db.query(TABLE_NAME, null,
				" name=? and isDel=?", new String[] {
						name, "0" }, null, null, null);

		AccountBookInfo info = null;
		// As in getMainAccountBookInfo, the last undeleted match wins and null means none; unlike
		// that method, createDate is not filled in.
		while (cursor.moveToNext()) {
			info = new AccountBookInfo();
			info.set_id(cursor.getInt(cursor
					.getColumnIndex("_id")));
			info.setType(cursor.getInt(cursor
					.getColumnIndex("type")));
			info.setPersonId(cursor.getInt(cursor
					.getColumnIndex("personId")));
			info.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			info.setIsUpdate(cursor.getInt(cursor
					.getColumnIndex("isUpdate")));
			info.setUpdateDate(cursor.getLong(cursor
					.getColumnIndex("updateDate")));
			info.setUpdateState(cursor.getInt(cursor
					.getColumnIndex("updateState")));
			info.setUuid(cursor.getString(cursor
					.getColumnIndex("uuid")));
			info.setBugset(cursor.getDouble(cursor
					.getColumnIndex("bugset")));
			info.setBugsetuuid(cursor.getString(cursor
					.getColumnIndex("bugsetuuid")));
		}

		cursor.close();

		return info;
	}

	/**
	 * 获取数据库中所有数据(除去校园账单)
	 * 
	 * @return
	 */
	public List<AccountBookInfo> getAllAccountBook() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<AccountBookInfo> list = new ArrayList<AccountBookInfo>();
		// 查询表TABLE_NAME中满足条件的数据
		Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and (personId=? or personId=?) and name!=?",
				new String[] { "0", -1 + "", Utils.getUserId() + "",
				"校园" }, null, null, null);
		while (cursor.moveToNext()) {
			AccountBookInfo info = new AccountBookInfo();
			info.set_id(cursor.getInt(cursor
					.getColumnIndex("_id")));
			info.setType(cursor.getInt(cursor
					.getColumnIndex("type")));
			info.setPersonId(cursor.getInt(cursor
					.getColumnIndex("personId")));
			info.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			info.setIsUpdate(cursor.getInt(cursor
					.getColumnIndex("isUpdate")));
			info.setUpdateDate(cursor.getLong(cursor
					.getColumnIndex("updateDate")));
			info.setUpdateState(cursor.getInt(cursor
					.getColumnIndex("updateState")));
			info.setUuid(cursor.getString(cursor
					.getColumnIndex("uuid")));
			info.setBugset(cursor.getDouble(cursor
					.getColumnIndex("bugset")));
			info.setBugsetuuid(cursor.getString(cursor
					.getColumnIndex("bugsetuuid")));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取十二个月轮流记账账单的信息
	 * 
	 * @return
	 */
	public List<AccountBookInfo> getHistoryAccountBook1() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<AccountBookInfo> list = new ArrayList<AccountBookInfo>();
		// Looks up this user's undeleted ACCOUNT records created after the value
		// Utils.getYearFirst returns for the first four characters of today's Utils.ym text,
		// oldest first, so the first row holds the earliest record.
		Cursor c = db.query("ACCOUNT", new String[] { "localCreateDate" }, "isDel=? and personId=? and localCreateDate>?", new String[]{"0","" + userId,
				"" + Utils.getYearFirst(Utils.ym.format(new Date()).substring(0, 4))}, null, null, "localCreateDate asc");
		int startMonth = -1;
		// startMonth is the month number (through Utils.m) of that earliest record and stays -1
		// when there are no records.
		if (c.moveToFirst()) {
			startMonth = Integer.parseInt(Utils.m.format(new Date(c.getLong(c.getColumnIndex("localCreateDate")))));
		}
		// Each BUGSET row, newest _id first, becomes a type-2 entry whose name is the month number
		// and whose bugset is the budget.
		Cursor cursor = db.query("BUGSET", null, "personId=?",
				new String[] { "" + userId }, null, null, "_id desc");
		if (startMonth != -1) {
			while (cursor.moveToNext()) {
				AccountBookInfo info = new AccountBookInfo();
				info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setType(2);
				info.setPersonId(cursor.getInt(cursor
						.getColumnIndex("personId")));
				info.setName("" + cursor.getInt(cursor.getColumnIndex("month")));
				info.setBugset(cursor.getDouble(cursor.getColumnIndex("budget")));
				list.add(info);
			}
			// Anything other than exactly twelve budget rows makes the method return null instead
			// of a list.
			if(list.size() != 12){
				c.close();
				cursor.close();
				return null;
			}
			// Uses the same index arithmetic as getHistoryAccountBook; when there are no records,
			// the full list of budget rows is returned.
			list = list.subList(13 - Utils.getCurMonth(), 13 - startMonth);
		}
		c.close();
		cursor.close();
		return list;
	}
	
	public List<Integer> getHistoryAccountBook() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Integer> list = new ArrayList<Integer>();
		// Same query as in getHistoryAccountBook1, limited to records of the "日常" book.
		Cursor c = db.query("ACCOUNT", new String[] { "localCreateDate" }, "isDel=? and personId=? and localCreateDate>? and accountBookName=?", new String[]{"0","" + userId,
				"" + Utils.getYearFirst(Utils.ym.format(new Date()).substring(0, 4)),"日常"}, null, null, "localCreateDate asc");
		int startMonth = -1;
		if (c.moveToFirst()) {
			startMonth = Integer.parseInt(Utils.m.format(new Date(c.getLong(c.getColumnIndex("localCreateDate")))));
		}
		// The list is filled as 12, 11, …, 1, so index k holds month 12 - k.
		for (int i = 12; i >= 1; i--) {
			list.add(i);
		}
		if (startMonth != -1) {
			// Trace: with current month 5 and startMonth 2, subList(8, 11) yields [4, 3, 2], the
			// months from the one before the current month back to the first recorded month. If
			// startMonth equals the current month, the range is empty.
			list = list.subList(13 - Utils.getCurMonth(), 13 - startMonth);
		} else {
			// No record this year means no months to offer.
			list.clear();
		}
		c.close();
		return list;
	}
	
	public List<Long> getHistoryAccountBook2() {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Long> list = new ArrayList<Long>();
		//查询本月之前最晚的记账时间
		String sql = "select max(localCreateDate) from ACCOUNT where isDel=? and personId=? and accountBookName=? and localCreateDate<? ";
		Cursor cursor = db.rawQuery(sql,new String[]{"0","" + userId,"日常",""+Utils.parseDate(Utils.getCurYear()+"年" +Utils.getCurMonth()+"月1日00:00:00")});
		long maxtime = 0;
		if (cursor != null && cursor.getCount() != 0) {
			// An aggregate query returns a single row even when nothing matches, so the loop reads
			// at most one value.
			while (cursor.moveToNext()) {
				maxtime = cursor.getLong(0);
			}
			cursor.close();
		}
		//查询当前账单的最早账单
		String sql1 = "select min(localCreateDate) from ACCOUNT where isDel=? and personId=? and accountBookName=? ";
		Cursor cursor1 = db.rawQuery(sql1,new String[]{"0","" + userId,"日常"});
		long mintime = 0;
		if (cursor1 != null && cursor1.getCount() != 0) {
			while (cursor1.moveToNext()) {
				mintime = cursor1.getLong(0);
			}
			cursor1.close();
		}
		
		Utils.debug("--------------->"+maxtime+"------->"+mintime);
		// Both times must be non-zero, otherwise the list stays empty.
		if(maxtime!=0&&mintime!=0){
			Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			mCalendar.setTimeInMillis(mintime);
			// Moving mintime to the 2nd makes the loop stop right after adding the 1st of the
			// earliest month. Trace: earliest on the 10th of month 3 and latest on the 20th of
			// month 5 give entries for the 1st of months 5, 4 and 3. Each entry keeps maxtime's
			// time of day, and the 1st of month 3 falls before the 2nd, which ends the loop.
			mCalendar.set(Calendar.DAY_OF_MONTH, 2);
			mintime = mCalendar.getTimeInMillis();
			mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			mCalendar.setTimeInMillis(maxtime);
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
			int maxyear = mCalendar.get(Calendar.YEAR); 
			int maxmonth = mCalendar.get(Calendar.MONTH);
			
			list.add(mCalendar.getTimeInMillis());
			
			while(mCalendar.getTimeInMillis()>=mintime){
				mCalendar.set(Calendar.YEAR, maxyear);
				// maxmonth is decremented before use, so month 0 becomes -1, which the lenient
				// Calendar turns into December of the year before. The reset below then sets month
				// 11 and year - 1, so the next step lands on November of that year.
				mCalendar.set(Calendar.MONTH, --maxmonth);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				list.add(mCalendar.getTimeInMillis());
				if(maxmonth==-1){
					maxmonth = 11;
					maxyear--;
				}
			}
			cursor.close();
		}
		return list;
	}
	
	public double getMonthBudget(String month){
		int firstindex = month.indexOf("年");
		int lastindex = month.indexOf("月");
		String s = "" + Integer.parseInt(month.substring(firstindex+1, lastindex));
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("BUGSET", new String[]{"budget"}, "personId=? and month=? and isDel=?", new String[]{userId+"",s,"0"}, null, null, null);
		double budget = 0.0;
		if (cursor.moveToFirst()) {
			budget = cursor.getDouble(0);
		}
		cursor.close();
		return budget;
	}
	
	public JSONArray getAddCommitData() {

		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The personId default and lookup are repeated in every commit method, so each call
		// follows whoever is logged in at that moment.
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Unsynced books in updateState 0, 1 (claimed from a guest), 3 or 4 are sent as additions;
		// updateState 2 goes through getDeleteCommitData instead.
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				"name", "createDate",
				"type", "uuid",
				"updateDate"}, "isUpdate =? and personId =? and updateState in (?,?,?,?)", new String[] {
				"0", personId, "0", "4", "3", "1" }, null, null, null, null);

		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", cursor.getString(0));
				obj.put("insertTime", cursor.getLong(1));
				// isSystem is the inverse of type: type 0 is sent as 1, and every other type is
				// sent as 0.
				obj.put("isSystem", cursor.getInt(2) == 0 ? 1 : 0);
				obj.put("uuid", cursor.getString(3));
				obj.put("updateTime", cursor.getLong(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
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
		// Only uuid and updateDate are sent for deletions; deleteData later removes these same
		// rows, so this must run first.
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				"updateDate", "uuid" },
				"isUpdate =? and personId =? and updateState =?", new String[] {
						"0", personId, "2" }, null, null, null, null);

		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("updateTime", cursor.getLong(0));
				obj.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}

		cursor.close();
		return array;
	}

	public int getCommitDataLength() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Counts every unsent row of the current user, whatever its updateState.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" },
				"isUpdate=? and personId =?",
				new String[] { "0", personId + "" }, null, null, null, null);
		int result = 0;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			result = cursor.getCount();
		} else
			cursor.close();
		return result;
	}

	public int getBudgetCommitDataLength() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Same table and condition as getCommitDataLength, so both methods return the same count.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "isUpdate" },
				"isUpdate=? and personId =?",
				new String[] { "0", personId + "" }, null, null, null, null);
		int result = 0;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.close();
			result = cursor.getCount();
		} else {
			cursor.close();
		}
		return result;
	}

	public JSONArray getAddCommitBugset() {

		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Covers sent and unsent rows, owned by the user or shared with personId -1, in
		// updateState 3 or 4. The budget is read as text, insertTime comes from updateDate, uuid
		// is the budget's bugsetuuid and accountBookUuid is the book's uuid.
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				"bugset", "bugsetuuid",
				"uuid", "updateState",
				"updateDate"}, "isUpdate in (?,?) and personId in(?,?) and updateState in(?,?)",
				new String[] { "0", "1", personId, "-1", "3", "4" },
				null, null, null, null);

		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("budget", cursor.getString(0));
				obj.put("insertTime", cursor.getLong(4));
				obj.put("accountBookUuid", cursor.getString(2));
				obj.put("uuid", cursor.getString(1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		cursor.close();
		return array;
	}

	public JSONArray getModifyCommitBugset() {

		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// Same owner and isUpdate rules as getAddCommitBugset, limited to updateState 1, with
		// updateDate sent as updateTime.
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				"bugset", "bugsetuuid",
				"updateState",
				"updateDate", "uuid" }, "isUpdate in (?,?) and personId in (?,?) and updateState =?",
				new String[] { "0", "1", personId, "-1", "1" }, null, null,
				null, null);

		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("budget", cursor.getString(0));
				obj.put("updateTime", cursor.getLong(3));
				obj.put("uuid", cursor.getString(1));
				obj.put("accountBookUuid", cursor.getString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		cursor.close();
		return array;
	}

	public void modifyState() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		ContentValues values = new ContentValues();
		// Only state-0 rows are marked as sent, and this runs before the 4 → 3 update, so rows
		// moved to 3 keep isUpdate 0. Rows in states 1 and 3 are left pending.
		values.put("isUpdate", 1);
		// 修改表TABLE_NAME中满足条件的数据
		db.update(TABLE_NAME, values, "isUpdate =? and personId =? and updateState =?", new String[] { "0",
				personId, "0" });

		ContentValues values2 = new ContentValues();
		values2.put("updateState", 3);
		// 修改表TABLE_NAME中满足条件的数据
		db.update(TABLE_NAME, values2, "isUpdate =? and personId =? and updateState =?", new String[] { "0",
				personId, "4" });
	}

	public void deleteData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication())
					.getId() + "";
		}
		// personId is concatenated straight into the SQL. The ACCOUNT and BOOKCATEGORY children go
		// first because their subqueries select the book rows that the final delete removes.
		String accountSql = "delete from ACCOUNT where accountBookUuid in (select uuid from " + TABLE_NAME
				+ " where isUpdate=0 and personId=" + personId + " and updateState=2)";
		db.execSQL(accountSql);
		String categorySql = "delete from BOOKCATEGORY where bookuuid in (select uuid from " + TABLE_NAME
				+ " where isUpdate=0 and personId=" + personId + " and updateState=2)";
		db.execSQL(categorySql);
		db.delete(TABLE_NAME, "isUpdate =? and personId =? and updateState =?", new String[] { "0",
				personId, "2" });
	}

	public void addDatas(JSONArray list) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		// Each element has its own try, so a bad element is skipped and the rest are still
		// processed. optString and optLong give "" and 0 for missing keys.
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject obj = list.getJSONObject(i);
				if (!dbManger.isExist("ACCOUNTBOOK",
						obj.optString("uuid"))) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name",
							obj.optString("name"));
					contentValues.put("uuid",
							obj.optString("uuid"));
					contentValues.put("createDate",
							obj.optLong("insertTime"));
					contentValues.put("updateDate",
							obj.optLong("updateTime"));
					// getId is called on the current user without a null check, so a current user
					// must exist.
					contentValues.put(
							"personId",
							UserInfo.getCurUserInfo(
									MeApplication.getApplication()).getId());
					contentValues.put("isUpdate", 1);
					contentValues.put("updateState", 0);
					contentValues.put("type", 1);
					dbManger.insertData(TABLE_NAME,
							contentValues);
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name",
							obj.optString("name"));
					contentValues.put("uuid",
							obj.optString("uuid"));
					contentValues.put("createDate",
							obj.optLong("insertTime"));
					contentValues.put("updateDate",
							obj.optLong("updateTime"));
					contentValues.put(
							"personId",
							UserInfo.getCurUserInfo(
									MeApplication.getApplication()).getId());
					contentValues.put("isUpdate", 1);
					// The update applies only when the local updateDate is not newer than the
					// server's (or is null), so newer local edits survive. Updated rows are marked
					// sent with updateState 1, while new uuids are inserted with updateState 0.
					contentValues.put("updateState", 1);
					contentValues.put("type", 1);
					dbManger.updateData(
							TABLE_NAME,
							contentValues,
							"uuid=? and (updateDate<=? or updateDate is null)",
							new String[]{obj.optString("uuid"), obj.optLong("updateTime")+""});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void addBudget(JSONArray jsonArray) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		// The try wraps the whole loop, so the first JSONException stops the remaining entries.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Entries whose bookUuid equals one of these four fixed values are also passed to
				// BugsetDbManger.insertOrUpdate before the book row is updated.
				if (jsonObject.getString("bookUuid").equals("11111111") || jsonObject.getString("bookUuid").equals("22222222")||jsonObject.getString("bookUuid").equals("33333333")||jsonObject.getString("bookUuid").equals("44444444")) {
					new BugsetDbManger(mContext).insertOrUpdate(jsonObject);
				}
				ContentValues values = new ContentValues();
				values.put("bugset",
						jsonObject.getString("budget"));
				values.put("bugsetuuid",
						jsonObject.getString("uuid"));
				// Sets the budget and its uuid on the ACCOUNTBOOK row whose uuid equals bookUuid.
				dbManger.updateData(
						TABLE_NAME, values, "uuid=?",
						new String[] { jsonObject
								.getString("bookUuid") });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateBudget(JSONArray jsonArray) {
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("bugset",
						jsonObject.getString("budget"));
				if(jsonObject.has("uuid")){
					values.put("bugsetuuid",
							jsonObject.getString("uuid"));
				} else {
					// A missing uuid clears bugsetuuid to an empty string rather than keeping the
					// old value.
					values.put("bugsetuuid", "");
				}
				dbManger.updateData(
						TABLE_NAME, values, "uuid=?",
						new String[] { jsonObject
								.getString("bookUuid") });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set even if a JSONException stopped the loop early.
		MainActivity.refresh = true;
	}

	public JSONArray getBookUuids() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getWritableDatabase();
		String personId = Utils.getUserId() + "";
		// In LIKE, '#' is literal and '_' matches any one character, so names starting with "##"
		// plus at least one more character are excluded. Deleted rows are still included.
		Cursor cursor = db.query(TABLE_NAME, new String[] {"uuid", "updateDate"}, "personId =? and name not like '##_%'",
				new String[] { personId }, null, null, null, null);
		try{
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				obj.put("uuid", cursor.getString(0));
				obj.put("updateTime", cursor.getLong(1));
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when a JSONException breaks the loop.
			cursor.close();
		}
		return array;
	}
	
	public long getMaxUpdateTime() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select max(updateDate) from " + TABLE_NAME + " where personId=? and isUpdate=? ";
		// Only rows already sent (isUpdate 1) for Utils.getUserId() count, and the result stays 0
		// if nothing is read.
		Cursor cursor = db.rawQuery(sql,new String[]{Utils.getUserId()+"", "1"});
		long result = 0;
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		} 
		return result;
	}
}
