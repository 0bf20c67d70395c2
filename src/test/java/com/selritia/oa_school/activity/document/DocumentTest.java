/*
 * Drives the 发文 module end to end through its screens in Robolectric, with every test starting
 * from a freshly opened panel and a live test server. The private helpers stand for the steps a
 * user takes: open a tab and wait for its list, open a row into the detail tabs, pick users,
 * departments or files in the screens a tap starts, tap a button and wait for its toast. Each test
 * then checks the outcome again from a newly opened 发文 screen, mostly through the search tab, so
 * what it reads is what the server now holds. The static picker selections and
 * DocumentDetailActivity.flag are reset before each test because they would otherwise carry over
 * from one test to the next.
 */
package com.selritia.oa_school.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.stub.Seed;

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
	// Titles of the seeded documents; tests use them both to find a row by its text and to build
	// the expected search rows.
	private static final String EXAM = "关于期末考试安排的通知", AWARD = "关于教师节表彰的决定",
			FESTIVAL = "关于成立校园文化节筹备组的通知", WINTER = "关于做好冬季安全工作的通知", GREEN = "关于校园绿化的请示";
	// Controls the app and its server; its setUp and tearDown frame each test, and tests reach the
	// server through app.server.
	private final StartPath app = new StartPath();
	// Reached once per test in setUp; module() opens a new 发文 screen from it on every call, so
	// each check reads fresh data.
	private PanelActivity panel;
	// Set only by open(), and steps() reads it, so a test has to open a detail before it asks for
	// the steps.
	private DocumentDetailTab detailTab; // the last opened detail

	@Before
	public void setUp() throws Exception {
		// Runs before the panel is opened at the end of setUp, which logs in against what this
		// starts.
		app.setUp();
		// With storage mounted, sdFile can write to the storage root and the file pickers can list
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: nothing picked yet
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		OfficeFileScanActivity.initFileScan();
		// Static and changed by the return flow, where the test expects 1, so it goes back to -1
		// here or one test's value would be seen by the next.
		DocumentDetailActivity.flag = -1;
		// Opened last, after every static selection has been cleared, so the panel and anything it
		// opens start with nothing picked.
		panel = PeoplePath.panel(app);
	}

	@After
	public void tearDown() throws Exception {
		app.tearDown();
		// Uploads made while sending documents land under this folder; removing it keeps them out
		// of the next test.
		Path uploads = Paths.get("stubs/files/upload/document");
		if (Files.exists(uploads))
			try (Stream<Path> files = Files.walk(uploads)) {
				// Reverse order puts every path before its parent, for example a file in the
				// folder before the folder itself, so each folder is already empty when it is
				// deleted.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	// ---------------------------------------------------------------- steps a user takes

	/** Taps 发文 on the panel. */
	private DocumentActivity module() throws Exception {
		return (DocumentActivity) PeoplePath.module(panel, 10);
	}

	// The screen inside the host's current tab; it only works for hosts that are ActivityGroups,
	// and any other host throws ClassCastException.
	private static Activity tab(Activity host) {
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a bottom tab and waits for its list to hold that many rows. */
	private static ListView list(Activity host, int radio, final int rows) throws Exception {
		// The wait below only passes when the count is exactly rows, so a list with one row too
		// many or too few fails the test just as an empty one does.
		host.findViewById(radio).performClick();
		final ListView lv = (ListView) tab(host).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static View row(ListView lv, int position) {
		// Builds a new row view with no view to recycle, so it shows the adapter's data even for
		// rows that are not on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	// Returns the first position whose text under that id matches exactly, and fails with an
	// AssertionError when no row matches, so a missing title is reported by name.
	private static int find(ListView lv, int id, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), id).equals(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** "priority/state/transactor" of the search tab's row for the title, in a fresh 发文 screen. */
	private String searched(String title) throws Exception {
		// Opens a new 发文 screen on each call, so the search reflects every action taken so far;
		// the row is then read from three of its views in a fixed order. For example, after the
		// draft test sends its document this returns "紧急/办公室签发/李四".
		ListView lv = search(module());
		View r = row(lv, find(lv, R.id.document_search_item_title, title));
		return text(r, R.id.document_transactor_name) + "/" + text(r, R.id.document_transaction_state) + "/"
				+ text(r, R.id.document_send_time);
	}

	/** The search tab's list, loaded. */
	private static ListView search(Activity d) throws Exception {
		// Unlike list(), this waits only for a count above zero rather than an exact count, so
		// callers can go on to count the rows themselves.
		d.findViewById(R.id.document_rb_serch).performClick();
		final ListView lv = (ListView) tab(d).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** Builds the next screen the given one started, keeping its controller (for a restart). */
	private static ActivityController<? extends Activity> next(Activity from) throws Exception {
		// Takes the intent the screen started and builds that exact class with it, fully set up;
		// this throws if nothing was started. The controller is returned so restart() can drive
		// the same instance.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
	}

	/** Back on a screen after a picker: it is stopped and restarted, as Android does. */
	private static void restart(ActivityController<? extends Activity> c) {
		// Pause, stop, restart and resume, in the order Android uses when a screen comes back, so
		// whatever the screen runs on restart or resume takes up what the picker left.
		c.pause().stop().restart().resume();
	}

	/** Opens the row with the title (in the row's view with that id): the detail's content tab, loaded. */
	private DocumentDetailActivity open(ListView lv, int id, String title) throws Exception {
		// Clicks the matching row, follows the detail tab it starts, and takes the tab's current
		// screen as the content view. A non-empty body file name in text10 counts as loaded, and
		// PeoplePath.loaded() waits for the rest.
		shadowOf(lv).performItemClick(find(lv, id, title));
		DocumentDetailTab t = detailTab = (DocumentDetailTab) StartPath.follow((Activity) lv.getContext());
		final DocumentDetailActivity detail = (DocumentDetailActivity) tab(t);
		StartPath.await(() -> !text(detail, R.id.document_detail_text10).isEmpty());
		PeoplePath.loaded();
		return detail;
	}

	/** Opens a pending document from a fresh 发文 screen, and its 办理信息 (the handling options). */
	private DocumentDetailActivity pending(String title) throws Exception {
		// Expects exactly four pending rows, which holds only while no action in the test has
		// taken a document off the list. Tapping the border then opens the handling options, and
		// the assertion makes sure they opened.
		DocumentDetailActivity detail = open(list(module(), R.id.document_rb_pending, 4), R.id.document_pending_item_title, title);
		detail.findViewById(R.id.document_content_border_layout).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.document_content_option).getVisibility());
		return detail;
	}

	/** Finds each user by name in the user picker the screen opened, ticks them, confirms. */
	private static void pickUsers(Activity from, String... names) throws Exception {
		// The search is started only once the first list has loaded, since the list appears before
		// the search does. Each name has to come back as exactly one row with that name before it
		// is ticked, so the picker is confirmed only after every name has been found.
		final UserSelectActivity pick = (UserSelectActivity) StartPath.follow(from);
		final ListView lv = pick.getListView();
		StartPath.await(() -> lv.getAdapter().getCount() > 0); // the list shows before the search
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
		// The file must already exist at the storage root (see sdFile), because the picker is
		// expected to list that root.
		ListView files = ((android.app.ListActivity) StartPath.follow(from)).getListView();
		shadowOf(files).performItemClick(find(files, R.id.file_scan_item_text, name));
	}

	private static File sdFile(String name, String content) throws Exception {
		// Writes UTF-8 text at the storage root and replaces any file of the same name.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Taps the button and waits for the toast. */
	private static void send(Activity a, int button, final String toast) throws Exception {
		// Clearing first means an earlier toast with the same text cannot satisfy the wait. If the
		// wait fails, the error shows the latest toast instead, which is null when none appeared.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		try {
			StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The last opened detail's steps tab as "name/transactor" rows. */
	private List<String> steps() throws Exception {
		// Opens the detail's third tab, the steps list, and waits for at least one row; each row
		// becomes "step/handler", for example "拟稿/王五".
		detailTab.findViewById(R.id.document_detail_tab_rb3).performClick();
		final ListView lv = (ListView) tab(detailTab).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(text(row(lv, i), R.id.document_transact_process_item_name) + "/"
					+ text(row(lv, i), R.id.document_transact_process_item_user));
		return rows;
	}

	/** Waits for the file the screen opens (ACTION_VIEW) and returns its text. */
	private static String opened(Activity a) throws Exception {
		// A one-slot array because the lambda can only capture an effectively final variable. Each
		// poll takes the next started intent off Robolectric's queue, so a call reads the next
		// file opened after the one before it.
		final Intent[] view = new Intent[1];
		StartPath.await(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The intent's data path is read as a local file in UTF-8; the assertion above first makes
		// sure the intent is a view action.
		return new String(Files.readAllBytes(Paths.get(view[0].getData().getPath())), StandardCharsets.UTF_8);
	}

	/** Ticks the department in the unit/department tree the screen opened and confirms. */
	private static void pickDepartment(Activity from, String name) throws Exception {
		// The tree first shows a single root row, and a tap on it expands the tree; the named row
		// is then ticked through its check image before OK.
		final UnitDepActivity deps = (UnitDepActivity) StartPath.follow(from);
		final ListView tree = (ListView) deps.findViewById(R.id.unit_dep_tree);
		StartPath.await(() -> tree.getAdapter().getCount() == 1);
		shadowOf(tree).performItemClick(0);
		StartPath.await(() -> tree.getAdapter().getCount() > 1);
		row(tree, find(tree, R.id.unit_dep_tree_view_item_title, name)).findViewById(R.id.unit_dep_tree_view_item_cb_img).performClick();
		deps.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
	}

	/** The draft screen of the document type at the apply tab's row. */
	private ActivityController<? extends Activity> write(int type) throws Exception {
		// The apply tab lists the two types, so position 0 is 学校发文 and position 1 is 党支部发文. The
		// draft screen is built by next() so its controller can be restarted after pickers.
		ListView types = list(module(), R.id.document_rb_apply, 2);
		shadowOf(types).performItemClick(type);
		ActivityController<? extends Activity> c = next((Activity) types.getContext());
		final Spinner jobs = (Spinner) c.get().findViewById(R.id.document_write_job_spinner);
		// The job spinner's adapter being set is taken as the sign that the draft screen has
		// loaded.
		StartPath.await(() -> jobs.getAdapter() != null);
		PeoplePath.loaded();
		return c;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The one check box in the table of default handlers, once it is there. */
	private static CheckBox handler(Activity a, int table, String name) throws Exception {
		// Waits until the table holds exactly one row whose first cell reads the name. That cell
		// is the check box itself: CheckBox is a TextView, so the same view gives both the name
		// and the ticked state.
		final TableLayout t = (TableLayout) a.findViewById(table);
		StartPath.await(() -> t.getChildCount() == 1 && ((TextView) ((TableRow) t.getChildAt(0)).getChildAt(0)).getText().toString().equals(name));
		return (CheckBox) ((TableRow) t.getChildAt(0)).getChildAt(0);
	}

	private static void select(Spinner sp, int position) {
		// Idling the main looper runs pending work, such as the selection listener, so the views
		// that depend on the choice are updated before the next step.
		sp.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void applyTabListsTheDocumentTypes() throws Exception {
		// The two types must come in this order, which write(0) and write(1) depend on.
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
		// One row per open task with its state: two to handle, one to countersign and one to sign
		// for.
		assertEquals(Arrays.asList(EXAM + "/待办理", AWARD + "/待办理", FESTIVAL + "/待会签", WINTER + "/待签收"), rows);
	}

	@Test
	public void aDocumentWhoseContentFailsToLoadOpensEmpty() throws Exception {
		ListView lv = list(module(), R.id.document_rb_pending, 4);
		// The server is stopped only after the list has loaded, so it is the detail's content
		// request that fails. The detail is read without open(), because open() would wait for a
		// body file name that never arrives.
		app.server.stop();
		shadowOf(lv).performItemClick(0);
		DocumentDetailActivity detail = (DocumentDetailActivity) tab(StartPath.follow((Activity) lv.getContext()));
		PeoplePath.loaded();
		assertEquals("", text(detail, R.id.document_detail_text10));
	}

	@Test
	public void backFromADocumentOpenedAfterLoadMoreThePendingListStartsAtItsFirstPage() throws Exception {
		// Twenty extra pending documents; with the four seeded ones there are 24. The first page
		// shows 20, and loading more reaches 24.
		Seed.add(app.server, "documents.docs", 20, "{'id':1%1$02d,'typeId':1,'applicantId':3,'title':'第%1$02d号','applyTime':'2026-11-%1$02d 09:00',"
				+ "'contentPath':'document/1/exam-plan.doc','tasks':[{'id':2%1$02d,'nodeId':102,'name':'校长审核','fromUserId':3,'handlers':[1]}]}");
		DocumentActivity host = module();
		final ListView lv = list(host, R.id.document_rb_pending, 20);
		StartPath.loadMore(lv, 24);
		open(lv, R.id.document_pending_item_title, "第18号");
		// Closing the detail and resuming the host is how the test goes back to the list.
		detailTab.finish();
		TabShadows.resume(host);
		// After going back the list holds its first page of 20 again, with the first seeded
		// document on top, and loading more once more reaches 24.
		StartPath.await(() -> lv.getAdapter().getCount() == 20);
		assertEquals(EXAM, text(row(lv, 0), R.id.document_pending_item_title));
		StartPath.loadMore(lv, 24);
	}

	@Test
	public void draftingADocumentMakesItPendingForTheChosenNextNodesHandler() throws Exception {
		// Both files are written before the draft screen opens, so the pickers find them at the
		// storage root.
		sdFile("sports-list.txt", "各班报名表");
		sdFile("sports-day.doc", "运动会通知正文");
		ActivityController<? extends Activity> c = write(0);
		DocumentWriteActivity w = (DocumentWriteActivity) c.get();
		// the bound process offers 校长审核 (张三) first; 办公室签发 brings its one default handler 李四, ticked
		assertTrue(handler(w, R.id.document_write_transactor_layy_single, "张三").isChecked());
		// Choosing the second entry of the node spinner switches the default handler table to that
		// node's handler.
		select((Spinner) w.findViewById(R.id.document_write_spinner2), 1);
		assertTrue(handler(w, R.id.document_write_transactor_layy_single, "李四").isChecked());
		type(w, R.id.document_write_edit5, "关于举办冬季运动会的通知");
		type(w, R.id.document_write_edit3, "运动会");
		select((Spinner) w.findViewById(R.id.document_write_priority_spinner), 1);
		w.findViewById(R.id.document_write_send_dep_select).performClick();
		pickDepartment(w, "教务处");
		// Each department pick finishes on the draft screen, so the screen is restarted before the
		// next field is filled.
		restart(c);
		w.findViewById(R.id.document_write_copy_send_dep_select).performClick();
		pickDepartment(w, "语文组");
		restart(c);
		w.findViewById(R.id.document_tv_attachment).performClick();
		pickFile(w, "sports-list.txt");
		w.findViewById(R.id.document_write_doc_select).performClick();
		pickFile(w, "sports-day.doc");
		restart(c);
		assertEquals("教务处", text(w, R.id.document_write_edit1));
		assertEquals("语文组", text(w, R.id.document_write_edit2));
		assertEquals("sports-list.txt", text(w, R.id.document_tv_attachment));
		assertEquals("sports-day.doc", text(w, R.id.document_write_doc_select));
		// A successful send closes the draft screen; the checks that follow read the new document
		// from newly opened screens.
		send(w, R.id.document_write_button3, "发送成功");
		assertTrue(w.isFinishing());

		// with 李四 at 办公室签发; its content, body and attachment as drafted
		assertEquals("紧急/办公室签发/李四", searched("关于举办冬季运动会的通知"));
		DocumentDetailActivity detail = open(search(module()), R.id.document_search_item_title, "关于举办冬季运动会的通知");
		assertEquals("教务处", text(detail, R.id.document_detail_edit1));
		assertEquals("语文组", text(detail, R.id.document_detail_edit2));
		assertEquals("运动会", text(detail, R.id.document_detail_edit5));
		assertEquals("sports-day.doc", text(detail, R.id.document_detail_text10));
		ListView atts = (ListView) detail.findViewById(android.R.id.list);
		assertEquals("sports-list.txt", text(row(atts, 0), R.id.document_item_tv_attachment_2));
		// Only the draft step and the node it was sent to appear; the node that was skipped in the
		// spinner is absent.
		assertEquals(Arrays.asList("拟稿/张三", "办公室签发/李四"), steps());
	}

	@Test
	public void aUserAllowedToSendStraightGetsTheOptionAndItHidesTheHandlers() throws Exception {
		final DocumentWriteActivity w = (DocumentWriteActivity) write(0).get();
		// The send-straight option shows only after the screen has checked the user, so the test
		// waits for it rather than asserting at once.
		StartPath.await(() -> w.findViewById(R.id.document_send_straight_lay).getVisibility() == View.VISIBLE);
		w.findViewById(R.id.document_write_checkbox2).performClick();
		assertEquals(View.GONE, w.findViewById(R.id.doc_ly2).getVisibility());
	}

	@Test
	public void aDraftWithoutAHandlerOrATitleIsNotSent() throws Exception {
		sdFile("party-day.doc", "主题党日正文");
		ActivityController<? extends Activity> c = write(1);
		DocumentWriteActivity w = (DocumentWriteActivity) c.get();
		// a free document: the handler is picked by hand
		assertEquals(View.VISIBLE, w.findViewById(R.id.doc_ly5).getVisibility());
		// The first send is refused before anything is filled in, because a free document needs a
		// handler picked by hand.
		send(w, R.id.document_write_button3, "请选择办理人");
		w.findViewById(R.id.document_tv_transactor_sele).performClick();
		pickUsers(w, "李四");
		type(w, R.id.document_write_edit1, "党支部");
		w.findViewById(R.id.document_write_doc_select).performClick();
		pickFile(w, "party-day.doc");
		restart(c);
		assertEquals("李四", text(w, R.id.document_tv_transactor_sele));
		// The handler, a department and the body are set but the title is not, so the send is
		// refused again and the screen stays open.
		send(w, R.id.document_write_button3, "带*号选项不能为空");
		assertFalse(w.isFinishing());
		// The search still lists the five seeded documents, so the refused draft was never
		// created.
		assertEquals(5, search(module()).getAdapter().getCount());
	}

	@Test
	public void openingAPendingDocumentShowsItsContentFilesAndSteps() throws Exception {
		DocumentDetailActivity detail = pending(EXAM);
		assertEquals(EXAM, text(detail, R.id.document_detail_edit4));
		assertEquals("教务处", text(detail, R.id.document_detail_edit1));
		assertEquals("语文组", text(detail, R.id.document_detail_edit2));
		assertEquals("exam-plan.doc", text(detail, R.id.document_detail_text10));
		detail.findViewById(R.id.document_detail_text10).performClick();
		// Tapping the body name opens the downloaded file; opened() reads the file's text from the
		// view intent.
		assertEquals("期末考试安排（正文）\n", opened(detail));
		ListView atts = (ListView) detail.findViewById(android.R.id.list);
		assertEquals("考试日程表.txt", text(row(atts, 0), R.id.document_item_tv_attachment_2));
		shadowOf(atts).performItemClick(0);
		assertEquals("12月28日 语文；12月29日 数学\n", opened(detail));
		// The steps so far: drafted by 王五 and now at 校长审核.
		assertEquals(Arrays.asList("拟稿/王五", "校长审核/张三"), steps());
	}

	@Test
	public void approvingAtABoundNodeMovesItToTheNextNodesHandler() throws Exception {
		DocumentDetailActivity detail = pending(EXAM);
		// The next node's default handler is ticked once loaded, so only an opinion is needed
		// before sending.
		assertTrue(handler(detail, R.id.document_detail_transactor_layy_single, "李四").isChecked());
		type(detail, R.id.document_detail_edit_text18, "同意印发");
		send(detail, R.id.document_content_ok, "发送成功");
		assertTrue(detail.isFinishing());
		assertEquals("紧急/办公室签发/李四", searched(EXAM));
		// One of the four pending tasks is gone, leaving three.
		assertEquals(3, list(module(), R.id.document_rb_pending, 3).getAdapter().getCount());
	}

	@Test
	public void circulatingAFreeDocumentSendsItToThePickedReaders() throws Exception {
		DocumentDetailActivity detail = pending(AWARD);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.doc_detail_ly3).getVisibility());
		// With a free document, the second spinner's choice decides where it goes; circulating
		// needs readers picked below.
		select((Spinner) detail.findViewById(R.id.document_detail_no_spinner2), 2); // 传阅
		detail.findViewById(R.id.document_detail_text8_no).performClick();
		pickUsers(detail, "王五");
		type(detail, R.id.document_detail_edit_text18, "请传阅");
		send(detail, R.id.document_content_ok, "发送成功");
		assertEquals("一般/传阅/王五", searched(AWARD));
	}

	@Test
	public void aVoidedDocumentEndsAndCanNoLongerBeForwarded() throws Exception {
		DocumentDetailActivity detail = pending(AWARD);
		select((Spinner) detail.findViewById(R.id.document_detail_no_spinner2), 4); // 作废
		// Voiding needs no handler, so the handler selection is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.doc_detail_transactor_select_layout_no).getVisibility());
		send(detail, R.id.document_content_ok, "发送成功");
		assertEquals("一般/已作废/张三", searched(AWARD));
		DocumentDetailActivity again = open(search(module()), R.id.document_search_item_title, AWARD);
		// A voided document opened again no longer shows the forward button.
		assertEquals(View.GONE, again.findViewById(R.id.document_transpond).getVisibility());
	}

	@Test
	public void countersigningGivesItBackToWhoAskedForIt() throws Exception {
		DocumentDetailActivity detail = pending(FESTIVAL);
		// A task to countersign shows its own options in place of the basic ones, with its own
		// opinion field.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.document_pending_option_layout_sign).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.document_pending_option_layout_basic).getVisibility());
		type(detail, R.id.document_detail_edit_text18_sign, "同意筹备方案");
		send(detail, R.id.document_content_ok, "发送成功");
		// Countersigning returns the document to the user who asked for it, shown here at 审批.
		assertEquals("一般/审批/李四", searched(FESTIVAL));
	}

	@Test
	public void signingForACirculatedDocumentLeavesTheOtherReaders() throws Exception {
		DocumentDetailActivity detail = pending(WINTER);
		// A task to sign for shows the reading options and their opinion field.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.document_pending_option_layout_read).getVisibility());
		type(detail, R.id.document_detail_edit_text18_read, "已阅");
		send(detail, R.id.document_content_ok, "发送成功");
		// After signing, the document stays with the other reader only.
		assertEquals("特急/传阅/王五", searched(WINTER));
	}

	@Test
	public void returningItGivesItBackToAnEarlierStepsHandler() throws Exception {
		DocumentDetailActivity detail = pending(EXAM);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.document_recall_summit).getVisibility());
		detail.findViewById(R.id.document_recall_summit).performClick();
		DocumentRecallActivity back = (DocumentRecallActivity) StartPath.follow(detail);
		final ListView earlier = back.getListView();
		// Only the one step before the current one can be chosen, and its row shows the step
		// number with the step name.
		StartPath.await(() -> earlier.getAdapter().getCount() == 1);
		assertEquals("1.拟稿", text(row(earlier, 0), R.id.document_transact_process_item_name));
		assertEquals("王五", text(row(earlier, 0), R.id.document_transact_process_item_user));
		// Sending with no step chosen is refused; choosing the row and sending again returns the
		// document.
		send(back, R.id.document_recall_ok, "请选择退回的步骤");
		shadowOf(earlier).performItemClick(0);
		send(back, R.id.document_recall_ok, "退回成功");
		assertTrue(back.isFinishing());
		assertEquals(1, DocumentDetailActivity.flag); // the detail closes when it is back in front
		assertEquals("紧急/拟稿/王五", searched(EXAM));
	}

	@Test
	public void forwardingItGivesItToThePickedUsersToSignFor() throws Exception {
		DocumentDetailActivity detail = pending(EXAM);
		detail.findViewById(R.id.document_transpond).performClick();
		DocumentTranspondActivity f = (DocumentTranspondActivity) StartPath.follow(detail);
		send(f, R.id.document_transpond_send, "请选择接收人");
		f.findViewById(R.id.document_transpond_receiver).performClick();
		pickUsers(f, "王五");
		// The forward screen is resumed so it shows the receiver the picker left.
		StartPath.resume(f);
		assertEquals("王五", text(f, R.id.document_transpond_receiver));
		type(f, R.id.document_transpond_opinion_edit, "请阅知");
		send(f, R.id.document_transpond_send, "转发成功");
		assertTrue(f.isFinishing());
		// Each forward adds a 转发 step for the sender and one for each receiver around the current
		// step.
		assertEquals(Arrays.asList("拟稿/王五", "转发/张三", "校长审核/张三", "转发/王五"), steps());
	}

	@Test
	public void replacingTheBodyFileSendsTheNewOneWithTheApproval() throws Exception {
		// Two versions of the body; the later pick must be the one sent.
		sdFile("exam-plan-v1.doc", "期末考试安排（初稿）");
		sdFile("exam-plan-v2.doc", "期末考试安排（修订稿）");
		DocumentDetailActivity detail = pending(EXAM);
		// a second pick replaces the first: the screen names the file that is sent
		detail.findViewById(R.id.document_office_upload).performClick();
		pickFile(detail, "exam-plan-v1.doc");
		detail.onRestart();
		detail.findViewById(R.id.document_office_upload).performClick();
		pickFile(detail, "exam-plan-v2.doc");
		detail.onRestart(); // as Android does when the detail is back in front of the picker
		assertEquals("exam-plan-v2.doc", text(detail, R.id.document_detail_text10));
		// Waits for the default handler to load, since sending before it is there would have no
		// handler.
		handler(detail, R.id.document_detail_transactor_layy_single, "李四");
		send(detail, R.id.document_content_ok, "发送成功");

		DocumentDetailActivity again = open(search(module()), R.id.document_search_item_title, EXAM);
		// The new body replaced the old one on the server: both its name and its content are the
		// revised file's.
		assertEquals("exam-plan-v2.doc", text(again, R.id.document_detail_text10));
		again.findViewById(R.id.document_detail_text10).performClick();
		assertEquals("期末考试安排（修订稿）", opened(again));
	}

	@Test
	public void searchListsTheDocumentsTheUserTakesPartInAndOpensThemToRead() throws Exception {
		ListView lv = search(module());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(text(row(lv, i), R.id.document_search_item_title) + "/" + text(row(lv, i), R.id.document_transaction_state)
					+ "/" + text(row(lv, i), R.id.document_send_time));
		// Every document the user takes part in, whether pending, drafted or with others, in the
		// order the server returns them.
		assertEquals(Arrays.asList(EXAM + "/校长审核/张三", AWARD + "/审批/张三", FESTIVAL + "/会签/张三",
				WINTER + "/传阅/张三,王五", GREEN + "/审批/李四"), rows);
		DocumentDetailActivity detail = open(lv, R.id.document_search_item_title, GREEN);
		assertEquals(GREEN, text(detail, R.id.document_detail_edit4));
		// The user drafted this one and it is with someone else, so the handling options stay
		// hidden and it opens only to read.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.document_content_border_layout).getVisibility());
	}

	@Test
	public void superviseUrgesAndFinishesTheUsersDocumentsInFlow() throws Exception {
		// Only documents the user sent that are still in flow are listed, so one row.
		ListView lv = list(module(), R.id.document_rb_supervise, 1);
		View r = row(lv, 0);
		assertEquals(GREEN, text(r, R.id._title));
		assertEquals("李四", text(r, R.id._transactor_name));
		ShadowToast.reset();
		r.findViewById(R.id._urge_layout).performClick();
		StartPath.await(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));
		// Urging changes the state shown in search, while the document stays with the same
		// handler.
		assertEquals("一般/已催办 审批/李四", searched(GREEN));

		// A new screen is opened so the finish action works on a freshly loaded row.
		ListView again = list(module(), R.id.document_rb_supervise, 1);
		row(again, 0).findViewById(R.id._finish_layout).performClick();
		StartPath.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same list drops the finished row at once, without being reloaded.
		assertEquals(0, again.getAdapter().getCount());
		assertEquals("一般/已办结/张三", searched(GREEN));
		// A newly opened supervise tab confirms the row is gone on the server too.
		list(module(), R.id.document_rb_supervise, 0);
	}
}
