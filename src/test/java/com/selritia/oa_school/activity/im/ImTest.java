/*
 * Exercises instant chat end to end through Robolectric: logging in, opening the chat list from
 * the panel grid, receiving a queued message through the background poll, sending a message and
 * reading it back as another user. firstLogin picks the region and school on the settings screen
 * before logging in. A later login in the same test uses loginToPanel directly with a new
 * LoginActivity. tearDown stops the chat timer task before tearing the app down, so no polling
 * carries over between tests. Rows are found by their displayed name rather than by index, since
 * the contact order is never asserted.
 */
package com.selritia.oa_school.activity.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.infoBack.InfoBackTest;
import com.selritia.oa_school.activity.system.ImTimerTask;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.db.im.ImDbControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Instant chat (menu 7) from the panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		ImTimerTask.stopTask();
		app.tearDown();
	}

	private PanelActivity loginToPanel(LoginActivity login, String user, String password) throws Exception {
		StartPath.login(login, user, password);
		// Login success is marked by the login screen finishing; follow then yields the panel it
		// started.
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	private PanelActivity firstLogin(String user, String password) throws Exception {
		LoginActivity login = app.launch();
		// follow returns the settings screen opened by the first launch; after the system is
		// chosen, resuming the login screen lets it continue with that choice.
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
		StartPath.resume(login);
		return loginToPanel(login, user, password);
	}

	/** Taps 即时聊天 on the panel; the contact list is loaded (1118). */
	private ImListActivity openIm(PanelActivity panel) throws Exception {
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Grid position 6 is the seventh cell; clicking it starts the chat list activity.
		shadowOf(grid).performItemClick(6);
		ImListActivity im = (ImListActivity) StartPath.follow(panel);
		// The contact list fills asynchronously, so callers get the activity only once at least
		// one contact row exists.
		StartPath.await(() -> contacts(im).getAdapter().getCount() > 0);
		return im;
	}

	private static ListView contacts(ImListActivity im) {
		return (ListView) im.findViewById(android.R.id.list);
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_im_name)))
				return i;
		// Fails with the missing name instead of returning -1, so a wrong name surfaces here
		// rather than as an index error later.
		throw new AssertionError("no row " + name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView talk(ImListActivity im) {
		return (ListView) im.findViewById(R.id.im_talk_histroy);
	}

	@Test
	public void contactsListTheOtherUsersAndAQueuedMessageArrivesWithATipAndInTheTalkView() throws Exception {
		PanelActivity panel = firstLogin("zhangsan", "123456");
		// The unread count of 1 on the chat cell shows the queued message is pending before chat
		// is opened.
		StartPath.await(() -> "1".equals(InfoBackTest.badge(panel, 6)));
		ImListActivity im = openIm(panel);
		ListView list = contacts(im);
		assertEquals(2, list.getAdapter().getCount());
		View lisi = list.getAdapter().getView(row(list, "李四"), null, list);
		// The department line joins department and post with a single space.
		assertEquals("教务处 教务主任", text(lisi, R.id.tv_im_dept));

		// the poll (1120) takes 王五's queued message, stores it and broadcasts: the tip shows it
		StartPath.await(() -> "1条新消息".equals(text(list.getAdapter().getView(row(list, "王五"), null, list), R.id.tv_im_notice)));
		// Clicking a contact switches the same activity to the talk view, which already holds the
		// stored message.
		shadowOf(list).performItemClick(row(list, "王五"));
		ListView talk = talk(im);
		assertEquals("王五", ((TextView) im.findViewById(R.id.tv_im_user)).getText().toString());
		assertEquals(1, talk.getAdapter().getCount());
		View msg = talk.getAdapter().getView(0, null, talk);
		assertEquals("王五", text(msg, R.id.tv_im_name));
		assertEquals("资料已发到邮箱", text(msg, R.id.tv_im_content));
		StartPath.resume(panel); // taken by the poll: the panel's count goes
		StartPath.await(() -> InfoBackTest.badge(panel, 6) == null);

		// opening the talk marked it read; back shows the list without the tip
		im.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		ListView back = contacts(im);
		// A read contact shows an empty notice text, not a hidden view.
		assertEquals("", text(back.getAdapter().getView(row(back, "王五"), null, back), R.id.tv_im_notice));
	}

	@Test
	public void aMessageSentToAUserReachesTheirPollTalkViewAndHistory() throws Exception {
		ImListActivity im = openIm(firstLogin("zhangsan", "123456"));
		ListView list = contacts(im);
		shadowOf(list).performItemClick(row(list, "李四"));
		((TextView) im.findViewById(R.id.et_im_talk)).setText("下午三点开会");
		im.findViewById(R.id.btn_im_send).performClick();
		ListView mine = talk(im);
		// The own message appears asynchronously; own messages use tv_im_content_2 while received
		// ones use tv_im_content.
		StartPath.await(() -> mine.getAdapter().getCount() == 1);
		assertEquals("下午三点开会", text(mine.getAdapter().getView(0, null, mine), R.id.tv_im_content_2));
		// The input box is cleared after a successful send.
		assertEquals("", ((TextView) im.findViewById(R.id.et_im_talk)).getText().toString());

		// home (stops the poll), then log out from the panel
		((LinearLayout) im.findViewById(R.id.ll_topbar_home)).getChildAt(0).performClick();
		// The first child of the home bar returns to the panel; on the panel the same child logs
		// out.
		PanelActivity panel = (PanelActivity) StartPath.follow(im);
		((LinearLayout) panel.findViewById(R.id.ll_topbar_home)).getChildAt(0).performClick();
		// Logout is complete once the static online info is cleared.
		StartPath.await(() -> LoginActivity.onlineInfo == null);

		// 李四 logs in: the poll brings 张三's message into the tip, the talk view and the history
		LoginActivity login = StartPath.start(LoginActivity.class, new Intent());
		ImListActivity lisi = openIm(loginToPanel(login, "lisi", "123456"));
		ListView theirs = contacts(lisi);
		StartPath.await(() -> "1条新消息".equals(text(theirs.getAdapter().getView(row(theirs, "张三"), null, theirs), R.id.tv_im_notice)));
		shadowOf(theirs).performItemClick(row(theirs, "张三"));
		ListView talk = talk(lisi);
		assertEquals(1, talk.getAdapter().getCount());
		assertEquals("下午三点开会", text(talk.getAdapter().getView(0, null, talk), R.id.tv_im_content));
		// The recipient's local history from getRecord(2, 1) holds one record, carrying the
		// sender's name in its receiver-name field and the text as its first content entry.
		List<Im> history = new ImDbControler(lisi).getRecord(2, 1);
		assertEquals(1, history.size());
		assertEquals("张三", history.get(0).getReceiverName());
		assertEquals("下午三点开会", history.get(0).getContent().get(0));
	}

	@Test
	public void sendingNothingIsRefusedOnTheTalkView() throws Exception {
		ImListActivity im = openIm(firstLogin("zhangsan", "123456"));
		ListView list = contacts(im);
		shadowOf(list).performItemClick(row(list, "李四"));
		((TextView) im.findViewById(R.id.et_im_talk)).setText("   ");
		// Whitespace-only text is refused at once: the toast is read synchronously and nothing is
		// added to the talk view.
		im.findViewById(R.id.btn_im_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, talk(im).getAdapter().getCount());
	}
}
