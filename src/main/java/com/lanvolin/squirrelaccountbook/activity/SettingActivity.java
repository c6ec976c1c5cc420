/*
 * Shows the settings list and routes a tap on each row to its screen, keeping no state beyond the
 * listener wiring.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

/**
 * 设置界面: one entry for each screen under settings.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row that opens a screen; onCreate registers this activity on every id, so adding a row
	 * needs both an entry here and a case in onClick.
	 */
	private static final int[] ENTRIES = { R.id.setting_lin_budget, R.id.setting_lin_auto,
			R.id.setting_lin_gesture, R.id.setting_lin_cleardata, R.id.setting_lin_feedback,
			R.id.setting_lin_about, R.id.setting_lin_hot };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TitleBarView) findViewById(R.id.titlebar)).initTitle(true, "设置", false, "");
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Every case only starts a screen and does not finish this one, so back returns here.
		switch (v.getId()) {
		case R.id.setting_lin_budget:
			startActivity(new Intent(this, BugetSetAllActivity.class));
			break;
		case R.id.setting_lin_auto:
			startActivity(new Intent(this, AutoKeepAccountActivity.class));
			break;
		case R.id.setting_lin_gesture:
			// Type 1 sets a gesture when none is set, otherwise asks for the old one first.
			startActivity(new Intent(this, GesturePassActivity.class).putExtra("type", 1));
			break;
		case R.id.setting_lin_cleardata:
			startActivity(new Intent(this, ClearDataActivity.class));
			break;
		case R.id.setting_lin_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.setting_lin_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.setting_lin_hot:
			startActivity(new Intent(this, HotActivity.class));
			break;
		// Any id not listed does nothing.
		default:
			break;
		}
	}
}
