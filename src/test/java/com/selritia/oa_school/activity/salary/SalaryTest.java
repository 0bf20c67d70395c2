/*
 * Opens the salary screen through the login path and checks which month it shows and the rows of
 * its table as the previous and next buttons are tapped. open logs in, reaches the screen through
 * grid index 11 with PeoplePath and waits for its load; title and table read the screen, and tap
 * waits for the new title so later reads see that month.
 */
package com.selritia.oa_school.activity.salary;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.PeoplePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的工资 (menu 12) from the panel: one month per page, newest first (zhangsan: 2026-10 .. 2026-12). */
@RunWith(RobolectricTestRunner.class)
public class SalaryTest {
	private final StartPath app = new StartPath();
	/**
	 * Set by open; every other helper reads it.
	 */
	private SalaryListActivity2 salary;

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private void open(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, user, password);
		StartPath.await(() -> login.isFinishing());
		salary = (SalaryListActivity2) PeoplePath.module((PanelActivity) StartPath.follow(login), 11);
		PeoplePath.loaded();
	}

	private String title() {
		return ((TextView) salary.findViewById(R.id.salary_title)).getText().toString();
	}

	/** "name=value" of each table row. */
	private String table() {
		TableLayout t = (TableLayout) salary.findViewById(R.id.salary_table);
		StringBuilder sb = new StringBuilder();
		// Rows are joined with commas and no leading comma, so a table with no rows gives the
		// empty string the last test expects.
		for (int i = 0; i < t.getChildCount(); i++)
			sb.append(i == 0 ? "" : ",").append(PeoplePath.text(t.getChildAt(i), R.id.salary_content_sign))
					.append("=").append(PeoplePath.text(t.getChildAt(i), R.id.salary_content_value));
		return sb.toString();
	}

	private void tap(int button, String title) throws Exception {
		salary.findViewById(button).performClick();
		StartPath.await(() -> title().equals(title));
	}

	@Test
	public void showsTheLatestMonthAndStepsToThePreviousAndNextMonth() throws Exception {
		open("zhangsan", "123456");
		assertEquals("2026-12", title());
		assertEquals("基本工资=4200.00,岗位津贴=1300.00,奖金=1000.00,实发工资=6500.00", table());
		tap(R.id.last_month_bt, "2026-11");
		assertEquals("基本工资=4200.00,岗位津贴=1300.00,奖金=800.00,实发工资=6300.00", table());
		tap(R.id.next_month_bt, "2026-12");
		// At the newest month the toast is shown at once and the title is unchanged, so no wait is
		// needed.
		salary.findViewById(R.id.next_month_bt).performClick();
		assertEquals("已是最近一个月", ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12", title());
	}

	@Test
	public void aMonthWithNoDataKeepsTheShownMonth() throws Exception {
		open("zhangsan", "123456");
		tap(R.id.last_month_bt, "2026-11");
		tap(R.id.last_month_bt, "2026-10");
		salary.findViewById(R.id.last_month_bt).performClick();
		// An older month with no data keeps both the shown title and the shown table.
		StartPath.await(() -> "没有上月的工资数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2026-10", title());
		assertEquals("基本工资=4200.00,岗位津贴=1300.00,奖金=500.00,实发工资=6000.00", table());
		// the month after 2026-10 is still 2026-11
		tap(R.id.next_month_bt, "2026-11");
	}

	@Test
	public void aUserWithoutSalariesIsToldSo() throws Exception {
		open("lisi", "123456");
		// This user has no salary rows, so the title turns into a notice and the table stays
		// empty.
		StartPath.await(() -> title().equals("暂无工资数据"));
		assertEquals("", table());
	}
}
