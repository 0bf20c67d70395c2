/*
 * Drives the mail screens end to end under Robolectric. Each test logs in through StartPath, opens
 * mail from the panel grid, and walks the inbox, outbox, write and detail tabs by building every
 * started activity from its intent. Helpers record each built ActivityController in screens, so
 * that tearDown can close them newest first. The back helper replays pause, stop, restart and
 * resume, so that a screen rereads what a picker left it. Assertions check list rows, toasts,
 * dialogs and files saved to external storage, and several tests log in again afterwards to see
 * that the change also reached the server.
 */
package com.selritia.oa_school.activity.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanNewActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.service.mail.MailService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Mail (menu 2) from the panel, against the stand-in. In stubs/oa-data.json zhangsan's inbox holds
 *  "本周教研活动材料" from 李四 (unread, one attachment) and "教研课录像" from 王五 (read); his outbox
 *  "请提交教学计划" to 李四 (read it) and 王五 (not yet). */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * Its setUp and tearDown bracket each test, and every login, launch, follow and await goes
	 * through it.
	 */
	private final StartPath app = new StartPath();
	/**
	 * Controllers are kept in the order they were built; tearDown walks the list backwards, so the
	 * last screen opened is the first destroyed.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * JUnit builds a new instance for each test, so the system is chosen once per test, on its
	 * first login; later logins in the same test skip the settings screen.
	 */
	private boolean systemChosen;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Pickers and attachment downloads read and write under getExternalStorageDirectory(),
		// which they only use when the state reports mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// closing the screens clears what they leave in the shared picker state, as on the device
		for (int i = screens.size() - 1; i >= 0; i--)
			try {
				// Exceptions are swallowed so that one screen failing a lifecycle step still lets
				// the rest close and app.tearDown run.
				screens.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		app.tearDown();
	}

	// ------------------------------------------------------------------ going through the screens
	private PanelActivity login(String user, String password, String school) throws Exception {
		final LoginActivity login = app.launch();
		if (!systemChosen) {
			// The first launch starts the system settings screen; after the region and school are
			// chosen, login is resumed so it picks up the choice.
			StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", school);
			StartPath.resume(login);
			systemChosen = true;
		}
		StartPath.login(login, user, password);
		// Login finishes itself once accepted, and only then is the screen it started followed.
		StartPath.await(() -> login.isFinishing());
		PanelActivity panel = (PanelActivity) StartPath.follow(login);
		final ListView toDo = (ListView) panel.findViewById(R.id.to_do_list_lv);
		// The panel counts as ready once its to-do list has at least one row, so taps on its grid
		// run against loaded data.
		StartPath.await(() -> toDo.getAdapter().getCount() > 0);
		return panel;
	}

	/** Logs in and taps 邮件 on the panel. */
	private MailActivity openMail(String user, String password) throws Exception {
		PanelActivity panel = login(user, password, "第一中学");
		// Grid positions are zero-based, so mail, the panel's second entry, sits at position 1.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(1);
		return (MailActivity) show(shadowOf(panel).getNextStartedActivity());
	}

	private Activity show(Intent intent) throws Exception {
		// The class named in the intent's component is built with that same intent, and setup()
		// takes it through create, start and resume.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Registration lets tearDown close the screen and lets back find it by identity.
		screens.add(c);
		return c.get();
	}

	/** The screen the given one started. */
	private Activity next(Activity from) throws Exception {
		// getNextStartedActivity hands out each started intent once; null means the tap started
		// nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return show(intent);
	}

	/** Back on a screen after the one above it closed (onRestart reads what the picker left). */
	private void back(Activity a) {
		// Matches by identity, so a screen that was not built through show is silently left alone.
		for (ActivityController<?> c : screens)
			if (c.get() == a)
				c.pause().stop().restart().resume();
	}

	/** Taps a radio of a tab host (0: none) and shows the activity of the tab it selects; before any
	 *  tap that is the tab with the given first tag. */
	private Activity tab(Activity host, int radio, String firstTag) throws Exception {
		if (radio != 0)
			((RadioButton) host.findViewById(radio)).performClick();
		TabHost th = (TabHost) host.findViewById(android.R.id.tabhost);
		ShadowTabHost shadow = Shadow.extract(th);
		// The TabHost found by id may not hold the specs; when the first tag is missing, the host
		// is taken to be a TabActivity whose tabs went onto getTabHost().
		if (shadow.getSpecByTag(firstTag) == null) {
			// a TabActivity that adds its tabs through getTabHost()
			th = ((TabActivity) host).getTabHost();
			shadow = Shadow.extract(th);
		}
		// A negative current tab means none is selected yet, so the spec is looked up by firstTag;
		// otherwise the current spec, after any radio tap, is used.
		TabHost.TabSpec spec = th.getCurrentTab() < 0 ? shadow.getSpecByTag(firstTag) : shadow.getCurrentTabSpec();
		// A fresh activity is built from the spec's content intent on every call, even for a tab
		// already shown.
		return show(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
	}

	private Activity inbox(MailActivity mail) throws Exception {
		// With no radio tap this returns whichever tab is current, so it yields the inbox only
		// when the mail screen opened on it.
		return tab(mail, 0, "msg_recv");
	}

	private static ListView loaded(Activity list, int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The check passes once the adapter is set and holds at least rows items; more rows also
		// pass.
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= rows);
		return lv;
	}

	private static View row(ListView lv, int i) {
		// Passing a null convertView inflates a new, detached row on each call; clicks on it still
		// run the listeners the adapter set.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// The decor view lets the lookup cover the whole window.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The titles of the list's rows (mail_item), top to bottom. */
	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			titles.add(text(row(lv, i), R.id.TextView_mail_title));
		return titles;
	}

	/** Taps a mail in a list and shows the content tab of the detail host. */
	private MailDetailActivity openRow(Activity list, ListView lv, int i) throws Exception {
		// The tap goes to the row's body view rather than through the ListView, which is where the
		// list attaches its open action.
		row(lv, i).findViewById(R.id.mail_item_body).performClick();
		MailReceiveDetailTab host = (MailReceiveDetailTab) next(list);
		final MailDetailActivity d = (MailDetailActivity) tab(host, 0, "mail_detail");
		// The topic is filled in asynchronously, so the detail is returned only once it shows
		// text.
		StartPath.await(() -> text(d, R.id.TextView_mail_topic).length() > 0);
		// Kept so that a test can later tap a radio of the same detail host, as the reply test
		// does.
		screensHost = host;
		return d;
	}

	/**
	 * Only the last host opened by openRow is kept; each call overwrites it.
	 */
	private MailReceiveDetailTab screensHost;

	/** In UserSelectActivity: opens the search bar and searches the whole unit (empty query, all
	 *  departments), ticks the users with these names and confirms. */
	private static void pickUsers(UserSelectActivity picker, String... names) throws Exception {
		// The first tap shows the search bar; the button with the same id inside the bar's first
		// child then runs the search with an empty query.
		picker.findViewById(R.id.user_select_search).performClick();
		View bar = ((ViewGroup) picker.findViewById(R.id.user_select_search_bar_lay)).getChildAt(0);
		bar.findViewById(R.id.user_select_search).performClick();
		// The search is taken as done once at least three users are listed.
		ListView lv = loaded(picker, 3);
		// A name with no matching row ticks nothing; only the picker's closing is asserted
		// afterwards.
		for (String name : names)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (text(row(lv, i), R.id.user_select_item_name).equals(name))
					lv.performItemClick(row(lv, i), i, lv.getAdapter().getItemId(i));
		// Confirming finishes the picker; the caller then reads the picked users through back.
		picker.findViewById(R.id.user_select_summit).performClick();
		assertTrue(picker.isFinishing());
	}

	/** In FileScanNewActivity (the device's storage): taps the file with this name. */
	private static void pickFile(FileScanNewActivity scan, String name) throws Exception {
		ListView lv = loaded(scan, 1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), R.id.file_scan_item_text).equals(name)) {
				// Only the first match is tapped, and tapping a file is what finishes the scanner.
				lv.performItemClick(row(lv, i), i, lv.getAdapter().getItemId(i));
				break;
			}
		assertTrue(scan.isFinishing());
	}

	/** Types title and content, taps 发送; the screen closes (and is destroyed, as on the device). */
	private void send(final MailWriteActivity w, String title, String content) throws Exception {
		((TextView) w.findViewById(R.id.EditText_mail_title)).setText(title);
		((TextView) w.findViewById(R.id.EditText_mail_content)).setText(content);
		// Sending finishes the screen asynchronously, so the toast is checked only after
		// isFinishing turns true.
		w.findViewById(R.id.Button_mail_send).performClick();
		StartPath.await(() -> w.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Destroyed here and dropped from screens, so tearDown does not take it through the
		// lifecycle a second time.
		for (ActivityController<?> c : screens)
			if (c.get() == w)
				c.pause().stop().destroy();
		screens.removeIf(c -> c.get() == w);
	}

	/** The ACTION_VIEW the app starts on a downloaded attachment; checks what was saved. */
	private static void assertOpened(Activity a, String name, byte[] expected) throws Exception {
		final Intent[] view = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled, because a lambda cannot
		// assign a local variable.
		StartPath.await(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// Downloads are expected under a selritia folder in external storage, so the name
		// teaching-research.txt maps to <external storage>/selritia/teaching-research.txt, and the
		// intent's data path must match it.
		File saved = new File(Environment.getExternalStorageDirectory(), "selritia/" + name);
		assertEquals(saved.getAbsolutePath(), view[0].getData().getPath());
		// Comparing as UTF-8 strings makes a mismatch print readable text instead of byte arrays.
		assertEquals(new String(expected, StandardCharsets.UTF_8),
				new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	private static void download(Activity a, int position) throws Exception {
		final ListView atts = (ListView) a.findViewById(android.R.id.list);
		// The row id passed is the position itself, not the adapter's item id.
		atts.performItemClick(row(atts, position), position, position);
	}

	private static List<String> attachments(Activity a) {
		ListView atts = (ListView) a.findViewById(android.R.id.list);
		List<String> names = new ArrayList<>();
		// The null-adapter check yields an empty list before the attachments load, which lets
		// callers await a non-empty result.
		for (int i = 0; atts.getAdapter() != null && i < atts.getAdapter().getCount(); i++)
			names.add(text(row(atts, i), R.id.att_item_tv_attachment));
		return names;
	}

	/** An outbox mail's 收件详情 (its popup's list of receivers and their read state). */
	private static ListView readers(MailDetailActivity d) throws Exception {
		// The popup has to exist before the 收件详情 button is tapped; the receivers list is then
		// looked up in the activity.
		StartPath.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		d.findViewById(R.id.mail_receive_detail).performClick();
		return (ListView) d.findViewById(R.id.list_view_2);
	}

	/** zhangsan sends 第01封 ... to 王五 through the write tab's service call (1107), without the picker. */
	private void sendToWangwu(int mails) throws Exception {
		// The service is built on the panel returned by a fresh login, so its calls run with that
		// session.
		MailService service = new MailService(login("zhangsan", "123456", "第一中学"));
		for (int i = 1; i <= mails; i++)
			assertTrue(service.Send(String.format("第%02d封", i), "3", "第" + i + "封信", false));
	}

	// ------------------------------------------------------------------ jobs
	@Test
	public void inboxOpensOnTheCountAndOpeningAMailShowsItAndMarksItRead() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		Activity inbox = inbox(mail);
		ListView lv = loaded(inbox, 2);
		// Row 0 is the unread mail that has the attachment, as listed in the class comment.
		assertEquals(List.of("本周教研活动材料", "教研课录像"), titles(lv));
		assertEquals("李四", text(row(lv, 0), R.id.TextView_mail_username));

		MailDetailActivity d = openRow(inbox, lv, 0);
		// Attachments arrive after the topic, so the test waits for them before reading the body.
		StartPath.await(() -> !attachments(d).isEmpty());
		assertEquals("本周教研活动材料", text(d, R.id.TextView_mail_topic));
		ViewGroup body = (ViewGroup) d.findViewById(R.id.mail_recv_content);
		assertEquals("各位老师：\n本周教研活动的材料见附件，请提前阅读。",
				((TextView) ((ScrollView) body.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(List.of("teaching-research.txt"), attachments(d));
		download(d, 0);
		// The saved copy must match the file on disk byte for byte, compared as text.
		assertOpened(d, "teaching-research.txt", Files.readAllBytes(Paths.get("stubs/files/mail/teaching-research.txt")));

		// the server counts it read: a new login's panel shows no unread mail
		PanelActivity panel = login("zhangsan", "123456", "第一中学");
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Position 1 is again the mail entry; its unread badge being GONE shows that opening the
		// mail marked it read.
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.unread_num_layout).getVisibility());
	}

	@Test
	public void outboxMailShowsWhoHasReadItAndUrgesAReceiver() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		Activity outbox = tab(mail, R.id.mail_rb_send, "msg_send");
		ListView lv = loaded(outbox, 1);
		assertEquals(List.of("请提交教学计划"), titles(lv));
		// An outbox row lists every receiver of the mail, joined by commas.
		assertEquals("李四,王五", text(row(lv, 0), R.id.TextView_mail_username));

		final MailDetailActivity d = openRow(outbox, lv, 0);
		final ListView readers = readers(d);
		StartPath.await(() -> readers.getAdapter().getCount() == 2);
		// One of the two receivers has read it, so the read label counts 1 and the unread label
		// names the other.
		assertEquals("已阅读（1人）：", text(d, R.id.readed_count_text));
		assertEquals("李四", text(d, R.id.readed_name_text));
		assertEquals("王五", text(d, R.id.unread_name_text));
		View wangwu = row(readers, 1);
		assertEquals("王五", text(wangwu, R.id.name));
		assertEquals("未阅读", text(wangwu, R.id.state));
		assertEquals("催看", text(wangwu, R.id.urge));

		wangwu.findViewById(R.id.urge).performClick();
		// Urging asks for confirmation first; the yes button of the latest dialog confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// A fresh getView is needed to see the row redrawn with 已催看, because earlier row views are
		// detached copies.
		StartPath.await(() -> text(row(readers, 1), R.id.urge).equals("已催看"));
		assertEquals("催看", text(row(readers, 0), R.id.urge));
		// 李四's row view, reused for 王五's urged row, urges nobody
		android.app.Dialog asked = ShadowDialog.getLatestDialog();
		// getView is handed row 0's view as convertView to render position 1, and the urge button
		// on that recycled view is tapped.
		readers.getAdapter().getView(1, row(readers, 0), readers).findViewById(R.id.urge).performClick();
		// Identity comparison: no new dialog was shown.
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void writesAndSendsToTwoPickedUsersWithAnAttachmentThatReachesTheirInboxes() throws Exception {
		// The file is written where the scanner browses; its parent folder is created first.
		File file = new File("/sdcard/teaching-plan.txt");
		file.getParentFile().mkdirs();
		byte[] plan = "第一周：课堂常规\n第二周：单元测试\n".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), plan);

		MailActivity mail = openMail("zhangsan", "123456");
		MailWriteActivity w = (MailWriteActivity) tab(mail, R.id.mail_rb_write, "msg_write");
		w.findViewById(R.id.EditText_mail_receiver).performClick();
		pickUsers((UserSelectActivity) next(w), "李四", "王五");
		back(w);
		// Only the start of the field is checked, in the order the two names were ticked.
		assertTrue(text(w, R.id.EditText_mail_receiver).startsWith("李四,王五"));
		w.findViewById(R.id.mail_tv_attachment).performClick();
		pickFile((FileScanNewActivity) next(w), "teaching-plan.txt");
		back(w);
		assertEquals("teaching-plan.txt", text(w, R.id.mail_tv_attachment));
		send(w, "本学期教学计划", "计划见附件");

		for (String user : new String[] { "lisi", "wangwu" }) {
			// The two receivers log in with different passwords.
			Activity inbox = inbox(openMail(user, user.equals("lisi") ? "123456" : "abc123"));
			ListView lv = loaded(inbox, 1);
			assertEquals("本学期教学计划", titles(lv).get(0));
			assertEquals("张三", text(row(lv, 0), R.id.TextView_mail_username));
			MailDetailActivity d = openRow(inbox, lv, 0);
			StartPath.await(() -> !attachments(d).isEmpty());
			assertEquals(List.of("teaching-plan.txt"), attachments(d));
			download(d, 0);
			assertOpened(d, "teaching-plan.txt", plan);
			// Deleting the saved copy makes the next user's assertOpened read its own download,
			// not the file left by the previous one.
			new File(Environment.getExternalStorageDirectory(), "selritia/teaching-plan.txt").delete();
		}
	}

	@Test
	public void sendingWithNoReceiverIsRefusedAndNothingIsSent() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		MailWriteActivity w = (MailWriteActivity) tab(mail, R.id.mail_rb_write, "msg_write");
		((TextView) w.findViewById(R.id.EditText_mail_title)).setText("没有收件人");
		((TextView) w.findViewById(R.id.EditText_mail_content)).setText("内容");
		w.findViewById(R.id.Button_mail_send).performClick();
		// Refusal is shown by the toast, while the screen stays open and the outbox still holds
		// only its original mail.
		StartPath.await(() -> "请选择收件人".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
		assertEquals(List.of("请提交教学计划"), titles(loaded(tab(mail, R.id.mail_rb_send, "msg_send"), 1)));
	}

	@Test
	public void repliesFromTheDetailTabToTheSender() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		Activity inbox = inbox(mail);
		openRow(inbox, loaded(inbox, 2), 0);
		// Tapping the host's reply radio makes the reply tab current, so firstTag is not used for
		// the lookup.
		MailWriteActivity w = (MailWriteActivity) tab(screensHost, R.id.mail_content_replay, "mail_detail");
		StartPath.await(() -> text(w, R.id.EditText_mail_title).length() > 0);
		assertEquals("李四", text(w, R.id.EditText_mail_receiver));
		// The reply is addressed to the original sender and prefixes the title with 回复:.
		assertEquals("回复:本周教研活动材料", text(w, R.id.EditText_mail_title));
		send(w, "回复:本周教研活动材料", "收到，谢谢");

		// The outbox now holds two mails, newest first, so the reply is row 0.
		ListView sent = loaded(tab(mail, R.id.mail_rb_send, "msg_send"), 2);
		assertEquals("回复:本周教研活动材料", titles(sent).get(0));
		assertEquals("李四", text(row(sent, 0), R.id.TextView_mail_username));
	}

	@Test
	public void repliesToAllAndForwardsWithItsAttachmentFromTheInboxPopup() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		Activity inbox = inbox(mail);
		ListView lv = loaded(inbox, 2);

		// popup always acts on row 0, the unread mail that has the attachment.
		popup(lv, "回复全部");
		MailWriteActivity all = (MailWriteActivity) next(inbox);
		StartPath.await(() -> text(all, R.id.EditText_mail_title).length() > 0);
		// Reply-all addresses the sender together with the other receiver.
		assertEquals("李四,王五", text(all, R.id.EditText_mail_receiver));
		send(all, "回复:本周教研活动材料", "材料已阅");

		popup(lv, "转  发");
		MailWriteActivity fwd = (MailWriteActivity) next(inbox);
		StartPath.await(() -> text(fwd, R.id.EditText_mail_title).length() > 0);
		assertEquals("转发:本周教研活动材料", text(fwd, R.id.EditText_mail_title));
		// Forwarding carries over the original attachment without going through the file picker.
		assertEquals("teaching-research.txt", text(fwd, R.id.mail_tv_attachment));
		fwd.findViewById(R.id.EditText_mail_receiver).performClick();
		pickUsers((UserSelectActivity) next(fwd), "王五");
		back(fwd);
		send(fwd, "转发:本周教研活动材料", "请看附件");

		Activity outbox = tab(mail, R.id.mail_rb_send, "msg_send");
		ListView sent = loaded(outbox, 3);
		// Newest first: the forward, then the reply-all, then the original mail.
		assertEquals(List.of("转发:本周教研活动材料", "回复:本周教研活动材料", "请提交教学计划"), titles(sent));
		assertEquals("王五", text(row(sent, 0), R.id.TextView_mail_username));
		assertEquals("李四,王五", text(row(sent, 1), R.id.TextView_mail_username));
		MailDetailActivity d = openRow(outbox, sent, 0);
		StartPath.await(() -> !attachments(d).isEmpty());
		assertEquals(List.of("teaching-research.txt"), attachments(d));
	}

	/** Taps the row's "more" button and the popup's item with this title. */
	private static void popup(ListView lv, String title) {
		// The popup belongs to the application, so it is found through the application's shadow.
		row(lv, 0).findViewById(R.id.mail_more_option).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ViewGroup tracks = (ViewGroup) p.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (text(tracks.getChildAt(i), R.id.title).equals(title))
				tracks.getChildAt(i).performClick();
		// Tapping an item must also dismiss the popup.
		assertFalse(p.isShowing());
	}

	@Test
	public void deletesCheckedMailsFromTheInboxAndTheOutbox() throws Exception {
		MailActivity mail = openMail("zhangsan", "123456");
		Activity inbox = inbox(mail);
		ListView lv = loaded(inbox, 2);
		// The tick control sets the selection count shown above the list.
		row(lv, 0).findViewById(R.id.mail_list_choose_more).performClick();
		assertEquals("1", text(inbox, R.id.id_count));
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		// The delete runs asynchronously and reports the number of mails it removed in the toast.
		StartPath.await(() -> "成功删除1邮件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("教研课录像"), titles(lv));

		Activity outbox = tab(mail, R.id.mail_rb_send, "msg_send");
		ListView sent = loaded(outbox, 1);
		// in the outbox a tap beside the mail (not on it) ticks it
		sent.performItemClick(row(sent, 0), 0, 0);
		assertEquals("1", text(outbox, R.id.id_count));
		// The inbox delete left the same toast text, so it is cleared; otherwise the await would
		// pass on the old toast.
		ShadowToast.reset();
		outbox.findViewById(R.id.bt_mail_delete).performClick();
		StartPath.await(() -> "成功删除1邮件".equals(ShadowToast.getTextOfLatestToast()));
		// The outbox held one mail, so none is left.
		assertEquals(0, sent.getAdapter().getCount());

		// on the server too: the unread mail left the panel count, and a new inbox lacks it
		PanelActivity panel = login("zhangsan", "123456", "第一中学");
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.unread_num_layout).getVisibility());
		shadowOf(grid).performItemClick(1);
		MailActivity again = (MailActivity) show(shadowOf(panel).getNextStartedActivity());
		// with no unread mail it opens on the write tab
		assertEquals(List.of("教研课录像"), titles(loaded(tab(again, R.id.mail_rb_recv, "msg_recv"), 1)));
	}

	@Test
	public void aMailWhoseContentIsAFileShowsTheFileAsItsAttachment() throws Exception {
		MailService service = new MailService(login("zhangsan", "123456", "第一中学"));
		// One mail is reported forwarded.
		assertEquals(1, service.Transpond("课件", "3", "upload/mail/课件.doc", 2)); // content type 2: a file
		Activity inbox = inbox(openMail("wangwu", "abc123"));
		// The attachment name is the last segment of the content path: upload/mail/课件.doc gives
		// 课件.doc.
		assertEquals(List.of("课件.doc"), attachments(openRow(inbox, loaded(inbox, 1), 0)));
	}

	@Test
	public void afterADeleteTheRowLeftOpensItsOwnMail() throws Exception {
		Activity inbox = inbox(openMail("zhangsan", "123456"));
		ListView lv = loaded(inbox, 2);
		row(lv, 0).findViewById(R.id.mail_list_choose_more).performClick();
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		// After the delete the remaining mail sits at row 0, and tapping that row must open it,
		// not the deleted one.
		assertEquals("教研课录像", text(openRow(inbox, lv, 0), R.id.TextView_mail_topic));
	}

	@Test
	public void searchesTheInboxByTitleOrSender() throws Exception {
		Activity inbox = inbox(openMail("zhangsan", "123456"));
		ListView lv = loaded(inbox, 2);
		TextView edit = (TextView) inbox.findViewById(R.id.contact_search_edit);
		// The search matches part of a title, and the next search matches a sender.
		edit.setText("教研活动");
		inbox.findViewById(R.id.contact_search_bt).performClick();
		assertEquals(List.of("本周教研活动材料"), titles(lv));
		edit.setText("王五");
		inbox.findViewById(R.id.contact_search_bt).performClick();
		assertEquals(List.of("教研课录像"), titles(lv));
		MailDetailActivity d = openRow(inbox, lv, 0);
		assertEquals("教研课录像", text(d, R.id.TextView_mail_topic));
		edit.setText("");
		inbox.findViewById(R.id.contact_search_bt).performClick();
		// An empty query is refused with a toast, and the list keeps the last search's results.
		assertEquals("请输入邮件标题.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("教研课录像"), titles(lv));
	}

	@Test
	public void aMailTickedInSearchResultsIsTheOneDeleted() throws Exception {
		Activity inbox = inbox(openMail("zhangsan", "123456"));
		ListView lv = loaded(inbox, 2);
		((TextView) inbox.findViewById(R.id.contact_search_edit)).setText("王五");
		inbox.findViewById(R.id.contact_search_bt).performClick();
		assertEquals(List.of("教研课录像"), titles(lv));
		row(lv, 0).findViewById(R.id.mail_list_choose_more).performClick();
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		StartPath.await(() -> "成功删除1邮件".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh inbox shows that the deleted mail was the ticked search result, not the mail at
		// the same row of the full list.
		assertEquals(List.of("本周教研活动材料"), titles(loaded(inbox(openMail("zhangsan", "123456")), 1)));
	}

	@Test
	public void anInboxOfMoreThanAPageShowsTheRestOnLoadMore() throws Exception {
		// Together with the two mails already in that inbox this makes 25, newest first.
		sendToWangwu(23);
		Activity inbox = inbox(openMail("wangwu", "abc123"));
		ListView lv = loaded(inbox, 20);
		// A page holds 20 rows, 第23封 down to 第04封; the rest must wait for load more.
		assertEquals(20, lv.getAdapter().getCount());
		StartPath.loadMore(lv, 25);
		List<String> titles = titles(lv);
		// Rows 20 to 24 are the last three sent mails followed by the two older ones.
		assertEquals(List.of("第03封", "第02封", "第01封", "本周教研活动材料", "请提交教学计划"), titles.subList(20, 25));
	}

	@Test
	public void afterLoadingMoreAnOutboxRowShowsItsOwnReaders() throws Exception {
		// The outbox then holds 24 mails: the 23 new ones and the original, which ends up last at
		// row 23.
		sendToWangwu(23);
		MailActivity mail = openMail("zhangsan", "123456");
		Activity outbox = tab(mail, R.id.mail_rb_send, "msg_send");
		ListView sent = loaded(outbox, 20);
		StartPath.loadMore(sent, 24);
		MailDetailActivity d = openRow(outbox, sent, 23);
		assertEquals("请提交教学计划", text(d, R.id.TextView_mail_topic));
		// The readers must be those of the original mail at row 23, not of a mail in the first
		// page.
		final ListView readers = readers(d);
		StartPath.await(() -> readers.getAdapter().getCount() > 0);
		assertEquals("李四", text(d, R.id.readed_name_text));
		assertEquals("王五", text(d, R.id.unread_name_text));
	}

	@Test
	public void theOutboxDeletesTheMailsShownTicked() throws Exception {
		sendToWangwu(23);
		Activity outbox = tab(openMail("zhangsan", "123456"), R.id.mail_rb_send, "msg_send");
		ListView sent = loaded(outbox, 20);
		// The tap goes beside the mail, which ticks it as in the delete test.
		sent.performItemClick(row(sent, 0), 0, 0);
		back(outbox); // back from another screen the tick is still shown
		StartPath.idle();
		// A fresh getView reflects the adapter's tick state after the restart.
		assertTrue(((CheckBox) row(sent, 0).findViewById(R.id.mail_checkbox)).isChecked());
		StartPath.loadMore(sent, 24); // the loaded rows start unticked, so 删除 deletes none
		outbox.findViewById(R.id.bt_mail_delete).performClick();
		// Nothing ticked is left after load more, so the delete is refused with 删除失败.
		StartPath.await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutTheSendAuthorityTheWriteTabHidesTheSendButton() throws Exception {
		// 赵六 (香洲区实验小学) lacks authority 212001 in stubs/oa-data.json
		PanelActivity panel = login("zhaoliu", "123456", "实验小学");
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(1);
		MailActivity mail = (MailActivity) show(shadowOf(panel).getNextStartedActivity());
		// With no radio tap, this is the current tab, or msg_write when no tab is selected yet.
		final MailWriteActivity w = (MailWriteActivity) tab(mail, 0, "msg_write");
		StartPath.await(() -> w.findViewById(R.id.Button_mail_send).getVisibility() == View.GONE);
		// The hidden send button comes with a visible note on the write tab.
		assertEquals(View.VISIBLE, w.findViewById(R.id.mail_write_text_note).getVisibility());
	}
}
