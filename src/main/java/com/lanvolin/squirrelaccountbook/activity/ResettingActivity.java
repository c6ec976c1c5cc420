/*
 * Resets an account password through phone verification: the send-code button checks the number
 * and posts a REGISTER_SEND_MSG request, and the commit button checks all three fields and posts
 * RESET_PASS. Replies come back through the requestSuccess and requestError overrides, keyed by
 * request id. A successful code send starts a Timer whose task decrements the shared count and
 * posts each value to handler. The handler updates the send button on the main thread and
 * re-enables it at zero. onDestroy cancels the timer so ticks stop with the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResettingActivity extends BaseActivity implements
		OnClickListener {

	private Button mBtn_sendCode;//发送验证码
	private Button mBtn_commit;//提交
	private EditText mEt_phoneNum,mEt_code,mEt_password;//电话号码，验证码，密码
	
	private ImageView mIv_back,mIv_head;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.activity_resetting);
		initView();
		// The caller's "mobile" extra pre-fills the phone field, so the user can usually go
		// straight to requesting a code.
		String mobile = getIntent().getStringExtra("mobile");
		mEt_phoneNum.setText(mobile);
		mEt_phoneNum.requestFocus();
		// Must run after initView, because it attaches listeners to buttons that initView looks
		// up.
		initDate();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		String filePath = SharePreferenceHelp.getInstance(this).getStringValue(Constants.headimg);
		if (filePath!=null&&!filePath.isEmpty()) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader
					.displayImage("file://" + filePath,
							mIv_head, MeApplication.options2);
			// Clearing the memory cache makes a later display of the same file URI decode the file
			// again instead of reusing the old bitmap.
			imageLoader.clearMemoryCache();
		}
		
		super.onResume();
	}
	
	private void initView() {
		mEt_phoneNum = (EditText)findViewById(R.id.regist_tv_mobil);
		mEt_code = (EditText)findViewById(R.id.regist_et_inputcode);
		mEt_password = (EditText)findViewById(R.id.regist_et_paw);
		mBtn_commit = (Button)findViewById(R.id.regist_btn_commit);
		mBtn_sendCode = (Button)findViewById(R.id.regist_btn_code);
		mIv_back = (ImageView)findViewById(R.id.regist_iv_back);
		mIv_back.setOnClickListener(this);
		mIv_head = (ImageView)findViewById(R.id.regist_iv_head);
		mIv_head.setOnClickListener(this);
	}
	
	private void initDate() {
		//发送验证码
		mBtn_sendCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String yanzhengPhone = mEt_phoneNum.getText().toString().trim();
				// On a valid number the button is disabled while the request is out, blocking
				// repeat sends. It is enabled again either by a failed reply or by the countdown
				// reaching zero.
				if (Utils.isMobile(yanzhengPhone)) {
					RequestData rd = new RequestData(RequestData.REGISTER_SEND_MSG);
					rd.addNVP("mobile",yanzhengPhone);
					rd.addNVP("type", 1);
					request(rd);
					mBtn_sendCode.setText("发送中...");
					mBtn_sendCode.setEnabled(false);
				}else{
					Toast.makeText(ResettingActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//提交
		mBtn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile = mEt_phoneNum.getText().toString().trim();
				String yanzhengCode = mEt_code.getText().toString().trim();
				String userMima = mEt_password.getText().toString().trim();
				// The checks run in order and the first failure shows its toast and stops; a
				// request is sent only when all four pass.
				if (Utils.isBlank(mobile)) {
					Toast.makeText(ResettingActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				}else if(!Utils.isMobile(mobile)){
					Toast.makeText(ResettingActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				}else if(Utils.isBlank(yanzhengCode)){
					Toast.makeText(ResettingActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT).show();
				}else if(Utils.isBlank(userMima)){
					Toast.makeText(ResettingActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
				}else{
					RequestData rd = new RequestData(RequestData.RESET_PASS);
					rd.addNVP("phoneCode", mobile);
					// The typed password leaves this screen only as its Md5Utils.MD5 digest.
					rd.addNVP("newpwd", Md5Utils.MD5(userMima));
					rd.addNVP("code", yanzhengCode);
					request(rd);
				}
				
			}
		});
	}
	
	private Timer timer;
	/**
	 * Seconds left before a resend is allowed. The timer task decrements it and the handler resets
	 * it to 60 when it reaches zero.
	 */
	int count = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int arg1 = msg.arg1;
			mBtn_sendCode.setText(arg1 + "秒可重发");
			
			// At zero the timer is cancelled and the button text restored, replacing the "0秒可重发"
			// just set above.
			if (arg1 == 0) {
				timer.cancel();
				mBtn_sendCode.setEnabled(true);
				mBtn_sendCode.setText("发送验证码");
				count = 60;
			}else if(arg1 == 58){
				Toast.makeText(ResettingActivity.this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
			}
		};
	};

	
	/**
	 * 网络请求成功
	 */
	@Override
	public void requestSuccess(int id, JSONObject json) {
		try {
			switch (id) {
			case RequestData.REGISTER_SEND_MSG://验证码回调
				// optInt yields 0 when "result" is absent, so a reply without it also starts the
				// countdown. Any other value restores the button and shows the server's message.
				int result = json.optInt("result");
				if (result==0) {
					timer = new Timer();
					TimerTask tt = new TimerTask() {
						public void run() {
							count--;
							Message msg = Message.obtain();
							msg.arg1 = count;
							handler.sendMessage(msg);
						}
					};
					// A zero delay and a 1000 ms period post 59, 58, … 0, about one value per
					// second.
					timer.schedule(tt, 0, 1000);
				}else{
					mBtn_sendCode.setEnabled(true);
					mBtn_sendCode.setText("发送验证码");
					Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case RequestData.RESET_PASS:
				// Only result 1 keeps the screen open with the server's message; any other value,
				// including a missing one read as 0, closes it.
				int result2 = json.optInt("result");
				if (result2==1) {
					Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
				}else{
					finish();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(id, json);
	}
	
	@Override
	public void requestError(int id, JSONObject json) {
		// A failed code request restores the send button so the user can retry; a failed
		// CLAIM_DATA request moves on to UserInfoActivity instead.
		if (id == RequestData.REGISTER_SEND_MSG) {
			mBtn_sendCode.setEnabled(true);
			mBtn_sendCode.setText("发送验证码");
		}else if(id == RequestData.CLAIM_DATA){
			startActivity(new Intent(this,UserInfoActivity.class));
			finish();
		}
		super.requestError(id, json);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Expects the "path" extra set by the photo picker and hands it to Utils.beginCrop.
			// Any exception is swallowed so super still runs, for example when data is null
			// because the picker closed without a result.
			String path = data.getStringExtra("path");
			if(path != null){
				Utils.beginCrop(path, this);
			}
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// timer stays null if no code was ever sent successfully.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
}
