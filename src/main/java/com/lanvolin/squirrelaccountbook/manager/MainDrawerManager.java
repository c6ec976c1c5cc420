/*
 * Looks up the DrawerLayout in the hosting activity and opens the left drawer or closes all
 * drawers; init must run before either call.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.lanvolin.squirrelaccountbook.R;

/**
 *	侧拉 菜单
 *
 */
public class MainDrawerManager {

	private DrawerLayout mDrawerLayout;
	/**
	 * Never reassigned here, so openDrawer always opens the left drawer.
	 */
	private boolean isCanAccessFocus = true;
	private Context mContext;

	public MainDrawerManager(Context context) {
		this.mContext = context;
	}

	public void init(){	initView();	}

	private void initView() {
		mDrawerLayout = (DrawerLayout) ((Activity) mContext).findViewById(R.id.drawer_layout);
	}

	/**
	 *	打开侧拉菜单
	 */
	public void openDrawer(){
		if (isCanAccessFocus){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}else{
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 *	关闭侧拉菜单
	 */
	public void closeDrawer(){
		mDrawerLayout.closeDrawers();
	}

}
