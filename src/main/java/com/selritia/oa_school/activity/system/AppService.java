/*
 * Background service that logs in again with the account last saved in the "UserInfo" preferences.
 * Each start runs reLogin, which reads that account's keys by their slot suffix and logs in with
 * the MD5 of the stored password. On success it loads user info and the file root before
 * signalling mHandler. The handler then broadcasts "refresh_data" and stops the service.
 */
package com.selritia.oa_school.activity.system;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.system.StateService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.NewMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppService extends Service {
	SharedPreferences sp;
	int times;

	/**
	 * The message code is ignored, so any message triggers the broadcast and the stop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("relogin", "执行了一次重新登录...");
			Intent mIntent = new Intent("refresh_data");
			mIntent.putExtra("extra_note", "发送广播，相当于在这里传送数据");
			sendBroadcast(mIntent);
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("UserInfo", 0);
		times = 0;
	}

	@Override
	public void onDestroy() {
		stopSelf();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		reLogin();
	}

	private StateService stateService = new StateService();
	private OnlineInfo onlineInfo = null;
	LoginService loginService = new LoginService();
	
	private void reLogin() {
		String userName;
		String password;
		long sysId;
		String verificationCode;
		// Selects the account slot; keys are a prefix plus the slot, so slot 0 reads "userName_0",
		// "password_0" and so on.
		int lastSysNum = sp.getInt("lastSysNum", 0);
		userName = sp.getString("userName_" + lastSysNum, "");
		password = sp.getString("password_" + lastSysNum, "");
		sysId = sp.getLong("systemId_" + lastSysNum, 0);
		String imsi = sp.getString("imsi_" + lastSysNum, "");
		verificationCode =  sp.getString("verificationCode_"+ lastSysNum,"");
		sp.getString("systemName_"+ lastSysNum,"");
		// Nothing is attempted unless a name, a password and a nonzero system id are all stored;
		// in that case no broadcast is sent and this method does not stop the service.
		if (!userName.equals("") && !password.equals("")&& sysId != 0) {
			try {
				onlineInfo = loginService.login2(sysId, userName,NewMD5.MD5Encode(password),imsi,verificationCode);
				boolean rs = onlineInfo.isLoginState();
				// The pattern hh is the 12-hour clock, so the logged time carries no AM/PM marker.
				Log.d("relogin", "重新登录成功:" + rs+ "-------重新登录时间:"+ new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
				if (rs) {

					UserInfoService userInfoService = new UserInfoService();
					userInfoService.getUserInfo();
					loginService.getFileRoot();
					 mHandler.sendEmptyMessage(1);
				
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the user to the home screen, then ends the whole process.
	 */
	public void logout(){
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		System.exit(0);
	}

}
