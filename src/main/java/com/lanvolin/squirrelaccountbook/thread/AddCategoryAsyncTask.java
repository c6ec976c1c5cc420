/*
 * Adds a user-created category to the current account book. doInBackground inserts a BOOKCATEGORY
 * row with a fresh uuid and returns the values it wrote. onPostExecute adds a matching
 * CategoryInfo to the adapter's list and refreshes it or rebuilds the type view. When a user is
 * logged in, it sends an ADD_CATEGORY request carrying the same uuid and time, then shows a toast
 * and logs an analytics event.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AddCategoryAsyncTask extends AsyncTask<Void, Void, ContentValues> {

	private Context mContext;
	private String name;
	private List<CategoryInfo> mList;
	private AccountTypeAdapter mAdapter;

	public AddCategoryAsyncTask(Context context, String name,
			List<CategoryInfo> mList, AccountTypeAdapter mAdapter) {
		this.mContext = context;
		this.name = name;
		this.mList = mList;
		this.mAdapter = mAdapter;
	}

	@Override
	protected ContentValues doInBackground(Void... voids) {
		ContentValues values = new ContentValues();
		values.put("categoryname", name);
		values.put("bookname", MeApplication.CURRECTACCOUNTBOOK.getName());
		values.put("bookuuid", MeApplication.CURRECTACCOUNTBOOK.getUuid());
		// Falls back to person id 8888 when no user is logged in.
		values.put(
				"personId",
				UserInfo.getCurUserInfo(mContext) == null ? 8888 : UserInfo
						.getCurUserInfo(mContext).getId());
		// isUserCreate 1 marks the category as user-made; updateState and isUpdate start at 0.
		values.put("isUserCreate", 1);
		values.put("updateState", 0);
		values.put("isUpdate", 0);
		values.put("updateDate", System.currentTimeMillis());
		values.put("uuid", Utils.createUuid());
		new DbManger(mContext).insertData("BOOKCATEGORY", values);
		return values;
	}

	@Override
	protected void onPostExecute(ContentValues values) {
		CategoryInfo info = new CategoryInfo();
		info.setName(name);
		info.setResId(R.drawable.type_bg_study);
		info.setIsUserCreate(1);
		info.setUuId(values.getAsString("uuid"));
		// Inserts before the last entry so that entry stays last. mList changes here on the UI
		// thread, just before the adapter is notified.
		mList.add(mList.size() - 1, info);
		String bookname = MeApplication.CURRECTACCOUNTBOOK.getName();
		// The four named books cap the list: if it reaches 10 or more after the insert, the last
		// entry is dropped. For example, 9 entries plus the new one makes 10, and the last one is
		// removed, leaving 9.
		if (bookname.equals("日常") || bookname.equals("校园")
				|| bookname.equals("装修") || bookname.equals("出差")) {
			if (mList.size() < 10) {
				mAdapter.notifyDataSetChanged();
			} else {
				mList.remove(mList.size() - 1);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Other books refresh in place up to 10 entries; above that, the whole type view is
			// rebuilt through AccountInputActivity.INSTENCE.
			if (mList.size() <= 10) {
				mAdapter.notifyDataSetChanged();
			} else {
				AccountInputActivity.INSTENCE.initTypeView();
			}
		}

		// The ADD_CATEGORY request reuses the row's uuid and updateDate, so the local and remote
		// records carry the same values.
		if (UserInfo.getCurUserInfo(mContext) != null) {
			RequestData requestData = new RequestData(RequestData.ADD_CATEGORY);
			requestData.addNVP("name",
					values.getAsString("categoryname"));
			requestData.addNVP("bookUuid",
					MeApplication.CURRECTACCOUNTBOOK.getUuid());
			requestData.addNVP("insertTime",
					values.getAsLong("updateDate"));
			requestData.addNVP("token",
					UserInfo.getCurUserInfo(mContext).getUserToken());
			requestData.addNVP("uuid",
					values.getAsString("uuid"));
			MainActivity.INSTENCE.request(requestData);
		}
		// Shown whether or not the server request was sent.
		Toast.makeText(mContext, "新增类别成功", Toast.LENGTH_SHORT).show();
		HashMap<String, String> map = new HashMap<>();
		map.put("categoryname", name);
		MobclickAgent.onEvent(mContext, "addcategory", map);
		super.onPostExecute(values);
	}
}
