/*
 * Launches the app the way a user would and prints what appears: it resolves the manifest's
 * launcher activity, prints its visible texts, taps the splash image, then builds and prints the
 * screen the splash starts.
 */
package com.melbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (run with: mvn test -Dtest=StartApp): the backend replacement, the
 * manifest's launcher activity, a tap on the splash, then prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// startServer returns the backend's base URL, which is printed so the run can be followed.
		System.out.println("backend replacement at " + TestEnv.startServer());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving through the package manager follows whichever activity the manifest marks as
		// launcher, not a fixed class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		final Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				main).setup().get();
		print(splash);
		splash.findViewById(R.id.splash_img).performClick();
		final Intent[] next = new Intent[1];
		// The splash starts its next activity later, so the recorded intent is polled until one
		// appears.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Activity screen = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return true;
			}
		});
		print(screen);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		TextView title = (TextView) activity.findViewById(R.id.title_title);
		// The title is printed only if the layout has one and it is visible.
		if (title != null && title.isShown()) {
			System.out.println("title: " + title.getText());
		}
		printTexts(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and prints every non-empty TextView text; a hidden view's
	 * whole subtree is skipped, because isShown is false for it.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
