/*
 * A LinearLayout, not an Activity, built from XML attributes through its only constructor; its
 * click handler does nothing.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 
 * @类名 LoadingActivity.java
 * @包名 com.lanvolin.squirrelaccountbook.activity
 * @功能 提示用加载中的界面
 */
public class LoadingActivity extends LinearLayout implements View.OnClickListener {

	public LoadingActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {

	}

}
