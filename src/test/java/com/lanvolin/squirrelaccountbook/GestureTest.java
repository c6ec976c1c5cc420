/*
 * Drives the gesture-lock screens under Robolectric. It feeds synthetic touches into the 3x3
 * LockPatternView and follows each started intent into the next activity by hand. draw and touch
 * turn cell numbers into pad coordinates, and fromSettings and start reach the gesture screen from
 * the settings page or from the launcher. The tests chain these steps: a pattern is set twice from
 * settings, then start is asked to unlock with it. Each test gets a fresh server from setUp, which
 * tearDown stops, and begins with no current user.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.GestureSelectActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.FileLogUtil;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 39 and 40 (shared/jobs.md): the gesture lock, set from settings, unlocked at start, changed, removed. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Cells are numbered row * 3 + column. L runs down the left column to the bottom-middle cell,
	 * and Z crosses the top row, the centre and the bottom row. The two share cells 0, 6 and 7 but
	 * are different patterns.
	 */
	private static final int[] L = { 0, 3, 6, 7 }, Z = { 0, 1, 2, 4, 6, 7, 8 };

	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		// A server per test, held in the field so tearDown can stop it whatever the test did.
		server = AppHost.startServer();
		UserInfo.setCurUserInfo(RuntimeEnvironment.getApplication(), null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Draws the cells (row * 3 + column) on the activity's 3x3 pad, laid out as 300 x 300. */
	private static void draw(Activity activity, int... cells) {
		LockPatternView pad = (LockPatternView) activity.findViewById(R.id.lpv_lock);
		// Measuring and laying out the pad at 300 x 300 gives each cell a 100-pixel square, which
		// the coordinates in touch rely on; an unmeasured view has no size for the touches to land
		// in.
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
		// Every event of one stroke carries the same time t. The first cell gets ACTION_DOWN and
		// the rest get ACTION_MOVE; an UP at the last cell's centre ends the stroke.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			touch(pad, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
		}
		touch(pad, t, MotionEvent.ACTION_UP, cells[cells.length - 1]);
	}

	private static void touch(View pad, long t, int action, int cell) {
		// Hits the centre of the cell. For cell 7, x = 7 % 3 * 100 + 50 = 150 and y = 7 / 3 * 100
		// + 50 = 250, which is the bottom-middle square.
		MotionEvent e = MotionEvent.obtain(t, t, action, cell % 3 * 100 + 50, cell / 3 * 100 + 50, 0);
		pad.dispatchTouchEvent(e);
		// The event came from the MotionEvent pool, so it is handed back once dispatched.
		e.recycle();
	}

	/** Settings' "gesture password" entry: the gesture screen it opens. */
	private static GesturePassActivity fromSettings() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_lin_gesture).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		// Type 1 is what the settings entry passes when a pattern is to be set; the check fails
		// the test if settings opens the gesture screen in another mode.
		assertEquals(1, intent.getIntExtra("type", 0));
		return Robolectric.buildActivity(GesturePassActivity.class, intent).setup().get();
	}

	private static void setGesture(int[] pattern) {
		GesturePassActivity set = fromSettings();
		// The first drawing is taken as the entry and the second as its confirmation; only a
		// matching pair finishes the screen.
		draw(set, pattern);
		draw(set, pattern);
		assertTrue(set.isFinishing());
	}

	/** The README's start: the launcher screen, then each screen it opens; returns the last one. */
	private static Activity start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		// Advances the main looper one second, so work the welcome screen posted with a delay runs
		// and starts its next screen.
		shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity gesture = Robolectric.buildActivity(GesturePassActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		return gesture;
	}

	private static void assertOpensMain(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void job39_setGestureFromSettings_loggedIn() throws Exception {
		// A user the stand-in knows: request 1024 gives it the pattern.
		AppHost.signIn(server);
		// The user map is taken before drawing, so waitFor can watch its imgPwd entry change.
		Map<String, Object> user = server.users.get(7);
		GesturePassActivity set = fromSettings();
		draw(set, L);
		// One drawing alone leaves the screen open, waiting for the confirmation.
		assertFalse(set.isFinishing());
		draw(set, L);
		assertTrue(set.isFinishing());
		// The expected value lists L's cells as (row, column) pairs: 0 is (0,0), 3 is (1,0), 6 is
		// (2,0) and 7 is (2,1). The test waits because the value reaches the server's user map
		// only after the drawing returns.
		AppHost.waitFor(() -> "[(0,0), (1,0), (2,0), (2,1)]".equals(user.get("imgPwd")));
		// The next start asks for it instead of opening the main screen.
		Activity gesture = start();
		assertFalse(gesture.isFinishing());
		// No started activity means the gesture screen stayed up, asking for the pattern.
		assertNull(shadowOf(gesture).getNextStartedActivity());
	}

	@Test
	public void job1_unlockAtStart() {
		setGesture(L);
		Activity gesture = start();
		draw(gesture, L);
		assertOpensMain(gesture);
		assertTrue(gesture.isFinishing());
		// The start also made the work log, folders and all.
		assertTrue(new File(FileLogUtil.mFileLogPathRoot, "SongshuLog.txt").exists());
	}

	@Test
	public void job40_changeGesture() {
		setGesture(L);
		GesturePassActivity old = fromSettings();
		// Drawing the current pattern correctly is what opens the select screen; its change entry
		// then starts a gesture screen that takes a new pattern twice.
		draw(old, L);
		GestureSelectActivity select = Robolectric.buildActivity(GestureSelectActivity.class,
				shadowOf(old).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.chenge).performClick();
		GesturePassActivity change = Robolectric.buildActivity(GesturePassActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		draw(change, Z);
		draw(change, Z);
		assertTrue(change.isFinishing());
		Activity gesture = start();
		draw(gesture, L);
		// L, now the old pattern, is refused with the wrong-password toast; only Z unlocks.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		draw(gesture, Z);
		assertOpensMain(gesture);
	}

	@Test
	public void job40_removeGesture() {
		setGesture(L);
		GesturePassActivity old = fromSettings();
		draw(old, L);
		GestureSelectActivity select = Robolectric.buildActivity(GestureSelectActivity.class,
				shadowOf(old).getNextStartedActivity()).setup().get();
		select.findViewById(R.id.delete).performClick();
		// Removing needs no new pattern: the select screen finishes at once.
		assertTrue(select.isFinishing());
		// The start goes straight to the main screen again.
		assertOpensMain(start());
	}

	@Test
	public void rules_shortOrMismatchedPatternRefused_wrongPatternRefusedWithCallLink() {
		GesturePassActivity set = fromSettings();
		// Three cells are too few. The stroke is refused with a toast and the screen still waits
		// for a first entry.
		draw(set, 0, 1, 2);
		assertEquals("请输入合法的手势", ShadowToast.getTextOfLatestToast());
		draw(set, L);
		draw(set, Z);
		assertEquals("两次输入不一致！请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		// After the mismatch, the first entry L is still kept, so drawing L once more completes
		// the pair and finishes the screen.
		draw(set, L);
		assertTrue(set.isFinishing());

		// Changing it: a wrong old pattern is refused.
		GesturePassActivity old = fromSettings();
		draw(old, Z);
		assertEquals("原始密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		// A wrong old pattern starts no select screen.
		assertNull(shadowOf(old).getNextStartedActivity());

		// Unlocking: a wrong pattern is refused with a toast and the call-us link.
		Activity gesture = start();
		View callUs = gesture.findViewById(R.id.gesture_tv_fp);
		// The call-us link stays hidden until a wrong pattern has been drawn.
		assertTrue(callUs.getVisibility() != View.VISIBLE);
		draw(gesture, Z);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, callUs.getVisibility());
		assertNull(shadowOf(gesture).getNextStartedActivity());
		assertFalse(gesture.isFinishing());
	}
}
