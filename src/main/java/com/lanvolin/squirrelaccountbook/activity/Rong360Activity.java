/*
 * Shows a remote page in a WebView and swaps it with a server-error panel or a network-error panel
 * depending on load results and network state. The WebViewClient shows a progress dialog when a
 * page starts and flags errors. When a page finishes, it asks the page's getId() to report to the
 * "local_obj" bridge, which stores the value in LogId. The back icon and the back key follow the
 * same rules. On the start page they load the exit page with LogId and finish; on any other page
 * they return to the start page. The refresh buttons reload the start page unless offline.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.CustomProgress;

public class Rong360Activity extends BaseActivity implements OnClickListener{

	private WebView mWebview;
	private ImageView mIv_back;
	private LinearLayout server_error,net_error;//服务器错误的提示；网络连接错误的提示
	private Button refresh;//刷新
	private Button refresh2;//刷新
	/**
	 * Stays -1 when the extra is missing; only 0 makes back navigation open MainActivity first.
	 */
	private int mStartFrom;//0,从主页面跳转过来
	/**
	 * Starts as "0" and is replaced when the page reports an id; it is sent with the exit request.
	 */
	private String LogId = "0";
	private String url = "";
	/**
	 * Reset on each page start and set by onReceivedError, so the onPageFinished that follows an
	 * error leaves the server-error panel up.
	 */
	private boolean mLoadError;//本次加载是否出错
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rong360);
		url = "http://203.0.113.10:10887/service/r360/Index.jhtml?mobileId="
				+ Utils.getImei() + "&os=1";
		initView();
		initDate();
	}

	private void initView() {
		mStartFrom = getIntent().getIntExtra("startfrom", -1);
		mIv_back = (ImageView)findViewById(R.id.rong_iv_back);
		mWebview = (WebView)findViewById(R.id.rong_wb_main);
		
		server_error = (LinearLayout)findViewById(R.id.server_error);
		net_error = (LinearLayout)findViewById(R.id.net_error);
		refresh = (Button)findViewById(R.id.refresh_btn);
		refresh2 = (Button)findViewById(R.id.refresh_btn2);
		mIv_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh2.setOnClickListener(this);
		// Called here and again on each page finish, ahead of the MeApplication.NETWORK_STATE
		// checks.
		MeApplication.getConnectedType();
	}
	
	private void initDate() {
		mWebview.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the script injected in onPageFinished, or getId never
		// reaches WebApp.
		mWebview.addJavascriptInterface(new WebApp(this), "local_obj");
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Utils.debug("onPageStarted");
				super.onPageStarted(view, url, favicon);
				mLoadError = false;
				showProgress("加载中...");
			};

			@Override
			public void onPageFinished(WebView view, String url2) {
				super.onPageFinished(view, url2);
				MeApplication.getConnectedType();
				if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {//断网络
					showNetErrorView();
					closeProgress();//取消对话框
				}else{
					Utils.debug("onPageFinished:" + url2);
					// Evaluates the page's own getId() and passes the result to WebApp.getId. If
					// the page defines no getId, the script fails and LogId keeps its previous
					// value.
					view.loadUrl("javascript:window.local_obj.getId(getId());");
					
					closeProgress();//取消对话框
					if (!mLoadError) {
						hiddenErrorView();//加载成功才隐藏错误提示
					}
				}
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Utils.debug("onReceivedError===errorCode:" + errorCode);
				mLoadError = true;
				showServerErrorView();
				closeProgress();//取消对话框
			}
		});
		// When offline at start, the network panel is shown and nothing is loaded.
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
			showNetErrorView();
		} else {
			mWebview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rong_iv_back:
			Utils.debug("mWebview.getUrl():"+mWebview.getUrl());
			Utils.debug("mWebview.getOriginalUrl():"+mWebview.getOriginalUrl());
			// With nothing loaded, or with an error panel covering the WebView, back simply closes
			// the screen.
			if (mWebview.getUrl() == null || mWebview.getVisibility() == View.GONE) {
				finish();
			}else if(mWebview.getUrl().contains(url)){
				if (mStartFrom == 0) {//如果是从主页面跳转过来的，就直接跳转回主页面
					startActivity(new Intent(Rong360Activity.this,MainActivity.class).putExtra("showpage", 1));
					if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
						mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=" + LogId);
					}
					finish();
				}else {//否则直接finish
					if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
						mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=" + LogId);
					}
					finish();
				}
			}else{
				// Any other page returns to the start page instead of stepping back through
				// history.
				mWebview.loadUrl(url);
			}
			break;
			
		case R.id.refresh_btn:
		case R.id.refresh_btn2:
			refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回按钮时
	 */
	@Override
	public void onBackPressed() {
		// Repeats the back-icon logic in onClick, so a change to one should be made in both.
		Utils.debug("mWebview.getUrl():"+mWebview.getUrl());
		Utils.debug("mWebview.getOriginalUrl():"+mWebview.getOriginalUrl());
		if (mWebview.getUrl() == null || mWebview.getVisibility() == View.GONE) {
			finish();
		}else if(mWebview.getUrl().contains(url)){
			if (mStartFrom == 0) {//如果是从主页面跳转过来的，就直接跳转回主页面
				startActivity(new Intent(Rong360Activity.this,MainActivity.class).putExtra("showpage", 1));
				if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
					mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=" + LogId);
				}
				finish();
			}else {//否则直接finish
				if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
					mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId=" + LogId);
				}
				finish();
			}
		} else{
			mWebview.loadUrl(url);
			Utils.debug("=====");
		}
	}
	
	/**
	 * Rebuilds the same address as url. Unlike page finish, it reads NETWORK_STATE without calling
	 * getConnectedType first.
	 */
	public void refresh() {
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
			showNetErrorView();
		}else{
			mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Index.jhtml?mobileId="
					+ Utils.getImei() + "&os=1");
		}
	}

	/**
	 * 显示网络错误．
	 */
	public void showNetErrorView() {
		// Each of the three panel methods leaves exactly one of the WebView, server panel and
		// network panel visible.
		net_error.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
		
	}

	/**
	 * 显示服务器错误．
	 */
	public void showServerErrorView() {
		server_error.setVisibility(View.VISIBLE);
		net_error.setVisibility(View.GONE);
		mWebview.setVisibility(View.GONE);
	}

	/**
	 * 加载成功后隐藏错误提示．
	 */
	public void hiddenErrorView() {
		mWebview.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.GONE);
	}

	// 在js中调用window.local_obj.getId()，便会触发此方法。
	public class WebApp {
		private Context mContext;

		WebApp(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void getId(String id) {// js中传过来的值,即logId
			Utils.debug("===========" + id);
			LogId = id;
		}

	}
	
	/**
	 * One dialog is reused. closeProgress nulls it after dismissing, so the else branch in
	 * showProgress runs only for a dialog that exists but is not showing.
	 */
	private CustomProgress mCustomProgress;

	@Override
	public void showProgress(String message) {
		try {
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, message, false,
						null);
			} else {
				mCustomProgress.setMessage(message);
				mCustomProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void closeProgress() {
		try {
			if (mCustomProgress != null && mCustomProgress.isShowing()) {
				mCustomProgress.dismiss();
				mCustomProgress = null;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
