/*
 * Shows a three-second exit countdown and then ends the whole process, unless the user taps one of
 * three links first. A Timer thread decrements the shared count field once a second and posts each
 * new value to the main-thread handler. The handler either displays the value or, at -1, reports
 * the process kill to analytics and calls System.exit. Each click path cancels the timer before
 * starting the next activity, so the countdown cannot kill the process afterwards.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ExitActivity extends Activity implements View.OnClickListener{
	private TextView mTv_time,mTv_look,mTv_again;
	private Button mBtn_rong;
	/**
	 * Starting value of the countdown. The first tick fires at once, so the screen shows 2, 1 and
	 * 0 one second apart, and the fourth tick (value -1) exits about three seconds after start.
	 */
	private int count=3;
	private Timer mTimer;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			int flag=msg.arg1;
			// When this branch runs, System.exit ends the process, so the setText below is never
			// reached for -1.
			if(flag==-1){
				mTimer.cancel();
				MobclickAgent.onKillProcess(ExitActivity.this);
				System.exit(0);
			}
			mTv_time.setText(flag+"");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		initView();
		initDate();
	}

	private void initView() {

		mTv_time=(TextView) findViewById(R.id.exit_tv_time);
		mTv_look=(TextView) findViewById(R.id.exit_tv_look);
		mTv_again=(TextView) findViewById(R.id.exit_tv_again);
		mBtn_rong=(Button) findViewById(R.id.exie_btn_rong360);
		mTv_look.setOnClickListener(this);
		mTv_again.setOnClickListener(this);
		mBtn_rong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exie_btn_rong360:
			// Cancelling first stops a pending tick from reaching -1 and exiting while the next
			// screen starts.
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this,HomeRong360Activity.class).putExtra("startfrom", 0));
			finish();
			break;
		case R.id.exit_tv_look:
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this,
					MainActivity.class).putExtra("showpage", 1));
			MobclickAgent.onEvent(ExitActivity.this, "exitlook");
			finish();
			break;
		case R.id.exit_tv_again:
			mTimer.cancel();
			startActivity(new Intent(ExitActivity.this,
					MainActivity.class));
			MobclickAgent.onEvent(ExitActivity.this, "exitagain");
			finish();
			break;

		default:
			break;
		}
	}
	private void initDate() {
		mTimer=new Timer();
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own thread, so the view is not touched here and the value
				// goes to the handler as arg1.
				count--;
				Message msg=Message.obtain();
				msg.arg1=count;
				handler.sendMessage(msg);
			}
		};
		// No initial delay and a fixed 1000 ms period, which drives the 2, 1, 0, -1 sequence.
		mTimer.schedule(task, 0, 1000);
	}
}
