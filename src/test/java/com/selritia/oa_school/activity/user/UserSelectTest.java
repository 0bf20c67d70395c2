/*
 * Exercises UserSelectActivity as a write screen opens it through UserListener, together with the
 * UnitActivity and DepartmentActivity pickers it starts from its search bar. A confirmed choice
 * lands in the static Variable.userList, and unit and department picks land in Variable.unitId and
 * Variable.departmentId, which the tests read after the submit taps. setUp logs in to the panel
 * and clears the user list with initUser. tearDown restores Global.pageSize, which some tests
 * shrink to 2 so the three seeded users span two pages. Searches and tree expansions load in the
 * background, so each one is followed by loaded() or StartPath.await.
 */
package com.selritia.oa_school.activity.user;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The receiver picker as the write screens open it (UserListener), with its unit and department pickers. */
@RunWith(RobolectricTestRunner.class)
public class UserSelectTest {
	private final StartPath app = new StartPath();
	private PanelActivity panel;
	private UserSelectActivity picker;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		panel = PeoplePath.panel(app);
		UserSelectActivity.initUser();
	}

	@After
	public void tearDown() {
		// Restored before tearDown so a shrunk page size does not carry into later tests in the
		// same JVM.
		Global.pageSize = 20;
		app.tearDown();
	}

	/** What a write screen's receiver button does: UserListener(activity, flag, isNeedPhone, option). */
	private void open(int flag) throws Exception {
		// The listener starts the picker from the panel, which is why follow(panel) finds it.
		new UserListener(panel, flag, false, 1).onClick(null);
		picker = (UserSelectActivity) StartPath.follow(panel);
		// The first list, the user's own department, arrives from the server, so it is waited for.
		loaded();
	}

	private List<String> names() {
		return rows(picker.getListView(), v -> text(v, R.id.user_select_item_name));
	}

	/** Opens the search bar (查找) and searches the name in the bar's unit and department. */
	private void search(String name) throws Exception {
		ViewGroup bar = (ViewGroup) picker.findViewById(R.id.user_select_search_bar_lay);
		// The bar has no children until the first 查找 tap fills it, so that tap happens only once.
		if (bar.getChildCount() == 0)
			picker.findViewById(R.id.user_select_search).performClick();
		((TextView) bar.findViewById(R.id.user_select_search_bar_edit2)).setText(name);
		// The search button found inside the bar is used here, not the first view with that id in
		// the activity.
		bar.findViewById(R.id.user_select_search).performClick();
		loaded();
	}

	private void tap(int row) {
		ListView list = picker.getListView();
		// The click goes through ListView.performItemClick with a fresh row view, and the row
		// index is also used as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private String picked() {
		return Utils.listToNameString(Variable.userList);
	}

	@Test
	public void picksSeveralUsersOfTheSchool() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		// the first list is the user's own department
		assertEquals(Arrays.asList("张三"), names());
		// An empty search lists every user in the bar's unit and department.
		search("");
		assertEquals(Arrays.asList("张三", "李四", "王五"), names());
		tap(0);
		tap(2);
		// The name field follows the ticks in tap order.
		assertEquals("张三,王五", ((TextView) picker.findViewById(R.id.user_select_name_edit)).getText().toString());
		picker.findViewById(R.id.user_select_summit).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("张三,王五", picked());
		// The picked users have ids 1 and 3, joined in tap order.
		assertEquals("1,3", Utils.listToIdString(Variable.userList));
	}

	@Test
	public void singleModeKeepsOnlyTheLastUserTapped() throws Exception {
		open(UserSelectActivity.FLAG_SINGLE);
		// The select-all box is hidden in single mode.
		assertEquals(View.GONE, picker.findViewById(R.id.user_select_all_new).getVisibility());
		search("");
		// The second tap replaces the first, so only the last tapped user is kept.
		tap(1);
		tap(2);
		picker.findViewById(R.id.user_select_summit).performClick();
		assertEquals("王五", picked());
	}

	@Test
	public void searchesByName() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		search("李");
		assertEquals(Arrays.asList("李四"), names());
	}

	@Test
	public void selectAllFetchesTheRemainingPagesFirst() throws Exception {
		// With two users per page, the third seeded user sits on page 2.
		Global.pageSize = 2;
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		assertEquals(Arrays.asList("张三", "李四"), names());
		((CheckBox) picker.findViewById(R.id.user_checkbox_new)).setChecked(true);
		// Select-all fetches page 2 before ticking. The test waits until the third row exists and
		// all three names are in the field.
		StartPath.await(() -> names().size() == 3
				&& ((TextView) picker.findViewById(R.id.user_select_name_edit)).getText().toString().equals("张三,李四,王五"));
		picker.findViewById(R.id.user_select_summit).performClick();
		assertEquals("张三,李四,王五", picked());
	}

	@Test
	public void aSearchAfterMorePagesStartsFromTheFirstPage() throws Exception {
		Global.pageSize = 2;
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		CheckBox all = (CheckBox) picker.findViewById(R.id.user_checkbox_new);
		all.setChecked(true);
		StartPath.await(() -> names().size() == 3);
		all.setChecked(false);
		// The new search starts again at page 1 instead of appending to the page already loaded,
		// so only the match is listed.
		search("王五");
		assertEquals(Arrays.asList("王五"), names());
		all.setChecked(true);
		// Select-all now names only the one visible match.
		assertEquals("王五", ((TextView) picker.findViewById(R.id.user_select_name_edit)).getText().toString());
	}

	@Test
	public void selectAllOnASearchThatMatchesNobodySaysSo() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		search("赵六");
		assertTrue(names().isEmpty());
		((CheckBox) picker.findViewById(R.id.user_checkbox_new)).setChecked(true);
		// With no rows, select-all ticks nothing and says so in a toast.
		assertEquals("没有联系人...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSelectionAlreadyMadeComesBackTicked() throws Exception {
		User lisi = new User();
		lisi.setUserId(2);
		lisi.setUserName("李四");
		// The user is placed in the shared list before the picker opens, as a write screen would
		// leave it.
		Variable.userList.add(lisi);
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		// The preloaded user comes back ticked and shows in the name field before any tap.
		assertEquals("李四", ((TextView) picker.findViewById(R.id.user_select_name_edit)).getText().toString());
		tap(1); // untick
		tap(2);
		picker.findViewById(R.id.user_select_summit).performClick();
		assertEquals("王五", picked());
	}

	@Test
	public void theUnitPickedChangesTheDepartmentsOffered() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		ViewGroup bar = (ViewGroup) picker.findViewById(R.id.user_select_search_bar_lay);
		// The unit label in the bar opens UnitActivity.
		bar.findViewById(R.id.user_select_unit).performClick();
		UnitActivity unit = (UnitActivity) StartPath.follow(picker);
		loaded();
		ListView tree = (ListView) unit.findViewById(R.id.unit_tree);
		// Row 0 expands the school, and row 1 then selects its 初中部.
		shadowOf(tree).performItemClick(0);
		loaded();
		shadowOf(tree).performItemClick(1);
		loaded();
		unit.findViewById(R.id.unit_tree_summit).performClick();
		// The selected 初中部 has unit id 4.
		assertEquals(4, Variable.unitId);
		// Resuming makes the picker read the new unit and reset the department label.
		StartPath.resume(picker);
		assertEquals("香洲区第一中学初中部", ((TextView) bar.findViewById(R.id.user_select_unit)).getText().toString());
		assertEquals("所有部门", ((TextView) bar.findViewById(R.id.user_select_department)).getText().toString());

		// text_view_sp_bt2 in the bar opens the department picker for the current unit.
		bar.findViewById(R.id.text_view_sp_bt2).performClick();
		DepartmentActivity dep = (DepartmentActivity) StartPath.follow(picker);
		loaded();
		// Only the 初中部's single department is offered now.
		assertEquals(Arrays.asList("初中部办公室"),
				rows((ListView) dep.findViewById(R.id.department_tree), v -> text(v, R.id.tree_view_item_title)));
	}

	@Test
	public void aDepartmentWhoseSubDepartmentsFailToLoadOpensEmpty() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		picker.findViewById(R.id.user_select_search_bar_lay).findViewById(R.id.text_view_sp_bt2).performClick();
		DepartmentActivity dep = (DepartmentActivity) StartPath.follow(picker);
		loaded();
		ListView tree = (ListView) dep.findViewById(R.id.department_tree);
		List<String> departments = rows(tree, v -> text(v, R.id.tree_view_item_title));
		// With the server stopped, the sub-department request fails.
		app.server.stop();
		shadowOf(tree).performItemClick(1); // 教务处
		loaded();
		// After the failed expand the tree shows the same rows as before.
		assertEquals(departments, rows(tree, v -> text(v, R.id.tree_view_item_title)));
	}

	@Test
	public void theDepartmentPickedFiltersTheList() throws Exception {
		open(UserSelectActivity.FLAG_MULTI);
		search("");
		ViewGroup bar = (ViewGroup) picker.findViewById(R.id.user_select_search_bar_lay);
		bar.findViewById(R.id.text_view_sp_bt2).performClick();
		DepartmentActivity dep = (DepartmentActivity) StartPath.follow(picker);
		loaded();
		ListView tree = (ListView) dep.findViewById(R.id.department_tree);
		shadowOf(tree).performItemClick(1); // 教务处 opens on 教研室
		loaded();
		// Waiting for the activity's threads keeps the next tap from racing the expand.
		StartPath.awaitThreadsEnd(DepartmentActivity.class); // the load and open threads end
		shadowOf(tree).performItemClick(3); // 语文组, no sub-departments
		dep.findViewById(R.id.department_tree_summit).performClick();
		// 语文组 has department id 13.
		assertEquals(13, Variable.departmentId);
		StartPath.resume(picker);
		assertEquals("语文组", ((TextView) bar.findViewById(R.id.user_select_department)).getText().toString());
		search("");
		// Searching within 语文组 leaves one user.
		assertEquals(Arrays.asList("王五"), names());
	}
}
