package com.selritia.oa_school.activity.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.*;
import com.selritia.oa_school.activity.plan.PlanSummaryDetail;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	private final StartPath app = new StartPath();
	@Before public void setUp() throws Exception { app.setUp(); }
	@After public void tearDown() { app.tearDown(); }

	static void fixThread() throws Exception {
		Object at = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
		java.lang.reflect.Field f = at.getClass().getDeclaredField("mSystemContext");
		f.setAccessible(true);
		System.out.println("SYSCTX " + f.get(at));
		if (f.get(at) == null) f.set(at, ((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication()).getBaseContext());
	}
	private void login(String user) throws Exception {
		LoginActivity login = app.launch();
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, user, "123456");
		StartPath.await(() -> login.isFinishing());
		StartPath.follow(login);
	}

	@Test public void content() throws Exception {
		login("zhangsan");
		Intent i = new Intent().putExtra("reportId", 2L).putExtra("tag", 2).putStringArrayListExtra("report_ids", new ArrayList<>(Arrays.asList("2", "1")));
		i.setClassName("com.selritia.oa_school", ReportContentTab.class.getName());
		ReportContentTab tab = StartPath.start(ReportContentTab.class, i);
		android.widget.TabHost th = tab.getTabHost();
		Intent in = shadowOf(shadowOf(th).getCurrentTabSpec()).getContentAsIntent();
		final ReportContentActivity c = (ReportContentActivity) StartPath.start(ReportContentActivity.class, in);
		StartPath.await(() -> ((TextView) c.findViewById(R.id.report_title)).getText().length() > 0);
		System.out.println("TITLE " + ((TextView) c.findViewById(R.id.report_title)).getText() + " / " + ((TextView) c.findViewById(R.id.report_content)).getText());
		ListView att = (ListView) c.findViewById(android.R.id.list);
		System.out.println("ATT " + att.getAdapter().getCount());
	}

	@Test public void plan() throws Exception {
		login("zhangsan");
		Intent i = new Intent().putExtra("id", 1L);
		i.setClassName("com.selritia.oa_school", PlanSummaryDetail.class.getName());
		final PlanSummaryDetail d = StartPath.start(PlanSummaryDetail.class, i);
		StartPath.await(() -> ((TextView) d.findViewById(R.id.plan_summary_content_title)).getText().length() > 0);
		System.out.println("PLAN " + ((TextView) d.findViewById(R.id.txt_plan_summary_page_activity)).getText() + " " + ((TextView) d.findViewById(R.id.plan_summary_page_btn_active)).getText());
	}
}
