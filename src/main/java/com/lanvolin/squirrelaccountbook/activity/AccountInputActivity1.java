/*
 * Opens an entry from the "info" Intent extra in an AccountEditInputManager, using the same layout
 * and container switching as the edit screen but without network replies or photo results.
 * initView must run before the other methods, which all go through mInputmanager. Unlike the
 * new-entry screen, initTypeView afterwards refreshes only book selection, not type text or time.
 */
package com.lanvolin.squirrelaccountbook.activity;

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

public class AccountInputActivity1 extends BaseActivity {

	public static AccountInputActivity1 INSTENCE;
	private AccountEditInputManager mInputmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accountinput);
		INSTENCE = this;
		initView();
	}

	/**
	 * info is null when the Intent has no "info" extra, and init receives it unchanged.
	 */
	public void initView() {
		OtherAccountInfo info = (OtherAccountInfo) getIntent()
				.getSerializableExtra("info");
		mInputmanager = null;
		mInputmanager = new AccountEditInputManager(this);
		mInputmanager.init(info);
	}

	/**
	 * Needs MeApplication.CURRECTACCOUNTBOOK set and mInputmanager already created.
	 */
	public void initTypeView(int type) {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountTypeView mCurrectView = (AccountTypeView) LayoutInflater.from(
				AccountInputActivity1.this).inflate(R.layout.view_accounttype,
				null);
		mCurrectView.initView(MeApplication.CURRECTACCOUNTBOOK.getName(), type);
		((LinearLayout) findViewById(R.id.input_tyv_main))
				.addView(mCurrectView);
		initBookSel();
	}

	public void initBookSelect() {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountBookSelectView select = (AccountBookSelectView) LayoutInflater
				.from(AccountInputActivity1.this).inflate(
						R.layout.view_accountbook, null);
		select.initView();
		((LinearLayout) findViewById(R.id.input_tyv_main)).addView(select);
	}

	public void initBookSel() {
		mInputmanager.setBookSel();
	}

}
