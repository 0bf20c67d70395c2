/*
 * Exercises zhangsan's notice list and notice page, reached from the panel. setUp mounts external
 * storage and logs in to the panel. openNotices taps the first grid item and waits for an exact
 * row count, and open taps a row and waits for the page's content container to fill. step moves to
 * the previous or next notice and waits for its title. assertOpened compares the file the app
 * saved with the file served from stubs/files. Tests cover unread order and read marks, a
 * pending-only list, stepping through text, HTML and file notices, attachment downloads, and the
 * ends of the list after loading more.
 */
package com.selritia.oa_school.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Notices (menu 1) from the panel, against the stand-in; zhangsan has notices 1 (text, unread),
 *  2 (HTML, unread) and 11 (a file, read) in stubs/oa-data.json. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private final StartPath app = new StartPath();
	private PanelActivity panel;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Mounted before anything is downloaded, so attachments can be saved to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final LoginActivity login = app.launch();
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, "zhangsan", "123456");
		StartPath.await(() -> login.isFinishing());
		panel = (PanelActivity) StartPath.follow(login);
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private NoticeActivity openNotices() throws Exception {
		// Three rows, one for each of zhangsan's seeded notices.
		return openNotices(3);
	}

	private NoticeActivity openNotices(final int rows) throws Exception {
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(0);
		final NoticeActivity list = (NoticeActivity) StartPath.follow(panel);
		// The count must be equal, not at least, so the wait ends on the expected list and not on
		// a larger one.
		StartPath.await(() -> list.getListView().getAdapter().getCount() == rows);
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static NoticeContentActivity open(NoticeActivity list, int position) throws Exception {
		shadowOf(list.getListView()).performItemClick(position);
		final NoticeContentActivity c = (NoticeContentActivity) StartPath.follow(list);
		// The page counts as loaded once its content container has a child.
		StartPath.await(() -> ((ViewGroup) c.findViewById(R.id.notice_content_content)).getChildCount() > 0);
		return c;
	}

	/** The page's content view: the text, the WebView or the file line. */
	private static View content(NoticeContentActivity c) {
		// Child 0 is a ScrollView with a TextView for a text notice, a WebView for HTML, or the
		// file line for a file notice.
		return ((ViewGroup) c.findViewById(R.id.notice_content_content)).getChildAt(0);
	}

	private static void step(final NoticeContentActivity c, int button, final String title) throws Exception {
		c.findViewById(button).performClick();
		// Both the new title and a filled container are awaited, so the content checked next
		// belongs to the notice stepped to.
		StartPath.await(() -> text(c, R.id.notice_content_title).equals(title)
				&& ((ViewGroup) c.findViewById(R.id.notice_content_content)).getChildCount() > 0);
	}

	/** Waits for the ACTION_VIEW the app starts on a downloaded file and checks what was saved. */
	private static void assertOpened(NoticeContentActivity c, String name, String served) throws Exception {
		// A one-element array lets the lambda keep the intent it found.
		final Intent[] view = new Intent[1];
		StartPath.await(() -> (view[0] = shadowOf(c).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		File saved = new File(Environment.getExternalStorageDirectory(), "selritia/" + name);
		// The view intent points at the saved file's absolute path.
		assertEquals(saved.getAbsolutePath(), view[0].getData().getPath());
		// Both files are read as UTF-8 text and compared in full.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/files/" + served)), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void listShowsUnreadFirstAndOpeningOneMarksItReadOnThePanel() throws Exception {
		NoticeActivity list = openNotices();
		ListView lv = list.getListView();
		// Unread notices come first, 1 and then 2, before the read notice 11.
		assertEquals("关于期中考试安排的通知", text(lv.getAdapter().getView(0, null, lv), R.id.notice_title));
		assertEquals("学校运动会报名", text(lv.getAdapter().getView(1, null, lv), R.id.notice_title));
		assertEquals("寒假放假安排", text(lv.getAdapter().getView(2, null, lv), R.id.notice_title));
		// The unread mark shows on the unread row 0 and is gone on the read row 2.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_notice_isRead).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.img_notice_isRead).getVisibility());

		NoticeContentActivity c = open(list, 0);
		assertEquals("关于期中考试安排的通知", text(c, R.id.notice_content_title));
		assertEquals("2026-12-10 09:00", text(c, R.id.notice_content_time));
		// A text notice shows its body in a TextView inside the scroll view.
		TextView body = (TextView) ((ScrollView) content(c)).getChildAt(0);
		assertEquals("各位老师：\n期中考试定于第十周周三、周四进行，请各科组于本周五前提交试卷。\n考试安排见附件。",
				body.getText().toString());

		// the stored unread count, at 0 here, does not go below zero
		assertEquals(0, list.getSharedPreferences("com.selritia.oa.widget.ringsetting", 0).getInt("newNum", -1));

		// back on the list the row is read; back on the panel the server's count dropped from 2 to 1
		c.finish();
		StartPath.resume(list);
		// The row is rebuilt after resume, and its unread mark is now gone.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_notice_isRead).getVisibility());
		list.finish();
		StartPath.resume(panel);
		final GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Grid item 0 is the notice item, and it shows the unread count from the server.
		StartPath.await(() -> "1".equals(text(grid.getAdapter().getView(0, null, grid), R.id.unread_num_text)));
	}

	@Test
	public void openedForPendingNoticesItListsOnlyTheUnreadOnes() throws Exception {
		// pending asks for unread notices only, with number asking for up to 5 of them.
		Intent pending = new Intent(panel, NoticeActivity.class).putExtra("pending", true).putExtra("number", 5);
		final NoticeActivity list = StartPath.start(NoticeActivity.class, pending);
		StartPath.await(() -> list.getListView().getAdapter().getCount() > 0);
		StartPath.awaitThreadsEnd(NoticeActivity.class); // fewer unread than asked for: the loading ends
		ListView lv = list.getListView();
		// Only the two unread notices are listed.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("关于期中考试安排的通知", text(lv.getAdapter().getView(0, null, lv), R.id.notice_title));
		assertEquals("学校运动会报名", text(lv.getAdapter().getView(1, null, lv), R.id.notice_title));
	}

	@Test
	public void stepsThroughTheNoticesInTheirFormatsAndStopsAtBothEnds() throws Exception {
		NoticeContentActivity c = open(openNotices(), 0);
		// On the first notice the left button refuses with a toast.
		c.findViewById(R.id.notice_left).performClick();
		assertEquals("没有上一条了", ShadowToast.getTextOfLatestToast());

		step(c, R.id.notice_right, "学校运动会报名");
		// Notice 2 is HTML and is loaded into a WebView through loadDataWithBaseURL.
		WebView web = (WebView) content(c);
		assertEquals("<p>第二十届校运会将于<b>12月20日</b>举行，请各班于本周五前报名。</p>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);

		step(c, R.id.notice_right, "寒假放假安排");
		// A file notice shows its file name in the file line.
		assertEquals("winter-holiday.txt", text(content(c), R.id.notice_content_patch));
		c.findViewById(R.id.notice_right).performClick();
		assertEquals("没有下一条了", ShadowToast.getTextOfLatestToast());

		// Stepping back leaves the file notice and shows the HTML notice again in a WebView.
		step(c, R.id.notice_left, "学校运动会报名");
		assertTrue(content(c) instanceof WebView);
	}

	@Test
	public void downloadsAndOpensAnAttachmentAndAFileNotice() throws Exception {
		NoticeActivity list = openNotices();
		final NoticeContentActivity c = open(list, 0);
		final ListView atts = (ListView) c.findViewById(android.R.id.list);
		// Attachments load on their own, so the test waits until the adapter exists and has its
		// one row.
		StartPath.await(() -> atts.getAdapter() != null && atts.getAdapter().getCount() == 1);
		assertEquals("exam-schedule.txt", text(atts.getAdapter().getView(0, null, atts), R.id.att_item_tv_attachment));
		shadowOf(atts).performItemClick(0);
		assertOpened(c, "exam-schedule.txt", "notice/exam-schedule.txt");

		c.finish();
		StartPath.resume(list);
		NoticeContentActivity file = open(list, 2);
		content(file).findViewById(R.id.notice_content_patch).performClick();
		assertOpened(file, "winter-holiday.txt", "notice/winter-holiday.txt");
	}

	@Test
	public void afterLoadMoreTheFirstNoticeStillHasNoPrevious() throws Exception {
		// Twenty-one notices are added, so a first page of 20 rows fills up and loading more
		// brings in the rest.
		Seed.add(app.server, "items", 21, "{'id':1%1$02d,'type':'notice','title':'第%1$02d号通知','receivers':[1]}");
		Seed.add(app.server, "notices", 21, "{'item':1%1$02d,'time':'2026-11-%1$02d 08:00','content':'第%1$d号'}");
		NoticeActivity list = openNotices(20);
		// 24 is the three seeded notices plus the 21 added ones.
		StartPath.loadMore(list.getListView(), 24);

		// Even after more rows have loaded, row 0 is still the first notice, and the left button
		// still finds no previous one.
		NoticeContentActivity c = open(list, 0);
		assertEquals("关于期中考试安排的通知", text(c, R.id.notice_content_title));
		c.findViewById(R.id.notice_left).performClick();
		assertEquals("没有上一条了", ShadowToast.getTextOfLatestToast());
		step(c, R.id.notice_right, "学校运动会报名");
	}
}
