package com.lanvolin.squirrelaccountbook;

import android.app.ActivityThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The host's part that Robolectric leaves out: MainActivity hosts its pages as child activities
 * (LocalActivityManager), which the activity thread launches with its system context, and with
 * the SDK-sandbox check that has no package service here turned off.
 */
public final class AppHost {

	private AppHost() {
	}

	public static void prepare() throws Exception {
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
				Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (proxy, method, args) -> false));
	}
}
