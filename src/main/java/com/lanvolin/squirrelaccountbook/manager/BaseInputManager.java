/*
 * Holds the state every entry page shares: the typed amount as a string, the type flag and the
 * picked category name and uuid, all read later by check and addAccount. The constructor finds the
 * labels, keypad and save button in the host layout and routes every tap to one onClick, which
 * dispatches by view id. Subclasses supply how the grid, book picker and calendar are shown and
 * what save does; both subclasses' save call check and then addAccount. Category taps arrive
 * through OnAccountTypeViewClick from the adapters the subclasses register with.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * What the entry page (activity_accountinput) does the same for a new and an edited record: the
 * amount keypad, the expense/income switch, the picked category, the book labels and writing the
 * new ACCOUNT row (request 1013 for a logged-in user). Subclasses add the date and the save.
 */
public abstract class BaseInputManager implements View.OnClickListener,
		OnAccountTypeViewClickListener {

	protected BaseActivity mActivity;
	protected TextView mTv_date, mTv_category;
	private TextView mTv_money, mTv_type, mTv_bookmain, mTv_bookother;
	/** The amount as typed, e.g. "12.5"; "" shows 0.00. */
	protected String mMoney = "";
	protected String mCategory, mCategoryUuid;
	/** 0 expense, 1 income, as AccountTypeView and ACCOUNT.type. */
	protected int mType;

	protected BaseInputManager(Activity activity) {
		// The cast requires the host to extend BaseActivity, whose request method addAccount uses.
		mActivity = (BaseActivity) activity;
		mTv_money = (TextView) activity.findViewById(R.id.input_tv_money);
		mTv_type = (TextView) activity.findViewById(R.id.input_tv_type);
		mTv_category = (TextView) activity.findViewById(R.id.input_tv_category);
		mTv_date = (TextView) activity.findViewById(R.id.input_tv_date);
		mTv_bookmain = (TextView) activity.findViewById(R.id.input_tv_accountbookmain);
		mTv_bookother = (TextView) activity.findViewById(R.id.input_tv_accountbookother);
		mTv_type.setOnClickListener(this);
		mTv_date.setOnClickListener(this);
		mTv_bookmain.setOnClickListener(this);
		mTv_bookother.setOnClickListener(this);
		activity.findViewById(R.id.input_btn_save).setOnClickListener(this);
		// Every key sits in a row of input_lin_keys.
		ViewGroup keys = (ViewGroup) activity.findViewById(R.id.input_lin_keys);
		for (int i = 0; i < keys.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) keys.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(this);
			}
		}
	}

	/** Shows the category grid of the current book for the type (the activity's initTypeView). */
	protected abstract void showTypeView(int type);

	/** Shows the book picker in place of the grid (the activity's initBookSelect). */
	protected abstract void showBookSelect();

	protected abstract void showCalendar();

	protected abstract void save();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_btn_save:
			save();
			break;
		case R.id.input_btn_del:
			// Backspace on the amount string; on an empty string it only redraws 0.00.
			if (mMoney.length() > 0) {
				mMoney = mMoney.substring(0, mMoney.length() - 1);
			}
			showMoney();
			break;
		case R.id.input_tv_type:
			// Flips between 0 and 1; the old category belongs to the other type's grid, so it is
			// dropped.
			mType = 1 - mType;
			MeApplication.COSTTYPE = mType;
			showType();
			clearCategory();
			showTypeView(mType);
			break;
		case R.id.input_tv_date:
			showCalendar();
			break;
		case R.id.input_tv_accountbookmain:
			showBookSelect();
			break;
		case R.id.input_tv_accountbookother:
			// The label is "/" plus the other book, or "/--" when there is none.
			String other = mTv_bookother.getText().toString().substring(1);
			// Relies on setBookSel having filled the label; "--" means there is no other book, so
			// the picker opens instead of switching.
			if (other.equals("--")) {
				showBookSelect();
			} else {
				MeApplication.initAccountBook(other);
				showTypeView(MeApplication.COSTTYPE);
			}
			break;
		default:
			// Any other registered view is a keypad key: it must be a TextView whose text is the
			// digit or dot to append.
			input(((TextView) v).getText().toString());
			break;
		}
	}

	/**
	 * A digit or "." from the keypad: one dot and two decimals at most, and a lone leading 0 is
	 * replaced.
	 */
	private void input(String key) {
		int dot = mMoney.indexOf('.');
		if (key.equals(".")) {
			if (dot == -1) {
				// A leading dot becomes "0.", so the string never starts with a dot and
				// parseDouble in check() accepts it.
				mMoney = (mMoney.length() == 0 ? "0" : mMoney) + ".";
			}
		} else if (dot == -1 || mMoney.length() - dot <= 2) {
			// A lone "0" is replaced, so "0" then 5 gives "5", and a second 0 keeps "0".
			mMoney = mMoney.equals("0") ? key : mMoney + key;
		}
		showMoney();
	}

	protected void showMoney() {
		mTv_money.setText(mMoney.length() == 0 ? "0.00" : mMoney);
	}

	protected void showType() {
		mTv_type.setText(mType == 0 ? "支出" : "收入");
	}

	protected void clearCategory() {
		mCategory = null;
		mCategoryUuid = null;
		// Clears both name and uuid, so check() refuses to save until a new category is tapped.
		mTv_category.setText("选择类别");
	}

	@Override
	public void OnAccountTypeViewClick(CategoryInfo info) {
		mCategory = info.getName();
		mCategoryUuid = info.getUuId();
		mTv_category.setText(mCategory);
	}

	/**
	 * Current book, and after "/" the other one: with 日常 the book of the last record elsewhere
	 * ("--" if none), with any other book 日常 (as DrawerMenuManager labels them).
	 */
	public void setBookSel() {
		// Must run after MeApplication.CURRECTACCOUNTBOOK is set; these labels are what the
		// other-book tap later parses.
		String name = MeApplication.CURRECTACCOUNTBOOK.getName();
		mTv_bookmain.setText(name);
		if (name.equals("日常")) {
			// Queries the database on each call.
			AccountInfo info = new AccountDbManger(mActivity).getLastOtherAccountInfo();
			mTv_bookother.setText(info == null ? "/--" : "/" + info.getAccountBookName());
		} else {
			mTv_bookother.setText("/日常");
		}
	}

	/** False, after a toast, while the amount is zero or no category is picked. */
	protected boolean check() {
		// Covers "", "0", "0." and "0.00", which all parse to zero.
		if (mMoney.length() == 0 || Double.parseDouble(mMoney) == 0) {
			Toast.makeText(mActivity, "请输入金额", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mCategoryUuid == null) {
			Toast.makeText(mActivity, "请选择类别", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Writes a new ACCOUNT row in the current book (as AutoAccountAsyncTask does) and, for a
	 * logged-in user, sends it as request 1013 with the fields of the upload chain (1113).
	 * Returns false if the insert failed.
	 */
	protected boolean addAccount(long createDate, String text, String imagePath,
			String remotePath, int isAuto) {
		// Read once: it decides the person id, whether the upload is sent, and its token.
		UserInfo user = UserInfo.getCurUserInfo(mActivity);
		AccountInfo info = new AccountInfo();
		// Utils.formatMoney turns the typed string into the stored amount; the same value is
		// uploaded as cost.
		info.setMoney(Utils.formatMoney(mMoney));
		info.setTextDetail(text);
		info.setLocalImagePath(imagePath);
		info.setRemoteImagePath(remotePath);
		info.setAccountBookName(MeApplication.CURRECTACCOUNTBOOK.getName());
		info.setAccountBookUuid(MeApplication.CURRECTACCOUNTBOOK.getUuid());
		info.setLocalCreateDate(createDate);
		info.setCategory(mCategory);
		info.setCategoryUuid(mCategoryUuid);
		info.setType(mType);
		info.setIsAutoRecode(isAuto);
		info.setIsDel(0);
		// New rows start with isDel 0 and updateState 0, unlike the soft-deleted row in
		// AccountEditInputManager.
		info.setUpdateState(0);
		info.setUpdateDate(System.currentTimeMillis());
		info.setIsUpdate(0);
		// A fresh uuid every time, so an edit produces a new record identity rather than reusing
		// the old one.
		info.setUuid(Utils.createUuid());
		info.setPersonId(user == null ? 8888 : user.getId());
		// On a failed insert nothing is uploaded and the caller shows its own failure toast.
		if (!new AccountDbManger(mActivity).insertData(info)) {
			return false;
		}
		if (user != null) {
			RequestData data = new RequestData(RequestData.ADD_INFO);
			data.addNVP("cost", info.getMoney());
			data.addNVP("isAuto", isAuto);
			data.addNVP("insertTime", createDate);
			data.addNVP("updateTime", info.getUpdateDate());
			data.addNVP("accountBookUuid", info.getAccountBookUuid());
			data.addNVP("categoryUuid", mCategoryUuid);
			data.addNVP("type", mType);
			data.addNVP("description", text);
			data.addNVP("imgPath", imagePath);
			// File name after the last slash: "/pics/a.jpg" gives "a.jpg"; an empty path gives "",
			// as lastIndexOf returns -1.
			data.addNVP("photoName", imagePath.substring(imagePath.lastIndexOf("/") + 1));
			data.addNVP("token", user.getUserToken());
			data.addNVP("uuid", info.getUuid());
			// The entry page is hosted in MainActivity, which answers the page's single-row edits.
			(mActivity instanceof AccountInputActivity ? MainActivity.INSTENCE : mActivity).request(data);
		}
		return true;
	}
}
