/*
 * Exercises picking, shooting, viewing, replacing and removing pictures. Each screen the app
 * starts is built by hand, and its result is carried back with receiveResult, over a MediaStore
 * served by the nested Media provider. setUp resets the app's statics, clears the user and lists
 * three PNG files, two in Camera and one in Screenshots. The step helpers at the end walk the
 * photo menu, the album picker, the camera and ImageActivity. Started intents come in order from
 * the application's queue through next, so each step must take the intent of the screen it drives
 * before the following one is read. Tests that check uploads sign in first, which starts the
 * server on demand.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.CropActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.RegistActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.activity.UserInfoActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, jobs 7 and 8 (shared/jobs.md), and the camera for the head photo (31) and feedback (42), from a device MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/** The device's picture index, as much of MediaStore.Images as the picker reads. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider instance setUp registers
			// starts with an empty index.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key, _data text, bucket_display_name text, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The uri is ignored: every query reads the single images table with the caller's
			// columns, selection and order, so the picker's own sort decides the listing order.
			return db.query("images", columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the uri, the form a MediaStore insert returns.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Updates and deletes change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private Application app;
	private ServerStandIn server;
	private MainActivity main;
	/**
	 * Paths of the three pictures setUp lists; the tests compare each record's stored path against
	 * them.
	 */
	private String beach, park, screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MeApplication.MAIN_CURRECT_TIME = Utils.ymd.format(new Date());
		MeApplication.BOOK_TYPE = 0;
		// backPath is reset along with the other statics, so a value left by an earlier test
		// cannot carry over.
		MainActivity.backPath = null;
		UserInfo.setCurUserInfo(app, null);
		// Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		beach = picture("Camera", "beach.png", 1);
		park = picture("Camera", "park.png", 2);
		screen = picture("Screenshots", "screen.png", 3);
	}

	@After
	public void tearDown() {
		// Only tests that signed in, or job42, started a server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void job7_addPhotoToARecordFromTheGallery() throws Exception {
		// Signing in comes before record, because record stamps the id Utils.getUserId gives at
		// that moment, and the upload below is looked for under user 7.
		signIn();
		String uuid = record(null);
		launch();
		View row = rows().getChildAt(0);
		row.findViewById(R.id.accountitem_iv_default).performClick();
		// Index 1 of Camera is expected to be beach, the older of its two pictures (modified 1,
		// against park's 2).
		pickFromGallery(main, "Camera", 1);
		assertEquals(beach, imagePath(uuid));
		assertEquals(View.VISIBLE, row.findViewById(R.id.accountitem_fl_info).getVisibility());
		// With a picture, the row shows its info frame and hides the placeholder icon.
		assertEquals(View.GONE, row.findViewById(R.id.accountitem_iv_default).getVisibility());
		// The picture goes up with the record's next note (request 1015).
		row.findViewById(R.id.accountitem_rl_main).performClick();
		((EditText) row.findViewById(R.id.accountitem_et_content)).setText("海边");
		row.findViewById(R.id.accountitem_btn_ok).performClick();
		// The upload is found as any stored file key under img/7/.
		AppHost.waitFor(() -> server.files.keySet().stream().anyMatch(k -> k.startsWith("img/7/")));
	}

	/** A record whose picture is only on the server (local path empty) keeps it when its note is saved. */
	@Test
	public void job7_noteKeepsAPhotoOnlyOnTheServer() throws Exception {
		signIn();
		String uuid = record(null);
		// Only the remote path is set; localImagePath stays as record left it, which is null.
		ContentValues remote = new ContentValues();
		remote.put("remoteImagePath", "http://127.0.0.1:" + server.port() + "/file/img/7/old.jpg");
		new DbManger(app).updateData("ACCOUNT", remote, "uuid=?", new String[] { uuid });
		// The server already holds the record with old.jpg as its photo name, so the save below
		// has a stored value to keep or change.
		server.stores.computeIfAbsent("7", k -> new LinkedHashMap<>()).computeIfAbsent("account", k -> new LinkedHashMap<>())
				.put(uuid, new LinkedHashMap<>(Map.of("uuid", uuid, "photoName", "old.jpg")));
		launch();
		View row = rows().getChildAt(0);
		row.findViewById(R.id.accountitem_rl_main).performClick();
		((EditText) row.findViewById(R.id.accountitem_et_content)).setText("旧照片");
		row.findViewById(R.id.accountitem_btn_ok).performClick();
		AppHost.waitFor(() -> "旧照片".equals(server.rows("7", "account").get(uuid).get("description")));
		// Saving the note left photoName as it was.
		assertEquals("old.jpg", server.rows("7", "account").get(uuid).get("photoName"));
	}

	@Test
	public void job8_viewReplaceAndRemoveAPhoto() throws Exception {
		signIn();
		String uuid = record(beach);
		launch();
		View row = rows().getChildAt(0);
		ImageActivity image = openImage(row);
		assertEquals(beach, image.getIntent().getStringExtra("path"));
		image.findViewById(R.id.image_iv_edit).performClick();
		// Screenshots holds a single picture, so index 0 is screen.
		pickFromGallery(image, "Screenshots", 0);
		passOn(image);
		// The path is checked only after passOn has delivered ImageActivity's result to main.
		assertEquals(screen, imagePath(uuid));
		// The new picture goes up with the record's next note (request 1015).
		row.findViewById(R.id.accountitem_rl_main).performClick();
		((EditText) row.findViewById(R.id.accountitem_et_content)).setText("截图");
		row.findViewById(R.id.accountitem_btn_ok).performClick();
		AppHost.waitFor(() -> server.rows("7", "account").containsKey(uuid));
		assertTrue(server.files.keySet().stream().anyMatch(k -> k.startsWith("img/7/")));

		image = openImage(row);
		assertEquals(screen, image.getIntent().getStringExtra("path"));
		image.findViewById(R.id.image_iv_del).performClick();
		passOn(image);
		// Removing leaves an empty string rather than null, and the placeholder icon shows again.
		assertEquals("", imagePath(uuid));
		assertEquals(View.VISIBLE, row.findViewById(R.id.accountitem_iv_default).getVisibility());
	}

	@Test
	public void editScreenRemovesOnlyItsOwnRecordsPhoto() throws Exception {
		// Maps each picture path to its record's uuid. The checks below can then find a record by
		// the path its screen reported, whatever order the rows are listed in.
		Map<String, String> uuids = Map.of(beach, record(beach), park, record(park));
		launch();
		ImageActivity viewed = openImage(rows().getChildAt(0));
		String first = viewed.getIntent().getStringExtra("path");
		// The main screen's image request is answered with RESULT_CANCELED first, so the edit
		// screen's removal is the only one in play.
		shadowOf(main).receiveResult(viewed.getIntent(), Activity.RESULT_CANCELED, null);
		rows().getChildAt(1).findViewById(R.id.accountitem_rl_main).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accountedit_edit).performClick();
		AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class, next()).setup().get();
		edit.findViewById(R.id.input_iv_image).performClick();
		Intent view = next();
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
		String second = image.getIntent().getStringExtra("path");
		image.findViewById(R.id.image_iv_del).performClick();
		// The edit screen receives ImageActivity's own result code and data.
		shadowOf(edit).receiveResult(view, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		edit.findViewById(R.id.input_btn_save).performClick();
		// The record viewed from the main screen keeps its picture.
		assertEquals(first, imagePath(uuids.get(first)));
		// Exactly one live record has an empty path, and the edited record's own row is marked
		// deleted by the save.
		assertEquals(1, new DbManger(app).selctorDate("ACCOUNT", "isDel=0 and localImagePath=''", null).getCount());
		assertEquals("1", column(uuids.get(second), "isDel"));
	}

	@Test
	public void registerScreenRemovesOnlyItsHeadPhoto() throws Exception {
		// Recorded with no one signed in, so it belongs to the guest.
		String uuid = record(beach);
		launch();
		ImageActivity viewed = openImage(rows().getChildAt(0));
		shadowOf(main).receiveResult(viewed.getIntent(), Activity.RESULT_CANCELED, null);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.regist_iv_head).performClick();
		pickFromGallery(regist, "Camera", 0);
		Intent crop = next();
		CropActivity cropped = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		// The pick starts the crop screen, and the crop's result is handed back to the register
		// screen as its head photo.
		shadowOf(regist).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
		regist.findViewById(R.id.regist_iv_head).performClick();
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, next()).setup().get();
		image.findViewById(R.id.image_iv_del).performClick();
		// Deleting the register screen's head photo leaves the record viewed earlier with beach.
		assertEquals(beach, imagePath(uuid));
	}

	@Test
	public void job31_headPhotoFromTheCamera() throws Exception {
		signIn();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.userinfo_iv_head).performClick();
		// shoot answers the camera, and the user screen then starts the crop screen.
		shoot(info);
		Intent crop = next();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		CropActivity cropped = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		shadowOf(info).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
		// The user's local photo becomes the path the crop screen returned.
		assertEquals(shadowOf(cropped).getResultIntent().getStringExtra("path"), UserInfo.getCurUserInfo(app).getLocalPhotoUrl());
		// The upload shows as a non-empty photoURL on user 7.
		AppHost.waitFor(() -> !"".equals(server.users.get(7).getOrDefault("photoURL", "")));
	}

	@Test
	public void job42_feedbackPictureFromTheCamera() throws Exception {
		// The server starts without any sign-in, so the feedback is sent as a guest.
		server = AppHost.startServer();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_iv_feedimg).performClick();
		shoot(feedback);
		((EditText) feedback.findViewById(R.id.feedback_et_feed)).setText("拍照反馈");
		feedback.findViewById(R.id.feedback_btn_commit).performClick();
		AppHost.waitFor(feedback::isFinishing);
		// The first stored feedback entry carries an image field.
		assertNotNull(server.feedback.get(0).get("image"));
	}

	@Test
	public void cancelledPicksChangeNothing() throws Exception {
		// Two records, one with no picture and one with park; their list order is not assumed.
		String shot = record(null);
		String other = record(park);
		launch();
		View first = rows().getChildAt(0), second = rows().getChildAt(1);
		// The bare row is the one still showing its placeholder icon.
		View bare = first.findViewById(R.id.accountitem_iv_default).getVisibility() == View.VISIBLE ? first : second;
		View pictured = bare == first ? second : first;
		// A camera shot for one record, then a gallery pick for the other left with back.
		bare.findViewById(R.id.accountitem_iv_default).performClick();
		String taken = shoot(main);
		// The shot file becomes the bare record's picture.
		assertEquals(taken, imagePath(shot));
		ImageActivity image = openImage(pictured);
		image.findViewById(R.id.image_iv_edit).performClick();
		cancelGallery(image);
		passOn(image);
		// Backing out of the picker while replacing keeps park.
		assertEquals(park, imagePath(other));
		bare.findViewById(R.id.accountitem_iv_default).performClick();
		// A second, cancelled pick for the shot record keeps the shot.
		cancelGallery(main);
		assertEquals(taken, imagePath(shot));

		signIn();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.userinfo_iv_head).performClick();
		cancelGallery(info);
		// A cancelled head pick starts no crop screen and leaves the user's photo unset.
		assertEquals(null, next());
		assertEquals(null, UserInfo.getCurUserInfo(app).getLocalPhotoUrl());
	}

	// ---- steps ----

	/** A picture file on the device, listed in the MediaStore under the folder. */
	private String picture(String folder, String name, long modified) throws Exception {
		// The file goes under the app's files directory. The MediaStore row carries its absolute
		// path, the folder name and the modified time.
		File file = new File(app.getFilesDir(), "DCIM/" + folder + "/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 30 x 20 PNG, so the picture can be decoded when it is shown.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return file.getPath();
	}

	/** In the picker the screen opened: the album, then the folder by name, then its picture at index; the answer goes back to the screen. */
	private void pickFromGallery(Activity screen, String folder, int index) {
		Intent pick = album();
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
		AdapterView<?> folders = (AdapterView<?>) picker.findViewById(R.id.photofolder_lv_folders);
		for (int i = 0; i < folders.getCount(); i++) {
			// Each folder item is built through the adapter rather than read from the list's
			// children. performItemClick then hands the picker the matching position.
			View item = folders.getAdapter().getView(i, null, folders);
			if (((TextView) item.findViewById(R.id.photofolder_tv_name)).getText().toString().equals(folder)) {
				folders.performItemClick(item, i, i);
			}
		}
		// idle lets the chosen folder's photos load before the grid is read.
		AppHost.idle();
		AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.photo_gv_photos);
		// No item view is passed; the picker acts on the position alone, and the finishing check
		// confirms it took the pick.
		photos.performItemClick(null, index, index);
		assertTrue(picker.isFinishing());
		// The picker's intent is passed back as the request, so Robolectric matches the result to
		// the code the picker was started with.
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens the picker from the photo menu and leaves it with the back key. */
	private void cancelGallery(Activity screen) {
		Intent pick = album();
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
		// The back key goes to onKeyDown directly, and whatever result the picker sets is passed
		// back unchanged.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private Intent album() {
		// The photo menu is the latest popup window; its album entry starts the picker.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectphoto_tv_album).performClick();
		Intent pick = next();
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		return pick;
	}

	/** Takes a picture with the camera from the photo menu: the camera writes the file the screen named. */
	private String shoot(Activity screen) throws Exception {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectphoto_tv_camera).performClick();
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera intent's EXTRA_OUTPUT names the file, and the test writes a 40 x 30 JPEG
		// there itself.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// RESULT_OK with no data: the screen has to read the picture from the file it named.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return out.getPath();
	}

	/** Taps a row's picture: ImageActivity, started for a result by the main screen. */
	private ImageActivity openImage(View row) {
		row.findViewById(R.id.accountitem_iv_image).performClick();
		Intent view = next();
		assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
		return Robolectric.buildActivity(ImageActivity.class, view).setup().get();
	}

	/** ImageActivity has finished: its answer reaches the main screen. */
	private void passOn(ImageActivity image) {
		assertTrue(image.isFinishing());
		// image.getIntent() is the intent main started, so the result is routed to main's matching
		// request.
		shadowOf(main).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
	}

	private void launch() throws Exception {
		main = AppHost.launchMain();
	}

	private Intent next() {
		// Takes the next intent from the application's queue of started activities, so starts from
		// any screen appear here in order; null means none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	private LinearLayout rows() {
		// idle first lets the list page finish rebuilding before its rows are read.
		AppHost.idle();
		return (LinearLayout) AccountMainActivity.INSTENCE.findViewById(R.id.main_lv_accounts);
	}

	/** The current user's record of today in 日常, with the picture path or none; returns its uuid. */
	private String record(String image) {
		AccountInfo a = new AccountInfo();
		a.setMoney("12.50");
		a.setAccountBookName("日常");
		a.setAccountBookUuid("11111111");
		a.setLocalCreateDate(System.currentTimeMillis());
		a.setCategory("餐饮");
		a.setCategoryUuid("666666610");
		a.setUpdateDate(System.currentTimeMillis());
		a.setUuid(Utils.createUuid());
		// The person id is read when record runs, so records made before signIn belong to the
		// guest.
		a.setPersonId(Utils.getUserId());
		a.setLocalImagePath(image);
		new AccountDbManger(app).insertData(a);
		return a.getUuid();
	}

	private String imagePath(String uuid) {
		return column(uuid, "localImagePath");
	}

	private String column(String uuid, String column) {
		Cursor c = new DbManger(app).selctorDate("ACCOUNT", "uuid=?", new String[] { uuid });
		// Reads the first row for the uuid; values come back as strings, so isDel reads as "1".
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/** A user known to the stand-in, signed in on this device. */
	private void signIn() throws Exception {
		// One server per test, started on the first sign-in and reused by later ones.
		if (server == null) {
			server = AppHost.startServer();
		}
		AppHost.signIn(server);
	}
}
