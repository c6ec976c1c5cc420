/*
 * Hosts the screen for entering a new account entry. An InputManager started with no preset entry
 * drives the input fields, while the input_tyv_main container shows either a type picker or an
 * account-book picker. onCreate must call initView before initTypeView, because initTypeView uses
 * mInputmanager. The static INSTENCE lets other screens reach it; AccountMainActivity calls its
 * setTime after a calendar pick.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.manager.InputManager;
import com.lanvolin.squirrelaccountbook.myview.AccountBookSelectView;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;

public class AccountInputActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Newest created instance; it stays null until the first onCreate.
	 */
	public static AccountInputActivity INSTENCE;
	private InputManager mInputmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accountinput);
		INSTENCE = this;
		initView(null);
		initTypeView();
	}

	public void initView(OtherAccountInfo info) {
		mInputmanager = null;
		mInputmanager = new InputManager(this);
		mInputmanager.init(info);
	}

	public void initTypeView() {
		initTypeView(0);
	}

	/**
	 * After swapping in the type view for the current account book, refreshes the manager's type
	 * text, then book selection, then time.
	 */
	public void initTypeView(int type) {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountTypeView mCurrectView = (AccountTypeView) LayoutInflater.from(
				AccountInputActivity.this).inflate(R.layout.view_accounttype,
				null);
		mCurrectView.initView(MeApplication.CURRECTACCOUNTBOOK.getName(), type);
		((LinearLayout) findViewById(R.id.input_tyv_main))
				.addView(mCurrectView);
		mInputmanager.setTypetext();
		initBookSel();
		setTime();
	}

	public void initBookSelect() {
		((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
		AccountBookSelectView select = (AccountBookSelectView) LayoutInflater
				.from(AccountInputActivity.this).inflate(
						R.layout.view_accountbook, null);
		select.initView();
		((LinearLayout) findViewById(R.id.input_tyv_main)).addView(select);
	}

	public void initBookSel() {
		mInputmanager.setBookSel();
	}

	public void setTime() {
		mInputmanager.setTime();
	}

	@Override
	public void onClick(View v) {
	}

}
