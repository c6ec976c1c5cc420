/*
 * Asks for the account password before letting the user change the bound phone number. The typed
 * text is trimmed, passed through Md5Utils.MD5 and compared with the password stored in the
 * current UserInfo; only a match opens ChangePhoneActivity, and any mismatch shows a toast and
 * keeps the prompt open.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;

public class PhoneActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTv_ok;
	private EditText mEt_pass;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone);
		initView();
		initDate();
	}

	private void initView() {
		mTv_ok = (TextView) findViewById(R.id.bottom_text_ok);
		mEt_pass = (EditText) findViewById(R.id.phone_et_pass);
		mTv_ok.setText(getResources().getString(R.string.activity_phone_ok));
		mTv_ok.setOnClickListener(this);
	}
	private void initDate(){
		mTitle=(TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "手机", false, "");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bottom_text_ok:
			if(Md5Utils.MD5(mEt_pass.getText().toString().trim()).equals(UserInfo.getCurUserInfo(this).getPassword())){
				startActivity(new Intent(this, ChangePhoneActivity.class));
				// finish removes this check from the back stack, so leaving ChangePhoneActivity
				// does not return to the password prompt.
				finish();
			}else{
				showToast("输入密码有误，请重新输入");
			}
			break;
		}
	}

}
