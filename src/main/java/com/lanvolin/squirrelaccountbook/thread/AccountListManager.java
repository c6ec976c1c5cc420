/*
 * Loads account entries on a background thread, then shows them as rows in the main activity's
 * account list. Each entry is copied into an OtherAccountInfo, and the first entry of each new day
 * gets that day's start timestamp in its time field, which makes it a day header. onPostExecute
 * builds one AccountOtherInfoView per entry and shows the signed net total for the date in
 * MeApplication.MAIN_CURRECT_TIME. While the scroll view moves, onScrollChanged maps the scroll
 * offset to a day header, switches that shared date, recomputes the day's total from the database
 * and updates both text views. scroll() works the other way and scrolls to the header for the
 * current date.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnScrollViewScrollListener;
import com.lanvolin.squirrelaccountbook.myview.AccountOtherInfoView;
import com.lanvolin.squirrelaccountbook.myview.MyScrollView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the scroll listener, so an instance must stay alive as long as the scroll
 * view reports to it.
 */
public class AccountListManager extends AsyncTask<TextView, Void, Void> implements OnScrollViewScrollListener {
	private Context mContext;
	private AccountBookInfo mInfo;
	/**
	 * Raw entries from doInBackground, read again in onPostExecute by the same index as
	 * otherdateList.
	 */
	private List<AccountInfo> list;
	private TextView mTv_money;
	private TextView mTv_time;
	private MyScrollView mMain_scroll;
	public LinearLayout mLin_accounts;
	private List<AccountInfo> dateList;

	private List<OtherAccountInfo> otherdateList = new ArrayList<>();
	/**
	 * Signed net of the shown day: expenses (type 0) subtract and income (type 1) adds.
	 */
	private double mMoneyCast = 0;
	private int bookType;
	/**
	 * Static, so it is shared by every instance; while true, the next qualifying scroll event
	 * rebuilds timeList and hightList.
	 */
	public static boolean refesh = true;
	public static int openViewOrder = -1;
	public static int deleteViewOrder = -1;
	/**
	 * Header day timestamps as strings, kept parallel to hightList.
	 */
	private List<String> timeList = new ArrayList<>();
	/**
	 * Top pixel offset of each header row inside mLin_accounts, ascending.
	 */
	private List<Integer> hightList = new ArrayList<>();
	/**
	 * Index into timeList and hightList of the header currently in view.
	 */
	int jiedian = 0;
	/**
	 * The timeList element last applied, used to skip repeated database work for the same header.
	 */
	String currtime = "";
	private int colortype;

	/**
	 * BOOK_TYPE is read once here, so a later change to it only affects new instances.
	 */
	public AccountListManager(Context context, AccountBookInfo accountBookInfo,int colortype) {
		this.mContext = context;
		this.mInfo = accountBookInfo;
		this.colortype = colortype;
		bookType = MeApplication.BOOK_TYPE;
		initView();

	}

	/**
	 * Must run on the UI thread, and AccountMainActivity.INSTENCE must already be set and hold
	 * both view ids.
	 */
	private void initView() {
		Activity ac = AccountMainActivity.INSTENCE;
		mLin_accounts = (LinearLayout) ac.findViewById(R.id.main_lv_accounts);
		mMain_scroll = (MyScrollView) ac.findViewById(R.id.main_scroll);
		mMain_scroll.setOnScrollViewScrollListener(this);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(final TextView... params) {
		// The caller passes the money view first and the time view second; fewer than two views
		// throws ArrayIndexOutOfBoundsException.
		mTv_money = params[0];
		mTv_time = params[1];
		if (bookType == 0) {
			list = new AccountDbManger(mContext).getBookAccountInfo(mInfo.getName());
		} else {
			list = new AccountDbManger(mContext).getMonthAccountInfo(MeApplication.MAIN_CURRECT_TIME);
		}
		// A null or empty result leaves otherdateList empty, so onPostExecute clears the rows and
		// shows 0.00.
		if (list == null || list.size() == 0) {

		} else {
			// Starting at 0 makes the first entry open a day group.
			long starttime = 0;
			for (int i = 0; i < list.size(); i++) {
				// Formats the creation time with ymd and parses it back, dropping the time of day;
				// entries at 09:00 and 18:00 on the same day give the same value. Only
				// neighbouring entries are compared, so one day forms a single group only when the
				// query returns its entries next to each other.
				long dateTime = Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate())));
				if (dateTime != starttime) {
					OtherAccountInfo info = new OtherAccountInfo();
					info.setTime("" + Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate()))));
					starttime = Utils.parseDate1(Utils.ymd.format(new Date(list.get(i).getLocalCreateDate())));
					info.set_id(list.get(i).get_id());
					info.setAccountBookName(list.get(i).getAccountBookName());
					info.setCategory(list.get(i).getCategory());
					info.setCategoryUuid(list.get(i).getCategoryUuid());
					info.setInfo(list.get(i).isInfo());
					info.setIsAutoRecode(list.get(i).getIsAutoRecode());
					info.setIsDel(list.get(i).getIsDel());
					info.setLocalCreateDate(list.get(i).getLocalCreateDate());
					info.setLocalImagePath(list.get(i).getLocalImagePath());
					info.setMoney(list.get(i).getMoney());
					info.setPersonId(list.get(i).getPersonId());
					info.setRemoteImagePath(list.get(i).getRemoteImagePath());
					info.setTextDetail(list.get(i).getTextDetail());
					info.setUpdateDate(list.get(i).getUpdateDate());
					info.setUpdateState(list.get(i).getUpdateState());
					info.setIsUpdate(list.get(i).getIsUpdate());
					info.setUuid(list.get(i).getUuid());
					info.setType(list.get(i).getType());
					// order equals both the list index and the child index in mLin_accounts, which
					// the change listener relies on in getChildAt(order).
					info.setOrder(i);
					otherdateList.add(info);
				} else {
					OtherAccountInfo info = new OtherAccountInfo();
					info.set_id(list.get(i).get_id());
					info.setAccountBookName(list.get(i).getAccountBookName());
					info.setCategory(list.get(i).getCategory());
					info.setCategoryUuid(list.get(i).getCategoryUuid());
					info.setInfo(list.get(i).isInfo());
					info.setIsAutoRecode(list.get(i).getIsAutoRecode());
					info.setIsDel(list.get(i).getIsDel());
					info.setLocalCreateDate(list.get(i).getLocalCreateDate());
					info.setLocalImagePath(list.get(i).getLocalImagePath());
					info.setMoney(list.get(i).getMoney());
					info.setPersonId(list.get(i).getPersonId());
					info.setRemoteImagePath(list.get(i).getRemoteImagePath());
					info.setTextDetail(list.get(i).getTextDetail());
					info.setUpdateState(list.get(i).getUpdateState());
					info.setUpdateDate(list.get(i).getUpdateDate());
					info.setIsUpdate(list.get(i).getIsUpdate());
					info.setUuid(list.get(i).getUuid());
					info.setType(list.get(i).getType());
					info.setOrder(i);
					otherdateList.add(info);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {


		mTv_time.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
		// Clears rows from an earlier run so a rerun does not duplicate them.
		if (mLin_accounts.getChildCount() > 0) {
			mLin_accounts.removeAllViews();

		}

		mMoneyCast = 0;

		for (int i = 0; i < otherdateList.size(); i++) {

			AccountOtherInfoView view = new AccountOtherInfoView(mContext);
			view.initView(otherdateList.get(i),colortype);
			mLin_accounts.addView(view);
			String date = MeApplication.MAIN_CURRECT_TIME;
			long time = otherdateList.get(i).getLocalCreateDate();
			// Both bounds are exclusive, so an entry stamped exactly at either boundary instant is
			// not counted.
			if (time > Utils.parseDate(date + "00:00:00") && time < Utils.parseDate(date + "23:59:59")) {
				if (otherdateList.get(i).getType() == 0) {
					// Reads money from list at the same index; this works because otherdateList
					// copies list in order, one entry for one entry.
					mMoneyCast -= Double.parseDouble(list.get(i).getMoney());

				} else if (otherdateList.get(i).getType() == 1) {
					mMoneyCast += Double.parseDouble(list.get(i).getMoney());

				}
			}
			mLin_accounts.invalidate();

			// order is a child index of mLin_accounts; -1 means there is no row to close.
			view.setOnAccountInfoChangeListener(new AccountOtherInfoView.OnAccountInfoChangeListener() {

				@Override
				public void OnAccountInfoChange(int order) {
					if (order == -1) {

					} else {
						AccountOtherInfoView view = (AccountOtherInfoView) mLin_accounts.getChildAt(order);
						if (view != null) {
							view.closeInfoView();
						}

					}
				}

				@Override
				public void OnAccountInfoDeleteChange(int orders) {
					if (orders == -1) {

					} else {
						AccountOtherInfoView view = (AccountOtherInfoView) mLin_accounts.getChildAt(orders);
						if (view != null) {
							view.closeDelecteBtn();
						}

					}
				}
			});

		}

		// The sign is written separately and formatMoney gets the absolute value; for example
		// -25.5 shows "- " followed by formatMoney("25.5").
		if (mMoneyCast > 0) {
			mTv_money.setText("+ " + Utils.formatMoney(mMoneyCast + ""));
		} else if (mMoneyCast < 0) {
			mTv_money.setText("- " + Utils.formatMoney(0 - mMoneyCast + ""));
		} else {
			mTv_money.setText("0.00");
		}


		super.onPostExecute(result);
	}

	/**
	 * Scrolls to the first day header whose day is not later than MAIN_CURRECT_TIME. nowTime and
	 * oldTime hold the current header and the one before it, and oldTime starts at the current
	 * date itself.
	 */
	public void scroll() {

		int scrollHight = 0;
		int allHight = 0;
		long nowTime = Utils.parseDate1(MeApplication.MAIN_CURRECT_TIME);

		if (otherdateList == null || otherdateList.size() == 0) {
			return;
		}
		// Uses measured heights, so the sum is 0 until the rows have been laid out.
		for (int i = 0; i < mLin_accounts.getChildCount(); i++) {
			allHight += mLin_accounts.getChildAt(i).getHeight();
		}

		for (int i = 0; i < otherdateList.size(); i++) {

			if (otherdateList.get(i).getTime() != null) {
				long oldTime = nowTime;
				nowTime = Long.parseLong(otherdateList.get(i).getTime());
				long time2 = Utils.parseDate1(MeApplication.MAIN_CURRECT_TIME);
				if (time2 >= nowTime && time2 <= oldTime) {
				
					// When the header sits closer to the end than one viewport height, scrolls to
					// the total height instead.
					if (allHight - mMain_scroll.getHeight() < scrollHight) {
						mMain_scroll.smoothScrollTo(0, allHight);

						break;
					}
					mMain_scroll.smoothScrollTo(0, scrollHight);

					break;
				}
			}

			// Added after the check, so scrollHight is the top of row i at the moment row i is
			// tested.
			if (mLin_accounts.getChildAt(i) != null) {
				scrollHight += mLin_accounts.getChildAt(i).getHeight();
			}
		}

		mLin_accounts.invalidate();
	}

	/**
	 * Sums every entry's money from the query with an empty date string, whatever its type, so
	 * expenses and income both add.
	 */
	public float getMonthCast() {

		if (dateList != null) {
			dateList.clear();
		}

		dateList = new AccountDbManger(mContext).getMonthAccountInfo("");

		double allMonthmonry = 0;
		for (int i = 0; i < dateList.size(); i++) {
			allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
		}
		return (float) allMonthmonry;
	}

	/**
	 * Net for the current book by name: type 0 subtracts and every other type adds, unlike
	 * onPostExecute, which ignores types other than 0 and 1.
	 */
	public float getBookCast() {

		if (dateList != null) {
			dateList.clear();
		}
		AccountDbManger dbManger = new AccountDbManger(mContext);
		dateList = dbManger.getBookAccountInfo(mInfo.getName());

		double allMonthmonry = 0;

		for (int i = 0; i < dateList.size(); i++) {
			if (dateList.get(i).getType() == 0) {
				allMonthmonry -= Double.parseDouble(dateList.get(i).getMoney());

			} else {
				allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());

			}

		}

		return (float) allMonthmonry;
	}

	/**
	 * Acts only while the user touches the view, once scrolling has ended, or when within 10
	 * pixels of the top.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (mMain_scroll.isUserTouch || mMain_scroll.isScrollEnd || t < 10) {
			if (refesh) {
				int hight = 0;
				timeList.clear();
				hightList.clear();
				// hight is the running sum of row heights, so each header gets its row's top
				// offset, with the first header at 0.
				for (int i = 0; i < otherdateList.size(); i++) {
					if (otherdateList.get(i).getTime() != null) {
						timeList.add(otherdateList.get(i).getTime());
						hightList.add(hight);
					}
					if (mLin_accounts.getChildAt(i) != null) {
						hight += mLin_accounts.getChildAt(i).getHeight();
					}
				}
				refesh = false;
			}

			if (timeList.size() == 0 || hightList.size() == 0) {

			} else {
				// Finds the header band holding t; with headers at 0, 300 and 800, t = 450 gives
				// jiedian 1. A t equal to the last offset matches neither this loop nor the next
				// check, so jiedian keeps its earlier value.
				for (int j = 0; j < hightList.size() - 1; j++) {
					if (t >= hightList.get(j) && t < hightList.get(j + 1)) {
						jiedian = j;
						break;
					}
				}

				if (t > hightList.get(hightList.size() - 1)) {
					jiedian = hightList.size() - 1;
				}
				// Skips the query and UI update while the same header stays in view.
				if (currtime != timeList.get(jiedian)) {
					mMoneyCast = 0;
					// Writes the shared current date that scroll(), onPostExecute and other
					// screens read; AccountInputActivity.INSTENCE must be set for the next call.
					MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date(Long.parseLong(timeList.get(jiedian))));
					mTv_time.setText(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME));
					AccountInputActivity.INSTENCE.setTime();
					// Queries by book uuid and date, while doInBackground used the book name or
					// the date string.
					List<AccountInfo> list = new AccountDbManger(mContext).getDateAccountInfo(mInfo.getUuid(), MeApplication.MAIN_CURRECT_TIME);

					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType() == 0) {
							mMoneyCast -= Double.parseDouble(list.get(i).getMoney());

						} else if (list.get(i).getType() == 1) {
							mMoneyCast += Double.parseDouble(list.get(i).getMoney());

						}
					}

					if (mMoneyCast > 0) {
						mTv_money.setText("+ " + Utils.formatMoney(mMoneyCast + ""));
					} else if (mMoneyCast < 0) {
						mTv_money.setText("- " + Utils.formatMoney(0 - mMoneyCast + ""));
					} else {
						mTv_money.setText("0.00");
					}
					currtime = timeList.get(jiedian);
				}

			}
		}
	}
}
