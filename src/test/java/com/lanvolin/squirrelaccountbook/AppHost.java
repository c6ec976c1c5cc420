/*
 * Holds the static setup that the app's Robolectric tests share. prepare must run before any
 * activity is built, and startServer before any request is made. launchMain builds MainActivity
 * and sets the parent of its two child pages. signIn seeds user 7 on both sides, and idle and
 * waitFor pump the main looper so replies posted from other threads get handled.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.ActivityThread;
import android.os.Looper;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out, and the few steps every test of the app shares.
 * MainActivity hosts its pages as child activities (LocalActivityManager), which the activity
 * thread launches with its system context, with the SDK-sandbox check that has no package service
 * here turned off.
 */
public final class AppHost {

	private AppHost() {
	}

	public static void prepare() throws Exception {
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// The proxy answers false to every FeatureFlags method, which turns off each sandbox check
		// those flags guard.
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
				Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (proxy, method, args) -> false));
		// Background tasks (the list page's loading among them) run as soon as they are started,
		// so what a screen shows does not depend on the machine's load.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the main screen as GesturePassActivity does when no gesture is set. */
	public static MainActivity launchMain() throws Exception {
		prepare();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's getParent() reads its own field, which the child launch leaves unset.
		shadowOf(AccountInputActivity.INSTENCE).setParent(main);
		shadowOf(AccountMainActivity.INSTENCE).setParent(main);
		idle();
		return main;
	}

	/** Starts the server stand-in on a free port of this machine and points the app at it. */
	public static ServerStandIn startServer() throws Exception {
		// Port 0 lets the system choose a free port, which port() reads back to build the host
		// URL.
		ServerStandIn server = ServerStandIn.start(0);
		RequestData.HOST = "http://127.0.0.1:" + server.port() + "/soonbook/API.jhtml";
		return server;
	}

	/** Signs user 7 in: known to the stand-in with a valid token, and the app's current user. */
	public static void signIn(ServerStandIn server) {
		// Links user 7 and token t7 both ways: users by id and tokens by token, so requests
		// carrying t7 resolve to user 7.
		server.users.put(7, new HashMap<>(Map.of("id", 7, "token", "t7", "phoneCode", "13800000077", "name", "", "photoURL", "")));
		server.tokens.put("t7", 7);
		UserInfo user = new UserInfo();
		user.setId(7);
		user.setUserToken("t7");
		user.setMobile("13800000077");
		UserInfo.setCurUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads), 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Uses wall-clock time, polling every 20 ms and idling the main looper between checks;
		// after 10 s it fails with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			idle();
		}
	}
}
