/*
 * Drives the office workflow module end to end under Robolectric. Each test logs in through
 * StartPath, opens the module from the panel grid, then moves between the apply, pending and
 * search tabs and the screens they start, checking list rows, toasts, dialogs and the HTML loaded
 * into web views. The private helpers mirror user steps: StartPath.follow takes the next started
 * activity, and StartPath.await polls until asynchronous loads settle. setUp clears the static
 * picker and transactor state so no selection leaks between tests, and tearDown deletes files
 * uploaded under the workflow upload directory. Several tests chain logins of different users, so
 * flow state changed by one user is what the next login sees.
 */
package com.selritia.oa_school.activity.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.workflow.SysDataList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/** Office workflow (办公流程, menu 14) from the panel, against the stand-in. stubs/oa-data.json
 *  "workflow": forms 设备采购申请 (采购类; 填写申请 -> 部门审核 by 李四 -> 校长审批 by 张三 or 王五, an
 *  end node) and 请假申请 (人事类); flow 1 教学设备采购审批, applied for by 张三, is pending for 李四
 *  at 部门审核 with one attachment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class WorkflowTest {
	// Title of the flow already pending for the department reviewer; tests find its row in the
	// pending and search lists by this text.
	private static final String FLOW1 = "教学设备采购审批";
	// JUnit builds a new test instance per test, so each test gets its own StartPath for setup and
	// teardown.
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// spinners tell their listener of a selection on layout, as on a device (an empty spinner never)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// pickFile writes into the external storage directory and the attachment test reads a
		// download from it, so storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: nothing picked yet
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		// These lists are static, so without clearing they would carry picks from an earlier test
		// in the same JVM into the next.
		Variable.userList.clear();
		Global.transactNames.clear();
		Global.transactIds.clear();
	}

	@After
	public void tearDown() throws Exception {
		app.tearDown();
		// Cleared so the real spinner selection behaviour does not leak into other test classes
		// run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// A relative path, resolved against the working directory; the submit test checks that an
		// attachment lands below it.
		Path uploads = Paths.get("stubs/files/upload/workflow");
		if (Files.exists(uploads))
			try (Stream<Path> files = Files.walk(uploads)) {
				// Reverse order puts deeper paths before their parents, so files go before the
				// directories holding them, and File.delete can remove each directory once it is
				// empty, the upload root included.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	// ---------------------------------------------------------------- steps a user takes

	private PanelActivity login(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		// On a first start the login screen may first open the system choice screen; only then is
		// a region and school chosen before logging in.
		Intent next = shadowOf(login).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(SysSetActivityNew2.class.getName())) {
			StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
			// Resuming hands the system choice back to the login screen before credentials are
			// entered.
			StartPath.resume(login);
		}
		StartPath.login(login, user, password);
		// Login completes asynchronously, and the panel is started only once the login screen
		// finishes.
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	/** Taps 办公流程 on the panel. */
	private static WorkFlowActivity open(PanelActivity panel) throws Exception {
		// Grid positions are zero-based, so 13 is the fourteenth cell.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(13);
		return (WorkFlowActivity) StartPath.follow(panel);
	}

	private static Activity current(Activity host) {
		// The workflow screen and the flow tab screen are ActivityGroups; what a tab shows is the
		// current child activity of their local activity manager.
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps one of the bottom tabs and waits for its list to hold the rows. */
	private static ListView tabList(Activity host, int radio, final int rows) throws Exception {
		host.findViewById(radio).performClick();
		// Looked up after the click, because switching tabs replaces the current child activity
		// and with it the list.
		final ListView lv = (ListView) current(host).findViewById(android.R.id.list);
		// Both checks are needed: the adapter is set only once the load returns, and a rows value
		// of 0 waits for a loaded but empty list.
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		// Passing no convertView makes the adapter build a fresh row on each call, so every read
		// sees current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int find(ListView lv, int id, String text) {
		// Gathers every text passed over so a failure lists what the rows did hold, for example
		// "no row X in [A] [B]".
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text(row(lv, i), id).equals(text))
				return i;
			rows.append(" [").append(text(row(lv, i), id)).append("]");
		}
		throw new AssertionError("no row " + text + " in" + rows);
	}

	/** Clicks and waits for the toast. */
	private static void click(View v, final String toast) throws Exception {
		// Clearing first keeps an earlier toast with the same text from satisfying the wait.
		ShadowToast.reset();
		v.performClick();
		try {
			StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Replaces the timeout with the text actually shown, or null when no toast appeared.
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The create screen of the form named, from the apply tab. */
	private static WorkFlowApplyCreateActivity createScreen(WorkFlowActivity wf, String form) throws Exception {
		final ListView forms = (ListView) current(wf).findViewById(android.R.id.list);
		// Both forms of the default type must be listed before searching by name.
		StartPath.await(() -> forms.getAdapter().getCount() == 2);
		shadowOf(forms).performItemClick(find(forms, R.id.workflow_apply_item_name, form));
		// The list's context is the apply child activity, which is the one that starts the create
		// screen.
		final WorkFlowApplyCreateActivity c = (WorkFlowApplyCreateActivity) StartPath.follow((Activity) forms.getContext());
		// A filled job spinner marks the create screen's data as loaded.
		StartPath.await(() -> ((Spinner) c.findViewById(R.id.workflow_job_spinner)).getAdapter() != null);
		return c;
	}

	/** Creates the flow with its title; the form screen, drawn. */
	private static WorkFlowApplyWriteActivity create(WorkFlowApplyCreateActivity c, String title) throws Exception {
		((TextView) c.findViewById(R.id.workflow_title)).setText(title);
		c.findViewById(R.id.btn_create).performClick();
		final WorkFlowApplyWriteActivity w = (WorkFlowApplyWriteActivity) StartPath.follow(c);
		// Form fields are drawn asynchronously; the submit button exists only once drawing is
		// done.
		StartPath.await(() -> w.findViewById(R.id.btn_submit) != null);
		return w;
	}

	/** The form field at the position (in the form's order). */
	private static View field(Activity w, int position) {
		// Child index matches the form's field order; the purchase form has fourteen, indices 0 to
		// 13.
		return ((ViewGroup) w.findViewById(R.id.linearLayout)).getChildAt(position);
	}

	private static EditText edit(Activity w, int position) {
		return (EditText) field(w, position).findViewById(R.id.et);
	}

	/** Types into a text field and leaves it, as its rule is checked then. */
	private static EditText type(Activity w, int position, String text) {
		EditText et = edit(w, position);
		et.setText(text);
		// Only fields with a focus listener check their rule, and they do it on losing focus, so
		// calling it with false stands for the user leaving the field.
		if (et.getOnFocusChangeListener() != null)
			et.getOnFocusChangeListener().onFocusChange(et, false);
		return et;
	}

	/** Opens the system picker of a field, taps the row named and confirms. */
	private static void pick(Activity w, int position, String name) throws Exception {
		// Tapping a picker field starts the system data list instead of taking typed text.
		edit(w, position).performClick();
		final SysDataList list = (SysDataList) StartPath.follow(w);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		int at = -1;
		// The loop condition also stops at the first match, so a repeated name picks its earliest
		// row.
		for (int i = 0; i < lv.getAdapter().getCount() && at < 0; i++)
			if (name.equals(text(row(lv, i), R.id.textView)))
				at = i;
		assertTrue(name + " listed", at >= 0);
		// The row's position serves as its id too.
		lv.performItemClick(row(lv, at), at, at);
		list.findViewById(R.id.user_select_summit).performClick();
		assertTrue(list.isFinishing());
		// Resuming delivers the picker's result; idling the main looper lets posted work write it
		// into the field.
		StartPath.resume(w);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the user named in the user picker that the screen opened. */
	private static void pickUser(Activity from, final String name) throws Exception {
		final UserSelectActivity pick = (UserSelectActivity) StartPath.follow(from);
		final ListView lv = pick.getListView();
		StartPath.await(() -> lv.getAdapter().getCount() > 0); // the list shows before the search
		pick.findViewById(R.id.user_select_search).performClick();
		final ViewGroup bar = (ViewGroup) pick.findViewById(R.id.user_select_search_bar_lay);
		((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText(name);
		bar.findViewById(R.id.user_select_search).performClick();
		// The search must narrow the list to exactly one row carrying the name before it is
		// tapped.
		StartPath.await(() -> lv.getAdapter().getCount() == 1 && text(row(lv, 0), R.id.user_select_item_name).equals(name));
		lv.performItemClick(row(lv, 0), 0, 0);
		pick.findViewById(R.id.user_select_summit).performClick();
		assertTrue(pick.isFinishing());
		// Tab children are not built by StartPath, so the screen is resumed directly through
		// Instrumentation rather than through StartPath.resume.
		if (isTab(from))
			new android.app.Instrumentation().callActivityOnResume(from);
		else
			StartPath.resume(from);
	}

	/** A screen shown inside a tab (built by TabShadows, not by StartPath). */
	private static boolean isTab(Activity a) {
		// Of the screens that open the user picker in these tests, only the process list lives
		// inside a tab.
		return a instanceof WorkFlowTransactProcessActivity;
	}

	/** A file on the sd card, picked in the picker the screen opened. */
	private static void pickFile(Activity from, String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// The file is written before the picker opens so its directory listing includes it.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		Activity scan = StartPath.follow(from);
		ListView lv = ((android.app.ListActivity) scan).getListView();
		shadowOf(lv).performItemClick(find(lv, R.id.file_scan_item_text, name));
		// Tapping a file closes the picker at once; there is no confirm button.
		assertTrue(scan.isFinishing());
		StartPath.resume(from);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a flow from a list: its tab screen on the info tab, with its form loaded. */
	private static WorkFlowTransactTab openRow(ListView lv, int position) throws Exception {
		shadowOf(lv).performItemClick(position);
		WorkFlowTransactTab t = (WorkFlowTransactTab) StartPath.follow((Activity) lv.getContext());
		final WebView web = (WebView) current(t).findViewById(R.id.wevView_content);
		// The form arrives as HTML through loadDataWithBaseURL; a recorded load means the flow's
		// form has been fetched.
		StartPath.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return t;
	}

	/** The pending flow with the title, opened. */
	private static WorkFlowTransactInfoActivity pendingFlow(WorkFlowActivity wf, int rows, String title) throws Exception {
		ListView pending = tabList(wf, R.id.mail_rb_send, rows);
		// The R.id.mail_rb_send tab holds the pending list here; the opened tab screen starts on
		// its info child.
		return (WorkFlowTransactInfoActivity) current(openRow(pending, find(pending, R.id.workflow_pending_item_title, title)));
	}

	/** Opens the handling drawer and chooses the action (0 正常办理 ... 4 删除). */
	private static void action(final WorkFlowTransactInfoActivity info, int action) throws Exception {
		SlidingDrawer drawer = (SlidingDrawer) info.findViewById(R.id.slidingDrawer);
		// The handling drawer must be shown for a flow the user may handle.
		assertEquals(View.VISIBLE, drawer.getVisibility());
		drawer.open();
		Spinner actions = (Spinner) info.findViewById(R.id.flow_action);
		actions.setSelection(action);
		shadowOf(Looper.getMainLooper()).idle();
		final ViewGroup content = (ViewGroup) info.findViewById(R.id.transact_content);
		// Each action fills transact_content with exactly one view of its own inputs, which
		// signals the choice took effect.
		StartPath.await(() -> content.getChildCount() == 1);
	}

	/** Returns, voids or deletes (action 1-4) with the reason; the screen closes. */
	private static void act(final WorkFlowTransactInfoActivity info, int action, String reason) throws Exception {
		action(info, action);
		((TextView) info.findViewById(R.id.flow_explain)).setText(reason);
		// Actions 1 to 4 confirm with the second button; normal handling uses
		// flow_content_ok_first.
		info.findViewById(R.id.flow_content_ok_second).performClick();
		StartPath.await(() -> info.isFinishing());
	}

	/** The search tab's row of the flow: its status text, or null when it is not listed. */
	private static String searchState(WorkFlowActivity wf, int rows, String title) throws Exception {
		ListView search = tabList(wf, R.id.mail_rb_write, rows);
		// Scans only the expected number of rows and returns null when none matches, as after a
		// deletion.
		for (int i = 0; i < rows; i++)
			if (title.equals(text(row(search, i), R.id.workflow_search_more_item_title)))
				return text(row(search, i), R.id.workflow_search_more_item_state);
		return null;
	}

	/** The process tab's rows as "node 办理人 opinion/comment [urge?][change?]". */
	private static String process(WorkFlowTransactTab t) throws Exception {
		// The fourth tab radio button switches to the process child activity.
		t.findViewById(R.id.dispatch_detail_tab_rb4).performClick();
		final ListView lv = ((WorkFlowTransactProcessActivity) current(t)).getListView();
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		// Idling lets posted work on the rows run before their texts and listeners are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			sb.append(text(r, R.id.workflow_transact_process_node)).append(' ')
					.append(text(r, R.id.workflow_transact_process_transactor)).append(' ')
					.append(text(r, R.id.workflow_transact_process_transactopinion)).append('/')
					.append(text(r, R.id.workflow_transact_process_comment))
					.append(r.findViewById(R.id.workflow_transact_process_urge).hasOnClickListeners() ? " 可催办" : "")
					.append(r.findViewById(R.id.workflow_transact_process_change).hasOnClickListeners() ? " 可换人" : "")
					.append('\n');
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void applyTabListsTheFormsOfTheChosenType() throws Exception {
		// Logs in as the applicant, who sees the apply tab first.
		WorkFlowActivity wf = open(login("zhangsan", "123456"));
		final WorkFlowApplyActivity apply = (WorkFlowApplyActivity) current(wf);
		final ListView forms = apply.getListView();
		StartPath.await(() -> forms.getAdapter().getCount() == 2);
		assertEquals("设备采购申请", text(row(forms, 0), R.id.workflow_apply_item_name));
		assertEquals("请假申请", text(row(forms, 1), R.id.workflow_apply_item_name));
		final Spinner types = (Spinner) apply.findViewById(R.id.workflow_apply_content_spinner);
		// The type spinner holds three entries; choosing index 2 filters the forms down to the one
		// of that type.
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("人事类", types.getAdapter().getItem(2));
		types.setSelection(2);
		// Changing the type reloads the list, which then holds the single matching form.
		StartPath.await(() -> forms.getAdapter().getCount() == 1);
		assertEquals("请假申请", text(row(forms, 0), R.id.workflow_apply_item_name));
	}

	@Test
	public void aNewFlowIsFilledInAndSubmittedToTheNextNodesHandler() throws Exception {
		WorkFlowActivity wf = open(login("zhangsan", "123456"));
		WorkFlowApplyCreateActivity c = createScreen(wf, "设备采购申请");
		assertEquals("设备采购申请", text(c.getWindow().getDecorView(), R.id.workflow_name));
		((Spinner) c.findViewById(R.id.workflow_priority_spinner)).setSelection(1);
		assertEquals("校长", ((Spinner) c.findViewById(R.id.workflow_job_spinner)).getSelectedItem());
		final WorkFlowApplyWriteActivity w = create(c, "多媒体教室投影仪采购");
		// Fourteen fields; the steps below fill indices 0 to 13.
		assertEquals(14, ((ViewGroup) w.findViewById(R.id.linearLayout)).getChildCount());
		type(w, 0, "投影仪老化");
		type(w, 1, "TY_2027");
		type(w, 2, "2");
		type(w, 3, "4500.5");
		type(w, 4, "zhangsan@school.example");
		type(w, 5, "http://shop.example/projector");
		// the date from its picker
		edit(w, 6).performClick();
		// The date field opens an AlertDialog; DatePicker months are zero-based, so month 0
		// appears as 1 in the field text.
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit(w, 6).getText().toString().startsWith("2027-1-15"));
		// 采购类别 from its drop-down
		edit(w, 7).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The first choice shows as its label in the field, while the form data later carries its
		// id, 1.
		shadowOf(list).clickOnItem(0);
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("教学设备", edit(w, 7).getText().toString());
		// people, unit, job and rank pickers
		pick(w, 9, "李四");
		assertEquals("李四", edit(w, 9).getText().toString());
		pick(w, 10, "香洲区第一中学");
		pick(w, 11, "语文教师");
		pick(w, 12, "中层干部");
		assertEquals("中层干部", edit(w, 12).getText().toString());
		// the quotation file
		edit(w, 13).performClick();
		pickFile(w, "quote.txt", "报价 4500 元");
		assertEquals("quote.txt", edit(w, 13).getText().toString());

		w.findViewById(R.id.btn_submit).performClick();
		// Submitting waits for the server before starting the completion screen.
		StartPath.await(() -> shadowOf(w).peekNextStartedActivity() != null);
		final WorkFlowApplyCompleteActivity done = (WorkFlowApplyCompleteActivity) StartPath.follow(w);
		final Spinner next = (Spinner) done.findViewById(R.id.workflow_nextnode_spinner);
		// The purchase form offers one next node after its first step.
		StartPath.await(() -> next.getAdapter().getCount() == 1);
		assertEquals("部门审核", next.getAdapter().getItem(0));
		// The handler button opens the user picker, which pickUser completes.
		done.findViewById(R.id.workflow_content_select).performClick();
		pickUser(done, "李四");
		done.findViewById(R.id.workflow_attachment).performClick();
		pickFile(done, "spec.txt", "投影仪参数");
		assertEquals("spec.txt", text(done.getWindow().getDecorView(), R.id.workflow_attachment));
		// Only the success toast confirms the submission.
		click(done.findViewById(R.id.btn_submit), "提交成功");

		// 李四 finds it pending, the values in its form and the file among its attachments
		WorkFlowActivity lisi = open(login("lisi", "123456"));
		// Two pending rows: the flow seeded for this reviewer and the one just sent.
		ListView pending = tabList(lisi, R.id.mail_rb_send, 2);
		View r = row(pending, find(pending, R.id.workflow_pending_item_title, "多媒体教室投影仪采购"));
		assertEquals("张三", text(r, R.id.workflow_pending_item_applyUser));
		assertEquals("普通", text(r, R.id.workflow_pending_item_state));
		WorkFlowTransactTab t = openRow(pending, find(pending, R.id.workflow_pending_item_title, "多媒体教室投影仪采购"));
		// The flow's form is rendered as HTML; typed text appears as entered, picker values as
		// ids.
		String html = shadowOf((WebView) current(t).findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL().data;
		// text as typed; pickers and the drop-down send their ids
		assertTrue(html, html.contains("申请事由：投影仪老化") && html.contains("设备编号：TY_2027") && html.contains("数量：2")
				&& html.contains("采购类别：1") && html.contains("验收人：2") && html.contains("使用单位：1"));
		// The completion screen's attachment is uploaded below the directory that tearDown
		// removes.
		assertTrue(new File("stubs/files/upload/workflow/3/spec.txt").exists());
	}

	@Test
	public void aPendingFlowShowsItsFormAsHtmlFullScreenAndItsAttachment() throws Exception {
		WorkFlowActivity wf = open(login("lisi", "123456"));
		// Before any test changes, only the seeded flow is pending for the reviewer.
		ListView pending = tabList(wf, R.id.mail_rb_send, 1);
		assertEquals("张三", text(row(pending, 0), R.id.workflow_pending_item_applyUser));
		WorkFlowTransactTab t = openRow(pending, 0);
		final WorkFlowTransactInfoActivity info = (WorkFlowTransactInfoActivity) current(t);
		assertEquals(FLOW1, text(info.getWindow().getDecorView(), R.id.workflow_title));
		String html = shadowOf((WebView) info.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL().data;
		// The absence of an opening brace shows no template markup is left in the rendered form.
		assertTrue(html, html.contains("申请事由：物理实验室示波器更新") && html.contains("数量：6") && !html.contains("{"));
		// full screen
		info.findViewById(R.id.img_form_detail).performClick();
		// The full-screen view's first child is a web view loaded with the same HTML.
		Activity full = StartPath.follow(info);
		WebView big = (WebView) ((ViewGroup) full.findViewById(R.id.workflow_transact_formdetail)).getChildAt(0);
		assertEquals(html, shadowOf(big).getLastLoadDataWithBaseURL().data);
		// the attachment, downloaded and opened
		final View look = info.findViewById(R.id.workflow_transact_process_item_lookattachment);
		// The attachment button becomes visible only once the flow's attachments are loaded.
		StartPath.await(() -> look.getVisibility() == View.VISIBLE);
		look.performClick();
		final WorkFlowTransactAttachmentActivity atts = (WorkFlowTransactAttachmentActivity) StartPath.follow(info);
		StartPath.await(() -> atts.getListView().getAdapter().getCount() == 1);
		assertEquals("报价单.txt", text(row(atts.getListView(), 0), R.id.workflow_transact_attachment_item_personname));
		shadowOf(atts.getListView()).performItemClick(0);
		final Intent[] view = new Intent[1];
		// getNextStartedActivity consumes the intent; the one-element array lets the lambda keep
		// it once the download finishes and the viewer starts.
		StartPath.await(() -> (view[0] = shadowOf(atts).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The download is saved under the selritia folder of external storage before being opened.
		File saved = new File(Environment.getExternalStorageDirectory(), "selritia/报价单.txt");
		assertEquals("示波器报价：每台 3200 元。\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void handlingPassesItToTheChosenHandlerAndTheEndNodeFinishesIt() throws Exception {
		final WorkFlowTransactInfoActivity info = pendingFlow(open(login("lisi", "123456")), 1, FLOW1);
		// Action 0 is normal handling, which asks for a next node and handler.
		action(info, 0);
		// the default next node and its handlers from the server
		final Spinner handlers = (Spinner) info.findViewById(R.id.flow_transactor_spinner);
		// The next node's two handlers come from the server; index 1 is chosen.
		StartPath.await(() -> handlers.getAdapter().getCount() == 2);
		assertEquals("校长审批", text(info.getWindow().getDecorView(), R.id.flow_nextnode_textView));
		assertEquals("王五", handlers.getAdapter().getItem(1));
		handlers.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Normal handling confirms with the first button, which closes the screen.
		info.findViewById(R.id.flow_content_ok_first).performClick();
		StartPath.await(() -> info.isFinishing());

		// 王五 handles it at the end node: no next node or handler to choose
		final WorkFlowTransactInfoActivity end = pendingFlow(open(login("wangwu", "abc123")), 2, FLOW1);
		action(end, 0);
		// At the end node the next-node section is hidden rather than filled.
		StartPath.await(() -> end.findViewById(R.id.linearLayout_nextnode).getVisibility() == View.GONE);
		end.findViewById(R.id.flow_content_ok_first).performClick();
		StartPath.await(() -> end.isFinishing());

		WorkFlowActivity zhangsan = open(login("zhangsan", "123456"));
		// The applicant's search tab lists two flows, and this one now reads as archived.
		assertEquals("归档", searchState(zhangsan, 2, FLOW1));
		// Opens row 1, which relies on the search list's order placing this flow second.
		WorkFlowTransactTab t = openRow((ListView) current(zhangsan).findViewById(android.R.id.list), 1);
		// One process row per handled step, each approved with normal handling.
		assertEquals("填写申请 张三 同意/正常办理\n部门审核 李四 同意/正常办理\n校长审批 王五 同意/正常办理\n", process(t));
	}

	@Test
	public void aFlowIsReturnedOneLevelOrToItsApplicantVoidedOrDeleted() throws Exception {
		// 王五 returns 实验室耗材采购 to 李四, who sent it
		act(pendingFlow(open(login("wangwu", "abc123")), 1, "实验室耗材采购"), 1, "数量不对");
		// 李四 has it again and returns it to the applicant; he voids 教学设备采购审批
		WorkFlowActivity lisi = open(login("lisi", "123456"));
		// The returned flow is now pending for the reviewer beside the seeded one.
		act(pendingFlow(lisi, 2, "实验室耗材采购"), 2, "请补充预算");
		WorkFlowActivity lisi2 = open(login("lisi", "123456"));
		// A fresh login opens a fresh workflow screen, so the pending list is loaded again.
		act(pendingFlow(lisi2, 1, FLOW1), 3, "重复申请");
		// 张三 sees 教学设备采购审批 voided, and 实验室耗材采购 back at 填写申请; he deletes it
		WorkFlowActivity zhangsan = open(login("zhangsan", "123456"));
		assertEquals("作废", searchState(zhangsan, 2, FLOW1));
		// In the search list the voided flow is at row 0 here.
		WorkFlowTransactTab t = openRow((ListView) current(zhangsan).findViewById(android.R.id.list), 0);
		// Returned steps show an empty opinion and the kind of return joined with its reason; the
		// new applicant step has neither.
		assertEquals("填写申请 张三 同意/正常办理\n部门审核 李四 同意/正常办理\n校长审批 王五 /退回上一级：数量不对\n"
				+ "部门审核 李四 /退回申请人：请补充预算\n填写申请 张三 /\n", process(t));
		// The tab screen is closed before the next login opens another.
		t.finish();
		WorkFlowActivity again = open(login("zhangsan", "123456"));
		// Action 4 deletes the flow and needs no reason.
		act(pendingFlow(again, 1, "实验室耗材采购"), 4, "");
		WorkFlowActivity after = open(login("zhangsan", "123456"));
		// After deletion the search list holds one row and the deleted title is absent.
		assertEquals(null, searchState(after, 1, "实验室耗材采购"));
	}

	@Test
	public void theApplicantUrgesAPendingStepAndGivesItToAnotherHandler() throws Exception {
		WorkFlowActivity wf = open(login("zhangsan", "123456"));
		ListView search = tabList(wf, R.id.mail_rb_write, 2);
		WorkFlowTransactTab t = openRow(search, find(search, R.id.workflow_search_more_item_title, FLOW1));
		// The reviewer's open step offers both urging and a handler change to the applicant.
		assertEquals("填写申请 张三 同意/正常办理\n部门审核 李四 / 可催办 可换人\n", process(t));
		final WorkFlowTransactProcessActivity p = (WorkFlowTransactProcessActivity) current(t);
		// 催办, confirmed
		row(p.getListView(), 1).findViewById(R.id.workflow_transact_process_urge).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Urging asks for confirmation in a dialog before it is sent.
		confirm.findViewById(R.id.btn_yes).performClick();
		// 换人 to 王五
		row(p.getListView(), 1).findViewById(R.id.workflow_transact_process_change).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		change.findViewById(R.id.flow_NewTransactor).performClick();
		// The picker returns to the process list, a tab child, which pickUser resumes directly.
		pickUser(p, "王五");
		// The picked name is written into the open change dialog.
		assertEquals("王五", text(change.getWindow().getDecorView(), R.id.flow_NewTransactor));
		change.findViewById(R.id.btn_ok).performClick();
		final ListView steps = p.getListView();
		// After confirming, the list reloads and step 1 shows the new handler.
		StartPath.await(() -> "王五".equals(text(row(steps, 1), R.id.workflow_transact_process_transactor)));

		// 王五 has it, urged; 李四 no longer
		WorkFlowActivity wangwu = open(login("wangwu", "abc123"));
		ListView pending = tabList(wangwu, R.id.mail_rb_send, 2);
		// The new handler's pending row shows the flow as urged.
		assertEquals("催办", text(row(pending, find(pending, R.id.workflow_pending_item_title, FLOW1)), R.id.workflow_pending_item_state));
		// A wait for zero rows shows the previous handler no longer has anything pending.
		tabList(open(login("lisi", "123456")), R.id.mail_rb_send, 0);
	}

	@Test
	public void aHandlerChangeGoesToTheStepItWasOpenedOnAfterTheRowsAreDrawnAgain() throws Exception {
		WorkFlowActivity wf = open(login("zhangsan", "123456"));
		ListView search = tabList(wf, R.id.mail_rb_write, 2);
		WorkFlowTransactTab t = openRow(search, find(search, R.id.workflow_search_more_item_title, FLOW1));
		// Called only to switch to the process tab and wait for its rows.
		process(t);
		final WorkFlowTransactProcessActivity p = (WorkFlowTransactProcessActivity) current(t);
		row(p.getListView(), 1).findViewById(R.id.workflow_transact_process_change).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		change.findViewById(R.id.flow_NewTransactor).performClick();
		pickUser(p, "王五");
		// back from the picker the list draws its rows again, the first step last
		row(p.getListView(), 0);
		change.findViewById(R.id.btn_ok).performClick();
		final ListView steps = p.getListView();
		StartPath.await(() -> "王五".equals(text(row(steps, 1), R.id.workflow_transact_process_transactor)));
	}

	// ---------------------------------------------------------------- error paths

	@Test
	public void formFieldsRefuseInputAgainstTheirRuleAndAnIncompleteFormIsNotSent() throws Exception {
		final WorkFlowApplyWriteActivity w = create(createScreen(open(login("zhangsan", "123456")), "设备采购申请"), "打印机采购");
		// letters in the integer field, a bad e-mail, a bad URL, a code not starting with a letter
		EditText amount = type(w, 2, "12个");
		// A refused value is cleared and the field shows the rule's error.
		assertEquals("", amount.getText().toString());
		assertEquals("整数格式不正确", amount.getError().toString());
		EditText mail = type(w, 4, "zhangsan.school.example");
		assertEquals("", mail.getText().toString());
		assertEquals("邮件格式不正确", mail.getError().toString());
		// An address without a scheme is refused in the same way.
		EditText url = type(w, 5, "shop.example/printer");
		assertEquals("", url.getText().toString());
		// A code must start with a letter, so this one is cleared.
		EditText code = type(w, 1, "2027_TY");
		assertEquals("", code.getText().toString());
		// over-length text is cut to the field's length
		code = type(w, 1, "TY_2027_PRINTER");
		// Fifteen characters are cut to the field's ten, keeping the first ten.
		assertEquals("TY_2027_PR", code.getText().toString());
		assertTrue(code.getError().toString().contains("最多输入10个字符"));
		// valid input is kept
		assertEquals("zhangsan@school.example", type(w, 4, "zhangsan@school.example").getText().toString());
		type(w, 0, "打印机损坏");
		// the refused fields are still empty: nothing is sent
		click(w.findViewById(R.id.btn_submit), "必填项不能为空...");
		// Refusal starts no next screen.
		assertEquals(null, shadowOf(w).peekNextStartedActivity());
	}

	@Test
	public void submittingWithoutAHandlerIsRefused() throws Exception {
		final WorkFlowApplyWriteActivity w = create(createScreen(open(login("zhangsan", "123456")), "请假申请"), "事假一天");
		// Only the reason is filled; the leave form passes its own checks.
		type(w, 0, "家中有事");
		w.findViewById(R.id.btn_submit).performClick();
		StartPath.await(() -> shadowOf(w).peekNextStartedActivity() != null);
		final WorkFlowApplyCompleteActivity done = (WorkFlowApplyCompleteActivity) StartPath.follow(w);
		final Spinner next = (Spinner) done.findViewById(R.id.workflow_nextnode_spinner);
		StartPath.await(() -> next.getAdapter().getCount() == 1);
		// Without a handler picked the server refuses and the completion screen stays open.
		click(done.findViewById(R.id.btn_submit), "提交失败，请选择办理人");
		assertFalse(done.isFinishing());
		// The reviewer's pending list still holds only the seeded flow, so nothing was sent.
		tabList(open(login("lisi", "123456")), R.id.mail_rb_send, 1);
	}
}
