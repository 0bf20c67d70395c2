/*
 * Screen for changing the current user's password. The submit listener checks the three fields in
 * order, stops at the first problem with a toast, and stores MD5 hashes of the old and new
 * passwords in fields. changePassword sends them on a background thread. mHandler then turns the
 * outcome into a toast on the main thread and closes the screen on success.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.NewMD5;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class ChangePasswordActivity extends Activity {
	private TopBar topbar = null;
	private String pkgName = "";
	private Resources themeResources = null;

	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editNewAgainPassword;
	private UserInfoService uService = new UserInfoService();

	private String oldPassword = "";
	private String newP = "";
	private Activity activity = this;
	private Button summit;
	private SharedPreferences sharePref;


	/**
	 * Code 100 means the service returned 1; code 101 covers every other result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Utils.showToast(activity, "修改成功");
				finish();
				break;
			case 101:
				Utils.showToast(activity, "修改失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);

		setContentView(R.layout.change_password);
		initAppContext();
		initView();
	}

	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		// TopBar
		topbar = new TopBar(this, themeResources, pkgName);
		topbar.bindData();
	}

	private void initView() {
		editOldPassword = (EditText) findViewById(R.id.old_password);
		editNewPassword = (EditText) findViewById(R.id.new_password);
		editNewAgainPassword = (EditText) findViewById(R.id._password_again);
		summit = (Button) findViewById(R.id.change_password_ok);
		summit.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				String old = editOldPassword.getText().toString();
				String newPassword = editNewPassword.getText().toString();
				String newPasswordA = editNewAgainPassword.getText().toString();
				if ("".equals(old)) {
					Utils.showToast(activity, "旧密码不能为空");
					return;
				} else if ("".equals(newPassword)) {
					Utils.showToast(activity, "新密码不能为空");
					return;
				} else if ("".equals(newPasswordA)) {
					Utils.showToast(activity, "请确认新密码");
					return;
				} else if (!newPassword.equals(newPasswordA)) {
					Utils.showToast(activity, "两次填写的密码不同");
					return;
				} else {
					// Only the hashes leave this listener, through the oldPassword and newP fields
					// that changePassword reads.
					oldPassword = NewMD5.MD5Encode(old);
					newP = NewMD5.MD5Encode(newPasswordA);
					Util.showDialogProgress(activity, "请稍侯", "正在操作中...");
					changePassword();
				}

			}
		});

	}

	private void changePassword() {
		new Thread() {
			@Override
			public void run() {
				if (uService == null) {
					uService = new UserInfoService();
				}
				// The first argument is -1 as it stands; only a return of exactly 1 counts as
				// success.
				if (uService.changePassword(-1,oldPassword, newP) == 1) {
					mHandler.sendEmptyMessage(100);
				} else {
					mHandler.sendEmptyMessage(101);
				}
				// Runs after either message is posted, so the progress dialog closes on success
				// and on failure alike.
				Util.dismissDialogProgress();
			}
		}.start();
	}

}
