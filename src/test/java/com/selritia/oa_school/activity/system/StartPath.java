package com.selritia.oa_school.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.stub.OaServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The program's start as a user goes through it, against the stand-in server. */
public class StartPath {
	public OaServer server;

	/** Starts the stand-in and makes the device folders that the app writes by fixed path. */
	public void setUp() throws Exception {
		new File("/data/data/com.selritia.oa_school").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "selritia").mkdirs();
		server = OaServer.start(0, 80);
	}

	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app works on its own threads). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper's tasks one at a time, each after the app's workers finished their step. */
	public static void idle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (settleWorkers(); !main.isIdle(); settleWorkers())
			main.runOneTask();
		main.idle();
	}

	/**
	 * Lets the app's worker threads finish the step they are in (at most 2 s, so a thread that loops
	 * is not waited for for ever) before the main looper runs, as a device's scheduler nearly always
	 * does: the screens fill an adapter's list on a worker and tell the adapter through a Handler, and
	 * a layout in between would see a changed list. A worker is in its step whatever its state: one
	 * that waits for a lock or sleeps is still between clearing a list and filling it.
	 */
	private static void settleWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end && appWorkerInStep())
			Thread.sleep(2);
	}

	/** An app thread with app code on its stack, above its Looper if it has one (idle in it, it is done). */
	private static boolean appWorkerInStep() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (!t.getKey().getName().matches("Thread-\\d+") || !t.getKey().isAlive())
				continue;
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop"))
					break;
				if (e.getClassName().startsWith("com.selritia.oa_school."))
					return true;
			}
		}
		return false;
	}

	/** Waits until no thread runs the given class's code: a worker left in its Looper for ever keeps it. */
	public static void awaitThreadsEnd(Class<?> cls) throws InterruptedException {
		final String name = cls.getName();
		await(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					if (e.getClassName().equals(name) || e.getClassName().startsWith(name + "$"))
						return false;
			return true;
		});
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** Back on a screen after the one above it closed. */
	public static void resume(Activity a) {
		controllers.get(a).pause().resume();
	}

	/** The next activity the given one started, built and shown. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Launcher to the login screen, which asks for a system on the first start. */
	public LoginActivity launch() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		return (LoginActivity) follow(main);
	}

	/** Region, search by name, pick the first system, confirm. */
	public static void chooseSystem(final SysSetActivityNew2 set, String region, String search) throws Exception {
		pickSystem(set, region, search);
		set.findViewById(R.id.system_set_summit).performClick();
	}

	/** Region, search by name, pick the first system. */
	public static void pickSystem(final SysSetActivityNew2 set, String region, String search) throws Exception {
		region(set, region);
		((TextView) set.findViewById(R.id.sysset_system_name_edit)).setText(search);
		set.findViewById(R.id.system_set_search).performClick();
		final ListView systems = (ListView) set.findViewById(android.R.id.list);
		await(() -> systems.getAdapter().getCount() > 0);
		shadowOf(systems).performItemClick(0);
	}

	/** Opens the region list and taps the region. */
	public static void region(final SysSetActivityNew2 set, String region) throws Exception {
		await(() -> set.findViewById(R.id.dispatch_pop_win_list) != null);
		ListView regions = (ListView) set.findViewById(R.id.dispatch_pop_win_list);
		set.findViewById(R.id.sys_set_text).performClick();
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			View row = regions.getAdapter().getView(i, null, regions);
			TextView name = (TextView) row.findViewById(R.id.dispatch_pop_win_list_item_title);
			if (name.getText().toString().equals(region))
				row.findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Flings the list to its end and lets it come to rest, as a finger does; then taps 加载更多 in
	 *  BaseActivity's footer and waits for the list to hold the rows. */
	public static void loadMore(ListView lv, int rows) throws Exception {
		loadMore(lv, R.id.txt_loadmore, rows);
	}

	/** The same with the screen's own 加载更多 text. */
	public static void loadMore(final ListView lv, int moreId, final int rows) throws Exception {
		TextView more = (TextView) ((Activity) lv.getContext()).findViewById(moreId);
		assertFalse(more.isShown());
		lv.fling(100000);
		// the fling's frames one at a time, each after the app's workers finished their step
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !more.isShown(); i++) {
			settleWorkers();
			main.runToNextTask();
		}
		assertTrue(more.isShown());
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		await(() -> lv.getAdapter().getCount() == rows);
	}

	/** Types the user and password and taps 登录. */
	public static void login(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.login_username)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn0).performClick();
	}
}
