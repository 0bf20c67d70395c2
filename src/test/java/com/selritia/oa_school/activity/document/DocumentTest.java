package com.selritia.oa_school.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.FileScanActivity2;
import com.selritia.oa_school.activity.cooperation.TabShadows;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * 发文 (menu 11) from the panel as zhangsan (张三), against the stand-in's "documents": type 学校发文
 * is bound to the process 拟稿 → 校长审核 (张三) → 办公室签发 (李四, automatic file number); type 党支部发文
 * is free. Pending for 张三: 关于期末考试安排的通知 (学校发文 at 校长审核, drafted by 王五), 关于教师节表彰的决定
 * (free, to handle), 关于成立校园文化节筹备组的通知 (to countersign for 李四), 关于做好冬季安全工作的通知 (to sign
 * for, with 王五). 张三 drafted 关于校园绿化的请示, now with 李四.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class DocumentTest {
	private static final String EXAM = "关于期末考试安排的通知", AWARD = "关于教师节表彰的决定",
			FESTIVAL = "关于成立校园文化节筹备组的通知", WINTER = "关于做好冬季安全工作的通知", GREEN = "关于校园绿化的请示";
	private final StartPath app = new StartPath();
	private PanelActivity panel;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: nothing picked yet
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		OfficeFileScanActivity.initFileScan();
		DocumentDetailActivity.flag = -1;
		panel = PeoplePath.panel(app);
	}

	@After
	public void tearDown() throws Exception {
		app.tearDown();
		Path uploads = Paths.get("stubs/files/upload/document");
		if (Files.exists(uploads))
			try (Stream<Path> files = Files.walk(uploads)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	// ---------------------------------------------------------------- steps a user takes

	/** Taps 发文 on the panel. */
	private DocumentActivity module() throws Exception {
		return (DocumentActivity) PeoplePath.module(panel, 10);
	}

	private static Activity tab(Activity host) {
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a bottom tab and waits for its list to hold that many rows. */
	private static ListView list(Activity host, int radio, final int rows) throws Exception {
		host.findViewById(radio).performClick();
		final ListView lv = (ListView) tab(host).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int find(ListView lv, int id, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), id).equals(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** "priority/state/transactor" of the search tab's row for the title, in a fresh 发文 screen. */
	private String searched(String title) throws Exception {
		ListView lv = search(module());
		View r = row(lv, find(lv, R.id.document_search_item_title, title));
		return text(r, R.id.document_transactor_name) + "/" + text(r, R.id.document_transaction_state) + "/"
				+ text(r, R.id.document_send_time);
	}

	/** The search tab's list, loaded. */
	private static ListView search(Activity d) throws Exception {
		d.findViewById(R.id.document_rb_serch).performClick();
		final ListView lv = (ListView) tab(d).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** Builds the next screen the given one started, keeping its controller (for a restart). */
	private static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
	}

	/** Back on a screen after a picker: it is stopped and restarted, as Android does. */
	private static void restart(ActivityController<? extends Activity> c) {
		c.pause().stop().restart().resume();
	}

	/** Opens the row with the title (in the row's view with that id): the detail's content tab, loaded. */
	private static DocumentDetailActivity open(ListView lv, int id, String title) throws Exception {
		shadowOf(lv).performItemClick(find(lv, id, title));
		DocumentDetailTab t = (DocumentDetailTab) StartPath.follow((Activity) lv.getContext());
		final DocumentDetailActivity detail = (DocumentDetailActivity) tab(t);
		StartPath.await(() -> !text(detail, R.id.document_detail_text10).isEmpty());
		PeoplePath.loaded();
		return detail;
	}

	/** Opens a pending document from a fresh 发文 screen. */
	private DocumentDetailActivity pending(String title) throws Exception {
		return open(list(module(), R.id.document_rb_pending, 4), R.id.document_pending_item_title, title);
	}

	/** Finds each user by name in the user picker the screen opened, ticks them, confirms. */
	private static void pickUsers(Activity from, String... names) throws Exception {
		final UserSelectActivity pick = (UserSelectActivity) StartPath.follow(from);
		final ListView lv = pick.getListView();
		pick.findViewById(R.id.user_select_search).performClick();
		final ViewGroup bar = (ViewGroup) pick.findViewById(R.id.user_select_search_bar_lay);
		for (final String name : names) {
			((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText(name);
			bar.findViewById(R.id.user_select_search).performClick();
			StartPath.await(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.user_select_item_name).equals(name));
			lv.performItemClick(row(lv, 0), 0, 0);
		}
		pick.findViewById(R.id.user_select_summit).performClick();
		assertTrue(pick.isFinishing());
	}

	/** Picks the named file from the storage root in the file picker the screen opened. */
	private static void pickFile(Activity from, String name) throws Exception {
		ListView files = ((android.app.ListActivity) StartPath.follow(from)).getListView();
		shadowOf(files).performItemClick(find(files, R.id.file_scan_item_text, name));
	}

	private static File sdFile(String name, String content) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Taps the button and waits for the toast. */
	private static void send(Activity a, int button, final String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		try {
			StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void applyTabListsTheDocumentTypes() throws Exception {
		ListView types = list(module(), R.id.document_rb_apply, 2);
		assertEquals("学校发文", text(row(types, 0), R.id.document_apply_item_name));
		assertEquals("党支部发文", text(row(types, 1), R.id.document_apply_item_name));
	}

	@Test
	public void pendingTabListsTheUsersOpenTasks() throws Exception {
		ListView lv = list(module(), R.id.document_rb_pending, 4);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			rows.add(text(row(lv, i), R.id.document_pending_item_title) + "/" + text(row(lv, i), R.id.document_pending_transaction_state));
		assertEquals(Arrays.asList(EXAM + "/待办理", AWARD + "/待办理", FESTIVAL + "/待会签", WINTER + "/待签收"), rows);
	}
}
