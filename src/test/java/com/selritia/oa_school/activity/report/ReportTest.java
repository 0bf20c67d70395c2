/*
 * Tests the work reports module end to end under Robolectric, and also provides the public static
 * helpers PlanTest imports. These log in through the system chooser, tap a panel module, start a
 * tab host's current tab, pick users and files, find rows by text and wait on lists and toasts.
 * Each test logs in as a seeded user, opens the module, and moves through the write, sent,
 * received, content and reply tabs. Results are checked on screen, through ReportService or in
 * files on the mounted card. Waiting is done with StartPath.await on a condition, mostly that a
 * list has its rows and no progress dialog is showing.
 */
package com.selritia.oa_school.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/** Work reports (menu 5) from the panel against the stand-in; seeded reports in stubs/oa-data.json. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Sets up and tears down the environment for each test; one refusal case relies on the server
	 * it provides.
	 */
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// a device with its card mounted, in a new process: no users or files picked yet
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static user selection is reset so users picked in an earlier test do not carry over.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	// ---------------------------------------------------------------- the way in

	/** Logs in and taps 工作报告 on the home grid. */
	public static WorkReportActivity openReports(String user) throws Exception {
		PanelActivity panel = login(user);
		return (WorkReportActivity) tapModule(panel, "工作报告");
	}

	public static PanelActivity login(String user) throws Exception {
		// login is static, so it launches through its own StartPath rather than the test's app
		// field.
		LoginActivity login = new StartPath().launch();
		// The first screen after launch is the system chooser; picking region and school, then
		// resuming, returns to the login form.
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, user, "123456");
		// The login screen finishes once signed in, and the panel is the activity it started.
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	public static Activity tapModule(PanelActivity panel, String name) throws Exception {
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Builds each grid cell and compares its label with name; the first exact match is clicked
		// and the activity it starts is returned.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.menu_icon_text)).getText().toString())) {
				shadowOf(grid).performItemClick(i);
				return StartPath.follow(panel);
			}
		}
		throw new AssertionError("no module " + name);
	}

	/** The screen of a tab host's current tab (the tab host builds it from the tab's intent). */
	public static Activity currentTab(TabActivity host) {
		// tabs added to the layout's tab host, or (getTabHost()) to the activity's own
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		TabHost.TabSpec spec;
		try {
			spec = shadowOf(tabs).getCurrentTabSpec();
		} catch (IndexOutOfBoundsException e) {
			spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
		}
		// The tab's activity is not running by itself here, so a new instance of the class named
		// in the tab's intent is started with that same intent; the cast is unchecked.
		Intent content = shadowOf(spec).getContentAsIntent();
		try {
			return StartPath.start((Class<? extends Activity>) Class.forName(content.getComponent().getClassName()), content);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a radio that switches the tab host's tab, then shows that tab's screen. */
	public static Activity switchTab(TabActivity host, int radio) {
		// The click changes the host's current tab before currentTab reads it.
		host.findViewById(radio).performClick();
		return currentTab(host);
	}

	public static void pickUsers(UserSelectActivity select, String... names) throws Exception {
		final ListView list = select.getListView();
		// Waits for the first load and for the progress dialog to close before the search is used.
		StartPath.await(() -> list.getAdapter().getCount() > 0 && !isShowingProgress());
		// the search bar, searched with no name: everyone of the unit, all departments
		select.findViewById(R.id.user_select_search).performClick();
		ViewGroup bar = (ViewGroup) select.findViewById(R.id.user_select_search_bar_lay);
		// The search button inside the bar's first child runs the search; the wait after it needs
		// more than one row.
		bar.getChildAt(0).findViewById(R.id.user_select_search).performClick();
		StartPath.await(() -> list.getAdapter().getCount() > 1 && !isShowingProgress());
		for (String name : names)
			shadowOf(list).performItemClick(row(list, R.id.user_select_item_name, name));
		select.findViewById(R.id.user_select_summit).performClick();
	}

	public static void pickFile(FileScanActivity scan, String name) {
		ListView list = scan.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		throw new AssertionError("no file " + name);
	}

	public static int row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Prefix match: the first row whose text starts with text wins, so a search for "A"
			// would also match a row titled "A_B".
			if (((TextView) row.findViewById(textId)).getText().toString().startsWith(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static View rowView(ListView list, int position) {
		// convertView is null, so every call builds a new row view, and clicks on it reach only
		// the listeners the adapter set on that view.
		return list.getAdapter().getView(position, null, list);
	}

	public static File sdFile(String name, String content) throws Exception {
		// Written at the root of the external storage directory, where the file picker in these
		// tests finds it.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	public static void awaitToast(String text) throws Exception {
		// Only the latest toast is compared, so tests that expect the same text twice call
		// ShadowToast.reset in between.
		StartPath.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list screen after its first load (its progress dialog is gone). */
	public static ListView loaded(Activity list) throws Exception {
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The adapter is null until the first load sets it, and the progress dialog closing marks
		// the end of that load.
		StartPath.await(() -> lv.getAdapter() != null && !isShowingProgress());
		return lv;
	}

	public static boolean isShowingProgress() {
		// Only the most recent dialog is checked, and any dialog that is showing counts, not only
		// a progress dialog.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	private static String today() {
		// Formats today's date with the device's default time zone, the date a day report sent now
		// is expected to carry in its title.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void writeADayReportToTwoUsersWithAnAttachment() throws Exception {
		sdFile("教研总结.txt", "本周教研总结");
		WorkReportActivity reports = openReports("zhangsan");
		ReportWriteActivity write = (ReportWriteActivity) currentTab(reports);
		write.findViewById(R.id.user_name).performClick();
		// Both users are picked in one visit; the receiver field then shows them comma-joined in
		// that order.
		pickUsers((UserSelectActivity) StartPath.follow(write), "李四", "王五");
		StartPath.resume(write);
		assertEquals("李四,王五", text(write, R.id.user_name));
		write.findViewById(R.id.attachment).performClick();
		pickFile((FileScanActivity) StartPath.follow(write), "教研总结.txt");
		StartPath.resume(write);
		assertEquals("教研总结.txt", text(write, R.id.attachment));
		((TextView) write.findViewById(R.id.second_title)).setText("教研");
		((TextView) write.findViewById(R.id.report_content_edit)).setText("今天完成了教研活动。");

		write.findViewById(R.id.bt_confirm).performClick();
		awaitToast("发送成功");
		assertTrue(write.isFinishing());
		StartPath.awaitThreadsEnd(ReportWriteActivity.class); // the send thread ends

		// it is in the sender's day list, with its attachment, and reached both users
		ReportSendListActivity sent = (ReportSendListActivity) switchTab(reports, R.id.message_rb_send);
		ListView list = loaded(sent);
		StartPath.await(() -> list.getAdapter().getCount() == 1);
		View row = rowView(list, 0);
		assertEquals("张三_" + today(), text(row, R.id.report_title));
		assertTrue(((CheckBox) row.findViewById(R.id.checkbox1)).isChecked());
		assertEquals("未阅读", text(row, R.id.report_state));
		row.performClick();
		// A row click opens a tab host whose current tab is the content screen.
		ReportContentTab tab = (ReportContentTab) StartPath.follow(sent);
		ReportContentActivity content = (ReportContentActivity) currentTab(tab);
		StartPath.await(() -> text(content, R.id.report_content).length() > 0);
		assertEquals("李四,王五", text(content, R.id.report_receiver));
		assertEquals("今天完成了教研活动。", text(content, R.id.report_content));
		ListView att = (ListView) content.findViewById(android.R.id.list);
		assertEquals("教研总结.txt", text(rowView(att, 0), R.id.att_item_tv_attachment));
	}

	@Test
	public void sentListIsFilteredByKind() throws Exception {
		WorkReportActivity reports = openReports("zhangsan");
		ReportSendListActivity sent = (ReportSendListActivity) switchTab(reports, R.id.message_rb_send);
		ListView list = loaded(sent);
		// The list opens on the day kind, where user zhangsan has no sent reports; the seeded
		// report shows only under the month kind.
		assertEquals(0, list.getAdapter().getCount());

		sent.findViewById(R.id.report_type_month).performClick();
		StartPath.await(() -> list.getAdapter().getCount() == 1);
		View row = rowView(list, 0);
		assertEquals("张三_2026-11", text(row, R.id.report_title));
		assertEquals("已阅读", text(row, R.id.report_state));
		assertTrue(((CheckBox) row.findViewById(R.id.checkbox2)).isChecked()); // replied

		sent.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> !isShowingProgress());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aKindChosenAfterLoadMoreShowsItsFirstPage() throws Exception {
		// Adds 22 day reports, each filling its index into the id and the day of month with two
		// digits: an index of 5 would give id 105 and day 05.
		Seed.add(app.server, "reports.reports", 22, "{'id':1%1$02d,'type':0,'senderId':1,'time':'2026-11-%1$02d','content':'日报','receivers':[2]}");
		WorkReportActivity reports = openReports("zhangsan");
		ReportSendListActivity sent = (ReportSendListActivity) switchTab(reports, R.id.message_rb_send);
		final ListView list = loaded(sent);
		// The first page holds 20 of the 22 seeded reports.
		assertEquals(20, list.getAdapter().getCount());
		StartPath.loadMore(list, 22);

		// Changing the kind must restart paging: week shows none, and day again shows a first page
		// of 20, newest first, not all 22.
		sent.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> list.getAdapter().getCount() == 0 && !isShowingProgress());
		sent.findViewById(R.id.report_type_day).performClick();
		StartPath.await(() -> list.getAdapter().getCount() == 20);
		assertEquals("张三_2026-11-22", text(rowView(list, 0), R.id.report_title));
	}

	@Test
	public void receivedListMarksUnreadUntilTheReceiverOpensIt() throws Exception {
		WorkReportActivity reports = openReports("zhangsan");
		ReportReceiveListActivity recv = (ReportReceiveListActivity) switchTab(reports, R.id.message_rb_recv);
		ListView list = loaded(recv);
		StartPath.await(() -> list.getAdapter().getCount() == 2);
		View unread = rowView(list, 0), read = rowView(list, 1);
		assertEquals("李四_2026-12-11", text(unread, R.id.rec_title));
		assertEquals("未阅读", text(unread, R.id.rec_state));
		// Unread rows show an image, and read rows have none.
		assertNotNull(((ImageView) unread.findViewById(R.id.img_report_receive_isRead)).getDrawable());
		assertTrue(((CheckBox) unread.findViewById(R.id.checkbox4)).isChecked()); // attachment
		assertTrue(((CheckBox) unread.findViewById(R.id.checkbox5)).isChecked()); // sent late
		assertEquals("已阅读", text(read, R.id.rec_state));
		assertNull(((ImageView) read.findViewById(R.id.img_report_receive_isRead)).getDrawable());

		// Opening the report marks it read, so reloading the day list shows row 0 as read.
		unread.performClick();
		ReportContentActivity content = (ReportContentActivity) currentTab((ReportContentTab) StartPath.follow(recv));
		StartPath.await(() -> text(content, R.id.report_content).length() > 0);

		recv.findViewById(R.id.report_type_day).performClick();
		StartPath.await(() -> list.getAdapter().getCount() == 2 && !isShowingProgress());
		assertEquals("已阅读", text(rowView(list, 0), R.id.rec_state));

		recv.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> list.getAdapter().getCount() == 1);
		// The week title goes through Utils.dealWithWeekDateStr, so the expected text is built
		// with the same helper.
		assertEquals("王五_" + com.selritia.oa_school.util.Utils.dealWithWeekDateStr("2026-12-06"), text(rowView(list, 0), R.id.rec_title));
	}

	@Test
	public void readingAReportShowsTextOrHtmlStepsThroughTheListAndDownloadsItsAttachment() throws Exception {
		WorkReportActivity reports = openReports("zhangsan");
		ReportReceiveListActivity recv = (ReportReceiveListActivity) switchTab(reports, R.id.message_rb_recv);
		ListView list = loaded(recv);
		StartPath.await(() -> list.getAdapter().getCount() == 2);
		rowView(list, 0).performClick();
		ReportContentActivity content = (ReportContentActivity) currentTab((ReportContentTab) StartPath.follow(recv));
		StartPath.await(() -> text(content, R.id.report_content).length() > 0);
		assertEquals("李四_2026-12-11 听课", text(content, R.id.report_title));
		assertEquals("上午听课两节，下午整理听课记录。", text(content, R.id.report_content));
		// A plain text report fills report_content; the HTML report below hides it with GONE.
		assertEquals(View.VISIBLE, content.findViewById(R.id.report_content).getVisibility());

		// the attachment downloads over HTTP to the card and is handed to a viewer
		ListView att = (ListView) content.findViewById(android.R.id.list);
		shadowOf(att).performItemClick(0);
		awaitToast("正在打开，请稍侯...");
		File got = new File(Environment.getExternalStorageDirectory(), "selritia/听课记录.txt");
		assertTrue(new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8).startsWith("听课记录"));
		// After the download the content screen starts an ACTION_VIEW intent to show the file.
		Intent view = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());

		// the popup steps to the next report of the list: an HTML one
		StartPath.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.notice_right).performClick();
		StartPath.await(() -> text(content, R.id.report_title).equals("李四_2026-12-10"));
		assertEquals(View.GONE, content.findViewById(R.id.report_content).getVisibility());
		// The HTML report has no attachments, so the attachment list empties.
		assertEquals(0, att.getAdapter().getCount());
		pop.getContentView().findViewById(R.id.notice_right).performClick();
		// At the end of the list the right arrow only shows a toast; the left arrow then steps
		// back to the first report.
		awaitToast("没有下一条了");
		pop.getContentView().findViewById(R.id.notice_left).performClick();
		StartPath.await(() -> text(content, R.id.report_title).equals("李四_2026-12-11 听课"));
		assertEquals(View.VISIBLE, content.findViewById(R.id.report_content).getVisibility());
	}

	@Test
	public void aReceiverRepliesInPublicAndInPrivate() throws Exception {
		WorkReportActivity reports = openReports("zhangsan");
		ReportReceiveListActivity recv = (ReportReceiveListActivity) switchTab(reports, R.id.message_rb_recv);
		ListView list = loaded(recv);
		StartPath.await(() -> list.getAdapter().getCount() == 2);
		rowView(list, 0).performClick();
		ReportContentTab tab = (ReportContentTab) StartPath.follow(recv);

		// The message_rb_draft radio turns the content tab host to the reply screen.
		ReportReplyActivity reply = (ReportReplyActivity) switchTab(tab, R.id.message_rb_draft);
		((TextView) reply.findViewById(R.id.report_reply_content_edit)).setText("已阅，听课记录很详细。");
		reply.findViewById(R.id.bt_confirm).performClick();
		awaitToast("发送成功");
		assertTrue(reply.isFinishing());

		// The first reply finished its screen, so the reply tab is started again from the host.
		reply = (ReportReplyActivity) switchTab(tab, R.id.message_rb_draft);
		reply.findViewById(R.id.report_reply_private).performClick();
		((TextView) reply.findViewById(R.id.report_reply_content_edit)).setText("下周请再听一节。");
		// Without the reset, the first reply's identical toast would satisfy awaitToast at once.
		ShadowToast.reset();
		reply.findViewById(R.id.bt_confirm).performClick();
		awaitToast("发送成功");

		// the reply list of report 2, as its author sees it: both, the first public
		PageData replies = new ReportService(reply).getReplyList(2);
		assertEquals(2, replies.getList().size());
		Report first = (Report) replies.getList().get(0), second = (Report) replies.getList().get(1);
		assertEquals("已阅，听课记录很详细。", first.getContent());
		assertEquals("张三", first.getReceiverName());
		assertEquals("下周请再听一节。", second.getContent());
	}

	// ---------------------------------------------------------------- refusals

	@Test
	public void aReportWithoutReceiverOrToOneselfIsNotSent() throws Exception {
		WorkReportActivity reports = openReports("zhangsan");
		ReportWriteActivity write = (ReportWriteActivity) currentTab(reports);
		((TextView) write.findViewById(R.id.report_content_edit)).setText("没有收件人的报告");
		// A report with content but no receiver is refused by a toast, and the screen stays open.
		write.findViewById(R.id.bt_confirm).performClick();
		awaitToast("没有收件人或内容，请从新填写");
		assertFalse(write.isFinishing());

		// the stand-in refuses the sender as receiver (result 3)
		write.findViewById(R.id.user_name).performClick();
		// The sender picks only themselves as receiver.
		pickUsers((UserSelectActivity) StartPath.follow(write), "张三");
		StartPath.resume(write);
		write.findViewById(R.id.bt_confirm).performClick();
		awaitToast("接收者不能是自己");
		assertFalse(write.isFinishing());

		ReportSendListActivity sent = (ReportSendListActivity) switchTab(reports, R.id.message_rb_send);
		ListView list = loaded(sent);
		// Neither attempt was sent, so the sent day list is still empty.
		assertEquals(0, list.getAdapter().getCount());
	}
}
