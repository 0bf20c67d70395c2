/*
 * Drives one launch under Robolectric with native graphics. It creates the folders the app
 * expects, resolves the launcher from the package manager and starts it through StartPath. It then
 * follows the launcher to the screen it starts, if any. That screen's decor view is walked for its
 * texts, laid out at a fixed size and drawn into a bitmap.
 */
package com.selritia.oa_school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritia.oa_school.activity.system.StartPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric as the Android host (README: "Start"): the launcher
 * activity from the manifest, followed to the first screen it opens, whose texts are printed and
 * whose picture is saved as target/first-screen.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Creates the app's data directory and the selritia folder on external storage, so paths
		// under them exist when the launched screens run.
		new File("/data/data/com.selritia.oa_school").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "selritia").mkdirs();
		// The launcher class comes from the manifest's launch intent, so a different launcher
		// activity needs no change here. A null intent would fail at getComponent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selritia.oa_school");
		Activity launcher = StartPath.start(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		// If the launcher started nothing, it is the first screen itself. Otherwise
		// StartPath.follow yields the activity it started.
		Activity screen = shadowOf(launcher).peekNextStartedActivity() == null ? launcher : StartPath.follow(launcher);
		System.out.println("screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		print(root);
		// Measuring and laying out at exactly 480 by 800 gives the off-screen tree a size, and the
		// bitmap matches those bounds so nothing is clipped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/first-screen.png");
	}

	/**
	 * Skips any non-visible view together with its whole subtree. A TextView prints its text, or
	 * its hint in brackets when the text is empty. ViewGroups recurse in child order.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		else if (v instanceof TextView && ((TextView) v).getHint() != null)
			System.out.println("  [" + ((TextView) v).getHint() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
