/*
 * Extends the shared entry logic with a date held as a millisecond timestamp and a picture that is
 * either a local file or a remote URL. The constructor wires the picture view and registers this
 * object with the static listener setters of the category and calendar adapters. init must run
 * before the page is used: it copies the record into the inherited amount, category and type
 * fields and redraws every label. Taps reach onClick, which hands everything except the picture to
 * the base class, and save turns the edited fields into a replacement row.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity1;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarEditAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.dialog.CalendarEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑页面 (AccountEditActivity, or AccountInputActivity1 without a record): the entry page
 * filled from a record, with its own date (CalendarEditDialog) and photo. Saving replaces the
 * record: a new row is written (request 1013) and the old one deleted (request 1014), the two
 * replies AccountEditActivity handles.
 */
public class AccountEditInputManager extends BaseInputManager {

	/**
	 * Time-of-day pattern used to carry the record's clock time over to a newly picked day.
	 */
	private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
	/**
	 * The record being edited, or null when the page starts empty; save deletes this row only
	 * after its replacement is written.
	 */
	private OtherAccountInfo mInfo;
	/** The record's time; a picked day keeps its time of day. */
	private long mTime;
	private ImageView mIv_image;
	/**
	 * Local picture file; when not blank it wins over mRemotePath in showImage and is the only
	 * path that opens the viewer.
	 */
	private String mImagePath = "";
	/**
	 * Server picture URL of the record; cleared whenever a new local picture is picked or the
	 * picture is removed.
	 */
	private String mRemotePath = "";

	public AccountEditInputManager(Activity activity) {
		super(activity);
		mIv_image = (ImageView) activity.findViewById(R.id.input_iv_image);
		// Only AccountEditActivity takes the picked photo back (onActivityResult).
		if (activity instanceof AccountEditActivity) {
			mIv_image.setVisibility(View.VISIBLE);
			mIv_image.setOnClickListener(this);
		}
		// Registered through a static setter on the adapter class, not on an adapter instance.
		AccountTypeAdapter.setEditOnAccountTypeViewClickListener(this);
		CalendarEditAdapter.setOnEditCalenderClickListener(new OnCalenderClickListener() {
			@Override
			public void OnCalenderClick(String ymd) {
				// Joins the picked day with the old clock time, so a record at 14:05:30 moved to
				// another day stays at 14:05:30 there.
				mTime = Utils.parseDate(ymd + hms.format(new Date(mTime)));
				showDate();
			}
		});
	}

	/** Fills the page from the record, or starts an empty expense now when info is null. */
	public void init(OtherAccountInfo info) {
		mInfo = info;
		// Defaults for an empty start: now, and type 0 (expense).
		mTime = System.currentTimeMillis();
		mType = 0;
		if (info != null) {
			mMoney = info.getMoney();
			mCategory = info.getCategory();
			mCategoryUuid = info.getCategoryUuid();
			mType = info.getType();
			mTime = info.getLocalCreateDate();
			// Null paths become empty strings so the isBlank checks and addAccount's substring on
			// the path work on them.
			mImagePath = info.getLocalImagePath() == null ? "" : info.getLocalImagePath();
			mRemotePath = info.getRemoteImagePath() == null ? "" : info.getRemoteImagePath();
		}
		// Kept in step with mType because the base class rebuilds the grid from
		// MeApplication.COSTTYPE when the other book is tapped.
		MeApplication.COSTTYPE = mType;
		showTypeView(mType);
		showType();
		showMoney();
		showDate();
		showImage();
		// clearCategory also drops the uuid, so check() blocks saving until a category is tapped.
		if (mCategory == null) {
			clearCategory();
		} else {
			mTv_category.setText(mCategory);
		}
	}

	/** A photo was picked (AccountEditActivity.onActivityResult). */
	public void setSelImage(String path) {
		mImagePath = path;
		// Clearing the remote URL makes showImage and save use the new local file.
		mRemotePath = "";
		showImage();
	}

	/** The photo was removed in ImageActivity, or the pick came back empty. */
	public void setDelImage() {
		mImagePath = "";
		mRemotePath = "";
		showImage();
	}

	private void showImage() {
		if (!Utils.isBlank(mImagePath)) {
			ImageLoader.getInstance().displayImage("file://" + mImagePath, mIv_image,
					MeApplication.options2);
		} else if (!Utils.isBlank(mRemotePath)) {
			ImageLoader.getInstance().displayImage(mRemotePath, mIv_image, MeApplication.options2);
		} else {
			mIv_image.setImageDrawable(null);
		}
	}

	private void showDate() {
		// Formats mTime as a day string and lets Utils.formatDate build the label, so only the
		// day, not the clock time, is shown.
		mTv_date.setText(Utils.formatDate(Utils.ymd.format(new Date(mTime))));
	}

	@Override
	public void onClick(View v) {
		// Only the picture view is handled here; keypad, save, type, date and book taps go to the
		// base class.
		if (v.getId() != R.id.input_iv_image) {
			super.onClick(v);
		} else if (Utils.isBlank(mImagePath)) {
			SelectPhotoUtil.showPop(mActivity, mIv_image);
		} else {
			// ImageActivity shows the photo; its delete or new pick comes back to the activity.
			// Its delete also calls MainActivity's listener, left over from a list row: not here.
			MainActivity.mOnPictureDeleteBackListener = null;
			// The result comes back under request code 10, apart from SelectPhotoUtil's codes 1
			// and 2.
			mActivity.startActivityForResult(new Intent(mActivity, ImageActivity.class)
					.putExtra("path", mImagePath), 10);
		}
	}

	@Override
	protected void showTypeView(int type) {
		// The host must be AccountEditActivity or AccountInputActivity1; any other activity throws
		// ClassCastException in this cast.
		if (mActivity instanceof AccountEditActivity) {
			((AccountEditActivity) mActivity).initTypeView(type);
		} else {
			((AccountInputActivity1) mActivity).initTypeView(type);
		}
	}

	@Override
	protected void showBookSelect() {
		if (mActivity instanceof AccountEditActivity) {
			((AccountEditActivity) mActivity).initBookSelect();
		} else {
			((AccountInputActivity1) mActivity).initBookSelect();
		}
	}

	@Override
	protected void showCalendar() {
		// Opens the dialog on the record's current day; the pick comes back through the listener
		// registered in the constructor.
		mActivity.startActivity(new Intent(mActivity, CalendarEditDialog.class).putExtra("date",
				Utils.ymd.format(new Date(mTime))));
	}

	/**
	 * Writes the new row first; only then is the old one soft-deleted (isDel 1, updateState 2)
	 * and, for a logged-in user, request 1014 sent. Then the list page is refreshed and the
	 * screen closes.
	 */
	@Override
	protected void save() {
		if (!check()) {
			return;
		}
		// Text and auto flag cannot be changed on this page, so they are carried over from the
		// record unchanged.
		String text = mInfo == null || mInfo.getTextDetail() == null ? "" : mInfo.getTextDetail();
		// The replacement gets a new uuid from addAccount; if the insert fails the old row is left
		// untouched and nothing is deleted.
		if (!addAccount(mTime, text, mImagePath, mRemotePath,
				mInfo == null ? 0 : mInfo.getIsAutoRecode())) {
			Toast.makeText(mActivity, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mInfo != null) {
			ContentValues values = new ContentValues();
			// Soft delete: the row stays in the table with isDel set, and the same updateDate is
			// sent to the server as updateTime.
			values.put("isDel", 1);
			values.put("updateState", 2);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			mActivity.dbManger.updateData("ACCOUNT", values, "_id=?",
					new String[] { mInfo.get_id() + "" });
			UserInfo user = UserInfo.getCurUserInfo(mActivity);
			// Without a logged-in user the deletion stays local.
			if (user != null) {
				RequestData request = new RequestData(RequestData.DELETE_INFO);
				request.addNVP("updateTime", values.getAsLong("updateDate"));
				request.addNVP("token", user.getUserToken());
				request.addNVP("uuid", mInfo.getUuid());
				mActivity.request(request);
			}
		}
		Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
		// Relies on the list page's static instance still being alive to refresh its chart and
		// list.
		AccountMainActivity.INSTENCE.initCircleView();
		AccountMainActivity.INSTENCE.initListView();
		mActivity.finish();
	}
}
