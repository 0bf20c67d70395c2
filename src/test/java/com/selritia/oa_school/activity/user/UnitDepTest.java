/*
 * Exercises UnitDepActivity, the unit and department tree, starting it from the panel with the
 * extras a caller passes. The dep extra chooses which static Variable list the ticks fill, and
 * flag with workFlow turns the tree into a single pick answered on its own broadcast. setUp logs
 * in through PeoplePath.panel and clears the department lists with initDepartment, because those
 * lists are static and would keep an earlier test's picks. Each test opens the tree, expands the
 * school, ticks rows and confirms or cancels, then reads Variable and the last broadcast the
 * application sent.
 */
package com.selritia.oa_school.activity.user;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The combined unit and department tree, started with the extras its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class UnitDepTest {
	private final StartPath app = new StartPath();
	private PanelActivity panel;
	private UnitDepActivity picker;
	private ListView tree;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		panel = PeoplePath.panel(app);
		UnitDepActivity.initDepartment();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** Opens the tree and its school: 香洲区第一中学, its 初中部 and its three departments. */
	private void open(Intent intent) throws Exception {
		// setClass points the caller's intent at the tree and keeps its extras.
		panel.startActivity(intent.setClass(panel, UnitDepActivity.class));
		picker = (UnitDepActivity) StartPath.follow(panel);
		// The first wait is for the school row. The wait after tapping row 0 is for its expanded
		// children.
		loaded();
		tree = (ListView) picker.findViewById(R.id.unit_dep_tree);
		shadowOf(tree).performItemClick(0);
		loaded();
	}

	private List<String> titles() {
		// The row titles are read in list order, which is also the order of the tree.
		return rows(tree, v -> text(v, R.id.unit_dep_tree_view_item_title));
	}

	/** Taps the tick box of the row. */
	private void tick(int row) {
		// A fresh row view from the adapter, so the click reaches the row's own tick handler.
		tree.getAdapter().getView(row, null, tree).findViewById(R.id.unit_dep_tree_view_item_cb_img).performClick();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one the OK button sent.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void ticksSendingDepartments() throws Exception {
		// With dep 1, the ticked departments go to Variable.departmentList.
		open(new Intent().putExtra("dep", 1));
		assertEquals(Arrays.asList("香洲区第一中学", "香洲区第一中学初中部", "校长室", "教务处", "语文组"), titles());
		tick(2);
		tick(3);
		tick(4);
		tick(3); // untick 教务处
		picker.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
		assertTrue(picker.isFinishing());
		// After the untick, 校长室 and 語文组 remain, with ids 11 and 13.
		assertEquals("校长室,语文组", Utils.listToDepartment(Variable.departmentList));
		assertEquals("11,13", Utils.listToDepartmentIds(Variable.departmentList));
		// The broadcast ids each end with a comma, so two picks give "11,13," and not "11,13".
		assertEquals("11,13,", lastBroadcast().getStringExtra("objectId"));
	}

	@Test
	public void copyDepartmentsGoToTheirOwnList() throws Exception {
		// With dep 2, the ticks go to copyDepartmentList and departmentList stays empty.
		open(new Intent().putExtra("dep", 2));
		tick(3);
		picker.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
		assertEquals("教务处", Utils.listToDepartment(Variable.copyDepartmentList));
		assertTrue(Variable.departmentList.isEmpty());
		// The single copy pick is still sent with its trailing comma.
		assertEquals("12,", lastBroadcast().getStringExtra("objectId"));
	}

	@Test
	public void aDepartmentWithSubDepartmentsOpensAndCloses() throws Exception {
		open(new Intent().putExtra("dep", 1));
		// Expanding 教务处 at row 3 inserts 教研室 just below it.
		shadowOf(tree).performItemClick(3);
		loaded();
		assertEquals(Arrays.asList("香洲区第一中学", "香洲区第一中学初中部", "校长室", "教务处", "教研室", "语文组"), titles());
		shadowOf(tree).performItemClick(0); // closing the school removes everything under it
		// Collapsing the school leaves only its own row.
		assertEquals(Arrays.asList("香洲区第一中学"), titles());
	}

	@Test
	public void aWorkflowFieldGetsTheSinglePickOnItsOwnBroadcast() throws Exception {
		// flag 1 with workFlow makes a single pick. number 7 names the reply action, and inputType
		// and displayType are echoed back unchanged.
		open(new Intent().putExtra("dep", 1).putExtra("flag", 1).putExtra("workFlow", "workFlow")
				.putExtra("number", 7).putExtra("inputType", 3).putExtra("displayType", 620));
		tick(2);
		tick(4); // replaces 校长室
		picker.findViewById(R.id.unit_dep_tree_bt_ok).performClick();
		Intent sent = lastBroadcast();
		assertEquals("Receiver--7", sent.getAction());
		// In this mode the id is sent alone, with no trailing comma.
		assertEquals("13", sent.getStringExtra("objectId"));
		assertEquals("语文组", sent.getStringExtra("objectName"));
		assertEquals(3, sent.getIntExtra("inputType", -1));
		assertEquals(620, sent.getIntExtra("displayType", -1));
	}

	@Test
	public void cancelLeavesNoDepartments() throws Exception {
		open(new Intent().putExtra("dep", 1));
		tick(2);
		// Cancel leaves departmentList empty even though row 2 was ticked.
		picker.findViewById(R.id.unit_dep_tree_bt_cancle).performClick();
		assertTrue(Variable.departmentList.isEmpty());
	}
}
