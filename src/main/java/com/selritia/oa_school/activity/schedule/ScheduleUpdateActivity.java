/*
 * Shows an edit form for a Schedule passed in the launching intent and sends the edited values
 * back through ScheduleService. onCreate builds the widgets, starts TypeThread to load schedule
 * types, and fills the form from the intent in initData. Date and time pickers write zero-padded
 * strings into the str_* fields and text views, and send() reads those back to build and validate
 * a new Schedule. TypeThread and SendThread report back to the UI thread through SCHandler message
 * codes 0–3. After a successful update with a reminder, the local alarm record found by the
 * pre-edit values in oldStr is rewritten or created, and a repeating AlarmManager alarm is set for
 * it.
 */
package com.selritia.oa_school.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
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
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * @功能概要：日程管理 修改日程
 */
public class ScheduleUpdateActivity extends Activity
{
	/**
	 * Server id of the schedule being edited, taken from the intent in initData and passed
	 * unchanged to updateSchedule.
	 */
	private long id;

	// 控件
	private EditText et_topic, et_place, et_content;
	private LinearLayout layout_primpt;
	private Button bt_summit, bt_reset;
	private CheckBox cb_prompt, cb_ys;
	private Spinner sp_type, sp_d, sp_h, sp_m;
	ArrayAdapter<String> adapter, m_adapter, h_adapter, d_adapter;
	/**
	 * types is filled by TypeThread in typeList order, so a spinner position also indexes
	 * typeList; days, hours and minutes come from array resources and must hold integer strings,
	 * because send() parses the selected entries.
	 */
	String[] types, days, hours, minutes;

	private ScrollView svView;
	private TextView tv_startDate, tv_startTime, tv_endDate, tv_endTime;
	ScheduleTypeService typeService = new ScheduleTypeService(this);
	ScheduleService service = new ScheduleService(this);
	List<ScheduleType> typeList;
	/**
	 * Values chosen in the pickers; while null or empty, each picker opens on the fields parsed in
	 * initData instead.
	 */
	String str_startTime, str_endTime, str_startDate = "", str_endDate;
	String[] starts, ends, startTimes, endTimes;
	Activity activity = this;
	SCHandler handler = new SCHandler();

	/**
	 * Type id of the loaded schedule; TypeThread compares each type id against it to find the
	 * spinner position to preselect.
	 */
	private int type = 0;
	/** 开始 年 月 日 小时 分钟 */
	private int starty, startm, startd, starth, startmn;
	/** 结束 年 月 日 小时 分钟 */
	private int endy, endm, endd, endh, endmn;
	// 本地闹钟
	private AlarmControler alarmCtrl = null;
	// 修改前的标题、地点、开始时间、结束时间
	private String[] oldStr = new String[4];
	// 闹钟重复时间间隔
	private final int recycleTime = 5 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 结束显示，完成退出页面操作时关闭
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_add);
		TopBar topbar = new TopBar(activity);
		alarmCtrl = new AlarmControler(this);
		topbar.bindData2();
		// initView must come before initData, because initData writes into the widgets it looks
		// up.
		initView();
		// The progress dialog is dismissed by TypeThread once the type list has been fetched,
		// whether or not it is empty.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new TypeThread().start();

		initData();
	}

	/**
	 * 初始化控件
	 * */
	public void initView()
	{
		// 滚动条
		svView = (ScrollView) findViewById(R.id.sv_schedule);
		// 去除滚动条的阴影
		svView.setVerticalFadingEdgeEnabled(false);
		// 标题
		et_topic = (EditText) findViewById(R.id.schedule_add_edit_title);
		// 地点
		et_place = (EditText) findViewById(R.id.schedule_add_edit_addr);
		// 内容
		et_content = (EditText) findViewById(R.id.schedule_add_edit_content);
		// 日程类型
		sp_type = (Spinner) findViewById(R.id.schedule_add_spinner_style);
		// 是否提醒
		cb_prompt = (CheckBox) findViewById(R.id.schedule_add_checkbox);
		// 是否隐私
		cb_ys = (CheckBox) findViewById(R.id.cb_schedule_ys);
		// 发送
		bt_summit = (Button) findViewById(R.id.schedule_add_btn_submit);
		// 重置
		bt_reset = (Button) findViewById(R.id.schedule_add_btn_reset);

		// 开始时间
		tv_startDate = (TextView) findViewById(R.id.schedule_add_edit_start);
		// 开始时间
		tv_startTime = (TextView) findViewById(R.id.schedule_add_edit_startT);
		// 结束时间
		tv_endDate = (TextView) findViewById(R.id.schedule_add_edit_end);
		// 结束时间
		tv_endTime = (TextView) findViewById(R.id.schedule_add_edit_endT);
		// 隐藏的提醒布局
		layout_primpt = (LinearLayout) findViewById(R.id.layout_tip);

		// 点击事件
		tv_startDate.setOnClickListener(listener);
		tv_startTime.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		tv_endTime.setOnClickListener(listener);

		// 为是否提醒设定选择事件
		cb_prompt
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							layout_primpt.setVisibility(View.VISIBLE);
						}
						else
						{
							layout_primpt
									.setVisibility(View.GONE);
						}
					}
				});

		bt_summit.setOnClickListener(listener);
		bt_reset.setOnClickListener(listener);

		sp_d = (Spinner) findViewById(R.id.schedule_add_sp_day);
		sp_h = (Spinner) findViewById(R.id.schedule_add_sp_hour);
		sp_m = (Spinner) findViewById(R.id.schedule_add_sp_minute);
		days = activity.getResources().getStringArray(R.array.tip_day);
		hours = activity.getResources().getStringArray(R.array.tip_hour);
		minutes = activity.getResources().getStringArray(R.array.tip_min);
		// The three reminder spinners list days, hours and minutes; send() adds their selected
		// values into one reminder offset in seconds.
		d_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, days);
		// 下拉样式
		d_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_d.setAdapter(d_adapter);

		h_adapter = new ArrayAdapter<String>(activity, R.layout.spinner, hours);
		h_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_h.setAdapter(h_adapter);

		m_adapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				minutes);
		m_adapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_m.setAdapter(m_adapter);
	}

	/**
	 * Returns the index of the first entry whose text equals num, or arr.length if none matches;
	 * e.g. hours {"0","1","2"} and num 2 gives 2.
	 */
	public int findId(String[] arr, int num)
	{
		int id = 0;
		for (id = 0; id < arr.length; id++)
		{
			if (arr[id].equals(String.valueOf(num)))
			{
				break;
			}
		}
		return id;
	}

	/**
	 * 给控件赋值
	 * */
	public void initData()
	{

		// Expects a Schedule extra named "schedule" whose start and end times have the form
		// "yyyy-MM-dd HH:mm:ss"; the parsing below needs both a date and a time token.
		Schedule schedule = (Schedule) getIntent()
				.getSerializableExtra("schedule");

		id = schedule.getId();

		// Saved before any edit, because SendThread looks up the local alarm record by these exact
		// pre-edit values.
		oldStr[0] = schedule.getTheme();
		oldStr[1] = schedule.getPlace();
		oldStr[2] = schedule.getStartTime();
		oldStr[3] = schedule.getEndTime();

		StringTokenizer start;
		StringTokenizer end;
		// 标题
		et_topic.setText(schedule.getTheme());
		// 地点
		et_place.setText(schedule.getPlace());
		// Splitting on the space gives the date token first and the time token second.
		start = new StringTokenizer(schedule.getStartTime(), " ");
		end = new StringTokenizer(schedule.getEndTime(), " ");
		// 开始时间：年月日，时分
		String date = start.nextToken();
		// Keeps only "HH:mm" for display, e.g. "09:30:00" becomes "09:30"; send() appends ":00"
		// again.
		String time = start.nextToken().substring(0, 5);
		tv_startDate.setText(date);
		tv_startTime.setText(time);
		StringTokenizer startdate = new StringTokenizer(date, "-");
		starty = Integer.parseInt(startdate.nextToken());
		startm = Integer.parseInt(startdate.nextToken());
		startd = Integer.parseInt(startdate.nextToken());

		StringTokenizer starttime = new StringTokenizer(time, ":");
		starth = Integer.parseInt(starttime.nextToken());
		startmn = Integer.parseInt(starttime.nextToken());

		// 结束时间
		date = end.nextToken();
		time = end.nextToken().substring(0, 5);
		tv_endDate.setText(date);
		tv_endTime.setText(time);
		StringTokenizer enddate = new StringTokenizer(date, "-");
		endy = Integer.parseInt(enddate.nextToken());
		endm = Integer.parseInt(enddate.nextToken());
		endd = Integer.parseInt(enddate.nextToken());
		StringTokenizer endtime = new StringTokenizer(time, ":");
		endh = Integer.parseInt(endtime.nextToken());
		endmn = Integer.parseInt(endtime.nextToken());
		// 内容
		et_content.setText(schedule.getNote());
		// 日程类型
		type = schedule.getTypeId();
		// Checking the box also shows the reminder spinners through the listener set in initView.
		cb_prompt.setChecked(schedule.getIsRemind());
		if (schedule.getIsRemind())
		{
			int times = schedule.getRemindTime();
			// 提醒下拉赋值
			sp_d.setSelection(findId(days, times / ((60 * 60) * 24)));
			times = times % ((60 * 60) * 24);
			sp_h.setSelection(findId(hours, times / (60 * 60)));
			times = times % (60 * 60);
			sp_m.setSelection(findId(minutes, times / 60));
		}
		cb_ys.setChecked(schedule.getPrivacy());
	}

	/**
	 * 重置
	 * */
	public void reset()
	{
		// Asks for confirmation, then clears every field and sets privacy back to checked.
		new AlertDialog.Builder(activity).setTitle("确定要重置?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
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
						// Clearing the picked strings makes the pickers open on the values loaded
						// in initData again.
						str_startDate = "";
						str_endDate = "";
						starts = null;
						ends = null;
						str_startTime = "";
						str_endTime = "";
						startTimes = null;
						endTimes = null;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
					int which)
			{
			}
		}).show();
	}

	/** 点击事件 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			v.setFocusable(true);
			switch (v.getId())
			{
					// 开始日期
				case R.id.schedule_add_edit_start:
					startDate();
					break;
					// 开始时间
				case R.id.schedule_add_edit_startT:
					startTime();
					break;
					// 结束日期
				case R.id.schedule_add_edit_end:
					endDate();
					break;
					// 结束时间
				case R.id.schedule_add_edit_endT:
					endTime();
					break;
					// 发送
				case R.id.schedule_add_btn_submit:
					// Any exception from send() is only printed, so a failure here leaves the form
					// open with no message.
					try
					{
						send();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
					// 重置
				case R.id.schedule_add_btn_reset:
					// The reset button closes the page without saving.
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 开始时间str_startDate
	 * */
	public void startDate()
	{
		// Opens the date picker on the last picked start date, or on the loaded one if none has
		// been picked yet.
		int y, m, d;
		if (str_startDate == null || "".equals(str_startDate))
		{
			y = starty;
			// DatePickerDialog months run from 0 to 11, so the stored 1–12 month is lowered by
			// one.
			m = startm - 1;
			d = startd;
		}
		else
		{
			starts = str_startDate.split("-");
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// Converts back to a 1–12 month before formatting.
				month++;
				str_startDate = year + "-";
				// Month and day are padded to two digits to produce "yyyy-MM-dd", the pattern
				// isLater parses; e.g. month index 2 and day 7 give "-03-07".
				if (month < 10)
				{
					str_startDate += "0" + month;
				}
				else
				{
					str_startDate += month;
				}
				if (day < 10)
				{
					str_startDate += "-0" + day;
				}
				else
				{
					str_startDate += "-" + day;
				}
				tv_startDate.setText(str_startDate);
			}
		}, y, m, d).show();
	}

	/**
	 * 结束时间str_endDate
	 * */
	public void endDate()
	{
		// Mirrors startDate for the end date, using the end fields and str_endDate.
		int y, m, d;
		if (str_endDate == null || "".equals(str_endDate))
		{
			y = endy;
			m = endm - 1;
			d = endd;
		}
		else
		{
			ends = str_endDate.split("-");
			y = Integer.valueOf(ends[0]);
			m = Integer.valueOf(ends[1]) - 1;
			d = Integer.valueOf(ends[2]);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				month++;
				str_endDate = year + "-";
				if (month < 10)
				{
					str_endDate += "0" + month;
				}
				else
				{
					str_endDate += month;
				}
				if (day < 10)
				{
					str_endDate += "-0" + day;
				}
				else
				{
					str_endDate += "-" + day;
				}
				tv_endDate.setText(str_endDate);
			}
		}, y, m, d).show();
	}

	/**
	 * 开始时间str_startTime
	 * */
	public void startTime()
	{
		// Opens a 24-hour time picker on the last picked start time, or on the loaded one.
		int h, m;
		if (str_startTime == null || "".equals(str_startTime))
		{
			h = starth;
			m = startmn;
		}
		else
		{
			startTimes = str_startTime.split(":");
			h = Integer.valueOf(startTimes[0]);
			m = Integer.valueOf(startTimes[1]);
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				// Pads hour and minute to two digits, e.g. 9 and 5 give "09:05".
				if (hourOfDay < 10)
				{
					str_startTime = "0" + hourOfDay;
				}
				else
				{
					str_startTime = "" + hourOfDay;
				}
				str_startTime += ":";
				if (minute < 10)
				{
					str_startTime += "0" + minute;
				}
				else
				{
					str_startTime += minute;
				}
				tv_startTime.setText(str_startTime);
			}
		}, h, m, true).show();
	}

	/**
	 * 结束时间str_endTime
	 * */
	public void endTime()
	{
		// Mirrors startTime for the end time, using the end fields and str_endTime.
		int h, m;
		if (str_endTime == null || "".equals(str_endTime))
		{
			h = endh;
			m = endmn;
		}
		else
		{
			endTimes = str_endTime.split(":");
			h = Integer.valueOf(endTimes[0]);
			m = Integer.valueOf(endTimes[1]);
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				if (hourOfDay < 10)
				{
					str_endTime = "0" + hourOfDay;
				}
				else
				{
					str_endTime = "" + hourOfDay;
				}
				str_endTime += ":";
				if (minute < 10)
				{
					str_endTime += "0" + minute;
				}
				else
				{
					str_endTime += minute;
				}
				tv_endTime.setText(str_endTime);
			}
		}, h, m, true).show();
	}

	/**
	 * send 点击发送的操作
	 */
	public void send() throws Exception
	{
		String topic = et_topic.getText().toString();
		String content = et_content.getText().toString();
		String place = et_place.getText().toString();
		String startD = tv_startDate.getText().toString();
		// Appends seconds so that the time fits the "HH:mm:ss" pattern used in isLater and the
		// stored schedule.
		String startT = tv_startTime.getText().toString() + ":00";
		String endD = tv_endDate.getText().toString();
		String endT = tv_endTime.getText().toString() + ":00";
		// Reminder offset in seconds; e.g. 1 day, 2 hours and 30 minutes give 86400 + 7200 + 1800
		// = 95400.
		int tipTime = (Integer.valueOf((String) sp_d.getSelectedItem()) * 24
				* 60 * 60)
				+ (Integer.valueOf((String) sp_h.getSelectedItem()) * 60 * 60)
				+ (Integer.valueOf((String) sp_m.getSelectedItem()) * 60);
		// Depends on typeList, which TypeThread fills; the spinner position maps to the same index
		// in typeList.
		int t_Id = typeList.get(sp_type.getSelectedItemPosition()).getId();

		// 主题、地点、内容不能为空
		if (topic == null || "".equals(topic))
		{
			// 请填写标题
			Utils.showToast(activity, "请填写标题");
		}
		else if (place == null || "".equals(place))
		{
			// 请填写地点
			Utils.showToast(activity, "请填写地点");
		}
		else if (content == null || "".equals(content))
		{
			// 请填写内容
			Utils.showToast(activity, "请填写便签");
		}
		else
		{
			// 开始和结束时间不能为空
			if ("".equals(tv_startDate.getText().toString())
					|| "".equals(tv_endDate.getText().toString())
					|| "".equals(tv_startTime.getText().toString())
					|| "".equals(tv_endTime.getText().toString()))
			{
				// 请填写开始和结束时间
				Utils.showToast(activity, "请填写开始和结束时间");
			}
			else
			{
				// Checks are made in order: title, place, content, then the four time fields, then
				// that the end is not earlier than the start; only the first failure is shown.
				if (isLater(startD, endD, startT, endT))
				{
					// The start and end are joined as "yyyy-MM-dd HH:mm:ss", the format initData
					// parses and setAlarm reads.
					Schedule schedule = new Schedule(id, startD + " " + startT,
							endD + " " + endT, null, null, topic, place,
							content, t_Id, cb_ys.isChecked(),
							cb_prompt.isChecked(), tipTime);
					Util.showDialogProgress(activity, "请稍侯", "发送请求中...");
					new SendThread(schedule).start();
				}
				else
				{
					Utils.showToast(activity, "结束时间不能比开始时间早");
				}
			}
		}
	}

	/**
	 * 判断开始时间与结束时间早晚
	 * */
	public boolean isLater(String startD, String endD, String startT,
			String endT)
	{
		// Returns true when the end is at or after the start, and false on a parse error.
		boolean isLater = false;
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
			// Dates are compared first, and the times only decide the result when both dates are
			// the same day.
			if (df.parse(startD).getTime() <= df.parse(endD).getTime())
			{
				if (df.parse(startD).getTime() == df.parse(endD).getTime())
				{
					// Equal times count as valid; e.g. on the same day a start of 10:00:00 with an
					// end of 09:00:00 returns false.
					if (df1.parse(startT).getTime() <= df1.parse(endT).getTime())
					{
						isLater = true;
					}
				}
				else if (df.parse(startD).getTime() < df.parse(endD).getTime())
				{
					isLater = true;
				}

			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return isLater;
	}

	/**
	 * Built as a field while the activity is constructed, so it is tied to the main looper and
	 * handles worker messages on the UI thread: 0 load error, 1 types ready, 2 update done, 3
	 * update failed.
	 */
	class SCHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 加载过程出错
				case 0:
					Utils.showToast(activity, "数据加载出错");
					break;
					// 设置spinner下拉框
				case 1:
					/** 设置spinner下拉框 */
					adapter = new ArrayAdapter<String>(activity,
							R.layout.spinner, types);
					adapter.setDropDownViewResource(R.layout.dropdownlist);
					sp_type.setAdapter(adapter);
					// typeId stays 0, the first type, when no type id matched the schedule's.
					sp_type.setSelection(typeId);
					break;
					// 更新成功
				case 2:
					Utils.showToast(activity, "更改成功");
					// Closing the page after success returns the user to the screen that opened
					// it.
					activity.finish();
					break;
					// 发送失败
				case 3:
					Utils.showToast(activity, "发送失败，请重试");
					break;
			}
		}
	}

	/**
	 * 程序初始化显示，初始化类型spinner
	 * */
	class TypeThread extends Thread
	{
		@Override
		public void run()
		{
			// Gives this worker thread its own looper; it is quit right afterwards so that loop()
			// returns and the thread ends.
			Looper.prepare();
			typeList = typeService.getScheduleTypeList();
			if (typeList.size() > 0)
			{
				types = new String[typeList.size()];
				for (int i = 0; i < typeList.size(); i++)
				{
					types[i] = typeList.get(i).getName();
					int id = typeList.get(i).getId();
					// Records the spinner index of the schedule's type so that message 1 can
					// preselect it.
					if (id == type)
					{
						typeId = i;
					}
				}
				handler.sendEmptyMessage(1);
			}
			else
			{
				handler.sendEmptyMessage(0);
			}
			Util.dismissDialogProgress();
			// quitSafely before loop() lets loop() handle any messages already due on this
			// thread's queue and then return.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * 更新日程（改闹钟）
	 */
	class SendThread extends Thread
	{
		/**
		 * Holds the edited values built in send(); the id passed to the service comes from the
		 * activity field.
		 */
		private Schedule schedule;

		public SendThread()
		{
		}

		public SendThread(Schedule schedule)
		{
			this.schedule = schedule;
		}

		@Override
		public void run()
		{
			Looper.prepare();
			// 发送日程
			if (service.updateSchedule(id, schedule.getTheme(), schedule
					.getPlace(), schedule.getNote(), schedule.getStartTime(),
					schedule.getEndTime(), schedule.getTypeId(), schedule
							.getPrivacy(), schedule.getIsRemind(), schedule
							.getRemindTime()))
			{
				// 提醒
				if (schedule.getIsRemind())
				{
					// 执行闹钟操作
					List<Integer> list = alarmCtrl.getRecordId(oldStr[0],
							oldStr[1], oldStr[2], oldStr[3]);
					if (list.size() != 0)// 防止（新建闹钟时数据没有成功插入
					// 本地数据库，或者其他未知原因数据表被清空）
					{
						// 闹钟记录改为新值，删除日程时才能按新值找到并取消闹钟
						alarmCtrl.update(list.get(0), schedule.getTheme(), schedule
								.getPlace(), schedule.getStartTime(), schedule
								.getEndTime());
						setAlarm(list);
					}
					else
					{
						// When no record exists under the old values, a new record is created and
						// then read back to get its id.
						alarmCtrl.insert(schedule.getTheme(), schedule
								.getPlace(), schedule.getStartTime(), schedule
								.getEndTime());

						// Looked up by the new values, which are the same ones just inserted.
						List<Integer> list1 = alarmCtrl
								.getRecordId(schedule.getTheme(), schedule
										.getPlace(), schedule.getStartTime(),
										schedule.getEndTime());

						if (list1 != null)
						{
							setAlarm(list1);
						}
					}
				}
				// The dialog is dismissed and message 2 is sent on success whether or not an alarm
				// was set.
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(2);

			}
			else
			{
				// 发送失败
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(3);
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}

		public void setAlarm(List<Integer> list)
		{
			// The first matching record id serves both as the PendingIntent request code and as
			// the "id" extra, so each record has its own alarm.
			int id = list.get(0).intValue();
			// 闹钟开始时间，默认为0（立即提醒），任务未超时则算出调整后的开始时间
			long alarmTime = 0;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				// A parse failure leaves alarmTime at 0, so the alarm fires at once.
				Date TaskTime = df.parse(schedule.getStartTime());
				// 比任务早remindTime发出提醒（时间差需要转化成毫秒）
				alarmTime = TaskTime.getTime()
						- (long) (schedule.getRemindTime() * 1000);

				// If the reminder moment has already passed, 0 is used as the trigger time, which
				// is in the past, so the alarm fires immediately; e.g. remindTime 1800 moves the
				// trigger 1,800,000 ms before the start.
				Date nowTime = new Date();
				// 如果任务超时，调整闹钟为0（立即提醒）
				if (alarmTime <= nowTime.getTime())
				{
					alarmTime = 0;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// Text shown by MyAlarmActivity: start and end, place, title and note.
			String content = schedule.getStartTime() + " 至 \n"
					+ schedule.getEndTime() + "\n要去: " + schedule.getPlace()
					+ " 主题：" + schedule.getTheme() + "\n记得：" + schedule
					.getNote();

			Intent in = new Intent(ScheduleUpdateActivity.this,
					MyAlarmActivity.class);
			in.putExtra("content", content);
			in.putExtra("id", id);
			// FLAG_UPDATE_CURRENT with the same request code replaces the extras of any existing
			// PendingIntent for this record, and setting it again replaces its earlier alarm; the
			// alarm repeats every recycleTime, 300,000 ms.
			PendingIntent pi = PendingIntent
					.getActivity(ScheduleUpdateActivity.this, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 设置闹钟
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, recycleTime, pi);
		}
	}

	/**
	 * Spinner position of the schedule's type, written by TypeThread and read when handling
	 * message 1.
	 */
	int typeId = 0;
}
