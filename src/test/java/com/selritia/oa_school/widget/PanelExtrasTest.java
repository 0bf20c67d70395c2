/*
 * Robolectric tests that log in through the real start path and then drive the panel's extra
 * features: the home-screen widget paging to-do items, push broadcasts filtered by user id, the
 * monitor entry that launches an installed package or downloads an APK, theme choice, the YXT
 * download and the tools grid. Every test first calls logIn, which picks a system, logs in and
 * returns the panel. Results are read from Robolectric shadows, which record started services,
 * activities, dialogs and notifications, so each check depends on what was queued before it.
 */
package com.selritia.oa_school.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.monitor.MonitorSystemActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.system.ThemeActivity;
import com.selritia.oa_school.activity.tools.ToolsActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.jpush.JPushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/** The panel's extras: home-screen widget, push notices, monitor, tools and the YXT entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderWidgetManagerShadow.class)
public class PanelExtrasTest {
	/**
	 * The shared start-path fixture; setUp prepares it before each test and tearDown releases it
	 * afterwards.
	 */
	private final StartPath app = new StartPath();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Creates the sdcard root that holds the download targets checked later; mkdirs simply
		// returns false when the directory already exists.
		new File("/mnt/sdcard").mkdirs();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/**
	 * Walks the login flow in order: launch login, follow it to the system-settings screen and
	 * choose a system under "广东珠海", resume login so it sees the choice, submit the fixed password,
	 * wait for login to finish, then take the activity it started as the panel.
	 */
	private PanelActivity logIn(String system, String user) throws Exception {
		LoginActivity login = app.launch();
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", system);
		StartPath.resume(login);
		StartPath.login(login, user, "123456");
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	@Test
	public void widgetLogsInFromTheSavedSlotAndPagesThroughTheToDoItems() throws Exception {
		logIn("第一中学", "zhangsan");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Drops the service the panel already started, so the next started service must come from
		// the widget.
		shadowOf(context).clearStartedServices(); // the panel's heartbeat
		int id = widgets.createWidget(WidgetProvider.class, R.layout.oa_appwidget);
		assertEquals(WidgetService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

		// The recorded start intent is not executed, so the service is built directly; its list
		// loads asynchronously, hence the wait for non-empty text.
		WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
		StartPath.await(() -> content(widgets, id).length() > 0);
		assertEquals("[公告]关于期中考试安排的通知", content(widgets, id));
		// Paging trace: the first item is the exam notice, SHOW_NEXT moves to the sports-day item
		// and SHOW_PREV returns to the exam notice.
		service.onStart(new Intent("com.selritia.oa_school.widget.SHOW_NEXT"), 1);
		assertEquals("[公告]学校运动会报名", content(widgets, id));
		service.onStart(new Intent("com.selritia.oa_school.widget.SHOW_PREV"), 2);
		assertEquals("[公告]关于期中考试安排的通知", content(widgets, id));
		// A further SHOW_PREV on the first item leaves the item in place, shows the end-of-list
		// hint and hides the previous button.
		service.onStart(new Intent("com.selritia.oa_school.widget.SHOW_PREV"), 3);
		View view = widgets.getViewFor(id);
		assertEquals("已经没有了,向后试试...", ((TextView) view.findViewById(R.id.nocachedata)).getText().toString());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.btnPrev).getVisibility());

		// After stepping forward, tapping the content fires a pending service intent; idling the
		// main looper runs it, and handing that OPEN_OPERATION intent to the service opens the
		// panel.
		service.onStart(new Intent("com.selritia.oa_school.widget.SHOW_NEXT"), 4);
		widgets.getViewFor(id).findViewById(R.id.Content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(context).getNextStartedService();
		assertEquals("com.selritia.oa_school.widget.OPEN_OPERATION", open.getAction());
		service.onStart(open, 5);
		assertEquals(PanelActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		widgets.getViewFor(id).findViewById(R.id.btnSetting).performClick();
		assertEquals(WidgetOptionsActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the item text currently rendered in the widget's content view.
	 */
	private static String content(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.Content)).getText().toString();
	}

	/**
	 * Builds a JPush message-received broadcast for this package; the extras JSON carries the
	 * current Global sysId and plat, so only the user id differs between cases.
	 */
	private static Intent push(String userId) {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.selritia.oa_school");
		push.setPackage("com.selritia.oa_school");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "明天放假");
		push.putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"UserId\":\"" + userId + "\",\"SysId\":\"" + Global.sysId + "\",\"PlatformKey\":\"" + Global.plat + "\"}");
		return push;
	}

	@Test
	public void aPushForThisUserShowsANoticeWhoseTapBringsThePanelAndOneForAnotherUserShowsNone() throws Exception {
		PanelActivity panel = logIn("第一中学", "zhangsan");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// User id "2" produces no notification; user id "1" produces one, so only that id matches
		// the logged-in user.
		context.sendBroadcast(push("2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		context.sendBroadcast(push("1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Sending the notice's content intent only records a JPushActivity start, so the test
		// starts it manually; it forwards to the panel and finishes.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Intent tapped = shadowOf(context).getNextStartedActivity();
		assertEquals(JPushActivity.class.getName(), tapped.getComponent().getClassName());
		JPushActivity jpush = StartPath.start(JPushActivity.class, tapped);
		assertEquals(PanelActivity.class.getName(), shadowOf(jpush).getNextStartedActivity().getComponent().getClassName());
		assertTrue(jpush.isFinishing());
	}

	@Test
	public void monitorOpensTheInstalledAppOrDownloadsIt() throws Exception {
		PanelActivity panel = logIn("第一中学", "zhangsan");
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Grid item 8 is the monitor entry, which the cast of the followed activity confirms.
		shadowOf(grid).performItemClick(8);
		MonitorSystemActivity monitor = (MonitorSystemActivity) StartPath.follow(panel);
		// With the monitored package absent an offer dialog appears; accepting it downloads
		// qqy.apk and then starts an intent with the APK install type.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File apk = new File("/mnt/sdcard/monitor/qqy.apk");
		StartPath.await(() -> apk.length() > 0 && shadowOf(monitor).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(monitor).getNextStartedActivity().getType());

		// Installs h264.com with a launcher activity, so the monitor screen starts that component
		// and finishes instead of offering a download.
		PackageInfo h264 = new PackageInfo();
		h264.packageName = "h264.com";
		h264.versionName = "1.0";
		shadowOf(context.getPackageManager()).installPackage(h264);
		ComponentName main = new ComponentName("h264.com", "h264.com.MainActivity");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		Activity opened = StartPath.start(MonitorSystemActivity.class, new Intent());
		assertEquals(main, shadowOf(opened).getNextStartedActivity().getComponent());
		assertTrue(opened.isFinishing());

		shadowOf(context.getPackageManager()).removePackage("h264.com"); // uninstalled: offered again
		Activity again = StartPath.start(MonitorSystemActivity.class, new Intent());
		// After the package is removed the screen stays open and shows the offer dialog again.
		assertFalse(again.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void themesAreChosenTheYxtEntryDownloadsTheMissingAppAndToolsOpenTheSchedule() throws Exception {
		PanelActivity panel = logIn("实验小学", "zhaoliu");
		// A single one-byte image in the theme folder gives one grid entry; tapping it stores
		// "com.selritia.oa_school.theme3" under "theme" in the UserInfo preferences.
		new File("/mnt/sdcard/selritia/theme").mkdirs();
		java.nio.file.Files.write(new File("/mnt/sdcard/selritia/theme/blue.png").toPath(), new byte[] {1});
		ThemeActivity theme = StartPath.start(ThemeActivity.class, new Intent());
		GridView themes = (GridView) theme.findViewById(R.id.theme_gv);
		assertEquals(1, themes.getAdapter().getCount());
		shadowOf(themes).performItemClick(0);
		assertEquals("com.selritia.oa_school.theme3",
				context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("theme", ""));

		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		int yxt = grid.getAdapter().getCount() - 1; // the 翼校通 entry follows the modules when the system has YXT
		shadowOf(grid).performItemClick(yxt);
		// Confirming the download dialog fetches yuanxt.apk; here the installer intent is recorded
		// on the application context, not on an activity.
		android.app.Dialog download = ShadowDialog.getLatestDialog();
		assertNotNull(download);
		download.findViewById(R.id.album_confirm).performClick();
		File apk = new File("/mnt/sdcard/selritia/yuanxt.apk");
		StartPath.await(() -> apk.length() > 0 && shadowOf(context).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(context).getNextStartedActivity().getType());

		// For this system the tools grid holds exactly one entry, and tapping it starts the
		// schedule activity by class name.
		ToolsActivity tools = StartPath.start(ToolsActivity.class, new Intent());
		GridView toolGrid = (GridView) tools.findViewById(R.id.tools_grid_view);
		assertEquals(1, toolGrid.getAdapter().getCount());
		shadowOf(toolGrid).performItemClick(0);
		assertEquals("com.selritia.oa_school.activity.schedule.ScheduleActivity", shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}
}
