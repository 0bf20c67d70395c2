/*
 * Tests the contacts module. Each test starts the app through StartPath and opens panel position
 * 9, then drives the module's list, its name search, its unit and department pickers and the popup
 * on a row. Picker screens are reached with StartPath.follow and their result is handed back with
 * deliver. loaded() is called after every step that reloads data, and anything filled
 * asynchronously is read through StartPath.await.
 */
package com.selritia.oa_school.activity.contact;

import static com.selritia.oa_school.activity.user.PeoplePath.deliver;
import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.mail.MailWriteActivity;
import com.selritia.oa_school.activity.message.MessageWriteActivityNew;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.DepartmentActivity;
import com.selritia.oa_school.activity.user.PeoplePath;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.activity.user.UnitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** 通讯录 (module 10) against the stand-in's staff of 香洲区第一中学. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	private final StartPath app = new StartPath();
	private ContactActivity contacts;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// The module at panel position 9 must be the contacts screen, or the cast fails at once.
		contacts = (ContactActivity) PeoplePath.module(PeoplePath.panel(app), 9);
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private List<String> names() {
		// Reads each row's name field in adapter order, so assertions compare the whole list and
		// its order.
		return rows(contacts.getListView(), v -> text(v, R.id.contact_user_name));
	}

	private void search(String name) throws Exception {
		((TextView) contacts.findViewById(R.id.contact_search_edit)).setText(name);
		// Setting the text does not filter the list; the search button does, and loaded() runs
		// before rows are read.
		contacts.findViewById(R.id.contact_search_bt).performClick();
		loaded();
	}

	/** Taps the row and one of the buttons of its popup. */
	private void popup(int row, int button) {
		// The item click opens the row's PopupWindow. The latest popup known to the application is
		// used, so no other popup may open between the click and the button tap.
		ListView list = contacts.getListView();
		shadowOf(list).performItemClick(row);
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		win.getContentView().findViewById(button).performClick();
	}

	@Test
	public void listsTheStaffWithDepartmentAndJobAndSearchesByName() throws Exception {
		assertEquals(Arrays.asList("张三", "李四", "王五"), names());
		// The row view is rebuilt straight from the adapter to read its department and job fields.
		View row = contacts.getListView().getAdapter().getView(1, null, contacts.getListView());
		assertEquals("教务处", text(row, R.id.contact_user_dep));
		assertEquals("教务主任", text(row, R.id.contact_user_job));

		search("王");
		assertEquals(Arrays.asList("王五"), names());
	}

	@Test
	public void aSearchThatMatchesNobodyShowsTheEmptyList() throws Exception {
		// 赵六 works at another school, so this system has nobody of that name
		search("赵六");
		assertTrue(names().isEmpty());
	}

	@Test
	public void filtersByTheUnitAndTheDepartmentPicked() throws Exception {
		contacts.findViewById(R.id.contact_unit).performClick();
		UnitActivity unit = (UnitActivity) StartPath.follow(contacts);
		loaded();
		ListView tree = (ListView) unit.findViewById(R.id.unit_tree);
		shadowOf(tree).performItemClick(0); // opens 香洲区第一中学
		loaded();
		// The expanded tree shows the school with its sub-unit as row 1, which is picked next.
		assertEquals(Arrays.asList("香洲区第一中学", "香洲区第一中学初中部"), rows(tree, v -> text(v, R.id.tree_view_item_title)));
		shadowOf(tree).performItemClick(1);
		loaded();
		// Submitting finishes the picker. deliver then passes its result back, and the contacts
		// screen reloads for that unit.
		unit.findViewById(R.id.unit_tree_summit).performClick();
		deliver(unit, contacts);
		loaded();
		assertEquals("香洲区第一中学初中部", ((TextView) contacts.findViewById(R.id.contact_unit_text)).getText().toString());
		// The label shows the chosen sub-unit, and no staff belong to it.
		assertTrue(names().isEmpty());

		contacts.findViewById(R.id.contact_department).performClick();
		DepartmentActivity dep = (DepartmentActivity) StartPath.follow(contacts);
		loaded();
		ListView depTree = (ListView) dep.findViewById(R.id.department_tree);
		assertEquals(Arrays.asList("初中部办公室"), rows(depTree, v -> text(v, R.id.tree_view_item_title)));
		// Cancel clears the department filter, and the label falls back to the all-departments
		// text.
		dep.findViewById(R.id.department_tree_cancle).performClick();
		deliver(dep, contacts);
		loaded();
		assertEquals("所有部门", ((TextView) contacts.findViewById(R.id.contact_department_text)).getText().toString());
	}

	@Test
	public void aDepartmentPickedShowsItsPeopleAndThoseOfItsSubDepartments() throws Exception {
		// The second drop-down button opens the same department picker, here with no unit chosen
		// first.
		contacts.findViewById(R.id.contact_text_view_sp_bt2).performClick();
		DepartmentActivity dep = (DepartmentActivity) StartPath.follow(contacts);
		loaded();
		ListView tree = (ListView) dep.findViewById(R.id.department_tree);
		assertEquals(Arrays.asList("校长室", "教务处", "语文组"), rows(tree, v -> text(v, R.id.tree_view_item_title)));
		shadowOf(tree).performItemClick(1); // 教务处 has 教研室 under it
		loaded();
		assertEquals(Arrays.asList("校长室", "教务处", "教研室", "语文组"), rows(tree, v -> text(v, R.id.tree_view_item_title)));
		shadowOf(tree).performItemClick(1); // closes it again, still chosen
		// Collapsing removes the child row again, leaving three rows, while the node stays chosen.
		assertEquals(3, tree.getAdapter().getCount());
		dep.findViewById(R.id.department_tree_summit).performClick();
		deliver(dep, contacts);
		loaded();
		assertEquals("教务处", ((TextView) contacts.findViewById(R.id.contact_department_text)).getText().toString());
		assertEquals(Arrays.asList("李四"), names());
	}

	@Test
	public void aRowOpensThePersonsDetail() throws Exception {
		// Row 2 is the third person. The detail screen gets userId 3 as an extra and fills the
		// name later, so the name is awaited.
		popup(2, R.id.contact_ppwin_btn_user_detail);
		UserDetailActivity detail = (UserDetailActivity) StartPath.follow(contacts);
		assertEquals(3, detail.getIntent().getIntExtra("userId", -1));
		StartPath.await(() -> "王五".equals(((TextView) detail.findViewById(R.id.user_detail_name)).getText().toString()));
	}

	@Test
	public void aRowSendsAMailThatReachesThatPersonsInbox() throws Exception {
		// The mail popup opens the writer with row 1's person already in the receiver field.
		popup(1, R.id.contact_ppwin_btn_mail);
		final MailWriteActivity w = (MailWriteActivity) StartPath.follow(contacts);
		assertEquals("李四", ((TextView) w.findViewById(R.id.EditText_mail_receiver)).getText().toString());
		((TextView) w.findViewById(R.id.EditText_mail_title)).setText("听课安排");
		((TextView) w.findViewById(R.id.EditText_mail_content)).setText("周三第二节");
		w.findViewById(R.id.Button_mail_send).performClick();
		StartPath.await(() -> w.isFinishing());

		// 李四's panel lists the new mail among his to-do items
		final LoginActivity login = app.launch();
		StartPath.login(login, "lisi", "123456");
		StartPath.await(() -> login.isFinishing());
		final ListView toDo = (ListView) StartPath.follow(login).findViewById(R.id.to_do_list_lv);
		StartPath.await(() -> rows(toDo, v -> text(v, R.id.title)).contains("听课安排"));
	}

	@Test
	public void aRowStartsAnSmsWithThatPersonInTheReceiverField() throws Exception {
		popup(2, R.id.contact_ppwin_btn_message);
		MessageWriteActivityNew sms = (MessageWriteActivityNew) StartPath.follow(contacts);
		assertEquals("王五", ((TextView) sms.findViewById(R.id.message_write_edit1)).getText().toString());
		UserSelectActivity.initUser(); // what the screen clears when it closes
	}
}
