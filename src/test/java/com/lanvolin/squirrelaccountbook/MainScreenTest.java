/*
 * Launches the main screen over a guest's local database. It checks the list page, the calendar
 * picker and the drawer's book list against records written straight into the tables beforehand.
 * Helpers write records the way the entry page does, open the drawer and run its slide to the end,
 * and count table rows matching a where clause. Each test writes its data before launch and then
 * reads what the pages built from it. The shown day and the book mode live in MeApplication
 * statics, so reset restores them before every test, and the current book is read from
 * MeApplication.CURRECTACCOUNTBOOK.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.CalendarDialog;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs 4, 5 and 11-14 (shared/jobs.md): the list page, the calendar and the drawer's books. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;
	/**
	 * The list page, taken from AccountMainActivity.INSTENCE after launch rather than found
	 * through main's views.
	 */
	private AccountMainActivity page;
	private DrawerLayout drawer;

	@Before
	public void reset() {
		// The app keeps the shown day and mode in statics, which outlive one test.
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		// 0 is the mode for the current book; job14 checks that it turns to 1 once a past month is
		// picked.
		MeApplication.BOOK_TYPE = 0;
	}

	/** A guest's record, written as the entry page writes one (AccountDbManger.insertData). */
	static void record(String book, String category, int type, String money, long time) {
		// The book must already exist under that name, either built in or inserted by the test,
		// because its uuid is read from the returned info; job13 inserts 旅行 before recording in
		// it.
		AccountBookInfo info = new AccountBookDbManger(RuntimeEnvironment.getApplication()).getAccountBookInfoByName(book);
		AccountInfo a = new AccountInfo();
		a.setMoney(money);
		a.setAccountBookName(book);
		a.setAccountBookUuid(info.getUuid());
		a.setLocalCreateDate(time);
		a.setCategory(category);
		// Every record gets a fresh random category uuid; records share only the category name.
		a.setCategoryUuid(Utils.createUuid());
		a.setType(type);
		a.setUpdateDate(time);
		a.setUuid(Utils.createUuid());
		// 8888 is the person id the tests also use when counting or inserting a guest's rows.
		a.setPersonId(8888);
		new AccountDbManger(RuntimeEnvironment.getApplication()).insertData(a);
	}

	/** The 10th of the previous month at noon. */
	static long lastMonth() {
		Calendar c = Calendar.getInstance();
		// Subtracting the month first and then setting the day keeps the date valid. On 31 March
		// the subtraction lands on the last day of February, and setting day 10 then gives 10
		// February. Minutes and seconds stay those of now.
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 10);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTimeInMillis();
	}

	private void launch() throws Exception {
		main = AppHost.launchMain();
		// Read only after launchMain returns, so it is the list page of this launch.
		page = AccountMainActivity.INSTENCE;
		drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private LinearLayout rows() {
		return (LinearLayout) page.findViewById(R.id.main_lv_accounts);
	}

	private LinearLayout books() {
		return (LinearLayout) main.findViewById(R.id.drawermenu_lin_accounts);
	}

	private View bookRow(String name) {
		for (int i = 0; i < books().getChildCount(); i++) {
			View row = books().getChildAt(i);
			// Matches on each drawer row's name text; returns null when no row has it, which job13
			// uses to show that a deleted book is gone.
			if (((TextView) row.findViewById(R.id.drawermenu_tv_name)).getText().toString().equals(name)) {
				return row;
			}
		}
		return null;
	}

	/** Runs the drawer's slide: DrawerLayout moves in computeScroll, which only a draw pass calls. */
	private void settle() {
		// Forty steps of 20 ms give 800 ms of looper time, with a computeScroll after each step to
		// move the drawer along.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	private void openDrawer() {
		// The page's more button opens the drawer; the assertion fails if the slide has not ended
		// within settle's 800 ms.
		page.findViewById(R.id.main_iv_more).performClick();
		settle();
		assertTrue(drawer.isDrawerOpen(android.view.Gravity.LEFT));
	}

	private void addBook(String name) {
		main.findViewById(R.id.drawermenu_iv_addaccount).performClick();
		// The newest dialog is the one the add button just showed; the name is typed into it and
		// submitted.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText(name);
		dialog.findViewById(R.id.addaccount_btn_ok).performClick();
	}

	private int count(String table, String where, String... args) {
		Cursor c = new DbManger(main).selctorDate(table, where, args);
		int n = c.getCount();
		// The cursor is closed before the count is returned, so repeated counts leave no cursor
		// open.
		c.close();
		return n;
	}

	@Test
	public void job4_listShowsRecordsAndTotals() throws Exception {
		long now = System.currentTimeMillis();
		record("日常", "餐饮", 0, "12.50", now);
		record("日常", "工资", 1, "100.00", now);
		record("装修", "沙发", 0, "800.00", now);
		launch();
		// Only the current book 日常 is listed: two rows, with the 装修 record left out.
		assertEquals(2, rows().getChildCount());
		// The day's net for 日常: 100.00 income minus 12.50 spent gives + 87.50.
		assertEquals("+ 87.50", text(page, R.id.main_tv_money));
		assertEquals("¥ 2987.50", text(page, R.id.main_tv_ciclemoney));
		assertEquals("日常预算剩余", text(page, R.id.main_tv_ciclehint));
		// The month's totals take in every book: income 100.00, and spending 12.50 + 800.00 =
		// 812.50.
		assertEquals("100.00", text(page, R.id.datesummarizing_tv_monthin));
		assertEquals("812.50", text(page, R.id.datesummarizing_tv_monthout));
		AccountListManager list = new AccountListManager(page, MeApplication.CURRECTACCOUNTBOOK, 0);
		// Both figures come from 日常's two records only: 112.5 is 100 + 12.5 and 87.5 is 100 −
		// 12.5.
		assertEquals(112.5, list.getMonthCast(), 0.001);
		assertEquals(87.5, list.getBookCast(), 0.001);
	}

	@Test
	public void job5_calendarPickMovesTheList() throws Exception {
		record("日常", "餐饮", 0, "12.50", System.currentTimeMillis());
		record("日常", "餐饮", 0, "8.00", System.currentTimeMillis());
		// Four records dated last month give last month's 10th something to show after the pick.
		for (int i = 0; i < 4; i++) {
			record("日常", "零食", 0, "3.00", lastMonth());
		}
		launch();
		page.findViewById(R.id.main_tv_calader).performClick();
		Activity calendar = Robolectric.buildActivity(CalendarDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// One step back moves the calendar to last month, where lastMonth's dates fall.
		calendar.findViewById(R.id.calender_iv_leftmonth).performClick();
		AppHost.idle();
		GridView days = (GridView) calendar.findViewById(R.id.calender_gv_days);
		// Clicks every cell whose text is 10.
		for (int i = 0; i < days.getChildCount(); i++) {
			TextView day = (TextView) days.getChildAt(i).findViewById(R.id.days_tv_day);
			if (day.getText().toString().equals("10")) {
				day.performClick();
			}
		}
		AppHost.idle();
		assertTrue(calendar.isFinishing());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lastMonth());
		// Calendar months count from 0, hence the + 1: a pick in February is expected as 2月10日.
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月10日", MeApplication.MAIN_CURRECT_TIME);
		assertEquals((c.get(Calendar.MONTH) + 1) + "月10日", text(page, R.id.main_tv_calader));
		// No budget row exists for last month, so the ring's hint says the month has no budget.
		assertEquals("当月无预算", text(page, R.id.main_tv_ciclehint));
		// A scroll offset above zero shows that the list moved to the picked day instead of
		// staying at the top.
		assertTrue(page.findViewById(R.id.main_scroll).getScrollY() > 0);
	}

	/** A month of an earlier year, picked in the calendar: the ring shows that month's spending against its budget. */
	@Test
	public void job5_monthOfAnEarlierYearShowsThatYearsSpending() throws Exception {
		Calendar c = Calendar.getInstance();
		// A year back on the 10th, with the time of day left as now.
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.DAY_OF_MONTH, 10);
		record("日常", "餐饮", 0, "3.00", c.getTimeInMillis());
		record("日常", "餐饮", 0, "12.50", System.currentTimeMillis());
		ContentValues budget = new ContentValues();
		budget.put("personId", 8888);
		// The budget row is keyed by person 8888 and a 1-based month, with 100 as its amount.
		budget.put("month", c.get(Calendar.MONTH) + 1);
		budget.put("budget", "100");
		budget.put("isDel", 0);
		new DbManger(RuntimeEnvironment.getApplication()).insertData("BUGSET", budget);
		launch();
		page.findViewById(R.id.main_tv_calader).performClick();
		Activity calendar = Robolectric.buildActivity(CalendarDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Twelve steps back reach the same month a year earlier.
		for (int i = 0; i < 12; i++) {
			calendar.findViewById(R.id.calender_iv_leftmonth).performClick();
		}
		RecordsTest.find(calendar.findViewById(R.id.calender_gv_days), R.id.days_tv_day, "10").performClick();
		AppHost.idle();
		assertEquals("日常当月剩余", text(page, R.id.main_tv_ciclehint));
		// 97.00 is that month's budget of 100 minus the 3.00 spent then; today's 12.50 is not
		// counted against it.
		assertEquals("¥ 97.00", text(page, R.id.main_tv_ciclemoney));
	}

	/** The ring and the week chart keep their size where a scrolling parent measures them with no height. */
	@Test
	public void job4_ringAndWeekChartMeasuredWithNoHeightKeepTheirSize() throws Exception {
		launch();
		// An UNSPECIFIED height of 0 is what a scrolling parent passes; each view must report a
		// height of its own instead of taking the 0.
		int none = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int id : new int[] { R.id.main_mv_ring, R.id.datesummarizing_cv_weekout }) {
			View view = page.findViewById(id);
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), none);
			assertTrue(view.getMeasuredHeight() > 0);
		}
	}

	@Test
	public void job11_switchBookShowsItsRecords() throws Exception {
		record("日常", "餐饮", 0, "12.50", System.currentTimeMillis());
		record("装修", "沙发", 0, "800.00", System.currentTimeMillis());
		launch();
		openDrawer();
		bookRow("装修").performClick();
		// Picking a book closes the drawer, and settle runs that slide before the pages are read.
		settle();
		assertEquals("装修", MeApplication.CURRECTACCOUNTBOOK.getName());
		assertEquals(1, rows().getChildCount());
		// Only 装修's single record shows, and the day total is its 800.00 spending.
		assertEquals("- 800.00", text(page, R.id.main_tv_money));
		assertEquals("装修预算剩余", text(page, R.id.main_tv_ciclehint));
		// The entry page, reached through its own static instance, shows the new book's name too.
		assertEquals("装修", text(AccountInputActivity.INSTENCE, R.id.input_tv_accountbookmain));
	}

	@Test
	public void job12_addBookBecomesCurrent() throws Exception {
		record("日常", "餐饮", 0, "12.50", System.currentTimeMillis());
		launch();
		openDrawer();
		addBook("聚会");
		assertTrue(bookRow("聚会") != null);
		// The new book is stored exactly once for the guest and is not marked deleted.
		assertEquals(1, count("ACCOUNTBOOK", "name=? and personId=? and isDel=?", "聚会", "8888", "0"));
		// The pages follow 2 s later, from a timer; a second book added then is followed too.
		AppHost.waitFor(() -> text(page, R.id.main_tv_ciclehint).startsWith("聚会"));
		openDrawer();
		addBook("露营");
		AppHost.waitFor(() -> text(page, R.id.main_tv_ciclehint).startsWith("露营"));
		assertEquals("露营", MeApplication.CURRECTACCOUNTBOOK.getName());
		assertEquals("露营", text(AccountInputActivity.INSTENCE, R.id.input_tv_accountbookmain));
		// The last book added has no records, so the list is empty.
		assertEquals(0, rows().getChildCount());
	}

	@Test
	public void job13_deleteBookTakesItsCategoriesAndRecords() throws Exception {
		DbManger db = new DbManger(RuntimeEnvironment.getApplication());
		ContentValues book = new ContentValues();
		book.put("name", "旅行");
		book.put("personId", 8888);
		book.put("type", 1);
		book.put("isDel", 0);
		book.put("uuid", Utils.createUuid());
		// The book is inserted as a user book (type 1), along with a category and a record in it,
		// so the deletion has something to take from all three tables.
		db.insertData("ACCOUNTBOOK", book);
		ContentValues category = new ContentValues();
		category.put("bookname", "旅行");
		category.put("categoryname", "门票");
		category.put("personId", 8888);
		category.put("isUserCreate", 1);
		category.put("isDel", 0);
		db.insertData("BOOKCATEGORY", category);
		record("旅行", "门票", 0, "60.00", System.currentTimeMillis());
		launch();
		openDrawer();
		// A long click asks for confirmation. The positive button deletes, and idle lets the work
		// the deletion posted to the looper finish.
		bookRow("旅行").performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(null, bookRow("旅行"));
		// Deletion is soft: the book row, its category and its record all stay in their tables
		// with isDel set to 1.
		assertEquals(1, count("ACCOUNTBOOK", "name=? and isDel=?", "旅行", "1"));
		assertEquals(1, count("BOOKCATEGORY", "bookname=? and isDel=?", "旅行", "1"));
		assertEquals(1, count("ACCOUNT", "accountBookName=? and isDel=?", "旅行", "1"));
		// The current book is 日常 once 旅行 is gone.
		assertEquals("日常", MeApplication.CURRECTACCOUNTBOOK.getName());
	}

	/** A book picked earlier, then an earlier book deleted: closing the drawer keeps the reset to 日常. */
	@Test
	public void job13_deleteAfterAnEarlierPickKeepsTheReset() throws Exception {
		for (String name : new String[] { "旅行", "露营", "聚会" }) {
			ContentValues book = new ContentValues();
			book.put("name", name);
			book.put("personId", 8888);
			book.put("type", 1);
			book.put("isDel", 0);
			book.put("uuid", Utils.createUuid());
			new DbManger(RuntimeEnvironment.getApplication()).insertData("ACCOUNTBOOK", book);
		}
		launch();
		openDrawer();
		// Picking 露营 makes it current before a different book is deleted.
		bookRow("露营").performClick();
		settle();
		assertEquals("露营", MeApplication.CURRECTACCOUNTBOOK.getName());
		openDrawer();
		bookRow("旅行").performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the drawer runs its close handling, and the current book must stay 日常 rather
		// than go back to 露營's earlier pick.
		drawer.closeDrawers();
		settle();
		assertEquals("日常", MeApplication.CURRECTACCOUNTBOOK.getName());
	}

	@Test
	public void job14_pastMonthShowsThatMonth() throws Exception {
		record("日常", "餐饮", 0, "12.50", System.currentTimeMillis());
		record("日常", "零食", 0, "3.00", lastMonth());
		record("日常", "零食", 0, "4.00", lastMonth());
		launch();
		openDrawer();
		main.findViewById(R.id.drawermenu_iv_history).performClick();
		LinearLayout months = (LinearLayout) main.findViewById(R.id.drawermenu_lin_historys);
		assertEquals(View.VISIBLE, months.getVisibility());
		// The first history entry is last month, the only earlier month holding records.
		months.getChildAt(0).performClick();
		settle();
		assertEquals(1, MeApplication.BOOK_TYPE);
		// The expected day is fixed at 29日, appended to Utils.ym's year and month.
		assertEquals(Utils.ym.format(new Date(lastMonth())) + "29日", MeApplication.MAIN_CURRECT_TIME);
		assertEquals(Utils.formatDate(MeApplication.MAIN_CURRECT_TIME), text(AccountInputActivity.INSTENCE, R.id.input_tv_date));
		AppHost.idle();
		// After idle lets the list reload, both of last month's records show.
		assertEquals(2, rows().getChildCount());
	}

	@Test
	public void bookRules_emptyAndDuplicateNamesRefused_builtInBooksKept_noHistory() throws Exception {
		launch();
		openDrawer();
		int before = books().getChildCount();
		// An empty name is refused with a toast and adds nothing.
		addBook("");
		assertEquals("账本名字不能为空", ShadowToast.getTextOfLatestToast());
		addBook("出差");
		assertEquals("已存在相同的账本", ShadowToast.getTextOfLatestToast());
		assertEquals(before, books().getChildCount());
		// 出差 exists before the test adds anything, so finding exactly one row proves the duplicate
		// was not stored.
		assertEquals(1, count("ACCOUNTBOOK", "name=?", "出差"));
		for (String name : new String[] { "日常", "出差", "装修" }) {
			// The long click is not consumed on 日常, 出差 or 装修, so these built-in books offer no
			// deletion.
			assertFalse(bookRow(name).performLongClick());
		}
		main.findViewById(R.id.drawermenu_iv_history).performClick();
		// With no record outside the current month, the history button only shows a toast, and the
		// book list stays visible.
		assertEquals("暂无历史账本", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, books().getVisibility());
	}

	@Test
	public void drawerUserIconOpensLoginForAGuest() throws Exception {
		launch();
		main.findViewById(R.id.drawermenu_iv_user).performClick();
		// A guest has no account, so the drawer's user icon opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
