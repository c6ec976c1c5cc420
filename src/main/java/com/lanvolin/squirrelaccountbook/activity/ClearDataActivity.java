/*
 * Confirmation screen for clearing the user's data: No just closes it, and Yes soft-deletes the
 * user's records. Rows in ACCOUNT, ACCOUNTBOOK, BOOKCATEGORY, AUTOACCOUNT and BUGSET whose
 * personId is Utils.getUserId() are not removed. Instead they are flagged isDel = 1, isUpdate 0,
 * updateState 2, with a fresh updateDate. The user's BUGSET rows with month -2 and every TASK row
 * are deleted outright. Afterwards it rebuilds the current account book, stores cleardate = 1 in
 * preferences, sets MainActivity.refresh and finishes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

//清楚数据-是不是确定
public class ClearDataActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTv_yes,mTv_no;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_cleardate);
		
		initView();
	}


	private void initView() {
		mTv_yes=(TextView) findViewById(R.id.cleardate_tv_yes);
		mTv_no=(TextView) findViewById(R.id.cleardate_tv_no);
		
		mTv_yes.setOnClickListener(this);
		mTv_no.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cleardate_tv_no:
			finish();
			break;

		case R.id.cleardate_tv_yes:
			DbManger dbManger = new DbManger(this);

			// account
			ContentValues contentValues = new ContentValues();
			contentValues.put("isDel", 1);// 标记为删除
			contentValues.put("isUpdate", 0);
			contentValues.put("updateDate",
			System.currentTimeMillis());
			contentValues.put("updateState",
			2);

			dbManger.updateData("ACCOUNT", contentValues,
			"personId" + "=?",
			new String[] { Utils.getUserId() + "" });

			// accountBook
			ContentValues contentValuesa = new ContentValues();
			contentValuesa.put("isDel", 1);// 标记为删除
			contentValuesa.put("isUpdate", 0);
			contentValuesa.put("updateDate",
			System.currentTimeMillis());
			contentValuesa.put("updateState",
			2);
			// Also detaches any budget from each of the user's books by zeroing bugset and
			// blanking bugsetuuid.
			contentValuesa.put("bugset", 0);
			contentValuesa.put("bugsetuuid", "");

			dbManger.updateData("ACCOUNTBOOK", contentValuesa,
			"personId" + "=?", new String[] { Utils
			.getUserId() + "" });

			// Books with personId -1 are not flagged deleted; only their budget link is reset and
			// their sync fields are updated.
			ContentValues contentValueb = new ContentValues();
			contentValueb.put("isUpdate", 0);
			contentValueb.put("updateDate",
			System.currentTimeMillis());
			contentValueb.put("updateState",
			2);
			contentValueb.put("bugset", 0);
			contentValueb.put("bugsetuuid", "");

			dbManger.updateData("ACCOUNTBOOK", contentValueb,
			"personId" + "=?",
			new String[] { -1 + "" });

			// bookcategory
			ContentValues contentValuesb = new ContentValues();
			contentValuesb.put("isDel", 1);// 标记为删除
			contentValuesb.put("isUpdate", 0);
			contentValuesb.put("updateDate",
			System.currentTimeMillis());
			contentValuesb.put("updateState",
			2);
			// Every flagged category is also marked isUserCreate = 1.
			contentValuesb.put("isUserCreate",
			1);

			dbManger.updateData("BOOKCATEGORY", contentValuesb,
			"personId" + "=?",
			new String[] { Utils.getUserId() + "" });

			// autoAccount
			ContentValues contentValuesc = new ContentValues();
			contentValuesc.put("isDel", 1);// 标记为删除
			contentValuesc.put("isUpdate", 0);
			contentValuesc.put("updateDate",
			System.currentTimeMillis());
			contentValuesc.put("updateState",
			2);

			dbManger.updateData("AUTOACCOUNT", contentValuesc,
			"personId" + "=?",
			new String[] { Utils.getUserId() + "" });

			// 删除自身所有的预算
			dbManger.deleteDate("BUGSET",
			"personId" + "=? and "
			+ "month" + "=?",
			new String[] { Utils.getUserId() + "", "-2" });

			// The month -2 budget rows were already deleted above, so this flag reaches only the
			// user's remaining budget rows.
			ContentValues contentValuesd = new ContentValues();
			contentValuesd.put("isDel", 1);// 标记为删除
			contentValuesd.put("isUpdate", 0);
			contentValuesd.put("updateDate",
			System.currentTimeMillis());
			contentValuesd.put("updateState",
			2);

			dbManger.updateData("BUGSET", contentValuesd,
			"personId" + "=?",
			new String[] { Utils.getUserId() + "" });// 更改所有的同步

			// task
			dbManger.deleteDate("TASK", "_id" + ">?",
			new String[] { "-1" });// 只要大于-1即删除所有

			// Rebuilds the current account book once every table has been cleared.
			MeApplication.initAccountBook();// 初始化账本
			showToast("清除成功！");
			// Preference cleardate is set to 1 after each confirmed clear.
			SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 1);
			
			MobclickAgent.onEvent(this, "cleardate");// 清空数据

			MainActivity.refresh = true;
			
			finish();
			break;
		default:
			break;
		}
	}
}
