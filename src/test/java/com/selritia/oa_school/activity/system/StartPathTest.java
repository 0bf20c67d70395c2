/*
 * Drives the app's start path under Robolectric against the local server held by StartPath:
 * choosing a school system, logging in, landing on the panel grid and ending the session. Most
 * tests begin with chooseSystem. It launches the login screen, follows it into SysSetActivityNew2,
 * picks a system, checks that the picker finished, and resumes login so the login screen reads the
 * saved choice. Login and panel loading finish after the tap returns, so tests wait on a condition
 * with StartPath.await instead of asserting at once. Global, UserInfo and LoginActivity.onlineInfo
 * are static fields the assertions read after each step.
 */
package com.selritia.oa_school.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.monitor.MonitorSystemActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.service.system.StateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own StartPath
	 * and server.
	 */
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the next test does not start from this test's
		// state.
		app.tearDown();
	}

	private LoginActivity chooseSystem() throws Exception {
		// By default this picks the school matched by 第一中学. The first test expects that system to
		// have id 5001.
		return chooseSystem("第一中学");
	}

	private LoginActivity chooseSystem(String search) throws Exception {
		LoginActivity login = app.launch();
		// The login screen started the system picker, and follow returns that started activity so
		// it can be driven here.
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", search);
		// The picker closes only when the choice is accepted. The second test shows a refused
		// choice leaving it open.
		assertTrue(set.isFinishing());
		// Resuming makes the login screen reread the saved system, which updates its label and its
		// code row.
		StartPath.resume(login);
		return login;
	}

	@Test
	public void choosingASystemSavesItsSlotAndShowsItOnTheLoginScreen() throws Exception {
		LoginActivity login = chooseSystem();
		SharedPreferences sp = login.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The choice is saved in slot 0 of the UserInfo preferences. The default of 0 makes a
		// missing key fail the assertion.
		assertEquals(5001, sp.getLong("systemId_0", 0));
		assertEquals(app.server.getTcpPort(), sp.getInt("systemPort_0", 0));
		// The chosen system also sets the static Global address and id, here the loopback address
		// of the local server.
		assertEquals("127.0.0.1", Global.address);
		assertEquals(5001, Global.sysId);
		assertEquals("香洲区第一中学", ((TextView) login.findViewById(R.id.login_system)).getText().toString());
	}

	@Test
	public void aSystemPickedBeforeAnotherRegionIsChosenIsNotSaved() throws Exception {
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(app.launch());
		// The system is picked, but the choice is not confirmed.
		StartPath.pickSystem(set, "广东珠海", "第一中学");
		// Switching region after the pick drops it, so the submit below has no system to save.
		StartPath.region(set, "广东中山");
		set.findViewById(R.id.system_set_summit).performClick();
		assertEquals("请选择系统", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void loginRunsThePostLoginChainAndOpensTheHomeGridWithServerCounts() throws Exception {
		final LoginActivity login = chooseSystem();
		StartPath.login(login, "zhangsan", "123456");
		// Login goes through the server in the background, and the login screen finishing marks
		// the hand-off to the panel.
		StartPath.await(() -> login.isFinishing());
		// The first system asks for no code, so the code row stays hidden.
		assertEquals(View.GONE, login.findViewById(R.id.llayout_verification).getVisibility());
		assertEquals("张三", UserInfo.userName);
		assertEquals("http://mobile.oa-server.example/files/", Global.fileRoot);

		// The panel is the activity that the finished login screen started.
		final PanelActivity panel = (PanelActivity) StartPath.follow(login);
		final GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		assertEquals(18, grid.getAdapter().getCount());
		final ListView toDo = (ListView) panel.findViewById(R.id.to_do_list_lv);
		// Unread counts and to-do rows arrive after the grid is built, so the test waits for rows
		// before checking badges.
		StartPath.await(() -> toDo.getAdapter().getCount() > 0);
		// zhangsan's unread items in stubs/oa-data.json: notices 2, mail 1, ... 8 to-do items
		assertEquals("2", badge(grid, 0));
		assertEquals("1", badge(grid, 1));
		assertEquals(8, toDo.getAdapter().getCount());
		// The header counter must agree with the number of list rows.
		assertEquals("8", ((TextView) panel.findViewById(R.id.to_do_list_num)).getText().toString());

		// a tap opens the module's screen by its class name, with its count as "num"
		shadowOf(grid).performItemClick(8);
		Intent module = shadowOf(panel).getNextStartedActivity();
		assertEquals(MonitorSystemActivity.class.getName(), module.getComponent().getClassName());
		assertEquals(0, module.getIntExtra("num", -1));
	}

	private static String badge(GridView grid, int position) {
		// A fresh item view is built through the adapter, so the badge check does not depend on
		// which grid children exist on screen.
		View item = grid.getAdapter().getView(position, null, grid);
		// A hidden badge fails here before its text is read.
		assertEquals(View.VISIBLE, item.findViewById(R.id.unread_num_layout).getVisibility());
		return ((TextView) item.findViewById(R.id.unread_num_text)).getText().toString();
	}

	@Test
	public void withRememberAndAutoLoginTheNextStartLogsInByItself() throws Exception {
		final LoginActivity login = chooseSystem();
		((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
		((CheckBox) login.findViewById(R.id.auto_login_checkbox)).setChecked(true);
		// Both boxes are ticked before login, so the credentials and the auto-login choice are
		// stored with it.
		StartPath.login(login, "zhangsan", "123456");
		StartPath.await(() -> login.isFinishing());
		// the next start of the app: the system is only in the settings
		Global.sysId = 0;
		final LoginActivity again = app.launch();
		// Nothing is typed on the new login screen. It finishing by itself shows that auto-login
		// ran.
		StartPath.await(() -> again.isFinishing());
		assertTrue(StartPath.follow(again) instanceof PanelActivity);
	}

	@Test
	public void wrongPasswordShowsTheServiceToastAndStaysOnLogin() throws Exception {
		final LoginActivity login = chooseSystem();
		StartPath.login(login, "zhangsan", "wrong");
		// The refusal text comes from the service and shows as a toast once the background call
		// returns.
		StartPath.await(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// No started screen and a null onlineInfo show that the failed login left no session.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(LoginActivity.onlineInfo);
	}

	/** 斗门区第二中学 asks for a code (256): 获取验证码 (2112) needs a user name and fills the code in. */
	@Test
	public void onASystemThatAsksForACodeTheCodeGotLogsIn() throws Exception {
		// The 第二中学 search picks the system that asks for a code. Its code row appears only after
		// resume applies the system.
		final LoginActivity login = chooseSystem("第二中学");
		final TextView code = (TextView) login.findViewById(R.id.edit_verification);
		StartPath.await(() -> login.findViewById(R.id.llayout_verification).getVisibility() == View.VISIBLE);
		login.findViewById(R.id.txt_verification).performClick();
		// Asking for a code without a user name is refused by this toast.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.login_username)).setText("sunqi");
		login.findViewById(R.id.txt_verification).performClick();
		// With a name set, the fetched code is written into edit_verification in the background.
		StartPath.await(() -> code.length() > 0);
		StartPath.login(login, "sunqi", "123456");
		StartPath.await(() -> login.isFinishing());
		assertTrue(StartPath.follow(login) instanceof PanelActivity);
		// The code used is saved under the VERIFICATIONCODE key plus the slot number 0.
		assertEquals(code.getText().toString(), login.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getString(Config.VERIFICATIONCODE + 0, ""));

		// a system that asks for no code gets none from the hidden field, which still holds it
		final LoginActivity again = app.launch();
		// Tapping the system label on a fresh login screen reopens the picker.
		again.findViewById(R.id.login_system).performClick();
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(again), "广东珠海", "第一中学");
		StartPath.resume(again);
		// Switching to a system without codes hides the row but leaves the old code in the field.
		// The login below still has to succeed.
		StartPath.await(() -> again.findViewById(R.id.llayout_verification).getVisibility() == View.GONE);
		assertEquals(code.getText().toString(), ((TextView) again.findViewById(R.id.edit_verification)).getText().toString());
		StartPath.login(again, "zhangsan", "123456");
		StartPath.await(() -> again.isFinishing());
	}

	@Test
	public void onASystemThatAsksForACodeNoCodeOrAWrongOneIsRefused() throws Exception {
		final LoginActivity login = chooseSystem("第二中学");
		final TextView code = (TextView) login.findViewById(R.id.edit_verification);
		StartPath.await(() -> login.findViewById(R.id.llayout_verification).getVisibility() == View.VISIBLE);
		// Logging in with the code field empty is refused with the same toast as a wrong password.
		StartPath.login(login, "sunqi", "123456");
		StartPath.await(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset so the next wait cannot be satisfied by the first refusal.
		ShadowToast.reset();
		login.findViewById(R.id.txt_verification).performClick();
		StartPath.await(() -> code.length() > 0);
		// Appending a digit turns the fetched code into a wrong one.
		code.setText(code.getText() + "9");
		// The login button is tapped directly, so the altered code is sent as it stands.
		login.findViewById(R.id.login_btn0).performClick();
		StartPath.await(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(LoginActivity.onlineInfo);
	}

	@Test
	public void exitFromThePanelTopBarEndsTheSessionOnTheServer() throws Exception {
		final LoginActivity login = chooseSystem();
		StartPath.login(login, "zhangsan", "123456");
		StartPath.await(() -> login.isFinishing());
		final PanelActivity panel = (PanelActivity) StartPath.follow(login);
		// StateService reports the server-side session, which is live right after login.
		assertTrue(new StateService().state());

		// the TopBar's back button on the panel, 退出, runs the panel's ExitThread (1003)
		TextView exit = (TextView) ((LinearLayout) panel.findViewById(R.id.ll_topbar_home)).getChildAt(0);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		// Exit completes in the background. A cleared onlineInfo shows it is done before the
		// server is asked again.
		StartPath.await(() -> LoginActivity.onlineInfo == null);
		assertFalse(new StateService().state());
	}
}
