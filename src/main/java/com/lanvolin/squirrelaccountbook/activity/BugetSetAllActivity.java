/*
 * Lets the user set a budget for every account book at once, and shows spending for the three
 * months before the current one as a reference. initDate inflates one input row per book, in list
 * order, so row i of mLin_main matches mBookList entry i, and onClick relies on that pairing when
 * saving. Saving writes the new budget into ACCOUNTBOOK and then either inserts or updates a
 * BUGSET row, depending on whether the book already has a bugsetuuid. It then refreshes the
 * application's current book and the main screen's circle view, and sends the change to the server
 * when a user is logged in. requestSuccess marks the book as synced once the server echoes the
 * uuid back.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置所有账本预算
 */
public class BugetSetAllActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarView mTitle;
	private TextView mTv_month1, mTv_month2, mTv_month3;
	private TextView mTv_money1, mTv_money2, mTv_money3;
	private LinearLayout mLin_main;
	private ImageView mIv_ok;
	/**
	 * Indexed 0 to 11; initView indexes it directly with month values that have already been
	 * wrapped into that range.
	 */
	private String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "十一月", "十二月" };
	private List<AccountBookInfo> mBookList;
	/**
	 * Used for the generic ACCOUNTBOOK and BUGSET writes in onClick and for recording sync results
	 * in requestSuccess; the history helpers create their own managers.
	 */
	private DbManger dbManger = new DbManger(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_budgetsetall);

		initView();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.bugetset_tv_title);
		mTitle.initTitle(true, "预算设置", false, "");
		mTv_month1 = (TextView) findViewById(R.id.bugetset_tv_month1);
		mTv_month2 = (TextView) findViewById(R.id.bugetset_tv_month2);
		mTv_month3 = (TextView) findViewById(R.id.bugetset_tv_month3);

		mTv_money1 = (TextView) findViewById(R.id.bugetset_tv_money1);
		mTv_money2 = (TextView) findViewById(R.id.bugetset_tv_money2);
		mTv_money3 = (TextView) findViewById(R.id.bugetset_tv_money3);
		mLin_main = (LinearLayout) findViewById(R.id.bugsetall_lin_main);
		mIv_ok = (ImageView) findViewById(R.id.bugetset_iv_ok);
		mIv_ok.setOnClickListener(this);

		// Each target month is the current month minus 1, 2 or 3, and a negative result wraps by
		// adding 12 and moves the year back one. For example, with curMorth = 1, month1 stays 0 in
		// curYear, while month2 becomes -1 + 12 = 11 and month3 becomes 10, both in curYear - 1.
		int curMorth = Utils.getCurMonth();
		int curYear = Utils.getCurYear();
		int tagerMonth1 = curMorth - 1;
		int tagerMonth2 = curMorth - 2;
		int tagerMonth3 = curMorth - 3;
		int tagerYear1 = curYear;
		int tagerYear2 = curYear;
		int tagerYear3 = curYear;
		if (tagerMonth1 < 0) {
			tagerMonth1 += 12;
			tagerYear1 -= 1;
		}
		if (tagerMonth2 < 0) {
			tagerMonth2 += 12;
			tagerYear2 -= 1;
		}
		if (tagerMonth3 < 0) {
			tagerMonth3 += 12;
			tagerYear3 -= 1;
		}
		mTv_month1.setText(months[tagerMonth1]);
		mTv_month2.setText(months[tagerMonth2]);
		mTv_month3.setText(months[tagerMonth3]);
		AccountDbManger dbManger = new AccountDbManger(this);
		
		// The wrapped value is the months index, and value + 1 is what getMonthCost receives, so
		// index 11 queries month 12 of the target year.
		mTv_money1.setText("¥"
				+ Utils.formatMoney(dbManger.getMonthCost(tagerYear1,
						tagerMonth1 + 1) + ""));
		mTv_money2.setText("¥"
				+ Utils.formatMoney(dbManger.getMonthCost(tagerYear2,
						tagerMonth2 + 1) + ""));
		mTv_money3.setText("¥"
				+ Utils.formatMoney(dbManger.getMonthCost(tagerYear3,
						tagerMonth3 + 1) + ""));
	}

	/**
	 * Every book is loaded, and the order returned here fixes the row order in mLin_main.
	 */
	private List<AccountBookInfo> initAccountBook() {
		AccountBookDbManger dbManger = new AccountBookDbManger(this);
		return dbManger.getAllAccountBook();
	}

	private void initDate() {
		mBookList = initAccountBook();
		// One row per book; the row position is stored as the tag on its money label so onClick
		// can reach the matching EditText.
		for (int i = 0; i < mBookList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_ac_bugsetall, null);
			TextView tv_hint = (TextView) view
					.findViewById(R.id.bugetset_tv_type);
			TextView tv_money = (TextView) view
					.findViewById(R.id.bugetset_tv_money);
			EditText tv_input = (EditText) view
					.findViewById(R.id.bugetset_et_input);
			// Prefilled with the stored budget as a string, which is the same form onClick
			// compares against to detect a change.
			tv_input.setText("" + mBookList.get(i).getBugset());
			tv_hint.setText(mBookList.get(i).getName() + "预算设置");
			tv_money.setTag(i);
			tv_money.setOnClickListener(this);
			mLin_main.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bugetset_iv_ok:
			SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 0);
			// Child i is read together with mBookList.get(i), so the layout's children must stay
			// one-to-one with the book list.
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				View view = mLin_main.getChildAt(i);
				EditText tv_input = (EditText) view
						.findViewById(R.id.bugetset_et_input);
				// A row is saved only when its text is non-empty, is not "0.0", and differs from
				// the stored budget's string form; unchanged rows are skipped.
				if (!tv_input.getText().toString().equals("")
						&& !tv_input.getText().toString().equals("0.0")
						&& !tv_input.getText()
								.toString()
								.equals(mBookList.get(i).getBugset() + "")) {
					// With no bugsetuuid yet, a fresh uuid is written to ACCOUNTBOOK and reused as
					// the uuid of a newly inserted BUGSET row.
					if (mBookList.get(i).getBugsetuuid() == null
							|| "".equals(mBookList.get(i).getBugsetuuid())) {
						ContentValues values = new ContentValues();
						values.put("bugset", tv_input.getText().toString());
						values.put("bugsetuuid", Utils.createUuid());
						boolean isSuccess = dbManger.updateData("ACCOUNTBOOK",
								values, "_id=?",
								new String[] {mBookList.get(i).get_id() + "" });
						if (isSuccess) {
							ContentValues budgetvalues = new ContentValues();
							budgetvalues.put("bookUuid",
									mBookList.get(i).getUuid());
							budgetvalues.put("uuid",
									values.getAsString("bugsetuuid"));
							budgetvalues.put("budget",
									values.getAsString("bugset"));
							// This row uses month -2, unlike the month rows 1 to 12 that
							// setHistoryBugset inserts.
							budgetvalues.put("month", -2);
							budgetvalues.put("personId", Utils.getUserId());
							// isUpdate starts at 0; requestSuccess later sets isUpdate to 1 on the
							// ACCOUNTBOOK row once the server answers. The update branch writes
							// updateState 1 where this insert writes 0.
							budgetvalues.put("isUpdate", 0);
							budgetvalues.put("createDate",
									System.currentTimeMillis());
							budgetvalues.put("updateDate",
									System.currentTimeMillis());
							budgetvalues.put("updateState", 0);
							dbManger.insertData("BUGSET", budgetvalues);
							showToast("设置成功");
							MobclickAgent.onEvent(this, "budget");
							setHistoryBugset(values, mBookList.get(i));
							// Reloads the current book by name after the ACCOUNTBOOK write;
							// AccountMainActivity.INSTENCE must be non-null on the next line.
							MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
							AccountMainActivity.INSTENCE.initCircleView();
							if (UserInfo.getCurUserInfo(this) != null) {
								RequestData requestData = new RequestData(RequestData.SET_BUGSET);
								requestData.addNVP("budget",values.getAsString("bugset"));
								// insertTime reuses the updateDate stored locally, so the server
								// request and the local row carry one timestamp.
								requestData.addNVP("insertTime", budgetvalues.getAsLong("updateDate"));
								requestData.addNVP("accountBookUuid",mBookList.get(i).getUuid());
								requestData.addNVP("token",UserInfo.getCurUserInfo(this).getUserToken());
								requestData.addNVP("uuid", values.getAsString("bugsetuuid"));
								request(requestData);
							}
							// finish() only schedules closing, so the loop still goes on to the
							// remaining rows.
							finish();
						} else {
							// When the ACCOUNTBOOK write fails, no BUGSET row is touched and the
							// user is sent to MainActivity with showpage 1.
							showToast("设置失败，请稍后再试");
							startActivity(new Intent(this, MainActivity.class)
									.putExtra("showpage", 1));
							finish();
						}
					} else {
						// The book already has a budget, so only the bugset column changes, and
						// its BUGSET row is found by the stored bugsetuuid rather than inserted.
						ContentValues values = new ContentValues();
						values.put("bugset", tv_input.getText().toString());
						boolean isSuccess = dbManger.updateData("ACCOUNTBOOK",
								values, "_id=?",
								new String[] {mBookList.get(i).get_id() + "" });
						if (isSuccess) {
							ContentValues budgetvalues = new ContentValues();
							budgetvalues.put("budget",
									values.getAsString("bugset"));
							budgetvalues.put("month", -2);
							budgetvalues.put("personId", Utils.getUserId());
							budgetvalues.put("isUpdate", 0);
							budgetvalues.put("updateDate",
									System.currentTimeMillis());
							budgetvalues.put("updateState", 1);
							dbManger.updateData("BUGSET", budgetvalues,
									"uuid=?",
									new String[] {mBookList.get(i)
											.getBugsetuuid() });
							showToast("设置成功");
							MobclickAgent.onEvent(this, "budget");
							MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
							updateHistoryBugset(values, mBookList.get(i));
							AccountMainActivity.INSTENCE.initCircleView();
							// Unlike the insert branch, this branch opens MainActivity on page 1
							// before finishing.
							startActivity(new Intent(this, MainActivity.class)
									.putExtra("showpage", 1));
							if (UserInfo.getCurUserInfo(this) != null) {
								RequestData requestData = new RequestData(RequestData.UPDATE_BUGSET);
								requestData.addNVP("budget",values.getAsString("bugset"));
								requestData.addNVP("updateTime",budgetvalues.getAsLong("updateDate"));
								requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
								// Carries the existing uuid, which requestSuccess later matches
								// against ACCOUNTBOOK.bugsetuuid.
								requestData.addNVP("uuid",mBookList.get(i).getBugsetuuid());
								request(requestData);
							}
							finish();
						} else {
							showToast("设置失败，请稍后再试");
							startActivity(new Intent(this, MainActivity.class)
									.putExtra("showpage", 1));
							finish();
						}
					}
				}
			}
			// Reached after the loop even when no row changed, so pressing OK always closes the
			// screen.
			finish();

			break;
		case R.id.bugetset_tv_money:
			// The tag set in initDate is the row index, used here to reach that row's EditText.
			EditText tv_input = (EditText) mLin_main.getChildAt(
					(Integer) v.getTag()).findViewById(R.id.bugetset_et_input);
			tv_input.findFocus();
			tv_input.requestFocus();
			InputMethodManager imm = (InputMethodManager) tv_input
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(tv_input, 0);
			// Clears both the text and the hint, so the user starts from an empty field.
			tv_input.setText("");
			tv_input.setHint("");
			break;
		default:
			break;
		}
	}

	/**
	 * Only the book named "日常" gets history rows: twelve BUGSET inserts for months 1 to 12, each
	 * with the new budget. Without a logged-in user, personId falls back to 8888.
	 */
	private void setHistoryBugset(ContentValues values, AccountBookInfo mInfo) {
		BugsetDbManger dbManger = new BugsetDbManger(this);
		if (mInfo.getName().equals("日常")) {
			for (int i = 0; i < 12; i++) {
				ContentValues values2 = new ContentValues();
				values2.put(
						"personId",
						UserInfo.getCurUserInfo(this) == null ? 8888
								: UserInfo.getCurUserInfo(this).getId());
				values2.put("bookUuid", mInfo.getUuid());
				values2.put("createDate", System.currentTimeMillis());
				values2.put("month", i + 1);
				values2.put("budget", values.getAsString("bugset"));
				dbManger.insertData("BUGSET", values2);
			}
		}
	}

	/**
	 * For the "日常" book, overwrites budget and createDate on its BUGSET rows whose month is at
	 * least Utils.getCurMonth(), leaving earlier months as they were. personId uses the same 8888
	 * fallback as setHistoryBugset, so rows written without a user still match.
	 */
	private void updateHistoryBugset(ContentValues values, AccountBookInfo mInfo) {
		DbManger dbManger = new DbManger(this);
		if (mInfo.getName().equals("日常")) {
			ContentValues values2 = new ContentValues();
			values2.put("createDate", System.currentTimeMillis());
			values2.put("budget", values.getAsString("bugset"));
			dbManger.updateData("BUGSET", values2, "bookUuid=? and personId=? and month>=?",new String[]{mInfo.getUuid()+"",(UserInfo.getCurUserInfo(this) == null ? 8888: UserInfo.getCurUserInfo(this).getId())+"",Utils.getCurMonth()+""});
		}
	}
	
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		// Both request types are handled alike: result 0 with a non-empty data.uuid sets isUpdate
		// 1 on the ACCOUNTBOOK row whose bugsetuuid equals that uuid. A missing result field
		// throws JSONException, which is caught and printed, and super.requestSuccess still runs.
		try {
			if (requestId == RequestData.SET_BUGSET) {
				if (response.getInt("result") == 0) {
					String uuid = response.optJSONObject("data").optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?",new String[] { uuid });
					}
				}
			} else if (requestId == RequestData.UPDATE_BUGSET) {
				if (response.getInt("result") == 0) {
					String uuid = response.optJSONObject("data").optString("uuid");
					if (uuid != null && !"".equals(uuid)) {
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?",new String[] { uuid });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestId, response);
	}
}
