/*
 * Binds or unbinds an email address for the current user. Whether the account counts as bound is
 * read from the stored UserInfo email, both when the screen opens and again on each click, and the
 * request id picks the branch in requestSuccess. A successful reply updates the stored UserInfo
 * and closes the screen; any other result shows the server's message.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEmailActivity extends BaseActivity {
	private Button bottom_ok;
	private EditText email;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initView();

	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		bottom_ok = (Button) findViewById(R.id.bottom_ok);
		email = (EditText) findViewById(R.id.my_email);
		mTitle.initTitle(true, "邮箱", false, "");
		// A bound address is shown read-only, so the field can only be edited while nothing is
		// bound.
		if (Utils.isBlank(UserInfo.getCurUserInfo(this).getEmail())) {
			bottom_ok.setText("绑定邮箱");
			email.setEnabled(true);
		} else {
			bottom_ok.setText("解除绑定");
			email.setEnabled(false);
			email.setText(UserInfo.getCurUserInfo(this).getEmail());
		}
		bottom_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfo user = UserInfo.getCurUserInfo(MyEmailActivity.this);
				if (Utils.isBlank(user.getEmail())) {
					String emailStr = email.getText().toString();
					// The address is sent exactly as typed, untrimmed, and only if Utils.isEmail
					// accepts it; otherwise no request goes out.
					if (Utils.isEmail(emailStr)) {
						RequestData request = new RequestData(
								RequestData.BINDING_EMAIL);
						request.addNVP("id", user.getId());
						request.addNVP("email", emailStr);
						request.addNVP("token", user.getUserToken());
						request(request);
					} else {
						Toast.makeText(MyEmailActivity.this, "请正确填写 ", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					RequestData request = new RequestData(
							RequestData.UNBOUND);
					request.addNVP("id", user.getId());
					request.addNVP("token", user.getUserToken());
					request(request);
				}
			}
		});
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		if (requestId == RequestData.BINDING_EMAIL) {
			try {
				if (response.getInt("result") == 0) {
					Toast.makeText(this, "绑定成功 ", Toast.LENGTH_SHORT).show();
					UserInfo user = UserInfo.getCurUserInfo(MyEmailActivity.this);
					// The saved address is read back from the field when the reply arrives, not
					// taken from the request.
					user.setEmail(email.getText().toString());
					// If data or autoCount is absent, getInt throws after the success toast. The
					// exception is only logged, so the stored user stays as it was and the screen
					// stays open.
					user.setAutoSend(response.getJSONObject("data").getInt(
							"autoCount"));
					UserInfo.setCurUserInfo(this, user);
					finish();
				} else {
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestId == RequestData.UNBOUND){
			try {
				if (response.getInt("result") == 0) {
					UserInfo user = UserInfo.getCurUserInfo(MyEmailActivity.this);
					user.setEmail("");
					UserInfo.setCurUserInfo(this, user);
					Toast.makeText(this, "解除绑定成功 ", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Superclass handling runs for every reply, after the branches above.
		super.requestSuccess(requestId, response);

	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		super.requestError(requestId, response);
	}
}
