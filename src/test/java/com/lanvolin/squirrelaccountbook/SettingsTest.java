/*
 * Drives the settings screen and the pages it opens: budgets, recurring records, clearing data,
 * feedback, about and the web pages. It checks toasts, started intents and the AUTOACCOUNT, TASK,
 * BUGSET, ACCOUNTBOOK and ACCOUNT tables. Every test gets a fresh server from setUp(), with no
 * user signed in; tearDown() stops it. Recurring records are created through createAuto(), which
 * waits until the scheduled TASK rows appear. next() checks which screen a click started and
 * builds it from that intent, so the extras reach the new screen. tap() lays the window out before
 * searching for text, then clicks the nearest parent that has a click listener.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AboutUsActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.AutoKeepAccountActivity;
import com.lanvolin.squirrelaccountbook.activity.BugetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.BugetSetAllActivity;
import com.lanvolin.squirrelaccountbook.activity.ClearDataActivity;
import com.lanvolin.squirrelaccountbook.activity.CreateAutoAccountActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeRong360Activity;
import com.lanvolin.squirrelaccountbook.activity.HotActivity;
import com.lanvolin.squirrelaccountbook.activity.Rong360Activity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18-23 and 41-44 (shared/jobs.md): the settings screen and what it opens (budgets,
 * recurring records, clearing data, feedback, about, the partner pages).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// The app keeps the shown day and book in statics, which outlive one test.
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		MeApplication.BOOK_TYPE = 0;
		AppHost.prepare();
		server = AppHost.startServer();
		UserInfo.setCurUserInfo(RuntimeEnvironment.getApplication(), null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- helpers ----

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the started intent and asserts its target before building the screen from that
		// same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(View view, String text) {
		((EditText) view).setText(text);
	}

	private static int count(String table, String where, String... args) {
		Cursor c = new DbManger(RuntimeEnvironment.getApplication()).selctorDate(table, where, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Column of the one row that matches. */
	private static String value(String table, String column, String where, String... args) {
		Cursor c = new DbManger(RuntimeEnvironment.getApplication()).selctorDate(table, where, args);
		// Exactly one row must match; a second match fails the test rather than reading the first.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String v = c.getString(c.getColumnIndex(column));
		c.close();
		return v;
	}

	private static AccountBookInfo book(String name) {
		return new AccountBookDbManger(RuntimeEnvironment.getApplication()).getAccountBookInfoByName(name);
	}

	/** The current user's expense of today, written as the entry page writes one. */
	private static void expense(String book, String money) {
		AccountInfo a = new AccountInfo();
		a.setMoney(money);
		a.setAccountBookName(book);
		a.setAccountBookUuid(book(book).getUuid());
		a.setLocalCreateDate(System.currentTimeMillis());
		a.setCategory("餐饮");
		a.setCategoryUuid(Utils.createUuid());
		a.setUpdateDate(System.currentTimeMillis());
		a.setUuid(Utils.createUuid());
		// Uses the current user's id, so the helper serves both guest and signed-in tests.
		a.setPersonId(Utils.getUserId());
		new AccountDbManger(RuntimeEnvironment.getApplication()).insertData(a);
	}

	/** The main screen's drawer: its settings icon opens the settings screen. */
	private static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.drawermenu_iv_setting).performClick();
		return next(main, SettingActivity.class);
	}

	private static void layout(Activity activity) {
		// Measures and lays out the window at a fixed 480x3000, so adapter-backed views such as
		// grids create their child views before the text search.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 3000);
	}

	private static List<View> find(View view, String text, List<View> out) {
		// Collects every match in pre-order; tap() uses the first one.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, out);
			}
		}
		return out;
	}

	/** Taps the shown text, or the nearest parent that takes taps. */
	private static void tap(Activity activity, String text) {
		layout(activity);
		View v = find(activity.getWindow().getDecorView(), text, new ArrayList<View>()).get(0);
		// Climbs from the matched text to the first ancestor with a click listener, which is often
		// the grid cell holding the text.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Fills in CreateAutoAccountActivity: period box (0 monthly, 1 quarterly), day, category, amount; then OK. */
	private static void fillAuto(CreateAutoAccountActivity create, int box, String day, String category, String money) {
		LinearLayout periods = (LinearLayout) create.findViewById(R.id.createauto_lin_period1);
		// Each period entry is a group whose second child is the checkbox. It is only clicked when
		// unchecked, so calling fillAuto again does not untick it.
		CheckBox check = (CheckBox) ((ViewGroup) periods.getChildAt(box)).getChildAt(1);
		if (!check.isChecked()) {
			check.performClick();
		}
		// A null day or category leaves the screen's current choice.
		if (day != null) {
			tap(create, day);
		}
		if (category != null) {
			tap(create, category);
		}
		type(create.findViewById(R.id.createauto_et_money), money);
		create.findViewById(R.id.bottom_btn_image).performClick();
	}

	/** AutoKeepAccountActivity's add button, then a new recurring record; waits for its TASK rows. */
	private static void createAuto(AutoKeepAccountActivity list, int box, String day, String category,
			String money, int tasks) throws Exception {
		// "_id>-1" matches every row, so this counts all TASK rows. tasks is how many a new record
		// adds: 12 monthly or 4 quarterly.
		int before = count("TASK", "_id>?", "-1");
		list.findViewById(R.id.autoaccount_iv_add).performClick();
		CreateAutoAccountActivity create = next(list, CreateAutoAccountActivity.class);
		fillAuto(create, box, day, category, money);
		assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
		// TASK rows are written off the test thread, hence the wait.
		AppHost.waitFor(() -> count("TASK", "_id>?", "-1") == before + tasks);
	}

	private static ActivityController<AutoKeepAccountActivity> autoList() {
		return Robolectric.buildActivity(AutoKeepAccountActivity.class).setup();
	}

	private static LinearLayout autoRows(Activity list) {
		return (LinearLayout) list.findViewById(R.id.autoaccount_lin_main);
	}

	// ---- jobs ----

	@Test
	public void job42_settingsScreenOpensEachEntry() throws Exception {
		SettingActivity setting = settings(AppHost.launchMain());
		int[] ids = { R.id.setting_lin_budget, R.id.setting_lin_auto, R.id.setting_lin_gesture,
				R.id.setting_lin_cleardata, R.id.setting_lin_feedback, R.id.setting_lin_about,
				R.id.setting_lin_hot };
		Class<?>[] screens = { BugetSetAllActivity.class, AutoKeepAccountActivity.class,
				GesturePassActivity.class, ClearDataActivity.class, FeedBackActivity.class,
				AboutUsActivity.class, HotActivity.class };
		// ids and screens are parallel arrays; each click queues one intent, read back straight
		// away.
		for (int i = 0; i < ids.length; i++) {
			setting.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
		// About shows the manifest's version; the partner page loads its address.
		assertEquals("随时记V1.0", text(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.id.aboutme_tv_vision));
		HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		assertEquals("http://www.hotapps.example/web/hotApp.html",
				shadowOf((WebView) hot.findViewById(R.id.hot_wb_main)).getLastLoadedUrl());
	}

	@Test
	public void job42_feedbackReachesTheServer() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback.findViewById(R.id.feedback_et_feed), "图表太小");
		type(feedback.findViewById(R.id.feedback_et_qq), "10001");
		feedback.findViewById(R.id.feedback_btn_commit).performClick();
		// The upload is asynchronous; the page finishes once the server has answered.
		AppHost.waitFor(feedback::isFinishing);
		assertEquals("上传成功，感谢您的建议！", ShadowToast.getTextOfLatestToast());
		// The server records each submission's text and contact as "content" and "contact".
		assertEquals(1, server.feedback.size());
		assertEquals("图表太小", server.feedback.get(0).get("content"));
		assertEquals("10001", server.feedback.get(0).get("contact"));
	}

	@Test
	public void job18_setOneBooksBudgetFromTheRing() throws Exception {
		expense("日常", "30.00");
		MainActivity main = AppHost.launchMain();
		AccountMainActivity page = AccountMainActivity.INSTENCE;
		// The ring's hint opens the budget page for the current book, 日常.
		page.findViewById(R.id.main_tv_ciclehint).performClick();
		BugetSetActivity set = next(main, BugetSetActivity.class);
		assertEquals("日常预算设置", text(set, R.id.bugetset_tv_type));
		type(set.findViewById(R.id.bugetset_et_input), "1000");
		set.findViewById(R.id.bugetset_iv_ok).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1000", value("ACCOUNTBOOK", "bugset", "name=?", "日常"));
		assertEquals("1000", value("BUGSET", "budget", "month=?", "-2"));
		// 1000 budget minus the 30.00 spent today leaves 970.00.
		assertEquals("¥ 970.00", text(page, R.id.main_tv_ciclemoney));
		assertEquals("日常预算剩余", text(page, R.id.main_tv_ciclehint));
		// Setting it again updates the same row.
		page.findViewById(R.id.main_tv_ciclehint).performClick();
		set = next(main, BugetSetActivity.class);
		type(set.findViewById(R.id.bugetset_et_input), "800");
		set.findViewById(R.id.bugetset_iv_ok).performClick();
		assertEquals("800", value("BUGSET", "budget", "month=?", "-2"));
		// 800 - 30.00 = 770.00.
		assertEquals("¥ 770.00", text(page, R.id.main_tv_ciclemoney));
		// A month of last year, asked by name, sums that year's month.
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		MainScreenTest.record("日常", "餐饮", 0, "20.00", lastYear.getTimeInMillis());
		// getMonthCost takes a year-month string, so only that year's month is summed: the single
		// 20.00 record.
		assertEquals(20.0, new AccountDbManger(main).getMonthCost(Utils.ym.format(lastYear.getTime())), 0.001);
	}

	@Test
	public void job19_setTwoBooksBudgetsFromSettings_loggedIn() throws Exception {
		AppHost.signIn(server);
		expense("日常", "30.00");
		MainActivity main = AppHost.launchMain();
		SettingActivity setting = settings(main);
		setting.findViewById(R.id.setting_lin_budget).performClick();
		BugetSetAllActivity all = next(setting, BugetSetAllActivity.class);
		LinearLayout rows = (LinearLayout) all.findViewById(R.id.bugsetall_lin_main);
		// The rows for 日常 and 装修 sit at children 0 and 2.
		assertEquals("日常预算设置", ((TextView) rows.getChildAt(0).findViewById(R.id.bugetset_tv_type)).getText().toString());
		assertEquals("装修预算设置", ((TextView) rows.getChildAt(2).findViewById(R.id.bugetset_tv_type)).getText().toString());
		type(rows.getChildAt(0).findViewById(R.id.bugetset_et_input), "500");
		type(rows.getChildAt(2).findViewById(R.id.bugetset_et_input), "20000");
		all.findViewById(R.id.bugetset_iv_ok).performClick();
		assertTrue(all.isFinishing());
		assertEquals("500", value("ACCOUNTBOOK", "bugset", "name=?", "日常"));
		assertEquals("20000", value("ACCOUNTBOOK", "bugset", "name=?", "装修"));
		// 500 - 30.00 = 470.00 for the current book, 日常.
		assertEquals("¥ 470.00", text(AccountMainActivity.INSTENCE, R.id.main_tv_ciclemoney));
		// Request 1022 gives the server both budgets.
		AppHost.waitFor(() -> server.rows("7", "budget").size() == 2);
		// Changing a budget that exists keeps the current book, here 装修.
		MeApplication.initAccountBook("装修");
		all = Robolectric.buildActivity(BugetSetAllActivity.class).setup().get();
		rows = (LinearLayout) all.findViewById(R.id.bugsetall_lin_main);
		type(rows.getChildAt(2).findViewById(R.id.bugetset_et_input), "30000");
		all.findViewById(R.id.bugetset_iv_ok).performClick();
		assertEquals("装修", MeApplication.CURRECTACCOUNTBOOK.getName());
		assertEquals("装修预算剩余", text(AccountMainActivity.INSTENCE, R.id.main_tv_ciclehint));
	}

	@Test
	public void job20_createRecurringRecords() throws Exception {
		AutoKeepAccountActivity list = autoList().get();
		createAuto(list, 0, "15", "餐饮", "88", 12);
		createAuto(list, 1, null, "交通", "300", 4);
		Cursor c = new DbManger(list).selctorDate("AUTOACCOUNT", "isDel=?", new String[] { "0" });
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The first record: timetype 0 (monthly), day 15, category 餐饮, and the amount saved with
		// two decimals.
		assertEquals("0 15 餐饮 88.00", c.getString(c.getColumnIndex("timetype")) + " " + c.getString(c.getColumnIndex("timedate"))
				+ " " + c.getString(c.getColumnIndex("type")) + " " + c.getString(c.getColumnIndex("money")));
		String uuid = c.getString(c.getColumnIndex("uuid"));
		c.close();
		// Twelve monthly TASK rows on the 15th at 08:08:08, all in the coming year.
		c = new DbManger(list).selctorDate("TASK", "autoUuid=?", new String[] { uuid });
		assertEquals(12, c.getCount());
		Calendar when = Calendar.getInstance();
		while (c.moveToNext()) {
			when.setTimeInMillis(c.getLong(c.getColumnIndex("keepaccounttime")));
			assertEquals("15 8:8:8", when.get(Calendar.DAY_OF_MONTH) + " " + when.get(Calendar.HOUR_OF_DAY) + ":"
					+ when.get(Calendar.MINUTE) + ":" + when.get(Calendar.SECOND));
			// Every scheduled time lies after now.
			assertTrue(when.getTimeInMillis() > System.currentTimeMillis());
		}
		c.close();
		// The list shows both on its return.
		ActivityController<AutoKeepAccountActivity> again = autoList();
		assertEquals("每月15日", ((TextView) autoRows(again.get()).getChildAt(0).findViewById(R.id.autoitem_tv_time)).getText().toString());
		// A quarterly record saved with no day chosen runs on day 1.
		assertEquals("每季度1日", ((TextView) autoRows(again.get()).getChildAt(1).findViewById(R.id.autoitem_tv_time)).getText().toString());
	}

	@Test
	public void job21_editRecurringRecord() throws Exception {
		ActivityController<AutoKeepAccountActivity> controller = autoList();
		AutoKeepAccountActivity list = controller.get();
		createAuto(list, 0, "15", "餐饮", "88", 12);
		// Pausing and resuming makes the list reload, so the new record's row appears.
		controller.pause().resume();
		autoRows(list).getChildAt(0).performClick();
		CreateAutoAccountActivity edit = next(list, CreateAutoAccountActivity.class);
		assertEquals("每月15日", text(edit, R.id.createauto_tv_periodtext));
		// Switches to quarterly and changes the amount; the day stays 15.
		fillAuto(edit, 1, null, null, "99");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1 15 99.00", value("AUTOACCOUNT", "timetype", "_id>?", "-1") + " "
				+ value("AUTOACCOUNT", "timedate", "_id>?", "-1") + " " + value("AUTOACCOUNT", "money", "_id>?", "-1"));
		// The monthly TASK rows are replaced by four quarterly ones.
		AppHost.waitFor(() -> count("TASK", "_id>?", "-1") == 4);
		assertEquals(4, count("TASK", "money=?", "99.00"));
	}

	@Test
	public void job22_deleteRecurringRecord() throws Exception {
		ActivityController<AutoKeepAccountActivity> controller = autoList();
		AutoKeepAccountActivity list = controller.get();
		createAuto(list, 0, "15", "餐饮", "88", 12);
		createAuto(list, 1, null, "交通", "300", 4);
		controller.pause().resume();
		// The title button toggles delete mode and changes its label to 完成.
		list.findViewById(R.id.titlebar_tv_right).performClick();
		assertEquals("完成", text(list, R.id.titlebar_tv_right));
		autoRows(list).getChildAt(0).findViewById(R.id.autoitem_tv_delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The record is only flagged deleted, while its twelve TASK rows are removed; the
		// quarterly record's four remain.
		assertEquals("1", value("AUTOACCOUNT", "isDel", "type=?", "餐饮"));
		assertEquals(4, count("TASK", "_id>?", "-1"));
		controller.pause().resume();
		assertEquals(1, autoRows(list).getChildCount());
	}

	@Test
	public void job23_dueRecurringRecordIsPostedAtStart() throws Exception {
		createAuto(autoList().get(), 0, "15", "餐饮", "88", 12);
		// A month goes by: the first time falls due.
		ContentValues due = new ContentValues();
		// Moves the first TASK time to one second ago, so the next start finds it due.
		due.put("keepaccounttime", System.currentTimeMillis() - 1000);
		Cursor c = new DbManger(RuntimeEnvironment.getApplication()).selctorDate("TASK", "_id>?", new String[] { "-1" });
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		c.close();
		new DbManger(RuntimeEnvironment.getApplication()).updateData("TASK", due, "_id=?", new String[] { id });
		AppHost.launchMain();
		// Starting the app posts the due task as an automatic ACCOUNT row and shows a toast.
		AppHost.waitFor(() -> count("ACCOUNT", "isAutoRecode=?", "1") == 1);
		AppHost.waitFor(() -> "自动记账成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("88.00 餐饮 日常", value("ACCOUNT", "money", "isAutoRecode=?", "1") + " "
				+ value("ACCOUNT", "category", "isAutoRecode=?", "1") + " " + value("ACCOUNT", "accountBookName", "isAutoRecode=?", "1"));
		// The posted task is marked kept, and the other 11 stay pending.
		assertEquals("1", value("TASK", "iskeep", "_id=?", id));
		assertEquals(11, count("TASK", "iskeep=?", "0"));
		LinearLayout rows = (LinearLayout) AccountMainActivity.INSTENCE.findViewById(R.id.main_lv_accounts);
		AppHost.waitFor(() -> rows.getChildCount() == 1);
	}

	@Test
	public void job41_clearAllData() throws Exception {
		expense("日常", "30.00");
		createAuto(autoList().get(), 0, "15", "餐饮", "88", 12);
		// Keeps the controller so the main screen can be resumed after the clear.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LinearLayout rows = (LinearLayout) AccountMainActivity.INSTENCE.findViewById(R.id.main_lv_accounts);
		AppHost.waitFor(() -> rows.getChildCount() == 1);
		SettingActivity setting = settings(main.get());
		setting.findViewById(R.id.setting_lin_cleardata).performClick();
		ClearDataActivity clear = next(setting, ClearDataActivity.class);
		clear.findViewById(R.id.cleardate_tv_yes).performClick();
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		// Records and recurring records count zero as live rows, while TASK rows are gone
		// entirely.
		assertEquals(0, count("ACCOUNT", "isDel=?", "0"));
		assertEquals(0, count("AUTOACCOUNT", "isDel=?", "0"));
		assertEquals(0, count("TASK", "_id>?", "-1"));
		// Resuming makes the list re-read the now-empty table.
		main.pause().resume();
		AppHost.waitFor(() -> rows.getChildCount() == 0);
	}

	@Test
	public void job43_44_partnerPages() throws Exception {
		MainActivity main = AppHost.launchMain();
		// The circular area opens the card page.
		AccountMainActivity.INSTENCE.findViewById(R.id.main_fl_circular).performClick();
		HomeRong360Activity home = next(main, HomeRong360Activity.class);
		String card = shadowOf((WebView) home.findViewById(R.id.rong_wb_main)).getLastLoadedUrl();
		assertTrue(card.startsWith("http://m.rong360.com/credit/card/"));
		// The exit screen's button opens it too, and going back from there returns to the list page.
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		exit.findViewById(R.id.exie_btn_rong360).performClick();
		home = next(exit, HomeRong360Activity.class);
		assertEquals(card, shadowOf((WebView) home.findViewById(R.id.rong_wb_main)).getLastLoadedUrl());
		home.findViewById(R.id.rong_iv_back).performClick();
		// Back starts the main screen with showpage 1.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("showpage", 0));
	}

	@Test
	public void job43_serverErrorStaysShownUntilAReloadLoads() throws Exception {
		// Both web pages share the same error handling, checked with the same steps.
		for (Class<? extends Activity> type : List.of(HomeRong360Activity.class, Rong360Activity.class)) {
			Activity page = Robolectric.buildActivity(type).setup().get();
			WebView web = (WebView) page.findViewById(R.id.rong_wb_main);
			WebViewClient client = shadowOf(web).getWebViewClient();
			String url = shadowOf(web).getLastLoadedUrl();
			// Online, the server answers with an error: the page still finishes loading.
			client.onPageStarted(web, url, null);
			client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", url);
			client.onPageFinished(web, url);
			// The page's simple name is the assertion message, showing which page failed.
			assertEquals(type.getSimpleName(), View.VISIBLE, page.findViewById(R.id.server_error).getVisibility());
			assertEquals(View.GONE, web.getVisibility());
			// 刷新 loads the page again, and once it loads the error goes.
			page.findViewById(R.id.refresh_btn).performClick();
			// Refresh reloads the same URL.
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			client.onPageStarted(web, url, null);
			client.onPageFinished(web, url);
			assertEquals(View.GONE, page.findViewById(R.id.server_error).getVisibility());
			assertEquals(View.VISIBLE, web.getVisibility());
		}
	}

	@Test
	public void rules_emptyBudgetRefused_unchangedOrZeroSkipped() throws Exception {
		MainActivity main = AppHost.launchMain();
		AccountMainActivity.INSTENCE.findViewById(R.id.main_tv_ciclehint).performClick();
		BugetSetActivity set = next(main, BugetSetActivity.class);
		// With an empty amount, OK is refused and the page stays open.
		set.findViewById(R.id.bugetset_iv_ok).performClick();
		assertEquals("请输入预算金额", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		// All books: an unchanged row, "0.0" and an emptied row save nothing.
		BugetSetAllActivity all = Robolectric.buildActivity(BugetSetAllActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) all.findViewById(R.id.bugsetall_lin_main);
		// A book without a set budget shows 3000.0.
		assertEquals("3000.0", ((TextView) rows.getChildAt(0).findViewById(R.id.bugetset_et_input)).getText().toString());
		type(rows.getChildAt(1).findViewById(R.id.bugetset_et_input), "0.0");
		// Tapping the money label empties that row's input.
		rows.getChildAt(2).findViewById(R.id.bugetset_tv_money).performClick();
		ShadowToast.reset();
		all.findViewById(R.id.bugetset_iv_ok).performClick();
		// No toast shows, no BUGSET row is written, and all four books keep 3000.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, count("BUGSET", "_id>?", "-1"));
		assertEquals(4, count("ACCOUNTBOOK", "bugset=?", "3000"));
	}

	@Test
	public void rules_recurringRecordNeedsPeriodCategoryAmount_feedbackNeedsText() throws Exception {
		CreateAutoAccountActivity create = Robolectric.buildActivity(CreateAutoAccountActivity.class).setup().get();
		// With nothing filled in, the period is the first check.
		create.findViewById(R.id.bottom_btn_image).performClick();
		assertEquals("请选择周期", ShadowToast.getTextOfLatestToast());
		fillAuto(create, 0, "15", null, "88");
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		fillAuto(create, 0, null, "餐饮", "");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertEquals(0, count("AUTOACCOUNT", "_id>?", "-1"));

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Input of only spaces counts as empty: nothing reaches the server.
		type(feedback.findViewById(R.id.feedback_et_feed), "  ");
		feedback.findViewById(R.id.feedback_btn_commit).performClick();
		assertEquals("请把您的不爽告诉我吧...", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback.isEmpty());
	}
}
