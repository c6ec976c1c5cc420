/*
 * Shows the registration agreement under a "协议" title bar, and its bottom button just closes the
 * screen. It returns no result, so RegistActivity ticks its own agreement box when it opens this
 * screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

/**
 * 注册协议
 */
public class RegistDocActivity extends Activity implements View.OnClickListener {

	private TextView mBtn_ok;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registdoc);
		initView();
		initDate();

	}

	private void initView() {
		mBtn_ok = (TextView) findViewById(R.id.bottom_ok);
		// The bottom view is a TextView used as the confirm button.
		mBtn_ok.setText("我已仔细阅读");
		mBtn_ok.setOnClickListener(this);
	}

	private void initDate() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "协议", false, "");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bottom_ok:
			// Closing returns to RegistActivity, whose box is already ticked.
			finish();
			break;
		default:
			break;
		}
	}
}
