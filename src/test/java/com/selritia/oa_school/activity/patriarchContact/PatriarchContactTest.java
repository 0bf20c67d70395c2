/*
 * Drives the parents picker under Robolectric. Each test starts a fresh app through StartPath,
 * opens the picker from the panel, waits for its first names, then works the list, the type and
 * state spinners, the select-all box or the class-group tree. It then reads back what the submit
 * button left in the static Variable.patriarchList. After each action that reloads the list,
 * loaded is called before the list is checked. Global.pageSize is shared static state, and the one
 * test that changes it restores it in a finally block.
 */
package com.selritia.oa_school.activity.patriarchContact;

import static com.selritia.oa_school.activity.user.PeoplePath.deliver;
import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The parents picker as the message screen opens it, with its type, state and class-group filters. */
@RunWith(RobolectricTestRunner.class)
public class PatriarchContactTest {
	/**
	 * Owns setup and teardown for each test, including app.server, which one test stops to make
	 * the next load fail.
	 */
	private final StartPath app = new StartPath();
	/**
	 * Reassigned in the paging test, where a second picker is started on top of the first.
	 */
	private PatriarchContactActivity picker;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		PanelActivity panel = PeoplePath.panel(app);
		// Runs before the intent is sent, so whatever it resets is in place when the new picker
		// starts.
		PatriarchContactActivity.initUser();
		panel.startActivity(new Intent(panel, PatriarchContactActivity.class));
		// follow returns the activity the panel has just started.
		picker = (PatriarchContactActivity) StartPath.follow(panel);
		// Without this wait the first assertions could run against an empty list, before the first
		// page has arrived.
		StartPath.await(() -> names().size() > 0);
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private List<String> names() {
		// Reads the name text of every row of the picker's list through the rows helper, in list
		// order.
		return rows(picker.getListView(), v -> text(v, R.id.user_select_item_name));
	}

	private void tap(int row) {
		ListView list = picker.getListView();
		// A row view built by the adapter is passed so the item listener gets a real view; the
		// position and the id are both set to row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private void choose(int spinner, int position) throws Exception {
		((Spinner) picker.findViewById(spinner)).setSelection(position);
		loaded();
	}

	@Test
	public void picksParentsOfTheFirstType() throws Exception {
		// 家长 of every group
		assertEquals(Arrays.asList("陈大明", "林小芳", "黄志强", "周丽"), names());
		// Taps rows 0 and 2 only, so the submitted names and phones hold the first and third
		// parents, comma-joined in list order.
		tap(0);
		tap(2);
		picker.findViewById(R.id.user_select_summit).performClick();
		assertEquals("陈大明,黄志强", Utils.listToPatriarchNameString(Variable.patriarchList));
		assertEquals("13900000001,13900000003", Utils.listToPatriarchPhoneString(Variable.patriarchList));
	}

	@Test
	public void selectAllTakesEveryListedParent() throws Exception {
		((CheckBox) picker.findViewById(R.id.user_checkbox_new)).setChecked(true);
		picker.findViewById(R.id.user_select_summit).performClick();
		assertEquals("陈大明,林小芳,黄志强,周丽", Utils.listToPatriarchNameString(Variable.patriarchList));
	}

	@Test
	public void typeAndStateFilterTheList() throws Exception {
		choose(R.id.user_state_sp, 2); // 付费
		StartPath.await(() -> names().equals(Arrays.asList("陈大明", "黄志强")));
		choose(R.id.user_type_sp, 1); // 学生, the state starts again from all
		StartPath.await(() -> names().equals(Arrays.asList("陈小明")));
	}

	@Test
	public void aStateChosenAfterMorePagesListsItsFirstPage() throws Exception {
		// Kept so the finally block can restore the shared page size for later tests.
		int pageSize = Global.pageSize;
		Global.pageSize = 2; // the four parents take two pages
		try {
			// A second picker is started so that its very first load already uses the page size of
			// 2; the picker from setUp loaded with the old size.
			picker.startActivity(new Intent(picker, PatriarchContactActivity.class));
			picker = (PatriarchContactActivity) StartPath.follow(picker);
			StartPath.await(() -> names().size() == 2);
			ListView list = picker.getListView(); // the list comes to rest at its end: page 2
			// Robolectric's shadow exposes the list's scroll listener; reporting SCROLL_STATE_IDLE
			// at the end of the list asks for page 2, which brings the count from 2 to 4.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StartPath.await(() -> names().size() == 4);
			// After two pages, the state filter must reload from page 1; getting both paid
			// parents, rather than nothing from a third page, shows the page counter was reset.
			choose(R.id.user_state_sp, 2); // 付费
			StartPath.await(() -> names().equals(Arrays.asList("陈大明", "黄志强")));
		} finally {
			Global.pageSize = pageSize;
		}
	}

	@Test
	public void afterAFailedLoadScrollingAndSelectAllKeepToTheListedParents() throws Exception {
		app.server.stop();
		choose(R.id.user_state_sp, 2); // the load fails
		ListView list = picker.getListView();
		// The scroll after the failed load must not bring in any rows beyond those now listed.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		((CheckBox) picker.findViewById(R.id.user_checkbox_new)).setChecked(true);
		picker.findViewById(R.id.user_select_summit).performClick();
		// Whatever rows remain after the failure, select-all and submit must give exactly those
		// names, in the same order.
		assertEquals(String.join(",", names()), Utils.listToPatriarchNameString(Variable.patriarchList));
	}

	@Test
	public void aClassGroupPickedFromTheTreeFiltersTheList() throws Exception {
		picker.findViewById(R.id.group_sp_lay).performClick();
		ClassGroupTreeActivity groups = (ClassGroupTreeActivity) StartPath.follow(picker);
		loaded();
		ListView tree = (ListView) groups.findViewById(R.id.class_group_tree);
		assertEquals(Arrays.asList("初一年级", "初二年级"), rows(tree, v -> text(v, R.id.tree_view_item_title)));
		// Tapping the first grade expands it, inserting its two classes below it.
		shadowOf(tree).performItemClick(0);
		loaded();
		assertEquals(Arrays.asList("初一年级", "初一(1)班", "初一(2)班", "初二年级"),
				rows(tree, v -> text(v, R.id.tree_view_item_title)));
		// After the expansion, row 1 is the first class of that grade.
		shadowOf(tree).performItemClick(1);
		loaded();
		groups.findViewById(R.id.class_group_tree_summit).performClick();
		assertEquals(101, Variable.groupId);
		// Lets the tree screen's threads finish before its result is handed back.
		StartPath.awaitThreadsEnd(ClassGroupTreeActivity.class);
		// deliver passes the tree screen's result to the picker, and resume brings the picker back
		// so it reloads with the group filter.
		deliver(groups, picker);
		StartPath.resume(picker);
		StartPath.await(() -> names().equals(Arrays.asList("陈大明", "林小芳")));
		assertEquals("初一(1)班", ((TextView) picker.findViewById(R.id.group_name)).getText().toString());
	}

	@Test
	public void aGradeTakesTheParentsOfItsClasses() throws Exception {
		picker.findViewById(R.id.group_sp_lay).performClick();
		ClassGroupTreeActivity groups = (ClassGroupTreeActivity) StartPath.follow(picker);
		loaded();
		// A grade rather than a class is chosen, so the list must hold the parents of all its
		// classes: three names instead of two.
		shadowOf((ListView) groups.findViewById(R.id.class_group_tree)).performItemClick(0);
		loaded();
		groups.findViewById(R.id.class_group_tree_summit).performClick();
		deliver(groups, picker);
		StartPath.await(() -> names().equals(Arrays.asList("陈大明", "林小芳", "黄志强")));
	}
}
