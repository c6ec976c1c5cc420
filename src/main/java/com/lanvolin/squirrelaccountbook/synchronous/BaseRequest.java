/*
 * Base for background sync services: subclasses pass RequestData objects to request, uploadFile or
 * uploadFiles and get each outcome back through requestSuccess or requestError, keyed by the
 * request id. request posts the parameters as JSON to RequestData.HOST through the application's
 * Volley queue. A reply with result 100 is turned into a logout of the current user, and Volley
 * failures become a JSON object with result -1 and a message. onCreate builds the database and
 * preference helpers that subclasses use in these callbacks, and toasts go through a main-looper
 * Handler.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BuckupDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.UploadFileUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest extends IntentService{
	/**
	 * Called when a reply's result is anything but 100, or when an upload reply has date 0.
	 */
	public abstract void requestSuccess(int requestId,JSONObject response);
	/**
	 * Called on a Volley failure, on result 100, on an upload reply whose date is not 0, and with
	 * an empty JSONObject when NETWORK_STATE reports no network and nothing was sent.
	 */
	public abstract void requestError(int requestId,JSONObject response);
	
	public AccountBookDbManger mBookDB;
	public AccountCategoryDbManger mCategoryDB;
	public BugsetDbManger mBudgetDB;
	public AccountDbManger mAccountDB;
	public AutoAccountDbManger mAutoAccountDB;
	public BuckupDbManger mBuckupDbManger;
	public DbManger mDbManger;
	public SharePreferenceHelp mSpHelp;

	/**
	 * The helpers are created here rather than in field initializers because a Service's Context
	 * is only attached once onCreate runs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mBookDB = new AccountBookDbManger(this);
		mCategoryDB = new AccountCategoryDbManger(this);
		mAccountDB = new AccountDbManger(this);
		mAutoAccountDB = new AutoAccountDbManger(this);
		mBudgetDB = new BugsetDbManger(this);
		mDbManger = new DbManger(this);
		mBuckupDbManger = new BuckupDbManger();
		mSpHelp = SharePreferenceHelp.getInstance(this);
	}
	
	public BaseRequest() {
		// The name is the one IntentService gives its worker thread.
		super("BaseRequest");
	}
	
	public void request (final RequestData request){
		// When offline, the subclass gets requestError at once with an empty JSONObject.
		if(MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO){
			Utils.debug("==request uploadservice=="+request.toString());
			JsonObjectRequest jRequest = new JsonObjectRequest(Request.Method.POST,
					RequestData.HOST, request.getParams(),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Utils.debug("==response uploadservice success==" + response.toString());
							try {
								// getInt throws when result is missing; the exception is only
								// printed, so neither callback runs for such a reply.
								if (response.getInt("result") == 100) {// 其它地方登录，数据备份失败
									showToast("您的账号在别的手机登录，您已退出...如非本人操作，请重新登录");
									UserInfo.setCurUserInfo(BaseRequest.this, null);
									MainActivity.refresh = true;
									Intent intent = new Intent();
									intent.setAction("com.squirralbook.otherlogin");
									intent.putExtra("message", "otherlogin");
									if (MeApplication.getApplication() != null) {
										MeApplication.getApplication().sendBroadcast(intent);
									}
									// Runs after the user has been cleared and the logout
									// broadcast sent.
									requestError(request.getRequestId(), response);
								} else {
									requestSuccess(request.getRequestId(), response);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError err) {
							// Every matched branch sets result -1; a VolleyError of any other
							// subclass leaves the object empty, and requestError is called in all
							// cases.
							JSONObject response = new JSONObject();
							
							try {
								
								if (err instanceof NoConnectionError
										|| err instanceof TimeoutError
										|| err instanceof NetworkError) {
									// 网络出错
									response.put("result", -1);
									response.put("message", "当前网络不给力");
								} else if (err instanceof AuthFailureError) {// 授权失败
									response.put("result", -1);
									response.put("message", "授权失败");
								} else if (err instanceof ParseError) {// 数据格式错误
									response.put("result", -1);
									response.put("message", "数据格式错误");
								} else if (err instanceof ServerError) {// 服务器异常
									response.put("result", -1);
									response.put("message", "服务器异常");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							requestError(request.getRequestId(), response);
							Utils.debug("==response uploadservice error==" + response.toString());
						}
					});
			
			// 60 s timeout with 0 retries: a timed-out request fails once and ends in
			// onErrorResponse instead of being resent.
			jRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
					0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			MeApplication.getApplication().addToRequestQueue(jRequest, "service request");
		} else {
			// 无网络，请求失败
			requestError(request.getRequestId(), new JSONObject());
		}
	}
	
	/**
	 * Bound to the main looper so that showToast works even when called from the IntentService
	 * worker thread.
	 */
	Handler msgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(BaseRequest.this, msg.getData().getString("Text"), Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};

	public void showToast(String msgText) {
		Bundle mBundle = new Bundle();
		mBundle.putString("Text", msgText);

		android.os.Message msg = new android.os.Message();
		msg.setData(mBundle);
		msgHandler.sendMessage(msg);
	}

	public void uploadFile(final RequestData request, File file) {
		UploadFileUtils uploadFile = new UploadFileUtils();

		uploadFile.execute(request.toString(), file, new UploadFileUtils.SendDate() {

			@Override
			public void onSuccess(int requestId, JSONObject response) {
				// A reply whose date field is 0, or missing because optInt then gives 0, counts as
				// success; any other value goes to requestError.
				if (response.optInt("date") == 0)
					requestSuccess(requestId, response);
				else
					requestError(requestId, response);
			}
		}, request.getRequestId());
	}

	/**
	 * Same success rule as uploadFile, applied to several files sent in one upload.
	 */
	public void uploadFiles(final RequestData request, Map<String, File> files) {
		UploadFileUtils uploadFile = new UploadFileUtils();

		uploadFile.execute(request.toString(), files, new UploadFileUtils.SendDate() {

			@Override
			public void onSuccess(int requestId, JSONObject response) {
				if (response.optInt("date") == 0)
					requestSuccess(requestId, response);
				else
					requestError(requestId, response);
			}

		}, request.getRequestId());
	}

}
