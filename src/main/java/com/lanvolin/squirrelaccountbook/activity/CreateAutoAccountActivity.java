/*
 * Lets the user create a new automatic bookkeeping entry or edit an existing one, with a monthly
 * or quarterly period day, a category and an amount. initView binds the views and, when an
 * AutoKeepAccountInfo arrives in the "info" extra, fills the form from it (edit mode). initDate
 * keeps the period label in step with the two check boxes and the calendar's selected day. onClick
 * switches which panel is shown and, on the bottom button, validates the input, writes an
 * AUTOACCOUNT row, sends it to the server if a user is logged in and starts a background task.
 * requestSuccess then flags the synced row.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarViewAdapter;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.myview.CalendarView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AutoSetAsyncTask;
import com.lanvolin.squirrelaccountbook.thread.AutoUpdateAsyncTask;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动记录新建或修改记账的页面
 * 
 */
public class CreateAutoAccountActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,OnAccountTypeViewClickListener {
	private TitleBarView mTitle;// 页面顶部标题控件
	private ImageView mIv_ok;// 底部完成按钮
	private AutoKeepAccountInfo info;// 自动记账条目实体类
	private TextView mTv_timebtn;// 页面周期的确认按钮
	private TextView mTv_typebtn;// 页面类别的确认按钮
	private EditText mEt_money;// 页面条目金额输入框
	private TextView mTv_typetext;// 页面条目的类别数据显示
	private TextView mTv_periodtext;// 页面条目的周期数据显示
	private TextView mTv_moneyhite;// 页面条目金额文字提示,是提示文字
	private LinearLayout mLin_period1;// 页面整个周期选择区域
	private LinearLayout mLin_period;// 页面总整个周期栏
	private LinearLayout mLin_type1;// 页面条整个类别选择区域
	private LinearLayout mLin_type;// 页面总整个类别栏
	private LinearLayout mLin_money;// 页面整个金额输入区域
	private CheckBox box1, box2;// 周期的两个选择，按月还是按季
	private CalendarView calendarView;// 周期计算的列表
	private View view;// 点击类别或金额时界面有布局变动，导致顶部栏显示不对，所加的填充块
	/**
	 * Set only when saving: "0" if box1 (monthly) is checked, "1" if box2 (quarterly) is checked,
	 * otherwise empty, and an empty value stops the save with the period prompt.
	 */
	private String timetype = "";// 保存记账后的周期类型
	private String timedate = "";// 保存记账后的周期日期
	/**
	 * Filled by OnAccountTypeViewClick or by the edit-mode prefill; if it is still empty when
	 * saving, the user is asked to pick a category.
	 */
	private String type = "";// 保存记账后的类别（名字）
	private String typeuuid = "";// 保存记账后的类别(UUID)
	private String money = "";// 保存的记账金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createautoaccount);
		initView();
		// Runs after initView because it needs box1, box2 and calendarView. In edit mode initView
		// has already called it once, so this call only recomputes the same label.
		initDate();
	}

	/**
	 * 初始化控件，控件的设置判断和初始化事件
	 */
	private void initView() {
		// 标题栏配置
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "新建自动记账", false, "");
		// 底部完成按钮
		mIv_ok = (ImageView) findViewById(R.id.bottom_btn_image);
		mIv_ok.setOnClickListener(this);
		// 周期的确认按钮
		mTv_timebtn = (TextView) findViewById(R.id.createauto_tv_period);
		// 类别的确认按钮
		mTv_typebtn = (TextView) findViewById(R.id.createauto_tv_type);
		// 金额输入框
		mEt_money = (EditText) findViewById(R.id.createauto_et_money);
		// 类别数据显示
		mTv_typetext = (TextView) findViewById(R.id.createauto_tv_typetext);
		// 周期数据显示
		mTv_periodtext = (TextView) findViewById(R.id.createauto_tv_periodtext);
		// 金额为空时的文字提示
		mTv_moneyhite = (TextView) findViewById(R.id.createauto_tv_hite);
		// 周期选择区域
		mLin_period1 = (LinearLayout) findViewById(R.id.createauto_lin_period1);
		// 周期总布局
		mLin_period = (LinearLayout) findViewById(R.id.createauto_lin_period);
		// 类别选择区域
		mLin_type1 = (LinearLayout) findViewById(R.id.createauto_lin_type1);
		// 类别总布局
		mLin_type = (LinearLayout) findViewById(R.id.createauto_lin_type);
		// 金额的输入总区域
		mLin_money = (LinearLayout) findViewById(R.id.createauto_lin_money);
		// 点击事件的注册
		mLin_money.setOnClickListener(this);
		mLin_period.setOnClickListener(this);
		mLin_type.setOnClickListener(this);
		mTv_moneyhite.setOnClickListener(this);
		// 焦点事件的注册，输入时会改变软键盘的调整方式
		mEt_money.setOnFocusChangeListener(this);
		// 周期区域的两个选择
		box1 = (CheckBox) ((RelativeLayout) mLin_period1.getChildAt(0))
				.getChildAt(1);
		// The check boxes are found by position: child 1 of the first and second RelativeLayout
		// children of the period area. The calendar is child 2, so reordering that layout breaks
		// these casts.
		box2 = (CheckBox) ((RelativeLayout) mLin_period1.getChildAt(1))
				.getChildAt(1);
		// These listeners are registered before the edit-mode setChecked calls below, so those
		// calls already go through onCheckedChanged and its mutual exclusion.
		box1.setOnCheckedChangeListener(this);
		box2.setOnCheckedChangeListener(this);
		// 周期的日期选择
		calendarView = (CalendarView) mLin_period1.getChildAt(2);
		// 类别的类型
		AccountTypeView typeview = (AccountTypeView) LayoutInflater.from(this)
				.inflate(R.layout.view_accounttype, null);
		// 类别视图的初始化
		typeview.initView("日常", 0);
		mLin_type1.addView(typeview);
		// 设置类别的注册接口
		AccountTypeAdapter.setAutoOnAccountTypeViewClickListener(this);
		view = findViewById(R.id.createauto_view_view1);
		// 接收传过来的对象，判断是新建还是修改
		info = (AutoKeepAccountInfo) getIntent().getSerializableExtra("info");
		// A null info means create mode. Otherwise the form is prefilled and the save step updates
		// the row with info's _id.
		if (info != null) {
			// 显示这个对象所包含的数据
			int day = 0;
			// 根据条目中的数据取日期数字
			if (info.getTime().substring(0, 2).equals("每月")) {
				box1.setChecked(true);
				day = Integer
						.parseInt(info.getTime().substring(
								info.getTime().indexOf("月") + 1,
								info.getTime().indexOf("日")));
			} else {
				box2.setChecked(true);
				day = Integer.parseInt(info.getTime().substring(
						info.getTime().indexOf("度") + 1,
						info.getTime().indexOf("日")));
			}
			// 给控件赋值
			calendarView.getAdapter().setSelDay(day);
			initDate();
			mTv_periodtext.setText(info.getTime());
			mTv_typetext.setText(info.getType_text());
			mEt_money.setText(info.getMoney());
			// Prefilling type and typeuuid lets an edit be saved without picking the category
			// again.
			type = info.getType_text();
			typeuuid = info.getType_uuid();

		}
	}

	/**
	 * 初始化一些日期的处理数据
	 */
	private void initDate() {
		// The two checks can both run, but onCheckedChanged keeps at most one box checked, so only
		// one label is written. For example, box1 checked with selected day "8" gives "每月8日".
		if (box1.isChecked() || box2.isChecked()) {
			mTv_timebtn.setText("确定");
			if (box1.isChecked())
				mTv_periodtext.setText("每月"
						+ calendarView.getAdapter().getSelDay() + "日");
			if (box2.isChecked())
				mTv_periodtext.setText("每季度(1,4,7,10月)"
						+ calendarView.getAdapter().getSelDay() + "日");
		} else {
			mTv_timebtn.setText("选择");
			mTv_periodtext.setText("选择周期");
		}
		// The callback is replaced on every call. It repeats the label logic above, using the day
		// string the adapter passes in.
		calendarView.getAdapter().setOnCalViewClickListener(
				new CalendarViewAdapter.SendDayDate() {

					@Override
					public void send(String str) {
						// 具体处理方法
						if (box1.isChecked() || box2.isChecked()) {
							mTv_timebtn.setText("确定");
							if (box1.isChecked())
								mTv_periodtext.setText("每月" + str + "日");
							if (box2.isChecked())
								mTv_periodtext.setText("每季度(1、4、7、10月)" + str
										+ "日");
						} else {
							mTv_timebtn.setText("选择");
							mTv_periodtext.setText("选择周期");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the open period row closes it and opens the category panel instead, moving the
		// user to the next step. The filler view stays hidden in both cases.
		case R.id.createauto_lin_period:// 点击周期的区域
			Utils.hideKey(this);
			if (mLin_period1.getVisibility() == View.GONE) {
				mLin_period1.setVisibility(View.VISIBLE);
				mLin_type1.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {
				mLin_period1.setVisibility(View.GONE);
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.createauto_tv_period:// 点击周期的确认
			if (mLin_period1.getVisibility() == View.VISIBLE) {
				mLin_period1.setVisibility(View.GONE);
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.createauto_lin_type:// 点击类别的区域
			Utils.hideKey(this);
			if (mLin_type1.getVisibility() == View.GONE) {
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
			} else {
				mLin_type1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				mLin_period1.setVisibility(View.GONE);
			}
			break;
		case R.id.createauto_tv_type:// 类别的确认按钮
			if (mLin_type1.getVisibility() == View.VISIBLE) {
				mLin_type1.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
			break;
		// Shows the filler view only when it is hidden, closing both selection panels. A second
		// tap changes nothing.
		case R.id.createauto_lin_money:// 金额输入的区域
			Utils.hideKey(this);
			if (view.getVisibility() == View.GONE) {
				mLin_type1.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.createauto_tv_hite:// 点击金额提示文字时弹出键盘
			Utils.showKey(mEt_money);
			break;
		case R.id.bottom_btn_image:// 底部完成按钮
			Utils.hideKey(this);
			// Reads the amount and the selected day before validating. The checks run in a fixed
			// order: period, then category, then amount.
			money = mEt_money.getText().toString();
			if (box1.isChecked()) {
				timetype = "0";
				timedate = calendarView.getAdapter().getSelDay();
			} else if (box2.isChecked()) {
				timetype = "1";
				timedate = calendarView.getAdapter().getSelDay();
			} else {
				timetype = "";
				// The day is read even when no box is checked, but an empty timetype still fails
				// the check below.
				timedate = calendarView.getAdapter().getSelDay();
			}
			if (!timetype.equals("") && !timedate.equals("")) {
				if (type.equals("")) {
					showToast("请选择类别");
					return;
				}
				if (money.equals("")) {
					showToast("请输入金额");
				} else {
					// Create path: isUpdate 0 marks the row as not yet confirmed by the server.
					// The uuid generated here is sent to the server, so requestSuccess can match
					// the row when the server echoes the uuid back.
					if (info == null) {// 新建的处理
						DbManger dbManger = new DbManger(this);
						ContentValues values = new ContentValues();
						values.put("timetype", timetype);
						values.put("timedate", timedate);
						values.put("isDel", 0);
						values.put("type", type);
						values.put("typeUuid", typeuuid);
						values.put("personId", Utils.getUserId());
						// The stored amount goes through Utils.formatMoney, while the server
						// request below sends the raw text.
						values.put("money", Utils.formatMoney(money));
						values.put("uuid", Utils.createUuid());
						values.put("isUpdate", 0);
						values.put("localCreateDate", System.currentTimeMillis());
						values.put("updateDate", System.currentTimeMillis());
						values.put("updateState", 0);
						boolean isSuccess = dbManger.insertData("AUTOACCOUNT", values);

						if (isSuccess) {
							if (UserInfo.getCurUserInfo(this) != null) {
								RequestData data = new RequestData(RequestData.NEW_AUTO_ACCOUNT);
								data.addNVP("cost", money);
								data.addNVP("categoryUuid", typeuuid);
								// The local code is inverted for the server: timetype "0"
								// (monthly) is sent as period 1, and "1" (quarterly) is sent as 0.
								data.addNVP("period", Integer.parseInt(timetype) == 0 ? 1 : 0);
								data.addNVP("day", timedate);
								data.addNVP("insertTime",
										values.getAsLong("localCreateDate"));
								data.addNVP("token", UserInfo
										.getCurUserInfo(this).getUserToken());
								data.addNVP("uuid", values.getAsString("uuid"));
								// The reply arrives later in requestSuccess, which flags the row
								// as synced.
								request(data);
							}
							showToast("新建成功");
							// The background task receives the same values that were inserted,
							// including the generated uuid.
							new AutoSetAsyncTask(this).execute(values);
							finish();
						} else {
							showToast("新建失败，请稍后再试");
							finish();
						}

					} else {// 修改的处理
						// Edit path: updateState is 1 instead of 0, no new uuid is written so the
						// row keeps its own, and localCreateDate is reset to now.
						DbManger dbManger = new DbManger(this);
						ContentValues values = new ContentValues();
						values.put("timetype", timetype);
						values.put("timedate", timedate);
						values.put("isDel", 0);
						values.put("type", type);
						values.put("typeUuid", typeuuid);
						values.put("personId", Utils.getUserId());
						values.put("localCreateDate", System.currentTimeMillis());
						values.put("money", Utils.formatMoney(money));
						values.put("isUpdate", 0);
						values.put("updateDate", System.currentTimeMillis());
						values.put("updateState", 1);
						boolean isSuccess = dbManger.updateData("AUTOACCOUNT", values,
								"_id=?", new String[] { info.get_id() + "" });

						// Unlike create, the server request is sent whether or not the local
						// update succeeded. It is matched by the entry's existing uuid.
						if (UserInfo.getCurUserInfo(this) != null) {
							RequestData data = new RequestData(RequestData.MODIFY_AUTO_ACCOUNT);
							data.addNVP("cost", money);
							data.addNVP("categoryUuid", typeuuid);
							data.addNVP("period",
									Integer.parseInt(timetype) == 0 ? 1 : 0);
							data.addNVP("day", timedate);
							data.addNVP("updateTime",
									System.currentTimeMillis());
							data.addNVP("token", UserInfo
									.getCurUserInfo(CreateAutoAccountActivity.this)
									.getUserToken());
							data.addNVP("uuid", info.getUuid());
							request(data);
						}

						if (isSuccess) {
							showToast("修改成功");
							// The task gets both the new values and the entry as it was before
							// editing.
							new AutoUpdateAsyncTask(this, values, info)
									.execute();
							finish();
						} else {
							showToast("修改失败，请稍后再试");
							finish();
						}

					}
					// 重置cleardate为0
					SharePreferenceHelp.getInstance(CreateAutoAccountActivity.this).setIntValue("cleardate", 0);
				}
			} else {
				showToast("请选择周期");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 后台访问回调方法.
	 * 
	 * @param requestId
	 *            请求id.
	 * @param response
	 *            服务器返回数据.
	 */
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		// Both request kinds are handled the same way. When result is 0, the row whose uuid
		// matches data.uuid gets isUpdate = 1. A missing result makes getInt throw, which is
		// caught and printed.
		if (requestId == RequestData.NEW_AUTO_ACCOUNT) {
			try {
				if (response.getInt("result") == 0) {
					JSONObject json = response.optJSONObject("data");
					String uuid = json.optString("uuid");
					if (uuid != null && !uuid.equals("")) {
						DbManger dbManger = new DbManger(this);
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("AUTOACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestId == RequestData.MODIFY_AUTO_ACCOUNT) {
			try {
				if (response.getInt("result") == 0) {
					JSONObject json = response.optJSONObject("data");
					String uuid = json.optString("uuid");
					if (uuid != null && !uuid.equals("")) {
						DbManger dbManger = new DbManger(this);
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("AUTOACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The base class callback is called after the local flag update.
		super.requestSuccess(requestId, response);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two boxes mutually exclusive. Unchecking the other box calls back into this
		// method for that box, so initDate may run twice, and either way the label ends up
		// matching the checked box.
		if (buttonView == box1) {
			if (box1.isChecked()) {
				box2.setChecked(false);
				initDate();
			} else {
				initDate();
			}
		}
		if (buttonView == box2) {
			if (box2.isChecked()) {
				box1.setChecked(false);
				initDate();
			} else {
				initDate();
			}
		}

	}

	@Override
	public void OnAccountTypeViewClick(CategoryInfo category) {
		type = category.getName();
		typeuuid = category.getUuId();
		// An empty category name resets the button and the label to their prompt text.
		if (type.equals("")) {
			mTv_typebtn.setText("选择");
			mTv_typetext.setText("选择类别");
		} else {
			mTv_typebtn.setText("确定");
			mTv_typetext.setText(type);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While the amount field has focus, the window resizes so the input stays above the
		// keyboard. Otherwise it pans.
		if (hasFocus) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

	}
}
