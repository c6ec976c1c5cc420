/*
 * Tests the pie chart and histogram screens on a fixed set of records. openChart writes five
 * records, launches the main screen and follows its chart button into the ChartActivity every test
 * then drives. text and bars flatten views into strings, so a whole table compares in one
 * assertion. The expected values follow from the records: this month's 日常 expenses are 30 and 20,
 * totalling 50; income is a single 100; last month holds only the 50 record; 装修 holds the 800
 * record.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ChartActivity;
import com.lanvolin.squirrelaccountbook.activity.HistogramActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static com.lanvolin.squirrelaccountbook.MainScreenTest.lastMonth;
import static com.lanvolin.squirrelaccountbook.MainScreenTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 25 (shared/jobs.md): the category pie chart and the histogram. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private ChartActivity chart;

	/** Three expense categories and an income over two months, a record in 装修; then the main screen's chart button. */
	@Before
	public void openChart() throws Exception {
		// The main screen's date and book are static fields set before launch, so the chart opens
		// on this month; the expected bars show that BOOK_TYPE 0 selects the 日常 records.
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		MeApplication.BOOK_TYPE = 0;
		long now = System.currentTimeMillis();
		record("日常", "餐饮", 0, "30.00", now);
		record("日常", "交通", 0, "20.00", now);
		record("日常", "工资", 1, "100.00", now);
		record("日常", "零食", 0, "50.00", lastMonth());
		record("装修", "沙发", 0, "800.00", now);
		MainActivity main = AppHost.launchMain();
		// The chart icon sits on the child page, but the started intent is read from main, which
		// is where the child's start is recorded.
		AccountMainActivity.INSTENCE.findViewById(R.id.main_iv_table).performClick();
		chart = Robolectric.buildActivity(ChartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The bar rows under the pie: "category amount share". */
	private String bars() {
		LinearLayout rows = (LinearLayout) chart.findViewById(R.id.chart_lin_hischart);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// The two amount views and the two share views are joined with no space between them,
			// so a row reads like 餐饮 30.00 60.00%.
			sb.append(((TextView) row.findViewById(R.id.his1_tv_typetext)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.his1_tv_money1)).getText())
					.append(((TextView) row.findViewById(R.id.his1_tv_money2)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.his1_tv_radio1)).getText())
					.append(((TextView) row.findViewById(R.id.his1_tv_radio2)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void job24_pieByCategory_thenIncome_week_otherBook() {
		assertEquals("本月支出", text(chart, R.id.chart_tv_month));
		assertEquals("50.00", text(chart, R.id.chart_tv_cast));
		// Each share is taken of the shown total: 30/50 = 60.00% and 20/50 = 40.00%.
		assertEquals("餐饮 30.00 60.00%;交通 20.00 40.00%;", bars());
		// A bar row turns the pie to its slice, which names the category and its share.
		((LinearLayout) chart.findViewById(R.id.chart_lin_hischart)).getChildAt(1).performClick();
		// The slice caption has three leading spaces and a newline between the name and the share.
		assertEquals("   交通\n40.00%", text(chart, R.id.chart_tv_iteminfo));

		chart.findViewById(R.id.chart_tv_inorout).performClick();
		assertEquals("本月收入", text(chart, R.id.chart_tv_month));
		assertEquals("工资 100.00 100.00%;", bars());

		// Switches back to expenses first, since the inorout view toggles; the week total is still
		// 50 because both expense records were written now.
		chart.findViewById(R.id.chart_tv_inorout).performClick();
		chart.findViewById(R.id.chart_iv_week).performClick();
		assertEquals("本周支出", text(chart, R.id.chart_tv_month));
		assertEquals("50.00", text(chart, R.id.chart_tv_cast));
		assertEquals(View.INVISIBLE, chart.findViewById(R.id.chart_iv_leftmonth).getVisibility());
		chart.findViewById(R.id.chart_iv_week).performClick();

		// The book popup's content is a GridView; its item views are built from the adapter, and
		// clicking the one named 装修 must switch the chart and dismiss the popup.
		chart.findViewById(R.id.chart_tv_book).performClick();
		GridView books = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListAdapter adapter = books.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, books);
			if (((TextView) item.findViewById(R.id.accountbook_tv_name)).getText().toString().equals("装修")) {
				item.performClick();
			}
		}
		assertEquals("装修", text(chart, R.id.chart_tv_book));
		assertEquals("沙发 800.00 100.00%;", bars());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void job24_monthsStopAtTheFirstAndLastWithRecords() {
		// No month after this one and none before last month hold records, so an arrow pressed
		// past either end toasts and leaves the bars unchanged; in last month the week icon is
		// hidden.
		chart.findViewById(R.id.chart_iv_rightmonth).performClick();
		assertEquals("亲，后面没有帐了...", ShadowToast.getTextOfLatestToast());
		chart.findViewById(R.id.chart_iv_leftmonth).performClick();
		assertEquals("零食 50.00 100.00%;", bars());
		assertEquals(View.INVISIBLE, chart.findViewById(R.id.chart_iv_week).getVisibility());
		chart.findViewById(R.id.chart_iv_leftmonth).performClick();
		assertEquals("亲，前面没有帐了...", ShadowToast.getTextOfLatestToast());
		assertEquals("零食 50.00 100.00%;", bars());
		chart.findViewById(R.id.chart_iv_rightmonth).performClick();
		assertEquals("本月支出", text(chart, R.id.chart_tv_month));
	}

	@Test
	public void job25_histogramShowsTheMonthsSums() {
		// Tapping the bar list opens HistogramActivity, whose rows list 交通 before 餐饮, the reverse
		// of the pie's order, with the same 40% and 60% shares.
		chart.findViewById(R.id.chart_lin_hischart).performClick();
		Intent next = shadowOf(chart).getNextStartedActivity();
		Activity histogram = Robolectric.buildActivity(HistogramActivity.class, next).setup().get();
		assertEquals("本月支出", text(histogram, R.id.histogram_tv_month));
		LinearLayout rows = (LinearLayout) histogram.findViewById(R.id.histogram_lin_main);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.histogram_tv_type)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.histogram_tv_num)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.histogram_tv_chartredio)).getText()).append(';');
		}
		assertEquals("交通 20.00 40.00%;餐饮 30.00 60.00%;", sb.toString());
		histogram.findViewById(R.id.histogram_tv_inorout).performClick();
		assertEquals("本月收入", text(histogram, R.id.histogram_tv_month));
		assertEquals(1, rows.getChildCount());
		histogram.findViewById(R.id.histogram_iv_piechart).performClick();
		assertEquals(ChartActivity.class.getName(), shadowOf(histogram).getNextStartedActivity().getComponent().getClassName());
		// The pie icon starts ChartActivity exactly once; the null shows that no second start was
		// queued.
		assertNull(shadowOf(histogram).getNextStartedActivity());
	}
}
