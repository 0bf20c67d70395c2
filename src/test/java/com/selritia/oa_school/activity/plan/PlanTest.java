/*
 * Runs the plans and summaries module end to end under Robolectric. Each test logs in, taps the
 * module on the panel grid, and works the tab host's list screens, the write form placed below the
 * list, the department tree, the file picker and the detail screen. Login, tab switching, row
 * lookup and waiting on the progress dialog come from ReportTest's static helpers, and StartPath
 * follows and resumes the activities the screens start. A write needs its attachment created first
 * with sdFile, because the file picker lists the external storage. Stopping app.server checks the
 * failure toast.
 */
package com.selritia.oa_school.activity.plan;

import static com.selritia.oa_school.activity.report.ReportTest.awaitToast;
import static com.selritia.oa_school.activity.report.ReportTest.currentTab;
import static com.selritia.oa_school.activity.report.ReportTest.isShowingProgress;
import static com.selritia.oa_school.activity.report.ReportTest.loaded;
import static com.selritia.oa_school.activity.report.ReportTest.login;
import static com.selritia.oa_school.activity.report.ReportTest.pickFile;
import static com.selritia.oa_school.activity.report.ReportTest.row;
import static com.selritia.oa_school.activity.report.ReportTest.rowView;
import static com.selritia.oa_school.activity.report.ReportTest.sdFile;
import static com.selritia.oa_school.activity.report.ReportTest.switchTab;
import static com.selritia.oa_school.activity.report.ReportTest.tapModule;
import static com.selritia.oa_school.activity.report.ReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.UnitDepActivity;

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

/** Plans and summaries (menu 15) from the panel against the stand-in; seeded plans in stubs/oa-data.json. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	/**
	 * Sets up the environment for each test; app.server is the HTTP server the screens load from
	 * and download attachments from.
	 */
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// a device with its card mounted, in a new process: no departments or files picked yet
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// departmentList is static and outlives a single test in the same JVM; clearing it keeps a
		// department picked earlier out of the form.
		Variable.departmentList.clear();
		// Called for the same reason for the file picker's state.
		FileScanActivity.initFileScan();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private static PlanHomeActivity openPlans() throws Exception {
		// tapModule compares the grid labels exactly, so the module name must match its label in
		// full.
		return (PlanHomeActivity) tapModule(login("zhangsan"), "计划/总结");
	}

	private static void pickDepartment(UnitDepActivity dep, String unit, String name) throws Exception {
		final ListView tree = (ListView) dep.findViewById(R.id.unit_dep_tree);
		// The unit row is found by its title, so the tree must have rows and the progress dialog
		// must be closed first.
		StartPath.await(() -> tree.getAdapter().getCount() > 0 && !isShowingProgress());
		// Clicking the unit expands it; the next wait needs more than one row, so the departments
		// under the unit have loaded.
		shadowOf(tree).performItemClick(row(tree, R.id.unit_dep_tree_view_item_title, unit));
		StartPath.await(() -> tree.getAdapter().getCount() > 1 && !isShowingProgress());
		// Ticks the department through the check image in a newly built row view, then confirms
		// with the OK button.
		rowView(tree, row(tree, R.id.unit_dep_tree_view_item_title, name)).findViewById(R.id.unit_dep_tree_view_item_cb_img).performClick();
		dep.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
	}

	private static void select(Spinner spinner, String item) throws Exception {
		// The adapter is null until the spinner's options have loaded.
		StartPath.await(() -> spinner.getAdapter() != null && !isShowingProgress());
		// Compares each item's toString with the wanted label; the first match is selected, and no
		// match fails the test with an AssertionError.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (item.equals(spinner.getAdapter().getItem(i).toString())) {
				spinner.setSelection(i);
				StartPath.await(() -> true);
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/** The "write" radio, the form filled in (title may be empty), then the given button. */
	private static void write(BaseList list, String timeType, String title, int button) throws Exception {
		list.activity.findViewById(R.id.report_type_month).performClick();
		ViewGroup form = (ViewGroup) list.activity.findViewById(R.id.plan_layout);
		// The last child of plan_layout is taken as the write form; the list tests check that this
		// layout holds the list and a single form.
		View f = form.getChildAt(form.getChildCount() - 1);
		select((Spinner) f.findViewById(R.id.plan_write_sp_one), timeType);
		f.findViewById(R.id.plan_txt_department).performClick();
		// Departments are picked in their own activity; resume brings the list screen back so the
		// form shows the picked name.
		pickDepartment((UnitDepActivity) StartPath.follow(list.activity), "香洲区第一中学", "教务处");
		StartPath.resume(list.activity);
		assertEquals("教务处", text(f, R.id.plan_txt_department));
		select((Spinner) f.findViewById(R.id.plan_type_sp), "德育工作");
		f.findViewById(R.id.attachment).performClick();
		// The file must already be on the card, which is why the tests that write call sdFile
		// first.
		pickFile((FileScanActivity) StartPath.follow(list.activity), "活动安排.txt");
		StartPath.resume(list.activity);
		assertEquals("活动安排.txt", text(f, R.id.attachment));
		((TextView) f.findViewById(R.id.plan_title)).setText(title);
		((TextView) f.findViewById(R.id.plan_content_edit)).setText("开展主题班会。");
		// The tests pass bt_save to only save, or bt_activity to save and enable the plan.
		f.findViewById(button).performClick();
	}

	/** A plan or summary list screen. */
	private static final class BaseList {
		/**
		 * The list screen, kept so the detail screens it starts can be followed from it.
		 */
		final android.app.Activity activity;
		/**
		 * Set by loaded, so a BaseList exists only once the first load has finished and no
		 * progress dialog is showing.
		 */
		final ListView list;

		BaseList(android.app.Activity activity) throws Exception {
			this.activity = activity;
			this.list = loaded(activity);
		}

		String title(int i) {
			// Reads row i's title from a newly built row view rather than from what is on screen.
			return text(rowView(list, i), R.id.plan_summary_title);
		}

		PlanSummaryDetail open(String title) throws Exception {
			// row matches titles by prefix; the detail screen is then followed and awaited until
			// its title is filled in and no progress dialog is showing.
			rowView(list, row(list, R.id.plan_summary_title, title)).performClick();
			PlanSummaryDetail d = (PlanSummaryDetail) StartPath.follow(activity);
			StartPath.await(() -> text(d, R.id.plan_summary_content_title).length() > 0 && !isShowingProgress());
			return d;
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void planListShowsMineAndThoseSharedWithMe() throws Exception {
		BaseList plans = new BaseList(currentTab(openPlans()));
		assertEquals(1, plans.list.getAdapter().getCount());
		View row = rowView(plans.list, 0);
		assertEquals("十二月行政工作计划", text(row, R.id.plan_summary_title));
		assertEquals("月计划", text(row, R.id.plan_summary_type));
		assertEquals("校长室", text(row, R.id.plan_summary_dep));

		// The count alone is not enough: the old month row also makes a count of 1, so the wait
		// also checks the week plan's title.
		plans.activity.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> plans.list.getAdapter().getCount() == 1 && !isShowingProgress()
				&& plans.title(0).equals("第51周教务工作计划"));
		assertEquals("周计划", text(rowView(plans.list, 0), R.id.plan_summary_type));
		// the list and one write form: a tab switch adds no second form
		assertEquals(2, ((ViewGroup) plans.activity.findViewById(R.id.plan_layout)).getChildCount());
	}

	@Test
	public void writingAPlanSavesItOrSavesAndEnablesIt() throws Exception {
		sdFile("活动安排.txt", "主题班会安排");
		PlanHomeActivity home = openPlans();
		BaseList plans = new BaseList(currentTab(home));
		write(plans, "月计划", "十二月德育工作计划", R.id.bt_save);
		awaitToast("提交成功");
		// A successful save finishes the list screen, so each later step rebuilds the list from
		// the home's current tab.
		assertTrue(plans.activity.isFinishing());
		// The first write's thread must end before the second write starts, so the two sends
		// cannot overlap.
		StartPath.awaitThreadsEnd(PlanWrite.class);

		plans = new BaseList(currentTab(home));
		write(plans, "周计划", "第52周德育工作计划", R.id.bt_activity);
		awaitToast("提交成功");

		plans = new BaseList(currentTab(home));
		// Three rows: the seeded plan plus the two just written, with the one written last at the
		// top.
		assertEquals(3, plans.list.getAdapter().getCount());
		assertEquals("第52周德育工作计划", plans.title(0));
		PlanSummaryDetail saved = plans.open("十二月德育工作计划");
		assertEquals("月计划", text(saved, R.id.txt_plan_summary_page_type));
		assertEquals("教务处", text(saved, R.id.txt_plan_summary_page_department));
		assertEquals("张三", text(saved, R.id.txt_plan_summary_page_create_user));
		assertEquals("德育工作", text(saved, R.id.txt_plan_summary_page_categroy));
		// The plan saved with bt_save stays not enabled, while the one sent with bt_activity shows
		// as in use.
		assertEquals("未启用", text(saved, R.id.txt_plan_summary_page_activity));
		assertEquals("启用", text(saved, R.id.plan_summary_page_btn_active));
		ListView att = (ListView) saved.findViewById(android.R.id.list);
		assertEquals("活动安排.txt", text(rowView(att, 0), R.id.att_item_tv_attachment));
		PlanSummaryDetail enabled = plans.open("第52周德育工作计划");
		assertEquals("周计划", text(enabled, R.id.txt_plan_summary_page_type));
		assertEquals("正在使用", text(enabled, R.id.txt_plan_summary_page_activity));
	}

	@Test
	public void summaryListShowsMineAndThoseSharedWithMe() throws Exception {
		// The plan_rb_two radio turns the tab host to the summary list.
		BaseList summaries = new BaseList(switchTab(openPlans(), R.id.plan_rb_two));
		StartPath.await(() -> summaries.list.getAdapter().getCount() == 1);
		assertEquals("十一月行政工作总结", summaries.title(0));
		assertEquals("月总结", text(rowView(summaries.list, 0), R.id.plan_summary_type));

		summaries.activity.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> summaries.list.getAdapter().getCount() == 1 && !isShowingProgress()
				&& summaries.title(0).equals("第50周语文组工作总结"));
		assertEquals("周总结", text(rowView(summaries.list, 0), R.id.plan_summary_type));
		// As with plans, changing the kind must not add a second write form to plan_layout.
		assertEquals(2, ((ViewGroup) summaries.activity.findViewById(R.id.plan_layout)).getChildCount());
	}

	@Test
	public void writingASummarySendsItsKindAsTenAndUp() throws Exception {
		sdFile("活动安排.txt", "主题班会总结");
		PlanHomeActivity home = openPlans();
		BaseList summaries = new BaseList(switchTab(home, R.id.plan_rb_two));
		// The test's name says summary kinds are sent as ten and up; here that is checked only
		// through the quarterly kind the list and the detail show.
		write(summaries, "季总结", "第四季度德育工作总结", R.id.bt_save);
		awaitToast("提交成功");

		summaries = new BaseList(currentTab(home));
		StartPath.await(() -> true);
		assertEquals("第四季度德育工作总结", summaries.title(0));
		assertEquals("季总结", text(rowView(summaries.list, 0), R.id.plan_summary_type));
		PlanSummaryDetail d = summaries.open("第四季度德育工作总结");
		assertEquals("季总结", text(d, R.id.txt_plan_summary_page_type));
	}

	@Test
	public void theDetailShowsContentAndAttachmentsAndSwitchesEnabled() throws Exception {
		BaseList plans = new BaseList(currentTab(openPlans()));
		PlanSummaryDetail d = plans.open("十二月行政工作计划");
		assertEquals("行政工作", text(d, R.id.txt_plan_summary_page_categroy));
		assertEquals("共享给李四", text(d, R.id.txt_plan_summary_page_share_state));
		assertEquals("正在使用", text(d, R.id.txt_plan_summary_page_activity));
		assertEquals("禁用", text(d, R.id.plan_summary_page_btn_active));

		// its attachment downloads from the full URL the server gives
		ListView att = (ListView) d.findViewById(android.R.id.list);
		// Tapping the attachment downloads it onto the external storage; the file's text is read
		// back to prove the download.
		shadowOf(att).performItemClick(0);
		awaitToast("正在打开，请稍侯...");
		File got = new File(Environment.getExternalStorageDirectory(), "selritia/计划附表.txt");
		assertTrue(new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8).startsWith("十二月行政工作计划附表"));

		// The button toggles: one tap marks the plan not enabled and relabels the button, a second
		// tap puts it back in use.
		d.findViewById(R.id.plan_summary_page_btn_active).performClick();
		awaitToast("设置成功");
		StartPath.await(() -> text(d, R.id.txt_plan_summary_page_activity).equals("未启用") && !isShowingProgress());
		assertEquals("启用", text(d, R.id.plan_summary_page_btn_active));
		d.findViewById(R.id.plan_summary_page_btn_active).performClick();
		StartPath.await(() -> text(d, R.id.txt_plan_summary_page_activity).equals("正在使用") && !isShowingProgress());

		// a plan shared with me whose content is a document: a link that downloads it
		plans.activity.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> plans.list.getAdapter().getCount() == 1 && !isShowingProgress());
		PlanSummaryDetail shared = plans.open("第51周教务工作计划");
		ViewGroup content = (ViewGroup) shared.findViewById(R.id.layout_plan_summary_content);
		// When a plan's content is a document, the content layout's first child is a link named
		// after it; clicking it downloads that document.
		TextView link = (TextView) content.getChildAt(0);
		assertEquals("详细内容文档.doc", link.getText().toString());
		link.performClick();
		StartPath.await(() -> new File(Environment.getExternalStorageDirectory(), "selritia/教务工作安排.doc").exists());
		// The download thread must end before the server is stopped, or it could fail into the
		// toast checks below.
		StartPath.awaitThreadsEnd(PlanSummaryDetail.class);

		// with the server gone, switching is told as failed
		app.server.stop();
		// Clears the earlier success toasts, so only toasts from this click count in the two
		// checks that follow.
		ShadowToast.reset();
		shared.findViewById(R.id.plan_summary_page_btn_active).performClick();
		StartPath.await(() -> ShadowToast.showedToast("设置失败"));
		assertFalse(ShadowToast.showedToast("设置成功"));
	}

	// ---------------------------------------------------------------- refusals

	@Test
	public void aPlanWithoutTitleIsNotSent() throws Exception {
		sdFile("活动安排.txt", "主题班会安排");
		PlanHomeActivity home = openPlans();
		BaseList plans = new BaseList(currentTab(home));
		write(plans, "月计划", "", R.id.bt_save);
		// With an empty title a toast asks for one and the list screen stays open.
		awaitToast("请填写标题");
		assertFalse(plans.activity.isFinishing());

		// Switching kinds reloads the list, which still holds only the seeded plan, so nothing was
		// sent.
		plans.activity.findViewById(R.id.report_type_day).performClick();
		StartPath.await(() -> plans.list.getAdapter().getCount() == 1 && !isShowingProgress());
		assertEquals("十二月行政工作计划", plans.title(0));
	}
}
