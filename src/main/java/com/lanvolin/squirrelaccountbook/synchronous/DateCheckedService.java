/*
 * Asks the server to check the user's synced data and applies its answer to the local tables;
 * MessagePushReceive starts it for a type 4 push. It sends an UPLOAD_DATE_CHECK_NEW request and,
 * on result 0, walks five uuid lists and sets the isUpdate flag of the matching rows. Every
 * outcome writes isChecked to the stored UserInfo and broadcasts CHECKED_ACTION with
 * CHECKED_SUCCESS or CHECKED_ERROR as the message extra.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateCheckedService extends BaseRequest {
	public final static String CHECKED_ACTION = "com.squirrel.buckup.check";
	public final static String CHECKED_SUCCESS = "数据校验成功";
	public final static String CHECKED_ERROR = "数据校验失败";
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent!= null){
			run();
		}
	}
	
	public void run(){
		RequestData data = new RequestData(RequestData.UPLOAD_DATE_CHECK_NEW);
		request(data);
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try {
			// A missing result reads as 0 and counts as success; any other value is treated as an
			// error.
			int result = response.optInt("result");
			if(result == 0){
				JSONArray books = response.optJSONArray("bookUuids");
				JSONArray spends = response.optJSONArray("accountsUuids");
				JSONArray caterys = response.optJSONArray("categoryUuids");
				JSONArray bugets = response.optJSONArray("budgetUuids");
				JSONArray autos = response.optJSONArray("autoConfigUuids");
				ContentValues notUpdate = new ContentValues();
				notUpdate.put("isUpdate", 0);
				ContentValues needUpdate = new ContentValues();
				needUpdate.put("isUpdate", 1);
				
				// Each table is handled in two steps. First every row of the current user gets
				// isUpdate 0, then each listed uuid gets isUpdate 1 if its updateDate is <= the
				// server's updateTime. For example, with server time 150 a row dated 100 is set to
				// 1 and one dated 200 stays 0. A missing or empty list leaves the table untouched.
				if(books!=null&&books.length()!=0){
					mDbManger.updateData("ACCOUNTBOOK", notUpdate, "personId=?", new String[]{Utils.getUserId()+""});
					for (int i = 0; i < books.length(); i++) {
						// getJSONObject throws if an entry isn't an object; the catch below then
						// reports CHECKED_ERROR, and tables already changed stay changed.
						JSONObject book = books.getJSONObject(i);
						if (book != null) {
							String bookId = book.optString("uuid");
							String updateDate = book.optString("updateTime");
							if (!Utils.isBlank(bookId)) {
								mDbManger.updateData("ACCOUNTBOOK", needUpdate, "uuid=? and updateDate<=?", new String[]{bookId,updateDate});
							}
						}
					}
				}
				// Same two steps as for ACCOUNTBOOK, applied to ACCOUNT.
				if(spends!=null&&spends.length()!=0){
					mDbManger.updateData("ACCOUNT", notUpdate, "personId=?", new String[]{Utils.getUserId()+""});
					for (int i = 0; i < spends.length(); i++) {
						JSONObject spend = spends.getJSONObject(i);
						if (spend != null) {
							String spendId = spend.optString("uuid");
							String updateDate = spend.optString("updateTime");
							if (!Utils.isBlank(spendId)) {
								mDbManger.updateData("ACCOUNT", needUpdate, "uuid=? and updateDate<=?", new String[]{spendId,updateDate});
							}
						}
					}
				}
				if(caterys!=null&&caterys.length()!=0){
					mDbManger.updateData("BOOKCATEGORY", notUpdate, "personId=?", new String[]{Utils.getUserId()+""});
					for (int i = 0; i < caterys.length(); i++) {
						JSONObject catory = caterys.getJSONObject(i);
						if (catory != null) {
							String caturyId = catory.optString("uuid");
							String updateDate = catory.optString("updateTime");
							if (!Utils.isBlank(caturyId)) {
								mDbManger.updateData("BOOKCATEGORY", needUpdate, "uuid=? and updateDate<=?", new String[]{caturyId,updateDate});
							}
						}
					}
				}
				if(bugets!=null&&bugets.length()!=0){
					mDbManger.updateData("BUGSET", notUpdate, "personId=?", new String[]{Utils.getUserId()+""});
					for (int i = 0; i < bugets.length(); i++) {
						JSONObject buget = bugets.getJSONObject(i);
						if (buget != null) {
							String budgetId = buget.optString("uuid");
							String updateDate = buget.optString("updateTime");
							if (!Utils.isBlank(budgetId)) {
								mDbManger.updateData("BUGSET", needUpdate, "uuid=? and updateDate<=?", new String[]{budgetId,updateDate});
							}
						}
					}
				}
				if(autos!=null&&autos.length()!=0){
					mDbManger.updateData("AUTOACCOUNT", notUpdate, "personId=?", new String[]{Utils.getUserId()+""});
					for (int i = 0; i < autos.length(); i++) {
						JSONObject auto = autos.getJSONObject(i);
						if (auto != null) {
							String autoId = auto.optString("uuid");
							String updateDate = auto.optString("updateTime");
							if (!Utils.isBlank(autoId)) {
								mDbManger.updateData("AUTOACCOUNT", needUpdate, "uuid=? and updateDate<=?", new String[]{autoId,updateDate});
							}
						}
					}
				}
				// On success the state is written before the broadcast; the error paths broadcast
				// first.
				updateBuckupState(1);
				sendResult(CHECKED_SUCCESS);
			}else{
				sendResult(CHECKED_ERROR);
				updateBuckupState(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendResult(CHECKED_ERROR);
			updateBuckupState(0);
		}
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		updateBuckupState(0);
		Utils.print("----数据校验失败------"+response);
		sendResult(CHECKED_ERROR);
	}
	
	/**
	 * Does nothing without a signed-in user. Otherwise it sets isChecked to the given value and
	 * resets isUpdate and isUpdateImage to 0 on every call, success or failure.
	 */
	private void updateBuckupState(int result){
		UserInfo userInfo = UserInfo.getCurUserInfo(this);
		if(userInfo != null){
			userInfo.setIsChecked(result);
			userInfo.setIsUpdate(0);
			userInfo.setIsUpdateImage(0);
			UserInfo.setCurUserInfo(this, userInfo);
		}
	}
	private void sendResult(String result){
		Intent mIntent = new Intent();
		mIntent.setAction(CHECKED_ACTION);
		mIntent.putExtra("message", result);
		sendBroadcast(mIntent);
	}

}
