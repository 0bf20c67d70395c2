/*
 * Logs a user into one of several saved server systems and opens the main panel. Every per-system
 * preference key is suffixed with num, the slot read from lastSysNum, so each slot keeps its own
 * address, user name, password and flags. onResume copies the slot's server settings into Global
 * and calls Connector.init before any login, then asks on a worker thread whether the system needs
 * a verification code. Network calls run on worker threads and report back through handler by
 * message code. A successful login saves the credentials, fetches user and module data, calls
 * JpushUtils.initAliasAndTags and opens PanelActivity.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.command.system.FunctionModule;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.system.Login;
import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.datamodel.system.Verification;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.transport.Connector;
import com.selritia.oa_school.util.NewMD5;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.jpush.JpushUtils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 登录界面：选择系统，输入用户名、密码登录，成功后进入主面板
 */
public class LoginActivity extends Activity {
	/** 当前会话，空表示未登录 */
	public static OnlineInfo onlineInfo = null;
	private Activity activity = this;
	private SharedPreferences sharePref;
	/** 系统槽位，与 SysSetActivityNew2、AppService 共用 */
	private int num;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText verificationEdit;
	private View verificationLayout;
	private TextView systemText;
	private CheckBox rememberBox;
	private CheckBox autoLoginBox;
	/**
	 * Set in onCreate so that the login happens in onResume, after loadSystem has filled in
	 * Global. It is cleared before use, so it fires only once.
	 */
	private boolean autoLogin;
	private LoginService loginService = new LoginService(activity);
	private UserInfoService userInfoService = new UserInfoService(activity);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message code, including 4 and 5, whose threads never showed a
			// progress dialog.
			Util.dismissDialogProgress();
			switch (msg.what) {
			case 1:// 登录成功
				startActivity(new Intent(activity, PanelActivity.class));
				finish();
				break;
			case 2:// 登录失败，错误提示由 BaseService 给出
				break;
			case 3:
				Utils.showToast(activity, "连接服务器失败，请检查网络设置");
				break;
			case 4:// 所选系统是否需要验证码
				// msg.obj is the Boolean from getSystemSetupInfo_unLogin. Hiding the field also
				// makes login send an empty code.
				verificationLayout.setVisibility((Boolean) msg.obj ? View.VISIBLE : View.GONE);
				break;
			case 5:// 验证码
				verificationEdit.setText(((Verification) msg.obj).code);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ActivityOperate.getAppManager().addActivity(this);
		sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Defaults to slot 0 when no slot was ever recorded.
		num = sharePref.getInt("lastSysNum", 0);
		// PanelActivity reads pkgName and themeResources from Global, so this screen must have run
		// earlier in the process.
		Global.pkgName = getPackageName();
		Global.themeResources = getResources();
		Global.server_name = Utils.getManifestValue();

		userNameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		verificationEdit = (EditText) findViewById(R.id.edit_verification);
		verificationLayout = findViewById(R.id.llayout_verification);
		systemText = (TextView) findViewById(R.id.login_system);
		rememberBox = (CheckBox) findViewById(R.id.login_checkbox);
		autoLoginBox = (CheckBox) findViewById(R.id.auto_login_checkbox);
		Button loginButton = (Button) findViewById(R.id.login_btn0);

		userNameEdit.setText(sharePref.getString(Config.USER_NAME + num, ""));
		verificationEdit.setText(sharePref.getString(Config.VERIFICATIONCODE + num, ""));
		rememberBox.setChecked(sharePref.getBoolean(Config.REMEMBER + num, false));
		// The saved password is filled in only when this slot's remember flag is set.
		if (rememberBox.isChecked())
			passwordEdit.setText(sharePref.getString(Config.PASSWORD + num, ""));
		autoLoginBox.setChecked(sharePref.getBoolean("cb_isAutoLogin", false));

		systemText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSystem();
			}
		});
		findViewById(R.id.txt_verification).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerificationCode();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// Without a saved system id for the slot, the picker opens first. Auto-login also needs
		// both boxes checked and the Main extra set to true on the launching Intent.
		if (sharePref.getLong(Config.SYSTEM_ID + num, 0) == 0)
			selectSystem();
		else if (autoLoginBox.isChecked() && rememberBox.isChecked() && getIntent().getBooleanExtra("Main", false))
			autoLogin = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so slot values changed while another screen, such as the system
		// picker, was open are applied before a login.
		loadSystem();
		if (autoLogin) {
			// Cleared first so that a later resume does not log in again.
			autoLogin = false;
			login();
		}
	}

	private void selectSystem() {
		Intent intent = new Intent(activity, SysSetActivityNew2.class);
		intent.putExtra("num", num);
		startActivity(intent);
	}

	/** 把所选系统恢复到全局变量 */
	private void loadSystem() {
		Global.address = sharePref.getString(Config.SYSTEM_ADDRESS + num, "");
		Global.port = sharePref.getInt(Config.SYSTEM_PORT + num, 0);
		Global.plat = sharePref.getString(Config.SYSTEM_PLAT + num, "");
		Global.area = sharePref.getString(Config.SYSTEM_AREA + num, "");
		Global.sysId = sharePref.getLong(Config.SYSTEM_ID + num, 0);
		systemText.setText(sharePref.getString(Config.SYSTEM_NAME + num, "请选择系统"));
		Connector.init();
		// sysId 0 means no system is selected, so the verification-code question is skipped.
		if (Global.sysId != 0)
			new Thread() {
				@Override
				public void run() {
					handler.sendMessage(handler.obtainMessage(4, loginService.getSystemSetupInfo_unLogin(Global.sysId)));
				}
			}.start();
	}

	private void getVerificationCode() {
		final String userName = userNameEdit.getText().toString().trim();
		if (userName.equals("")) {
			Utils.showToast(activity, "请输入用户名和密码");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Verification verification = loginService.getVerificationCode(Global.sysId, userName);
				// Nothing is posted when the service returns null, so a failed request leaves the
				// field unchanged.
				if (verification != null)
					handler.sendMessage(handler.obtainMessage(5, verification));
			}
		}.start();
	}

	private void login() {
		final String userName = userNameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		// The code is sent only while the verification field is visible; otherwise an empty string
		// goes to the server.
		final String verificationCode = verificationLayout.getVisibility() == View.VISIBLE
				? verificationEdit.getText().toString().trim() : "";
		// Checked before the text fields, so a missing system is reported even when the
		// credentials are empty.
		if (Global.sysId == 0) {
			Utils.showToast(activity, "请选择系统");
			return;
		}
		if (userName.equals("") || password.equals("")) {
			Utils.showToast(activity, "请输入用户名和密码");
			return;
		}
		Util.showDialogProgress(activity, "请稍候", "正在登录...");
		new Thread() {
			@Override
			public void run() {
				try {
					// The password is MD5-encoded with NewMD5 before sending. The IMSI saved for
					// this slot, or an empty string if none, is sent along.
					onlineInfo = loginService.login2(Global.sysId, userName, NewMD5.MD5Encode(password),
							sharePref.getString(Config.IMSI + num, ""),
							verificationCode);
					// A response whose login state is false clears onlineInfo and posts 2 without
					// saving anything.
					if (!onlineInfo.isLoginState()) {
						onlineInfo = null;
						handler.sendEmptyMessage(2);
						return;
					}
					// Credentials are saved only after the server accepted them, so a failed
					// attempt never overwrites the stored ones.
					saveUser(userName, password, verificationCode);
					// Both calls must return true. If either fails, onlineInfo stays set but
					// message 2 is posted and the panel is not opened.
					if (userInfoService.getUserInfo() && loginService.getFileRoot()) {
						getModule();
						userInfoService.getUserOtherInfo(-1, 63);
						userInfoService.getUserInfoDetail(-1, 419596);
						JpushUtils.initAliasAndTags(activity, Global.plat, Global.sysId, UserInfo.userId);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any exception in the sequence, such as a network failure, resets onlineInfo
					// and posts 3.
					e.printStackTrace();
					onlineInfo = null;
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private void saveUser(String userName, String password, String verificationCode) {
		// The password is written for the slot in every case, and the REMEMBER flag decides
		// whether onCreate restores it. cb_isAutoLogin has no slot suffix, so all slots share it.
		// commit() writes synchronously on the login worker thread.
		sharePref.edit().putString(Config.USER_NAME + num, userName)
				.putString(Config.PASSWORD + num, password)
				.putString(Config.VERIFICATIONCODE + num, verificationCode)
				.putBoolean(Config.REMEMBER + num, rememberBox.isChecked())
				.putBoolean("cb_isAutoLogin", autoLoginBox.isChecked()).commit();
	}

	/** 系统信息与功能模块，写入 menu.xml */
	private void getModule() {
		Login login = loginService.getSystemInfoNew(-1L, 31);
		// When getSystemInfoNew returns null, nothing is stored and FunctionModule is not called.
		if (login != null) {
			Global.WebServerPath = login.getSysSite();
			Global.isSchoolSystem = loginService.getSystemSetupInfo(1);
			// WEB_SERVER_PATH has no slot suffix, so the latest login of any slot sets it.
			// isSchoolSystem is stored under the key sendWay.
			sharePref.edit().putString(Config.WEB_SERVER_PATH, login.getSysSite())
					.putInt("sendWay", Global.isSchoolSystem).commit();
			FunctionModule mFModule = new FunctionModule(activity);
			mFModule.setHasYXT(login.isHasYXT());
			mFModule.setFunctionModule(login.getFunctionModule());
		}
	}
}
