/*
 * Tests the cooperation task module, opened at panel position 15, with TabShadows installed so
 * task tab hosts can run their child activities. Each test first resets the static user selection.
 * It then drives the pending list and its search view, the create screen with its user and file
 * pickers, and the detail tab screen where a member signs for a task and submits an opinion.
 * Started screens are reached with StartPath.follow, and picker results are handed back with
 * PeoplePath.deliver. Anything that arrives asynchronously, such as toasts, spinner adapters and
 * detail fields, is read through StartPath.await.
 */
package com.selritia.oa_school.activity.cooperation;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;
import com.selritia.oa_school.activity.user.UserSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 通知管理 (menu 16) from the panel as zhangsan. Seeded: task 1 "期末考试监考安排", made by 李四,
 * chief 张三, actor 王五.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class CooperationTest {
	private final StartPath app = new StartPath();
	private CooperationActivity list;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Clears users picked by an earlier test, because the picker's selection is reset through
		// a static call.
		UserSelectActivity.initUser();
		// The module at panel position 15 must be the cooperation list, or the cast fails at once.
		list = (CooperationActivity) PeoplePath.module(PeoplePath.panel(app), 15);
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** "title/status" of each row. */
	private List<String> tasks() {
		// Each row becomes title/status, so one string checks both the task and its sign-for
		// state.
		return rows(list.getListView(), v -> text(v, R.id.cooperation_pending_item_title) + "/"
				+ text(v, R.id.cooperation_pending_item_status));
	}

	private void search(String keyword) throws Exception {
		((TextView) list.findViewById(R.id.search_text)).setText(keyword);
		// Typing alone does not filter; the button runs the search, and loaded() follows before
		// rows are read.
		list.findViewById(R.id.btn_search).performClick();
		loaded();
	}

	@Test
	public void listsPendingTasksAndSearchesByTitle() throws Exception {
		assertEquals(Collections.singletonList("期末考试监考安排/未签收"), tasks());
		// The write radio switches to the search view: the search bar's container is shown and the
		// new-task button is hidden.
		list.findViewById(R.id.mail_rb_write).performClick();
		loaded();
		assertEquals(View.VISIBLE, ((View) list.findViewById(R.id.search_text).getParent()).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.newCopperation).getVisibility());
		search("监考");
		assertEquals(Collections.singletonList("期末考试监考安排/未签收"), tasks());
		// A word found in no title empties the list instead of keeping the previous rows.
		search("运动会");
		assertTrue(tasks().isEmpty());
	}

	private CooperationNewActivity openNew() throws Exception {
		list.findViewById(R.id.newCopperation).performClick();
		final CooperationNewActivity create = (CooperationNewActivity) StartPath.follow(list);
		// The create screen is ready once the priority spinner has an adapter; tapping before that
		// could act on an empty form.
		StartPath.await(() -> ((Spinner) create.findViewById(R.id.priority_spinner)).getAdapter() != null);
		return create;
	}

	/** Taps the field, searches everybody in the picker and ticks the named user. */
	private void pick(CooperationNewActivity create, int field, String name) throws Exception {
		create.findViewById(field).performClick();
		UserSelectActivity picker = (UserSelectActivity) StartPath.follow(create);
		loaded();
		// The first tap on user_select_search reveals the search bar. The same id inside the bar
		// then runs an empty search that lists every user.
		picker.findViewById(R.id.user_select_search).performClick();
		ViewGroup bar = (ViewGroup) picker.findViewById(R.id.user_select_search_bar_lay);
		bar.findViewById(R.id.user_select_search).performClick();
		loaded();
		ListView users = picker.getListView();
		// indexOf gives -1 when the name is missing, which makes getView fail. The built row view
		// is passed to performItemClick so the list ticks that user.
		int row = rows(users, v -> text(v, R.id.user_select_item_name)).indexOf(name);
		users.performItemClick(users.getAdapter().getView(row, null, users), row, row);
		// Confirming finishes the picker, and deliver passes its result to the create screen,
		// which fills the field that was tapped.
		picker.findViewById(R.id.user_select_summit).performClick();
		PeoplePath.deliver(picker, create);
	}

	/** Picks the file from the storage root in the file picker. */
	private void attach(CooperationNewActivity create, String name) throws Exception {
		create.findViewById(R.id.attachment).performClick();
		FileScanActivity files = (FileScanActivity) StartPath.follow(create);
		// The file must sit at the storage root, because the helper reads the picker's first
		// listing without changing folders.
		int row = rows(files.getListView(), v -> text(v, R.id.file_scan_item_text)).indexOf(name);
		shadowOf(files.getListView()).performItemClick(row);
		// Tapping a file finishes the picker at once, with no confirm step.
		assertTrue(files.isFinishing());
		PeoplePath.deliver(files, create);
	}

	@Test
	public void createsATaskThatReachesItsChief() throws Exception {
		// The attachment is written before the picker opens so it appears in the listing.
		Files.write(new File(Environment.getExternalStorageDirectory(), "分工表.txt").toPath(), "一组：检录".getBytes("UTF-8"));
		// Priority selection 2, set just below, is what the detail title later shows as its second
		// part.
		CooperationNewActivity create = openNew();
		((Spinner) create.findViewById(R.id.priority_spinner)).setSelection(2);
		((TextView) create.findViewById(R.id.title)).setText("运动会后勤分工");
		((TextView) create.findViewById(R.id.content)).setText("请各位认领分工。");
		pick(create, R.id.chiefs, "张三");
		pick(create, R.id.actors, "王五");
		assertEquals("张三", ((TextView) create.findViewById(R.id.chiefs)).getText().toString());
		assertEquals("王五", ((TextView) create.findViewById(R.id.actors)).getText().toString());
		attach(create, "分工表.txt");
		assertEquals("分工表.txt", ((TextView) create.findViewById(R.id.attachment)).getText().toString());
		create.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> create.isFinishing());
		// A successful create toasts and finishes the screen, and the list must be resumed to show
		// the new task.
		assertEquals("新建成功", ShadowToast.getTextOfLatestToast());

		StartPath.resume(list);
		loaded();
		// After resuming and reloading, the new task comes before the seeded one, and both are
		// unsigned.
		assertEquals(Arrays.asList("运动会后勤分工/未签收", "期末考试监考安排/未签收"), tasks());
		// Opening row 0 gives a tab host, and its child registered as dispatch_apply is the detail
		// activity.
		final CooperationDetailActivity detail = (CooperationDetailActivity) open(0).getLocalActivityManager().getActivity("dispatch_apply");
		StartPath.await(() -> ((ViewGroup) detail.findViewById(R.id.attachment_container)).getChildCount() == 1);
		// The title line reads type / priority, so element 1 of the split is the priority label.
		assertEquals("紧急", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString().split(" / ")[1]);
		assertEquals("分工表.txt", ((TextView) ((ViewGroup) detail.findViewById(R.id.attachment_container)).getChildAt(0)).getText().toString());
	}

	@Test
	public void createChecksTitleChiefAndContentInTurn() throws Exception {
		// Create checks one field per tap, in the order title, chief, content. Each await matches
		// the toast for the first field still missing, and the screen never finishes.
		CooperationNewActivity create = openNew();
		create.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> "请填写标题".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) create.findViewById(R.id.title)).setText("运动会后勤分工");
		create.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> "请选择主办人".equals(ShadowToast.getTextOfLatestToast()));
		pick(create, R.id.chiefs, "王五");
		create.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> "请填写正文内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
	}

	private CooperationDetailTab open(int row) throws Exception {
		// Tapping a row starts the detail tab screen, followed and loaded before it is returned.
		shadowOf(list.getListView()).performItemClick(row);
		CooperationDetailTab tab = (CooperationDetailTab) StartPath.follow(list);
		loaded();
		return tab;
	}

	@Test
	public void aMemberAcceptsGivesAnOpinionAndTheChiefSeesEachMembersState() throws Exception {
		CooperationDetailTab tab = open(0);
		final CooperationDetailActivity detail = (CooperationDetailActivity) tab.getLocalActivityManager().getActivity("dispatch_apply");
		StartPath.await(() -> ((TextView) detail.findViewById(R.id.coop_title)).getText().toString().equals("期末考试监考安排"));
		assertEquals("教学 / 重要", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("请按附表安排监考并回复。", ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
		assertEquals("监考安排.xls", ((TextView) ((ViewGroup) detail.findViewById(R.id.attachment_container)).getChildAt(0)).getText().toString());
		TextView submit = (TextView) detail.findViewById(R.id.btn_submit);
		// Before signing for, the single action button reads sign-for and the opinion box is
		// hidden.
		assertEquals("签收", submit.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.edit_opinion).getVisibility());

		submit.performClick();
		StartPath.await(() -> "签收成功".equals(ShadowToast.getTextOfLatestToast()));
		// Signing for turns the same button into submit-opinion.
		assertEquals("提交意见", submit.getText().toString());
		detail.findViewById(R.id.rb_agree).performClick();
		// The agree radio fills the opinion box with its label.
		assertEquals("同意", ((TextView) detail.findViewById(R.id.edit_opinion)).getText().toString());
		submit.performClick();
		StartPath.await(() -> detail.isFinishing()); // a tab's finish closes its TabActivity
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// done by 张三, so no longer pending; the search still finds it, with each member's state
		StartPath.resume(list);
		loaded();
		// After the chief's submit, the task drops out of the pending list. The search view still
		// lists it.
		assertTrue(tasks().isEmpty());
		list.findViewById(R.id.mail_rb_write).performClick();
		loaded();
		CooperationDetailTab again = open(0);
		// The third tab radio shows the member status child, registered as dispatch_pending, which
		// loads its two members.
		again.findViewById(R.id.cooperation_detail_tab_rb3).performClick();
		final CooperationStatusActivity status = (CooperationStatusActivity) again.getLocalActivityManager().getActivity("dispatch_pending");
		StartPath.await(() -> status.getListView().getAdapter().getCount() == 2);
		// Each member becomes name/status/opinion/receive-time-empty. The chief who acted has a
		// receive time, and the member who did nothing has none.
		List<String> members = rows(status.getListView(), v -> text(v, R.id.edit_deal_name) + "/"
				+ text(v, R.id.edit_status) + "/" + text(v, R.id.txt_opinion) + "/" + text(v, R.id.edit_receiveTime).isEmpty());
		assertEquals(Arrays.asList("张三/已完成/同意/false", "王五/未签收//true"), members);
	}

	@Test
	public void anEmptyOpinionIsNotSent() throws Exception {
		CooperationDetailTab tab = open(0);
		final CooperationDetailActivity detail = (CooperationDetailActivity) tab.getLocalActivityManager().getActivity("dispatch_apply");
		final TextView submit = (TextView) detail.findViewById(R.id.btn_submit);
		// Waits for the button to become visible, so the first tap signs for the task.
		StartPath.await(() -> submit.getVisibility() == View.VISIBLE);
		submit.performClick();
		StartPath.await(() -> "提交意见".equals(submit.getText().toString()));
		// With no opinion typed, submit only toasts; the screen stays open and starts nothing.
		submit.performClick();
		assertEquals("请填写办理意见", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
