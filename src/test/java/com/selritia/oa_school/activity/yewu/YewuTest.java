/*
 * Drives YewuActivity under Robolectric through its case list, new-case form and case detail. Each
 * test gets a fresh StartPath: its setUp starts the app before the module is opened from the
 * panel, and its tearDown runs after the test. Every action that fetches data is followed by
 * loaded() or StartPath.await, and views are read only after that wait, because list and detail
 * contents arrive after the click returns. The private helpers bundle the steps the tests repeat:
 * reading rows, typing, searching, opening a row, switching to the new-case tab and advancing a
 * case.
 */
package com.selritia.oa_school.activity.yewu;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 业务管理 (menu 18) from the panel as zhangsan; seeded: 周建国 (申请, 拱北) and 吴玉兰 (已完成). */
@RunWith(RobolectricTestRunner.class)
public class YewuTest {
	/**
	 * JUnit builds a new instance for each test method, so each test has its own StartPath and
	 * activity.
	 */
	private final StartPath app = new StartPath();
	private YewuActivity a;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// The cast assumes the panel entry at this index opens YewuActivity; any other activity
		// throws ClassCastException here.
		a = (YewuActivity) PeoplePath.module(PeoplePath.panel(app), 17);
		// Waits for the first list load; without it, a test could read the list before its rows
		// arrive.
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** "customer/status" of each row. */
	private List<String> cases() {
		// Joining customer and status lets one assertEquals check both fields and the row order at
		// once.
		return rows((ListView) a.findViewById(R.id.listview), v -> PeoplePath.text(v, R.id.yewu_pending_item_customer) + "/"
				+ PeoplePath.text(v, R.id.yewu_pending_item_status));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Both fields are always set, so an empty string clears an earlier filter: after a name
	 * search, search("", phone) filters by phone alone.
	 */
	private void search(String customer, String phone) throws Exception {
		type(R.id.search_customer, customer);
		type(R.id.search_connectPhone, phone);
		a.findViewById(R.id.btn_search).performClick();
		loaded();
	}

	private void open(int row) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// performItemClick needs an item view, so one is built from the adapter for that row; the
		// position and the id are both the row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		StartPath.await(() -> a.findViewById(R.id.btn_deal) != null);
	}

	private void newTab() throws Exception {
		a.findViewById(R.id.dispatch_rb_apply).performClick();
		// Two spinner entries mean the workplace list has loaded; the test later selects index 1.
		StartPath.await(() -> ((Spinner) a.findViewById(R.id.workPlace)).getCount() == 2);
	}

	@Test
	public void listsUnfinishedCasesAndSearchesByCustomerAndPhone() throws Exception {
		// The default tab lists only unfinished cases, so the finished seeded case is absent.
		assertEquals(Collections.singletonList("周建国/申请"), cases());
		a.findViewById(R.id.dispatch_rb_serch).performClick();
		loaded();
		assertEquals(Arrays.asList("周建国/申请", "吴玉兰/已完成"), cases());
		search("吴", "");
		assertEquals(Collections.singletonList("吴玉兰/已完成"), cases());
		search("", "13600000001");
		assertEquals(Collections.singletonList("周建国/申请"), cases());
		// The name matches one case and the phone the other, so together they match none.
		search("吴", "13600000001");
		assertTrue(cases().isEmpty());
	}

	@Test
	public void createsACaseAtAWorkPlace() throws Exception {
		newTab();
		assertEquals("张三", text(R.id.jingbanren));
		type(R.id.customer, "李华");
		type(R.id.connectPhone, "13600000003");
		((CheckBox) a.findViewById(R.id.item1)).setChecked(true);
		((CheckBox) a.findViewById(R.id.item3)).setChecked(true);
		type(R.id.changeItem, "住址");
		((CheckBox) a.findViewById(R.id.ziliao1)).setChecked(true);
		type(R.id.ziliao, "结婚证");
		type(R.id.dealPay, "80");
		((Spinner) a.findViewById(R.id.workPlace)).setSelection(1);
		// Waiting for the workplace phone shows that the selection handler ran before the form is
		// submitted.
		StartPath.await(() -> text(R.id.workPlacePhone).equals("0756-3332222"));
		a.findViewById(R.id.btn_submit).performClick();
		StartPath.await(() -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
		loaded();
		// The new case is listed first, ahead of the seeded one.
		assertEquals(Arrays.asList("李华/申请", "周建国/申请"), cases());

		open(0);
		assertEquals("YW00003", text(R.id.yewushoulihao));
		assertEquals("新办,变更", text(R.id.item1));
		assertEquals("住址", text(R.id.changeItem));
		// Shows the checked document box's label followed by the typed extra document,
		// comma-joined.
		assertEquals("身份证,结婚证", text(R.id.ziliao));
		assertEquals("80", text(R.id.dealPay));
		assertEquals("吉大代办点", text(R.id.workPlaceName));
		assertEquals("张三", text(R.id.jingbanren));
	}

	@Test
	public void aCaseWithoutCustomerOrPhoneIsNotCreated() throws Exception {
		newTab();
		type(R.id.connectPhone, "13600000003");
		a.findViewById(R.id.btn_submit).performClick();
		// The customer is checked before the phone, and both checks answer on the click itself, so
		// no wait is needed.
		assertEquals("请填写客户姓名", ShadowToast.getTextOfLatestToast());
		type(R.id.customer, "李华");
		type(R.id.connectPhone, "");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.dispatch_rb_pending).performClick();
		loaded();
		// After both rejections only the seeded case is pending, so nothing was created.
		assertEquals(Collections.singletonList("周建国/申请"), cases());
	}

	private void deal(String status) throws Exception {
		a.findViewById(R.id.btn_deal).performClick();
		// The null check lets the poll run while the status view is absent; the wait ends only on
		// the expected status.
		StartPath.await(() -> a.findViewById(R.id.status) != null && text(R.id.status).equals(status));
		assertEquals("办理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movesACaseThroughItsStates() throws Exception {
		open(0);
		assertEquals("申请", text(R.id.status));
		assertEquals("开始办理", text(R.id.btn_deal));
		// The signing section stays hidden until the case reaches the signing step.
		assertEquals(View.GONE, a.findViewById(R.id.status2).getVisibility());
		type(R.id.note, "材料齐全");
		deal("办理中");
		assertEquals("张三", text(R.id.shouliren));
		assertEquals("材料齐全", text(R.id.note));
		assertEquals("完成办理", text(R.id.btn_deal));
		deal("待签收");
		assertEquals("张三", text(R.id.fazhengren));
		assertEquals(View.VISIBLE, a.findViewById(R.id.status2).getVisibility());
		assertEquals("签收", text(R.id.btn_deal));

		// signing needs the receiver's name
		a.findViewById(R.id.btn_deal).performClick();
		assertEquals("请填写签收人", ShadowToast.getTextOfLatestToast());
		type(R.id.qianshouren, "周建国");
		type(R.id.qianshouPhone, "13600000001");
		deal("已完成");
		// A finished case has no further step, so the deal button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btn_deal).getVisibility());
		assertEquals("周建国", text(R.id.qianshouren));

		a.onBackPressed();
		loaded();
		// Back returns to the pending list, where the finished case no longer appears and none
		// remain.
		assertTrue(cases().isEmpty());
	}
}
