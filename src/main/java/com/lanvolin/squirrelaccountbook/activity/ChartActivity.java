/*
 * Shows the category breakdown of expense or income for one month, or for the current week, of the
 * charted account book as a pie chart and a row of histogram bars. Navigation and toggle clicks
 * change mYear, mMonth, mCalendar, CUR_IO and CUR_WM, then call initDate. initDate reloads the
 * category sums through initAccount, sorts them, rebuilds both charts, and refreshes the titles
 * and arrow states. The shared list feeds the pie slices, the bars and the selection callback. A
 * bar's tag is its index in that list, so all three must be rebuilt from the same list together.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.HistogramView1;
import com.lanvolin.squirrelaccountbook.utils.ShowPopUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.OnPieChartItemSelectedLinstener;
import com.lanvolin.squirrelaccountbook.view.PieChartView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ChartActivity extends BaseActivity implements android.view.View.OnClickListener, OnPieChartItemSelectedLinstener {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
	 * older instance's teardown cannot wipe a newer one.
	 */
	public static ChartActivity INSTENCE;

	private PieChartView pieChart;
	private TextView textInfo;
	private ImageView mIv_left, mIv_rong;
	private ImageView mIv_week, mIv_right;
	private TextView mTv_back, mTv_inorout, mTv_text, mTv_monthcast, mTv_month, mTv_book;

	/**
	 * Titles for months other than the current and previous ones; indexed by mMonth - 1, so mMonth
	 * must stay within 1 to 12.
	 */
	private String[] months = {"一月","二月", "三月", "四月", "五月", "六月","七月", "八月", "九月",
			"十月", "十一月", "十二月" };

	private int CUR_WM = 0;// (0:月,1:周)
	private int CUR_IO = 0;// (0:支出,1:收入)

	private int mYear;
	/**
	 * 1-based month (1 to 12), unlike Calendar.MONTH; every write back to mCalendar subtracts 1
	 * again.
	 */
	private int mMonth;
	/**
	 * Both flags are recomputed in refrchData from the book's earliest and latest record times;
	 * when one is false, that arrow shows a toast instead of moving.
	 */
	private boolean isLeftClick = true;// 可以左右移动
	private boolean isRightClick = true;
	private LinearLayout mLin_histogram;// 直方图

	/**
	 * Replaced in initView with a quarter of the screen width.
	 */
	private int radius = 320;
	private List<MonthCollectInfo> list = new ArrayList<MonthCollectInfo>();

	/**
	 * Anchor date for the shown month; arrow navigation sets it to the 1st of the target month.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	private AccountDbManger dbManger;
	private PopupWindow popupWindow;// 选择账本

	/**
	 * Epoch milliseconds, compared directly against mCalendar.getTimeInMillis() in refrchData.
	 */
	private long minTime, maxTime;// 账本的最小最大记账时间

	/**
	 * Book whose records are charted; seeded from MeApplication.CURRECTACCOUNTBOOK in initView,
	 * and its name is written to mTv_book on every initDate.
	 */
	public static AccountBookInfo CURRECTCHARTACCOUNTBOOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		INSTENCE = this;
		initView();
		// initView must run first, because initDate uses the views, dbManger, mYear and mMonth
		// that it sets up.
		initDate();
	}

	private void initView() {
		dbManger = new AccountDbManger(this);
		CURRECTCHARTACCOUNTBOOK = MeApplication.CURRECTACCOUNTBOOK;
		pieChart = (PieChartView) findViewById(R.id.parbar_view);
		textInfo = (TextView) findViewById(R.id.chart_tv_iteminfo);
		radius = Utils.getScannerWidth(this) / 4;
		mTv_back = (TextView) findViewById(R.id.chart_tv_back);
		mIv_week = (ImageView) findViewById(R.id.chart_iv_week);
		mIv_left = (ImageView) findViewById(R.id.chart_iv_leftmonth);
		mIv_rong = (ImageView) findViewById(R.id.chart_iv_rong360);
		mIv_right = (ImageView) findViewById(R.id.chart_iv_rightmonth);
		mTv_inorout = (TextView) findViewById(R.id.chart_tv_inorout);
		mTv_text = (TextView) findViewById(R.id.chart_tv_text);
		mTv_monthcast = (TextView) findViewById(R.id.chart_tv_cast);
		mTv_month = (TextView) findViewById(R.id.chart_tv_month);
		mLin_histogram = (LinearLayout) findViewById(R.id.chart_lin_hischart);
		mTv_book = (TextView) findViewById(R.id.chart_tv_book);

		mTv_back.setOnClickListener(this);
		mIv_week.setOnClickListener(this);
		mTv_inorout.setOnClickListener(this);
		mIv_rong.setOnClickListener(this);
		mTv_month.setOnClickListener(this);
		mIv_left.setOnClickListener(this);
		mIv_right.setOnClickListener(this);
		mTv_book.setOnClickListener(this);// 选择账本
		mLin_histogram.setOnClickListener(this);// 直方图页

		// Read once here and again on every refrchData.
		minTime = dbManger.getMinLocalCreateTime(CURRECTCHARTACCOUNTBOOK);// 获取最小时间
		maxTime = dbManger.getMaxLocalCreateTime(CURRECTCHARTACCOUNTBOOK);// 获取最大时间

		mYear = mCalendar.get(Calendar.YEAR);// 获取日历中的年
		mMonth = mCalendar.get(Calendar.MONTH) + 1;// 获取日历中的月 (Calendar.MONTH 为 0-11)

		mTv_month.setText("本月支出");

	}

	/**
	 * Builds parallel arrays of slice sizes and colors from list, where each size is the item's
	 * share of the total; for example, sums of 30 and 10 give 0.75 and 0.25. An empty list gets
	 * one grey slice of size 1 so the pie still draws.
	 */
	private void initPieChart() {
		double sum = 0;
		String myColors[] = new String[list.size()];
		float myItems[] = new float[list.size()];

		// With no data, the placeholder total text is chosen from the current toggle label.
		if (myItems.length == 0) {
			pieChart.setVisibility(View.VISIBLE);
			myColors = new String[1];
			myItems = new float[1];
			myColors[0] = "#cccccc";
			myItems[0] = 1;
			if (mTv_inorout.getText().toString().equals("支出")) {
				mTv_monthcast.setText("没赚钱");
			} else {
				mTv_monthcast.setText("没花钱");
			}
		} else {
			pieChart.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				sum += list.get(i).getMoney();
			}
			mTv_monthcast.setText(Utils.formatMoney(sum + ""));
			for (int i = 0; i < list.size(); i++) {
				// imageType holds the item's index from before sorting, so a category keeps its
				// color after Collections.sort reorders the list; the palette needs at least as
				// many entries as there are categories.
				myColors[i] = colors[list.get(i).getImageType()];
				myItems[i] = (float) ((list.get(i).getMoney()) / sum);// 按比例计算
			}

		}

		// 设置颜色大小,必须与数据大小对应
		pieChart.setAnimEnabled(true);// 设置动画可见
		pieChart.setItemsSizes(myItems);// 每个数据比例
		pieChart.setItemsColors(myColors);// 每个数据块颜色
		pieChart.setRotateSpeed(2);
		pieChart.setRaduis(radius);// 设置饼图半径
		pieChart.setStrokeWidth(0);// 设置边缘宽度
		pieChart.setStrokeColor("#fff");
		pieChart.setSeparateDistence(0);// 设置每个模块的分离距离
		pieChart.setRotateSpeed(10);// 设置旋转速度

		// Slice selection reports back through onPieChartItemSelected.
		pieChart.setOnItemSelectedListener(this);
	}

	/**
	 * Adds one HistogramView1 per list item; mLin_histogram has to be emptied beforehand, which
	 * initDate does with removeAllViews.
	 */
	private void initHistogramView() {
		for (int i = 0; i < list.size(); i++) {
			HistogramView1 mhistoView1 = new HistogramView1(this);
			mhistoView1.initView(list.get(i));
			mLin_histogram.addView(mhistoView1);// 直方图
			// The tag is the item's position in the sorted list, the same index as its pie slice,
			// so clicking a bar selects that slice.
			mhistoView1.setTag(i);
			mhistoView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pieChart.setShowItem((Integer) (v.getTag()), pieChart.isAnimEnabled(), true);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chart_tv_back:
			finish();
			break;
		case R.id.chart_tv_book:
			popupWindow = ShowPopUtil.showBookSelect(this, mTv_book);
			break;
		// Steps back one month, wrapping month 1 of year Y to month 12 of year Y-1, and sets the
		// calendar to the 1st with the 0-based month.
		case R.id.chart_iv_leftmonth:// 左月
			if (isLeftClick) {
				mMonth = mMonth - 1;
				if (mMonth == 0) {
					mMonth = 12;
					mYear -= 1;
				}
				mCalendar.set(mYear, mMonth - 1, 1);
				initDate();
			} else {
				Toast.makeText(ChartActivity.this, "亲，前面没有帐了...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Resets to the current month in monthly expense mode, setting the label to 收入 together
		// with CUR_IO = 0, the same pairing the income/expense toggle uses.
		case R.id.chart_tv_month:// 切回当前月
			mCalendar = Calendar.getInstance();
			mYear = mCalendar.get(Calendar.YEAR);// 年
			mMonth = mCalendar.get(Calendar.MONTH) + 1;// 月
			CUR_IO = 0;
			CUR_WM = 0;
			mTv_inorout.setText("收入");
			mIv_week.setImageResource(R.drawable.week_button);
			initDate();
			break;
		// Mirror of the left arrow: month 12 of year Y wraps to month 1 of year Y+1.
		case R.id.chart_iv_rightmonth:// 右月
			if (isRightClick) {
				mMonth = mMonth + 1;
				if (mMonth == 13) {
					mMonth = 1;
					mYear += 1;
				}
				mCalendar.set(mYear, mMonth - 1, 1);// 把日历中的月+1,
				initDate();
			} else {
				Toast.makeText(ChartActivity.this, "亲，后面没有帐了...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.chart_iv_rong360:
			startActivity(new Intent(this, HomeRong360Activity.class).putExtra("startfrom", 1));
			break;
		case R.id.chart_lin_hischart:
			startActivity(new Intent(this, HistogramActivity.class));
			break;
		// Flips CUR_IO between expense (0) and income (1); the label always shows the other mode's
		// name, and refrchData and initPieChart read it back.
		case R.id.chart_tv_inorout:
			if (CUR_IO == 0) {
				CUR_IO = 1;
				mTv_inorout.setText("支出");
			} else {
				CUR_IO = 0;
				mTv_inorout.setText("收入");
			}
			initDate();
			break;
		// Switches CUR_WM between month (0) and week (1) and swaps the icon, then records an
		// analytics event for every toggle.
		case R.id.chart_iv_week:// 切换周月
			if (CUR_WM == 0) {// 月
				CUR_WM = 1;
				mIv_week.setImageResource(R.drawable.month);
			} else {// 周
				CUR_WM = 0;
				mIv_week.setImageResource(R.drawable.week_button);
			}
			initDate();

			MobclickAgent.onEvent(this, "weekandmonth");
			break;
		default:
			break;
		}
	}


	/**
	 * Reloads the book's time bounds and sets the title: this month, last month, or the year plus
	 * the month name. It enables each arrow only while the shown month is strictly inside the
	 * bounds when compared by year and month.
	 */
	private void refrchData() {

		minTime = dbManger.getMinLocalCreateTime(CURRECTCHARTACCOUNTBOOK);// 刷新最小时间
		maxTime = dbManger.getMaxLocalCreateTime(CURRECTCHARTACCOUNTBOOK);// 刷新最大时间

		// 月的标题问题
		if ((mYear == Utils.getCurYear())
				&& (mMonth == Utils.getCurMonth())) {
			if (mTv_inorout.getText().toString().equals("收入")) {
				mTv_month.setText("本月支出");
			} else {
				mTv_month.setText("本月收入");
			}
		} else if ((mYear == Utils.getCurYear())
				&& (mMonth == Utils.getCurMonth()-1)) {
			if (mTv_inorout.getText().toString().equals("收入")) {
				mTv_month.setText("上月支出");
			} else {
				mTv_month.setText("上月收入");
			}
		} else {
			// Also reached for the previous month when the current month is 1, because
			// getCurMonth() - 1 is then 0 and the year differs; for example, month 12 of last year
			// shows as the year plus 十二月.
			mTv_month.setText(mYear + " " + months[mMonth - 1]);
		}

		// Left is disabled when the shown month formats to the same year-month as the earliest
		// record, or when the earliest record lies after the start of the shown month.
		if (((Utils.ym.format(new Date(mCalendar.getTimeInMillis())).equals(Utils.ym.format( new Date(minTime)))) || (minTime > mCalendar.getTimeInMillis()))) {
			isLeftClick = false;
			mIv_left.setImageResource(R.drawable.arrow_left_gray);
		} else {
			isLeftClick = true;
			mIv_left.setImageResource(R.drawable.arrow_left);
		}

		// Right is disabled when the shown month matches the latest record's year-month, or when
		// the latest record is older than the start of the shown month.
		if (((Utils.ym.format(new Date(mCalendar.getTimeInMillis())).equals(Utils.ym.format( new Date(maxTime)))) || (maxTime < mCalendar.getTimeInMillis()))) {
			isRightClick = false;
			mIv_right.setImageResource(R.drawable.arrow_right_gray);
		} else {
			isRightClick = true;
			mIv_right.setImageResource(R.drawable.arrow_right);
		}

	}

	private void refrchView() {
		// Runs after refrchData, so in week mode this title replaces the month title. The arrows
		// are hidden because the week queries in initAccount take no date.
		if (CUR_WM == 1) {
			if (CUR_IO == 0) {// 支出
				mTv_month.setText("本周支出");
			} else {
				mTv_month.setText("本周收入");// 收入
			}
			mIv_left.setVisibility(View.INVISIBLE);
			mIv_right.setVisibility(View.INVISIBLE);
		} else {
			mTv_month.setVisibility(View.VISIBLE);
			mIv_left.setVisibility(View.VISIBLE);
			mIv_right.setVisibility(View.VISIBLE);
		}

		// The week toggle is offered only while the shown month is the current month.
		if (Utils.ym.format(new Date()).equals(Utils.ym.format(mCalendar.getTime()))) {
			mIv_week.setVisibility(View.VISIBLE);
		} else {
			mIv_week.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the whole screen from the current state after any change. The list is reloaded and
	 * sorted before either chart reads it, and the old bars are removed first so they do not pile
	 * up.
	 */
	public void initDate() {
		// 设置数据项
		list.clear();
		mLin_histogram.removeAllViews();
		// Sorting uses MonthCollectInfo's natural ordering; pie indexes and bar tags both follow
		// this sorted order.
		list = initAccount();

		// 对集合进行排序(大小)
		Collections.sort(list);
		String text = "";

		if (CUR_IO == 0) {
			text = "支出总额";
		}

		if (CUR_IO == 1) {
			text = "收入总额";
		}

		mTv_text.setText(text);
		// Cleared so that initPieChart can write the new total or the placeholder.
		mTv_monthcast.setText("");

		initPieChart();// 初始化饼状图
		initHistogramView();// 初始化直方图

		// Hides the previous selection's text until a new slice is selected.
		textInfo.setVisibility(View.GONE);

		refrchData();// 刷新年月空数据
		refrchView();// 刷新年月空视图

		mTv_book.setText(CURRECTCHARTACCOUNTBOOK.getName());

		// Closes the book picker if it is still open.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * Palette indexed by each item's imageType, which is its index in the query result.
	 */
	private String[] colors = {"#cb1b45", "#d1c0a5","#ffc408","#51a8dd","#f4a7b9","#a5dee4"
			, "#bf6766", "#ddd23b", "#fedfe1","#fb966e","#e8b647","#f75c2f"
			, "#fad689", "#a5a051", "#0089a7", "#dda52d", "#f7acbc", "#c37e00", "#65c294", "#444693"
			, "#53261f", "#fdb933", "#00a6ac", "#999d9c", "#c63c26", "#ef5b9c", "#c37e00", "#73b9a2"
			, "#2b4490", "#f15a22", "#d3c6a6", "#78cdd1", "#a1a3a6", "#f3715c", "#feeeed", "#e0861a"
			, "#72baa7", "#2a5caa", "#b4533c", "#c7a252", "#008792", "#9d9087", "#a7573b", "#f05b72"
			, "#ffce7b", "#005344", "#224b8f", "#84331f", "#dec674", "#94d6da", "#8a8c8e", "#aa2116"
			, "#f15b6c", "#fcaf17", "#122e29", "#003a6c", "#f47a55", "#b69968", "#afdfe4", "#74787c"
			, "#b64533", "#f8aba6", "#ba8448", "#293047", "#102b6a", "#f15a22", "#c1a173", "#5e7c85"
			, "#7c8577", "#b54334", "#f69c9f", "#896a45", "#00ae9d", "#426ab3", "#f3704b", "#dbce8f"
			, "#76becc", "#72777b", "#853f04", "#f58f98", "#76624c", "#508a88", "#46485f", "#da765b"
			, "#ffd400", "#90d7ec", "#77787b", "#840228", "#ca8687", "#6d5826", "#70a19f", "#4e72b8"
			, "#c85d44", "#ffd400", "#009ad6", "#4f5555", "#7a1723", "#f391a9", "#ffc20e", "#50b7c1"
			, "#181d4b", "#ae5039", "#ffe600", "#145b7d", "#6c4c49", "#a03939", "#bd6758", "#56452d"
			, "#74905d", "#1a2933", "#6a3427", "#f0dc70", "#11264f", "#563624", "#8a2e3b", "#d71345"
			, "#96582a", "#cde6c7", "#121a2a", "#8f4b38", "#fcf16e", "#7bbfea", "#3e4145", "#8e453f"
			, "#d64f44", "#705628", "#1d953f", "#0c212b", "#8e3e1f", "#decb00", "#33a3dc", "#3c3645"
			, "#8f4b4a", "#d93a49", "#4a3113", "#77ac98", "#6a6da9", "#f36c21", "#cbc547", "#228fbd"
			, "#464547", "#892f1b", "#b3424a", "#412f1f", "#007d65", "#585eaa", "#b4532a", "#6e6b41"
			, "#2468a2", "#130c0e", "#6b2c25", "#c76968", "#845538", "#84bf96", "#494e8f", "#b7704f"
			, "#596032", "#2570a1", "#281f1d", "#733a31", "#bb505d", "#8e7437", "#45b97c", "#afb4db"
			, "#de773f", "#525f42", "#2585a6", "#2f271d", "#54211d", "#987165", "#69541b", "#225a1f"
			, "#9b95c9", "#c99979", "#5f5d46", "#1b315e", "#1d1626", "#78331e", "#ac6767", "#d5c59f"
			, "#367459", "#6950a1", "#deab8a", "#817936", "#63434f", "#f58220", "#5c7a29", "#973c3f"
			, "#cd9a5b", "#007947", "#6f60aa", "#fedcbd", "#7f7522", "#7d5886", "#843900", "#bed742"
			, "#b22c46", "#cd9a5b", "#40835e", "#867892", "#f47920", "#80752c", "#401c44", "#905d1d"
			, "#7fb80e", "#a7324a", "#b36d41", "#2b6447", "#918597", "#905a3d", "#87843b", "#472d56"
			, "#8a5d19", "#a3cf62", "#aa363d", "#df9464", "#005831", "#6f6d85", "#8f4b2e", "#726930"
			, "#45224a", "#8c531b", "#769149", "#ed1941", "#b76f40", "#006c54", "#594c6d", "#87481f"
			, "#454926", "#411445", "#826858", "#6d8346", "#f26522", "#ad8b3d", "#375830", "#694d9f"
			, "#5f3c23", "#2e3a1f", "#4b2f3d", "#64492b", "#78a355", "#d2553d", "#dea32c", "#274d3d"
			, "#6f599c", "#6b473c", "#4d4f36", "#402e4c", "#ae6642", "#abc88b", "#b4534b", "#d1923f"
			, "#375830", "#8552a1", "#faa755", "#b7ba6b", "#c77eb5", "#f173ac", "#ea66a6", "#ef4136"
			,"#c88400","#27342b","#543044","#fab27b","#b2d235"};


	/**
	 * Picks one of four category-sum queries from CUR_IO and CUR_WM; month queries get mCalendar's
	 * year and 1-based month as strings. Each item then gets imageType set to its query index,
	 * rotio set to money / sum, and maxMoney set to the largest money / sum. For example, 60, 30
	 * and 10 give ratios 0.6, 0.3 and 0.1, with maxMoney 0.6 on every item.
	 */
	private List<MonthCollectInfo> initAccount() {
		List<MonthCollectInfo> list = null;
		if (CUR_IO == 0 && CUR_WM == 0) {
			// 月支出账单
			list=dbManger.getCategoryMonthCastSum(mCalendar.get(Calendar.YEAR)+"", (mCalendar.get(Calendar.MONTH) + 1) + "");
		}

		if (CUR_IO == 1 && CUR_WM == 0) {
			// 月收入账单
			list = dbManger.getCategoryMonthInputSum(mCalendar.get(Calendar.YEAR)+"", (mCalendar.get(Calendar.MONTH) + 1) + "");
		}

		if (CUR_IO == 0 && CUR_WM == 1) {
			// 周支出账单
			list = dbManger.getCategoryWeekCastSum();
		}

		if (CUR_IO == 1 && CUR_WM == 1) {
			// 周收入账单
			list = dbManger.getCategoryWeekInputSum();
		}

		if (list != null) {
			double sum = 0;
			double maxDouble = 0;
			for (int i = 0; i < list.size(); i++) {
				sum += list.get(i).getMoney();
				// Index before sorting; it later picks the item's color.
				list.get(i).setImageType(i);
				//最大比例
				if(list.get(i).getMoney()>maxDouble){
					maxDouble=list.get(i).getMoney();
				}
			}
			//比例计算
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setRotio((list.get(i).getMoney() / sum));
				list.get(i).setMaxMoney(maxDouble / sum);
			}

		}

		return list;
	}

	/**
	 * Shows the selected category's name and its rate, fading the text in over three times the
	 * pie's rotate time. When isFreePart is true, the previous text is kept but is still shown and
	 * animated.
	 */
	@Override
	public void onPieChartItemSelected(PieChartView pieChart, int index,
			String color, float size, float rate, boolean isFreePart,
			float rotateTime) {
		if ((list.size() == 0) || (list == null)) {

		} else {
			if (!isFreePart) {
				textInfo.setText("   " + list.get(index).getType() + "\n"
						+ Utils.formatDouble(rate));
			}
			textInfo.setVisibility(View.VISIBLE);

			Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);// 从0.1(透明)到1(不透明)
			myAnimation_Alpha.setDuration((int) (rotateTime * 3));
			textInfo.startAnimation(myAnimation_Alpha);
		}

	}

	@Override
	protected void onDestroy() {
		if (INSTENCE == this) {
			INSTENCE = null;
		}
		super.onDestroy();
	}


}
