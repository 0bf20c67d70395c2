/*
 * Walks a logged-in user from the panel's top-bar settings button through the settings screen's
 * actions: changing the password, checking for a newer version and downloading it, clearing the
 * saved record, logging out and exiting. The password change is tested when it succeeds, when the
 * old password is wrong and when the user lacks the authority. The static helpers loginScreen and
 * panel are shared with SessionTest. loginScreen launches the app and picks a system, panel logs
 * in and follows the finished login screen, and the private helpers build on these two. Results
 * are read from toasts, started intents, the UserInfo preferences and fresh StateService or
 * LoginService queries.
 */
package com.selritia.oa_school.activity.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.system.StateService;
import com.selritia.oa_school.util.NewMD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The settings screen that the panel's top bar opens, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** Launcher, system chosen, on the login screen. */
	static LoginActivity loginScreen(StartPath app) throws Exception {
		LoginActivity login = app.launch();
		// On a first start the login screen has started the system picker, which follow builds.
		// After a system is chosen, resume replays what the login screen sees when the picker
		// above it closes.
		StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
		StartPath.resume(login);
		return login;
	}

	static PanelActivity panel(final LoginActivity login, String user, String password) throws Exception {
		StartPath.login(login, user, password);
		// Login is done once the login activity is finishing; the panel is then the next activity
		// it started.
		StartPath.await(login::isFinishing);
		return (PanelActivity) StartPath.follow(login);
	}

	/** The panel's top-bar settings button. */
	private SettingActivity settings(String user, String password) throws Exception {
		PanelActivity panel = panel(loginScreen(app), user, password);
		// The label is checked before the tap, so a top bar showing anything else fails here
		// rather than at the cast below.
		assertEquals("设置", ((TextView) panel.findViewById(R.id.bt_topbar_back)).getText().toString());
		panel.findViewById(R.id.bt_topbar_back).performClick();
		return (SettingActivity) StartPath.follow(panel);
	}

	private ChangePasswordActivity changePassword(String user, String password, String old, String changed)
			throws Exception {
		final SettingActivity setting = settings(user, password);
		setting.findViewById(R.id.system_setting_change_password).performClick();
		// The password screen is not started at once on the tap, so the test waits for the start
		// to be recorded before following it.
		StartPath.await(() -> shadowOf(setting).peekNextStartedActivity() != null);
		ChangePasswordActivity change = (ChangePasswordActivity) StartPath.follow(setting);
		((TextView) change.findViewById(R.id.old_password)).setText(old);
		((TextView) change.findViewById(R.id.new_password)).setText(changed);
		((TextView) change.findViewById(R.id._password_again)).setText(changed);
		// Returns straight after the tap. Each test waits for its own outcome: success finishes
		// the screen, failure leaves it open.
		change.findViewById(R.id.change_password_ok).performClick();
		return change;
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		final ChangePasswordActivity change = changePassword("zhangsan", "123456", "123456", "654321");
		StartPath.await(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A new LoginActivity is built, because the earlier one has finished.
		final LoginActivity login = StartPath.start(LoginActivity.class, new Intent());
		StartPath.login(login, "zhangsan", "123456");
		// The old password must now be refused: the test waits for the error toast, and the screen
		// stays open.
		StartPath.await(() -> "用户密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The new password logs in, and the screen started next is the panel.
		StartPath.login(login, "zhangsan", "654321");
		StartPath.await(login::isFinishing);
		assertEquals(PanelActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordIsRefusedAndTheOldOneStays() throws Exception {
		ChangePasswordActivity change = changePassword("zhangsan", "123456", "000000", "654321");
		// The failure message is the latest toast; showedToast checks that the reason was also
		// shown at some point before it.
		StartPath.await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("用户密码错误"));
		assertFalse(change.isFinishing());
		// Logging in directly through LoginService with the MD5 of the old password shows that the
		// server kept it. The arguments 5001 and the empty strings are passed as they stand.
		assertTrue(new LoginService().login2(5001, "zhangsan", NewMD5.MD5Encode("123456"), "", "").isLoginState());
	}

	@Test
	public void withoutTheAuthorityThePasswordScreenDoesNotOpen() throws Exception {
		// This user lacks the right to change the password, so the tap only shows the refusal
		// toast and starts no activity.
		SettingActivity setting = settings("wangwu", "abc123");
		setting.findViewById(R.id.system_setting_change_password).performClick();
		StartPath.await(() -> "没有权限修改密码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		final SettingActivity setting = settings("zhangsan", "123456");
		setting.findViewById(R.id.system_setting_check_version).performClick();
		StartPath.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// address.xml says versionCode 2, the manifest 1: one step newer
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("修正了若干问题"));
		// The positive button leads to DownloadFile, and the main looper is run so the click's
		// posted work is done before the started activity is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		final DownloadFile download = (DownloadFile) StartPath.follow(setting);
		// DownloadFile finishes once it has saved the file and started the installer.
		StartPath.await(download::isFinishing);
		// no SD card here: saved under the app's files, and the installer is given that file
		Intent install = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(download.getFilesDir(), "selritia/OA.apk");
		assertEquals(saved.getPath(), install.getData().getPath());
		// The installer's data path must be the saved file, and that file's bytes must equal
		// stubs/files/OA.apk.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/OA.apk")), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void sameVersionSaysThereIsNoUpdate() throws Exception {
		SettingActivity setting = settings("zhangsan", "123456");
		// Raising the installed versionCode to 2 makes it equal to the advertised one, so the
		// screen reports both versions in a toast instead of a dialog.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 2;
		setting.findViewById(R.id.system_setting_check_version).performClick();
		// The wait matches the toast by prefix, since another toast can be the latest before this
		// one appears.
		StartPath.await(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("版本信息"));
		assertEquals("版本信息:\n当前版本:2\n最新版本:2", ShadowToast.getTextOfLatestToast());
		// With equal versions, no dialog is shown and no download activity is started.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void clearingTheRecordForgetsTheSystemAndUser() throws Exception {
		SettingActivity setting = settings("zhangsan", "123456");
		setting.findViewById(R.id.system_setting_clean_record).performClick();
		// No wait is needed: the UserInfo preferences are already empty right after the tap.
		assertTrue(setting.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().isEmpty());

		LoginActivity login = StartPath.start(LoginActivity.class, new Intent());
		// With the record gone, the login screen shows an empty user name and sends the user to
		// the system picker again.
		assertEquals("", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals(SysSetActivityNew2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLoginWithAutoLoginOff() throws Exception {
		LoginActivity first = loginScreen(app);
		((CheckBox) first.findViewById(R.id.auto_login_checkbox)).setChecked(true);
		PanelActivity panel = panel(first, "zhangsan", "123456");
		panel.findViewById(R.id.bt_topbar_back).performClick();
		final SettingActivity setting = (SettingActivity) StartPath.follow(panel);
		SharedPreferences sp = setting.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("cb_isAutoLogin", false));

		setting.findViewById(R.id.system_setting_logout).performClick();
		StartPath.await(setting::isFinishing);
		LoginActivity login = (LoginActivity) StartPath.follow(setting);
		// The default given here is true, so a removed key would also fail; only a stored false
		// passes.
		assertFalse(sp.getBoolean("cb_isAutoLogin", true));
		assertFalse(((CheckBox) login.findViewById(R.id.auto_login_checkbox)).isChecked());
		// The user name stays filled in even though auto-login is off.
		assertEquals("zhangsan", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertFalse(new StateService().state());
	}

	@Test
	public void exitEndsTheSessionAndGoesToTheHomeScreen() throws Exception {
		SettingActivity setting = settings("zhangsan", "123456");
		setting.findViewById(R.id.system_setting_come_out).performClick();
		// Exit asks for confirmation first; only the positive button goes on to end the session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(setting).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(setting.isFinishing());
		// The confirming toast is awaited before the session state is checked.
		StartPath.await(() -> "帐号已退出！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new StateService().state());
	}

	@Test
	public void cancellingExitKeepsTheSession() throws Exception {
		SettingActivity setting = settings("zhangsan", "123456");
		setting.findViewById(R.id.system_setting_come_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartPath.await(() -> true); // the app's workers have done their step
		assertFalse(setting.isFinishing());
		assertTrue(new StateService().state());
	}
}
