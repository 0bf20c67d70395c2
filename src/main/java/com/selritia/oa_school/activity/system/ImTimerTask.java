/*
 * Polls for new instant messages on a java.util.Timer. On each tick it asks the ImTimerService for
 * a list of Im. If the list is not empty it starts a ring thread, stores each message through
 * ImDbControler and broadcasts them as a flat string list. The timer is static, so one timer is
 * shared by all instances; stopTask is static for the same reason, and resetTime stops it before
 * starting a new one.
 */
package com.selritia.oa_school.activity.system;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.db.im.ImDbControler;
import com.selritia.oa_school.service.system.ImTimerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImTimerTask {
	/**
	 * startTask replaces this field without cancelling the old timer, so resetTime is the way to
	 * restart polling.
	 */
	static Timer timer = null;
	MediaPlayer mMp = null;
	List<Im> list = null;
	List<String> msgList = new ArrayList<String>();

	/** ImTimerService */
	ImTimerService imTimer;

	public ImTimerTask(ImTimerService imTimer) {
		this.imTimer = imTimer;
	}

	/**
	 * 
	 * <p>
	 * <b>功能描述:</b><br>
	 * 广播
	 * 
	 * @param con
	 */
	public void sendBroadcast(Context con) {
		Intent in = new Intent("mcom.selritia.oa_school.activity.im.message");
		in.putExtra("msg", "123.......");
		con.sendBroadcast(in);
	}

	/**
	 * 
	 * <p>
	 * <b>功能描述:</b><br>
	 * 提示
	 * 
	 */
	public void ringNotice(Context content) {
		// The player is released when the sound finishes playing.
		mMp = MediaPlayer.create(content, R.raw.myring);
		mMp.start();
		mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * 
	 * <p>
	 * <b>功能描述:</b><br>
	 * 开启定时器，定时轮询新消息
	 * 
	 * @param con
	 *            广播目标
	 * @param time
	 *            时间 （单位：毫秒）
	 * @param dbctrl
	 *            数据库操作类 ImDbControler
	 * @return
	 */
	public Timer startTask(final Context con, long time,
			final ImDbControler dbctrl) {
		timer = new Timer();
		// 定时
		timer.schedule(new TimerTask() {
			// The intent and string list are created once per task and reused on every tick, so
			// each broadcast overwrites the previous extras.
			Intent in = new Intent("com.selritia.oa_school.activity.im.message");
			List<String> strList = new ArrayList<String>();

			@Override
			public void run() {

				// The field list is shared by all ticks; the old results are cleared before the
				// next poll replaces them.
				if (list != null) {
					list.clear();
					strList.clear();
				}

				list = imTimer.getIm();
				if (list != null && list.size() != 0) {
					// The ring sounds once per non-empty poll, not once per message.
					new RingNoticeThread(con, mMp).start();// 开启响铃

						for (int i = 0; i < list.size(); i++) {

							dbctrl.insert(list.get(i).getReceiverName(),
									UserInfo.userId, list.get(i).getReceiverId(), list.get(i).getContent().get(0), list.get(i).getTime().get(0), 1);
							
							// Four strings per message, in the order id, name, content, time; two
							// messages give eight entries, which the receiver must read in groups
							// of four.
							strList.add(list.get(i).getReceiverId()+"");
							strList.add(list.get(i).getReceiverName());
							strList.add(list.get(i).getContent().get(0));
							strList.add(list.get(i).getTime().get(0));
						}

					in.putExtra("imTips", true);
					// The cast holds because strList is created as an ArrayList.
					in.putStringArrayListExtra("msgList", (ArrayList<String>) strList);
					con.sendBroadcast(in);
				}
			}
		}, 0, time);
		return timer;
	}
	
	
	/***
	 * 保存到本地数据库中
	 * @param list
	 * @param dbctrl
	 */
	public void saveData(List<Im> list, ImDbControler dbctrl){
		Im im;
		for(int i = 0;i<list.size();i++){
			im = list.get(i);
			dbctrl.insert(im.getReceiverName(),
					UserInfo.userId, im.getReceiverId(), im.getContent().get(0), im.getTime().get(0), 1);
		}
	}

	public void resetTime(Context con, long time, ImDbControler dbctrl) {
		// Cancelling first keeps a single timer polling; startTask then sets the static field
		// again.
		if (timer != null)
			stopTask();
		startTask(con, time, dbctrl);
	}

	

	public static void stopTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class RingNoticeThread extends Thread {
		private Context content;
		private MediaPlayer mMp;

		public RingNoticeThread(Context content, MediaPlayer mMp) {
			this.content = content;
			this.mMp = mMp;
		}

		@Override
		public void run() {
			// A new player is made from the resource on every run, replacing the player passed to
			// the constructor.
			mMp = MediaPlayer.create(content, R.raw.myring);
			try {
				mMp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMp.start();
		}
	}

}
