/*
 * Hosts the screen for editing an existing account entry. The entry from the "info" Intent extra
 * goes to an AccountEditInputManager, and the input_tyv_main container switches between a type
 * picker and an account-book picker. Server replies are applied to the local ACCOUNT table by
 * uuid: an add reply sets isUpdate to 1 and a delete reply removes the row. Photo picking returns
 * through onActivityResult, and the chosen path is carried in the static backPath until it is
 * used.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.manager.AccountEditInputManager;
import com.lanvolin.squirrelaccountbook.myview.AccountBookSelectView;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEditActivity extends BaseActivity {

	/**
	 * Set in onCreate to the newest instance so other classes can reach it; onDestroy does not
	 * clear it.
	 */
	public static AccountEditActivity INSTENCE;
	private AccountEditInputManager mInputmanager;
	/**
	 * Holds the image path returned by the photo picker. Because it is static, it is shared by
	 * every instance; it is cleared after a successful use and in onDestroy.
	 */
	public static String backPath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accountinput);
		INSTENCE = this;
		initView();
	}

	public void initView() {
		OtherAccountInfo info = (OtherAccountInfo) getIntent()
				.getSerializableExtra("info");
		// Each call builds a new manager and discards any earlier one. info is null when the
		// Intent has no "info" extra, and it is passed on as is.
		mInputmanager = null;
		mInputmanager = new AccountEditInputManager(this);
		mInputmanager.init(info);
	}

	/**
	 * Replaces the container's content with a type view for the current account book, so
	 * MeApplication.CURRECTACCOUNTBOOK must already be set. It then refreshes book selection,
	 * which needs mInputmanager from initView.
	 */
	public void initTypeView(int type) {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountTypeView mCurrectView = (AccountTypeView) LayoutInflater.from(
				AccountEditActivity.this).inflate(R.layout.view_accounttype,
				null);
		mCurrectView.initView(MeApplication.CURRECTACCOUNTBOOK.getName(), type);
		((LinearLayout) findViewById(R.id.input_tyv_main))
				.addView(mCurrectView);
		initBookSel();
	}

	/**
	 * Swaps the type view out for the account-book picker in the same container.
	 */
	public void initBookSelect() {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountBookSelectView select = (AccountBookSelectView) LayoutInflater
				.from(AccountEditActivity.this).inflate(
						R.layout.view_accountbook, null);
		select.initView();
		((LinearLayout) findViewById(R.id.input_tyv_main)).addView(select);
	}

	public void initBookSel() {
		mInputmanager.setBookSel();
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try {
			if (requestId == RequestData.ADD_INFO) {
				// A result of 0 is handled as success; any other value leaves the table untouched.
				if (response.getInt("result") == 0) {
					JSONObject jData = response.optJSONObject("data");
					String uuid = jData.optString("uuid");
					// Only the row whose uuid the server echoes back is changed, and an empty uuid
					// changes nothing.
					if (uuid != null && !"".equals(uuid)) {
						ContentValues con = new ContentValues();
						con.put("isUpdate", 1);
						dbManger.updateData("ACCOUNT", con,
								"uuid=?", new String[] { uuid });
					}
				}
			}else if(requestId == RequestData.DELETE_INFO){
				if (response.getInt("result") == 0) {
					JSONObject jData = response.optJSONObject("data");
					String uuid = jData.optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						//真正删除数据库数据
						dbManger.deleteDateByUuid("ACCOUNT", uuid);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class handling runs after the local table update, whatever the request id.
		super.requestSuccess(requestId, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A match on either the request code or the result code is accepted. The returned data
			// must then carry a "path" extra, and any exception, including one from missing data,
			// is caught and printed.
			if (requestCode==SelectPhotoUtil.REQUEST_ALBUM||resultCode==SelectPhotoUtil.REQUEST_ALBUM) {
				Bundle bundle = data.getExtras();
				backPath = bundle.getString("path");
				
			}
			// An empty path clears the manager's image. A non-empty path whose file does not exist
			// is left in backPath rather than cleared.
			if (backPath==null||backPath.equals("")) {
				mInputmanager.setDelImage();
			}else {
				File f=new File(backPath);
				if (f.exists()) {
					mInputmanager.setSelImage(backPath);
					backPath="";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Reset so a later instance does not pick up a path left over from this one.
		backPath="";
		super.onDestroy();
	}

}
