/*
 * Logs a user in through the panel, ends that user's sessions on the OaServer that StartPath
 * starts, and checks how the app notices. Coming back to the panel brings up a dialog whose
 * confirm button starts AppService with the relogin action, and running that service brings the
 * session back. The heartbeat service OnStateService instead closes the connection it holds. Both
 * tests reach the panel through SettingTest's static helpers, and each gets its own server from
 * setUp.
 */
package com.selritia.oa_school.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.service.system.StateService;
import com.selritia.oa_school.stub.SystemStub;
import com.selritia.oa_school.transport.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A session the server ends while the user is on the panel: the heartbeat and the re-login. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * JUnit makes a new instance for every test method, so each test gets its own StartPath and
	 * server.
	 */
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// reTry is static, so without this reset a value left by an earlier test in the same JVM
		// would carry over into this one.
		Global.reTry = 0; // as at a fresh start: the next 101 asks again
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void lostSessionAsksToLogInAgainAndTheReLoginRestoresIt() throws Exception {
		PanelActivity panel = SettingTest.panel(SettingTest.loginScreen(app), "zhangsan", "123456");
		SystemStub.endSessions(app.server, "zhangsan");
		// A fresh StateService query confirms the session is gone before the panel is brought
		// back.
		assertFalse(new StateService().state());

		// back on the panel its counts are fetched again: 101
		StartPath.resume(panel);
		// The dialog appears only after work off the main thread, so the test polls. Only a dialog
		// that holds album_confirm counts; an earlier dialog without that view does not.
		StartPath.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.album_confirm) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.album_confirm).performClick();
		// The tap on confirm must close the dialog as well as start the relogin.
		assertFalse(dialog.isShowing());

		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// The relogin is the last recorded service, because the login path has already started
		// others, the heartbeat among them.
		Intent relogin = started.get(started.size() - 1);
		assertEquals(AppService.class.getName(), relogin.getComponent().getClassName());
		assertEquals("com.selritia.oa_school.relogin", relogin.getAction());
		// Robolectric records started services but does not run them, so the test builds
		// AppService itself with the recorded intent and delivers a start command with startId 1.
		Robolectric.buildService(AppService.class, relogin).create().startCommand(0, 1);
		// The refresh_data broadcast marks the relogin as finished, and the session state is
		// checked only after it.
		StartPath.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "refresh_data".equals(i.getAction())));
		assertTrue(new StateService().state());
	}

	@Test
	public void heartbeatFromThePanelClosesTheConnectionWhenTheSessionIsGone() throws Exception {
		PanelActivity panel = SettingTest.panel(SettingTest.loginScreen(app), "zhangsan", "123456");
		// The panel starts OnStateService on its own as it opens, so the first recorded service is
		// taken as the heartbeat and checked by class.
		Intent heartbeat = shadowOf(panel).getNextStartedService();
		assertEquals(OnStateService.class.getName(), heartbeat.getComponent().getClassName());
		// The Connector is taken before the sessions end, so the later wait checks this same
		// object.
		final Connector connection = Connector.getConnector();
		assertFalse(connection.isClosed());

		SystemStub.endSessions(app.server, "zhangsan");
		// Only create() is run, with no start command, so the closing that the test waits for has
		// to come from the service's creation.
		Robolectric.buildService(OnStateService.class, heartbeat).create();
		// Fails with "timed out" if the connection is still open when await gives up.
		StartPath.await(connection::isClosed);
	}
}
