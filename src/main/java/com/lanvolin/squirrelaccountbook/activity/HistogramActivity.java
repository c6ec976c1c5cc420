/*
 * Shows per-category totals for the current month or week, for expense or income, as a vertical
 * stack of HistogramView bars. onCreate builds the views and loads one view of the data.
 * initAccount fetches one of four AccountDbManger category sums and adds to each row its share of
 * the total, the largest share and an image index. initDate rebuilds the bars from that list. The
 * week button's tag and the in/out label's text carry the current mode between clicks, and onClick
 * reads them to choose the next initDate call.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.HistogramView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @类名 HistogramActivity.java
 * @包名 com.lanvolin.squirrelaccountbook.activity
 * @功能 柱状图页面
 */
public class HistogramActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIv_back, mIv_week, mIv_pioChart;
	private LinearLayout mLin_main;
	private TextView mTv_inorout, mTv_title, mTv_hint;
	/**
	 * MONTH and OUT are both 0, and WEEK and IN are both 1, so the same numbers act as both kinds
	 * of flag; initDate(MONTH, OUT) in onCreate therefore loads month expense.
	 */
	private int MONTH = 0, WEEK = 1, OUT = 0, IN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histogram);
		initView();
		initDate(MONTH, OUT);
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.histogram_iv_back);
		mIv_pioChart = (ImageView) findViewById(R.id.histogram_iv_piechart);
		mIv_week = (ImageView) findViewById(R.id.histogram_iv_week);
		mLin_main = (LinearLayout) findViewById(R.id.histogram_lin_main);
		mTv_inorout = (TextView) findViewById(R.id.histogram_tv_inorout);
		mTv_title = (TextView) findViewById(R.id.histogram_tv_month);
		mTv_hint = (TextView) findViewById(R.id.histogram_tv_hint);

		mIv_back.setOnClickListener(this);
		mIv_pioChart.setOnClickListener(this);
		mIv_week.setOnClickListener(this);
		mTv_inorout.setOnClickListener(this);

		// 初始化以月为模式
		mIv_week.setTag(WEEK);

	}

	/**
	 * 
	 * @param outorin
	 *            0支出1收入
	 * @param monthorweek
	 *            0是月1是周
	 */
	private void initDate(int outorin, int monthorweek) {
		// Old bars are removed first because every call appends one new HistogramView per row.
		mLin_main.removeAllViews();
		String inorout = "";
		String week = "";
		if (outorin == OUT) {
			inorout = "支出";
		}
		if (outorin == IN) {
			inorout = "收入";
		}
		if (monthorweek == MONTH) {
			week = "本月";
		}
		if (monthorweek == WEEK) {
			week = "本周";
		}
		// The title joins period and type, for example "本月" followed by "支出".
		mTv_title.setText(week + inorout);

		List<MonthCollectInfo> list = initAccount(outorin, monthorweek);
		// A null list, which happens when no flag combination matched, or an empty list shows the
		// hint text instead of bars.
		if (list == null || list.size() == 0) {
			mTv_hint.setVisibility(View.VISIBLE);
		} else {
			mTv_hint.setVisibility(View.GONE);
			for (int i = 0; i < list.size(); i++) {
				HistogramView histogramView = new HistogramView(this);
				histogramView.initView(list.get(i));
				mLin_main.addView(histogramView);
			}
		}
	}

	/**
	 * 
	 * @param monthorweek
	 *            0月1周
	 * @说明 按本月/周查询按分类统计的各种分类的总额集合.
	 */
	private List<MonthCollectInfo> initAccount(int outorin, int monthorweek) {
		// The list stays null only if a flag is neither 0 nor 1.
		List<MonthCollectInfo> list = null;
		if (outorin == OUT && monthorweek == MONTH) {
			list = new AccountDbManger(this).getCategoryMonthCastSum();
		}
		if (outorin == IN && monthorweek == MONTH) {
			list = new AccountDbManger(this).getCategoryMonthInputSum();
		}
		if (outorin == OUT && monthorweek == WEEK) {
			list = new AccountDbManger(this).getCategoryWeekCastSum();
		}
		if (outorin == IN && monthorweek == WEEK) {
			list = new AccountDbManger(this).getCategoryWeekInputSum();
		}
		// Three passes are made. The first adds up all amounts. The second gives each row an image
		// index that cycles 0 to 8, so the tenth row gets 0 again, and finds the largest amount.
		// The third stores each row's fraction of the sum and the largest fraction. Example:
		// amounts 30, 50 and 20 give a sum of 100 and ratios 0.3, 0.5 and 0.2, with 0.5 stored as
		// the max on every row so each bar can scale against the biggest.
		if (list != null) {	
			double sum = 0;
			double notSortSum = 0;
			for (int i = 0; i < list.size(); i++) {
				sum += list.get(i).getMoney();
			}
			//拿到最大那一组的占比
			for (int i = 0; i < list.size(); i++) {		
				list.get(i).setImageType(i%9);
				// notSortSum starts at 0, so only a positive amount can raise it.
				if(list.get(i).getMoney()>notSortSum){
					notSortSum=list.get(i).getMoney();
				}
			}
			for (int i = 0; i < list.size(); i++) {			
				list.get(i).setRotio(list.get(i).getMoney()/sum);
				list.get(i).setMaxMoney(notSortSum/sum);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.histogram_iv_back:
			finish();
			break;
		// 饼状图按钮
		case R.id.histogram_iv_piechart:
			startActivity(new Intent(HistogramActivity.this,
					ChartActivity.class));
			MobclickAgent.onEvent(HistogramActivity.this, "piechartclick");
			break;
		// 周还是月的转换
		case R.id.histogram_iv_week:
			// Tag and icon are flipped first, and the checks below read the new tag.
			if ((Integer) mIv_week.getTag() == MONTH) {
				mIv_week.setTag(WEEK);
				mIv_week.setImageResource(R.drawable.week_button);
			} else {
				mIv_week.setTag(MONTH);
				mIv_week.setImageResource(R.drawable.month);
			}
			// Exactly one of the four checks matches when the label holds one of its two strings;
			// each check chooses the initDate arguments from the current label and the new tag.
			if (mTv_inorout.getText().toString().equals("支出")&& (Integer) mIv_week.getTag() == MONTH) {
				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出")&& (Integer) mIv_week.getTag() == WEEK) {
				initDate(IN, MONTH);
			}

			if (mTv_inorout.getText().toString().equals("收入")&& (Integer) mIv_week.getTag() == MONTH) {
				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入")&& (Integer) mIv_week.getTag() == WEEK) {
				initDate(OUT, MONTH);
			}
			// Records an analytics event for the period toggle.
			MobclickAgent.onEvent(HistogramActivity.this, "weekandmonth");
			break;
		// 按钮切换支出和收入
		case R.id.histogram_tv_inorout:
			// The label toggles; any text other than "收入" becomes "收入".
			if (mTv_inorout.getText().toString().equals("收入")) {
				mTv_inorout.setText("支出");
			} else {
				mTv_inorout.setText("收入");
			}
			// Same four-way choice as in the period toggle, read after the label has changed.
			if (mTv_inorout.getText().toString().equals("支出")&& (Integer) mIv_week.getTag() == MONTH) {
				initDate(IN, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("支出")&& (Integer) mIv_week.getTag() == WEEK) {
				initDate(IN, MONTH);
			}

			if (mTv_inorout.getText().toString().equals("收入")&& (Integer) mIv_week.getTag() == MONTH) {
				initDate(OUT, WEEK);
			}
			if (mTv_inorout.getText().toString().equals("收入")&& (Integer) mIv_week.getTag() == WEEK) {
				initDate(OUT, MONTH);
			}

			break;
		default:
			break;
		}
	}

}
