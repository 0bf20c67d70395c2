/*
 * Drives the member-management screen through Robolectric as a logged-in user and checks its list
 * search, detail page, create form and modify form against the seeded units. Each test starts from
 * setUp, which boots the app through StartPath, opens the module from the panel and waits for the
 * list to load, so every test begins with the two seeded rows. The list, detail and form all
 * appear in turn on the one activity a, so the helpers look up views on it each time. Every step
 * that triggers loading is followed by a wait before anything is asserted.
 */
package com.selritia.oa_school.activity.huiyuan;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** 会员管理 (menu 17) from the panel as zhangsan; seeded: 明华文具店 (拱北, 个体) and 海源科技 (吉大, 私营). */
@RunWith(RobolectricTestRunner.class)
public class HuiyuanTest {
	/**
	 * Owns the app session for the test; setUp and tearDown must run on this same instance.
	 */
	private final StartPath app = new StartPath();
	private HuiyuanActivity a;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// The cast assumes the module opened with 16 is this activity; loaded() then blocks until
		// the member list has been filled.
		a = (HuiyuanActivity) PeoplePath.module(PeoplePath.panel(app), 16);
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private List<String> units() {
		// Maps each list row, treated as a single TextView, to its text in list order.
		return rows((ListView) a.findViewById(R.id.listview), v -> ((TextView) v).getText().toString());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Both filters are set on every search, so an empty string clears whatever the previous search
	 * typed there.
	 */
	private void search(String danwei, String zhucehao) throws Exception {
		type(R.id.search_danwei, danwei);
		type(R.id.search_zhucehao, zhucehao);
		a.findViewById(R.id.btn_search).performClick();
		// The search reloads the list asynchronously, hence the wait before callers read rows.
		loaded();
	}

	/** Taps the row and waits for the detail page. */
	private void open(int row) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// A fresh row view is built for the click because performItemClick needs one; the row
		// index is passed as both position and id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// The modify button exists only on the detail page, so its presence marks the page as
		// loaded.
		StartPath.await(() -> a.findViewById(R.id.btn_modify) != null);
	}

	/** Waits for the form's towns and organics. */
	private void formLoaded() throws Exception {
		// Exactly three towns and at least one organic entry means both lookups have arrived; the
		// town count ties this wait to the seeded data.
		StartPath.await(() -> ((Spinner) a.findViewById(R.id.town)).getCount() == 3
				&& ((Spinner) a.findViewById(R.id.sp_organic)).getCount() > 0);
	}

	private void saved() throws Exception {
		a.findViewById(R.id.btn_submit).performClick();
		// Landing back on the detail page is the success signal, and the toast text confirms a
		// save rather than a validation message.
		StartPath.await(() -> a.findViewById(R.id.btn_modify) != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchesByUnitNameAndRegistrationNumber() throws Exception {
		// Unfiltered, both seeded units are listed in this order; the later searches show the two
		// filters combine as AND, since each alone matches one unit and together they match none.
		assertEquals(Arrays.asList("珠海市香洲区明华文具店", "珠海海源科技有限公司"), units());
		search("海源", "");
		assertEquals(Collections.singletonList("珠海海源科技有限公司"), units());
		search("", "440402");
		assertEquals(Collections.singletonList("珠海市香洲区明华文具店"), units());
		search("海源", "440402");
		assertTrue(units().isEmpty());
	}

	@Test
	public void opensAMember() throws Exception {
		open(0);
		assertEquals("珠海市香洲区明华文具店", text(R.id.danwei));
		assertEquals("陈明华", text(R.id.worker));
		assertEquals("男", text(R.id.txt_sex));
		assertEquals("群众", text(R.id.txt_status));
		assertEquals("香洲区个体劳动者协会", text(R.id.organicName));
		assertEquals("拱北街道", text(R.id.townName));
		assertEquals("已年检", text(R.id.txt_annual_verification_state));
		// Back from the detail must return to the full, unfiltered list.
		a.onBackPressed();
		loaded();
		assertEquals(2, units().size());
	}

	@Test
	public void createsAMemberWithItsTownAndOrganicOfTheChosenCategory() throws Exception {
		a.findViewById(R.id.btn_create).performClick();
		formLoaded();
		type(R.id.danwei, "珠海南湾餐饮有限公司");
		type(R.id.worker, "黄南湾");
		type(R.id.zhucehao, "440400000011111");
		((Spinner) a.findViewById(R.id.sp_sex)).setSelection(1);
		((Spinner) a.findViewById(R.id.sp_organic_type)).setSelection(1);
		// Choosing the second category refills the organic spinner asynchronously; waiting for the
		// expected selection keeps the save from using the previous category's organic.
		StartPath.await(() -> "香洲区私营企业协会".equals(((Spinner) a.findViewById(R.id.sp_organic)).getSelectedItem()));
		((Spinner) a.findViewById(R.id.town)).setSelection(2);
		// Town position 2 is expected to show as the third town on the detail page.
		saved();
		assertEquals("珠海南湾餐饮有限公司", text(R.id.danwei));
		assertEquals("女", text(R.id.txt_sex));
		assertEquals("香洲区私营企业协会", text(R.id.organicName));
		assertEquals("前山街道", text(R.id.townName));
		// The adder is filled from the logged-in user, not from any form field.
		assertEquals("张三", text(R.id.txt_adder));
		a.onBackPressed();
		loaded();
		// The new member adds a third row to the list.
		assertEquals(3, units().size());
	}

	@Test
	public void modifiesAMemberKeepingWhatWasNotChanged() throws Exception {
		open(1); // 海源科技: 私营, not paid yet
		a.findViewById(R.id.btn_modify).performClick();
		formLoaded();
		assertEquals("珠海海源科技有限公司", text(R.id.danwei));
		// The form is prefilled from the stored record, including the town spinner's selection.
		assertEquals("吉大街道", ((Spinner) a.findViewById(R.id.town)).getSelectedItem());
		StartPath.await(() -> "香洲区私营企业协会".equals(((Spinner) a.findViewById(R.id.sp_organic)).getSelectedItem()));
		type(R.id.telphone, "13711112222");
		saved();
		assertEquals("13711112222", text(R.id.telphone));
		assertEquals("林海源", text(R.id.worker));
		assertEquals("吉大街道", text(R.id.townName));
		assertEquals("香洲区私营企业协会", text(R.id.organicName));
		assertEquals("中共党员", text(R.id.txt_status));
		// Fields not touched in the form must keep their stored values, including an empty pay
		// time, so the save must not blank or default them.
		assertEquals("", text(R.id.txt_pay_time));
		// The updater shows the current user followed by a space and more text, while the adder
		// stays the original creator.
		assertTrue(text(R.id.txt_updater).startsWith("张三 "));
		assertEquals("李四", text(R.id.txt_adder));
	}

	@Test
	public void aMemberWithoutUnitNameIsNotSaved() throws Exception {
		a.findViewById(R.id.btn_create).performClick();
		formLoaded();
		type(R.id.worker, "黄南湾");
		a.findViewById(R.id.btn_submit).performClick();
		// The refusal is checked synchronously right after the click, and the submit button still
		// being present shows the form stayed open.
		assertEquals("请填写单位名称", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.btn_submit));
		a.onBackPressed();
		loaded();
		// Nothing was added, so the list still holds only the two seeded units.
		assertEquals(2, units().size());
	}
}
