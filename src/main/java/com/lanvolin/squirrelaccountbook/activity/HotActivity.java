/*
 * Shows a title bar above a WebView that loads a fixed page of popular apps once, in initView.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

/**
 * 
 * @类名 HotActivity.java
 * @包名 com.lanvolin.squirrelaccountbook.activity
 * @功能 热门应用的展示页
 */
public class HotActivity extends BaseActivity {
	private TitleBarView mTitle;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		initView();
	}
	
	private void initView(){
		mTitle=(TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "热门应用", false, "");
		webView=(WebView) findViewById(R.id.hot_wb_main);
		// No WebView settings are changed, so the page runs with the defaults, which leave
		// JavaScript off.
		webView.loadUrl("http://www.hotapps.example/web/hotApp.html");
	}
}
