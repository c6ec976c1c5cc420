/*
 * Changes the logged-in user's phone number using an SMS code. Sending a code validates the
 * number, disables the send label and posts REGISTER_SEND_MSG. On success, a Timer ticks once per
 * second on a background thread and hands each remaining-seconds value to the main-thread handler,
 * which updates the label and re-enables it at zero. Confirming posts CHANGE_PHONE with the code
 * and token, and on success writes the submitted number into the cached UserInfo before opening
 * UserInfoActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView mTitle;
	private TextView mTv_ok, mTv_sendcode;
	private EditText mEt_code, mEt_phonenum;
	private Timer timer;
	/**
	 * Countdown seconds: the timer task decrements it, and the handler resets it to 60 when it
	 * reaches 0.
	 */
	private int count = 60;
	private String mobile;//提交绑定的手机号
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds count after the decrement. The first tick fires immediately and gives 59,
			// so 58 arrives about one second later, which is when the sent-code toast appears.
			int recLen = msg.arg1;
			mTv_sendcode.setText(recLen + "秒可重发");
			if (recLen == 0) { // 当倒计时到0时做如下事情
				timer.cancel();
				mTv_sendcode.setEnabled(true);
				mTv_sendcode.setText("发送验证码");
				count = 60;
			} else if (recLen == 58) {
				Toast.makeText(ChangePhoneActivity.this, "验证码已经发送，请注意查收",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changephone);
		initView();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTv_ok = (TextView) findViewById(R.id.bottom_text_ok);

		mTv_sendcode = (TextView) findViewById(R.id.changephone_tv_sendcode);
		mEt_phonenum = (EditText) findViewById(R.id.changephone_et_phone);
		mEt_code = (EditText) findViewById(R.id.changephone_et_code);
	}

	private void initDate() {
		mTitle.initTitle(true, "手机", false, "");
		mTv_ok.setText(getResources().getString(R.string.activity_changephone_ok));
		mTv_ok.setOnClickListener(this);
		mTv_sendcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changephone_tv_sendcode:
			// 验证手机号码
			if (!Utils.isMobile(mEt_phonenum.getText().toString().trim())) {
				Toast.makeText(ChangePhoneActivity.this, "请填写正确的手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				RequestData requestData = new RequestData(RequestData.REGISTER_SEND_MSG);
				requestData.addNVP("mobile", mEt_phonenum.getText().toString().trim());
				// The label stays disabled until requestSuccess or requestError re-enables it.
				requestData.addNVP("type", 1);
				request(requestData);
				mTv_sendcode.setText("发送中...");
				mTv_sendcode.setEnabled(false);
			}

			break;
		case R.id.bottom_text_ok:
			if (Utils.isBlank(mEt_code.getText().toString().trim())) {
				Toast.makeText(ChangePhoneActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT)
						.show();
			} else if (!Utils.isMobile(mEt_phonenum.getText().toString().trim())) {
				Toast.makeText(ChangePhoneActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				RequestData re = new RequestData(RequestData.CHANGE_PHONE);
				// Kept in a field so requestSuccess copies exactly this number into the cached
				// user, even if the text box changes while the request is pending.
				mobile = mEt_phonenum.getText().toString().trim();
				re.addNVP("mobile", mobile);
				// Assumes a logged-in user, since the token is read directly from getCurUserInfo.
				re.addNVP("token",UserInfo.getCurUserInfo(this).getUserToken());
				re.addNVP("code", mEt_code.getText().toString().trim());
				request(re);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		if (requestId == RequestData.REGISTER_SEND_MSG) {// 发送手机验证码
			int resultCode = response.optInt("result");
			if (0 == resultCode) {
				// A new Timer is created for each successful send; it is cancelled when the count
				// reaches zero or in onDestroy.
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// 倒计时过程
						count--;
						Message msg = Message.obtain();
						msg.arg1 = count;
						handler.sendMessage(msg);
					}
				};
				// With zero delay and a 1000 ms period, 60 ticks take the label from 59 down to 0.
				timer.schedule(task, 0, 1000);
			} else {
				mTv_sendcode.setEnabled(true);
				mTv_sendcode.setText("发送验证码");
				Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();

			}
		} else if (requestId == RequestData.CHANGE_PHONE) {// 绑定手机号码
			int resultCode = response.optInt("result");
			if (0 == resultCode) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				// The cached user takes the number that was sent for binding.
				UserInfo user=UserInfo.getCurUserInfo(this);
				user.setMobile(mobile);
				UserInfo.setCurUserInfo(this, user);
				Intent intent=new Intent(this,UserInfoActivity.class);
				startActivityForResult(intent, 55);
				finish();
			} else {
				Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
			}
		}
		super.requestSuccess(requestId, response);
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		if (requestId == RequestData.REGISTER_SEND_MSG) {
			// Restores the send label after a network error so another code can be requested.
			mTv_sendcode.setEnabled(true);
			mTv_sendcode.setText("发送验证码");
		}
		super.requestError(requestId, response);
	}

	@Override
	protected void onDestroy() {
		// timer is null if no code was ever sent successfully; cancelling stops further ticks from
		// reaching the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
