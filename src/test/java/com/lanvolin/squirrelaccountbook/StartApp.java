/*
 * Launches the app the way a launcher would under Robolectric and follows each activity the
 * previous one starts, until none starts another; then it reports on the last screen and renders
 * it. start() drives this chain through the shadow application's queue of started activities, and
 * printTexts walks the final decor view recursively. AppHost.prepare runs before the first
 * activity is built.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does, with Robolectric as its host: the application, then the
 * manifest's launcher activity and each activity it starts in turn. Prints where the user lands
 * and the texts shown, and saves that screen as target/start.png. Not a test: run it with
 * mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage resolves the manifest's launcher activity; if there is none,
		// the loop never runs and activity stays null, so getWindow below throws.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		AppHost.prepare();
		// Each pass builds the activity the intent names and idles its looper for one second of
		// virtual time so that delayed posts can fire. It then takes the next intent the app
		// started; null ends the chain.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("start: " + type.getSimpleName());
			activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("landed on: " + activity.getClass().getName());
		printTexts(root);
		// The decor view is measured and laid out at a fixed 480×800 before drawing, because no
		// real window has sized it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/start.png");
	}

	/**
	 * Depth-first walk that skips any view that is not VISIBLE along with its whole subtree, so
	 * texts inside GONE or INVISIBLE containers are not printed; empty TextViews are skipped too.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
