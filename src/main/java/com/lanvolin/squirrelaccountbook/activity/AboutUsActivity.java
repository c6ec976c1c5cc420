/*
 * Shows the About screen: a title bar, a fixed block of intro text, the installed version name,
 * and a hidden tap counter on the logo. initView runs once from onCreate, after setContentView,
 * because every findViewById call needs the inflated layout.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements OnClickListener {

	private TextView cotent, version;
	private ImageView mIv_logo;
	/**
	 * Counts logo taps since the last reset. Only onClick changes it, and it returns to 0 after
	 * the 36th tap.
	 */
	private int count = 0;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_aboutus);
		initView();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "关于随时记", false, "");
		mIv_logo = (ImageView) findViewById(R.id.aboutme_iv_image);
		mIv_logo.setOnClickListener(this);
		String str = "        “轻”生活! 简记账!\n"
				+ "        欢迎来到随时记理财管理平台，有理想、爱生活、累积青春，投资梦想。请跟一群热爱生活的北漂族一起，打造热情、轻快的生活方式。\n"
				+ "        为了解决伙伴们对记账这件小事的坚持，在后续的版本中，我们会加入炫酷逆天的海报式记账模式，敬请期待。\n"
				+ "        随时记理财管理平台，旨在帮助大家轻松记录花费，分析支出报表。后续还会与伙伴们共同分享并探讨如何轻松理财。让轻快记账、轻松理财成为我们共同的一种生活方式。\n"
				+ "        小伙伴们，一起努力吧！\n\n";
		// May be null. In that case the version label keeps whatever text the layout gives it.
		PackageInfo info = Utils.getPackageInfo();
		cotent = (TextView) findViewById(R.id.cotent);
		version = (TextView) findViewById(R.id.aboutme_tv_vision);
		cotent.setText(str);
		if (info != null) {
			version.setText("随时记V" + info.versionName);
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing shows for taps 1 to 29. Taps 30 to 35 each show one countdown toast, and tap 36
		// shows a long toast and resets the count, so the sequence repeats every 36 taps. The view
		// id is not checked because the logo is the only view given this listener here.
		count++;
		if (count == 30) {
			showToast("*****你即将发现一个秘密******");
		}
		if (count == 31) {
			showToast("*****距离秘密还有5步******");
		}
		if (count == 32) {
			showToast("*****距离秘密还有4步******");
		}
		if (count == 33) {
			showToast("*****距离秘密还有3步******");
		}
		if (count == 34) {
			showToast("*****距离秘密还有2步******");
		}
		if (count == 35) {
			showToast("*****距离秘密还有1步******");
		}
		if (count == 36) {
			Toast.makeText(this, "❤❤❤❤❤我爱你❤❤❤❤❤", Toast.LENGTH_LONG).show();
			count = 0;
		}
	}
}
