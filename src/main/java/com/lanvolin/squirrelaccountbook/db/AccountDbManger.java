/*
 * Keeps bookkeeping entries in the ACCOUNT SQLite table, opened through SqliteHelper, and turns
 * them into totals, AccountInfo lists and JSON for a server. Reads are limited to one person and,
 * for the totals and lists, to rows whose isDel is 0; sums are done either in SQL (by type, month,
 * week or category) or row by row in getCost, and full rows are mapped by getList and getInfo.
 * Sync rests on two columns: isUpdate 0 marks a row not yet sent, and updateState picks the
 * payload, with states 0 and 1 going to getAddCommitData, state 1 to getModifyCommitData and state
 * 2 to getDeleteCommitData. After sending, modifyState and deleteData settle those rows, and
 * addDatas and update merge incoming records by uuid through DbManger.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.activity.ChartActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDbManger{
	/**
	 * Opens the database for every method here except addDatas and update, which write through a
	 * separate DbManger.
	 */
	private SqliteHelper helper;
	private static final String TABLE_NAME="ACCOUNT";

	/**
	 * Captured once when the manager is built, so the total, list and range queries keep using
	 * this id even if the user changes later; the commit methods read the current user again on
	 * each call.
	 */
	private String userId = Utils.getUserId() + "";
	
	public AccountDbManger(Context context) {
		this.helper=new SqliteHelper(context);
	}
	/**
	 * Copies every field of the entry into a new row; _id is left to the database.
	 */
	public boolean insertData(AccountInfo accountInfo){
		// Counts every row, of any person and deleted or not, before the insert so the new row id
		// can be compared with it.
		int row = this.getTableCount();
		SQLiteDatabase db=this.helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("money", accountInfo.getMoney());
		values.put("textDetail", accountInfo.getTextDetail());
		values.put("localImagePath", accountInfo.getLocalImagePath());
		values.put("remoteImagePath", accountInfo.getRemoteImagePath());
		values.put("accountBookName", accountInfo.getAccountBookName());
		values.put("accountBookUuid", accountInfo.getAccountBookUuid());
		values.put("localCreateDate", accountInfo.getLocalCreateDate());
		values.put("isUpdate", accountInfo.getIsUpdate());
		values.put("updateDate", accountInfo.getUpdateDate());
		values.put("category", accountInfo.getCategory());
		values.put("categoryUuid", accountInfo.getCategoryUuid());
		values.put("type", accountInfo.getType());
		values.put("isAutoRecode", accountInfo.getIsAutoRecode());
		values.put("isDel", accountInfo.getIsDel());
		values.put("updateState", accountInfo.getUpdateState());
		values.put("uuid", accountInfo.getUuid());
		values.put("personId", accountInfo.getPersonId());
		
		values.put("localCreateDate", accountInfo.getLocalCreateDate());
		values.put("isUpdate", accountInfo.getIsUpdate());
		
		// insert returns the new row id, or -1 on failure, which is never greater than a count.
		long n = db.insert(TABLE_NAME, null, values);
		return (n > row ? true : false);
	}
	/**
	 * Returns true when at least one row changed; with a null where clause SQLiteDatabase updates
	 * every row.
	 */
	public boolean updateData(ContentValues values,String where,String[] whereValue){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		int rows=db.update(TABLE_NAME, values, where, whereValue);
		return (rows > 0 ? true : false);
	}
	/**
	 * Counts all rows through a full query; no person or isDel filter is applied.
	 */
	public int getTableCount(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id desc");
		int rows=cursor.getCount();
		cursor.close();
		return rows;
	}

	/**
	 * 计算所有支出
	 * @return
	 */
	public Double getTotalCastSum(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Sums money of this person's undeleted rows with type 0; the JavaDoc calls these
		// expenses.
		String sql = "select sum(money)  from "+TABLE_NAME+" where isDel = ? and type=? and personId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{"0","0",userId});
        Double sum = 0.0;
        // An aggregate query returns a single row, so the first row holds the sum.
        if (cursor.moveToFirst()) {      
            sum = cursor.getDouble(0);
        } 
		cursor.close();
		return sum;
	}
	
	/**
	 * 计算所有收入
	 * @return
	 */
	public Double getTotalInputSum(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money)  from "+TABLE_NAME+" where isDel = ? and type=? and personId=?";
		// Same sum as getTotalCastSum, but over type 1 rows.
		Cursor cursor = db.rawQuery(sql, new String[]{"0","1",userId});
        Double sum = 0.0;
        if (cursor.moveToFirst()) {      
            sum = cursor.getDouble(0);
        } 
		cursor.close();
		return sum;
	}
	
	/**
	 * 计算月消费总额
	 * @return
	 */
	public Double getMonthCastSum (){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Both bounds are strict, so a row stamped exactly at the month's first or end bound is
		// left out.
		String sql = "select sum(money)  from "+TABLE_NAME+" where isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<?  ";
		// The month bounds come from the current month only; the year is left to
		// Utils.getMonthFirst and getMonthEnd.
		Cursor cursor = db.rawQuery(sql, new String[]{"0",userId,"0",Utils.getMonthFirst("" + Utils.getCurMonth())+"",Utils.getMonthEnd("" + Utils.getCurMonth())+""});
        Double sum = 0.0;
        if (cursor.moveToFirst()) {      
            sum = (cursor.getDouble(0));
        } 
		cursor.close();
		return sum;
	}
	
	/**
	 * 计算月收入总额
	 * @return
	 */
	public Double getMonthInputSum (){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money)  from "+TABLE_NAME+" where isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<?  ";
		// Same bounds as getMonthCastSum, with type 1 in place of type 0.
		Cursor cursor = db.rawQuery(sql, new String[]{"0",userId,"1",Utils.getMonthFirst("" + Utils.getCurMonth())+"",Utils.getMonthEnd("" + Utils.getCurMonth())+""});
        Double sum = 0.0;
        if (cursor.moveToFirst()) {      
            sum = (cursor.getDouble(0));
        } 
		cursor.close();
		return sum;
	}
	
	/**
	 * 统计当前账本月消费总额(按分类)
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryMonthCastSum(){
		 // Empty year and month make the overload below fall back to the current year and month.
		 return getCategoryMonthCastSum("","");
	}
	
	/**
	 * 统计当前账本指定年份月份消费总额(按分类)
	 * @param year
	 * @param month
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryMonthCastSum(String year,String month){
		// If either value is blank, both are replaced, so a year is never paired with the current
		// month by accident.
		if (Utils.isBlank(month) || Utils.isBlank(year)) {
			month = Utils.getCurMonth() + "";
			year =  Utils.getCurYear() + "";
		}
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// One result row per distinct category, each holding that category's summed money.
		String sql = "select sum(money),category from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<? group by category";
		// The book comes from ChartActivity's static CURRECTCHARTACCOUNTBOOK, which has to be set
		// before this is called or getName fails.
		Cursor cursor = db.rawQuery(sql, new String[]{ChartActivity.CURRECTCHARTACCOUNTBOOK.getName(),"0",userId,"0",Utils.getMonthFirst(year,month)+"",Utils.getMonthEnd(year,month)+""});
        List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();
        while(cursor.moveToNext()){
        	MonthCollectInfo monthCollectInfo =new MonthCollectInfo();
        	monthCollectInfo.setMoney(cursor.getDouble(0));
        	// The category name, not a numeric type, is stored through setType.
        	monthCollectInfo.setType(cursor.getString(1));
        	list.add(monthCollectInfo);
        }
		cursor.close();
		return list;
	}
	
	/**
	 * 计算月收入总额(按分类)
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryMonthInputSum(){
		 return getCategoryMonthInputSum("","");
	}

	/**
	 * 计算月收入总额(按分类)
	 * @param year
	 * @param month
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryMonthInputSum(String year,String month){
		// Only a blank month triggers the fallback; a blank year with a given month is passed on
		// unchanged.
		if (Utils.isBlank(month)) {
			month = Utils.getCurMonth() + "";
			year =  Utils.getCurYear() + "";
		}
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money),category from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<? group by category";
		// Same grouping as getCategoryMonthCastSum, but over type 1 rows.
		Cursor cursor = db.rawQuery(sql, new String[]{ChartActivity.CURRECTCHARTACCOUNTBOOK.getName(),"0",userId,"1",Utils.getMonthFirst(year,month)+"",Utils.getMonthEnd(year,month)+""});
        List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();
        while(cursor.moveToNext()){
        	MonthCollectInfo monthCollectInfo =new MonthCollectInfo();
        	monthCollectInfo.setMoney(cursor.getDouble(0));
        	monthCollectInfo.setType(cursor.getString(1));
        	list.add(monthCollectInfo);
        }
		cursor.close();
		return list;
	}
	
	/**
	 * 计算本周消费总额(按分类)
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryWeekCastSum(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money),category from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<? group by category";
		// Week bounds come from Utils.getWeekStart and getWeekEnd, compared strictly like the
		// month bounds.
		Cursor cursor = db.rawQuery(sql, new String[]{ChartActivity.CURRECTCHARTACCOUNTBOOK.getName(),"0",userId,"0",Utils.getWeekStart()+"",Utils.getWeekEnd()+""});
        List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();
        while(cursor.moveToNext()){
        	MonthCollectInfo monthCollectInfo =new MonthCollectInfo();
        	monthCollectInfo.setMoney(cursor.getDouble(0));
        	monthCollectInfo.setType(cursor.getString(1));
        	list.add(monthCollectInfo);
        }
		cursor.close();
		return list;
	}
	
	/**
	 * 计算指定时间段内的消费总额
	 * @return
	 */
	public Integer getWeekEveryDayCastSum(long firstOfDay,long endOfDay){
		// The caller supplies both bounds, both exclusive; the sum covers type 0 rows in every
		// book, not only the chart's book.
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money) from "+TABLE_NAME+" where isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<?  ";
		Cursor cursor = db.rawQuery(sql, new String[]{"0",userId,"0",firstOfDay+"",endOfDay+""});
        double money = 0.0;
        if (cursor.moveToFirst()) {      
            money = (cursor.getDouble(0));
        } 
		cursor.close();
		// The cast drops the fraction, so a sum of 12.7 is returned as 12.
		return (int)money;
	}
	
	/**
	 * 计算本周收入总额(按分类)
	 * @return
	 */
	public List<MonthCollectInfo> getCategoryWeekInputSum(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select sum(money),category from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? and type=? and localCreateDate>? and localCreateDate<? group by category";
		// Same week bounds as getCategoryWeekCastSum, with type 1 rows.
		Cursor cursor = db.rawQuery(sql, new String[]{ChartActivity.CURRECTCHARTACCOUNTBOOK.getName(),"0",userId,"1",Utils.getWeekStart()+"",Utils.getWeekEnd()+""});
        List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();
        while(cursor.moveToNext()){
        	MonthCollectInfo monthCollectInfo =new MonthCollectInfo();
        	monthCollectInfo.setMoney(cursor.getDouble(0));
        	monthCollectInfo.setType(cursor.getString(1));
        	list.add(monthCollectInfo);
        }
		cursor.close();
		return list;
	}
	
	/**
	 * 查询某帐本某天数据
	 * @param bookId
	 * @param date
	 * @return
	 */
	public List<AccountInfo> getDateAccountInfo(String bookId,String date){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Only an empty string is replaced by today's date; a null date is passed on as it is.
		if (date != null && date.equals("")) {
			date = Utils.ymd.format(new Date());
		}
		// The time text is appended to the date with nothing between them, and the bookId argument
		// is matched against accountBookUuid; rows come back oldest id first.
		Cursor cursor = db.query(TABLE_NAME, null, "localCreateDate>? and localCreateDate<? and isDel=? and accountBookUuid=? and personId=?", new String[]{Utils.parseDate(date + "00:00:00") + "",Utils.parseDate(date + "23:59:59")+"","0",bookId,userId}, null, null, "_id asc");
		return getList(cursor,db);
	}
	
	/**
	 * 查询某月的日常帐本数据
	 * @param date
	 * @return
	 */
	public List<AccountInfo> getMonthAccountInfo(String date){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// An empty string falls back to the current month formatted with Utils.ym, which the
		// substring parsing below then expects.
		if (date != null && date.equals("")) {
			date = Utils.ym.format(new Date());
		}
		// For text shaped like YYYY年M月 the year is characters 0 to 3 and the month starts one past
		// the index of 年 (index 5); the book is fixed to 日常 and both types are returned, newest
		// first.
		Cursor cursor = db.query(TABLE_NAME, null, "localCreateDate>? and localCreateDate<? and isDel=? and personId=? and accountBookName=?", new String[]{Utils.getMonthFirst(date.substring(0, 4),date.substring(date.indexOf("年")+1,date.indexOf("月")))+"",Utils.getMonthEnd(date.substring(0, 4),date.substring(date.indexOf("年")+1,date.indexOf("月")))+"","0",userId,"日常"}, null, null, "localCreateDate desc");
		return getList(cursor,db);
	}
	
	/**
	 * 获取月消费总额
	 * @param date
	 * @return
	 */
	public double getMonthCost(String date){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Empty input falls back to the current month in the same Utils.ym form the parsing relies
		// on.
		if (date != null && date.equals("")) {
			date = Utils.ym.format(new Date());
		}
		// The year comes from the first four characters and the month from between "年" and "月".
		// The query has no type filter; getCost keeps only type 0 rows.
		Cursor cursor = db.query(TABLE_NAME, null, "localCreateDate>? and localCreateDate<? and isDel=? and personId=?", new String[]{Utils.getMonthFirst(date.substring(0, 4),date.substring(date.indexOf("年")+1,date.indexOf("月")))+"",Utils.getMonthEnd(date.substring(0, 4),date.substring(date.indexOf("年")+1,date.indexOf("月")))+"","0",userId}, null, null, "_id asc");
		// getCost walks every matched row and closes the cursor.
		return getCost(cursor);
	}
	
	/**
	 * 获取指定月的总消费额
	 * @param year
	 * @param month
	 * @return
	 */
	public double getMonthCost(int year,int month){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// A zero year or a zero month makes both fall back to the current ones.
		if (year==0 || month==0) {
			year = Utils.getCurYear();
			month = Utils.getCurMonth();
		}
		// Unlike the string overload, the query itself already keeps only type 0, so getCost's own
		// type check passes every row.
		Cursor cursor = db.query(TABLE_NAME, null, "localCreateDate>? and localCreateDate<? and isDel=? and personId=? and type=?", new String[]{Utils.getMonthFirst(year+"",month+"")+"",Utils.getMonthEnd(year+"",month+"")+"","0",userId,"0"}, null, null, "_id asc");
		return getCost(cursor);
	}
	
	/**
	 * 查询某帐本所有数据
	 * @param bookName
	 * @return
	 */
	public List<AccountInfo> getBookAccountInfo(String bookName){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Matches the book by exact name across this person's undeleted rows, newest
		// localCreateDate first.
		Cursor cursor = db.query(TABLE_NAME, null, "accountBookName=? and isDel=? and personId=?", new String[]{bookName,"0",userId}, null, null, "localCreateDate desc");
		return getList(cursor,db);
	}
	
	/**
	 * 获取最后一条账目
	 * @return
	 */
	public AccountInfo getLastMainAccountInfo(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// The undeleted row of this person with the highest _id; null when there is none.
		Cursor cursor = db.query(TABLE_NAME, null, "isDel=? and personId=?", new String[]{"0",userId}, null, null, "_id desc", "1");
		return getInfo(cursor);
	}
	
	/**
	 * 获取非日常账本中的最后一条账目
	 * @return
	 */
	public AccountInfo getLastOtherAccountInfo(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Rows are read in ascending _id order and getInfo keeps the last one, so the result is
		// the highest _id outside the 日常 book, or null if there is none.
		Cursor cursor = db.query(TABLE_NAME, null, "accountBookName!=? and isDel=? and personId=?", new String[]{"日常","0",userId}, null, null, "_id asc");
		return getInfo(cursor);
	}
	
	/**
	 * 根据查询出来的结果返回list
	 * @param cursor
	 * @return
	 */
	private List<AccountInfo> getList(Cursor cursor,SQLiteDatabase db){
		// Builds one AccountInfo per row by column name, so the cursor must carry all these
		// columns, as the null projections in the callers give it.
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		while (cursor.moveToNext()) {
			AccountInfo info = new AccountInfo();
			info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			// money is read as text here, although the sums elsewhere treat it as a number.
			info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
			info.setTextDetail(cursor.getString(cursor.getColumnIndex("textDetail")));
			info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
			info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
			info.setAccountBookName(cursor.getString(cursor.getColumnIndex("accountBookName")));
			info.setAccountBookUuid(cursor.getString(cursor.getColumnIndex("accountBookUuid")));
			info.setLocalCreateDate(cursor.getLong(cursor.getColumnIndex("localCreateDate")));
			info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
			info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
			info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("updateDate")));
			info.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			info.setCategoryUuid(cursor.getString(cursor.getColumnIndex("categoryUuid")));
			info.setType(cursor.getInt(cursor.getColumnIndex("type")));
			info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
			info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
			info.setPersonId(cursor.getInt(cursor.getColumnIndex("personId")));
			list.add(info);
		}
		// The cursor is closed here, so callers must not use it afterwards.
		cursor.close();
		return list;
	}
	
	/**
	 * 根据查询出来的结果返回info
	 * @param cursor
	 * @return
	 */
	private AccountInfo getInfo(Cursor cursor) {
		// Stays null for an empty cursor; with several rows each one overwrites the last, so the
		// final row wins.
		AccountInfo info = null;
		while (cursor.moveToNext()) {
			info = new AccountInfo();
			info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
			info.setTextDetail(cursor.getString(cursor.getColumnIndex("textDetail")));
			info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
			info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
			info.setAccountBookName(cursor.getString(cursor.getColumnIndex("accountBookName")));
			info.setAccountBookUuid(cursor.getString(cursor.getColumnIndex("accountBookUuid")));
			info.setLocalCreateDate(cursor.getLong(cursor.getColumnIndex("localCreateDate")));
			info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
			info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
			info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("updateDate")));
			info.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			info.setCategoryUuid(cursor.getString(cursor.getColumnIndex("categoryUuid")));
			info.setType(cursor.getInt(cursor.getColumnIndex("type")));
			info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
			info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
			info.setPersonId(cursor.getInt(cursor.getColumnIndex("personId")));
		}
		cursor.close();
		return info;
	}
	
	/**
	 * 获取账本最早记录所在月份的时间(无记录时为当前月份)
	 * @param bookInfo
	 * @return
	 */
	public long  getMinLocalCreateTime(AccountBookInfo bookInfo){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Earliest localCreateDate among this person's undeleted rows in the named book.
		String sql = "select min(localCreateDate) AS minTime from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{bookInfo.getName(),"0",userId});
        long time=0;
        if (cursor.moveToFirst()) {      
        	time=cursor.getLong(0 );
        } 
        // A non-zero time is reduced to its year-month text with Utils.ym and parsed back by
        // parseDate2; with no time the current month is used instead.
        if (time!=0) {
        	time = Utils.parseDate2(Utils.ym.format(new Date(time)));
		}else{
			time = Utils.parseDate2(Utils.ym.format(new Date()));
		}
		cursor.close();
		return time;
	}
	
	/**
	 * 获取账本最晚记录所在月份的时间(无记录时为当前月份)
	 * @param bookInfo
	 * @return
	 */
	public long  getMaxLocalCreateTime(AccountBookInfo bookInfo){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Latest localCreateDate among this person's undeleted rows in the named book.
		String sql = "select max(localCreateDate) AS maxTime from "+TABLE_NAME+" where accountBookName=? and isDel = ? and personId=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{bookInfo.getName(),"0",userId});
        long time=0;
        if (cursor.moveToFirst()) {      
        	time=cursor.getLong(0 );
        } 
        
        // Reduced to the month the same way as in getMinLocalCreateTime, with the current month as
        // the fallback.
        if (time!=0) {
        	time = Utils.parseDate2(Utils.ym.format(new Date(time)));
		}else{
			time = Utils.parseDate2(Utils.ym.format(new Date()));
		}
		cursor.close();
		return time;
	}
	
	/**
	 * Adds up money over rows whose type is 0 and skips the rest; an empty cursor gives 0, and the
	 * cursor is closed before returning.
	 */
	private double getCost(Cursor cursor ){
		double cost = 0;
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("type")) == 0) {
				cost += cursor.getDouble(cursor.getColumnIndex("money"));
			}
		}
		cursor.close();
		return cost;
	}
	
	/**
	 * get add commit datas
	 * @return
	 */
	public JSONArray getAddCommitData(){
		JSONArray array = new JSONArray();
		
		SQLiteDatabase db=this.helper.getWritableDatabase();
		// Used as the person id when there is no current user; the same fallback appears in every
		// commit method below.
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		// Picks unsent rows (isUpdate 0) in update states 0 or 1, so rows in state 1 also appear
		// in getModifyCommitData; updateDate is listed twice, at indexes 2 and 10.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"money","isAutoRecode","updateDate","accountBookUuid","categoryUuid","type","textDetail","localImagePath","uuid","localCreateDate","updateDate"}, "isUpdate =? and personId =? and updateState in(?,?)", new String[]{"0",personId,"0","1"}, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				// updateTime is read from index 10, the second updateDate column; index 2 is never
				// read.
				obj.put("updateTime", cursor.getLong(10));
				obj.put("cost", cursor.getString(0));
				obj.put("isAuto", cursor.getInt(1));
				obj.put("insertTime",cursor.getLong(9));
				obj.put("accountBookUuid", cursor.getString(3));
				obj.put("categoryUuid", cursor.getString(4));
				obj.put("type", cursor.getInt(5));
				obj.put("description", cursor.getString(6));
				
				String imgPath = cursor.getString(7) ;
				String name = "";
                if(imgPath!=null&&!"".equals(imgPath)){
                 	// Keeps the text after the last slash, so a/b/c.jpg gives c.jpg; with no slash
                 	// lastIndexOf returns -1 and the whole path is kept.
                 	name = imgPath.substring(imgPath .lastIndexOf("/")+1,imgPath.length());
                }
				obj.put("imgPath", imgPath);
				obj.put("photoName", name);
				
				obj.put("uuid", cursor.getString(8));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Maps uuid to a local image file for rows whose image has not been sent, and on the way marks
	 * rows with no usable file as sent.
	 */
	public Map<String, File> getAddImageFiles(){
		Map<String, File> map = new HashMap<String, File>();
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String personId = Utils.getUserId()+"";
		// Selects rows with isImageUpdate 0, the same set getCommitImageDataLength counts.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"localImagePath","uuid"}, "isImageUpdate =? and personId =?", new String[]{"0",personId}, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String uuid = cursor.getString(1);
				// A blank path has nothing to upload, so the row is marked with isImageUpdate 1
				// and drops out of later passes.
				if (Utils.isBlank(path)) {
					ContentValues values = new ContentValues();
					values.put("localImagePath", "");
					values.put("isImageUpdate", 1);
					// The row is matched by the uuid column read above, so every row sharing that
					// uuid is updated.
					db.update(TABLE_NAME, values, "uuid=?", new String[]{cursor.getString(1)});
				}else{
					File file = new File(path);
					if (file.exists()) {
						if (!Utils.isBlank(uuid)) {
							// A file with a blank uuid is skipped, and if two rows share a uuid
							// the later one replaces the earlier in the map.
							map.put(uuid, file);
						}
					}else {
						// A path whose file no longer exists is cleared and marked the same way as
						// a blank path.
						ContentValues values = new ContentValues();
						values.put("localImagePath", "");
						values.put("isImageUpdate", 1);
						db.update(TABLE_NAME, values, "uuid=?", new String[]{cursor.getString(1)});
					}
				}
			}
			cursor.close();
		}
		return map;
	}
	
	/**
	 * Builds the payload for unsent rows in update state 1; each object has the same keys as in
	 * getAddCommitData.
	 */
	public JSONArray getModifyCommitData(){
		JSONArray array = new JSONArray();
		
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		// This projection lists updateDate once, at index 9, and localCreateDate at index 2.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"money","isAutoRecode","localCreateDate","accountBookUuid","categoryUuid","type","textDetail","localImagePath","uuid","updateDate"}, "isUpdate =? and personId =? and updateState=?", new String[]{"0",personId,"1"}, null, null, null, null);
		while (cursor.moveToNext()) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("updateTime", cursor.getLong(9));
				obj.put("cost", cursor.getString(0));
				obj.put("isAuto", cursor.getInt(1));
				obj.put("insertTime",cursor.getLong(2));
				obj.put("accountBookUuid", cursor.getString(3));
				obj.put("categoryUuid", cursor.getString(4));
				obj.put("type", cursor.getInt(5));
				obj.put("description", cursor.getString(6));

				String imgPath = cursor.getString(7) ;
				String name = "";
                if(imgPath!=null&&!"".equals(imgPath)){
                 	name = imgPath.substring(imgPath .lastIndexOf("/")+1,imgPath.length());
                }
				obj.put("imgPath", imgPath);
				obj.put("photoName", name);
				obj.put("uuid", cursor.getString(8));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		cursor.close();
		return array;
	}
	
	/**
	 * Sends only updateTime and uuid for unsent rows in update state 2.
	 */
	public JSONArray getDeleteCommitData(){
		JSONArray array = new JSONArray();
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		// deleteData later removes exactly the rows this query returns.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"updateDate","uuid"}, "isUpdate =? and personId =? and updateState =?", new String[]{"0",personId,"2"}, null, null, null, null);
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
	
	/**
	 * Counts every unsent row of the current person, whatever its update state.
	 */
	public int getCommitDataLength(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		Cursor cursor = db.query(TABLE_NAME, new String[]{"isUpdate"}, "isUpdate=? and personId =?", new String[]{"0",personId+""}, null, null, null, null);
		int length = 0;
		if (cursor != null) {
			// An empty cursor leaves the count at 0.
			if (cursor.getCount() != 0) {
				length = cursor.getCount();
			}
		}
		cursor.close();
		return length;
	}
	
	/**
	 * Counts rows of the current person whose image is not yet sent, the same set getAddImageFiles
	 * reads.
	 */
	public int getCommitImageDataLength(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		Cursor cursor = db.query(TABLE_NAME, new String[]{"isImageUpdate"}, "isImageUpdate=? and personId =?", new String[]{"0",personId+""}, null, null, null, null);
		int length = 0;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				length = cursor.getCount();
			}
		}
		cursor.close();
		return length;
	}
	
	/**
	 * Marks unsent rows in update states 0 and 1 as sent by setting isUpdate to 1; rows in state 2
	 * keep isUpdate 0 for deleteData.
	 */
	public void modifyState(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		ContentValues values = new ContentValues();
		values.put("isUpdate", 1);
		// Two calls, one for state 0 and one for state 1, together cover the rows that
		// getAddCommitData sends.
		db.update(TABLE_NAME, values, "isUpdate =? and personId =? and updateState =?", new String[]{"0",personId,"0"});
		db.update(TABLE_NAME, values, "isUpdate =? and personId =? and updateState =?", new String[]{"0",personId,"1"});
	}
	
	/**
	 * Removes the unsent state 2 rows of the current person, the rows getDeleteCommitData reports.
	 */
	public void deleteData(){
		SQLiteDatabase db=this.helper.getWritableDatabase();
		
		String personId = "8888";
		if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
			personId = UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		}
		db.delete(TABLE_NAME,"isUpdate =? and personId =? and updateState =?", new String[]{"0",personId,"2"});
	}
	
	/**
	 * Merges records from the server by uuid: new uuids are inserted, and known ones are
	 * overwritten only if the local copy is not newer.
	 */
	public void addDatas(JSONArray array){
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on an element that is not an object, which ends the whole
				// loop at the catch below.
				JSONObject obj = array.getJSONObject(i);
				if (!dbManger.isExist(TABLE_NAME, obj.optString("uuid"))) {
					ContentValues values = new ContentValues();
					// The opt getters give empty text or 0 for missing keys, so absent fields are
					// stored as those values.
					values.put("money", obj.optString("cost"));
					values.put("accountBookName", obj.optString("bookName"));
					values.put("accountBookUuid", obj.optString("bookUuid"));
					values.put("category", obj.optString("categoryName"));
					values.put("categoryUuid", obj.optString("categoryUuid"));
					values.put("uuid", obj.optString("uuid"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("textDetail", obj.optString("description"));
					values.put("type", obj.optInt("type"));
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("updateDate", obj.optLong("updateTime"));
					// Inserted rows get updateState 1 and isUpdate 1, so they are treated as
					// already sent and left out of the commit payloads.
					values.put("updateState", 1);
					values.put("localCreateDate", obj.optLong("insertTime"));
					// personId comes from the current UserInfo here, not from the id cached in
					// userId.
					values.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					dbManger.insertData(TABLE_NAME, values);
				}else {
					ContentValues values = new ContentValues();
					values.put("money", obj.optString("cost"));
					values.put("accountBookName", obj.optString("bookName"));
					values.put("accountBookUuid", obj.optString("bookUuid"));
					values.put("category", obj.optString("categoryName"));
					values.put("categoryUuid", obj.optString("categoryUuid"));
					values.put("uuid", obj.optString("uuid"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("textDetail", obj.optString("description"));
					values.put("type", obj.optInt("type"));
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("updateDate", obj.optLong("updateTime"));
					// Updated rows get updateState 0, and localCreateDate is left as it was
					// locally.
					values.put("updateState", 0);
					values.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					// The local row changes only when its updateDate is at or below the incoming
					// updateTime, or is null; a newer local edit is kept.
					dbManger.updateData(TABLE_NAME, values, "uuid=? and (updateDate<=? or updateDate is null)", new String[]{obj.optString("uuid"),obj.optLong("updateTime")+""});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same merge as addDatas: insert on a new uuid, and a guarded overwrite on a known
	 * one.
	 */
	public void update(JSONArray array){
		DbManger dbManger = new DbManger(MeApplication.getApplication());
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (!dbManger.isExist(TABLE_NAME, obj.optString("uuid"))) {
					ContentValues values = new ContentValues();
					values.put("money", obj.optString("cost"));
					values.put("accountBookName", obj.optString("bookName"));
					values.put("accountBookUuid", obj.optString("bookUuid"));
					values.put("category", obj.optString("categoryName"));
					values.put("categoryUuid", obj.optString("categoryUuid"));
					values.put("uuid", obj.optString("uuid"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("textDetail", obj.optString("description"));
					values.put("type", obj.optInt("type"));
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("updateDate", obj.optLong("updateTime"));
					values.put("updateState", 1);
					values.put("localCreateDate", obj.optLong("insertTime"));
					values.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					dbManger.insertData(TABLE_NAME, values);
				}else {
					ContentValues values = new ContentValues();
					values.put("money", obj.optString("cost"));
					values.put("accountBookName", obj.optString("bookName"));
					values.put("accountBookUuid", obj.optString("bookUuid"));
					values.put("category", obj.optString("categoryName"));
					values.put("categoryUuid", obj.optString("categoryUuid"));
					values.put("uuid", obj.optString("uuid"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("textDetail", obj.optString("description"));
					values.put("type", obj.optInt("type"));
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("updateDate", obj.optLong("updateTime"));
					values.put("updateState", 0);
					values.put("personId", UserInfo.getCurUserInfo(MeApplication.getApplication()).getId());
					values.put("isUpdate", 1);
					// The same guard as in addDatas keeps a local row whose updateDate is newer
					// than the incoming one.
					dbManger.updateData(TABLE_NAME, values, "uuid=? and (updateDate<=? or updateDate is null)", new String[]{obj.optString("uuid"),obj.optLong("updateTime")+""});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists uuid and updateTime for every row of this person, deleted ones included, apart from
	 * rows filtered out by the patterns below.
	 */
	public JSONArray getAccountUuids(){
		JSONArray array = new JSONArray();
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String personId = Utils.getUserId()+"";
		// In LIKE an underscore matches any one character, so '##_%' matches text that starts with
		// ## and has at least one more character; a NULL textDetail or category also fails NOT
		// LIKE and drops the row.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"uuid","updateDate"}, "personId =? and textDetail not like '##_%' and category not like '##_%'", new String[]{personId }, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				obj.put("uuid", cursor.getString(0));
				obj.put("updateTime", cursor.getLong(1));
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			cursor.close();
		}
		return array;
	}

	/**
	 * Returns the latest updateDate among this person's rows already marked sent (isUpdate 1); it
	 * starts at 0 and keeps that value if the cursor is null or empty.
	 */
	public long getMaxUpdateTime(){
		long updateTime = 0;
		SQLiteDatabase db=this.helper.getWritableDatabase();
		String sql = "select max(updateDate) from "+TABLE_NAME+" where personId=? and isUpdate=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{Utils.getUserId()+"","1"});
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				// max() yields a single row, so this loop runs once and reads that row's value.
				while (cursor.moveToNext()) {
					updateTime = cursor.getLong(0);
				}
			}
			cursor.close();
		}
		return updateTime;
	}

}
