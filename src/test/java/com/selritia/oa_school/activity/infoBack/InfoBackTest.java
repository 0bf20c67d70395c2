/*
 * Drives the 留言箱 module through Robolectric: logging in, opening the box from the panel grid, and
 * moving through its tab screens, which are started from each tab's intent. Tests read received
 * messages and download their attachments, post public and private replies, write a message to a
 * user and a department with an attachment and check that it arrives for a user of that
 * department, and check that sending is refused without content or without a receiver. Each screen
 * comes from the one before it through StartPath.follow or shown(), so every step depends on the
 * screen the last tap started.
 */
package com.selritia.oa_school.activity.infoBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UserSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Message box (留言箱, menu 6) from the panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoBackTest {
	/**
	 * Controls the app and its server; its setUp and tearDown frame each test.
	 */
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		// Storage is marked mounted so the file picker can list the root and downloads can be
		// written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private PanelActivity loginToPanel(LoginActivity login, String user, String password) throws Exception {
		// Waits for the login screen to finish before following it, so the screen followed is the
		// panel the login started.
		StartPath.login(login, user, password);
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	private PanelActivity firstLogin(String user, String password) throws Exception {
		// On a fresh start the login screen first opens the system settings screen, where a region
		// and school are chosen; the login screen is then resumed before the credentials are
		// entered.
		LoginActivity login = app.launch();
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
		StartPath.resume(login);
		return loginToPanel(login, user, password);
	}

	/** Taps 留言箱 on the panel. */
	private static InfoBackActivity openBox(PanelActivity panel) throws Exception {
		// Grid positions count from zero, so 5 is the sixth cell, the box; badge() reads the same
		// position.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(5);
		return (InfoBackActivity) StartPath.follow(panel);
	}

	/** The screen of the host's current tab, as the tab host starts it from the tab's intent. */
	private static Activity shown(TabActivity host) throws Exception {
		// Starts the screen named by the current tab's intent, with that same intent, through the
		// tab spec's shadow; this reaches the screen inside the tab.
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		return StartPath.start((Class<? extends Activity>) Class.forName(content.getComponent().getClassName()), content);
	}

	private static ListView loaded(android.app.ListActivity screen) throws Exception {
		ListView lv = screen.getListView();
		// Waits for at least one row, not a set count.
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the first received message: the detail tabs open on its content. */
	private static InfoBackDetailTab openFirst(InfoBackActivity box) throws Exception {
		// Builds the received list again through shown(), so it works on whichever tab is current,
		// and opens its first row.
		InfoBackListActivity received = (InfoBackListActivity) shown(box);
		shadowOf(loaded(received)).performItemClick(0);
		return (InfoBackDetailTab) StartPath.follow(received);
	}

	/** The unread count on a panel cell, or null when none is shown. */
	public static String badge(PanelActivity panel, int position) {
		// The cell is built from the grid's adapter, so it reflects the current unread count; the
		// number is returned only while its layout is visible.
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		View cell = grid.getAdapter().getView(position, null, grid);
		return cell.findViewById(R.id.unread_num_layout).getVisibility() == View.VISIBLE
				? text(cell, R.id.unread_num_text) : null;
	}

	@Test
	public void aReceivedMessageOpensAndItsAttachmentDownloads() throws Exception {
		PanelActivity panel = firstLogin("zhangsan", "123456");
		// The login leaves one unread message shown on the box's cell.
		StartPath.await(() -> "1".equals(badge(panel, 5)));
		android.content.SharedPreferences ring = panel.getSharedPreferences("com.selritia.oa.widget.ringsetting", 0);
		// The stored count is set to 2 so that the drop after reading can be seen: it should fall
		// to 1.
		ring.edit().putInt("newNum", 2).commit();
		InfoBackActivity box = openBox(panel);
		InfoBackListActivity received = (InfoBackListActivity) shown(box);
		ListView lv = loaded(received);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("家长留言：校车接送时间", text(row, R.id.tv_infoback_topic));
		assertEquals("李四", text(row, R.id.tv_infoback_senderName));
		assertEquals("个人", text(row, R.id.tv_infoback_type));

		InfoBackDetailTab detail = openFirst(box);
		InfoBackRecvActivity recv = (InfoBackRecvActivity) shown(detail);
		StartPath.await(() -> text(recv.getWindow().getDecorView(), R.id.tv_infoback_content).length() > 0);
		shadowOf(lv).performItemClick(0);
		// A second open of the same message must not lower the stored count again.
		shadowOf(lv).performItemClick(0); // opened again: the stored unread count drops once only
		assertEquals(1, ring.getInt("newNum", -1));
		assertEquals("有家长问下学期校车的接送时间，请确认后回复。", text(recv.getWindow().getDecorView(), R.id.tv_infoback_content));
		// Resuming the panel makes it count again, and the read message leaves no badge.
		StartPath.resume(panel); // read: the panel's count goes
		StartPath.await(() -> badge(panel, 5) == null);
		ListView atts = (ListView) recv.findViewById(android.R.id.list);
		assertEquals(1, atts.getAdapter().getCount());

		shadowOf(atts).performItemClick(0);
		// A download ends with this toast, and the file lands in the selritia folder at the
		// storage root under the attachment's name.
		StartPath.await(() -> "下载成功，正在打开，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(Environment.getExternalStorageDirectory(), "selritia/校车时刻表.txt");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("校车时刻表"));
		Intent open = shadowOf(recv).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The view intent points at the downloaded file's own path.
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	public void repliesArePostedPublicAndPrivateAndListed() throws Exception {
		InfoBackDetailTab detail = openFirst(openBox(firstLogin("zhangsan", "123456")));
		// The reply tab is opened in the detail, and its screen is taken through shown().
		detail.findViewById(R.id.infoback_content_rb_reply).performClick();
		InfoBackReplyListActivity replies = (InfoBackReplyListActivity) shown(detail);
		ListView lv = replies.getListView();

		((TextView) replies.findViewById(R.id.et_infoback_talk)).setText("已确认：早班七点十分发车");
		replies.findViewById(R.id.btn_infoback_send).performClick();
		StartPath.await(() -> lv.getAdapter().getCount() == 1);
		// Read after the row appears, so the toast has already been shown.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		replies.findViewById(R.id.info_reply_checkbox).performClick(); // not public
		((TextView) replies.findViewById(R.id.et_infoback_talk)).setText("仅回复给李四");
		replies.findViewById(R.id.btn_infoback_send).performClick();
		StartPath.await(() -> lv.getAdapter().getCount() == 2);
		// Rows are built from the adapter, and position 1 is the reply sent second.
		View second = lv.getAdapter().getView(1, null, lv);
		assertEquals("张三", text(second, R.id.infoback_reply_name));
		assertEquals("仅回复给李四", text(second, R.id.info_back_reply_content));
		// A sent reply clears the input field.
		assertEquals("", ((TextView) replies.findViewById(R.id.et_infoback_talk)).getText().toString());
	}

	/** Taps the row whose text view id shows the given text. */
	private static void tapRow(ListView lv, int id, String name) {
		// Clicks the first row whose text matches exactly, passing the row view, its position and
		// the position again as the id.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(text(row, id))) {
				lv.performItemClick(row, i, i);
				return;
			}
		}
		// When nothing matches, the error lists every row's text, separated by commas, to show
		// what was there.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			all.append(text(lv.getAdapter().getView(i, null, lv), id)).append(",");
		throw new AssertionError("no row " + name + " in " + all);
	}

	private static InfoBackAddActivity openWrite(InfoBackActivity box) throws Exception {
		// The write tab's screen is reached through shown() after the tab is chosen.
		box.findViewById(R.id.infoback_rb_add).performClick();
		return (InfoBackAddActivity) shown(box);
	}

	/** Ticks a department in the multi-choice dialog (1007) and confirms. */
	private static void pickDepartment(InfoBackAddActivity add, String name) throws Exception {
		add.findViewById(R.id.et_infoBack_add_deparmentList).performClick();
		// Waits until the dialog exists and has its list, because the dialog appears after the tap
		// has been handled.
		StartPath.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView depts = dialog.getListView();
		// Every item whose text equals the name is ticked, not just the first one.
		for (int i = 0; i < depts.getAdapter().getCount(); i++)
			if (name.equals(depts.getAdapter().getItem(i).toString()))
				depts.performItemClick(depts.getAdapter().getView(i, null, depts), i, i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the confirm button's handler so the field shows the choice
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a file from the SD card as the attachment. */
	private static void attach(InfoBackAddActivity add, String name) throws Exception {
		add.findViewById(R.id.et_infoBack_add_att).performClick();
		// The attachment field starts the file picker, which lists the storage root where the test
		// wrote the file.
		FileScanActivity scan = (FileScanActivity) StartPath.follow(add);
		tapRow(scan.getListView(), R.id.file_scan_item_text, name);
		// The write screen is resumed so it shows the file the picker left.
		StartPath.resume(add);
	}

	@Test
	public void aMessageWrittenToAUserAndADepartmentWithAnAttachmentArrives() throws Exception {
		// Written before logging in, so the picker finds it at the storage root.
		File doc = new File(Environment.getExternalStorageDirectory(), "教研会纪要.txt");
		Files.write(doc.toPath(), "周五下午三点教研会".getBytes(StandardCharsets.UTF_8));
		PanelActivity panel = firstLogin("zhangsan", "123456");
		InfoBackActivity box = openBox(panel);
		InfoBackAddActivity add = openWrite(box);

		// receivers through the user picker
		add.findViewById(R.id.btn_infoBack_add_choice).performClick();
		add.findViewById(R.id.tv_infoBack_add_receiverList).performClick();
		UserSelectActivity picker = (UserSelectActivity) StartPath.follow(add);
		ListView users = picker.getListView();
		StartPath.await(() -> users.getAdapter().getCount() > 0); // the own department's people first
		picker.findViewById(R.id.user_select_search).performClick(); // the search bar
		View bar = picker.findViewById(R.id.user_select_search_bar_lay);
		((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("李四");
		bar.findViewById(R.id.user_select_search).performClick();
		StartPath.await(() -> users.getAdapter().getCount() == 1
				&& "李四".equals(text(users.getAdapter().getView(0, null, users), R.id.user_select_item_name)));
		// Ticks the only row the search left.
		tapRow(users, R.id.user_select_item_name, "李四");
		picker.findViewById(R.id.user_select_summit).performClick();
		// The write screen is resumed so it shows the receivers the picker returned.
		StartPath.resume(add);
		assertEquals("李四", text(add.getWindow().getDecorView(), R.id.tv_infoBack_add_receiverList));

		// departments through the multi-choice dialog (1007)
		pickDepartment(add, "语文组");
		assertEquals("语文组", text(add.getWindow().getDecorView(), R.id.et_infoBack_add_deparmentList));

		// an attachment from the SD card; 重置 drops it again
		attach(add, "教研会纪要.txt");
		add.findViewById(R.id.btn_infoBack_add_att_reset).performClick();
		// Resuming after the reset shows the now empty attachment field; the same file is then
		// attached again.
		StartPath.resume(add);
		assertEquals("", text(add.getWindow().getDecorView(), R.id.et_infoBack_add_att));
		attach(add, "教研会纪要.txt");
		assertEquals("教研会纪要.txt", text(add.getWindow().getDecorView(), R.id.et_infoBack_add_att));

		((TextView) add.findViewById(R.id.editText_infoBack_add_topic)).setText("教研会通知");
		((TextView) add.findViewById(R.id.et_infoBack_add_content)).setText("周五下午三点在三楼会议室，纪要见附件。");
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		// A successful send closes the write screen.
		StartPath.await(() -> add.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// the sent tab lists it with its state
		box.findViewById(R.id.infoback_rb_send).performClick();
		ListView sent = loaded((InfoBackSendListActivity) shown(box));
		View row = sent.getAdapter().getView(0, null, sent);
		assertEquals("教研会通知", text(row, R.id.tv_infoback_send_topic));
		// The new message is listed with its unread state.
		assertEquals("未阅读", text(row, R.id.tv_infoback_send_state));

		// 王五 (语文组) logs in: it arrives as a department message, with its attachment
		((android.widget.LinearLayout) panel.findViewById(R.id.ll_topbar_home)).getChildAt(0).performClick();
		StartPath.await(() -> LoginActivity.onlineInfo == null);
		// A new login screen is started with an empty intent and used to log in as a member of the
		// chosen department.
		InfoBackActivity wangwu = openBox(loginToPanel(StartPath.start(LoginActivity.class, new Intent()), "wangwu", "abc123"));
		ListView received = loaded((InfoBackListActivity) shown(wangwu));
		View first = received.getAdapter().getView(0, null, received);
		assertEquals("教研会通知", text(first, R.id.tv_infoback_topic));
		assertEquals("张三", text(first, R.id.tv_infoback_senderName));
		// Sent to a department, it arrives marked as a department message.
		assertEquals("部门", text(first, R.id.tv_infoback_type));
		InfoBackRecvActivity recv = (InfoBackRecvActivity) shown(openFirst(wangwu));
		ListView atts = (ListView) recv.findViewById(android.R.id.list);
		// Waits for the attachment list to load, since the detail's content arrives after it
		// opens.
		StartPath.await(() -> atts.getAdapter() != null && atts.getAdapter().getCount() == 1);
		shadowOf(atts).performItemClick(0);
		StartPath.await(() -> "下载成功，正在打开，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		// The download has the same content as the file that was attached.
		assertEquals("周五下午三点教研会", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "selritia/教研会纪要.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void writingWithNoContentOrNoReceiverIsRefused() throws Exception {
		InfoBackAddActivity add = openWrite(openBox(firstLogin("zhangsan", "123456")));
		add.findViewById(R.id.btn_infoBack_add_choice).performClick(); // no receivers
		((TextView) add.findViewById(R.id.editText_infoBack_add_topic)).setText("教研会通知");
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		// With a topic but no content, the content check refuses the send first.
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.et_infoBack_add_content)).setText("周五下午三点");
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		// With content but no receiver, the receiver check refuses it.
		assertEquals("接收个人和接收部门不能同时为空...", ShadowToast.getTextOfLatestToast());

		// a department picked and then cleared is no receiver either
		pickDepartment(add, "语文组");
		add.findViewById(R.id.btn_infoBack_add_dept_choice).performClick();
		// The expected text is the same as before, so the old toast is cleared; a null result
		// would show that no new toast appeared.
		ShadowToast.reset();
		add.findViewById(R.id.btn_infoBack_add_send).performClick();
		assertEquals("接收个人和接收部门不能同时为空...", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// After the main looper has run any pending work, the write screen is still open, so
		// nothing was sent.
		assertFalse(add.isFinishing());
	}
}
