/*
 * Drives the entry page, the main list's rows and the category tiles through Robolectric, then
 * checks the results in the local ACCOUNT and BOOKCATEGORY tables and, for signed-in tests, in the
 * rows the server holds. Each test calls launch() to start MainActivity and picks up the entry
 * page from its static instance. Tests that check the server call signIn() before launch(),
 * because signIn() starts the server and switches owner. reset() clears the shown day, the book
 * type and the current user, which live in statics. The helpers find views by id and shown text,
 * because keypad buttons and tiles are generated.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitRepairActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.CalendarEditDialog;
import com.lanvolin.squirrelaccountbook.dialog.CalendarMainDialog;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import standin.ServerStandIn;

import static com.lanvolin.squirrelaccountbook.MainScreenTest.lastMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording and editing, jobs 2, 3, 6, 9, 10, 15-17 (shared/jobs.md): the entry page, the list rows and the category tiles. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private Application app;
	/**
	 * Null unless signIn() ran; stop() checks it for that reason.
	 */
	private ServerStandIn server;
	/**
	 * The personId that record() writes and that the count filters use: "8888" for a guest until
	 * signIn() makes it "7".
	 */
	private String owner = "8888";
	private MainActivity main;
	private AccountInputActivity input;

	@Before
	public void reset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Today's date, so rows written with the current time fall on the day the main list shows.
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		MeApplication.BOOK_TYPE = 0;
		// A null user leaves each test starting as a guest, whatever an earlier test signed in.
		UserInfo.setCurUserInfo(app, null);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	// ---- jobs ----

	@Test
	public void job2_recordExpenseTodayAndIncomeOnAnotherDay() throws Exception {
		signIn();
		launch();
		// The third decimal is dropped rather than rounded: "12345678.505" shows as "12345678.50",
		// so the keypad ignores digits past two decimal places.
		keys("12345678.505");
		assertEquals("12345678.50", text(input, R.id.input_tv_money));
		tile(input, "餐饮");
		save(input);
		// An entry dated today finishes the main screen and starts ExitActivity.
		assertTrue(main.isFinishing());
		assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());

		launch();
		// One tap on the type label switches from expense to income.
		input.findViewById(R.id.input_tv_type).performClick();
		assertEquals("收入", text(input, R.id.input_tv_type));
		keys("100");
		tile(input, "工资");
		input.findViewById(R.id.input_tv_date).performClick();
		// The date label starts CalendarMainDialog; the left arrow moves it a month back before
		// day 10 is tapped.
		Activity calendar = Robolectric.buildActivity(CalendarMainDialog.class, next()).setup().get();
		calendar.findViewById(R.id.calender_iv_leftmonth).performClick();
		find(calendar.findViewById(R.id.calender_gv_days), R.id.days_tv_day, "10").performClick();
		assertTrue(calendar.isFinishing());
		String day = Utils.ymd.format(new Date(lastMonth()));
		assertEquals(Utils.formatDate(day), text(input, R.id.input_tv_date));
		save(input);

		// An entry on another day starts ExitRepairActivity instead, carrying that day as "time".
		Intent repair = next();
		assertEquals(day, repair.getStringExtra("time"));
		Activity done = Robolectric.buildActivity(ExitRepairActivity.class, repair).setup().get();
		assertTrue(text(done, R.id.exit_tv_hint).endsWith("10日条目成功！"));
		done.findViewById(R.id.exit_tv_looknow).performClick();
		Intent look = next();
		assertEquals(1, look.getIntExtra("showpage", 0));
		assertEquals(day, look.getStringExtra("time"));
		assertEquals(2, rows().getChildCount());
		assertEquals("+ 100.00", text(AccountMainActivity.INSTENCE, R.id.main_tv_money));
		assertEquals(1, count("money='12345678.50' and category='餐饮' and type=0 and personId=?", owner));
		// 86400000 ms is one day, so the income's localCreateDate is earlier than the end of the
		// lastMonth() day, not today.
		assertEquals(1, count("money='100.00' and category='工资' and type=1 and localCreateDate<?", "" + (lastMonth() + 86400000L)));
		// Uploads run off the test thread, so waitFor polls until both entries reach the server,
		// which stores the amount as "cost".
		AppHost.waitFor(() -> server.rows(owner, "account").size() == 2);
		assertTrue(server.rows(owner, "account").values().stream().anyMatch(r -> "100.00".equals(r.get("cost")) && ((Number) r.get("type")).intValue() == 1));
		// The server's answer to 1013 marks both entries as sent.
		AppHost.waitFor(() -> count("isUpdate=1 and personId=?", owner) == 2);
	}

	@Test
	public void job3_pickAnotherBookForTheEntry() throws Exception {
		launch();
		// Opens the book picker; the click listener is on the name's parent, so the parent is
		// clicked.
		input.findViewById(R.id.input_tv_accountbookmain).performClick();
		((View) find(input.findViewById(R.id.input_tyv_main), R.id.accountbook_tv_name, "装修").getParent()).performClick();
		assertEquals("装修", MeApplication.CURRECTACCOUNTBOOK.getName());
		assertEquals("装修", text(input, R.id.input_tv_accountbookmain));
		// The second label shows the remaining book name, prefixed with "/".
		assertEquals("/日常", text(input, R.id.input_tv_accountbookother));
		keys("800");
		tile(input, "沙发");
		save(input);
		assertEquals(1, count("accountBookName='装修' and category='沙发' and money='800.00'"));
		// Another person's later row leaves this entry the guest's last.
		ContentValues other = new ContentValues();
		// This row belongs to personId 7 and has no amount; the lookup below still returns 800.00,
		// so it only reads the current person's rows.
		other.put("personId", 7);
		other.put("isDel", 0);
		new DbManger(app).insertData("ACCOUNT", other);
		assertEquals("800.00", new AccountDbManger(app).getLastMainAccountInfo().getMoney());
	}

	@Test
	public void job6_noteOnARecord() throws Exception {
		signIn();
		String uuid = record("餐饮", "12.50", null);
		launch();
		View row = rows().getChildAt(0);
		// Tapping the row opens its note editor; OK writes textDetail and shows a toast.
		row.findViewById(R.id.accountitem_rl_main).performClick();
		((EditText) row.findViewById(R.id.accountitem_et_content)).setText("和同事午饭");
		row.findViewById(R.id.accountitem_btn_ok).performClick();
		assertEquals("插入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("和同事午饭", column("textDetail", uuid));
		AppHost.waitFor(() -> server.rows(owner, "account").containsKey(uuid));
		// The server keeps the note as "description".
		assertEquals("和同事午饭", server.rows(owner, "account").get(uuid).get("description"));
	}

	@Test
	public void job9_editAmountAndCategory() throws Exception {
		signIn();
		String old = record("餐饮", "12.50", null);
		launch();
		// A long press opens the row's dialog; its edit item starts AccountEditActivity, filled
		// with the row's amount and category.
		rows().getChildAt(0).findViewById(R.id.accountitem_rl_main).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_edit).performClick();
		AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class, next()).setup().get();
		assertEquals("12.50", text(edit, R.id.input_tv_money));
		assertEquals("餐饮", text(edit, R.id.input_tv_category));
		// "12.50" has five characters, so five deletes empty the amount before "30" is typed.
		for (int i = 0; i < 5; i++) {
			edit.findViewById(R.id.input_btn_del).performClick();
		}
		keys(edit, "30");
		tile(edit, "交通");
		edit.findViewById(R.id.input_tv_date).performClick();
		Activity calendar = Robolectric.buildActivity(CalendarEditDialog.class, next()).setup().get();
		calendar.findViewById(R.id.calender_iv_leftmonth).performClick();
		find(calendar.findViewById(R.id.calender_gv_days), R.id.days_tv_day, "10").performClick();
		assertEquals(Utils.formatDate(Utils.ymd.format(new Date(lastMonth()))), text(edit, R.id.input_tv_date));
		save(edit);
		assertTrue(edit.isFinishing());
		// The edited entry is live with the new amount, category and earlier date.
		assertEquals(1, count("isDel=0 and money='30.00' and category='交通' and localCreateDate<?", "" + (lastMonth() + 86400000L)));
		AppHost.waitFor(() -> rows().getChildCount() == 1 && "交通".equals(text(rows().getChildAt(0), R.id.accountitem_tv_type)));
		// 1013 for the new row, 1014 for the old one, whose reply removes it for good.
		AppHost.waitFor(() -> count("uuid=?", old) == 0);
		Map<String, Map<String, Object>> sent = server.rows(owner, "account");
		// The server keeps the old entry, flagged deleted, while the local row is gone once the
		// reply arrives.
		assertEquals(true, sent.get(old).get("deleted"));
		assertTrue(sent.values().stream().anyMatch(r -> "30.00".equals(r.get("cost")) && "666666612".equals(r.get("categoryUuid"))));
	}

	@Test
	public void job10_deleteByButtonAndByLongPress() throws Exception {
		record("餐饮", "12.50", null);
		record("交通", "3.00", null);
		launch();
		// The row's delete button deletes at once; the second entry goes through the long-press
		// dialog.
		rows().getChildAt(0).findViewById(R.id.accountitem_btn_delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor(() -> rows().getChildCount() == 1);
		rows().getChildAt(0).findViewById(R.id.accountitem_rl_main).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_del).performClick();
		// Both deletions only flag the rows (isDel=1, updateState=2), so the table still holds
		// them.
		assertEquals(2, count("isDel=1 and updateState=2"));
		AppHost.waitFor(() -> rows().getChildCount() == 0);
	}

	@Test
	public void job15_addCategory() throws Exception {
		signIn();
		launch();
		// The new tile carries the current owner as personId.
		String uuid = addCategory("夜宵");
		assertEquals("新增类别成功", ShadowToast.getTextOfLatestToast());
		assertTrue(find(input.findViewById(R.id.input_tyv_main), R.id.mytype_tv_name, "夜宵") != null);
		assertEquals(owner, categoryColumn("personId", uuid));
		// isUpdate turns "1" only after the server acknowledges the category.
		AppHost.waitFor(() -> "1".equals(categoryColumn("isUpdate", uuid)));
		assertEquals("夜宵", server.rows(owner, "category").get(uuid).get("name"));
	}

	@Test
	public void job16_renameCategoryAndItsRecords() throws Exception {
		signIn();
		launch();
		String uuid = addCategory("夜宵");
		// Waits until the category is sent, so the rename below changes a category the server
		// already holds.
		AppHost.waitFor(() -> "1".equals(categoryColumn("isUpdate", uuid)));
		String record = record("夜宵", "20.00", uuid);
		// tv_shoot is the popup's rename item.
		menu("夜宵").findViewById(R.id.tv_shoot).performClick();
		nameDialog("宵夜");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("宵夜", categoryColumn("categoryname", uuid));
		// A rename also rewrites the category name on account rows that use the category's uuid.
		assertEquals("宵夜", column("category", record));
		AppHost.waitFor(() -> "宵夜".equals(server.rows(owner, "category").get(uuid).get("name")));
	}

	@Test
	public void job17_deleteUnusedCategory() throws Exception {
		launch();
		String uuid = addCategory("夜宵");
		menu("夜宵").findViewById(R.id.tv_gallery).performClick();
		// Confirms the delete alert; idle() lets the queued deletion and the tile refresh run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deletion only flags the category, so its row can still be read by uuid.
		assertEquals("1", categoryColumn("isDel", uuid));
		assertNull(find(input.findViewById(R.id.input_tyv_main), R.id.mytype_tv_name, "夜宵"));
	}

	// ---- rules ----

	@Test
	public void entryRefusesNoAmountOrNoCategory_blankNoteSavesNothing() throws Exception {
		record("餐饮", "12.50", null);
		launch();
		// Saving with no amount is refused; so is an amount of "0" even with a category chosen.
		save(input);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		keys("0");
		tile(input, "餐饮");
		save(input);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// ".5" after "0" gives "0.5"; switching the type then drops the chosen category, so saving
		// asks for one.
		keys(".5");
		input.findViewById(R.id.input_tv_type).performClick();
		save(input);
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("isDel=0"));
		assertFalse(main.isFinishing());

		// After the reset, a null latest toast proves OK with an empty note shows none and leaves
		// the row unchanged (updateState 0).
		ShadowToast.reset();
		View row = rows().getChildAt(0);
		row.findViewById(R.id.accountitem_rl_main).performClick();
		row.findViewById(R.id.accountitem_btn_ok).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("isDel=0 and updateState=0 and (textDetail is null or textDetail='')"));
	}

	@Test
	public void categoryNamesRefused_empty_tooLong_add_sameName() throws Exception {
		launch();
		// Rows counted before the three refused names, to prove none of them was inserted.
		int before = new DbManger(app).selctorDate("BOOKCATEGORY", null, null).getCount();
		tile(input, "新增");
		nameDialog("");
		assertEquals("类别名字不能为空", ShadowToast.getTextOfLatestToast());
		tile(input, "新增");
		// Five characters is one over the four-character limit that the message names.
		nameDialog("一二三四五");
		assertEquals("新增类别失败,类别名称不能超过4个字", ShadowToast.getTextOfLatestToast());
		tile(input, "新增");
		nameDialog("新增");
		assertEquals("新增类别失败,不能输入“新增”！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, new DbManger(app).selctorDate("BOOKCATEGORY", null, null).getCount());

		String uuid = addCategory("夜宵");
		// Each pair is a rename input and its expected refusal: blank, the reserved "新增", and the
		// unchanged name.
		for (String[] c : new String[][] { { " ", "类别不能为空" }, { "新增", "修改类别失败,不能输入“新增”！" }, { "夜宵", "新类别不能和原类别名称相同" } }) {
			menu("夜宵").findViewById(R.id.tv_shoot).performClick();
			nameDialog(c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("夜宵", categoryColumn("categoryname", uuid));
	}

	@Test
	public void builtInCategoryNotEditable_usedCategoryNotDeletable() throws Exception {
		launch();
		String uuid = addCategory("夜宵");
		record("夜宵", "20.00", uuid);
		((View) find(input.findViewById(R.id.input_tyv_main), R.id.mytype_tv_name, "餐饮").getParent()).performLongClick();
		assertEquals("亲，默认类别不能修改", ShadowToast.getTextOfLatestToast());
		// The category has a record, so delete shows an alert instead of deleting, and isDel stays
		// "0".
		menu("夜宵").findViewById(R.id.tv_gallery).performClick();
		assertEquals("删除错误，此类别下有关联的账目，请先删除此类别下的账目",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0", categoryColumn("isDel", uuid));
	}

	// ---- steps ----

	private void launch() throws Exception {
		// AppHost starts MainActivity; the entry page it hosts sets AccountInputActivity.INSTENCE
		// when created.
		main = AppHost.launchMain();
		input = AccountInputActivity.INSTENCE;
	}

	/** A user known to the stand-in, signed in on this device. */
	private void signIn() throws Exception {
		server = AppHost.startServer();
		AppHost.signIn(server);
		// The user that AppHost signs in has id 7, so owner follows it for the filters below.
		owner = "7";
	}

	/** A record of today in 日常 for the current user, as the entry page writes one; returns its uuid. */
	private String record(String category, String money, String categoryUuid) {
		// Writes the row straight through AccountDbManger, bypassing the keypad. Without a
		// categoryUuid a fresh random one is used, so the row links to no category row.
		AccountInfo a = new AccountInfo();
		a.setMoney(money);
		a.setAccountBookName("日常");
		a.setAccountBookUuid("11111111");
		a.setLocalCreateDate(System.currentTimeMillis());
		a.setCategory(category);
		a.setCategoryUuid(categoryUuid == null ? Utils.createUuid() : categoryUuid);
		a.setUpdateDate(System.currentTimeMillis());
		a.setUuid(Utils.createUuid());
		a.setPersonId(Integer.parseInt(owner));
		new AccountDbManger(app).insertData(a);
		return a.getUuid();
	}

	/** Adds a category through the "新增" tile; returns its uuid. */
	private String addCategory(String name) {
		tile(input, "新增");
		nameDialog(name);
		// The uuid is looked up by name; categoryColumn also matches live category names.
		return categoryColumn("uuid", name);
	}

	/** Long-presses a custom tile and returns its rename/delete menu. */
	private View menu(String name) {
		((View) find(input.findViewById(R.id.input_tyv_main), R.id.mytype_tv_name, name).getParent()).performLongClick();
		// The rename/delete menu is a popup window, read from the application's shadow.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private static void nameDialog(String name) {
		// The name dialog is the latest one shown; its text is set, then OK is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText(name);
		dialog.findViewById(R.id.addaccount_btn_ok).performClick();
	}

	private Intent next() {
		// Each call consumes the next queued started intent, so calls must follow the order of the
		// clicks.
		return shadowOf(app).getNextStartedActivity();
	}

	private void keys(String money) {
		keys(input, money);
	}

	/** Types on the entry page's keypad. */
	static void keys(Activity a, String money) {
		for (char c : money.toCharArray()) {
			// Keypad buttons have no id, so each character is matched to a view with NO_ID and
			// that exact text.
			find(a.findViewById(R.id.input_lin_keys), View.NO_ID, "" + c).performClick();
		}
	}

	/** Taps a category tile of the entry page's grid. */
	static void tile(Activity a, String name) {
		((View) find(a.findViewById(R.id.input_tyv_main), R.id.mytype_tv_name, name).getParent()).performClick();
	}

	private static void save(Activity a) {
		a.findViewById(R.id.input_btn_save).performClick();
	}

	/** The first text view under root with this id and text. */
	static TextView find(View root, int id, String text) {
		// Idling the main looper first lets pending posts, such as list or grid refreshes, finish
		// before the search. The search is depth-first and returns null when nothing matches,
		// which several tests use to assert a view is absent.
		AppHost.idle();
		if (root instanceof TextView && root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView v = find(((ViewGroup) root).getChildAt(i), id, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private LinearLayout rows() {
		// Idles first so rows the list added or removed after a click are present.
		AppHost.idle();
		return (LinearLayout) AccountMainActivity.INSTENCE.findViewById(R.id.main_lv_accounts);
	}

	private int count(String where, String... args) {
		// With no arguments, null is passed as the selection args, for where clauses that have no
		// placeholders.
		Cursor c = new DbManger(app).selctorDate("ACCOUNT", where, args.length == 0 ? null : args);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String column(String column, String uuid) {
		return value("ACCOUNT", column, "uuid=?", uuid);
	}

	private String categoryColumn(String column, String key) {
		// The key matches either a uuid, including a deleted row, or the name of a live category,
		// so callers can pass a name or a uuid.
		return value("BOOKCATEGORY", column, "uuid=? or (categoryname=? and isDel=0)", key, key);
	}

	private String value(String table, String column, String where, String... args) {
		Cursor c = new DbManger(app).selctorDate(table, where, args);
		// Returns null when no row matches.
		String v = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return v;
	}
}
