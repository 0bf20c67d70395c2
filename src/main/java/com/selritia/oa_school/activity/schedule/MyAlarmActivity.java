/*
 * Shown when the schedule alarm fires: it loops a ringtone and blocks on a non-cancelable dialog
 * showing the content extra. Closing cancels the repeating alarm for the id extra and finishes.
 * Snoozing just finishes and leaves the alarm scheduled. onDestroy releases the player either way.
 */
package com.selritia.oa_school.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 日程提醒：由 AlarmManager 每5分钟启动一次（extras：content 提醒内容，id 本地闹钟记录id），
 * 响铃并显示提醒；"关闭提醒" 取消该闹钟，"稍后提醒" 等下次再响
 */
public class MyAlarmActivity extends Activity {
	private MediaPlayer player; // 铃声

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);

		final int id = getIntent().getIntExtra("id", 0);
		String content = getIntent().getStringExtra("content");

		// create can return null, so the ringtone is optional and each later use checks for null.
		player = MediaPlayer.create(this, R.raw.myring);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}

		new AlertDialog.Builder(this).setTitle("日程提醒").setMessage(content)
				.setCancelable(false)
				.setPositiveButton("关闭提醒", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 与设置闹钟时相同的 id 和 Intent，取消重复提醒
						Intent in = new Intent(MyAlarmActivity.this, MyAlarmActivity.class);
						// The request code must equal the id used when the alarm was set, because
						// the cancel matches on request code and Intent target, not on extras.
						PendingIntent pi = PendingIntent.getActivity(MyAlarmActivity.this, id, in, 0);
						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						am.cancel(pi);
						finish();
					}
				})
				.setNegativeButton("稍后提醒", new DialogInterface.OnClickListener() {
					// The alarm stays registered, so it rings again at its next interval.
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
