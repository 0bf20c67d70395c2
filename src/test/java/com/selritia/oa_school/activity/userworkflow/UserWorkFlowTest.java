/*
 * Walks the work-flow module end to end. Each test logs in, opens 工作流程 from the panel grid, and
 * drives the host's bottom tabs (apply, pending, search) and the flow's own tab screen (info,
 * process) through create, fill, submit, accept, return, withdraw, void, delete, urge, change of
 * handler and search. Hosts are ActivityGroups, so the screen inside a tab is reached through its
 * LocalActivityManager by current(), and the TabShadows shadows in @Config let those tabs run
 * under Robolectric. Nearly every reply arrives on a background thread, so helpers tap, poll with
 * StartPath.await and take started screens with StartPath.follow, reading a private field by
 * reflection where a screen exposes nothing. Some tests add flows or forms with Seed.add before
 * logging in, which shifts the row counts and positions later assertions rely on.
 */
package com.selritia.oa_school.activity.userworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Work flow (工作流程, menu 13) from the panel, against the stand-in. stubs/oa-data.json "userWorkflow":
 *  forms 请假申请 (人事; 申请 -> 部门审批 (张三, to be accepted) -> 校长审批 (张三)) and 设备报修 (后勤;
 *  申请 -> 后勤处理 (李四)); flow GZ20261201001 (李四's leave) waits for 张三 at 部门审批, flow GZ20261205002
 *  (张三's repair) for 李四 at 后勤处理. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class UserWorkFlowTest {
	// The numbers of the two seeded flows let tests identify rows by file number rather than by
	// position alone.
	private static final String LEAVE = "GZ20261201001", REPAIR = "GZ20261205002";
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// Mounted external storage lets the attachment test write and list its file there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reset on every test because Global is static and an earlier test in the process may have
		// changed it.
		Global.userWorkFlowCompetence = 0;
		com.selritia.oa_school.activity.user.UserSelectActivity.initUser(); // no user picked yet in this process
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	// ---------------------------------------------------------------- steps a user takes

	private PanelActivity login(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		// peek leaves the intent queued, so follow can still take it.
		Intent next = shadowOf(login).peekNextStartedActivity();
		// Only a launch that started the system picker gets a system chosen. A later login in the
		// same test goes straight to the form.
		if (next != null && next.getComponent().getClassName().equals(SysSetActivityNew2.class.getName())) {
			StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
			StartPath.resume(login);
		}
		StartPath.login(login, user, password);
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	/** Logs in as 张三 and taps 工作流程 on the panel. */
	private UserWorkFlowActivity open() throws Exception {
		PanelActivity panel = login("zhangsan", "123456");
		// The grid is zero-based, so position 12 is the module's entry.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(12);
		return (UserWorkFlowActivity) StartPath.follow(panel);
	}

	private static Activity current(Activity host) {
		// Each tab runs its screen as a child activity, whose views are not reachable from the
		// host.
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps one of the host's bottom tabs and waits for its list to hold the rows. */
	private static ListView tabList(Activity host, int radio, final int rows) throws Exception {
		host.findViewById(radio).performClick();
		final ListView lv = (ListView) current(host).findViewById(android.R.id.list);
		// The wait needs both the adapter, which is set after loading, and the exact count, so a
		// list that is still growing does not pass early.
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Fills the opened form: the text of each named field's EditText (by the field's label). */
	private static void fill(ViewGroup form, String label, String value) {
		for (int i = 0; i < form.getChildCount(); i++) {
			View f = form.getChildAt(i);
			// tv is the label of a drawn field. Children without one are skipped.
			TextView tv = (TextView) f.findViewById(R.id.tv);
			if (tv != null && tv.getText().toString().equals(label)) {
				((EditText) f.findViewById(R.id.et)).setText(value);
				return;
			}
		}
		// A label missing from the form fails the test instead of silently filling nothing.
		throw new AssertionError("no field " + label);
	}

	/** The write screen for a new flow of the given form, its fields drawn. */
	private static UserWorkFlowApplyWriteActivity writeScreen(UserWorkFlowActivity host, int form) throws Exception {
		final UserWorkFlowApplyCreateActivity c = createScreen(host, form);
		c.findViewById(R.id.btn_create).performClick();
		// Creating the flow goes through the server, so the test waits for the write screen to be
		// started.
		StartPath.await(() -> shadowOf(c).peekNextStartedActivity() != null);
		final UserWorkFlowApplyWriteActivity w = (UserWorkFlowApplyWriteActivity) StartPath.follow(c);
		// The form container appears only after the form definition has loaded.
		StartPath.await(() -> w.findViewById(R.id.linearLayout) != null);
		return w;
	}

	/** Taps the form's submit button and waits for the next screen (or the toast when there is none). */
	private static Activity submitForm(Activity a) throws Exception {
		a.findViewById(R.id.btn_submit).performClick();
		// The test waits for the started intent, and follow then takes it off the queue.
		StartPath.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return StartPath.follow(a);
	}

	/** The next-node screen's rows as "node: handler". */
	private static String nextNodes(Activity complete) throws Exception {
		final ListView lv = (ListView) complete.findViewById(R.id.listView);
		// The node rows come from a request. Each output line is the node name, a colon, then the
		// handler.
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(text(row(lv, i), R.id.nextNode)).append(": ").append(text(row(lv, i), R.id.transactor)).append('\n');
		return sb.toString();
	}

	/** Taps a button and waits for the toast. */
	private static void toast(View button, final String toast) throws Exception {
		// Reset first so a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		button.performClick();
		try {
			StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// The failure is rethrown with the last toast seen, which says more than a timeout
			// would.
			throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Opens a row of the pending or search list: the flow's tab screen on its info tab, the form loaded. */
	private static UserWorkFlowTransactTab openFlow(ListView lv, int position) throws Exception {
		shadowOf(lv).performItemClick(position);
		// The list's context is the tab's child activity, which starts the flow screen.
		UserWorkFlowTransactTab t = (UserWorkFlowTransactTab) StartPath.follow((Activity) lv.getContext());
		final UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		StartPath.await(() -> field(info, "content") != null && !shadowOf(info.getMainLooper()).isIdle() == false);
		// The fixed pause and the repeated wait give the info screen's posted work more time after
		// content first appears.
		Thread.sleep(200);
		StartPath.await(() -> field(info, "content") != null);
		return t;
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the object's own class. An inherited
			// field fails the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The search tab's list on a state. */
	private static ListView searchList(UserWorkFlowActivity host, int state, final int rows) throws Exception {
		// The test waits for Global.systemStartTime to be set before the search tab is opened.
		StartPath.await(() -> !"".equals(Global.systemStartTime));
		// In this host, mail_rb_write is the search tab's button.
		host.findViewById(R.id.mail_rb_write).performClick();
		final UserWorkFlowSearchActivity s = (UserWorkFlowSearchActivity) current(host);
		((Spinner) s.findViewById(R.id.type_spinner)).setSelection(state);
		final ListView lv = s.getListView();
		try {
			StartPath.await(() -> lv.getAdapter().getCount() == rows);
		} catch (AssertionError e) {
			// The failure is rethrown with the row count that was reached.
			throw new AssertionError("rows: " + lv.getAdapter().getCount());
		}
		return lv;
	}

	/** The process tab's rows as "step node handler state". */
	private static String process(UserWorkFlowTransactTab t) throws Exception {
		// rb4 is the process tab of the flow's tab screen.
		t.findViewById(R.id.dispatch_detail_tab_rb4).performClick();
		final ListView lv = ((UserWorkFlowTransactProcessActivity) current(t)).getListView();
		StartPath.await(() -> lv.getAdapter().getCount() > 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			// Each line joins step, node, handler, state and comment with spaces, so an empty
			// comment leaves a trailing space before the newline that the prefix checks include.
			sb.append(text(r, R.id.workflow_transact_process_step)).append(' ').append(text(r, R.id.workflow_transact_process_node))
					.append(' ').append(text(r, R.id.workflow_transact_process_transactor)).append(' ')
					.append(text(r, R.id.workflow_transact_process_transactopinion)).append(' ')
					.append(text(r, R.id.workflow_transact_process_comment)).append('\n');
		}
		return sb.toString();
	}

	/** Opens the info screen's tool bar. */
	private static UserWorkFlowTransactInfoActivity tools(UserWorkFlowTransactTab t) {
		UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		// img_form_config shows the tool buttons (withdraw, void, delete, return) used after this
		// call.
		info.findViewById(R.id.img_form_config).performClick();
		return info;
	}


	/** The field with the given label in a drawn form. */
	private static View fieldView(ViewGroup form, String label) {
		for (int i = 0; i < form.getChildCount(); i++) {
			View f = form.getChildAt(i);
			TextView tv = (TextView) f.findViewById(R.id.tv);
			if (tv != null && tv.getText().toString().equals(label))
				return f;
		}
		throw new AssertionError("no field " + label);
	}

	private static String value(ViewGroup form, String label) {
		// The value is read as a TextView, which covers picker fields whose et view may not be
		// editable.
		return ((TextView) fieldView(form, label).findViewById(R.id.et)).getText().toString();
	}

	/** Taps a picker field, taps the rows named in before, picks the row with the given name (null: the first row) in
	 *  UserSysDataList and confirms; returns the name picked. */
	private static String pick(Activity write, ViewGroup form, String label, String wanted, String... before) throws Exception {
		fieldView(form, label).findViewById(R.id.et).performClick();
		final com.selritia.oa_school.util.workflow.UserSysDataList p =
				(com.selritia.oa_school.util.workflow.UserSysDataList) StartPath.follow(write);
		final ListView lv = (ListView) p.findViewById(R.id.list);
		// Up to 50 rounds of idling plus a 20 ms sleep, about one second, for the first rows to
		// arrive.
		for (int k = 0; k < 50 && lv.getAdapter().getCount() == 0; k++) {
			StartPath.idle();
			Thread.sleep(20);
		}
		if (lv.getAdapter().getCount() == 0) // a reply faster than onResume, which empties the list: search again
			p.findViewById(R.id.search_bar).findViewById(R.id.user_select_search).performClick();
		try {
			// The wait needs rows and, when a name is wanted, that row to be present.
			StartPath.await(() -> lv.getAdapter().getCount() > 0 && (wanted == null || position(lv, wanted) >= 0));
		} catch (AssertionError e) {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.append(text(row(lv, i), R.id.textView)).append(',');
			throw new AssertionError(label + " rows: " + rows + " toast " + ShadowToast.getTextOfLatestToast());
		}
		// With no wanted name, the first row's text is the pick.
		final String name = wanted == null ? text(row(lv, 0), R.id.textView) : wanted;
		for (String b : before) {
			int j = position(lv, b);
			// The rows in before are tapped first, so a single-pick field can show the later tap
			// replacing them.
			lv.performItemClick(row(lv, j), j, j);
		}
		int i = position(lv, name);
		lv.performItemClick(row(lv, i), i, i);
		p.findViewById(R.id.user_select_summit).performClick();
		// After confirming, the list screen finishes and the field is written afterwards. contains
		// allows other text around the name.
		StartPath.await(() -> p.isFinishing());
		StartPath.await(() -> value(form, label).contains(name));
		return name;
	}

	private static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i), R.id.textView).equals(name))
				return i;
		// Returning -1 for an absent name lets the wait above test presence.
		return -1;
	}

	/** The leave form of a new flow, its required text fields filled. */
	private static UserWorkFlowApplyWriteActivity leaveForm(UserWorkFlowActivity host) throws Exception {
		// Form 0 in the apply list is the leave form.
		UserWorkFlowApplyWriteActivity w = writeScreen(host, 0);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fill(form, "请假事由", "回老家");
		fill(form, "请假天数", "3");
		return w;
	}

	/** Opens the signet picker from the leave form, picks 学校公章 and confirms with the password. */
	private static SignetActivity signet(Activity write, ViewGroup form, String password) throws Exception {
		fieldView(form, "印章").findViewById(R.id.et).performClick();
		final SignetActivity sg = (SignetActivity) StartPath.follow(write);
		final ListView lv = sg.getListView();
		// The wait is for both signets before the first row's name is checked. The password is
		// typed, but OK is left to the caller.
		StartPath.await(() -> lv.getAdapter().getCount() == 2);
		assertEquals("学校公章", text(row(lv, 0), R.id.textView_sign_name));
		shadowOf(lv).performItemClick(0);
		((EditText) sg.findViewById(R.id.signet_password)).setText(password);
		return sg;
	}

	/** The create screen of the given form in the apply tab, loaded. */
	private static UserWorkFlowApplyCreateActivity createScreen(UserWorkFlowActivity host, int position) throws Exception {
		// At least two forms are expected, or one more than the position. For example, position 2
		// waits for 3 rows once a form is seeded.
		ListView forms = tabList(host, R.id.mail_rb_recv, Math.max(2, position + 1));
		shadowOf(forms).performItemClick(position);
		final UserWorkFlowApplyCreateActivity c = (UserWorkFlowApplyCreateActivity) StartPath.follow((Activity) forms.getContext());
		// Both spinners are filled from loaded data, so the create button is used only after they
		// are ready.
		StartPath.await(() -> ((Spinner) c.findViewById(R.id.workflow_priority_spinner)).getAdapter() != null
				&& ((Spinner) c.findViewById(R.id.workflow_job_spinner)).getAdapter() != null);
		return c;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void applyTabListsTheFormsByType() throws Exception {
		UserWorkFlowActivity host = open();
		ListView forms = tabList(host, R.id.mail_rb_recv, 2);
		assertEquals("请假申请", text(row(forms, 0), R.id.workflow_apply_item_name));
		assertEquals("设备报修", text(row(forms, 1), R.id.workflow_apply_item_name));
		Spinner types = (Spinner) current(host).findViewById(R.id.workflow_apply_content_spinner);
		// The type spinner has three entries, and the third, 后勤, is used as the filter.
		StartPath.await(() -> types.getAdapter().getCount() == 3);
		assertEquals("后勤", types.getAdapter().getItem(2));
		types.setSelection(2);
		// Filtering by 后勤 leaves only the repair form.
		StartPath.await(() -> forms.getAdapter().getCount() == 1);
		assertEquals("设备报修", text(row(forms, 0), R.id.workflow_apply_item_name));
	}

	@Test
	public void createsAFlowWithTitlePriorityAndJob() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyCreateActivity c = createScreen(host, 0);
		assertEquals("请假申请", text(c, R.id.workflow_name));
		Spinner priority = (Spinner) c.findViewById(R.id.workflow_priority_spinner);
		// Three priorities are offered.
		assertEquals(3, priority.getAdapter().getCount());
		priority.setSelection(1);
		((EditText) c.findViewById(R.id.workflow_title)).setText("请假申请（张三）");
		c.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent write = shadowOf(c).getNextStartedActivity();
		assertEquals(UserWorkFlowApplyWriteActivity.class.getName(), write.getComponent().getClassName());
		String num = write.getStringExtra("workflowNum");
		// The write screen gets the new flow's number and starts at step 1.
		assertEquals(1, write.getIntExtra("step", 0));
		// The new flow joins the two seeded running flows and is listed first.
		ListView running = searchList(host, 0, 3);
		assertEquals(num, text(row(running, 0), R.id.workflow_search_more_item_fileNumStr));
		// The row title shows the form name and the flow title joined by ---.
		assertEquals("请假申请---请假申请（张三）", text(row(running, 0), R.id.workflow_search_more_item_title));
	}

	@Test
	public void submitsTheFormToTheNextNodesHandler() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyWriteActivity w = writeScreen(host, 1);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fill(form, "报修设备", "打印机");
		fill(form, "所在地点", "教务处");
		Activity complete = submitForm(w);
		// The repair form's only next node is 后勤处理, with one handler.
		assertEquals("后勤处理: 李四\n", nextNodes(complete));
		toast(complete.findViewById(R.id.submit), "提交成功");
		ListView running = searchList(host, 0, 3);
		// The new flow is first among the three running flows, and its step 2 is in circulation.
		String p = process(openFlow(running, 0));
		assertTrue(p, p.contains("步骤2 后勤处理 李四 办理状态:流转中"));
	}

	@Test
	public void aStepWithSeveralHandlersAsksBeforeTheWorkIsAccepted() throws Exception {
		// The seeded flow gives step 2 two handlers, users 1 and 2, which is the case that raises
		// the accept prompt.
		Seed.add(app.server, "userWorkflow.flows", 1, "{'num':'GZ20261215001','formId':1,'title':'请假（王五）','applicantId':3,"
				+ "'applyTime':'2026-12-15 09:00:00','values':[{'type':1,'key':'reason','value':'看病'}],'steps':["
				+ "{'step':1,'nodeId':1,'userId':3,'done':true,'accepted':true},{'step':2,'nodeId':2,'userId':1},{'step':2,'nodeId':2,'userId':2}]}");
		// The extra flow is the second of the two pending rows.
		ListView pending = tabList(open(), R.id.mail_rb_send, 2);
		UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(openFlow(pending, 1));
		StartPath.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.album_confirm) != null);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("此步骤存在多人办理，请仔细查看并决定是否需要接受此工作。", text(ask.findViewById(android.R.id.content), R.id.reason));
		ask.findViewById(R.id.album_confirm).performClick();
		UserWorkFlowService service = new UserWorkFlowService(info);
		// Once the accept reaches the server, the lowest bit of flag2 in the node info for user 1
		// at step 2 is set.
		StartPath.await(() -> (service.getWorkflowNodeInfo("GZ20261215001", 2, 2, 2048, 2).getFlag2() & 1) == 1);
	}

	@Test
	public void handlerAcceptsHandlesAndSubmitsOnward() throws Exception {
		UserWorkFlowActivity host = open();
		ListView pending = tabList(host, R.id.mail_rb_send, 1);
		// A flow not yet accepted shows 接受工作 as its state.
		assertEquals("接受工作", text(row(pending, 0), R.id.workflow_pending_item_state));
		UserWorkFlowTransactTab t = openFlow(pending, 0);
		final UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		assertTrue(String.valueOf(field(info, "content")).contains("家中有事"));
		ViewGroup drawer = openDrawer(info);
		fill((ViewGroup) drawer.findViewById(R.id.linearLayout), "审批意见", "同意");
		Activity complete = submitForm(info);
		// Submitting from a pending flow leads to the pending-complete screen, not the apply one.
		assertEquals(UserWorkFlowPendingCompleteActivity.class, complete.getClass());
		assertEquals("校长审批: 张三\n", nextNodes(complete));
		complete.findViewById(R.id.submit).performClick();
		StartPath.await(() -> shadowOf(complete).peekNextStartedActivity() != null);
		// After the submit the module reopens. The next node has the same handler, so the flow is
		// pending again with the state 正常办理.
		host = (UserWorkFlowActivity) StartPath.follow(complete);
		pending = tabList(host, R.id.mail_rb_send, 1);
		assertEquals(LEAVE, text(row(pending, 0), R.id.workflow_pending_item_flowName));
		assertEquals("正常办理", text(row(pending, 0), R.id.workflow_pending_item_state));
	}

	@Test
	public void returnsTheFlowToAnEarlierNodeWithAReason() throws Exception {
		final UserWorkFlowTransactReturnActivity r = returnScreen(open());
		ListView nodes = (ListView) r.findViewById(R.id.listView);
		View node = nodes.getAdapter().getView(0, null, nodes);
		// The only earlier node offered is 申请. Its reason is typed before the node is ticked.
		assertEquals("申请", ((TextView) node.findViewById(R.id.checkBox)).getText().toString());
		((EditText) node.findViewById(R.id.editText)).setText("请补充病假证明");
		((android.widget.CheckBox) node.findViewById(R.id.checkBox)).setChecked(true);
		String p = returned(r);
		// Returning adds step 3 on 申请, back to the applicant, with the state 退回 and the typed
		// reason.
		assertTrue(p, p.contains("步骤3 申请 李四 办理状态:退回 请补充病假证明"));
	}

	@Test
	public void aReasonTypedAfterTickingItsNodeIsTheOneSent() throws Exception {
		final UserWorkFlowTransactReturnActivity r = returnScreen(open());
		ListView nodes = (ListView) r.findViewById(R.id.listView);
		// This test ticks the node first and types the reason after, and the reason typed later
		// must still be sent.
		View node = nodes.getAdapter().getView(0, null, nodes);
		((android.widget.CheckBox) node.findViewById(R.id.checkBox)).setChecked(true);
		((EditText) node.findViewById(R.id.editText)).setText("请补充病假证明");
		String p = returned(r);
		assertTrue(p, p.contains("步骤3 申请 李四 办理状态:退回 请补充病假证明"));
	}

	@Test
	public void theDrawerOpenedAgainHoldsOneFormThatSubmits() throws Exception {
		UserWorkFlowTransactTab t = openFlow(tabList(open(), R.id.mail_rb_send, 1), 0);
		final UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		final ViewGroup drawer = openDrawer(info);
		// The first form view is kept so a rebuilt form can be told apart from it.
		final View first = drawer.getChildAt(0);
		android.widget.SlidingDrawer slidingDrawer = (android.widget.SlidingDrawer) info.findViewById(R.id.slidingDrawer);
		slidingDrawer.close();
		slidingDrawer.open();
		// Closing and opening again rebuilds the drawer. The test waits until its last child is a
		// new view.
		StartPath.await(() -> drawer.getChildCount() > 0 && drawer.getChildAt(drawer.getChildCount() - 1) != first);
		// The rebuilt drawer holds one form, not the old one plus a new one.
		assertEquals(1, drawer.getChildCount());
		fill((ViewGroup) drawer.findViewById(R.id.linearLayout), "审批意见", "同意");
		assertEquals("校长审批: 张三\n", nextNodes(submitForm(info)));
	}

	@Test
	public void withdrawsTheStepAfterItsOwn() throws Exception {
		UserWorkFlowActivity host = open();
		// Row 0 of the running search is the repair flow that the logged-in user applied for.
		UserWorkFlowTransactTab t = openFlow(searchList(host, 0, 2), 0);
		UserWorkFlowTransactInfoActivity info = tools(t);
		info.findViewById(R.id.img_form_withdraw).performClick();
		final UserWorkFlowTransactWithDrawActivity w = (UserWorkFlowTransactWithDrawActivity) StartPath.follow(info);
		final ListView steps = (ListView) w.findViewById(R.id.listView);
		// Only the step after the user's own, step 2, is offered for withdrawal.
		StartPath.await(() -> steps.getAdapter().getCount() == 1);
		View step = steps.getAdapter().getView(0, null, steps);
		// The row text separates its parts with spaces and a tab.
		assertEquals("步骤    2\t环节    后勤处理", text(step, R.id.withdraw_content));
		((android.widget.CheckBox) step.findViewById(R.id.checkBox)).setChecked(true);
		w.findViewById(R.id.btn_ok).performClick();
		StartPath.await(() -> shadowOf(w).peekNextStartedActivity() != null);
		host = (UserWorkFlowActivity) StartPath.follow(w);
		// After the withdrawal, the repair flow comes back to the user as the second pending row.
		ListView pending = tabList(host, R.id.mail_rb_send, 2);
		assertEquals("设备报修---设备报修（张三）", text(row(pending, 1), R.id.workflow_pending_item_title));
	}

	@Test
	public void voidsItsOwnFlow() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowTransactTab t = openFlow(searchList(host, 0, 2), 0);
		UserWorkFlowTransactInfoActivity info = tools(t);
		info.findViewById(R.id.img_form_invalid).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.reason)).setText("设备已修好");
		// The reason is typed into the void dialog, and album_confirm confirms it.
		toast(d.findViewById(R.id.album_confirm), "该工作流已经作废...");
		// Under state 2, the voided flow is listed alone.
		ListView cancelled = searchList(host, 2, 1);
		assertTrue(text(row(cancelled, 0), R.id.workflow_search_more_item_title).contains("设备报修（张三）"));
	}

	@Test
	public void deletesItsOwnFlow() throws Exception {
		UserWorkFlowActivity host = open();
		// Opening a write screen creates a new flow. Its number is kept to compare with the next
		// new number.
		String num = writeScreen(host, 1).getIntent().getStringExtra("workflowNum");
		UserWorkFlowTransactTab t = openFlow(searchList(host, 0, 3), 1);
		UserWorkFlowTransactInfoActivity info = tools(t);
		info.findViewById(R.id.img_form_delete).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		toast(d.getButton(android.content.DialogInterface.BUTTON_POSITIVE), "该工作流删除成功...");
		// The info screen closes after the delete.
		assertTrue(info.isFinishing());
		ListView running = searchList(host = open(), 0, 2); // picking the state it shows does not reload: the module opens again
		assertEquals(LEAVE, text(row(running, 1), R.id.workflow_search_more_item_fileNumStr));
		assertNotEquals(num, writeScreen(host, 1).getIntent().getStringExtra("workflowNum")); // no number given twice
	}

	@Test
	public void showsProgressAndUrgesTheHandler() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowTransactTab t = openFlow(searchList(host, 0, 2), 0);
		String p = process(t);
		// The trailing space after each state is the empty comment column.
		assertTrue(p, p.startsWith("步骤1 申请 张三 办理状态:流转中 \n步骤2 后勤处理 李四 办理状态:流转中 \n"));
		ListView lv = ((UserWorkFlowTransactProcessActivity) current(t)).getListView();
		// The urge button of the second row urges step 2.
		row(lv, 1).findViewById(R.id.workflow_transact_process_urge).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// Reopening from the search list reloads the process with the new state.
		t = openFlow(searchList(host, 0, 2), 0);
		p = process(t);
		assertTrue(p, p.contains("步骤2 后勤处理 李四 办理状态:催办"));
	}

	@Test
	public void searchesByStateAndMonth() throws Exception {
		UserWorkFlowActivity host = open();
		ListView running = searchList(host, 0, 2);
		// The running list shows the repair flow before the leave flow.
		assertEquals(REPAIR, text(row(running, 0), R.id.workflow_search_more_item_fileNumStr));
		assertEquals(LEAVE, text(row(running, 1), R.id.workflow_search_more_item_fileNumStr));
		// Under state 1, one archived flow is listed.
		final ListView archived = searchList(host, 1, 1);
		assertEquals("设备报修---教室门锁报修", text(row(archived, 0), R.id.workflow_search_more_item_title));
		Spinner months = (Spinner) current(host).findViewById(R.id.date_spinner);
		assertTrue(months.getAdapter().getCount() > 1);
		months.setSelection(1);
		// Picking the second month leaves the archived list empty.
		StartPath.await(() -> archived.getAdapter().getCount() == 0);
	}

	@Test
	public void aSearchOfMoreThanAPageShowsTheRestOnLoadMore() throws Exception {
		Seed.add(app.server, "userWorkflow.flows", 21,
				"{'num':'GZ202612%1$02d900','formId':1,'title':'请假%1$02d','applicantId':1,'applyTime':'2026-12-%1$02d 08:00:00'}");
		// With the two seeded flows there are 23 running flows, of which the first page shows 20.
		ListView running = searchList(open(), 0, 20);
		StartPath.loadMore(running, R.id.bottom_tools_text, 23);
		// After loading more, the leave flow sits at the last position, 22.
		assertEquals(LEAVE, text(row(running, 22), R.id.workflow_search_more_item_fileNumStr));
	}

	@Test
	public void showsTheFormFullScreen() throws Exception {
		UserWorkFlowTransactTab t = openFlow(tabList(open(), R.id.mail_rb_send, 1), 0);
		UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		info.findViewById(R.id.img_form_detail).performClick();
		UserWorkFlowTransactFormDetailActivity full = (UserWorkFlowTransactFormDetailActivity) StartPath.follow(info);
		String html = shadowOf((android.webkit.WebView) full.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL().data;
		// The full-screen view loads the form as HTML, with the label cell and the value cell side
		// by side.
		assertTrue(html, html.contains("请假事由</td><td>家中有事"));
	}

	@Test
	public void fillsDateSelectAndPickerFields() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyWriteActivity w = leaveForm(host);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fieldView(form, "开始日期").findViewById(R.id.et).performClick();
		android.app.AlertDialog date = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) date.findViewById(R.id.datepicker)).updateDate(2026, 11, 21);
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2026-12-21", value(form, "开始日期"));
		fieldView(form, "请假类型").findViewById(R.id.et).performClick();
		android.app.AlertDialog kinds = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The second option of the list dialog is 病假.
		shadowOf(kinds.getListView()).performItemClick(1);
		kinds.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StartPath.await(() -> value(form, "请假类型").equals("病假"));
		// With no wanted name the first unit offered is taken, and its name is checked later in
		// the content.
		String unit = pick(w, form, "所在单位", null);
		pick(w, form, "岗位", "语文教师");
		pick(w, form, "民族", "汉族");
		pick(w, form, "代课教师", "王五", "李四"); // one user: the later tap replaces 李四
		Activity complete = submitForm(w);
		assertEquals("部门审批: 张三\n", nextNodes(complete));
		toast(complete.findViewById(R.id.submit), "提交成功");
		host = (UserWorkFlowActivity) StartPath.follow(complete);
		// The new flow is the second pending row. Its content must hold every value entered.
		UserWorkFlowTransactTab t = openFlow(tabList(host, R.id.mail_rb_send, 2), 1);
		String content = String.valueOf(field(current(t), "content"));
		for (String v : new String[]{"回老家", "2026-12-21", "病假", "王五", unit, "语文教师", "汉族"})
			assertTrue(v + " in " + content, content.contains(v));
	}

	@Test
	public void aRequiredDayHourMinuteLeftEmptyIsRefused() throws Exception {
		// Seeds a third form with one field flagged 1 and a single node with no next node.
		Seed.add(app.server, "userWorkflow.forms", 1, "{'id':3,'typeId':1,'name':'加班申请','fields':"
				+ "[{'displayType':205,'name':'加班时长','nameStr':'hours','flag':1}],'nodes':[{'id':1,'name':'申请','next':[],'fields':['hours']}]}");
		// Position 2 in the apply list is the seeded form.
		UserWorkFlowApplyWriteActivity w = writeScreen(open(), 2);
		((EditText) w.findViewById(R.id.hour)).setText("30"); // out of range: cleared
		// The cleared hour leaves the flagged field empty, so the submit is refused.
		toast(w.findViewById(R.id.btn_submit), "必填项不能为空...");
	}

	@Test
	public void anOptionalDayHourMinuteSendsItsEmptyPartsAsZeros() throws Exception {
		Seed.add(app.server, "userWorkflow.forms", 1, "{'id':3,'typeId':1,'name':'加班申请','fields':"
				+ "[{'displayType':205,'name':'加班时长','nameStr':'hours'}],'nodes':[{'id':1,'name':'申请','next':[],'fields':['hours']}]}");
		UserWorkFlowApplyWriteActivity w = writeScreen(open(), 2);
		((EditText) w.findViewById(R.id.day)).setText("2");
		w.findViewById(R.id.btn_submit).performClick();
		String num = w.getIntent().getStringExtra("workflowNum");
		UserWorkFlowService service = new UserWorkFlowService(w);
		// The value is read back from the server until the submitted default shows up.
		StartPath.await(() -> "2.00:00:00".equals(((com.selritia.oa_school.datamodel.userworkflow.UserFormItem)
				service.getFormItemList(num, 0, 1, 15).getList().get(0)).getDefaultValue()));
	}

	@Test
	public void attachesAFileAndSealsWithASignet() throws Exception {
		java.io.File doc = new java.io.File(Environment.getExternalStorageDirectory(), "请假证明.txt");
		// The file to attach is written to the external storage mounted in setUp.
		java.nio.file.Files.write(doc.toPath(), "病假证明".getBytes("UTF-8"));
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyWriteActivity w = leaveForm(host);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fieldView(form, "附件").findViewById(R.id.et).performClick();
		final com.selritia.oa_school.datamodel.userworkflow.element.AttachmentFileScan att =
				(com.selritia.oa_school.datamodel.userworkflow.element.AttachmentFileScan) StartPath.follow(w);
		att.findViewById(R.id.filescan).performClick();
		// filescan opens the file list, and the loop below finds the row by name.
		com.selritia.oa_school.util.workflow.MoreFileScan files = (com.selritia.oa_school.util.workflow.MoreFileScan) StartPath.follow(att);
		ListView lv = files.getListView();
		int i = 0;
		while (!"请假证明.txt".equals(text(row(lv, i), R.id.file_scan_item_text))) i++;
		shadowOf(lv).performItemClick(i);
		// Picking a file closes the file list.
		assertTrue(files.isFinishing());
		// The file list's result is handed to the attach screen, as returning from it would do.
		com.selritia.oa_school.activity.user.PeoplePath.deliver(files, att);
		att.findViewById(R.id.submit).performClick();
		StartPath.await(() -> att.isFinishing());
		StartPath.await(() -> value(form, "附件").contains("请假证明.txt"));
		SignetActivity sg = signet(w, form, "123456");
		// The correct password gives 成功 and closes the signet picker.
		toast(sg.findViewById(R.id.ok), "成功");
		assertTrue(sg.isFinishing());
		// the signet and its password hash are broadcast to this app alone
		Intent sealed = null;
		// The last broadcast whose action starts with Receiver-- is the one carrying the seal.
		for (Intent b : shadowOf(sg.getApplication()).getBroadcastIntents())
			if (String.valueOf(b.getAction()).startsWith("Receiver--"))
				sealed = b;
		assertEquals(sg.getPackageName(), sealed.getPackage());
		Activity complete = submitForm(w);
		// The next node shown is 部门审批, with one handler.
		assertEquals("部门审批: 张三\n", nextNodes(complete)); // loaded before the tap, as a user sees them
		toast(complete.findViewById(R.id.submit), "提交成功");
		host = (UserWorkFlowActivity) StartPath.follow(complete);
		UserWorkFlowTransactTab t = openFlow(tabList(host, R.id.mail_rb_send, 2), 1);
		final UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		// The attachment button appears once the flow's attachments have loaded.
		StartPath.await(() -> info.findViewById(R.id.workflow_transact_process_item_lookattachment).getVisibility() == View.VISIBLE);
		// The content holding signet shows that the seal was stored with the form.
		StartPath.await(() -> String.valueOf(field(info, "content")).contains("signet"));
		info.findViewById(R.id.workflow_transact_process_item_lookattachment).performClick();
		UserWorkFlowTransactAttachmentActivity a = (UserWorkFlowTransactAttachmentActivity) StartPath.follow(info);
		StartPath.await(() -> a.getListView().getAdapter().getCount() > 0); // its rows come from a loading thread
		assertEquals("请假证明.txt", text(row(a.getListView(), 0), R.id.workflow_transact_attachment_item_personname));
	}

	/** Opens the flow's drawer once it may be handled and waits for its form. */
	private static ViewGroup openDrawer(final UserWorkFlowTransactInfoActivity info) throws Exception {
		// The drawer is opened only after acceptResult reaches 1.
		StartPath.await(() -> (Integer) field(info, "acceptResult") == 1);
		((android.widget.SlidingDrawer) info.findViewById(R.id.slidingDrawer)).open();
		final ViewGroup drawer = (ViewGroup) info.findViewById(R.id.transact_content);
		// Its single child is the form that fill and submit use.
		StartPath.await(() -> drawer.getChildCount() == 1);
		return drawer;
	}

	/** 回退 from the tools of the first pending flow: the return screen, its one node loaded. */
	private static UserWorkFlowTransactReturnActivity returnScreen(UserWorkFlowActivity host) throws Exception {
		UserWorkFlowTransactTab t = openFlow(tabList(host, R.id.mail_rb_send, 1), 0);
		final UserWorkFlowTransactInfoActivity info = (UserWorkFlowTransactInfoActivity) current(t);
		// The test waits for urge_return to leave -999 before using the tools.
		StartPath.await(() -> (Integer) field(info, "urge_return") != -999);
		tools(t).findViewById(R.id.img_form_return).performClick();
		UserWorkFlowTransactReturnActivity r = (UserWorkFlowTransactReturnActivity) StartPath.follow(info);
		final ListView nodes = (ListView) r.findViewById(R.id.listView);
		// One earlier node is offered for the return.
		StartPath.await(() -> nodes.getAdapter().getCount() == 1);
		return r;
	}

	/** Taps OK on the return screen; the returned flow's process, opened from the search list. */
	private static String returned(final UserWorkFlowTransactReturnActivity r) throws Exception {
		r.findViewById(R.id.btn_ok).performClick();
		StartPath.await(() -> shadowOf(r).peekNextStartedActivity() != null);
		UserWorkFlowActivity host = (UserWorkFlowActivity) StartPath.follow(r);
		// The pending list becomes empty, since the returned flow left this user.
		tabList(host, R.id.mail_rb_send, 0);
		// The returned flow is the second row of the running search.
		return process(openFlow(searchList(host, 0, 2), 1));
	}

	/** On the process tab of a flow: 换人 on its second step, picks 王五 and is back; returns the change dialog. */
	private static android.app.Dialog changeToWangwu(UserWorkFlowTransactTab t) throws Exception {
		// process() opens the process tab first.
		process(t);
		UserWorkFlowTransactProcessActivity pr = (UserWorkFlowTransactProcessActivity) current(t);
		row(pr.getListView(), 1).findViewById(R.id.workflow_transact_process_change).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// flow_NewTransactor opens the user picker from the process screen.
		d.findViewById(R.id.flow_NewTransactor).performClick();
		final com.selritia.oa_school.activity.user.UserSelectActivity pick =
				(com.selritia.oa_school.activity.user.UserSelectActivity) StartPath.follow(pr);
		final ListView users = pick.getListView();
		StartPath.await(() -> users.getAdapter().getCount() > 0); // the list shows before the search
		pick.findViewById(R.id.user_select_search).performClick();
		final ViewGroup bar = (ViewGroup) pick.findViewById(R.id.user_select_search_bar_lay);
		((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText("王五");
		bar.findViewById(R.id.user_select_search).performClick();
		StartPath.await(() -> users.getAdapter().getCount() == 1);
		users.performItemClick(row(users, 0), 0, 0);
		pick.findViewById(R.id.user_select_summit).performClick();
		// TabShadows.resume is not public, so reflection calls it to bring the tab back after the
		// picker closes.
		java.lang.reflect.Method resume = TabShadows.class.getDeclaredMethod("resume", Activity.class);
		resume.setAccessible(true);
		resume.invoke(null, t); // back on the process tab
		return d;
	}

	@Test
	public void changesTheHandler() throws Exception {
		UserWorkFlowTransactTab t = openFlow(searchList(open(), 0, 2), 0);
		android.app.Dialog d = changeToWangwu(t);
		UserWorkFlowTransactProcessActivity pr = (UserWorkFlowTransactProcessActivity) current(t);
		// The dialog shows the newly picked handler before it is confirmed.
		assertEquals("王五", text(d.findViewById(R.id.flow_NewTransactor)));
		d.findViewById(R.id.btn_ok).performClick();
		final ListView lv = pr.getListView();
		// There are still two steps, and step 2's handler is now 王五.
		StartPath.await(() -> lv.getAdapter().getCount() == 2 && text(row(lv, 1), R.id.workflow_transact_process_transactor).equals("王五"));
	}

	@Test
	public void theNextSubmitAfterAChangeOfHandlerOffersItsOwnHandler() throws Exception {
		UserWorkFlowActivity host = open();
		// The change of handler is made on the existing repair flow. A new repair flow must still
		// offer the form's own handler.
		changeToWangwu(openFlow(searchList(host, 0, 2), 0)).findViewById(R.id.btn_ok).performClick();
		UserWorkFlowApplyWriteActivity w = writeScreen(host, 1);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fill(form, "报修设备", "打印机");
		fill(form, "所在地点", "教务处");
		assertEquals("后勤处理: 李四\n", nextNodes(submitForm(w)));
	}

	// ---------------------------------------------------------------- error paths

	@Test
	public void wrongSignetPasswordIsRefused() throws Exception {
		UserWorkFlowApplyWriteActivity w = leaveForm(open());
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		SignetActivity sg = signet(w, form, "654321");
		// A wrong password gives this toast, whose text starts with a space.
		toast(sg.findViewById(R.id.ok), " 密码不正确");
		assertFalse(sg.isFinishing());
		// The picker stays open, and the field gets no signet.
		assertEquals("", value(form, "印章"));
	}

	@Test
	public void textFieldBreakingItsRuleIsRefused() throws Exception {
		UserWorkFlowApplyWriteActivity w = leaveForm(open());
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fill(form, "请假天数", "三天");
		// A value that is not a number sets the field's error at once.
		assertEquals("数字格式不正确", String.valueOf(((EditText) fieldView(form, "请假天数").findViewById(R.id.et)).getError()));
		toast(w.findViewById(R.id.btn_submit), "您填写的格式有误，请检查");
		// The submit is refused, and no next screen is started.
		assertEquals(null, shadowOf(w).peekNextStartedActivity());
	}

	@Test
	public void anOverlongTextIsCutAndSentAsCut() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyWriteActivity w = writeScreen(host, 1);
		ViewGroup form = (ViewGroup) w.findViewById(R.id.linearLayout);
		fill(form, "报修设备", "一二三四五六七八九十一二三四五六七八九十多出五个字");
		// The field takes at most 20 characters, so the 5 extra ones are cut as they are typed.
		assertEquals("一二三四五六七八九十一二三四五六七八九十", value(form, "报修设备"));
		fill(form, "所在地点", "教务处");
		Activity complete = submitForm(w);
		assertEquals("后勤处理: 李四\n", nextNodes(complete));
		toast(complete.findViewById(R.id.submit), "提交成功");
		final Activity info = current(openFlow(searchList(host, 0, 3), 0));
		StartPath.await(() -> String.valueOf(field(info, "content")).contains("教务处"));
		String content = String.valueOf(field(info, "content"));
		// The content sent holds the 20 kept characters and none of the cut ones.
		assertTrue(content, content.contains("一二三四五六七八九十一二三四五六七八九十") && !content.contains("多出"));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
