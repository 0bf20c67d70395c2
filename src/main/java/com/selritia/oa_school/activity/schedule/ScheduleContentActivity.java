/*
 * Shows one schedule item fetched from ScheduleService and lets the user edit or delete it.
 * onCreate builds the views, then initDate starts GetContentThread, which stores the result in the
 * shared schedule field and posts a message to ContentHandler, which fills the text views on the
 * UI thread. Deleting cancels the matching local alarm, then DeleteThread removes the item on the
 * server and closes the screen. Returning from the edit screen reloads the item, so the views
 * always come from the latest load.
 */
package com.selritia.oa_school.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.db.alarm.AlarmControler;
import com.selritia.oa_school.service.schedule.ScheduleService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class ScheduleContentActivity extends Activity {

	private Activity activity = this;
	private ScheduleService service = new ScheduleService(activity);
	private Schedule schedule;
	private long id;
	/**
	 * Created while the activity is being built on the main thread, so its messages are handled
	 * there even when sent from the worker threads.
	 */
	private ContentHandler handler = new ContentHandler();
	private Bundle bundle;
	private AlarmControler alarmCtrl = null;
	
	private TextView tv_solar;  //日期
	private TextView tv_lunar;  //日期
	private TextView tv_topic;  //主题
	private TextView tv_place;  //地点
	private TextView tv_startTime; //开始时间
	private TextView tv_endTime; //结束时间
	private TextView tv_type; //类型
	private TextView tv_content; //内容
	private TextView tv_remind; //是否提醒
	private TextView tv_remindTime; //提醒时间
	private Button btn_update; //编辑按钮
	private Button btn_delete; //删除按钮
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.schedule_content);
		
		TopBar topbar = new TopBar(this);
		topbar.bindData2();
		
		alarmCtrl = new AlarmControler(this);
		
		initViews();
		initDate();
		
		// The solar line shows today's date, not the schedule's date.
		Calendar c = Calendar.getInstance();
		int month = (c.get(Calendar.MONTH) + 1);
		tv_solar.setText(
				c.get(Calendar.YEAR) + "年"+
				month + "月" +
				c.get(Calendar.DAY_OF_MONTH) + "日");
		
		try {
			// The Chinese date text is parsed back into the calendar so LunarDate is built from
			// that day; if parsing fails, c still holds the current time.
			c.setTime(LunarDate.chineseDateFormat.parse(tv_solar.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LunarDate lunar = new LunarDate(c);
		tv_lunar.setText(lunar.toString());
	}
	
	public void initDate(){
		bundle = this.getIntent().getExtras();
		// The caller must supply "sc_id"; the same bundle later gives "position" for the delete
		// result.
		id = bundle.getLong("sc_id");
		Util.showDialogProgress(activity,"请稍侯","数据加载中...");
		new GetContentThread(id).start();
	}
	
	public void initViews(){
		tv_solar = (TextView) findViewById(R.id.tv_item_solar);
		tv_lunar = (TextView) findViewById(R.id.tv_item_lunar);
		tv_topic = (TextView) findViewById(R.id.tv_item_title);
		tv_place = (TextView) findViewById(R.id.tv_item_addr);
		tv_startTime = (TextView) findViewById(R.id.tv_item_start);
		tv_endTime = (TextView) findViewById(R.id.tv_item_end);
		tv_type = (TextView) findViewById(R.id.tv_item_type);
		tv_content = (TextView) findViewById(R.id.tv_item_sign);
		tv_remind = (TextView) findViewById(R.id.tv_item_remind);
		tv_remindTime = (TextView) findViewById(R.id.tv_item_remindTime);
		btn_update = (Button) findViewById(R.id.btn_item_update);
		btn_delete = (Button) findViewById(R.id.btn_item_delete);
		
		
		btn_update.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Until a load has given the schedule, there is nothing to edit or delete.
				if (schedule == null)
					return;
				Intent in = new Intent(activity,ScheduleUpdateActivity.class);
				// The loaded item is tagged with this screen's id before being sent to the edit
				// screen, which is opened with request code 2 so onActivityResult can reload.
				schedule.setId(id);
				in.putExtra("schedule", schedule);
				startActivityForResult(in, 2);
			}
		});
	
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (schedule == null)
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder
				.setTitle("提示")
				.setMessage("删除日程?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//删除本地闹钟提醒
						if (schedule.getIsRemind()) {
							// Looks up the local alarm record by theme, place and start and end
							// time; only the first match is cancelled.
							List<Integer> list = alarmCtrl.getRecordId(schedule.getTheme(),schedule.getPlace(),schedule.getStartTime(),schedule.getEndTime());
							if (list.size() != 0) {
								int id = list.get(0);
								Intent in = new Intent(ScheduleContentActivity.this,MyAlarmActivity.class);
								// AlarmManager.cancel matches a PendingIntent by intent and
								// request code, so this rebuilds the one for MyAlarmActivity using
								// the record id as request code.
								PendingIntent pi = PendingIntent.getActivity(ScheduleContentActivity.this, id, in, 0);
								AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
								am.cancel(pi);
							}
						}
						
						//删除服务器数据
						new DeleteThread(id).start();
					}
				})
				.setNegativeButton("取消", null)
				.show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the edit screen, even a cancel, triggers a full reload.
		if (requestCode == 2) {
			initDate();
		}
	}
	
	/**
	 * 获取对应日程项详细内容
	 */
	class GetContentThread extends Thread{
		private long id;
		
		public GetContentThread() {
			
		}
		
		public GetContentThread(long id) {
			this.id = id;
		}

		@Override
		public void run() {
			// Quitting the looper before loop() makes loop() return at once, so the thread ends
			// after the single fetch.
			Looper.prepare();
			// The shared field is replaced by every load; a null result leaves it null, and both
			// buttons then do nothing.
			schedule = service.getScheduleItem(id);
			if (schedule != null) {
				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			} else {
				handler.sendEmptyMessage(1);
				Util.dismissDialogProgress();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
	/**
	 * 数据加载结果处理
	 */
	class ContentHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:  //加载详细数据
				tv_topic.setText(schedule.getTheme());
				tv_place.setText(schedule.getPlace());
				tv_startTime.setText(schedule.getStartTime());
				tv_endTime.setText(schedule.getEndTime());
				tv_type.setText(schedule.getTypeName());
				tv_content.setText(schedule.getNote());
				if (schedule.getIsRemind()) {
					tv_remind.setText("是");
					int times = schedule.getRemindTime();
					// The remind time is split as seconds into days, hours and minutes, dropping
					// leftover seconds; for example 90061 gives 1 day (86400), then 3661 gives 1
					// hour, then 61 gives 1 minute, shown as "1天1时1分".
					String str = String.valueOf(times/86400) + "天";
					times =times % 86400;
					str += String.valueOf(times/3600) + "时";
					times = times % 3600;
					str += String.valueOf(times/60) + "分";
					tv_remindTime.setText(str);
				} else {
					tv_remind.setText("否");
					tv_remindTime.setText("");
				}
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			case 2:
				Utils.showToast(activity, "删除成功");
				break;
			}
		}
	}
	
	/**
	 * 删除日程日程项线程
	 */
	class DeleteThread extends Thread{
		private long id;
		
		public DeleteThread(long id) {
			this.id = id;
		}
		
		@Override
		public void run() {
			Looper.prepare();
			Boolean result = service.deleteSchedule(id);
			if (result) {
				Intent in = new Intent();
				in.putExtra("delete", true);
				// The list position from the caller's bundle is used as the result code, with
				// "delete" set to true in the data.
				setResult(bundle.getInt("position"),in);
				handler.sendEmptyMessage(2);
				activity.finish();
			} else {
				handler.sendEmptyMessage(1);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
}
