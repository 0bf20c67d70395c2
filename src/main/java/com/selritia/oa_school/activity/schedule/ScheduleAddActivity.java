/*
 * Builds the form for creating a new schedule entry. On start it shows a progress dialog while two
 * worker threads load the schedule category list and the user's add permission. Both threads
 * report back through one Handler, which fills the category spinner or hides the submit button.
 * Picker dialogs fill the date and time fields and also keep zero-padded strings in fields, which
 * preset the pickers the next time they open. Submitting checks the form, turns the reminder
 * spinners into seconds and hands a Schedule to a worker thread. That thread posts it to the
 * service and, when the reminder is on, stores a local alarm row and schedules a repeating
 * AlarmManager wake-up that opens MyAlarmActivity.
 */
package com.selritia.oa_school.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.datamodel.schedule.ScheduleType;
import com.selritia.oa_school.db.alarm.AlarmControler;
import com.selritia.oa_school.service.schedule.ScheduleService;
import com.selritia.oa_school.service.schedule.ScheduleTypeService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 新建日程
 * 
 */
public class ScheduleAddActivity extends Activity {
	/**
	 * Both services are built from field initializers with this activity instance, so they exist
	 * before onCreate runs.
	 */
	ScheduleTypeService typeService = new ScheduleTypeService(this); // 日程分类业务类
	ScheduleService service = new ScheduleService(this); // 日程业务类
	Activity activity = this;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted by the worker threads are handled there; every widget update made for a
	 * worker thread goes through it.
	 */
	SCHandler handler = new SCHandler();
	private EditText et_topic, et_place, et_content; // 主题，地点，内容
	private Button bt_summit, bt_reset; // 提交，重置
	private TextView tv_startDate, tv_startTime, tv_endDate, tv_endTime;
	private Spinner sp_type; // 类型
	private CheckBox cb_prompt, cb_ys; // 启动提醒，公开
	private LinearLayout layout_primpt; // 提醒布局
	/**
	 * Filled by TypeThread; types holds the names in the same order, so a spinner position indexes
	 * both.
	 */
	List<ScheduleType> typeList; // 日程分类集合
	String types[]; // 分类
	private Spinner sp_d, sp_h, sp_m; // 天,小时，分
	ArrayAdapter<String> adapter, d_adapter, h_adapter, m_adapter;
	private Calendar calendar; // 初始化 类
	/**
	 * Pieces of the stored strings, split only to preset the pickers.
	 */
	String[] starts, ends, startTimes, endTimes;
	/**
	 * Dates are kept as yyyy-MM-dd and times as HH:mm; null or empty means the user has not picked
	 * a value yet.
	 */
	String str_startDate, str_endDate, str_startTime, str_endTime;
	private AlarmControler alarmCtrl = null; // 提醒控制 类
	/**
	 * Repeat interval in milliseconds for AlarmManager.setRepeating: 300000 ms is 5 minutes.
	 */
	private final int recycleTime = 300000; // 5分钟提醒一次
	/**
	 * Reminder lead time in seconds, computed in send from the day, hour and minute spinners.
	 */
	private int tipTime = 0; // 提醒时间
	private TextView tvNote; // 无编辑权限时提示语
	private UserInfoService userInfoService = new UserInfoService(); // 无编辑权限判断
																		// 类
	private String authority = "";
	private ScrollView svView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_add);
		// 顶部工具栏
		TopBar topbar = new TopBar(this, 2);
		alarmCtrl = new AlarmControler(this);
		topbar.bindData2();
		// Views must be bound before the threads start, because the handler messages they trigger
		// touch sp_type, bt_summit and tvNote.
		initView();
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		// The two threads run at the same time and can finish in either order; each sends its own
		// handler message.
		new TypeThread().start();
		new getDataThread().start();
	}

	/**
	 * 初始化view及监听器
	 */
	public void initView() {
		// Captured once, so pickers with no stored value open at the moment the page was created.
		calendar = Calendar.getInstance(); // 初始化类
		svView = (ScrollView) findViewById(R.id.sv_schedule);
		svView.setVerticalFadingEdgeEnabled(false);
		et_topic = (EditText) findViewById(R.id.schedule_add_edit_title);
		et_place = (EditText) findViewById(R.id.schedule_add_edit_addr);
		et_content = (EditText) findViewById(R.id.schedule_add_edit_content);
		sp_type = (Spinner) findViewById(R.id.schedule_add_spinner_style);
		cb_prompt = (CheckBox) findViewById(R.id.schedule_add_checkbox);
		cb_ys = (CheckBox) findViewById(R.id.cb_schedule_ys);
		bt_summit = (Button) findViewById(R.id.schedule_add_btn_submit);
		bt_reset = (Button) findViewById(R.id.schedule_add_btn_reset);
		tv_startDate = (TextView) findViewById(R.id.schedule_add_edit_start);
		tv_startTime = (TextView) findViewById(R.id.schedule_add_edit_startT);
		tv_endDate = (TextView) findViewById(R.id.schedule_add_edit_end);
		tv_endTime = (TextView) findViewById(R.id.schedule_add_edit_endT);
		layout_primpt = (LinearLayout) findViewById(R.id.layout_tip);
		tvNote = (TextView) findViewById(R.id.schedule_write_text_note);
		tv_startDate.setOnClickListener(listener);
		tv_startTime.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		tv_endTime.setOnClickListener(listener);
		cb_prompt
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							layout_primpt.setVisibility(View.VISIBLE);
						} else {
							layout_primpt.setVisibility(View.GONE);
						}
					}
				});
		bt_summit.setOnClickListener(listener);
		bt_reset.setOnClickListener(listener);
		sp_d = (Spinner) findViewById(R.id.schedule_add_sp_day);
		sp_h = (Spinner) findViewById(R.id.schedule_add_sp_hour);
		sp_m = (Spinner) findViewById(R.id.schedule_add_sp_minute);
		// Each reminder spinner shows a string resource array; send parses the selected item with
		// Integer.valueOf, so every entry must be a plain integer.
		d_adapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				activity.getResources().getStringArray(R.array.tip_day));
		d_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_d.setAdapter(d_adapter);
		h_adapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				activity.getResources().getStringArray(R.array.tip_hour));
		h_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_h.setAdapter(h_adapter);
		m_adapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				activity.getResources().getStringArray(R.array.tip_min));
		m_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_m.setAdapter(m_adapter);
	}

	/**
	 * 点击监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setFocusable(true);
			switch (v.getId()) {
			case R.id.schedule_add_edit_start:
				// 日程设置开始日期
				startDate();
				break;
			case R.id.schedule_add_edit_startT:
				// 日程设置开始时间
				startTime();
				break;
			case R.id.schedule_add_edit_end:
				// 日程设置结束日期
				endDate();
				break;
			case R.id.schedule_add_edit_endT:
				// 日程设置结束时间
				endTime();
				break;
			// Any exception thrown by send is printed, and the press has no other effect.
			case R.id.schedule_add_btn_submit:
				// 日程提交
				try {
					send();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// This button closes the page without saving anything.
			case R.id.schedule_add_btn_reset:
				// 关闭页面
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 重置 所有EditText内容
	 */
	public void reset() {
		// Fields are cleared only after the user confirms. The cached strings and split arrays are
		// cleared as well, so the pickers fall back to the calendar defaults, and cb_ys goes back
		// to checked.
		new AlertDialog.Builder(activity).setTitle("确定要重置?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						et_topic.setText("");
						et_place.setText("");
						et_content.setText("");
						cb_prompt.setChecked(false);
						cb_ys.setChecked(true);
						tv_startDate.setText("");
						tv_startTime.setText("");
						tv_endDate.setText("");
						tv_endTime.setText("");
						layout_primpt.setVisibility(View.GONE);
						str_startDate = "";
						str_endDate = "";
						starts = null;
						ends = null;
						str_startTime = "";
						str_endTime = "";
						startTimes = null;
						endTimes = null;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 日程设置开始日期
	public void startDate() {
		int y = 0;
		int m = 0;
		int d = 0;
		// A stored date is split on "-"; the month is stored 1-based but DatePickerDialog takes a
		// 0-based month, so a stored 03 becomes 2.
		if (str_startDate != null && !"".equals(str_startDate)) {
			starts = str_startDate.split("-");
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		} else {
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog datePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker month is 0-based, so one is added; months and days below 10
						// get a leading zero, so month index 2 and day 7 produce the suffix
						// -03-07.
						monthOfYear = monthOfYear + 1;
						str_startDate = year + "-";
						if (monthOfYear < 10) {
							str_startDate = str_startDate + "0" + monthOfYear;
						} else {
							str_startDate = str_startDate + monthOfYear;
						}
						if (dayOfMonth < 10) {
							str_startDate = str_startDate + "-0" + dayOfMonth;
						} else {
							str_startDate = str_startDate + "-" + dayOfMonth;
						}
						tv_startDate.setText(str_startDate);
					}
				}, y, m, d);
		datePicker.show();
	}

	// 日程设置结束日期
	public void endDate() {
		int y = 0;
		int m = 0;
		int d = 0;
		if (str_endDate != null && !"".equals(str_endDate)) {
			ends = str_endDate.split("-");
			y = Integer.valueOf(ends[0]);
			m = Integer.valueOf(ends[1]) - 1;
			d = Integer.valueOf(ends[2]);
		} else {
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog datePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						monthOfYear = monthOfYear + 1;
						str_endDate = year + "-";
						if (monthOfYear < 10) {
							str_endDate = str_endDate + "0" + monthOfYear;
						} else {
							str_endDate = str_endDate + monthOfYear;
						}

						if (dayOfMonth < 10) {
							str_endDate = str_endDate + "-0" + dayOfMonth;
						} else {
							str_endDate = str_endDate + "-" + dayOfMonth;
						}
						tv_endDate.setText(str_endDate);
					}
				}, y, m, d);
		datePicker.show();
	}

	// 日程设置开始时间
	public void startTime() {
		int h = 0;
		int m = 0;
		// A stored time is split on ":" into hour and minute to preset the picker.
		if (str_startTime != null && !"".equals(str_startTime)) {
			startTimes = str_startTime.split(":");
			h = Integer.valueOf(startTimes[0]);
			m = Integer.valueOf(startTimes[1]);
		} else {
			h = calendar.get(Calendar.HOUR_OF_DAY);
			m = calendar.get(Calendar.MINUTE);
		}
		// The final true selects 24-hour mode, matching the HH hour that send and isLater parse.
		TimePickerDialog timePicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Both parts are zero-padded, so hour 9 and minute 5 give "09:05".
						if (hourOfDay < 10) {
							str_startTime = "0" + hourOfDay;
						} else {
							str_startTime = "" + hourOfDay;
						}
						str_startTime = str_startTime + ":";

						if (minute < 10) {
							str_startTime = str_startTime + "0" + minute;
						} else {
							str_startTime = str_startTime + minute;
						}
						tv_startTime.setText(str_startTime);
					}
				}, h, m, true);
		timePicker.show();
	}

	// 日程设置结束时间
	public void endTime() {
		int h = 0;
		int m = 0;
		if (str_endTime != null && !"".equals(str_endTime)) {
			endTimes = str_endTime.split(":");
			h = Integer.valueOf(endTimes[0]);
			m = Integer.valueOf(endTimes[1]);
		} else {
			h = calendar.get(Calendar.HOUR_OF_DAY);
			m = calendar.get(Calendar.MINUTE);
		}
		TimePickerDialog timePicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						if (hourOfDay < 10) {
							str_endTime = "0" + hourOfDay;
						} else {
							str_endTime = "" + hourOfDay;
						}
						str_endTime = str_endTime + ":";

						if (minute < 10) {
							str_endTime = str_endTime + "0" + minute;
						} else {
							str_endTime = str_endTime + minute;
						}
						tv_endTime.setText(str_endTime);
					}
				}, h, m, true);
		timePicker.show();
	}

	// 日程提交
	public void send() throws Exception {
		// When offline, message 1024 shows a toast and the form is not read.
		if (!Utils.isNetworkAvailable(activity)) {
			handler.sendEmptyMessage(1024);
		} else {
			String topic = et_topic.getText().toString();
			String content = et_content.getText().toString();
			String place = et_place.getText().toString();
			String startD = tv_startDate.getText().toString();
			// ":00" is appended so the times fit the HH:mm:ss pattern in isLater and the
			// yyyy-MM-dd HH:mm:ss pattern in SendThread; the empty-field check below reads the raw
			// TextView text instead.
			String startT = tv_startTime.getText().toString() + ":00";
			String endD = tv_endDate.getText().toString();
			String endT = tv_endTime.getText().toString() + ":00";
			int day = Integer.valueOf((String) sp_d.getSelectedItem());
			int hour = Integer.valueOf((String) sp_h.getSelectedItem());
			int min = Integer.valueOf((String) sp_m.getSelectedItem());
			// All three values become seconds: 1 day, 2 hours and 30 minutes give 86400 + 7200 +
			// 1800 = 95400.
			day = day * 60 * 60 * 24;
			hour = hour * 60 * 60;
			min = min * 60;
			tipTime = day + hour + min;
			// The category id is looked up by spinner position in typeList, which shares its order
			// with types; this runs before the topic check.
			int t_Id = typeList.get(sp_type.getSelectedItemPosition()).getId();
			if (topic == null || "".equals(topic.trim())) {
				Utils.showToast(activity, "请填写主题");
			} else if ("".equals(tv_startDate.getText().toString())
					|| "".equals(tv_endDate.getText().toString())
					|| "".equals(tv_startTime.getText().toString())
					|| "".equals(tv_endTime.getText().toString())) {
				Utils.showToast(activity, "请填写开始和结束时间");
			} else {
				// Only after both the topic and the four time fields are filled; a start exactly
				// equal to the end is accepted.
				if (isLater(startD, endD, startT, endT)) {
					// Start and end are joined into yyyy-MM-dd HH:mm:ss strings, which SendThread
					// parses again for the alarm.
					Schedule schedule = new Schedule(0L,
							startD + " " + startT, // 开始日期
							endD + " " + endT, // 结束日期
							null, null,
							topic, // 主题
							place, // 地点
							content, // 内容
							t_Id, // 分类id
							Boolean.valueOf(cb_ys.isChecked()), // 是否公开
							Boolean.valueOf(cb_prompt.isChecked()), // 是否提醒
							tipTime); // 提醒时间
					// SendThread dismisses this dialog on both success and failure.
					Util.showDialogProgress(activity, "请稍侯", "发送请求中...");
					SendThread send = new SendThread(schedule);
					send.start();
				} else {
					Utils.showToast(activity, "结束时间不能比开始时间早");
				}

			}
		}

	}

	// 判断日程时间
	public boolean isLater(String sd, String ed, String st, String et) {
		// Compares the days first and the times only when the days match: on the same day, a start
		// of 10:00:00 and an end of 09:30:00 give false, while an earlier start day gives true
		// whatever the times. A parse failure leaves false, which send reports as an end earlier
		// than the start.
		boolean isLater = false;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
			if (df.parse(sd).getTime() > df.parse(ed).getTime()) {
				isLater = false;
			} else if (df.parse(sd).getTime() == df.parse(ed).getTime()) {
				if (df1.parse(st).getTime() > df1.parse(et).getTime()) {
					isLater = false;
				} else {
					isLater = true;
				}
			} else if (df.parse(sd).getTime() < df.parse(ed).getTime()) {
				isLater = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();// 异常捕获
		}
		return isLater;
	}

	// 是否有权限
	private void isHasAuthority() {
		// A missing or empty permission string leaves the submit button visible.
		if (authority == null || authority.length() == 0)
			return;
		String[] authorityStrs = authority.split(",");
		if (authorityStrs.length == 0 || authorityStrs[0].equals(""))
			return;

		int addAuthority = Integer.parseInt(authorityStrs[0]);
		// Only a first value of 0 hides the submit button and shows the no-permission note; any
		// other number keeps the form usable.
		if (addAuthority == 0) {
			bt_summit.setVisibility(View.GONE);
			tvNote.setVisibility(View.VISIBLE);
		}
	}

	// 获取数据
	class getDataThread extends Thread {
		public void run() {
			// The service call runs off the main thread; its result is stored in the field, and
			// message 10000 tells the handler to apply it.
			authority = userInfoService.getUserAuthority(-1, "216001");
			handler.sendEmptyMessage(10000);
		}
	}

	/**
	 * 消息代理 读取分类
	 */
	class SCHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each what code carries one worker result to the main thread; code 2 also closes the
			// page after a save.
			switch (msg.what) {
			case 0:// 数据加载出错
				Utils.showToast(activity, "数据加载出错");
				break;
			case 1:// 显示类型
				// TypeThread fills types completely before it sends message 1, so the array is
				// ready here.
				adapter = new ArrayAdapter<String>(activity, R.layout.spinner,
						types);
				adapter.setDropDownViewResource(R.layout.dropdownlist);
				sp_type.setAdapter(adapter);
				break;
			case 1024:// 网络中断
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
				break;
			case 2:// 添加成功
				Utils.showToast(activity, "新建成功");
				activity.finish();
				break;
			case 3:// 添加失败
				Utils.showToast(activity, "发送失败，请重试");
				break;
			case 10000:
				isHasAuthority();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 分类 线程
	 * 
	 */
	class TypeThread extends Thread {
		@Override
		public void run() {
			// Looper.prepare is called on this worker thread before the service call, and
			// the looper is quit before Looper.loop so the thread ends after the work is done.
			Looper.prepare();
			// 取得日程分类集合
			typeList = typeService.getScheduleTypeList();
			// A null result becomes an empty list, so the size check below and the list lookup in
			// send never get null.
			if (typeList == null) {
				typeList = new ArrayList<ScheduleType>();
			}
			if (typeList.size() > 0) {
				// 分类
				types = new String[typeList.size()];
				for (int i = 0; i < typeList.size(); i++) {
					types[i] = typeList.get(i).getName();
				}
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
			// The loading dialog is dismissed whether or not any categories were found.
			Util.dismissDialogProgress();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Runs one submission off the main thread, posting the schedule and, when a reminder is
	 * requested, scheduling the alarm before reporting to the handler.
	 */
	class SendThread extends Thread {
		private Schedule schedule;

		/**
		 * Leaves schedule null, so setSchedule has to be called before the thread starts.
		 */
		public SendThread() {

		}

		public SendThread(Schedule schedule) {
			this.schedule = schedule;
		}

		public void run() {
			Looper.prepare();
			// Network state is checked again because it can change between the button press and
			// the thread start.
			if (!Utils.isNetworkAvailable(activity)) {
				handler.sendEmptyMessage(1024);
			} else {
				if (service.sendSchedule(schedule.getTheme(),
						schedule.getPlace(), schedule.getNote(),
						schedule.getStartTime(), schedule.getEndTime(),
						schedule.getTypeId(), schedule.getPrivacy(),
						schedule.getIsRemind(), schedule.getRemindTime())) {
					if (schedule.getIsRemind()) {
						// The alarm row is inserted and then found again by the same four values;
						// the first matching id becomes both the PendingIntent request code and
						// the "id" extra.
						alarmCtrl.insert(schedule.getTheme(),
								schedule.getPlace(), schedule.getStartTime(),
								schedule.getEndTime());
						List<Integer> list = alarmCtrl.getRecordId(schedule
								.getTheme(), schedule.getPlace(), schedule
								.getStartTime(), schedule.getEndTime());
						long alarmTime = 0;
						if (list.size() != 0) {
							int id = list.get(0);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date TaskTime;
							try {
								TaskTime = sdf.parse(schedule.getStartTime());
								// The remind time is in seconds, so it is multiplied by 1000: a
								// lead of 1800 s puts the alarm 30 minutes before the start.
								alarmTime = TaskTime.getTime()
										- schedule.getRemindTime() * 1000;

								Date nowTime = new Date();

								// A trigger time already in the past becomes 0, and a parse
								// failure also leaves 0; AlarmManager fires past times at once,
								// then repeats every recycleTime.
								if (alarmTime <= nowTime.getTime()) {
									alarmTime = 0;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							String content = schedule.getStartTime() + " 至 \n"
									+ schedule.getEndTime() + "\n要去: "
									+ schedule.getPlace() + " 主题："
									+ schedule.getTheme() + "\n记得："
									+ schedule.getNote();
							// 开始提醒
							Intent in = new Intent(ScheduleAddActivity.this,
									MyAlarmActivity.class);
							in.putExtra("content", content);
							in.putExtra("id", id);
							// Using the row id as the request code gives each saved reminder its
							// own PendingIntent, so a new alarm does not replace one with a
							// different id.
							PendingIntent pi = PendingIntent.getActivity(
									ScheduleAddActivity.this, id, in, 0);
							AlarmManager am = (AlarmManager) ScheduleAddActivity.this
									.getSystemService(Context.ALARM_SERVICE);
							// RTC_WAKEUP counts in wall-clock milliseconds and wakes the device
							// when the alarm fires.
							am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
									recycleTime, pi);
						}
					}
					Util.dismissDialogProgress();
					handler.sendEmptyMessage(2);
				} else {
					Util.dismissDialogProgress();
					handler.sendEmptyMessage(3);
				}
				// Quitting before loop makes loop return at once, so the thread ends once the work
				// is done.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}

		public Schedule getSchedule() {
			return schedule;
		}

		public void setSchedule(Schedule schedule) {
			this.schedule = schedule;
		}
	}
}
