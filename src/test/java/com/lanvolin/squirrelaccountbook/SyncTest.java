/*
 * Runs the app's backup upload, restore download, incremental pull, push-message handling and
 * update download end to end against an in-process HTTP server that AppHost starts. Each test logs
 * a user in by posting straight to that server and seeds local rows through DbManger. It then
 * triggers a flow by a screen click or a broadcast, and runService runs the IntentServices the app
 * queued, in the order they were queued. Results are read from the server's stores, local tables,
 * broadcasts, toasts and notifications, with AppHost.waitFor covering replies that reach the app
 * through the main looper.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.BackupActivity;
import com.lanvolin.squirrelaccountbook.activity.DownLoadActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.DateDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.DateUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.MyRunnable;
import com.lanvolin.squirrelaccountbook.synchronous.SingleService;
import com.lanvolin.squirrelaccountbook.thread.UpdateService;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup, restore, push messages and the app update, against the server stand-in. Services are
 * run from the intents the app starts; their replies arrive through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Application app;
	private ServerStandIn server;
	/**
	 * freshInstall replaces this after deleting the database file, so later reads see the new
	 * database.
	 */
	private DbManger db;

	/**
	 * Clearing the current user means every test runs as a guest until it calls login, and each
	 * test gets its own server, which tearDown stops.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHost.prepare();
		UserInfo.setCurUserInfo(app, null);
		server = AppHost.startServer();
		db = new DbManger(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Seeds one pending row for each synced table: a record in the main book 11111111 and a record
	 * with a picture in a new book. After the backup the server must hold them under the user's
	 * id, and no row of that user may keep isUpdate=0, which shows each table was marked uploaded.
	 */
	@Test
	public void backupSendsPendingRowsAndPicturesAndMarksThemUploaded() throws Exception {
		UserInfo user = login("13800000001");
		// The backup path needs a connected network; with none it only shows a toast (see
		// offlineBackupAndRestoreSayItAndSendNothing).
		onWifi();
		File picture = new File(app.getFilesDir(), "pic1.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		String book = addBook("旅行");
		addRecord("11111111", "12.50", null);
		addRecord(book, "88.00", picture.getPath());
		addBudget("2000");
		addAuto("30.00");

		backUp();
		String owner = String.valueOf(user.getId());
		assertEquals(1, server.rows(owner, "book").size());
		assertEquals(2, server.rows(owner, "account").size());
		assertEquals(1, server.rows(owner, "budget").size());
		assertEquals(1, server.rows(owner, "auto").size());
		// Pictures are stored under img/<owner>/<local file name>.
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.files.get("img/" + owner + "/pic1.jpg"));
		// BUGSET is the budget table that addBudget fills.
		for (String table : new String[] { "ACCOUNTBOOK", "ACCOUNT", "AUTOACCOUNT", "BUGSET" }) {
			assertEquals(table, 0, db.selctorDate(table, "isUpdate=0 and personId=?", new String[] { owner }).getCount());
		}
	}

	/**
	 * Rows are written while no user is logged in, so pending() gives them the guest's personId.
	 * They are then reassigned to the new user with editPersonIdByUserId, and the backup must send
	 * the claimed book, category, records and picture under that user.
	 */
	@Test
	public void backupSendsTheBookRecordsAndPictureClaimedFromTheGuest() throws Exception {
		onWifi();
		File picture = new File(app.getFilesDir(), "pic2.jpg");
		Files.write(picture.toPath(), new byte[] { 4, 5 });
		String book = addBook("旅行");
		ContentValues category = pending("c1");
		category.put("categoryname", "露营");
		category.put("bookuuid", book);
		db.insertData("BOOKCATEGORY", category);
		addRecord(book, "12.50", null);
		addRecord(book, "88.00", picture.getPath());
		UserInfo user = login("13800000009");
		for (String table : new String[] { "ACCOUNT", "ACCOUNTBOOK", "BOOKCATEGORY" }) {
			db.editPersonIdByUserId(table, user.getId()); // 认领, as RegistActivity does
		}

		backUp();
		String owner = String.valueOf(user.getId());
		assertTrue(server.rows(owner, "book").containsKey(book));
		assertTrue(server.rows(owner, "category").containsKey("c1"));
		assertEquals(2, server.rows(owner, "account").size());
		assertArrayEquals(new byte[] { 4, 5 }, server.files.get("img/" + owner + "/pic2.jpg"));
		for (String table : new String[] { "ACCOUNTBOOK", "ACCOUNT", "BOOKCATEGORY" }) {
			assertEquals(table, 0, db.selctorDate(table, "isUpdate=0 and personId=?", new String[] { owner }).getCount());
		}
	}

	/**
	 * Backs up, wipes the local database and settings, then logs the same phone in again and
	 * restores. Every uploaded table must come back, including the budget reapplied to the main
	 * book and the auto entry's money, type and timedate.
	 */
	@Test
	public void restoreOnFreshInstallBringsBackTheUsersData() throws Exception {
		login("13800000002");
		String book = addBook("旅行");
		addRecord("11111111", "12.50", null);
		addRecord(book, "88.00", null);
		addBudget("2000");
		addAuto("30.00");
		// The upload is run directly, without the backup screen or the check that comes before it.
		Robolectric.buildIntentService(DateUploadService.class, new Intent()).create().handleIntent();
		AppHost.waitFor(() -> "数据备份成功".equals(lastBroadcastMessage()));

		freshInstall();
		String owner = String.valueOf(login("13800000002").getId());
		// Building DownLoadActivity queues the DateDownloadService that runService takes next; the
		// activity finishes once the download's result arrives.
		DownLoadActivity restore = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		runService(DateDownloadService.class);
		AppHost.waitFor(restore::isFinishing);

		assertEquals(2, db.selctorDate("ACCOUNT", "personId=?", new String[] { owner }).getCount());
		assertEquals(1, db.selctorDate("ACCOUNT", "accountBookUuid=? and money='88.00'", new String[] { book }).getCount());
		Cursor b = db.selctorDate("ACCOUNTBOOK", "uuid=?", new String[] { book });
		assertTrue(b.moveToNext());
		assertEquals("旅行", b.getString(b.getColumnIndex("name")));
		// The main book 11111111 gets back the 2000 that addBudget linked to it.
		assertEquals(2000.0, new AccountBookDbManger(app).getMainAccountBookInfo().getBugset(), 0.001);
		Cursor a = db.selctorDate("AUTOACCOUNT", "personId=?", new String[] { owner });
		assertTrue(a.moveToNext());
		assertEquals("30.00", a.getString(a.getColumnIndex("money")));
		assertEquals("餐饮", a.getString(a.getColumnIndex("type")));
		assertEquals(5, a.getInt(a.getColumnIndex("timedate")));
		// The restore test with an unreachable server checks that this flag stays false.
		assertTrue(SharePreferenceHelp.getInstance(app).getBooleanValue("upldatesuccess"));

		// From now on each start syncs: the check first, and on its success the upload.
		app.onCreate();
		// The check's reply arrives on the main looper, so the test polls until it has queued the
		// next service before reading which one it is.
		runService(DateCheckedService.class);
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(DateUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Stopping the server before the download makes the request fail; the screen must still
	 * finish, and the failure message must be the last broadcast.
	 */
	@Test
	public void restoreFromAnUnreachableServerEndsInFailure() throws Exception {
		login("13800000006");
		server.stop();
		DownLoadActivity restore = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		runService(DateDownloadService.class);
		AppHost.waitFor(restore::isFinishing);
		assertEquals("数据下载失败", lastBroadcastMessage());
		assertFalse(SharePreferenceHelp.getInstance(app).getBooleanValue("upldatesuccess"));
	}

	/**
	 * serverAnswering repoints RequestData.HOST, so the upload reaches a server that answers every
	 * request with result 1. The user's isUpdate must then stay 0.
	 */
	@Test
	public void backupThatTheServerRefusesIsReportedAsFailed() throws Exception {
		login("13800000010");
		addRecord("11111111", "12.50", null);
		HttpServer busy = serverAnswering("{\"result\":1,\"message\":\"服务器繁忙\"}");
		Robolectric.buildIntentService(DateUploadService.class, new Intent()).create().handleIntent();
		AppHost.waitFor(() -> "数据备份失败".equals(lastBroadcastMessage()));
		assertEquals(0, UserInfo.getCurUserInfo(app).getIsUpdate());
		busy.stop(0);
	}

	/**
	 * Acting as another device (a different mobileId with the same token), the test creates a book
	 * and a budget on it, then changes the budget at a later updateTime. Each pullUpdates runs the
	 * single-task service once, and after the second pull the local book's bugset must be 800.
	 */
	@Test
	public void incrementalPullAppliesAnotherPhonesBudgetChange() throws Exception {
		UserInfo user = login("13800000011");
		String book = UUID.randomUUID().toString(), budget = UUID.randomUUID().toString();
		String otherPhone = new JSONObject().put("mobileId", "other-phone").put("token", user.getUserToken()).toString();
		post(new JSONObject(otherPhone).put("requestId", 1016).put("uuid", book).put("name", "旅行").put("insertTime", 1000));
		post(new JSONObject(otherPhone).put("requestId", 1022).put("uuid", budget).put("accountBookUuid", book)
				.put("budget", "300").put("insertTime", 1000));
		pullUpdates();
		post(new JSONObject(otherPhone).put("requestId", 1023).put("uuid", budget).put("budget", "800").put("updateTime", 2000));
		pullUpdates();
		Cursor b = db.selctorDate("ACCOUNTBOOK", "uuid=?", new String[] { book });
		assertTrue(b.moveToNext());
		assertEquals("800", b.getString(b.getColumnIndex("bugset")));

		// A reply without data has nothing to apply.
		HttpServer empty = serverAnswering("{\"result\":0}");
		// This only requires that pulling a reply with no data completes without throwing.
		pullUpdates();
		empty.stop(0);
	}

	/**
	 * A server category update with updateTime 2000, later than the local 1000, must replace both
	 * the local name and updateDate.
	 */
	@Test
	public void restoredCategoryUpdateRenamesTheLocalCategory() throws Exception {
		ContentValues category = pending("c3");
		category.put("categoryname", "露营");
		category.put("updateDate", 1000L);
		db.insertData("BOOKCATEGORY", category);
		new AccountCategoryDbManger(app).update(new JSONArray().put(new JSONObject().put("categoryUuid", "c3")
				.put("categoryName", "野营").put("updateTime", 2000L)));
		Cursor c = db.selctorDate("BOOKCATEGORY", "uuid=?", new String[] { "c3" });
		assertTrue(c.moveToNext());
		assertEquals("野营", c.getString(c.getColumnIndex("categoryname")));
		assertEquals(2000L, c.getLong(c.getColumnIndex("updateDate")));
	}

	/**
	 * Tapping weekly, wifi-only and then the auto toggle turns auto backup on: the label changes,
	 * the frequency group is hidden, and autoBackup and wifiBackup are written to the user's row
	 * as 1. A second tap on the toggle turns it off, and a new screen shows the first label again
	 * while keeping weekly and wifi-only checked.
	 */
	@Test
	public void backupSettingsAreKept() throws Exception {
		UserInfo user = login("13800000004");
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		TextView state = backup.findViewById(R.id.backup_tv_auto);
		assertEquals("点击关闭", state.getText().toString());
		backup.findViewById(R.id.backup_rb_everyweek).performClick();
		backup.findViewById(R.id.backup_cb_onlywifi).performClick();
		backup.findViewById(R.id.backup_rl_auto).performClick();
		assertEquals("点击开启", state.getText().toString());
		assertEquals(View.GONE, backup.findViewById(R.id.radioGroup).getVisibility());

		UserInfo stored = new PersonDbManger(app).getUserInfoById(user.getId());
		assertEquals(1, stored.getAutoBackup());
		assertEquals(1, stored.getWifiBackup());
		backup.findViewById(R.id.backup_rl_auto).performClick();
		BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
		assertEquals("点击关闭", ((TextView) again.findViewById(R.id.backup_tv_auto)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.backup_rb_everyweek)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.backup_cb_onlywifi)).isChecked());
	}

	/**
	 * Two quick taps on the backup button must lead to exactly one upload after the check that
	 * runService takes. Once the screen is destroyed, a later check's success must start no upload
	 * at all.
	 */
	@Test
	public void backupTappedTwiceUploadsOnceAndTheLeftScreenStartsNoMore() throws Exception {
		login("13800000006");
		ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
		screen.get().findViewById(R.id.backup_lin_back).performClick();
		screen.get().findViewById(R.id.backup_lin_back).performClick();
		runService(DateCheckedService.class);
		assertEquals(1, uploadsAfterTheCheck());
		screen.pause().stop().destroy();
		// A later check, such as the next start's, is no longer the left screen's to answer.
		Robolectric.buildIntentService(DateCheckedService.class, new Intent()).create().handleIntent();
		assertEquals(0, uploadsAfterTheCheck());
	}

	/**
	 * With no user logged in, a connectivity broadcast queues the upload. Rows go to the server
	 * under guest-<IMEI>, and no other owner may appear in its stores.
	 */
	@Test
	public void guestBackupWhenTheNetworkComesBackTakesTheGuestRequests() throws Exception {
		String book = addBook("旅行");
		addRecord(book, "9.90", null);
		addAuto("30.00");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the receiver run on the main looper before runService reads the queue.
		AppHost.idle();
		runService(DateUploadService.class);
		AppHost.waitFor(() -> "数据备份成功".equals(lastBroadcastMessage()));

		String guest = "guest-" + Utils.getImei();
		assertEquals(1, server.rows(guest, "book").size());
		assertEquals(1, server.rows(guest, "account").size());
		assertEquals(1, server.rows(guest, "auto").size());
		assertEquals(Collections.singleton(guest), server.stores.keySet());
	}

	/**
	 * With no active network, the backup tap only shows a toast, and the restore screen shows a
	 * toast and finishes at once. No service is queued and the server's stores stay empty.
	 */
	@Test
	public void offlineBackupAndRestoreSayItAndSendNothing() throws Exception {
		login("13800000005");
		addRecord("11111111", "12.50", null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Called after changing the shadow network, as onWifi does, so that the app reads the new
		// connection state.
		MeApplication.getConnectedType();

		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		backup.findViewById(R.id.backup_lin_back).performClick();
		assertEquals("网络不给力，请稍后再试！", ShadowToast.getTextOfLatestToast());
		DownLoadActivity restore = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		assertEquals("请先打开网络...", ShadowToast.getTextOfLatestToast());
		assertTrue(restore.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(server.stores.isEmpty());
	}

	/**
	 * Each push type has its own effect. Type 0 stores a message and posts notification 1, which
	 * opens MessageActivity; 4 queues the check; 5 stores the update URL and force flag; 6 runs
	 * its content as SQL on the local database; 2 logs the user out and replaces notification 1
	 * with one that opens LoginActivity.
	 */
	@Test
	public void pushMessagesTakeEffectByType() throws Exception {
		login("13800000003");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		push("活动", "{\"type\":0,\"content\":\"新功能上线\"}");
		Cursor m = db.selctorDate("MESSAGE", "title=?", new String[] { "活动" });
		assertTrue(m.moveToNext());
		assertEquals("新功能上线", m.getString(m.getColumnIndex("content")));
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals(MessageActivity.class.getName(),
				shadowOf(shadowOf(shown.contentIntent).getSavedIntent()).getIntentClass().getName());

		push("校验", "{\"type\":4}");
		assertEquals(DateCheckedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		push("升级", "{\"type\":5,\"url\":\"http://127.0.0.1/new.apk\",\"newestVersion\":2,\"isForce\":1}");
		SharePreferenceHelp sp = SharePreferenceHelp.getInstance(app);
		assertEquals("http://127.0.0.1/new.apk", sp.getStringValue("newVisionPath"));
		assertEquals(1, sp.getIntValue("isMust", -1));

		push("修复", "{\"type\":6,\"content\":\"update ACCOUNTBOOK set bugset='500' where uuid='11111111'\"}");
		assertEquals(500.0, new AccountBookDbManger(app).getMainAccountBookInfo().getBugset(), 0.001);

		push("下线", "{\"type\":2}");
		assertNull(UserInfo.getCurUserInfo(app));
		assertEquals(LoginActivity.class.getName(), shadowOf(shadowOf(shadowOf(notifications).getNotification(1).contentIntent)
				.getSavedIntent()).getIntentClass().getName());
	}

	@Test
	public void updatePushThenUpdateDownloadsTheServedApk() throws Exception {
		// With a non-forced update announced, the main screen queues UpdateService among other
		// services, and the loop skips past the others to reach it. The download must write the
		// served bytes to Songshu/New/songshu.apk, clear newVisionPath and post notification 0.
		byte[] apk = announceUpdate(0);
		// External storage is mounted so that the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.launchMain();
		Intent start = shadowOf(app).getNextStartedService();
		while (!start.getComponent().getClassName().equals(UpdateService.class.getName())) {
			start = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		AppHost.waitFor(() -> SharePreferenceHelp.getInstance(app).getStringValue("newVisionPath") == null);
		File saved = new File(Environment.getExternalStorageDirectory(), "Songshu/New/songshu.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("新版本下载完成,请点击安装。", shadowOf(done).getContentText());
	}

	@Test
	public void forcedUpdateDownloadsOnTheMainScreenAndOpensTheInstaller() throws Exception {
		// A forced update downloads from the main screen itself. That screen finishes and starts
		// an installer intent whose data path holds the served bytes.
		byte[] apk = announceUpdate(1);
		MainActivity main = AppHost.launchMain();
		AppHost.waitFor(main::isFinishing);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	// ---- helpers ----

	/** The stand-in serves a new APK and a push announces it. */
	private byte[] announceUpdate(int isForce) throws Exception {
		byte[] apk = { 'P', 'K', 3, 4 };
		// Files in filesDir are served at the server's root, so the pushed URL fetches
		// songshu2.apk.
		server.filesDir = Files.createTempDirectory("apk");
		Files.write(server.filesDir.resolve("songshu2.apk"), apk);
		push("升级", "{\"type\":5,\"url\":\"http://127.0.0.1:" + server.port() + "/songshu2.apk\",\"newestVersion\":2,\"isForce\":"
				+ isForce + "}");
		return apk;
	}

	/**
	 * Sends the broadcast the app's push receiver handles, then idles the main looper so its
	 * effects are in place when push returns.
	 */
	private void push(String title, String content) {
		app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("title", title)
				.putExtra("content", content));
		AppHost.idle();
	}

	/** UserInfoActivity → BackupActivity → 立即备份, with the services it starts. */
	private void backUp() throws Exception {
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		backup.findViewById(R.id.backup_lin_back).performClick();
		runService(DateCheckedService.class);
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		runService(DateUploadService.class);
		AppHost.waitFor(() -> "数据备份成功".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.waitFor(() -> db.selctorDate("ACCOUNT", "isImageUpdate=0", null).getCount() == 0);
	}

	/**
	 * Runs the single-task service on this thread with a download-update task; the tests read the
	 * database right after, so the reply is applied before this returns.
	 */
	private void pullUpdates() {
		Intent task = new Intent(app, SingleService.class).putExtra(SingleService.PARAM_IN_MSG,
				new MyRunnable(MyRunnable.TYPE_DOWNLOAD_UPDATE));
		Robolectric.buildIntentService(SingleService.class, task).create().handleIntent();
	}

	/** Points the app at a server that gives every request the same reply. */
	private HttpServer serverAnswering(String reply) throws IOException {
		HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", ex -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fixed.start();
		RequestData.HOST = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/soonbook/API.jhtml";
		return fixed;
	}

	/**
	 * Marks wifi as connected and refreshes the app's cached connection type.
	 */
	private void onWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		MeApplication.getConnectedType();
	}

	/** Waits for the check's answer to reach the app, then counts the uploads started since. */
	private int uploadsAfterTheCheck() throws Exception {
		AppHost.waitFor(() -> "数据校验成功".equals(lastBroadcastMessage()));
		AppHost.idle();
		shadowOf(app).clearBroadcastIntents();
		int uploads = 0;
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			uploads += i.getComponent().getClassName().equals(DateUploadService.class.getName()) ? 1 : 0;
		}
		return uploads;
	}

	/**
	 * Returns null when nothing was broadcast, which keeps waitFor conditions false.
	 */
	private String lastBroadcastMessage() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getStringExtra("message");
	}

	/** A new install: no database, no settings, no user in memory. */
	private void freshInstall() {
		UserInfo.setCurUserInfo(app, null);
		app.deleteDatabase("info_db");
		SharePreferenceHelp.getInstance(app).delectValue("curUserAccout");
		db = new DbManger(app);
	}

	/**
	 * Fails here when the next queued start is not the expected type, then runs that service's
	 * handler on this thread.
	 */
	private void runService(Class<? extends android.app.IntentService> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(type, intent).create().handleIntent();
	}

	/** Registers the phone with the stand-in (or logs it in again) and makes it the app's user. */
	private UserInfo login(String phone) throws Exception {
		JSONObject data;
		if (server.user(phone) == null) {
			post(new JSONObject().put("requestId", 1002).put("mobile", phone).put("type", 0));
			data = post(new JSONObject().put("requestId", 1001).put("phoneCode", phone).put("pwd", "x")
					.put("code", server.lastSms(phone)).put("name", "n")).getJSONObject("data");
		} else {
			data = post(new JSONObject().put("requestId", 1003).put("phoneCode", phone).put("pwd", "x")).getJSONObject("data");
		}
		UserInfo user = new UserInfo();
		user.setId(data.getInt("id"));
		user.setUserToken(data.getString("token"));
		user.setMobile(phone);
		UserInfo.setCurUserInfo(app, user);
		return user;
	}

	/**
	 * Posts the JSON body to RequestData.HOST and parses the reply as JSON; HttpURLConnection's
	 * getInputStream throws on an error status.
	 */
	private JSONObject post(JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RequestData.HOST).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A row of the current user as the app's screens write it, not yet sent (isUpdate 0). */
	private ContentValues pending(String uuid) {
		ContentValues v = new ContentValues();
		v.put("uuid", uuid);
		v.put("personId", Utils.getUserId());
		v.put("isUpdate", 0);
		v.put("isDel", 0);
		v.put("updateState", 0);
		v.put("updateDate", System.currentTimeMillis());
		return v;
	}

	private String addBook(String name) {
		String uuid = UUID.randomUUID().toString();
		ContentValues v = pending(uuid);
		v.put("name", name);
		v.put("type", 1);
		v.put("createDate", System.currentTimeMillis());
		db.insertData("ACCOUNTBOOK", v);
		return uuid;
	}

	/**
	 * A null picture leaves localImagePath null, so no picture upload is expected for that record.
	 */
	private void addRecord(String book, String money, String picture) {
		ContentValues v = pending(UUID.randomUUID().toString());
		v.put("money", money);
		v.put("accountBookUuid", book);
		v.put("category", "餐饮");
		v.put("categoryUuid", "666666610");
		v.put("type", 0);
		v.put("isAutoRecode", 0);
		v.put("textDetail", "");
		v.put("localImagePath", picture);
		v.put("localCreateDate", System.currentTimeMillis());
		db.insertData("ACCOUNT", v);
	}

	/**
	 * Writes a budget row for the main book 11111111 and links it on that book through bugset and
	 * bugsetuuid, which is where the restore test reads it back.
	 */
	private void addBudget(String budget) {
		String uuid = UUID.randomUUID().toString();
		ContentValues v = pending(uuid);
		v.put("bookUuid", "11111111");
		v.put("budget", budget);
		v.put("month", -2);
		v.put("createDate", System.currentTimeMillis());
		db.insertData("BUGSET", v);
		ContentValues b = new ContentValues();
		b.put("bugset", budget);
		b.put("bugsetuuid", uuid);
		db.updateData("ACCOUNTBOOK", b, "uuid=?", new String[] { "11111111" });
	}

	/**
	 * timedate 5, type and money are the values the restore test expects to get back unchanged.
	 */
	private void addAuto(String money) {
		ContentValues v = pending(UUID.randomUUID().toString());
		v.put("timetype", 0);
		v.put("timedate", 5);
		v.put("type", "餐饮");
		v.put("typeUuid", "666666610");
		v.put("money", money);
		v.put("localCreateDate", System.currentTimeMillis());
		db.insertData("AUTOACCOUNT", v);
	}
}
