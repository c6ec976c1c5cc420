/*
 * Lets the user set the budget of the account book passed in the "AccountBookInfo" intent extra,
 * and shows spending for three earlier months unless the book is named "装修" or "出差". On confirm,
 * the trimmed amount is written to the book's ACCOUNTBOOK row. Then a BUGSET row with month -2 is
 * updated when the book already has a budget uuid, or inserted under a fresh uuid when it does
 * not, and a book named "日常" also gets per-month history rows. After the cached account book and
 * the main circle view are refreshed, a logged-in user's change is sent to the server, and
 * requestSuccess marks that BUGSET row as synced by setting isUpdate to 1.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BugetSetActivity extends BaseActivity implements View.OnClickListener{
	private TitleBarView mTitle;
	private LinearLayout mLin_month1,mLin_month2,mLin_month3;
	private TextView mTv_month1,mTv_month2,mTv_month3;
	private TextView mTv_money1,mTv_money2,mTv_money3;
	private TextView mTv_hint;
	private TextView mTv_three;
	private TextView mTv_moneyset;
	private EditText mEt_moneyset;
	private ImageView mIv_ok;
	private AccountBookInfo mInfo;
	private DbManger		dbManger;
	/**
	 * Month labels indexed 0 to 11, read by initDate with month values that have already been
	 * wrapped.
	 */
	private String months[]={"一月","二月","三月","四月","五月","六月","七月",
			"八月","九月","十月","十一月","十二月"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_budgetset);
		// initView must run first, because initDate writes into the views it looks up.
		initView();
		initDate();
	}

	private void initView() {
		mTitle=(TitleBarView)findViewById(R.id.bugetset_tv_title);
		mTitle.initTitle(true, "预算设置", false, "");

		mLin_month1=(LinearLayout) findViewById(R.id.bugetset_lin_threemonth1);
		mLin_month2=(LinearLayout) findViewById(R.id.bugetset_lin_threemonth2);
		mLin_month3=(LinearLayout) findViewById(R.id.bugetset_lin_threemonth3);

		mTv_month1=(TextView) findViewById(R.id.bugetset_tv_month1);
		mTv_month2=(TextView) findViewById(R.id.bugetset_tv_month2);
		mTv_month3=(TextView) findViewById(R.id.bugetset_tv_month3);

		mTv_money1=(TextView) findViewById(R.id.bugetset_tv_money1);
		mTv_money2=(TextView) findViewById(R.id.bugetset_tv_money2);
		mTv_money3=(TextView) findViewById(R.id.bugetset_tv_money3);

		mTv_hint=(TextView) findViewById(R.id.bugetset_tv_type);
		mTv_three=(TextView) findViewById(R.id.bugetset_tv_threemonth);
		mTv_moneyset=(TextView) findViewById(R.id.bugetset_tv_money);
		mEt_moneyset=(EditText) findViewById(R.id.bugetset_et_input);
		mIv_ok=(ImageView) findViewById(R.id.bugetset_iv_ok);
		mIv_ok.setOnClickListener(this);
		mTv_moneyset.setOnClickListener(this);
		// This DbManger is the one requestSuccess uses later to mark rows as synced.
		dbManger = new DbManger(this);
	}

	private void initDate() {
		// The launching intent must carry this extra, since its name is read straight away.
		mInfo=(AccountBookInfo) getIntent().getSerializableExtra("AccountBookInfo");
		String name=mInfo.getName();
		// Books named "装修" or "出差" hide the three-month spending rows; these two branches differ
		// only in the hint text.
		if(name.equals("装修")){		
			mTv_hint.setText("装修预算设置");
			mLin_month1.setVisibility(View.GONE);
			mLin_month2.setVisibility(View.GONE);
			mLin_month3.setVisibility(View.GONE);
			mTv_three.setVisibility(View.GONE);
		}else if(name.equals("出差")){
			mTv_hint.setText("出差预算设置");
			mLin_month1.setVisibility(View.GONE);
			mLin_month2.setVisibility(View.GONE);
			mLin_month3.setVisibility(View.GONE);
			mTv_three.setVisibility(View.GONE);
		}else{
			mTv_hint.setText(name+"预算设置");
			int curMorth=Utils.getCurMonth();
			int curYear=Utils.getCurYear();
			// Example: if getCurMonth() returns 1, then month1=0 shows "一月" and is queried as
			// month 1 of curYear, while month2=-1 wraps to 11 and month3=-2 wraps to 10, both in
			// curYear-1.
			int month1=curMorth-1;
			int month2=curMorth-2;
			int month3=curMorth-3;
			int year1=curYear;
			int year2=curYear;
			int year3=curYear;
			// Only values below zero wrap: 12 is added and the year drops by one.
			if(month1<0){
				month1+=12;
				year1-=1;
			}
			if(month2<0){
				month2+=12;
				year2-=1;
			}
			if(month3<0){
				month3+=12;
				year3-=1;
			}
			mTv_month1.setText(months[month1]);
			mTv_month2.setText(months[month2]);
			mTv_month3.setText(months[month3]);

			// This local AccountDbManger shadows the dbManger field only inside this branch;
			// getMonthCost receives the index plus 1.
			AccountDbManger dbManger = new AccountDbManger(this);
			mTv_money1.setText("¥"+Utils.formatMoney(dbManger.getMonthCost(year1, month1+1)+""));
			mTv_money2.setText("¥"+Utils.formatMoney(dbManger.getMonthCost(year2, month2+1)+""));
			mTv_money3.setText("¥"+Utils.formatMoney(dbManger.getMonthCost(year3, month3+1)+""));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bugetset_iv_ok:
			// This runs before the empty-input check, so "cleardate" is reset to 0 even when the
			// click is rejected.
			SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 0);
			if(mEt_moneyset.getText().toString().equals("")){
				showToast("请输入预算金额");
				return;
			}
			// A non-empty budget uuid on the book means a BUGSET row already exists and is
			// updated; otherwise a new row is inserted.
			if(mInfo.getBugsetuuid()!=null&&!"".equals(mInfo.getBugsetuuid())){
				//update
				ContentValues values=new ContentValues();
				values.put("bugset", mEt_moneyset.getText().toString().trim());
				// The BUGSET row is touched only if this ACCOUNTBOOK update reports success.
				boolean isSuccess=dbManger.updateData("ACCOUNTBOOK", values,
						"_id=?", new String[]{mInfo.get_id()+""});
				if(isSuccess){
					ContentValues budgetvalues=new ContentValues();
					budgetvalues.put("budget", values.getAsString("bugset"));
					// The book-level row uses month -2, while setHistoryBugset writes months 1 to
					// 12.
					budgetvalues.put("month", -2);
					budgetvalues.put("personId", Utils.getUserId());
					// isUpdate 0 leaves the row unsynced until requestSuccess sets it to 1.
					budgetvalues.put("isUpdate", 0);
					budgetvalues.put("updateDate", System.currentTimeMillis());
					budgetvalues.put("updateState", 1);//更新预算和历史预算
					dbManger.updateData("BUGSET", budgetvalues, "uuid=?", 
							new String[]{mInfo.getBugsetuuid()});
					MobclickAgent.onEvent(BugetSetActivity.this, "budget");
					showToast("设置成功");
					updateHistoryBugset(values);
					// Reloads the cached current account book and redraws the circle view on
					// AccountMainActivity's static instance, so both show the new budget.
					MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
					AccountMainActivity.INSTENCE.initCircleView();
					if(UserInfo.getCurUserInfo(this)!=null){
						RequestData requestData=new RequestData(RequestData.UPDATE_BUGSET);
						requestData.addNVP("budget", values.getAsString("bugset"));
						// Sends the same timestamp that was stored locally as updateDate.
						requestData.addNVP("updateTime", budgetvalues.getAsLong("updateDate"));
						requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
						requestData.addNVP("uuid",mInfo.getBugsetuuid());
						request(requestData);
					}
					// Unlike the insert path, success here closes without starting MainActivity.
					finish();
				}else{
					// On failure, both paths reopen MainActivity with showpage 1 before closing.
					showToast("设置失败，请稍后再试");
					startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
					finish();
				}
			}else{
				ContentValues values=new ContentValues();
				values.put("bugset", mEt_moneyset.getText().toString().trim());
				// The new uuid links the account book to the BUGSET row inserted below, and it is
				// sent to the server as that row's uuid.
				values.put("bugsetuuid", Utils.createUuid());
				boolean isSuccess=dbManger.updateData("ACCOUNTBOOK", values,
						"_id=?", new String[]{mInfo.get_id()+""});
				if(isSuccess){
					ContentValues budgetvalues=new ContentValues();
					budgetvalues.put("bookUuid", mInfo.getUuid());
					budgetvalues.put("uuid", values.getAsString("bugsetuuid"));
					budgetvalues.put("budget", values.getAsString("bugset"));
					budgetvalues.put("month", -2);
					budgetvalues.put("personId", Utils.getUserId());
					budgetvalues.put("isUpdate", 0);
					budgetvalues.put("createDate", System.currentTimeMillis());
					budgetvalues.put("updateDate", System.currentTimeMillis());
					budgetvalues.put("updateState", 0);//插入预算
					dbManger.insertData("BUGSET", budgetvalues);
					MobclickAgent.onEvent(BugetSetActivity.this, "budget");
					showToast("设置成功");
					setHistoryBugset(values);
					MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
					AccountMainActivity.INSTENCE.initCircleView();
					startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
					if(UserInfo.getCurUserInfo(this)!=null){
						RequestData requestData=new RequestData(RequestData.SET_BUGSET);
						requestData.addNVP("budget", budgetvalues.getAsString("budget"));
						requestData.addNVP("insertTime", budgetvalues.getAsLong("updateDate"));
						requestData.addNVP("accountBookUuid", mInfo.getUuid());
						requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
						requestData.addNVP("uuid", budgetvalues.getAsString("uuid"));
						request(requestData);
					}
					finish();
				}else{
					showToast("设置失败，请稍后再试");
					startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
					finish();
				}
			}
			break;
		case R.id.bugetset_tv_money:
			// Focuses the input, opens the soft keyboard on it, and clears both its text and its
			// hint.
			mEt_moneyset.findFocus();
			mEt_moneyset.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEt_moneyset.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEt_moneyset, 0);
			mEt_moneyset.setText("");
			mEt_moneyset.setHint("");
			break;
		}
	}
	
	/**
	 * 更新历史预算
	 * @param values 预算更新依据
	 */
	private void updateHistoryBugset(ContentValues values){
		// Only a book named "日常" has history rows. Rows for this book and person whose month is at
		// or after Utils.getCurMonth() get the new budget, a fresh createDate and isUpdate 1. The
		// person id falls back to "8888" when no user is logged in, the same fallback
		// setHistoryBugset uses.
		DbManger dbManger=new DbManger(this);
		if(mInfo.getName().equals("日常")){
			ContentValues values2=new ContentValues();
			values2.put("createDate", System.currentTimeMillis());//更新createdate
			values2.put("budget", values.getAsString("bugset"));//更新预算
			values2.put("isUpdate", 1);
			dbManger.updateData("BUGSET", values2, 
					"bookUuid=? and personId=? and month>=?", 
					new String[]{mInfo.getUuid()+"",UserInfo.getCurUserInfo(this)==null?8888+"":UserInfo.getCurUserInfo(this).getId()+"",Utils.getCurMonth()+""});
		}
	}
	
	/**
	 * 设置历史预算
	 * @param values 预算设置依据
	 */
	private void setHistoryBugset(ContentValues values){
		BugsetDbManger dbManger=new BugsetDbManger(this);
		if(mInfo.getName().equals("日常")){//只有日常才设置历史预算
			// Inserts twelve rows for months 1 to 12, all with the same budget and with isUpdate
			// already 1, unlike the book-level row.
			for(int i=0;i<12;i++){
				ContentValues values2=new ContentValues();
				values2.put("personId", UserInfo.getCurUserInfo(this)==null?8888:UserInfo.getCurUserInfo(this).getId());
				values2.put("bookUuid", mInfo.getUuid());
				values2.put("createDate", System.currentTimeMillis());
				values2.put("month", i+1);
				values2.put("budget", values.getAsString("bugset"));
				values2.put("isUpdate", 1);
				dbManger.insertData("BUGSET", values2);
			}
		}
	}
	
	@Override
	public void requestSuccess(int id, JSONObject response) {
		// 上传成功后把对应预算标记为已同步
		try {
			// Both request types are handled alike: a result of 0 with a non-empty uuid in data
			// marks that BUGSET row as synced. The uuid comes from the response, not from this
			// activity's state.
			if(id==RequestData.SET_BUGSET){
				if(response.getInt("result")==0){
					JSONObject object=response.optJSONObject("data");
					String uuid=object.optString("uuid");
					if(uuid!=null&&!"".equals(uuid)){
						ContentValues values2=new ContentValues();
						values2.put("isUpdate", 1);
						dbManger.updateData("BUGSET", values2, 
								"uuid=?", 
								new String[]{uuid});
					}
				}
			}else if(id==RequestData.UPDATE_BUGSET){
				if(response.getInt("result")==0){
					JSONObject object=response.optJSONObject("data");
					String uuid=object.optString("uuid");
					if(uuid!=null&&!"".equals(uuid)){
						ContentValues values2=new ContentValues();
						values2.put("isUpdate", 1);
						dbManger.updateData("BUGSET", values2, 
								"uuid=?", 
								new String[]{uuid});
					}
				}
			}
		} catch (JSONException e) {
			// A response that fails to parse is only logged, and super.requestSuccess still runs
			// afterwards.
			e.printStackTrace();
		}
		super.requestSuccess(id, response);
	}
}
