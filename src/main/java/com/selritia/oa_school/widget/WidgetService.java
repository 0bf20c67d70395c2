/*
 * A background service that, every five minutes, reads the last-used account from the "UserInfo"
 * preferences and logs in on a new thread. If the user info then loads, it takes EventHandler's
 * list and hands it to initWidget when the list is not empty. Each start request is forwarded to
 * EventHandler.eventHandler together with the static actionLists. UpdateHandler restarts the
 * periodic task on message 10 and cancels it on message 14.
 */
package com.selritia.oa_school.widget;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selritia.oa_school.datamodel.system.Pending;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.userinfo.UserInfoService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 挂件服务
 * 
 */
public class WidgetService extends Service {
	WidgetUI mWidgetUI;
	EventHandler mEventHandler;
	String userName;
	String password;
	SharedPreferences sharePref;
	long sysId;
	Pending pending = null;
	List<Integer> lists = new ArrayList<Integer>();
	/**
	 * Being static, the list is shared by every instance in the process; each successful cycle
	 * replaces it, and onStart passes the current one on.
	 */
	static List<EventHandler.ToDoListCache> actionLists = new ArrayList<EventHandler.ToDoListCache>();
	public TimerTask mTimerTask;
	public UpdateHandler mHandler = new UpdateHandler(); // 这里定义了个Handler对象
	LoginService mLoginService = new LoginService();
	/**
	 * Once onDestroy cancels this Timer it cannot take new tasks, so UpdateHandler's message 10
	 * only works before then.
	 */
	public final Timer mTimer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mEventHandler = new EventHandler(getApplicationContext());
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				login();
				System.gc();
			}
		};
		// The first run is immediate, then it repeats every 300000 ms, which is five minutes.
		mTimer.schedule(mTimerTask, 0, 300000); // timeTask
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start request, including the PendingIntents that WidgetUI builds, reaches
		// eventHandler here.
		mEventHandler.eventHandler(getApplicationContext(), intent, actionLists);
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		stopSelf();
	}

	/**
	 * Runs on the Timer thread: preferences are read here and the network calls happen on the new
	 * thread below.
	 */
	private void login() {
		
		Log.i("WidgetService","login");
		
		// 每隔一个时间段访问用户信息
		sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// The stored index picks the keys, e.g. index 2 reads userName_2, password_2 and
		// systemId_2; missing keys give empty strings and a sysId of -1.
		int i = sharePref.getInt("lastLoginSystem_", 0);
		userName = sharePref.getString("userName_" + i, "");
		password = sharePref.getString("password_" + i, "");
		sysId = sharePref.getLong("systemId_" + i, -1);
		Log.e("ii", "~userName~" + userName);
		Log.e("ii", "~sysId~" + sysId);
		System.out.println("" + sysId);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the new thread a Looper, so Handlers made on it can run until the queued
				// quit below ends the loop.
				Looper.prepare();
				try {
					Boolean result = mLoginService.login(sysId, userName,
							password);
					Log.i("WidgetService","result:"+result);
					if (result) {
						UserInfoService userInfoService = new UserInfoService();
						Log.i("WidgetService","userInfoService:"+userInfoService.getUserInfo());
						// On success getUserInfo runs three times: in the log above, in this test,
						// and in the log below.
						if (userInfoService.getUserInfo()) {
							Date d = new Date();
							DateFormat df = android.text.format.DateFormat
									.getTimeFormat(getApplicationContext());
							Log.i("WidgetService",
									"login:" + userInfoService.getUserInfo()
											+ "---------time:" + df.format(d));
							
							// onStart calls made after this point pass the new list to
							// eventHandler.
							actionLists = mEventHandler.getList();
							
							Log.i("WidgetService","..........................actionLists:"+actionLists.size());
							
							if (actionLists.size() > 0)
							{
								
								mEventHandler.initWidget(getApplicationContext(),
										actionLists);
							}
							
						}
					} else
						Log.i("WidgetService","here:");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs the queued messages, then the quit posted last lets the thread end.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		});
		thread.start();
		
	}

	/**
	 * Message 10 makes a new task because a cancelled TimerTask cannot be scheduled again; message
	 * 14 stops the logins but leaves the Timer usable.
	 */
	public class UpdateHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 每5分钟访问一次用户信息
				mTimerTask.cancel();
				mTimerTask = new TimerTask() {

					@Override
					public void run() {
						login();
						System.gc();
					}
				};
				WidgetService.this.mTimer.schedule(mTimerTask, 0, 300000);
				Log.i("Widget", "mTimer:--->start");
				break;
			case 14:
				mTimerTask.cancel();
				Log.i("Widget", "mTimer:--->cancle");
				break;

			}
		}
	}

	/**
	 * ifInSharedpf sets this only when the name is not found.
	 */
	private int sysCount = 0;

	/**
	 * 查找填写用户名和密码的系统数
	 * 
	 * @param loginName
	 * @param passWord
	 * @return 若该用户存在返回索引，不存在则返回-1 position 方便同步出错时根据position找对象
	 */
	private int ifInSharedpf(String loginName, String passWord) {
		int position = -1;
		int i = 0;
		String logName = null;
		do {
			logName = sharePref.getString("loginName" + i, null);
			if (logName == null) {
				sysCount = i;
				break;
			} else {
				if (loginName.equals(logName)) {
					position = i;
					break;
				}
				i++;
			}
		} while (true);
		return position;
	}

}
