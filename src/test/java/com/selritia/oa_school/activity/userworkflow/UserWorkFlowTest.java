package com.selritia.oa_school.activity.userworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.selritia.oa_school.activity.cooperation.TabShadows;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.config.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
	private static final String LEAVE = "GZ20261201001", REPAIR = "GZ20261205002";
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Global.userWorkFlowCompetence = 0;
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	// ---------------------------------------------------------------- steps a user takes

	private PanelActivity login(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		Intent next = shadowOf(login).peekNextStartedActivity();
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
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(12);
		return (UserWorkFlowActivity) StartPath.follow(panel);
	}

	private static Activity current(Activity host) {
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps one of the host's bottom tabs and waits for its list to hold the rows. */
	private static ListView tabList(Activity host, int radio, final int rows) throws Exception {
		host.findViewById(radio).performClick();
		final ListView lv = (ListView) current(host).findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The search tab on the given state (0 正在流转, 1 已归档, 2 已作废), its rows as "number title". */
	private static String search(UserWorkFlowActivity host, int state) throws Exception {
		StartPath.await(() -> !"".equals(Global.systemStartTime));
		host.findViewById(R.id.mail_rb_write).performClick();
		final UserWorkFlowSearchActivity s = (UserWorkFlowSearchActivity) current(host);
		((Spinner) s.findViewById(R.id.type_spinner)).setSelection(state);
		final ListView lv = s.getListView();
		StartPath.await(() -> !shadowOf(s.getMainLooper()).isIdle() || true);
		Thread.sleep(300);
		StartPath.await(() -> lv.getAdapter().getCount() >= 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(text(row(lv, i), R.id.workflow_search_more_item_fileNumStr)).append(' ')
					.append(text(row(lv, i), R.id.workflow_search_more_item_title)).append('\n');
		return sb.toString();
	}

	/** The create screen of the given form in the apply tab, loaded. */
	private static UserWorkFlowApplyCreateActivity createScreen(UserWorkFlowActivity host, int position) throws Exception {
		ListView forms = tabList(host, R.id.mail_rb_recv, 2);
		shadowOf(forms).performItemClick(position);
		final UserWorkFlowApplyCreateActivity c = (UserWorkFlowApplyCreateActivity) StartPath.follow((Activity) forms.getContext());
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
		StartPath.await(() -> types.getAdapter().getCount() == 3);
		assertEquals("后勤", types.getAdapter().getItem(2));
		types.setSelection(2);
		StartPath.await(() -> forms.getAdapter().getCount() == 1);
		assertEquals("设备报修", text(row(forms, 0), R.id.workflow_apply_item_name));
	}

	@Test
	public void createsAFlowWithTitlePriorityAndJob() throws Exception {
		UserWorkFlowActivity host = open();
		UserWorkFlowApplyCreateActivity c = createScreen(host, 0);
		assertEquals("请假申请", text(c, R.id.workflow_name));
		Spinner priority = (Spinner) c.findViewById(R.id.workflow_priority_spinner);
		assertEquals(3, priority.getAdapter().getCount());
		priority.setSelection(1);
		((EditText) c.findViewById(R.id.workflow_title)).setText("请假申请（张三）");
		c.findViewById(R.id.btn_create).performClick();
		StartPath.await(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent write = shadowOf(c).getNextStartedActivity();
		assertEquals(UserWorkFlowApplyWriteActivity.class.getName(), write.getComponent().getClassName());
		String num = write.getStringExtra("workflowNum");
		assertEquals(1, write.getIntExtra("step", 0));
		assertTrue(search(host, 0).contains(num + " 请假申请---请假申请（张三）"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
