/*
 * Hosts the two main pages as child activities inside a ViewPager and forwards its own lifecycle
 * to them through a LocalActivityManager, so they pause, resume and are destroyed with it. Other
 * classes reach this screen and its pages through static fields: setting refresh makes the next
 * onResume reload the book, the drawer and both pages, and setting the picture listener and
 * backPath before starting a picker or the camera lets onActivityResult hand the chosen path back.
 * Every incoming intent, at creation or through onNewIntent, passes through showPage. Server
 * replies for single-row edits arrive in requestSuccess and update the local database.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.manager.DownLoadMannager;
import com.lanvolin.squirrelaccountbook.manager.DrawerMenuManager;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AutoAccountAsyncTask;
import com.lanvolin.squirrelaccountbook.thread.UpdateService;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONObject;

import java.io.File;

/**
 * The main screen: a drawer (DrawerMenuManager) beside two pages, the entry page
 * (AccountInputActivity, page 0) and the list page (AccountMainActivity, page 1), which run as
 * child activities so that their getParent() is this screen. The "showpage" extra picks the page,
 * "time" the day the list shows.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Assigned in onCreate; holds the most recently created instance for static access from other
	 * classes.
	 */
	public static MainActivity INSTENCE;
	/** Set when the user or the data changed elsewhere; the pages reload on the next resume. */
	public static boolean refresh = false;
	/** Where the camera writes the picture it takes. */
	public static String backPath;
	/**
	 * Set by whoever starts a picture pick; onActivityResult drops every result while this is
	 * null.
	 */
	public static OnPictureSelectBackListener mOnPictureSelectBackListener;
	public static OnPictureDeleteBackListener mOnPictureDeleteBackListener;

	/**
	 * Owns the two child activities; each lifecycle callback below forwards to it so the pages
	 * follow this screen's state.
	 */
	private LocalActivityManager mActivityManager;
	private ViewPager mPager;
	private DrawerMenuManager mDrawerMenuManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		INSTENCE = this;
		// false turns off single mode, so both child activities may stay resumed at once, which
		// both visible pager pages need.
		mActivityManager = new LocalActivityManager(this, false);
		// Restores the children's saved state, so it has to run before startActivity below.
		mActivityManager.dispatchCreate(savedInstanceState);
		// The entry page first: the list page pushes calendar picks to it.
		final View[] pages = {
				mActivityManager.startActivity("input", new Intent(this, AccountInputActivity.class)).getDecorView(),
				mActivityManager.startActivity("main", new Intent(this, AccountMainActivity.class)).getDecorView() };
		mPager = (ViewPager) findViewById(R.id.main_vp_pages);
		// Fixed two-view adapter: the same decor views are added and removed as the pager scrolls
		// and are never re-created, so each page keeps its state.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Posts the recurring records that fell due; its result refreshes the list page.
		new AutoAccountAsyncTask(this).execute();
		mDrawerMenuManager = new DrawerMenuManager(this);
		mDrawerMenuManager.init();
		// Runs only after the pager and both child activities exist, because showPage uses the
		// pager and calls setTime on both pages.
		showPage(getIntent());
		// A new version announced by a push (MessagePushReceive, type 5): a forced one downloads here
		// with a progress dialog, any other in the background (UpdateService clears the settings).
		String update = mSpHelp.getStringValue("newVisionPath");
		if (!Utils.isBlank(update)) {
			if (mSpHelp.getIntValue("isMust", 0) == 1) {
				new DownLoadMannager(this).downApk(update);
			} else {
				startService(new Intent(this, UpdateService.class).putExtra("path", update));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current, so later reads see this intent rather than the one that
		// launched the screen.
		setIntent(intent);
		showPage(intent);
	}

	/**
	 * Applies an intent's extras: a "time" extra becomes the app-wide current day and both pages
	 * redraw for it; a missing "showpage" defaults to 0, the entry page. Example: showpage=1 with
	 * a time shows the list page for that day.
	 */
	private void showPage(Intent intent) {
		String time = intent.getStringExtra("time");
		if (time != null) {
			MeApplication.MAIN_CURRECT_TIME = time;
			AccountMainActivity.INSTENCE.setTime();
			AccountInputActivity.INSTENCE.setTime();
		}
		mPager.setCurrentItem(intent.getIntExtra("showpage", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded before the refresh check, so the children are resumed whenever this screen is.
		mActivityManager.dispatchResume();
		if (refresh) {
			// Cleared before the reload, so one change leads to exactly one reload.
			refresh = false;
			// Runs first, so the drawer and pages rebuilt below come after it.
			MeApplication.initAccountBook();
			mDrawerMenuManager.init();
			AccountMainActivity.INSTENCE.initCircleView();
			AccountMainActivity.INSTENCE.initListView();
			AccountInputActivity.INSTENCE.initTypeView();
		}
	}

	@Override
	protected void onPause() {
		// Children pause before this screen does; isFinishing() tells them whether they are
		// finishing as well.
		mActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onStop() {
		mActivityManager.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroys the children first, finishing them too when this screen is finishing.
		mActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	/**
	 * Pictures picked for a record come back here: from the picker with a "path" extra, from the
	 * camera in backPath, or through ImageActivity (request code 10), which passes either on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The return happens before data is read, so a cancelled result with null data is never
		// dereferenced.
		if (resultCode == RESULT_CANCELED || mOnPictureSelectBackListener == null) {
			return;
		}
		String path = data == null ? null : data.getStringExtra("path");
		// backPath is the camera's answer only (request 2, or 2 passed on by ImageActivity): a
		// gallery pick left empty must not bring back an earlier shot.
		if (path == null && (requestCode == SelectPhotoUtil.REQUEST_CAMERA || resultCode == SelectPhotoUtil.REQUEST_CAMERA) && backPath != null && new File(backPath).exists()) {
			// Example: the camera returns RESULT_OK under REQUEST_CAMERA with no extras; path is
			// null, so the file at backPath is used if it exists.
			path = backPath;
		}
		// ImageActivity answers a removed picture with an empty path: nothing is picked then.
		if (path != null && path.length() > 0) {
			mOnPictureSelectBackListener.OnPictureSelectBack(path);
		}
	}

	/**
	 * Replies to the single-row edits the pages send through INSTENCE: the row with the echoed
	 * uuid is marked synced, or removed for a delete.
	 */
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		// Missing data or uuid, or a result other than 0, leaves the database untouched.
		JSONObject data = response.optJSONObject("data");
		String uuid = data == null ? "" : data.optString("uuid");
		if (response.optInt("result", -1) != 0 || "".equals(uuid)) {
			return;
		}
		String table;
		// The request id picks the table; any other request id returns without a database change.
		if (requestId == RequestData.ADD_CATEGORY || requestId == RequestData.DELECT_CATEGORY || requestId == RequestData.UPDATE_CATEGORY) {
			table = "BOOKCATEGORY";
		} else if (requestId == RequestData.ADD_INFO || requestId == RequestData.DELETE_INFO || requestId == RequestData.MODIFY_INFO) {
			table = "ACCOUNT";
		} else if (requestId == RequestData.ADD_ACCOUNTBOOK || requestId == RequestData.DELECT_ACCOUNTBOOK) {
			table = "ACCOUNTBOOK";
		} else {
			return;
		}
		// Example: a MODIFY_INFO reply echoing uuid u sets isUpdate to 1 on the ACCOUNT row with
		// that uuid, while a DELETE_INFO reply removes the row.
		if (requestId == RequestData.DELECT_CATEGORY || requestId == RequestData.DELETE_INFO || requestId == RequestData.DELECT_ACCOUNTBOOK) {
			dbManger.deleteDateByUuid(table, uuid);
		} else {
			ContentValues values = new ContentValues();
			values.put("isUpdate", 1);
			dbManger.updateData(table, values, "uuid=?", new String[] { uuid });
		}
	}
}
