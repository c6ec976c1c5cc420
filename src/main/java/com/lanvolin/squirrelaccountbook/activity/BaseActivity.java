/*
 * Base for the app's screens: it prepares a preference helper and a database manager, removes the
 * title bar, reports resume and pause to the analytics agent, hides the soft keyboard on pause and
 * manages one shared progress dialog. request posts the request's JSON parameters to
 * RequestData.HOST through the application's request queue and passes the outcome to the
 * requestSuccess and requestError hooks that subclasses override. Requests listed in
 * isNeedShowProgess show the dialog and user-facing toasts; the rest run silently.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.CustomProgress;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

	public DbManger dbManger;
	public SharePreferenceHelp mSpHelp;
	private CustomProgress mCustomProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helpers exist before super.onCreate; the no-title feature is requested here because
		// it must come before setContentView, which subclasses call after this returns.
		mSpHelp=SharePreferenceHelp.getInstance(this);
		dbManger=new DbManger(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//生成一个无标题栏的界面
	}

	public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		View v=this.getWindow().peekDecorView();
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		closeProgress();
		super.onDestroy();
	}

	public void request(final RequestData request) {
		// 无网络时只有需要显示进度的请求才继续发出
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO && !isNeedShowProgess(request)) {
			// A dropped request calls neither hook, so the caller gets no reply at all.
			return;
		}
		Utils.debug("==request activity==" + request.toString());
		// The retry policy set below gives a 5000 ms timeout and no retries.
		JsonObjectRequest jRequest = new JsonObjectRequest(Request.Method.POST, RequestData.HOST, request.getParams(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				closeProgress();
				Utils.debug("==response activity success==" + response.toString());

				try {
					// A result of 100 means another device took the session: the stored user is
					// cleared, login opened, MainActivity told to refresh, the otherlogin
					// broadcast sent and this screen finished, without calling requestSuccess.
					// Every other code goes to requestSuccess; a response lacking an int result is
					// only logged, and no hook runs.
					int errorCode = response.getInt("result");
					if (errorCode == 100) {
						//别处登录退出登录并退到登录界面
						Toast.makeText(BaseActivity.this, "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
						UserInfo.setCurUserInfo(BaseActivity.this, null);
						startActivity(new Intent(BaseActivity.this, LoginActivity.class));
						MainActivity.refresh = true;
						Intent intent = new Intent();
						intent.setAction("com.squirralbook.otherlogin");
						intent.putExtra("message", "otherlogin");
						if (MeApplication.getApplication() != null) {
							MeApplication.getApplication().sendBroadcast(intent);
						}
						finish();
					} else {
						requestSuccess(request.getRequestId(), response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError err) {
				closeProgress();

				// Errors become a response shaped like the server's, with result -1 and a message,
				// so requestError handlers read the same fields.
				JSONObject response = new JSONObject();
				try {
					if (err instanceof NoConnectionError || err instanceof TimeoutError || err instanceof NetworkError) {
						if (isNeedShowProgess(request)) {
							Toast.makeText(BaseActivity.this, "当前网络不给力", Toast.LENGTH_SHORT).show();
						}
						response.put("result", -1);
						response.put("message", "当前网络不给力");
					} else if (err instanceof AuthFailureError) {
						if (isNeedShowProgess(request)) {
							Toast.makeText(BaseActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
						}
						response.put("result", -1);
						response.put("message", "授权失败");

					} else if (err instanceof ParseError) {
						if (isNeedShowProgess(request)) {
							Toast.makeText(BaseActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
						}
						response.put("result", -1);
						response.put("message", "数据格式错误");

					} else if (err instanceof ServerError) {
						if (isNeedShowProgess(request)) {
							Toast.makeText(BaseActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
						}
						response.put("result", -1);
						response.put("message", "服务器异常");
					} else {
						// Here result is set only for progress-type requests; for others the
						// response holds just the message.
						if (isNeedShowProgess(request)) {
							response.put("result", -1);
						}
						response.put("message", err.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.debug("==request activity exception==" + e.toString());
				}
				requestError(request.getRequestId(), response);
				Utils.debug("==request activity error==" + response.toString());
			}
		});
		jRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// This list matches isNeedShowProgess, so the requests that show the dialog are also the
		// ones that get error toasts and that are still sent without network.
		if (request.getRequestId() == RequestData.LOGIN || request.getRequestId() == RequestData.REGISTER_SEND_MSG || request.getRequestId() == RequestData.BINDING_EMAIL || request.getRequestId() == RequestData.UNBOUND || request.getRequestId() == RequestData.RESET_PASS
				|| request.getRequestId() == RequestData.REGISTER_BY_PHONE || request.getRequestId() == RequestData.MODIFY_NAME || request.getRequestId() == RequestData.EXIT) {
			showProgress("加载中...");
		}

		MeApplication.getApplication().addToRequestQueue(jRequest);
	}

	/**
	 * Empty hook for subclasses, called with the finished request's id.
	 */
	public void requestSuccess(int requestId, JSONObject response) {
	}

	public void requestError(int requestId, JSONObject response) {
	}

	private boolean isNeedShowProgess(RequestData request) {
		return request.getRequestId() == RequestData.LOGIN || request.getRequestId() == RequestData.REGISTER_SEND_MSG || request.getRequestId() == RequestData.BINDING_EMAIL || request.getRequestId() == RequestData.UNBOUND || request.getRequestId() == RequestData.RESET_PASS
				|| request.getRequestId() == RequestData.REGISTER_BY_PHONE || request.getRequestId() == RequestData.MODIFY_NAME || request.getRequestId() == RequestData.EXIT;
	}

	/**
	 * Creates a dialog without text only when none is held; a held but hidden dialog is not shown
	 * again.
	 */
	public void showProgress() {
		if (mCustomProgress == null) {
			mCustomProgress = CustomProgress.show(this, null, false, null);
		}
	}

	/**
	 * A held dialog is reused, with its text replaced and shown again; any exception from creating
	 * or showing it is ignored.
	 */
	public void showProgress(String message) {
		try {
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, message, false, null);
			} else {
				mCustomProgress.setMessage(message);
				mCustomProgress.show();
			}
		} catch (Exception e) {
		}

	}

	public void showProgress(int resId) {
		showProgress(getString(resId));
	}

	public void closeProgress() {
		try {
			// Dismisses only a dialog that is showing, also while the activity is finishing, as
			// onDestroy needs. Otherwise the reference is kept, and later showProgress calls reuse it.
			if (mCustomProgress != null && mCustomProgress.isShowing()) {
				mCustomProgress.dismiss();
				mCustomProgress = null;
			}
		} catch (Exception e) {
		}
	}
}
