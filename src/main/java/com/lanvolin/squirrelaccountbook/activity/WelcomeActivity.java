/*
 * Splash screen that shows its layout for 800 ms, then opens GesturePassActivity and closes itself
 * when a delayed handler message arrives.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		Intent intent = new Intent(WelcomeActivity.this, GesturePassActivity.class);
    		startActivity(intent);
    		finish();
    	};
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// Message id 1 is the only one sent, and it is the same id onDestroy removes.
		handler.sendEmptyMessageDelayed(1, 800);
		
	}

	@Override
	protected void onDestroy() {
		// 未到时间就离开时，不再打开手势密码页
		handler.removeMessages(1);
		super.onDestroy();
	}
}
