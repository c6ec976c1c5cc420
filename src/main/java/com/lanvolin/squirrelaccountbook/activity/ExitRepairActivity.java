/*
 * Confirms that an entry was added for the date passed in the "time" extra, logs a "repair"
 * analytics event, and offers three exits. The user can go to the main screen's page 1 with that
 * date forwarded, reopen the main screen, or open the other home activity. Every choice finishes
 * this activity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ExitRepairActivity extends Activity implements View.OnClickListener{

	private TextView mTv_look,mTv_again,mTv_hint;
	private String mTime;
	private Button mBtn_rong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_repair);
		initView();
		initDate();
	}

	private void initDate() {
		// Requires the caller to pass a "time" extra at least five characters long, since both
		// substring calls below take its first five characters.
		mTime=getIntent().getStringExtra("time");
		// Only the first five characters of today's Utils.ymd string are compared with the same
		// prefix of mTime. When they match, the hint uses Utils.formatDate(mTime). Otherwise the
		// raw mTime string is shown.
		String now=Utils.ymd.format(new Date()).substring(0,5);
		if(now.equals(mTime.substring(0,5))){
			mTv_hint.setText("添加"+Utils.formatDate(mTime)+"条目成功！");
		}else{
			mTv_hint.setText("添加"+mTime+"条目成功！");
		}
		MobclickAgent.onEvent(ExitRepairActivity.this, "repair");
	}
	private void initView() {
		mTv_look=(TextView) findViewById(R.id.exit_tv_looknow);
		mTv_again=(TextView) findViewById(R.id.exit_tv_again);
		mTv_hint=(TextView) findViewById(R.id.exit_tv_hint);
		mBtn_rong=(Button) findViewById(R.id.exie_btn_rong360);
		
		mTv_look.setOnClickListener(this);
		mTv_again.setOnClickListener(this);
		mBtn_rong.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exie_btn_rong360:
			startActivity(new Intent(ExitRepairActivity.this,HomeRong360Activity.class).putExtra("startfrom", 0));
			finish();
			break;
		case R.id.exit_tv_again:
			startActivity(new Intent(ExitRepairActivity.this,
					MainActivity.class));
			finish();
			break;
		case R.id.exit_tv_looknow:
			Intent intent=new Intent(ExitRepairActivity.this,
					MainActivity.class);
			intent.putExtra("showpage", 1);
			// Forwards the same date so the main screen can show the page for that entry.
			intent.putExtra("time", mTime);

			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
