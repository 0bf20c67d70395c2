/*
 * Settings screen with five buttons: change the password after a background permission check,
 * check for updates, clear the saved "UserInfo" preferences, log off back to the login screen, and
 * exit to the home screen after a confirmation dialog. Permission lookup, log-off and exit each
 * run on their own thread and report back by posting message codes to warnHandler. warnHandler
 * then shows a toast or opens the password screen. The threads share sharePref and activity, which
 * onCreate sets before any button can be tapped.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.CheckUpdate;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 设置
 *
 */
public class SettingActivity extends Activity {

	/**
	 * Opened in onCreate; cleanRecord empties it and LogOffThread sets its cb_isAutoLogin flag to
	 * false.
	 */
	private SharedPreferences sharePref;
	private Activity activity;
	private TopBar topbar = null; 					// 顶部导航 panl
	private String pkgName = "";					// 主题包标记
	private Resources themeResources = null;		// 主题Resource
	/**
	 * Message codes for warnHandler; the permission check posts the literal codes 103 and 104
	 * instead.
	 */
	public final int SUCCESS = 0, FAIL = 1;
	/** 连接后台的service */
	private UserInfoService uService = new UserInfoService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws when the feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.system_setting);
		sharePref = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		activity = SettingActivity.this;
		initAppContext();
		initView(); 
	}
	
	private void initAppContext() {

		// 初始化主题包
		pkgName = Global.pkgName;
		// TopBar takes these values in its constructor, so they are read from Global before it is
		// built.
		themeResources = Global.themeResources;
		
		// 设置顶部栏
		topbar = new TopBar(this, themeResources, pkgName);
		topbar.bindData();
	}
	
	private void initView(){
		//通过id获取到控件
		Button change_password = (Button)findViewById(R.id.system_setting_change_password);
		Button check_verson = (Button)findViewById(R.id.system_setting_check_version);
		Button clean_record = (Button)findViewById(R.id.system_setting_clean_record);
		Button logout = (Button)findViewById(R.id.system_setting_logout);
		Button come_out = (Button)findViewById(R.id.system_setting_come_out);
		//为每一个按键添加相应的点击事件
		change_password.setOnClickListener(clickListener);
		check_verson.setOnClickListener(clickListener);
		clean_record.setOnClickListener(clickListener);
		logout.setOnClickListener(clickListener);
		come_out.setOnClickListener(clickListener);
	}
	
	private void changePassword(){
		Intent i = new Intent(this,ChangePasswordActivity.class);
		startActivity(i);
	}
	
	private void checkVersion(){
		CheckUpdate.getInstance()
		.setParameters(activity, null, true)
		.action();

	}
	/**
	 * 清空记录的用户信息
	 */
	private void cleanRecord(){
		// Removes every key in the file, including cb_isAutoLogin; commit writes synchronously on
		// the UI thread.
		sharePref.edit().clear().commit();
	}
	/**
	 * 注销
	 */
	private void logout(){
		new LogOffThread().start();
	}
	/**
	 * 退出
	 */
	private void exit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// The exit call runs in parallel and is not awaited; the activity finishes
                    	// right away, so its result toast may appear after the screen is gone.
                    	new ExitThread().start();
                    	Intent startMain = new Intent(Intent.ACTION_MAIN);
                		// HOME category plus NEW_TASK brings up the launcher; it does not end the
                		// process.
                		startMain.addCategory(Intent.CATEGORY_HOME); 
                		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                		startActivity(startMain);
                		finish();
                    }
             	});
        builder.setNegativeButton("取消",
        			new android.content.DialogInterface.OnClickListener() {
                    @Override
            		public void onClick(DialogInterface dialog, int which) {
            				// Cancel just closes the dialog; the session stays.
            				return;
            			}
        });
     	builder.create().show();
	}
	/**
	 * 点击监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Ids not listed here are ignored.
			switch(id){
			case R.id.system_setting_change_password:
				Log.d("SSS", "点击了修改密码");
				// The password screen opens only when the permission check posts 103.
				getPermissions();
				break;
			case R.id.system_setting_check_version:
				Log.d("SSS", "点击了检查版本");
				checkVersion();
				break;
			case R.id.system_setting_clean_record:
				Log.d("SSS", "点击了清空记录");
				cleanRecord();
				break;
			case R.id.system_setting_logout:
				Log.d("SSS", "点击了注销");
				logout();
				break;
			case R.id.system_setting_come_out:
				Log.d("SSS", "点击了退出");
				exit();
				break;
			}
		}
		
	};
	
	/**
	 * 退出线程
	 */
	public class ExitThread extends Thread {
		LoginService service = new LoginService(SettingActivity.this);

		public void run() {
			// Stops the timer task first; the boolean from service.exit() picks SUCCESS or FAIL.
			ImTimerTask.stopTask();
			if (service.exit()) {
				warnHandler.sendEmptyMessage(SUCCESS);
			} else {
				warnHandler.sendEmptyMessage(FAIL);
			}
		}
	}
	/**
	 * 注销线程
	 */
	public class LogOffThread extends Thread {
		LoginService service = new LoginService(SettingActivity.this);

		public void run() {
			ImTimerTask.stopTask();
			if (service.exit()) {
				warnHandler.sendEmptyMessage(SUCCESS);
			} else {
				warnHandler.sendEmptyMessage(FAIL);
			}

			// Runs whether or not exit succeeded: the auto-login flag is turned off, the login
			// screen is opened and this screen is finished, all from the background thread.
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			sharePref.edit().putBoolean("cb_isAutoLogin", false).commit();
			startActivity(intent);
			finish();
		}

	}
	/**
	 * 注销和退出消息句柄
	 */
	Handler warnHandler = new Handler() {
		// The Handler is created with this activity on the main thread, so toasts and
		// changePassword run on the UI thread even though background threads post the messages.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(activity, "帐号已退出！", Toast.LENGTH_SHORT).show();
				break;

			case FAIL:
				Toast.makeText(activity, "会话状态已丢失！", Toast.LENGTH_SHORT).show();
				break;
			case 103:
				 changePassword();
				break;
			case 104:
				 Utils.showToast(activity, "没有权限修改密码");
				break;
			}
		}
	};
	
	/**
	 * 获取权限
	 */
	private void getPermissions(){
		// 查询修改密码的权限，结果交给 warnHandler 处理
		new Thread(){
			public void run(){
				// uService is set when it is declared, so this only matters if the field is later
				// set to null.
				if(uService == null){
					uService = new UserInfoService();
				}
				// A result of "1" posts 103 and any other non-null string posts 104. For null
				// nothing is posted, so the tap gives no feedback at all.
				String permissionsStr = uService.getUserAuthority(-1,"26001");

				if (permissionsStr != null){
					if(permissionsStr.equals("1")){
						warnHandler.sendEmptyMessage(103);
					}else{
						warnHandler.sendEmptyMessage(104);
					}
				}
			}
		}.start();
	}
}
