/*
 * Pulls account-book data from the server into the local databases in five sequential steps:
 * books, categories, auto-accounting configs, budgets and bills. onHandleIntent starts the chain.
 * Each step sends the uuids of its local table through request, and requestSuccess or requestError
 * then marks that step done and calls run() for the next one. The per-step flags and downError are
 * instance state shared by all these methods, so a step's response must arrive before the next
 * request is sent. Progress messages and the final outcome are broadcast under DOWNLOAD_ACTION,
 * and the outcome is also stored on the current UserInfo.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Intent;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 数据下载服务
 * 
 */
public class DateDownloadService extends BaseRequest {

	/**
	 * Receivers get every broadcast under this action in the "message" extra, both the per-step
	 * messages and the final DOWNLOAD_SUCCESS or DOWNLOAD_ERROR.
	 */
	public static final String DOWNLOAD_ACTION = "com.squirrel.buckup.download";
	public static final String DOWNLOAD_SUCCESS = "数据下载成功";
	public static final String DOWNLOAD_ERROR = "数据下载失败";
	/**
	 * Only ever switched on, by the "showToast" extra. It gates the per-step success toasts, while
	 * the error toast and the downLoadDate toast show regardless.
	 */
	private boolean IS_SHOW_TOAST = false;
	/**
	 * This and the four flags below are set once a step's response arrives, whether the step
	 * succeeded or failed, not only when its data was stored.
	 */
	private boolean downBook = false;
	private boolean downCategory = false;
	private boolean downAuto = false;
	private boolean downBudget = false;
	private boolean downAccount = false;
	/**
	 * Stays set across steps: a single server error, parse failure or request error makes the
	 * whole run end as failed.
	 */
	private boolean downError = false;

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent starts no download and broadcasts nothing.
		if (intent != null) {
			if (intent.getBooleanExtra("showToast", false)) {
				IS_SHOW_TOAST = true;
			}
			run();
		}
	}

	/**
	 * Steps run one at a time in a fixed order: book, category, auto, budget, account. Each
	 * response handler sets its flag and then calls run() again, so the next request goes out only
	 * after the previous one has answered. Once all five flags are set, the download is recorded
	 * as complete and success is broadcast, or, if any step failed, as failed with the error.
	 */
	public void run() {
		if (!downBook) {
			// 下载账本数据
			downLoadBookDate();
		} else if (!downCategory) {
			// 下载类别数据
			downLoadCategoryDate();
		} else if (!downAuto) {
			// 下载自动记账数据
			downLoadAutoDate();
		} else if (!downBudget) {
			// 下载预算数据
			downLoadBudgetDate();
		} else if (!downAccount) {
			// 下载账单数据
			downLoadAccountDate();
		} else {
			updateBuckupState(downError ? 0 : 1);
			sendResult(downError ? DOWNLOAD_ERROR : DOWNLOAD_SUCCESS);
		}
	}

	/**
	 * 按本地最大更新时间下载数据
	 * 
	 * 网络接口:1038
	 * 
	 */
	public void downLoadDate() {
		// Sends one request carrying only the newest local update time, unlike the five per-table
		// steps, which send uuid lists.
		RequestData data = new RequestData(RequestData.DOWLOAD_DATE);
		data.addNVP("downloadTime", getMaxUpdateTime());
		request(data);
		showToast("正在下载数据，请不要关闭随时记");
	}

	// 下载账单
	public void downLoadAccountDate() {
		RequestData data = new RequestData(RequestData.DOWLOAD_ACCOUNT);
		data.addNVP("accountUuids", mAccountDB.getAccountUuids());
		request(data);
	}

	// 下载账本
	public void downLoadBookDate() {
		// Each per-table step sends the uuids already held locally under a table-specific key and
		// waits for requestSuccess or requestError before run() moves on.
		RequestData data = new RequestData(RequestData.DOWLOAD_BOOK);
		data.addNVP("bookUuids", mBookDB.getBookUuids());
		request(data);
	}

	// 下载类别
	public void downLoadCategoryDate() {
		RequestData data = new RequestData(RequestData.DOWLOAD_CATEGORY);
		data.addNVP("categoryUuids", mCategoryDB.getCategoryUuids());
		request(data);
	}

	// 下载自动记账数据
	public void downLoadAutoDate() {
		RequestData data = new RequestData(
				RequestData.DOWLOAD_AUTO);
		data.addNVP("autoConfigUuids", mAutoAccountDB.getAutoUuids());
		request(data);
	}

	// 下载预算数据
	public void downLoadBudgetDate() {
		RequestData data = new RequestData(RequestData.DOWLOAD_BUDGET);
		data.addNVP("budgetUuids", mBudgetDB.getBudgetUuids());
		request(data);
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		if (response == null) {
			return;
		}
		// A server error (a non-zero result) fails the download, though the chain goes on.
		if (response.optInt("result") != 0) {
			downError = true;
		}
		try {
			if (requestId == RequestData.DOWLOAD_BOOK) {
				// The flag is set before the data is applied. If applying throws JSONException,
				// the step still counts as done, and the catch below moves on to the next step.
				downBook = true;
				setBooksDate(response);
				sendResult("账本下载成功");
				if (IS_SHOW_TOAST) {
					showToast("账本下载成功");
				}
				run();
			} else if (requestId == RequestData.DOWLOAD_CATEGORY) {
				downCategory = true;
				setCategoryDate(response);
				sendResult("类别下载成功");
				if (IS_SHOW_TOAST) {
					showToast("类别下载成功");
				}
				run();
			} else if (requestId == RequestData.DOWLOAD_AUTO) {
				downAuto = true;
				setAutoDate(response);
				sendResult("自动记账下载成功");
				if (IS_SHOW_TOAST) {
					showToast("自动记账下载成功");
				}
				run();
			} else if (requestId == RequestData.DOWLOAD_ACCOUNT) {
				downAccount = true;
				setAccountDate(response);
				sendResult("账单下载成功");
				if (IS_SHOW_TOAST) {
					showToast("账单下载成功");
				}
				run();
			} else if (requestId == RequestData.DOWLOAD_BUDGET) {
				downBudget = true;
				setBudgetDate(response);
				sendResult("预算下载成功");
				if (IS_SHOW_TOAST) {
					showToast("预算下载成功");
				}
				run();
			}
		} catch (JSONException e) {
			Utils.print("数据下载失败...." + e.toString());
			// The remaining steps are still requested; the chain's end stores the error state and
			// broadcasts the error.
			downError = true;
			run();
		}
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		showToast("数据下载失败，请联系服务器管理员");
		Utils.print("数据下载失败...." + response.toString());
		// A failed step is marked done rather than retried, so the chain moves on to the next
		// step and ends with the error. Any other id, such as 1038, only broadcasts the error.
		downError = true;
		if (requestId == RequestData.DOWLOAD_BOOK) {
			downBook = true;
			run();
		} else if (requestId == RequestData.DOWLOAD_CATEGORY) {
			downCategory = true;
			run();
		} else if (requestId == RequestData.DOWLOAD_AUTO) {
			downAuto = true;
			run();
		} else if (requestId == RequestData.DOWLOAD_ACCOUNT) {
			downAccount = true;
			run();
		} else if (requestId == RequestData.DOWLOAD_BUDGET) {
			downBudget = true;
			run();
		} else {
			sendResult(DOWNLOAD_ERROR);
		}
	}

	/**
	 * 获取下载日记账
	 * 
	 * @throws JSONException
	 */
	private void setAccountDate(JSONObject response) throws JSONException {
		// requestSuccess has already recorded a non-zero result as downError, so here it only
		// skips the writes. getInt throws JSONException when "result" is missing, and
		// requestSuccess catches that.
		if (response.getInt("result") != 0) {
			return;
		}
		if (!response.has("data")) {
			return;
		}
		// Changes arrive in up to three arrays: added, updated and deleted rows. An array that is
		// missing or empty is skipped.
		JSONObject data = response.getJSONObject("data");
		JSONArray addGeneralCount = data
				.optJSONArray("addGeneralCounts");
		if (addGeneralCount != null && addGeneralCount.length() > 0) {
			mAccountDB.addDatas(addGeneralCount);
		}
		JSONArray updateGeneralCount = data
				.optJSONArray("updateGeneralCounts");
		if (updateGeneralCount != null && updateGeneralCount.length() > 0) {
			mAccountDB.update(updateGeneralCount);
		}
		JSONArray deleteGeneralCount = data
				.optJSONArray("deleteGeneralCounts");
		if (deleteGeneralCount != null && deleteGeneralCount.length() > 0) {
			for (int i = 0; i < deleteGeneralCount.length(); i++) {
				// Deletions go by uuid through the generic manager with the table name. optString
				// does not throw on a missing uuid, unlike getString in the auto and book steps.
				JSONObject obj = deleteGeneralCount.getJSONObject(i);
				mDbManger.deleteDateByUuid("ACCOUNT",
						obj.optString("uuid"));
			}
		}
	}

	/**
	 * 获取下载的自动记账数据
	 * 
	 * @throws JSONException
	 */
	private void setAutoDate(JSONObject response) throws JSONException {
		if (response.getInt("result") != 0) {
			return;
		}
		if (!response.has("data")) {
			return;
		}
		JSONObject data = response.getJSONObject("data");
		JSONArray saveAutoConfig = data.optJSONArray("addAutoConfigs");
		if (saveAutoConfig != null && saveAutoConfig.length() > 0) {
			mAutoAccountDB.addDatas(saveAutoConfig);
		}
		JSONArray updateAutoConfig = data.optJSONArray("updateAutoConfigs");
		if (updateAutoConfig != null && updateAutoConfig.length() > 0) {
			mAutoAccountDB.update(updateAutoConfig);
		}
		JSONArray deleteAutoConfig = data.optJSONArray("deleteAutoConfigs");
		if (deleteAutoConfig != null && deleteAutoConfig.length() > 0) {
			for (int i = 0; i < deleteAutoConfig.length(); i++) {
				JSONObject obj = deleteAutoConfig.getJSONObject(i);
				// getString throws when an entry has no uuid. That stops the remaining deletions
				// and also skips updateAuto below.
				mDbManger.deleteDateByUuid("AUTOACCOUNT",
						obj.getString("uuid"));
			}
		}
		// Runs after every applied auto response, even when all three arrays were empty.
		mAutoAccountDB.updateAuto();
	}

	/**
	 * 获取账本下载数据
	 * 
	 * @throws JSONException
	 */
	private void setBooksDate(JSONObject response) throws JSONException {
		if (response.getInt("result") != 0) {
			return;
		}
		if (!response.has("data")) {
			return;
		}
		JSONObject data = response.getJSONObject("data");
		JSONArray addBook = data.getJSONArray("addBooks");
		if (addBook != null && addBook.length() > 0) {
			mBookDB.addDatas(addBook);
		}

		// Books have no update array. Each deleted book also has its categories removed through
		// deleteByBookUuid, under the same uuid.
		JSONArray deleteBook = data.optJSONArray("deleteBooks");
		if (deleteBook != null && deleteBook.length() > 0) {
			for (int i = 0; i < deleteBook.length(); i++) {
				JSONObject obj = deleteBook.getJSONObject(i);
				mDbManger.deleteDateByUuid("ACCOUNTBOOK",
						obj.getString("uuid"));
				mCategoryDB.deleteByBookUuid(obj.getString("uuid"));
			}
		}
	}

	/**
	 * 获取类别下载数据
	 * 
	 * @throws JSONException
	 */
	private void setCategoryDate(JSONObject response) throws JSONException {
		if (response.getInt("result") != 0) {
			return;
		}
		if (!response.has("data")) {
			return;
		}
		JSONObject data = response.getJSONObject("data");
		JSONArray bookCategory = data.optJSONArray("addCategorys");
		if (bookCategory != null && bookCategory.length() > 0) {
			mCategoryDB.addDatas(bookCategory);
		}
		JSONArray updateCategory = data.optJSONArray("updateCategorys");
		if (updateCategory != null && updateCategory.length() > 0) {
			mCategoryDB.update(updateCategory);
		}
		JSONArray deleteCategory = data.optJSONArray("deleteCategorys");
		if (deleteCategory != null && deleteCategory.length() > 0) {
			for (int i = 0; i < deleteCategory.length(); i++) {
				JSONObject obj = deleteCategory.optJSONObject(i);
				// Category deletions are keyed by "categoryUuid" rather than "uuid".
				mDbManger.deleteDateByUuid("BOOKCATEGORY",
						obj.optString("categoryUuid"));
			}
		}
	}

	/**
	 * 获取预算下载数据
	 * 
	 * @throws JSONException
	 */
	private void setBudgetDate(JSONObject response) throws JSONException {
		if (response.getInt("result") != 0) {
			return;
		}
		if (!response.has("data")) {
			return;
		}
		JSONObject data = response.getJSONObject("data");
		// Only the add and update arrays are read for budgets, through the budget-specific add and
		// update methods.
		JSONArray addBudget = data.optJSONArray("addBudgets");
		if (addBudget != null && addBudget.length() > 0) {
			mBudgetDB.addBudget(addBudget);
		}
		JSONArray updateBudget = data.optJSONArray("updateBudgets");
		if (updateBudget != null && updateBudget.length() > 0) {
			mBudgetDB.updateBudget(updateBudget);
		}
	}

	/**
	 * 获取本地数据中的最大更新时间,根据该时间实现数据同步
	 */
	private long getMaxUpdateTime() {
		// Collects the newest update time of each of the five tables. Sorting ascending and taking
		// the last element gives the maximum. For example, 120, 450, 300, 0, 80 sort to 0, 80,
		// 120, 300, 450, and 450 is returned. The list always holds five entries, so the get below
		// never sees an empty list.
		List<Long> time = new ArrayList<Long>();
		time.add(mAccountDB.getMaxUpdateTime());
		time.add(mBookDB.getMaxUpdateTime());
		time.add(mCategoryDB.getMaxUpdateTime());
		time.add(mAutoAccountDB.getMaxUpdateTime());
		time.add(mBudgetDB.getMaxUpdateTime());

		Collections.sort(time);
		return time.get(time.size() - 1);
	}

	// 更新下载状态 1:下载完成 0:下载出错
	private void updateBuckupState(int state) {
		// With no current user the state is not stored, though run() still sends the result
		// broadcast.
		UserInfo info = UserInfo.getCurUserInfo(this);
		if (info != null) {
			info.setIsDownLoad(state);
			UserInfo.setCurUserInfo(this, info);
		}
	}

	private void sendResult(String msg) {
		// The intent sets only the action and the message, with no target component.
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_ACTION);
		intent.putExtra("message", msg);
		sendBroadcast(intent);
	}

}
