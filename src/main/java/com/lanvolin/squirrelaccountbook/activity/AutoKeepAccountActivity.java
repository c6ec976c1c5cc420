/*
 * Lists the current user's recurring account entries from the AUTOACCOUNT table and lets new ones
 * be added or existing ones put into delete mode. onResume rebuilds the list every time the screen
 * shows, so entries made in CreateAutoAccountActivity appear on return. Each non-deleted row for
 * the user becomes an AutoKeepAccountInfo with a readable schedule label, shown in its own
 * AutoKeepAccountView. The title's right text toggles between "修改" and "完成", turning delete
 * buttons on or off in every row. A server reply to a delete request sets isUpdate to 1 on the
 * matching row by uuid.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.AutoKeepAccountView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView.RightTextClick;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoKeepAccountActivity extends BaseActivity implements
		OnClickListener, RightTextClick {
	private TitleBarView mTitle;
	private ImageView mIv_add;
	private LinearLayout mLin_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoaccount);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt here rather than in onCreate, so the list reflects changes made on other
		// screens.
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "自动记账", true, "修改");
		mTitle.setRightTextClickListener(this);
		mLin_main = (LinearLayout) findViewById(R.id.autoaccount_lin_main);
		mIv_add = (ImageView) findViewById(R.id.autoaccount_iv_add);
		mIv_add.setOnClickListener(this);
	}

	private void initDate() {
		// Cleared first so a rebuild does not duplicate rows.
		mLin_main.removeAllViews();
		List<AutoKeepAccountInfo> list = getAutoKeepAccountInfos();
		for (int i = 0; i < list.size(); i++) {
			AutoKeepAccountView accountView = new AutoKeepAccountView(this);
			accountView.initView(list.get(i));
			mLin_main.addView(accountView);
		}
	}

	/**
	 * Selects rows with isDel "0" and a personId equal to Utils.getUserId() as a string, using its
	 * own DbManger. The cursor is closed once all rows are read.
	 */
	private List<AutoKeepAccountInfo> getAutoKeepAccountInfos() {
		List<AutoKeepAccountInfo> list = new ArrayList<AutoKeepAccountInfo>();
		DbManger dbManger = new DbManger(this);
		Cursor cursor = dbManger.selctorDate("AUTOACCOUNT",
				"isDel=? and personId=?", new String[] { "0",
						Utils.getUserId() + "" });
		while (cursor.moveToNext()) {
			AutoKeepAccountInfo info = new AutoKeepAccountInfo();
			info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			int time_type = cursor.getInt(cursor.getColumnIndex("timetype"));
			int time_date = cursor.getInt(cursor.getColumnIndex("timedate"));
			// timetype 0 gives "每月", 1 gives "每季度", and any other value keeps the default "每月".
			// The label is the prefix, then timedate, then "日"; for example, timetype 1 with
			// timedate 15 gives "每季度15日".
			String typestrString = "每月";
			switch (time_type) {
			case 0:
				typestrString = "每月";
				break;
			case 1:
				typestrString = "每季度";
				break;
			default:
				break;
			}
			info.setTime(typestrString + time_date + "日");
			info.setType_text(cursor.getString(cursor.getColumnIndex("type")));
			info.setType_uuid(cursor.getString(cursor
					.getColumnIndex("typeUuid")));
			info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
			info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoaccount_iv_add:
			startActivity(new Intent(this, CreateAutoAccountActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try {
			if (requestId == RequestData.DELETE_AUTO_ACCOUNT) {
				// On result 0 with a non-empty uuid, only isUpdate is set to 1. The row is not
				// removed here, and the shown list is not rebuilt.
				if (response.getInt("result") == 0) {
					JSONObject jData = response.optJSONObject("data");
					String uuid = jData.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						DbManger mDbManger = new DbManger(this);
						ContentValues con = new ContentValues();
						con.put("isUpdate", 1);
						mDbManger.updateData("AUTOACCOUNT", con,
								"uuid=?", new String[] { uuid });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestId, response);
	}

	@Override
	public void rightTextClick() {
		// Any other title text does nothing.
		if (mTitle.getRightText().equals("修改")) {
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				AutoKeepAccountView accountView = (AutoKeepAccountView) mLin_main
						.getChildAt(i);
				// The cast relies on initDate adding only AutoKeepAccountView children to
				// mLin_main.
				accountView.setDeleteBtnEnabled(true);
			}
			mTitle.setRightText("完成");
		} else if (mTitle.getRightText().equals("完成")) {
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				AutoKeepAccountView accountView = (AutoKeepAccountView) mLin_main
						.getChildAt(i);
				accountView.setDeleteBtnEnabled(false);
			}
			mTitle.setRightText("修改");
		}
	}

	@Override
	public void right2TextClick() {
	}


}
