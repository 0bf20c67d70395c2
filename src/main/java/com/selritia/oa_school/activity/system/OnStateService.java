/*
 * Polls StateService.state() on a Timer every 30 seconds after the service is created. When a
 * check reports offline, message 0 goes to the handler, which closes the Connector connection and
 * cancels the timer, ending all further checks. Message 1 runs the exit path: it calls
 * LoginService.exit, opens the home screen and ends the process.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.system.StateService;
import com.selritia.oa_school.transport.Connector;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查在线状态，掉线时关闭连接
 */
public class OnStateService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private TimerTask task;
	private Activity context;

	/**
	 * Timer tasks run on the Timer's own thread, and this handler moves the disconnect work onto
	 * the thread that created the service.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (context != null) {
				}
				Connector.getConnector().close();// 关闭连接“socket”
				timer.cancel();// Timer取消.
				break;
			case 1:
				timer.cancel();
				System.out.println("service.exit()---" + service.exit());
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
				context.finish();
				break;
			}
		}
	};
	/**
	 * One timer is shared by the polling task, both handler cases and onDestroy; once cancelled it
	 * cannot schedule tasks again.
	 */
	public final Timer timer = new Timer();

	private StateService stateService = new StateService();

	@Override
	public void onCreate() {
		super.onCreate();
		if (ActivityOperate.getAppManager().currentActivity() != null) {
			// The activity that is current when the service starts is captured once and is not
			// refreshed later.
			context = ActivityOperate.getAppManager().currentActivity();
		}
		new newThread().start();

	}

	private LoginService service = new LoginService();

	class newThread extends Thread {
		public void run() {
			task = new TimerTask() {
				@Override
				public void run() {
					boolean online = stateService.state();
					if (!online) {
						Log.i("AAA", "手机掉线了-------------");
						handler.sendEmptyMessage(0);
					}
				}
			};
			// With a first delay of 0 ms and a period of 30000 ms, the first check runs at once
			// and the next ones every 30 seconds.
			timer.schedule(task, 0, 30000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		stopSelf();
	}
}
