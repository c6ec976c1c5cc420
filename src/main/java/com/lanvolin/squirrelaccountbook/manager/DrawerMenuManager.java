/*
 * Runs the side drawer of the account book screens. It lists the account books stored in the
 * database as rows, switches the current book when a row is tapped, adds a new book through a
 * dialog, and deletes a user-made book after a long press. Deleting sets isDel on the book's
 * BOOKCATEGORY and ACCOUNT rows too. The history button swaps the book list for a list of month
 * rows, and other buttons open the user and settings screens. Callers must construct the manager
 * and then call init(). Every book or month change goes through MeApplication's static fields,
 * after which the main and input screens are refreshed through their static INSTENCE references.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.UserInfoActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each row's tag holds its position in its LinearLayout. For book rows that position is also the
 * index into mList, and the handlers map a tapped view back to its book this way.
 */
public class DrawerMenuManager implements View.OnClickListener {
	/**
	 * Cast to Activity wherever views are looked up or the keyboard is hidden, so it must be an
	 * Activity.
	 */
	private Context mContext;
	/**
	 * Book list in the same order as the rows of mLin_accounts. It is reloaded from the database
	 * after an insert, and an entry is removed at the same index as its row on delete.
	 */
	private List<AccountBookInfo> mList;
	private DbManger dbManger;
	private LinearLayout mLin_accounts;
	private ImageView mIv_add;
	/**
	 * Chosen by the row's position mod 3, so the fifth row (position 4) gets icons[1].
	 */
	private int icons[] = { R.drawable.account1, R.drawable.account2,
			R.drawable.account3 };
	/**
	 * Chosen by the row's position mod 4 in the history list.
	 */
	private int historyIcons[] = { R.drawable.account_1, R.drawable.account_2,
			R.drawable.account_3, R.drawable.account_4 };
	private LinearLayout mLin_historys;
	private DrawerLayout mDrawerLayout;
	private TextView mtv_accountbookmain;
	private TextView mtv_accountbookother;
	private TextView mTv_date;
	/**
	 * Month timestamps in milliseconds, reloaded from the database each time the history button is
	 * pressed.
	 */
	private List<Long> mHistoryList;
	/**
	 * -1 until something happens and again after a book is added, 0 after a book row is clicked, 1
	 * after mHandler has handled a message or a book is deleted. The handler refreshes the screens
	 * only while it is -1.
	 */
	private int mType = -1;

	public DrawerMenuManager(Context context) {
		mContext = context;
	}

	/**
	 * dbManger is created first because the add and delete handlers need it. initDrawerMenu
	 * dereferences AccountMainActivity.INSTENCE and AccountInputActivity.INSTENCE, so both must
	 * already be set.
	 */
	public void init() {
		dbManger = new DbManger(mContext);
		initDrawerMenu();
		initLiftMenuView();
	}

	private void initDrawerMenu() {
		ImageView mIv_history = (ImageView) ((Activity) mContext)
				.findViewById(R.id.drawermenu_iv_history);
		mIv_add = (ImageView) ((Activity) mContext)
				.findViewById(R.id.drawermenu_iv_addaccount);
		ImageView mIv_setting = (ImageView) ((Activity) mContext)
				.findViewById(R.id.drawermenu_iv_setting);
		ImageView mIv_user = (ImageView) ((Activity) mContext)
				.findViewById(R.id.drawermenu_iv_user);
		mLin_accounts = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.drawermenu_lin_accounts);
		mLin_historys = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.drawermenu_lin_historys);
		mDrawerLayout = (DrawerLayout) ((Activity) mContext)
				.findViewById(R.id.drawer_layout);
		// These three views belong to the main and input screens, not to mContext, and are updated
		// when the book or month changes.
		mTv_date = (TextView) AccountMainActivity.INSTENCE
				.findViewById(R.id.main_tv_calader);
		mtv_accountbookmain = (TextView) AccountInputActivity.INSTENCE
				.findViewById(R.id.input_tv_accountbookmain);
		mtv_accountbookother = (TextView) AccountInputActivity.INSTENCE
				.findViewById(R.id.input_tv_accountbookother);
		mIv_history.setOnClickListener(this);
		mIv_add.setOnClickListener(this);
		mIv_setting.setOnClickListener(this);
		mIv_user.setOnClickListener(this);
	}

	/**
	 * Shows the book list, hides the history list and rebuilds every book row. removeAllViews
	 * comes first so that a second call does not duplicate rows.
	 */
	private void initLiftMenuView() {
		mIv_add.setVisibility(View.VISIBLE);
		mLin_accounts.setVisibility(View.VISIBLE);
		mLin_historys.setVisibility(View.GONE);
		mLin_accounts.removeAllViews();
		mList = seletorDb();
		for (int i = 0; i < mList.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_lin_drawermenu, null);
			TextView mTv_acc = (TextView) view
					.findViewById(R.id.drawermenu_tv_name);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.drawermenu_iv_bg);
			ImageView iV = (ImageView) view
					.findViewById(R.id.drawermenu_iv_sel);
			// Only the row named like the current book gets its check mark turned on here; other
			// rows keep the mark's visibility from the item layout.
			if (mList.get(i).getName()
					.equals(MeApplication.CURRECTACCOUNTBOOK.getName())) {
				iV.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(icons[mLin_accounts.getChildCount() % 3]);
			mTv_acc.setVisibility(View.VISIBLE);
			mTv_acc.setText(mList.get(i).getName());
			// The tag is set before addView, so it equals the row's new position, here the same as
			// i.
			view.setTag(mLin_accounts.getChildCount());
			view.setOnClickListener(new Click());
			// The built-in books cannot be deleted
			if (!mList.get(i).getName().equals("日常")
					&& !mList.get(i).getName().equals("装修")
					&& !mList.get(i).getName().equals("校园")
					&& !mList.get(i).getName().equals("出差"))
				view.setOnLongClickListener(new LongClick());
			mLin_accounts.addView(view);
		}
	}

	/**
	 * The no-argument Handler runs on the looper of the thread that creates this manager. The
	 * add-book timer posts its message here so the view updates run on that thread and not on the
	 * timer's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mDrawerLayout.closeDrawers();
				// Still -1 only when neither a row click nor a delete happened in the two seconds
				// since a book was added. It then applies that new current book: today's date,
				// book type 0, fresh main and input views, and check marks matched by name.
				if (mType == -1) {
					MeApplication.BOOK_TYPE = 0;
					MeApplication.MAIN_CURRECT_TIME = Utils.ymd
							.format(new Date());
					AccountMainActivity.INSTENCE.initCircleView();
					AccountMainActivity.INSTENCE.initListView();
					AccountInputActivity.INSTENCE
							.initTypeView(MeApplication.COSTTYPE);
					AccountListManager.refesh = true;
					for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
						ImageView iv = (ImageView) mLin_accounts.getChildAt(i)
								.findViewById(R.id.drawermenu_iv_sel);
						TextView mTv_acc = (TextView) mLin_accounts
								.getChildAt(i).findViewById(
										R.id.drawermenu_tv_name);
						if (mTv_acc.getText().toString()
								.equals(MeApplication.CURRECTACCOUNTBOOK.getName())) {
							iv.setVisibility(View.VISIBLE);
						} else {
							iv.setVisibility(View.GONE);
						}
					}
				}
				// Once set to 1, later messages only close the drawer until an added book sets it
				// back to -1; the refresh block runs only while it is -1.
				mType = 1;
			}
		};
	};

	/**
	 * Dispatches the four drawer buttons registered in initDrawerMenu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawermenu_iv_history:
			// History rows are rebuilt on every press, even when the press switches back to the
			// book list.
			mLin_historys.removeAllViews();
			mHistoryList = getHistoryBook();
			if (mLin_accounts.getVisibility() == View.VISIBLE) {
				// With no history months, the book list stays visible and the add button stays
				// shown.
				if (mHistoryList == null || mHistoryList.size() == 0) {
					Toast.makeText(mContext, "暂无历史账本", Toast.LENGTH_SHORT).show();
					break;
				}
				mLin_accounts.setVisibility(View.GONE);
				mLin_historys.setVisibility(View.VISIBLE);
				mIv_add.setVisibility(View.GONE);
			} else {
				mIv_add.setVisibility(View.VISIBLE);
				mLin_accounts.setVisibility(View.VISIBLE);
				mLin_historys.setVisibility(View.GONE);
				for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
					ImageView iv = (ImageView) mLin_accounts.getChildAt(i)
							.findViewById(R.id.drawermenu_iv_sel);
					TextView mTv_acc = (TextView) mLin_accounts.getChildAt(i)
							.findViewById(R.id.drawermenu_tv_name);
					if (mTv_acc.getText().toString()
							.equals(MeApplication.CURRECTACCOUNTBOOK.getName())) {
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}
				}
			}
			for (int i = 0; i < mHistoryList.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_lin_drawermenu, null);
				TextView mTv_name = (TextView) view
						.findViewById(R.id.drawermenu_tv_name);
				ImageView mIv_bg = (ImageView) view
						.findViewById(R.id.drawermenu_iv_bg);
				mIv_bg.setImageResource(historyIcons[mLin_historys
						.getChildCount() % 4]);
				mTv_name.setVisibility(View.VISIBLE);
				mTv_name.setTextSize(12);
				// The row label is the Utils.ym form of the month with its first two characters
				// dropped.
				mTv_name.setText(Utils.ym.format(
						new Date(mHistoryList.get(i))).substring(2));
				view.setTag(mLin_historys.getChildCount());
				view.setOnClickListener(new HistoryClick());
				mLin_historys.addView(view);
			}
			break;
		case R.id.drawermenu_iv_addaccount:
			final AddAccountBookDialog dialog = new AddAccountBookDialog(
					mContext, 0);
			dialog.show();
			dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
				@Override
				public void date(final String bookname) {
					// addDbBook returns -1 when a book of that name is already in mList.
					if (addDbBook(bookname, 1) == -1) {
						Toast.makeText(mContext, "已存在相同的账本", Toast.LENGTH_SHORT).show();
					} else {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.item_lin_drawermenu, null);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.drawermenu_iv_bg);
						TextView mTv_acc = (TextView) view
								.findViewById(R.id.drawermenu_tv_name);
						imageView.setImageResource(icons[mLin_accounts
								.getChildCount() % 3]);
						// Appended last, so the tag equals the row's position and matches the
						// index of the book in the reloaded mList only if the database lists it
						// last.
						view.setTag(mLin_accounts.getChildCount());
						mLin_accounts.addView(view);
						SharePreferenceHelp.getInstance(mContext)
								.setIntValue("cleardate", 0);
						Utils.hideKey((Activity) mContext);
						mTv_acc.setVisibility(View.VISIBLE);
						mTv_acc.setText(bookname);
						view.setOnClickListener(new Click());
						view.setOnLongClickListener(new LongClick());
						MobclickAgent.onEvent(mContext, "addbook");
						// Makes the new book current right away. The screens are refreshed later
						// by the handler message when mType is still -1 by then.
						MeApplication.initAccountBook(bookname);
						mType = -1;
						// A one-shot timer posts message 1 to mHandler after 2000 ms. That message
						// closes the drawer and, while mType is -1, refreshes the screens for the
						// new book.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
								// Ends the timer's thread once its one task has run.
								timer.cancel();
							}
						}, 2 * 1000);
					}
				}
			});
			break;
		case R.id.drawermenu_iv_user:
			// A null current user means nobody is logged in, so the login screen opens instead of
			// the user info screen.
			if (UserInfo.getCurUserInfo(mContext) == null) {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				mContext.startActivity(new Intent(mContext,
						UserInfoActivity.class));
			}
			mDrawerLayout.closeDrawers();
			break;
		case R.id.drawermenu_iv_setting:
			mContext.startActivity(new Intent(mContext, SettingActivity.class));
			mDrawerLayout.closeDrawers();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns -2 for an empty name and -1 when mList already has a book with exactly that name.
	 * Otherwise it inserts an ACCOUNTBOOK row, reloads mList and returns 0.
	 */
	private int addDbBook(String name, int type) {
		if (!name.equals("")) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getName().equals(name)) {
					return -1;
				}
			}
			ContentValues values = new ContentValues();
			values.put("name", name);
			// 8888 is the person id used when no user is logged in
			values.put("personId",
					UserInfo.getCurUserInfo(mContext) == null ? 8888
							: UserInfo.getCurUserInfo(mContext).getId());
			values.put("createDate", System.currentTimeMillis());
			values.put("type", type);
			values.put("updateState", 0);
			values.put("isUpdate", 0);
			// The uuid, together with createDate sent as insertTime, ties the server's copy to
			// this local row.
			values.put("uuid", Utils.createUuid());
			values.put("updateDate", System.currentTimeMillis());
			values.put("isDel", 0);
			dbManger.insertData("ACCOUNTBOOK", values);
			// Reloaded so later duplicate checks and row clicks see the new book.
			mList.clear();
			mList = seletorDb();
			// Only a logged-in user has a token, so a logged-out user's book stays local.
			if (UserInfo.getCurUserInfo(mContext) != null) {
				RequestData requestData = new RequestData(RequestData.ADD_ACCOUNTBOOK);
				requestData.addNVP("name", name);
				requestData.addNVP("insertTime",
						values.getAsLong("createDate"));
				requestData.addNVP("token", UserInfo.getCurUserInfo(mContext)
						.getUserToken());
				requestData.addNVP("uuid",
						values.getAsString("uuid"));
				MainActivity.INSTENCE.request(requestData);
			}
			return 0;
		} else {
			return -2;
		}
	}

	/**
	 * A tap on a book row marks it and updates the input screen's two book labels at once. The
	 * book switch itself is deferred until the drawer has finished closing.
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 0 tells the drawer listener below that this tap is still the latest book action, and
			// blocks the refresh of a pending add-book message.
			mType = 0;
			final int index = (Integer) v.getTag();
			TextView view = (TextView) mLin_accounts.getChildAt(index)
					.findViewById(R.id.drawermenu_tv_name);
			for (int i = 0; i < mLin_historys.getChildCount(); i++) {
				ImageView iv = (ImageView) mLin_historys.getChildAt(i)
						.findViewById(R.id.drawermenu_iv_sel);
				iv.setVisibility(View.GONE);
			}
			for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
				ImageView iv = (ImageView) mLin_accounts.getChildAt(i)
						.findViewById(R.id.drawermenu_iv_sel);
				if (i == index) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			// With "日常" chosen, the second label shows the book of the last account entry found by
			// getLastOtherAccountInfo, or "/--" when there is none. Any other book shows "/日常" as
			// its second label.
			if (view.getText().toString().equals("日常")) {
				mtv_accountbookmain.setText(view.getText());
				AccountInfo info = new AccountDbManger(mContext)
						.getLastOtherAccountInfo();
				if (info == null) {
					mtv_accountbookother.setText("/--");
				} else {
					mtv_accountbookother.setText("/"
							+ info.getAccountBookName());
				}
			} else {
				mtv_accountbookmain.setText(view.getText());
				mtv_accountbookother.setText("/日常");
			}
			mDrawerLayout.closeDrawers();

			// setDrawerListener replaces the previous listener, whether it was set by a book or a
			// history tap. This one stays registered and runs on every later close of the drawer
			// until another tap replaces it.
			mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int arg0) {

				}

				@Override
				public void onDrawerSlide(View arg0, float arg1) {

				}

				@Override
				public void onDrawerOpened(View arg0) {

				}

				@Override
				public void onDrawerClosed(View arg0) {
					// With an index past the end of mList, no book is switched; only the first row
					// is marked.
					if (index >= mList.size()) {
						for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
							ImageView iv = (ImageView) mLin_accounts
									.getChildAt(i).findViewById(
											R.id.drawermenu_iv_sel);
							if (i == 0) {
								iv.setVisibility(View.VISIBLE);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
					} else {
						// mType is still 0 only if no delete or handler message happened since the
						// tap, so index still points at the tapped book. Otherwise the current
						// book is left as is and only the views are refreshed.
						if (mType == 0) {
							MeApplication.initAccountBook(mList.get(index)
									.getName());
						}
						MeApplication.BOOK_TYPE = 0;
						MeApplication.MAIN_CURRECT_TIME = Utils.ymd
								.format(new Date());
						AccountMainActivity.INSTENCE.initCircleView();
						AccountMainActivity.INSTENCE.initListView();
						AccountInputActivity.INSTENCE
								.initTypeView(MeApplication.COSTTYPE);
						AccountListManager.refesh = true;
						for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
							ImageView iv = (ImageView) mLin_accounts
									.getChildAt(i).findViewById(
											R.id.drawermenu_iv_sel);
							TextView mTv_acc = (TextView) mLin_accounts
									.getChildAt(i).findViewById(
											R.id.drawermenu_tv_name);
							if (mTv_acc.getText().toString()
									.equals(MeApplication.CURRECTACCOUNTBOOK.getName())) {
								iv.setVisibility(View.VISIBLE);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
					}
				}
			});
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bookname", mList.get(index).getName());
			MobclickAgent.onEvent(mContext, "bookclick", map);
		}

	}

	/**
	 * A long press asks for confirmation and then deletes the book by setting isDel to 1 and
	 * updateState to 2. It does this first on the ACCOUNTBOOK row, then on the book's BOOKCATEGORY
	 * rows for this person, then on the ACCOUNT rows of each of its categories.
	 */
	private class LongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			Utils.showMsgWithCancel(mContext, "你确定要删除吗？", "删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(mContext, "delbook");
							int index = (Integer) v.getTag();
							AccountBookInfo info = mList.remove(index);
							mLin_accounts.removeViewAt(index);
							// Renumbers the rows after the removed one so tags keep matching
							// positions. Deleting row 2 of 5 turns tags 3 and 4 into 2 and 3.
							for (int i = index; i < mLin_accounts
									.getChildCount(); i++) {
								mLin_accounts.getChildAt(i).setTag(i);
							}
							ContentValues values = new ContentValues();
							values.put("updateState", 2);
							values.put("isUpdate", 0);
							values.put("isDel", 1);
							values.put("updateDate",
									System.currentTimeMillis());
							dbManger.updateData("ACCOUNTBOOK",
									values, "_id=?",
									new String[] { info.get_id() + "" });
							// 8888 matches the personId that addDbBook stores when nobody is
							// logged in, so the category and account rows are found either way.
							int personId = 8888;
							if (UserInfo.getCurUserInfo(mContext) != null) {
								personId = UserInfo.getCurUserInfo(mContext)
										.getId();
							}
							ContentValues values2 = new ContentValues();
							values2.put("updateState", 2);
							values2.put("isUpdate", 0);
							values2.put("updateDate",
									System.currentTimeMillis());
							values2.put("isDel", 1);
							dbManger.updateData("BOOKCATEGORY",
									values2, "bookname=? and personId=?",
									new String[] { info.getName(),
											personId + "" });
							AccountCategoryDbManger manger = new AccountCategoryDbManger(
									mContext);
							// The categories come from AccountCategoryDbManger for the deleted
							// book and this person. The ACCOUNT rows are then matched by category,
							// book name and personId.
							List<String> categorys = manger
									.getCategoryByBook(info.getName(),
											personId + "");
							for (int i = 0; i < categorys.size(); i++) {
								ContentValues values3 = new ContentValues();
								values3.put("isUpdate", 0);
								values3.put("updateState", 2);
								values3.put("isDel", 1);
								values3.put("updateDate",
										System.currentTimeMillis());
								dbManger.updateData("ACCOUNT",
										values3,
										"category=? and accountBookName = ? and personId=?",
										new String[] { categorys.get(i),
												info.getName(), personId + "" });
							}
							dialog.dismiss();
							// The drawer listener of an earlier book click holds that row's old
							// index; with 1 it no longer switches the book when the drawer closes.
							mType = 1;
							// The current book is chosen again because the deleted one may have
							// been current. After that, both screens and the input screen's book
							// selector are rebuilt.
							MeApplication.initAccountBook();
							MeApplication.BOOK_TYPE = 0;
							MeApplication.MAIN_CURRECT_TIME = Utils.ymd
									.format(new Date());
							AccountMainActivity.INSTENCE.initCircleView();
							AccountMainActivity.INSTENCE.initListView();
							AccountInputActivity.INSTENCE
									.initTypeView(MeApplication.COSTTYPE);
							AccountInputActivity.INSTENCE.initBookSel();
							AccountListManager.refesh = true;
							if (UserInfo.getCurUserInfo(mContext) != null) {
								RequestData requestData = new RequestData(RequestData.DELECT_ACCOUNTBOOK);
								requestData
										.addNVP(
												"updateTime",
												values.getAsLong("updateDate"));
								requestData.addNVP("token", UserInfo
										.getCurUserInfo(mContext).getUserToken());
								requestData.addNVP("uuid", info.getUuid());
								MainActivity.INSTENCE.request(requestData);
							}
						}
					});
			// Returning true consumes the long press, so the row's click listener does not also
			// switch books.
			return true;
		}

	}

	/**
	 * A tap on a month row marks only that row and clears every book mark. The date change is
	 * applied once the drawer has closed.
	 */
	private class HistoryClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int index = (Integer) v.getTag();
			for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
				ImageView iv = (ImageView) mLin_accounts.getChildAt(i)
						.findViewById(R.id.drawermenu_iv_sel);
				iv.setVisibility(View.GONE);
			}
			for (int i = 0; i < mLin_historys.getChildCount(); i++) {
				ImageView iv = (ImageView) mLin_historys.getChildAt(i)
						.findViewById(R.id.drawermenu_iv_sel);
				if (i == index) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			mDrawerLayout.closeDrawers();
			mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int arg0) {

				}

				@Override
				public void onDrawerSlide(View arg0, float arg1) {

				}

				@Override
				public void onDrawerOpened(View arg0) {

				}

				@Override
				public void onDrawerClosed(View arg0) {
					// The listener outlives the tap. If the drawer later closes while the book
					// list is showing, or with no history loaded, the screens go back to today's
					// date with book type 0.
					if (mHistoryList == null || mHistoryList.size() == 0
							|| mLin_historys.getVisibility() != View.VISIBLE) {
						MeApplication.MAIN_CURRECT_TIME = Utils.ymd
								.format(new Date());
						mTv_date.setText(Utils
								.formatDate(MeApplication.MAIN_CURRECT_TIME));
						MeApplication.initAccountBook();
						MeApplication.BOOK_TYPE = 0;
						AccountMainActivity.INSTENCE.initListView();
						CircleRingManager ringManager = new CircleRingManager(
								mContext, MeApplication.CURRECTACCOUNTBOOK);
						ringManager.init();

					} else {
						// The day is fixed at 29. The time string stored in MAIN_CURRECT_TIME is
						// built the same way as year, month and "月29日", and BOOK_TYPE 1 marks that
						// a past month is shown.
						mTv_date.setText(Utils.m.format(new Date(
								mHistoryList.get(index))) + "月29日");
						// 设置当前账本时间
						MeApplication.initAccountBook();
						MeApplication.MAIN_CURRECT_TIME = Utils.y.format(new Date(
								mHistoryList.get(index)))
								+ "年"
								+ Utils.m
										.format(new Date(mHistoryList.get(index)))
								+ "月29日";
						MeApplication.BOOK_TYPE = 1;
						AccountMainActivity.INSTENCE.initListView();
						CircleRingManager ringManager = new CircleRingManager(
								mContext, MeApplication.CURRECTACCOUNTBOOK);
						ringManager.init();
					}
					// Runs in both cases, so the input screen's time follows MAIN_CURRECT_TIME.
					AccountInputActivity.INSTENCE.setTime();
				}
			});
		}

	}

	/**
	 * Each call opens a new AccountBookDbManger and returns the full book list from
	 * getAllAccountBook.
	 */
	private List<AccountBookInfo> seletorDb() {
		AccountBookDbManger manger = new AccountBookDbManger(mContext);
		return manger.getAllAccountBook();
	}
	/**
	 * Returns the month timestamps, in milliseconds, that the history rows are built from.
	 */
	private List<Long> getHistoryBook() {
		AccountBookDbManger manger = new AccountBookDbManger(mContext);
		return manger.getHistoryAccountBook2();
	}
}
