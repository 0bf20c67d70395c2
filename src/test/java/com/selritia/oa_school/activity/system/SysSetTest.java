/*
 * Walks the older system picker from region to area to system and checks what its submit writes to
 * the UserInfo preferences. The slot passed as num is the suffix of each key, and lastLoginSystem_
 * records the slot itself.
 */
package com.selritia.oa_school.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older system picker (areas and their systems, 1011/1012). Nothing in the app opens it; it is
 *  started here the way the login screen starts the current picker, with the slot in "num". */
@RunWith(RobolectricTestRunner.class)
public class SysSetTest {
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void pickingAnAreasSystemSavesItInTheSlot() throws Exception {
		LoginActivity login = app.launch();
		final SysSetActivity set = StartPath.start(SysSetActivity.class,
				new Intent(login, SysSetActivity.class).putExtra("num", 0));
		final LinearLayout district = (LinearLayout) set.findViewById(R.id.sys_set_district);
		// The district layout gets its region list from the server's reply, so the test waits for
		// a child.
		StartPath.await(() -> district.getChildCount() > 0);
		set.findViewById(R.id.sys_set_text).performClick();
		ListView regions = (ListView) district.findViewById(R.id.dispatch_pop_win_list);
		assertEquals("广东珠海", ((TextView) regions.getAdapter().getView(0, null, regions)
				.findViewById(R.id.dispatch_pop_win_list_item_title)).getText().toString());
		regions.getAdapter().getView(0, null, regions).findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();

		final ExpandableListView areas = (ExpandableListView) set.findViewById(R.id.sys_exlv_set);
		StartPath.await(() -> areas.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("珠海市", areas.getExpandableListAdapter().getGroup(0));
		// Flat position 0 is the first area; tapping it expands it and loads its three systems.
		areas.performItemClick(null, 0, 0);
		StartPath.await(() -> areas.getExpandableListAdapter().getChildrenCount(0) == 3);
		assertEquals("香洲区第一中学", areas.getExpandableListAdapter().getChild(0, 0));
		// With the first area expanded, flat position 1 is its first child, the system saved
		// below.
		areas.performItemClick(null, 1, 0);
		set.findViewById(R.id.sys_btn_submit).performClick();

		assertTrue(set.isFinishing());
		SharedPreferences sp = set.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals(5001, sp.getLong("systemId_0", 0));
		assertEquals("香洲区第一中学", sp.getString("systemName_0", ""));
		// The saved port must be the test server's, as with the current picker.
		assertEquals(app.server.getTcpPort(), sp.getInt("systemPort_0", 0));
		// The slot just written is also recorded as the last login system.
		assertEquals(0, sp.getInt("lastLoginSystem_", -1));
	}
}
