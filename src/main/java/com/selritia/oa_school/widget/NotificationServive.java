/*
 * A started service that, when its intent carries the widget's stop-ringing action, cancels every
 * notification this app has posted. Any other intent does nothing.
 */
package com.selritia.oa_school.widget;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 挂件上点击停止铃声：清掉响铃的通知
 */
public class NotificationServive extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.selritia.oa_school.widget.STOP_RINGING".equals(intent.getAction()))
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		stopSelf();
		// Not sticky, so the system won't restart it after stopSelf.
		return START_NOT_STICKY;
	}
}
