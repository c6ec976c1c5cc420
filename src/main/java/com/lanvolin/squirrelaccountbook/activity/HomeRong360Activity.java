/*
 * Hosts a credit-card recommendation landing page in a WebView with JavaScript enabled. It swaps
 * the WebView for a network-error or server-error panel as loads succeed or fail. The
 * WebViewClient runs a progress dialog and the mLoadError flag across each load, and after every
 * finished page it injects script that passes a log id back through the WebApp bridge into LogId.
 * The title-bar back button and the system back key share one rule: on any other page they reload
 * the landing page. On the landing page they load an exit URL carrying LogId and close, first
 * reopening MainActivity when started with startfrom 0.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.CustomProgress;

/**
 * @类名   HomeRong360Activity.java
 * @包名   com.lanvolin.squirrelaccountbook.activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeRong360Activity extends BaseActivity implements View.OnClickListener{
	private WebView mWebview;
	private ImageView mIv_back;
	private TextView title;
	private LinearLayout net_error, server_error;
	private Button refresh, refresh2;
	/**
	 * This comes from the "startfrom" extra and is -1 when the extra is absent; only 0 changes
	 * what back does.
	 */
	private int mStartFrom;
	private CustomProgress mCustomProgress;
	
	/**
	 * Holds "0" until page script calls WebApp.getId.
	 */
	private String LogId="0";
	private String url="";
	/**
	 * Reset to false at each page start and set to true on any received error. onPageFinished also
	 * fires after an error, so it reveals the WebView only when the load had none.
	 */
	private boolean mLoadError;//本次加载是否出错
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rong360);
		url="http://m.rong360.com/credit/card/landing/5?utm_source=songshujizhang&utm_medium=ssjz_xyk&utm_campaign=xing";
		initView();
		initDate();
		
	}

	private void initView(){
		mStartFrom=getIntent().getIntExtra("startfrom", -1);
		mIv_back=(ImageView) findViewById(R.id.rong_iv_back);
		title=(TextView) findViewById(R.id.rong_tv_title);
		title.setText("推荐信用卡");
		mWebview=(WebView) findViewById(R.id.rong_wb_main);
		server_error=(LinearLayout)this.findViewById(R.id.server_error);
		net_error=(LinearLayout)this.findViewById(R.id.net_error);
		refresh=(Button)this.findViewById(R.id.refresh_btn);
		refresh2=(Button)this.findViewById(R.id.refresh_btn2);
		
		mIv_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh2.setOnClickListener(this);
		
		// The return value is discarded; the checks below read MeApplication.NETWORK_STATE.
		MeApplication.getConnectedType();
	}
	
	private void initDate(){
		mWebview.getSettings().setJavaScriptEnabled(true);
		// Exposes WebApp to page script under the name local_obj, which the script injected in
		// onPageFinished calls.
		mWebview.addJavascriptInterface(new WebApp(this), "local_obj");
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				Utils.debug("onPageStarted");
				super.onPageStarted(view, url, favicon);
				mLoadError = false;
				showProgress("加载中...");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MeApplication.getConnectedType();
				// Network state is checked again at each finish; with no network the net-error
				// panel wins even if a page loaded.
				if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
		             showNetErrorView();
		             closeProgress();
		        } else {
		        	 Utils.debug("onPageFinished:"+url);
		        	 // Calls the page's own getId() and hands the result to WebApp.getId, which
		        	 // stores it in LogId; this works only if the page defines getId.
		        	 view.loadUrl("javascript:window.local_obj.getId(getId());");
		        	 closeProgress();
		        	 if (!mLoadError) {
		        		 hiddenErrorView();
		        	 }
		        }
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Utils.debug("onReceivedError===errorCode:"+errorCode);
				mLoadError = true;
				// The server-error panel shown here stays visible, because onPageFinished skips
				// hiddenErrorView while mLoadError is true.
				showServerErrorView();
				closeProgress();
			}

		});

		// show the error view 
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
			//如果是从推荐信用卡页面跳转过来的，返回回到推荐信用卡
			if (mWebview.getUrl() != null&& mWebview.getVisibility() != View.GONE) {
				// contains is a substring test, so any URL that includes the landing URL counts as
				// the landing page.
				if (mWebview.getUrl().contains(url)) {
					if (mStartFrom==0) {
						startActivity(new Intent(HomeRong360Activity.this,MainActivity.class).putExtra("showpage", 1));
						if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
			        		// The exit URL is loaded with the latest LogId only when the network
			        		// state is not NO, and the activity then finishes.
			        		mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId="+LogId);
			        	}
						finish();
					} else {
						if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
			        		mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId="+LogId);
			        	}
						finish();
					}
				}else {
					// Back from a page reached by following links returns to the landing page
					// instead of closing.
					mWebview.loadUrl(url);
				}
			} else {
				finish();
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
	
	@Override
	public void onBackPressed() {
		Utils.debug("mWebview.getUrl():"+mWebview.getUrl());
		Utils.debug("mWebview.getOriginalUrl():"+mWebview.getOriginalUrl());
		// 如果是从推荐信用卡页面跳转过来的，返回回到推荐信用卡
		if (mWebview.getUrl() != null && mWebview.getVisibility() != View.GONE) {
			if (mWebview.getUrl().contains(url)) {
				if (mStartFrom == 0) {
					startActivity(new Intent(HomeRong360Activity.this,
							MainActivity.class).putExtra("showpage", 1));
					if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
						mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId="
								+ LogId);
					}
					finish();
				} else {
					if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
						mWebview.loadUrl("http://203.0.113.10:10887/service/r360/Out.jhtml?logId="
										+ LogId);
					}
					finish();
				}
			} else {
				mWebview.loadUrl(url);
				Utils.debug("=====");
			}
		} else {
			finish();
		}
		}
    
	/**
	 * reload and get the web page
	 */
	public void refresh() {
		// Retries the landing page unless the network state is NO.
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
			showNetErrorView();
		} else {
			mWebview.loadUrl(url);
		}
	}
	
	/**
	 * show the net error page
	 */
	public void showNetErrorView() {
		// Each of the three show/hide methods leaves exactly one of the WebView and the two error
		// panels visible.
		net_error.setVisibility(View.VISIBLE);
		mWebview.setVisibility(View.GONE);
		server_error.setVisibility(View.GONE);
	}

	/**
	 * show the server error page
	 */
	public void showServerErrorView() {
		server_error.setVisibility(View.VISIBLE);
		net_error.setVisibility(View.GONE);
		mWebview.setVisibility(View.GONE);
	}

	public void hiddenErrorView() {
		mWebview.setVisibility(View.VISIBLE);
		server_error.setVisibility(View.GONE);
		net_error.setVisibility(View.GONE);
	}
	
	@Override
	public void showProgress(String message) {
		try {
			// The dialog is created on first use and reused after that; closeProgress nulls it, so
			// the next call creates a fresh one. Exceptions are printed and ignored.
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, message, false, null);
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
			// Only a showing dialog is dismissed and released; one that exists but is hidden is
			// kept.
			if (mCustomProgress != null&& mCustomProgress.isShowing()) {
				mCustomProgress.dismiss();
				mCustomProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class WebApp {
		private Context mContext;     

		WebApp(Context c) {
			mContext = c;
		}

		/** Receives the log id from the web page */    
		@JavascriptInterface
		public void getId(String id) {
			Utils.debug("==========="+id);
			// Called from page script on the WebView's JavaScript bridge thread, not the UI
			// thread; it only assigns LogId.
			LogId=id;
		}
	}
}
