/*
 * Drives the account screens end to end under Robolectric against a ServerStandIn listening on a
 * local port. Each test builds real activities, types into their fields and taps their views. It
 * then checks both the server's in-memory maps and the app's local PERSON, ACCOUNT and MESSAGE
 * tables. setUp prepares the host, starts a fresh server and clears the current user, so every
 * test begins signed out; tearDown cancels each send-code countdown and stops the server. Replies
 * come back on other threads, so every networked step is followed by AppHost.waitFor, which pumps
 * the main looper until a condition holds, and the private helpers at the end chain into one
 * another (register uses sendCode, type and click).
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.activity.ChangePhoneActivity;
import com.lanvolin.squirrelaccountbook.activity.CropActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.MyEmailActivity;
import com.lanvolin.squirrelaccountbook.activity.PhoneActivity;
import com.lanvolin.squirrelaccountbook.activity.RegistActivity;
import com.lanvolin.squirrelaccountbook.activity.ResettingActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.UserInfoActivity;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's account against the server stand-in: jobs 26-35 and feedback (42). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A new instance per test, started in setUp; its public maps (users, tokens, stores, files,
	 * lastSms, pushTokens, feedback) are read directly by the assertions.
	 */
	private ServerStandIn server;
	private Application app;
	/** Screens whose resend countdown (a Timer thread) runs: stopped after each test. */
	private final List<Activity> countdowns = new ArrayList<>();

	/**
	 * Order matters: prepare patches the activity thread before any activity is built, startServer
	 * repoints RequestData.HOST before any request, and clearing the current user gives every test
	 * the same signed-out start.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		server = AppHost.startServer();
		app = RuntimeEnvironment.getApplication();
		UserInfo.setCurUserInfo(app, null);
	}

	/**
	 * Cancels each countdown before stopping the server, because a Timer that is never cancelled
	 * keeps its thread alive after the test. The field is read by reflection under the name timer,
	 * so renaming it in those activities breaks this loop; a screen whose countdown never started
	 * holds null there and is skipped.
	 */
	@After
	public void tearDown() {
		for (Activity a : countdowns) {
			Timer timer = ReflectionHelpers.getField(a, "timer");
			if (timer != null) {
				timer.cancel();
			}
		}
		server.stop();
	}

	/**
	 * A guest ACCOUNT row and a book stored on the server under guest-<IMEI> must both move to the
	 * new user. The head photo is picked twice: first on the register screen, where it is cropped,
	 * then replaced from ImageActivity.
	 */
	@Test
	public void registerWithHeadPhotoAndClaimGuestRecords() throws Exception {
		ContentValues guest = new ContentValues();
		guest.put("personId", 8888);
		guest.put("uuid", "g1");
		new DbManger(app).insertData("ACCOUNT", guest);
		// a book this device backed up as a guest earlier
		String guestOwner = "guest-" + Utils.getImei();
		// The return value is dropped; the next line relies on the guest's book table being
		// present in server.stores after this call.
		server.rows(guestOwner, "book");
		server.stores.get(guestOwner).get("book").put("b1", new HashMap<>(Map.of("uuid", "b1", "name", "旅行")));

		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// sendCode types the phone, taps send and returns the texted code, which becomes the text
		// of the code field here.
		type(regist, R.id.regist_et_inputcode, sendCode(regist, R.id.regist_btn_code, "13800000001"));
		type(regist, R.id.regist_et_paw, "secret1");
		type(regist, R.id.regist_et_name, "松鼠");
		click(regist, R.id.regist_tv_registdoc);
		pickPhoto(regist, R.id.regist_iv_head);
		// The chosen (cropped) photo opens in the picture screen, where a new pick replaces it.
		click(regist, R.id.regist_iv_head);
		// Tapping the chosen head photo starts ImageActivity; its result is handed back by hand
		// with receiveResult, and that is how the register screen takes the replacement picture.
		Intent view = shadowOf(regist).getNextStartedActivity();
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
		pickPhoto(image, R.id.image_iv_edit);
		shadowOf(regist).receiveResult(view, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		click(regist, R.id.regist_btn_commit);
		// After commit a dialog appears, and its positive button starts the claim of guest
		// records; the wait ends once the server no longer holds any store for the guest owner.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> !server.stores.containsKey(guestOwner));

		Map<String, Object> user = server.user("13800000001");
		assertEquals(Md5Utils.MD5("secret1"), user.get("pwd"));
		assertEquals("松鼠", user.get("name"));
		// Upload keys start with photo/<user id>/; findFirst().get() throws if nothing was
		// uploaded under that prefix, failing the test.
		byte[] photo = server.files.entrySet().stream().filter(e -> e.getKey().startsWith("photo/" + user.get("id") + "/"))
				.findFirst().get().getValue();
		// pickPhoto writes a 60 by 40 bitmap, so a width of 60 means the raw second pick was sent
		// rather than the cropped first one.
		assertEquals(60, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth()); // the new pick, uncropped
		assertEquals("13800000001", person("mobile"));
		assertEquals(user.get("token"), person("token"));
		assertEquals(user.get("photoURL"), person("photo_url"));
		// Exactly one ACCOUNT row, the guest row inserted at the start, is now counted under the
		// new user's id.
		assertEquals(1, new DbManger(app).getTableCountByUserId("ACCOUNT", "" + user.get("id")));
		assertTrue(server.rows("" + user.get("id"), "book").containsKey("b1"));
		assertEquals(UserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logIn() throws Exception {
		register("13800000002", "pw2");
		// register leaves the user signed in, so the user is cleared here to log in from a
		// signed-out state.
		UserInfo.setCurUserInfo(app, null);
		SharePreferenceHelp.getInstance(app).setStringValue("push", "xg-token");

		logInWith("13800000002", "pw2");
		// The push token placed in preferences before login must reach the server, where it is
		// keyed by the device IMEI.
		AppHost.waitFor(() -> "xg-token".equals(server.pushTokens.get(Utils.getImei())));
		assertEquals(server.user("13800000002").get("token"), person("token"));
		// PERSON stores the MD5 of the password, not the typed text.
		assertEquals(Md5Utils.MD5("pw2"), person("pwd"));
	}

	@Test
	public void logOut() throws Exception {
		register("13800000003", "pw3");
		// The token is captured before exit, because exit clears the current user; the wait below
		// watches for the server to drop it.
		String token = UserInfo.getCurUserInfo(app).getUserToken();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.user_btn_exit);
		AppHost.waitFor(() -> !server.tokens.containsKey(token));

		assertNull(UserInfo.getCurUserInfo(app));
		// After sign-out Utils.getUserId() falls back to 8888, the same personId the guest row in
		// the first test carries.
		assertEquals(8888, Utils.getUserId());
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		register("13800000004", "old");
		UserInfo.setCurUserInfo(app, null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_mobil, "13800000004");
		click(login, R.id.login_tv_forgetpaw);
		// ResettingActivity is built from the intent the forget-password link started, and it
		// reuses the register layout's ids, so sendCode finds regist_tv_mobil and the code and
		// password fields there.
		ResettingActivity reset = Robolectric.buildActivity(ResettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String code = sendCode(reset, R.id.regist_btn_code, "13800000004");
		type(reset, R.id.regist_et_inputcode, code);
		type(reset, R.id.regist_et_paw, "new");
		click(reset, R.id.regist_btn_commit);
		// The server's stored password is only checked once the reset screen finishes, which
		// happens after the server's reply.
		AppHost.waitFor(reset::isFinishing);
		assertEquals(Md5Utils.MD5("new"), server.user("13800000004").get("pwd"));

		logInWith("13800000004", "new");
		assertEquals(Md5Utils.MD5("new"), person("pwd"));
	}

	@Test
	public void changeNickname() throws Exception {
		register("13800000005", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		nickname(info, "小松鼠");
		AppHost.waitFor(() -> "小松鼠".equals(person("name")));
		assertEquals("小松鼠", server.user("13800000005").get("name"));
	}

	@Test
	public void changeHeadPhoto() throws Exception {
		register("13800000006", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		pickPhoto(info, R.id.userinfo_iv_head);
		// An empty photo_url in PERSON means the upload reply has not arrived yet; the URL it then
		// holds is fetched over HTTP to show the server serves bytes at that address.
		AppHost.waitFor(() -> !person("photo_url").isEmpty());

		String url = person("photo_url");
		assertEquals(server.user("13800000006").get("photoURL"), url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void changePhone() throws Exception {
		register("13800000007", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.userinfo_lin_phone);
		PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// A wrong password only toasts and starts nothing; the screen is reused for the right one,
		// whose tap starts ChangePhoneActivity.
		type(phone, R.id.phone_et_pass, "wrong");
		click(phone, R.id.bottom_text_ok);
		assertEquals("输入密码有误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.phone_et_pass, "pw");
		click(phone, R.id.bottom_text_ok);
		ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
		type(change, R.id.changephone_et_phone, "13900000007");
		type(change, R.id.changephone_et_code, sendCode(change, R.id.changephone_tv_sendcode, "13900000007"));
		click(change, R.id.bottom_text_ok);
		AppHost.waitFor(change::isFinishing);

		assertEquals("13900000007", person("mobile"));
		assertNotNull(server.user("13900000007"));
		// After the change the server holds the user only under the new number.
		assertNull(server.user("13800000007"));
	}

	@Test
	public void bindAndUnbindEmail() throws Exception {
		register("13800000008", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.userinfo_lin_email);
		// With no email bound, MyEmailActivity binds one. A malformed address is refused with a
		// toast before any change.
		MyEmailActivity email = Robolectric.buildActivity(MyEmailActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		type(email, R.id.my_email, "not-an-email");
		click(email, R.id.bottom_ok);
		assertEquals("请正确填写 ", ShadowToast.getTextOfLatestToast());
		type(email, R.id.my_email, "squirrel@example.com");
		click(email, R.id.bottom_ok);
		AppHost.waitFor(email::isFinishing);
		assertEquals("squirrel@example.com", person("email"));
		assertEquals("squirrel@example.com", server.user("13800000008").get("email"));

		// Built again after binding, the same screen shows the unbind label on its button, and the
		// tap clears the email to the empty string locally and on the server.
		MyEmailActivity unbind = Robolectric.buildActivity(MyEmailActivity.class).setup().get();
		assertEquals("解除绑定", ((Button) unbind.findViewById(R.id.bottom_ok)).getText().toString());
		click(unbind, R.id.bottom_ok);
		AppHost.waitFor(unbind::isFinishing);
		assertEquals("", person("email"));
		assertEquals("", server.user("13800000008").get("email"));
	}

	@Test
	public void emailAutoSend() throws Exception {
		register("13800000009", "pw");
		MyEmailActivity email = Robolectric.buildActivity(MyEmailActivity.class).setup().get();
		type(email, R.id.my_email, "squirrel@example.com");
		click(email, R.id.bottom_ok);
		AppHost.waitFor(email::isFinishing);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		CheckBox box = (CheckBox) info.findViewById(R.id.userinfo_cb_account);
		assertFalse(box.isChecked());

		// Each tap writes is_auto_send in PERSON and autoCount on the server; from the unchecked
		// start the first tap gives 0 on both sides and the second gives 1.
		box.performClick();
		AppHost.waitFor(() -> person("is_auto_send").equals("0"));
		assertEquals(0, ((Number) server.user("13800000009").get("autoCount")).intValue());
		box.performClick();
		AppHost.waitFor(() -> person("is_auto_send").equals("1"));
		assertEquals(1, ((Number) server.user("13800000009").get("autoCount")).intValue());
	}

	@Test
	public void readDeleteAndClearMessages() throws Exception {
		// Three push broadcasts produce three MESSAGE rows and notifications; the first
		// notification's content intent is what opens MessageActivity, with one child row per
		// message.
		for (String text : new String[] { "第一条", "第二条", "第三条" }) {
			app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
					.putExtra("title", "通知").putExtra("content", "{\"type\":0,\"content\":\"" + text + "\"}"));
		}
		AppHost.idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		LinearLayout rows = (LinearLayout) messages.findViewById(R.id.autoaccount_lin_main);
		assertEquals(3, rows.getChildCount());

		// Tapping a row marks it read, leaving 1 read and undeleted; the delete view inside the
		// second row leaves 2 undeleted; the bottom button clears the rest and empties the list
		// view as well.
		rows.getChildAt(0).performClick();
		assertEquals(1, messageCount("isRead=1 and isDel=0"));
		rows.getChildAt(1).findViewById(R.id.message_tv_delect).performClick();
		assertEquals(2, messageCount("isDel=0"));
		click(messages, R.id.bottom_text_ok);
		assertEquals(0, messageCount("isDel=0"));
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void sendFeedbackWithPicture() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.setting_lin_feedback);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		// An empty commit only toasts; the picture, text and contact are filled in afterwards.
		click(feedback, R.id.feedback_btn_commit);
		assertEquals("请把您的不爽告诉我吧...", ShadowToast.getTextOfLatestToast());
		pickPhoto(feedback, R.id.feedback_iv_feedimg);
		type(feedback, R.id.feedback_et_feed, "记账很好用");
		type(feedback, R.id.feedback_et_qq, "12345");
		click(feedback, R.id.feedback_btn_commit);
		AppHost.waitFor(feedback::isFinishing);

		assertEquals("上传成功，感谢您的建议！", ShadowToast.getTextOfLatestToast());
		// The upload becomes the first entry in server.feedback, with the text, the contact and a
		// non-null image.
		Map<String, Object> sent = server.feedback.get(0);
		assertEquals("记账很好用", sent.get("content"));
		assertEquals("12345", sent.get("contact"));
		assertNotNull(sent.get("image"));
	}

	@Test
	public void registrationRefusesBadInput() throws Exception {
		// The checks fire in the order the test follows: phone format on send-code, then the
		// agreement link, then the code, then the password, each answered with its own toast.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_tv_mobil, "12345");
		click(regist, R.id.regist_btn_code);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_tv_mobil, "13800000010");
		type(regist, R.id.regist_et_paw, "pw");
		click(regist, R.id.regist_btn_commit);
		assertEquals("请阅读用户协议", ShadowToast.getTextOfLatestToast());
		click(regist, R.id.regist_tv_registdoc);
		click(regist, R.id.regist_btn_commit);
		assertEquals("请填写手机验证码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_et_inputcode, "000000");
		type(regist, R.id.regist_et_paw, "");
		click(regist, R.id.regist_btn_commit);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

		String code = sendCode(regist, R.id.regist_btn_code, "13800000010");
		// Types whichever six-digit code differs from the texted one, so the server rejects it
		// whatever it sent; for example, a texted 000000 makes this type 111111.
		type(regist, R.id.regist_et_inputcode, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.regist_et_paw, "pw");
		click(regist, R.id.regist_btn_commit);
		AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves no user on the server and nobody signed in locally.
		assertNull(server.user("13800000010"));
		assertNull(UserInfo.getCurUserInfo(app));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		register("13800000011", "pw");
		UserInfo.setCurUserInfo(app, null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty phone is reported before the empty password, and the wrong password is
		// reported only after the server replies.
		click(login, R.id.login_btn_commit);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_mobil, "13800000011");
		click(login, R.id.login_btn_commit);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_et_paw, "wrong");
		click(login, R.id.login_btn_commit);
		AppHost.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserInfo.getCurUserInfo(app));
	}

	@Test
	public void nicknameRefusesEmptyTooLongAndPlaceholder() throws Exception {
		register("13800000012", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Empty text, 21 characters (one over the 20 the toast names) and the literal placeholder
		// are each refused, and the name view keeps showing the placeholder.
		nickname(info, "");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		nickname(info, "一二三四五六七八九十一二三四五六七八九十一");
		assertEquals("昵称不能超过20字", ShadowToast.getTextOfLatestToast());
		nickname(info, "昵称");
		assertEquals("不能输入“昵称”哦", ShadowToast.getTextOfLatestToast());
		assertEquals("昵称", ((TextView) info.findViewById(R.id.userinfo_tv_name)).getText().toString());
	}

	@Test
	public void loginElsewhereForcesLogOutToTheLoginScreen() throws Exception {
		register("13800000013", "pw");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// A request carrying the same phone and password hash from another mobileId goes straight
		// to the server; the app's next request, the nickname change, then makes it sign out, open
		// LoginActivity and leave the server's name empty.
		post("{\"requestId\":1003,\"mobileId\":\"other\",\"phoneCode\":\"13800000013\",\"pwd\":\"" + Md5Utils.MD5("pw") + "\"}");
		nickname(info, "新名字");
		AppHost.waitFor(info::isFinishing);

		assertNull(UserInfo.getCurUserInfo(app));
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", server.user("13800000013").get("name"));
	}

	// ---- steps shared by the tests ----

	/** Registers through the register screen (no picture) and leaves the user signed in. */
	private void register(String phone, String password) throws Exception {
		// Waits only until a current user exists; callers that need a signed-out start clear that
		// user again themselves.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_et_inputcode, sendCode(regist, R.id.regist_btn_code, phone));
		type(regist, R.id.regist_et_paw, password);
		click(regist, R.id.regist_tv_registdoc);
		click(regist, R.id.regist_btn_commit);
		AppHost.waitFor(() -> UserInfo.getCurUserInfo(app) != null);
	}

	/** Types the phone into the screen, taps its send-code button and returns the code the stand-in texted. */
	private String sendCode(Activity activity, int button, String phone) throws Exception {
		// ChangePhoneActivity has its own phone field; every other screen passed here uses the
		// register layout's id.
		int field = activity instanceof ChangePhoneActivity ? R.id.changephone_et_phone : R.id.regist_tv_mobil;
		type(activity, field, phone);
		// Drops any code already recorded for this number, so the wait below only sees the one
		// this tap sends.
		server.lastSms.remove(phone);
		click(activity, button);
		// Recorded for tearDown, because the tap starts the resend countdown Timer.
		countdowns.add(activity);
		// Done once the code has arrived and the button is disabled and past its sending label,
		// meaning the screen has handled the reply and begun counting down.
		AppHost.waitFor(() -> server.lastSms(phone) != null && !activity.findViewById(button).isEnabled()
				&& !((TextView) activity.findViewById(button)).getText().toString().equals("发送中..."));
		return server.lastSms(phone);
	}

	/** Logs in on the login screen and declines the download offer. */
	private void logInWith(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_mobil, phone);
		type(login, R.id.login_et_paw, password);
		click(login, R.id.login_btn_commit);
		// A dialog is shown after a successful login; declining it with the negative button lets
		// the screen finish and start UserInfoActivity.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted, so that isFinishing is already set when it is asserted.
		AppHost.idle();
		assertTrue(login.isFinishing());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the nickname and enters the text in its dialog. */
	private static void nickname(UserInfoActivity info, String name) {
		click(info, R.id.userinfo_tv_name);
		// The latest dialog is the one the name tap opened; its input and OK views use the
		// addaccount ids.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.addaccount_et_main)).setText(name);
		dialog.findViewById(R.id.addaccount_btn_ok).performClick();
	}

	private int messageCount(String where) {
		// A raw where clause with no arguments; the cursor is closed before the count is returned.
		Cursor c = new DbManger(app).selctorDate("MESSAGE", where, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A request from another device, straight to the stand-in. */
	private static void post(String json) throws Exception {
		// Uses RequestData.HOST, so the body reaches whichever server startServer pointed the app
		// at; the reply body is read to the end and discarded.
		HttpURLConnection c = (HttpURLConnection) new URL(RequestData.HOST).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}

	/** A column of the signed-in user's PERSON row. */
	private String person(String column) {
		// Selects the row whose _id is Utils.getUserId(); assertTrue fails the test when no such
		// row exists.
		Cursor c = new DbManger(app).selctorDate("PERSON", "_id=?", new String[] { "" + Utils.getUserId() });
		assertTrue(c.moveToFirst());
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/** Taps the picture view, picks a picture from the album and, where the screen asks for it, lets it be cropped. */
	private void pickPhoto(Activity activity, int view) throws Exception {
		// A 60 by 40 PNG in app files; its 60-pixel width is what the first test checks to
		// identify an uncropped upload.
		File picture = new File(app.getFilesDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(activity, view);
		// The tap opens a popup window, and its album entry starts the picker activity read on the
		// next line.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectphoto_tv_album).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		// The picture is returned as the album result under the extra key path.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
		// Screens that crop start CropActivity next; when nothing or some other activity is
		// started, the crop step is skipped.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		if (crop != null && crop.getComponent().getClassName().equals(CropActivity.class.getName())) {
			CropActivity cropped = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
			// The crop screen's own result code and intent are passed back to the calling screen.
			shadowOf(activity).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
		}
	}

	/**
	 * Sets the text directly, with no key events, so the field's TextWatchers still fire.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener on this thread; anything it posts waits until the main looper
	 * is idled.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
