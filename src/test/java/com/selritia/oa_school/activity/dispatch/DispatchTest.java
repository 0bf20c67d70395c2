/*
 * Drives the incoming-document screens end to end under Robolectric. Each test logs in, opens 收文
 * from the panel grid and works through tabs, pickers and send buttons as a user would. It then
 * checks lists, detail fields, toasts and the process tab against data in stubs/oa-data.json.
 * Private helpers wrap each user step and poll with StartPath.await until a screen has loaded.
 * setUp mounts external storage and resets the user, department and file pickers, and tearDown
 * deletes files uploaded under stubs/files/upload/dispatch.
 */
package com.selritia.oa_school.activity.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import view.BadgeView;

/** Incoming documents (收文, menu 4) from the panel, against the stand-in. stubs/oa-data.json
 *  "receipts": document 1 (registered by 李四, one attachment) is pending for 张三; for 王五,
 *  document 2 waits for his countersign and document 3 (forwarded by 李四) for his sign-for, a countersign of it done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class DispatchTest {
	// Title of the first stub document, used to find its row in lists that hold several documents.
	private static final String DOC1 = "区教育局关于校园安全检查的通知";
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Mounted so that the file picker and attachment downloads find an sd card directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: no users, departments or files picked yet
		UserSelectActivity.initUser();
		UnitDepActivity.initDepartment();
		FileScanActivity.initFileScan();
	}

	@After
	public void tearDown() throws Exception {
		app.tearDown();
		Path uploads = Paths.get("stubs/files/upload/dispatch");
		if (Files.exists(uploads))
			try (Stream<Path> files = Files.walk(uploads)) {
				// Files.walk gives each directory before its contents, so reverse order puts every
				// child ahead of its parent and each directory is empty when it is deleted; the
				// try-with-resources block closes the walk.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		uploads.getParent().toFile().delete(); // only when nothing else is in it
	}

	// ---------------------------------------------------------------- steps a user takes

	private PanelActivity login(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		Intent next = shadowOf(login).peekNextStartedActivity();
		// On a first run the start path opens the system-choice screen before login. Only then are
		// the region and school chosen, and login is resumed so it picks up that choice.
		if (next != null && next.getComponent().getClassName().equals(SysSetActivityNew2.class.getName())) {
			StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
			StartPath.resume(login);
		}
		StartPath.login(login, user, password);
		// Login finishes itself on success; following only after that means the started activity
		// is the panel.
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	/** Taps 收文 on the panel. */
	private static DispatchActivity open(PanelActivity panel) throws Exception {
		// Positions are zero-based, so 3 is the fourth cell.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(3);
		return (DispatchActivity) StartPath.follow(panel);
	}

	/** Taps one of the host's bottom tabs and waits for its list to load. */
	private static ListView tabList(Activity host, int radio, final int rows) throws Exception {
		host.findViewById(radio).performClick();
		// Each tab's content is its own activity inside the host; TabShadows.current returns it,
		// and its list uses android.R.id.list.
		final ListView lv = (ListView) TabShadows.current(host).findViewById(android.R.id.list);
		// The wait is for an exact count, so a tab that shows more or fewer rows than expected
		// fails the wait.
		StartPath.await(() -> lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static int find(ListView lv, int id, String text) {
		// Returns the first row whose text matches exactly.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), id).equals(text))
				return i;
		// On no match the error lists every row's text in brackets, such as " [a] [b]", so a
		// failure shows what the list held.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.append(" [").append(text(row(lv, i), id)).append("]");
		throw new AssertionError("no row " + text + " in" + rows);
	}

	/** Opens a document from a list: its tab screen on the info tab, loaded. */
	private static DispatchTransactTab openRow(ListView lv, int position) throws Exception {
		shadowOf(lv).performItemClick(position);
		DispatchTransactTab t = (DispatchTransactTab) StartPath.follow((Activity) lv.getContext());
		final DispatchTransactInfoActivity info = info(t);
		// The info tab counts as loaded once its content container holds exactly one child.
		StartPath.await(() -> ((ViewGroup) info.findViewById(R.id.dispatch_content_text)).getChildCount() == 1);
		return t;
	}

	private static DispatchTransactInfoActivity info(DispatchTransactTab t) {
		return (DispatchTransactInfoActivity) TabShadows.current(t);
	}

	/** The process tab's rows as "transactor: content". */
	private static String process(DispatchTransactTab t) throws Exception {
		// rb3 is the process tab. Each row becomes "transactor: content\n", so a history of two
		// steps ends with two newlines.
		t.findViewById(R.id.dispatch_detail_tab_rb3).performClick();
		final ListView lv = (ListView) TabShadows.current(t).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(text(row(lv, i), R.id.dispatch_transact_process_item_name)).append(": ")
					.append(text(row(lv, i), R.id.dispatch_transact_process_item_view)).append("\n");
		return sb.toString();
	}

	/** Finds each user by name in the user picker that the given screen opened, taps them, confirms. */
	private static void pickUsers(Activity from, String... names) throws Exception {
		final UserSelectActivity pick = (UserSelectActivity) StartPath.follow(from);
		final ListView lv = pick.getListView();
		StartPath.await(() -> lv.getAdapter().getCount() > 0); // the list shows before the search
		// The id user_select_search is looked up on the whole screen here and inside the search
		// bar below, so the later clicks hit the button within the bar.
		pick.findViewById(R.id.user_select_search).performClick();
		final ViewGroup bar = (ViewGroup) pick.findViewById(R.id.user_select_search_bar_lay);
		for (final String name : names) {
			((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText(name);
			bar.findViewById(R.id.user_select_search).performClick();
			// Each name must narrow the list to a single row with exactly that name; a name that
			// matches several users never satisfies the wait.
			StartPath.await(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.user_select_item_name).equals(name));
			// The fresh row is passed to ListView.performItemClick, so the picker's item listener
			// toggles that user.
			lv.performItemClick(row(lv, 0), 0, 0);
		}
		pick.findViewById(R.id.user_select_summit).performClick();
		// Submitting must finish the picker, and resuming the caller brings it back so it reads
		// the picked users.
		assertTrue(pick.isFinishing());
		StartPath.resume(from);
	}

	/** Sends and waits for the screen's toast. */
	private static void send(Activity a, int button, final String toast) throws Exception {
		// Reset first, so a toast with the same text from an earlier step can't satisfy the wait.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		try {
			StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Replaces the timeout error from await with one that names the last toast and how
			// many were shown.
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast() + ", shown " + ShadowToast.shownToastCount());
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row with no recycled view, so it reflects the adapter's current data, and
		// clicks on views inside it run the listeners that getView attached.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The register screen for the first receipt type, loaded. */
	private DispatchApplyContentActivity registerScreen(PanelActivity panel) throws Exception {
		DispatchActivity d = open(panel);
		ListView types = tabList(d, R.id.dispatch_rb_apply, 2);
		shadowOf(types).performItemClick(0);
		final DispatchApplyContentActivity w = (DispatchApplyContentActivity) StartPath.follow((Activity) types.getContext());
		// The register screen counts as loaded once its job spinner has an adapter.
		StartPath.await(() -> ((Spinner) w.findViewById(R.id.dispatch_write_job_spinner)).getAdapter() != null);
		return w;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void applyTabListsTheReceiptTypes() throws Exception {
		ListView types = tabList(open(login("zhangsan", "123456")), R.id.dispatch_rb_apply, 2);
		// The apply tab lists the two receipt types in this order.
		assertEquals("上级来文", text(row(types, 0), R.id.dispatch_apply_item_name));
		assertEquals("兄弟单位来文", text(row(types, 1), R.id.dispatch_apply_item_name));
	}

	@Test
	public void registeringADocumentMakesItPendingForItsHandler() throws Exception {
		final DispatchApplyContentActivity w = registerScreen(login("zhangsan", "123456"));
		type(w, R.id.dispatch_apply_content_edit2, "关于举办青年教师技能比赛的通知");
		type(w, R.id.dispatch_apply_content_edit4, "请各教研组推荐参赛教师。");
		type(w, R.id.dispatch_apply_file_num, "香教〔2024〕20号");
		((Spinner) w.findViewById(R.id.dispatch_apply_content_spinner)).setSelection(1);
		// 来文单位 from the drop-down
		w.findViewById(R.id.dispatch_text_view_sp_bt1).performClick();
		// The sender drop-down is a PopupWindow, taken as the latest one the application showed;
		// it offers three senders.
		final PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView senders = (ListView) pop.getContentView().findViewById(R.id.dispatch_pop_win_list);
		StartPath.await(() -> senders.getAdapter().getCount() == 3);
		// The click goes to the layout inside the row, where the popup's listener sits, not to the
		// list item.
		row(senders, find(senders, R.id.dispatch_pop_win_list_item_title, "珠海市教育局"))
				.findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
		// 接收部门 in the unit/department tree
		w.findViewById(R.id.dispatch_write_rece_dep_select).performClick();
		final UnitDepActivity deps = (UnitDepActivity) StartPath.follow(w);
		final ListView tree = (ListView) deps.findViewById(R.id.unit_dep_tree);
		// The tree first shows one root. Tapping it expands the tree, and the wait for more rows
		// comes before searching for the department, whose check image is tapped to select it.
		StartPath.await(() -> tree.getAdapter().getCount() == 1);
		shadowOf(tree).performItemClick(0);
		StartPath.await(() -> tree.getAdapter().getCount() > 1);
		row(tree, find(tree, R.id.unit_dep_tree_view_item_title, "教务处"))
				.findViewById(R.id.unit_dep_tree_view_item_cb_img).performClick();
		deps.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
		StartPath.resume(w);
		assertEquals("教务处", text(w.getWindow().getDecorView(), R.id.dispatch_apply_receive_department));
		// 办理人 in the user picker
		w.findViewById(R.id.dispatch_apply_content_edit3).performClick();
		pickUsers(w, "李四");
		assertEquals("李四", text(w.getWindow().getDecorView(), R.id.dispatch_apply_content_edit3));
		// an attachment from the sd card
		File file = new File(Environment.getExternalStorageDirectory(), "contest.txt");
		// Writes a small UTF-8 file onto the mounted card so the file picker lists it.
		Files.write(file.toPath(), "比赛细则".getBytes(StandardCharsets.UTF_8));
		w.findViewById(R.id.dispatch_tv_attachment).performClick();
		FileScanActivity scan = (FileScanActivity) StartPath.follow(w);
		shadowOf(scan.getListView()).performItemClick(find(scan.getListView(), R.id.file_scan_item_text, "contest.txt"));
		StartPath.resume(w);
		assertEquals("contest.txt", text(w.getWindow().getDecorView(), R.id.dispatch_tv_attachment));

		send(w, R.id.dispatch_apply_content_button3, "发送成功");
		assertTrue(w.isFinishing());
		// Waits for the register screen's background threads so the upload is done before another
		// user logs in.
		StartPath.awaitThreadsEnd(DispatchApplyContentActivity.class);

		// 李四 sees it on the panel and in his pending list, with its attachment
		PanelActivity panel = login("lisi", "123456");
		final GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Cell 3 of the panel grid is 收文; its unread count shows the one new document for the
		// chosen handler.
		StartPath.await(() -> "1".equals(text(grid.getAdapter().getView(3, null, grid), R.id.unread_num_text)));
		DispatchActivity d = open(panel);
		ListView pending = tabList(d, R.id.dispatch_rb_pending, 1);
		View r = row(pending, 0);
		assertEquals("关于举办青年教师技能比赛的通知", text(r, R.id.dispatch_pending_item_title));
		assertEquals("急件", text(r, R.id.dispatch_pending_item_type_text));
		assertEquals(View.VISIBLE, r.findViewById(R.id.img_icon).getVisibility());
		DispatchTransactTab t = openRow(pending, 0);
		View info = info(t).getWindow().getDecorView();
		assertEquals("珠海市教育局", text(info, R.id.dispatch_content_detail_send_department));
		assertEquals("香教〔2024〕20号", text(info, R.id.dispatch_content_detail_file_num));
		assertEquals("教务处", text(info, R.id.dispatch_content_detail_receive_dep));
		// The history holds only the registration step, marked with the SMS reminder.
		assertEquals("张三: 收文登记（短信提醒）\n", process(t));
	}

	@Test
	public void openingAPendingDocumentShowsItsInfoAttachmentsWithTheirCountAndProcess() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		ListView pending = tabList(d, R.id.dispatch_rb_pending, 1);
		final DispatchTransactTab t = openRow(pending, 0);
		View info = info(t).getWindow().getDecorView();
		assertEquals(DOC1, text(info, R.id.dispatch_content_title));
		assertEquals("香洲区教育局", text(info, R.id.dispatch_content_detail_send_department));
		assertEquals("香教〔2024〕12号", text(info, R.id.dispatch_content_detail_file_num));
		assertEquals("校长室,教务处", text(info, R.id.dispatch_content_detail_receive_dep));
		assertEquals(View.VISIBLE, info.findViewById(R.id.img_title_icon).getVisibility());
		// the attachment tab carries the count
		StartPath.await(() -> ((ViewGroup) t.findViewById(R.id.bt).getParent()).getChildAt(1) instanceof BadgeView);
		BadgeView badge = (BadgeView) ((ViewGroup) t.findViewById(R.id.bt).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		t.findViewById(R.id.dispatch_detail_tab_rb2).performClick();
		final DispatchTransactAttachmentActivity atts = (DispatchTransactAttachmentActivity) TabShadows.current(t);
		StartPath.await(() -> atts.getListView().getAdapter().getCount() == 1);
		assertEquals("安全检查方案.txt", text(row(atts.getListView(), 0), R.id.dispatch_transact_attachment_item_name));
		shadowOf(atts.getListView()).performItemClick(0);
		final Intent[] view = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda stores it in a one-element
		// array. Tapping the attachment downloads it before the ACTION_VIEW intent fires.
		StartPath.await(() -> (view[0] = shadowOf(atts).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		File saved = new File(Environment.getExternalStorageDirectory(), "selritia/安全检查方案.txt");
		assertEquals(saved.getAbsolutePath(), view[0].getData().getPath());
		// The saved copy must match the stub file exactly, byte for byte decoded as UTF-8.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/files/dispatch/1/plan.txt")), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		assertEquals("李四: 收文登记\n", process(t));
	}

	@Test
	public void handlingItToTheLastStepsHandlerPassesItOn() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		DispatchTransactTab t = openRow(tabList(d, R.id.dispatch_rb_pending, 1), 0);
		final DispatchTransactInfoActivity info = info(t);
		// 审批 by default; the server says the last step's handler is the default choice
		final ViewGroup next = (ViewGroup) info.findViewById(R.id.dispatch_next_step_transactor);
		// Waits for one group holding one check box: the default handler the server offers for the
		// last step.
		StartPath.await(() -> next.getChildCount() == 1 && ((ViewGroup) next.getChildAt(0)).getChildCount() == 1);
		assertTrue(((android.widget.CompoundButton) info.findViewById(R.id.dispatch_next_step_rb1)).isChecked());
		CheckBox lisi = (CheckBox) ((ViewGroup) ((ViewGroup) next.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("李四", lisi.getText().toString());
		lisi.performClick();
		type(info, R.id.dispatch_detail_edit_text18_sign, "请教务处落实");
		send(info, R.id.dispatch_content_ok, "发送成功");
		assertTrue(info.isFinishing());

		// gone from 张三's pending list; the search list shows 李四 handling it
		t.finish();
		// Closing the tab screen and resuming the host reloads the pending tab, which must then be
		// empty.
		TabShadows.resume(d);
		final ListView pending = (ListView) TabShadows.current(d).findViewById(android.R.id.list);
		StartPath.await(() -> pending.getAdapter().getCount() == 0);
		ListView search = tabList(d, R.id.dispatch_rb_serch, 2);
		assertEquals("李四", text(row(search, find(search, R.id.dispatch_search_item_title, DOC1)), R.id.dispatch_search_item_user));
	}

	@Test
	public void countersigningClosesTheCountersignTask() throws Exception {
		DispatchActivity d = open(login("wangwu", "abc123"));
		ListView pending = tabList(d, R.id.dispatch_rb_pending, 2);
		DispatchTransactTab t = openRow(pending, find(pending, R.id.dispatch_pending_item_title, "关于开展读书月活动的通知"));
		DispatchTransactInfoActivity info = info(t);
		// For a countersign task the normal option block is hidden and only the countersign box is
		// filled in.
		assertEquals(View.GONE, info.findViewById(R.id.option_normal).getVisibility());
		type(info, R.id.dispatch_counter_sign_edittext, "同意活动方案");
		send(info, R.id.dispatch_content_ok, "发送成功");
		assertTrue(info.isFinishing());
		// The history shows the registration, the countersign request and the new reply, in that
		// order.
		assertEquals("张三: 收文登记\n张三: 会签：请语文组会签 → 王五\n王五: 会签：同意活动方案\n", process(t));
	}

	@Test
	public void signingForShowsTheForwardersOpinionAndMarksItRead() throws Exception {
		DispatchActivity d = open(login("wangwu", "abc123"));
		ListView pending = tabList(d, R.id.dispatch_rb_pending, 2);
		DispatchTransactTab t = openRow(pending, find(pending, R.id.dispatch_pending_item_title, "市教育局关于寒假安全教育的通知"));
		DispatchTransactInfoActivity info = info(t);
		assertEquals("签收意见", text(info.getWindow().getDecorView(), R.id.option_action_text));
		assertEquals("请各科组长传阅", text(info.getWindow().getDecorView(), R.id.dispatch_sign_for_opinion_text));
		info.findViewById(R.id.dispatch_sign_for_cb).performClick();
		type(info, R.id.dispatch_sign_for_edittext, "已组织学习");
		send(info, R.id.dispatch_content_ok, "发送成功");
		// Ticking the sign-for box puts 已阅 before the typed text in the recorded step.
		assertTrue(process(t).endsWith("王五: 签收：已阅，已组织学习\n"));
	}

	@Test
	public void forwardingWithSmsSendsItToTheChosenUsers() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		DispatchTransactTab t = openRow(tabList(d, R.id.dispatch_rb_pending, 1), 0);
		DispatchTransactInfoActivity info = info(t);
		assertEquals(View.VISIBLE, info.findViewById(R.id.dispatch_transpond).getVisibility());
		info.findViewById(R.id.dispatch_transpond).performClick();
		DispatchTranspondActivity f = (DispatchTranspondActivity) StartPath.follow(info);
		f.findViewById(R.id.dispatch_transpond_receiver).performClick();
		pickUsers(f, "王五");
		assertEquals("王五", text(f.getWindow().getDecorView(), R.id.dispatch_transpond_receiver));
		// Checked without a click, so SMS is the default for forwarding.
		assertTrue(((CheckBox) f.findViewById(R.id.dispatch_transpond_cb)).isChecked());
		type(f, R.id.dispatch_transpand_opinion_edit, "请语文组阅");
		send(f, R.id.dispatch_transpond_send, "发送成功");
		assertTrue(f.isFinishing());
		assertEquals("李四: 收文登记\n张三: 转发 → 王五：请语文组阅（短信提醒）\n", process(t));
	}

	@Test
	public void searchListsTheUsersDocumentsAndOpensThemReadOnly() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		ListView search = tabList(d, R.id.dispatch_rb_serch, 2);
		View r = row(search, find(search, R.id.dispatch_search_item_title, DOC1));
		assertEquals("张三", text(r, R.id.dispatch_search_item_user));
		assertEquals("办理中", text(r, R.id.dispatch_search_item_state));
		assertEquals("急件", text(r, R.id.dispatch_search_item_type_text));
		// The time cell keeps a trailing space after the date.
		assertEquals("2024-11-20 ", text(r, R.id.dispatch_search_item_time));
		assertEquals(View.VISIBLE, r.findViewById(R.id.img_icon).getVisibility());
		DispatchTransactTab t = openRow(search, find(search, R.id.dispatch_search_item_title, DOC1));
		// Opened from search, the handling area is INVISIBLE, so the document is read-only there.
		assertEquals(View.INVISIBLE, info(t).findViewById(R.id.dispatch_content_border_layout).getVisibility());
	}

	@Test
	public void superviseUrgesAndFinishesTheApplicantsDocument() throws Exception {
		DispatchActivity d = open(login("lisi", "123456"));
		final ListView list = tabList(d, R.id.dispatch_rb_du_ban, 2);
		final int i = find(list, R.id._title, DOC1);
		assertEquals("张三", text(row(list, i), R.id._transactor_name));

		row(list, i).findViewById(R.id._urge_layout).performClick();
		StartPath.await(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));
		row(list, i).findViewById(R.id._finish_layout).performClick();
		StartPath.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// Finishing removes the row, so the list drops from two rows to one, while the search tab
		// still lists the document.
		assertEquals(1, list.getAdapter().getCount());

		ListView search = tabList(d, R.id.dispatch_rb_serch, 2);
		View r = row(search, find(search, R.id.dispatch_search_item_title, DOC1));
		assertEquals("已办结", text(r, R.id.dispatch_search_item_state));
		DispatchTransactTab t = openRow(search, find(search, R.id.dispatch_search_item_title, DOC1));
		assertEquals("李四: 收文登记\n李四: 催办 → 张三\n李四: 办结\n", process(t));
	}

	@Test
	public void monitorListsTheSystemsDocumentsAndOpensOne() throws Exception {
		login("zhangsan", "123456");
		// Started directly with an empty Intent after login, not from the panel.
		final DispatchMonitorActivity m = StartPath.start(DispatchMonitorActivity.class, new Intent());
		StartPath.await(() -> m.getListView().getAdapter().getCount() == 3);
		View r = row(m.getListView(), 2);
		assertEquals("李四", text(r, R.id.dispatch_monitor_item_text1));
		assertEquals("香洲区教育局", text(r, R.id.dispatch_monitor_item_text2));
		assertEquals(DOC1, text(r, R.id.dispatch_monitor_item_text5));
		assertEquals("办理中", text(r, R.id.dispatch_monitor_item_text6));
		// Row 2 is the third row; monitor rows open DispatchTransactSearchTab, not the transact
		// tabs.
		shadowOf(m.getListView()).performItemClick(2);
		DispatchTransactSearchTab t = (DispatchTransactSearchTab) StartPath.follow(m);
		final Activity info = TabShadows.current(t);
		StartPath.await(() -> ((ViewGroup) info.findViewById(R.id.dispatch_content_text)).getChildCount() == 1);
		assertEquals(DOC1, text(info.getWindow().getDecorView(), R.id.dispatch_content_title));
	}

	// ---------------------------------------------------------------- error paths

	@Test
	public void registeringWithoutAHandlerOrATitleIsRefusedBeforeSending() throws Exception {
		DispatchApplyContentActivity w = registerScreen(login("zhangsan", "123456"));
		type(w, R.id.dispatch_apply_content_edit2, "没有办理人的收文");
		send(w, R.id.dispatch_apply_content_button3, "请选择办理人...");
		assertFalse(w.isFinishing());

		w.findViewById(R.id.dispatch_apply_content_edit3).performClick();
		pickUsers(w, "李四");
		// A title of only spaces is refused as empty, so the check ignores surrounding whitespace.
		type(w, R.id.dispatch_apply_content_edit2, "  ");
		send(w, R.id.dispatch_apply_content_button3, "标题不能为空，请重新填写...");
		assertFalse(w.isFinishing());
	}

	@Test
	public void handlingOrForwardingWithNobodyChosenIsRefusedBeforeSending() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		DispatchTransactTab t = openRow(tabList(d, R.id.dispatch_rb_pending, 1), 0);
		final DispatchTransactInfoActivity info = info(t);
		// 会签 needs someone picked under 其他
		((Spinner) info.findViewById(R.id.dispatch_content_action)).setSelection(1);
		final ViewGroup next = (ViewGroup) info.findViewById(R.id.dispatch_next_step_transactor);
		StartPath.await(() -> next.getChildCount() == 1 && next.getChildAt(0).findViewById(R.id.select_user_name) != null);
		send(info, R.id.dispatch_content_ok, "请选择办理人");
		assertFalse(info.isFinishing());

		info.findViewById(R.id.dispatch_transpond).performClick();
		DispatchTranspondActivity f = (DispatchTranspondActivity) StartPath.follow(info);
		send(f, R.id.dispatch_transpond_send, "请选择接收人");
		assertFalse(f.isFinishing());
		// The history still holds only the registration, so neither refused attempt recorded a
		// step.
		assertEquals("李四: 收文登记\n", process(t));
	}
}
