/*
 * Offers two actions on the stored gesture lock: deleting it by writing 0 into shared preferences
 * under a key for the current user, or opening GesturePassActivity to change it. Both actions
 * finish this screen right away, so the user returns to whatever screen started it.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;

/**
 * 
 * @类名 GestureSelectActivity.java
 * @包名 com.lanvolin.squirrelaccountbook.activity
 * @功能 手势密码的切换与删除
 */
public class GestureSelectActivity extends Activity {
	private TitleBarView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_select);
		mTitle=(TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "手势密码", false, "");
		LinearLayout ll_delete=(LinearLayout) findViewById(R.id.delete);
		LinearLayout ll_chenge=(LinearLayout) findViewById(R.id.chenge);
		ll_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//删除手势密码
		        String pass=Constants.ANONUSER_PASS;
				if (UserInfo.getCurUserInfo(GestureSelectActivity.this) != null) {
		        	pass=String.valueOf(UserInfo.getCurUserInfo(GestureSelectActivity.this).getId()); 
		        }
				// Deletion is recorded by storing 0 under the key; the key itself stays in the
				// preferences.
				SharePreferenceHelp.getInstance(GestureSelectActivity.this).setIntValue(pass, 0);
				Toast.makeText(GestureSelectActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		ll_chenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//修改手势,弹出手势绘制界面
				Intent intent=new Intent(GestureSelectActivity.this, GesturePassActivity.class);
				// The extra "type" with value 2 selects the change flow in GesturePassActivity, as
				// the inline comment states.
				intent.putExtra("type", 2);//代表修改密码
				startActivity(intent);
				finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gesture_select, menu);
		return true;
	}

}
