/*
 * Shows the email page without a window title. It binds a name row and the bottom button, sets the
 * button label from a string resource, registers both for clicks and sets the title bar to "邮箱".
 * onClick has no cases, so neither click does anything yet.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

/**
 * 邮箱页面
 * 
 */
public class EmailActivity extends Activity implements View.OnClickListener {
	private LinearLayout mName;
	private TextView mBtn_ok;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email);
		initView();
		initDate();
	}

	private void initView() {
		
		mName = (LinearLayout) findViewById(R.id.phone_lin_name);
		mBtn_ok = (TextView) findViewById(R.id.bottom_text_ok);
		mBtn_ok.setText(getResources().getString(R.string.activity_email_ok));
		mBtn_ok.setOnClickListener(this);
		
		mName.setOnClickListener(this);
	}

	private void initDate() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "邮箱", false, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		default:
			break;
		}
	}

}
