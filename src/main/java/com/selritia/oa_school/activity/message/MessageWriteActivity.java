/*
 * Composes and sends a text message, either from the phone's own SMS service or through a
 * server-side platform, chosen by a radio group whose last value is read from preferences.
 * onCreate loads the theme and views and prefills fields from a "message" extra according to its
 * "flag". It then fetches the user's permissions on a background thread, and init() applies the
 * result to show or hide the send button and receiver sections. Recipients live in the shared
 * Variable.userList, which onStart renders into the recipient field and which btn1 and onDestroy
 * reset. Pressing send builds the content and optional schedule time, then UpdateThread delivers
 * it and reports back through UpdateHandler, whose codes drive every toast and field update on the
 * main thread.
 */
package com.selritia.oa_school.activity.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.service.message.MessageService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 写新短信
 */
public class MessageWriteActivity extends Activity 
{
	/**
	 * Kept so anonymous listeners and threads can pass this screen as a Context without qualifying
	 * this.
	 */
	private Activity activity = this;
	
	TextView et_time;
	EditText edit2;
	private TextView edit1;
	EditText edit4;
	TextView edit3;
	Button btn1;
	Button btn2;
	Button btn3;
	CheckBox checkBox;
	
	LinearLayout fatherLayout;
	Message message = new Message();
	UpdateHandler handler = new UpdateHandler();
	ProgressDialog progressDialog;
	/** 今天的日期 */ 
	String thisDate = null;
	/** 今天的时间 */ 
	String thisTime;
	String time;
	String content;
	String recvPhone = "";
	MessageService messageService = new MessageService(this);
	
	private Resources themeResources = null;
	private String pkgName="";
	private Spinner sendWaySp;
	/**
	 * Send channel: 0 sends from the phone via SmsManager, and any other value goes to the
	 * platform service in UpdateThread. initRadioGroup overwrites this start value from
	 * preferences.
	 */
	private int sendWayFlag = 1;
	private String[] sendWayarrays = {"手机短信", "短信平台"};	
	private LinearLayout smsSendTimingLayout;
	private TextView sendWayNoteText;
	private TextView sendWayNoteText2;
	private TextView textSignature;
	private CheckBox cbSignature;
	/**
	 * Set by cbSignature; while true, btn2 appends "[userName]" to the content.
	 */
	private boolean isHasSignature = true;
	
	/**
	 * Both id lists are passed to the platform call after their stray commas are removed.
	 */
	private String userIds = "";
	/**通讯录联系人的id*/
	private String contactIds = "";
	private TextView note;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private UserInfoService userInfoService = new UserInfoService();
	/**
	 * Comma-separated permission flags written by getDataThread and read by init() only after
	 * message 10000 arrives.
	 */
	private String authority = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.message_write_sc);
		// Must be assigned before initView(), because initRadioGroup reads the saved send way from
		// these preferences.
		this.sharePref = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		//系统皮肤初始化
		initAppContext();
		initView();
		// The authority lookup runs off the main thread; the views it affects are adjusted later
		// through the handler.
		new getDataThread().start();
	}
	
	SharedPreferences sharePref;
	class getDataThread extends Thread
	{
		public void run()
		{
			//身份确认
			authority = userInfoService.getUserAuthority(-1, "211001, 211002, 211003");
			// Code 10000 makes the handler call init() on the main thread, where the views may be
			// touched.
			handler.sendEmptyMessage(10000);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// Clears the shared recipient selection so the next compose screen does not inherit these
		// recipients.
		UserSelectActivity.initUser();
		super.onDestroy();
	}
	
	/**
	 * Opening the screen and returning from the user picker land here, so the recipient field is
	 * rebuilt from the shared selection list (a contact's shortcut fills it beforehand).
	 */
	@Override
	protected void onStart() 
	{
		edit1.setText(Utils.listToNameString(Variable.userList));
		super.onStart();
	}
	
	
	private void initAppContext()
	{
		// Global theme resources may be null; initTheme then falls back to this app's own
		// resources before looking up the "bg" drawable in pkgName.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this,themeResources,pkgName);
		// The top bar binds one of two data sets depending on whether the district name equals
		// "四川".
		if(Global.districtName.equals("四川")){
			topbar.noticeBindData();
		}else{
			topbar.bindData();
		}
		initTheme();
	}
	//设置皮肤
	private void initTheme()
	{
		if (themeResources == null)
		{
			themeResources = getResources();
		}
		findViewById(R.id.message_write).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}
	
	private void init()
	{
		relativeLayout = (RelativeLayout) findViewById(R.id.message_receiver_one);
		linearLayout = (LinearLayout) findViewById(R.id.message_receiver_two);
		note = (TextView) findViewById(R.id.message_write_text_note);
		
		String[] authorityStrs = null;
		// An empty authority string leaves authorityStrs null, so the method returns and every
		// view keeps its layout default.
		if(!"".equals(authority))
		{
			authorityStrs = authority.split(",");
		}
		if (authorityStrs == null || authorityStrs.length == 0)
		{
			return;
		}
		// A first flag of 0 hides the send button and shows the note. Otherwise the second flag
		// toggles the first receiver section and the third flag the second. Example: "1,1,0" shows
		// relativeLayout and hides linearLayout.
		if (!authorityStrs[0].equals("") && Integer.parseInt(authorityStrs[0]) == 0)
		{
			btn2.setVisibility(View.GONE);
			note.setVisibility(View.VISIBLE);
		}
		else
		{
			if (Integer.parseInt(authorityStrs[1]) == 1)
			{
				relativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				relativeLayout.setVisibility(View.GONE);
			}
			
			if (Integer.parseInt(authorityStrs[2]) == 1)
			{
				linearLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void initSpinner()
	{
		ArrayAdapter<String> sendWayAdapter = new ArrayAdapter<String>(this, R.layout.spinner,  sendWayarrays);		
		sendWayAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sendWaySp.setAdapter(sendWayAdapter);
		sendWaySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Spinner position maps straight onto the flag: 0 phone SMS, 1 platform.
				sendWayFlag = position;
				//短信平台、手机短信  定时设置显示框
				setView(sendWayFlag);
				
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}     
	    })	;
	}
	
	/**
	 * witch 0 hides the scheduling controls and labels the send as a charged phone SMS. witch 1
	 * shows the controls with the platform label, and other values change nothing.
	 */
	private void setView(int witch)
	{
		smsSendTimingLayout = (LinearLayout) findViewById(R.id.message_send_timming_layout);
		sendWayNoteText = (TextView) findViewById(R.id.send_way_note_text);
		sendWayNoteText2 = (TextView) findViewById(R.id.send_way_note_text2);
		if(witch == 0)	//手机短信
		{
			smsSendTimingLayout.setVisibility(View.GONE);
			sendWayNoteText.setText("手机短信");
			sendWayNoteText2.setText("(需收取普通短信费用)");
		}
		else if (witch == 1)	//短信平台
		{
			smsSendTimingLayout.setVisibility(View.VISIBLE);
			sendWayNoteText.setText("短信平台");
			sendWayNoteText2.setText("");
		}
		
	}
	
	private RadioGroup mRadioGroup;
	private void initRadioGroup()
	{
		// With no saved value, the phone SMS option is preselected.
		sendWayFlag = sharePref.getInt("sendWay", 0);
		mRadioGroup = (RadioGroup) findViewById(R.id.message_send_way_radio);
		
		if(sendWayFlag == 0)
		{
			((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(true);
			((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(false);
		}
		else
		{
			((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(false);
			((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(true);
		}
		setView(sendWayFlag);
		mRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				RadioButton rb = (RadioButton)findViewById(checkedId);
				// The checked button is identified by its label text, so the labels must stay
				// "手机短信" and "短信平台" for the flag to change.
				if(rb.getText().equals("手机短信"))
				{
					sendWayFlag = 0;
					((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(true);
					((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(false);
				}
				else if(rb.getText().equals("短信平台"))
				{
					sendWayFlag = 1;
					((RadioButton)findViewById(R.id.message_send_way_one)).setChecked(false);
					((RadioButton)findViewById(R.id.message_send_way_two)).setChecked(true);
				}
				setView(sendWayFlag );
			}

		});
	}
	
	private void initView()
	{
		// Fallback source for the picker dialogs when thisDate or thisTime is empty.
		calendar = Calendar.getInstance();
		edit1 = (TextView) findViewById(R.id.message_write_edit1);
		edit2 = (EditText) findViewById(R.id.message_write_edit2);
		edit3 = (TextView) findViewById(R.id.message_write_edit3);
		edit4 = (EditText) findViewById(R.id.message_write_edit4);
		et_time = (TextView) findViewById(R.id.message_write_edit_time);
		checkBox = (CheckBox) findViewById(R.id.message_write_checkbox);		
		btn1 = (Button) findViewById(R.id.message_write_button1);
		btn2 = (Button) findViewById(R.id.message_write_button2);
		btn3 = (Button) findViewById(R.id.message_write_button3);
		
		textSignature = (TextView) findViewById(R.id.message_write_edit5);
		cbSignature = (CheckBox) findViewById(R.id.message_write_checkbox2);
		
		initRadioGroup();

		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date and time seed the scheduling fields, which stay hidden until checkBox is
		// ticked.
		thisDate = date.format(new Date(System.currentTimeMillis()));
		edit3.setText(thisDate);
		SimpleDateFormat timeFM = new SimpleDateFormat("HH:mm:ss");
		thisTime = timeFM.format(new Date(System.currentTimeMillis()));
		et_time.setText(thisTime);
		
		edit3.setVisibility(View.GONE);
		et_time.setVisibility(View.GONE);
		
		edit3.setOnClickListener(tvOnClickListener);
		et_time.setOnClickListener(tvOnClickListener);
		
		//签名----默认有姓名
		textSignature.setText("[" + UserInfo.userName + "]");
		cbSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					isHasSignature = true;
				}else {
					isHasSignature = false;
				}
			}
		});
		
		//短信时间设置
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				if (checkBox.isChecked())
				{
					edit3.setVisibility(View.VISIBLE);
					et_time.setVisibility(View.VISIBLE);
				}
				else
				{
					edit3.setVisibility(View.GONE);
					et_time.setVisibility(View.GONE);
				}
			}
		});
		
		Intent intent = getIntent();
		// 如果是查看更多跳转过来
		message = (Message) intent.getSerializableExtra("message");
		// The extra is absent when composing from scratch, which leaves all fields blank.
		if (message != null)
		{
			// 获取来自短信姓名，手机号，id
			if (intent.getIntExtra("flag", -1) == 1)
			{
				if (message.getSenderName() != null && !message.getSenderName().equals(""))
				{
					handler.sendEmptyMessage(101);
				}
				else 
				{
					handler.sendEmptyMessage(100);
				}
				
				// Appends to the shared Variable strings rather than replacing them, so any
				// earlier content in them is kept.
				Variable.userPhone = Variable.userPhone + message.getRecvPhone();
				Variable.userName = Variable.userName + message.getSenderName();
				Variable.userIdStr = message.getSenderId() + "";
			}
			// 获取来自已发短信的人名，手机号
			else if (intent.getIntExtra("flag", -1) == 0)
			{
				if (message.getReceiverName() != null && !message.getReceiverName().equals(""))
				{
					handler.sendEmptyMessage(103);
					Variable.userPhone = Variable.userPhone + message.getRecvPhone();
					Variable.userName = Variable.userName + message.getReceiverName();
				}
				else 
				{
					handler.sendEmptyMessage(102);
				}
			}
			else if(intent.getIntExtra("flag", -1) == 3 || intent.getIntExtra("flag", -1) == 2)
			{
				// flags 2 and 3 copy only the content into the body field.
				handler.sendEmptyMessage(104);
			}
			
		}
		
		// Taps on the recipient field are handed to UserListener; the resulting shared selection
		// is what onStart shows.
		edit1.setOnClickListener(new UserListener(activity, 0,true, 1));

		btn1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears both the displayed names and the shared list that UpdateThread sends to.
				edit1.setText("");
				UserSelectActivity.initUser();
			}
		});

		btn2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (checkBox.isChecked())
				{
					// Joins the picked date and time with one space, giving "yyyy-MM-dd HH:mm:ss"
					// form; when unticked, time stays empty.
					time = edit3.getText().toString().trim() + " " + et_time.getText().toString().trim();
				}
				else
				{
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					time = "";
				}
				// 存储短信内容
				content = edit4.getText().toString().trim();
				//签名
				if(isHasSignature)
				{
					content += "[" + UserInfo.userName + "]";
				}
				
				// Validation uses the raw body text, so a signature alone does not count as
				// content.
				if (edit4.getText().toString().trim().equals(""))
				{
					Utils.showToast(MessageWriteActivity.this,getString(R.string.please_fill_in));
					return;
				}
				else
				{
					// UpdateThread dismisses this dialog on its send and no-network paths; for
					// code 12 the handler dismisses it.
					Util.showDialogProgress(activity,"请稍侯","数据加载中...");
					UpdateThread tv = new UpdateThread();
					tv.start();
				}

			}
		});

		btn3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}
	
	/**
	 * 去掉多余的逗号
	 */
	private String handleRecePhones(String recePhoneStr)
	{
		// Collapses runs of commas left by empty entries, then trims one leading and one trailing
		// comma. Example: ",a,,,b," becomes ",a,,b,", then ",a,b,", and finally "a,b". An empty
		// string is returned unchanged.
		String recePhone = recePhoneStr;
		for (int i = 0; i < recePhone.length(); i ++)
		{
			if (recePhone.contains(",,"))
			{
				recePhone = recePhone.replace(",,", ",");
			}
		}
		if (recePhone.startsWith(","))
		{
			recePhone = recePhone.substring(1);
		}
		if (recePhone.endsWith(","))
		{
			recePhone = recePhone.substring(0, recePhone.lastIndexOf(","));
		}
		return recePhone;
	}
	
	/**
	 * 去掉多余的逗号,和短信类似，但是是userId
	 */
	private String handleReceUserIds(String userIdsStr)
	{
		// Same cleanup as handleRecePhones, applied to the user id list.
		String userIds = userIdsStr;
		for (int i = 0; i < userIds.length(); i ++)
		{
			if (userIds.contains(",,"))
			{
				userIds = userIds.replace(",,", ",");
			}
		}
		if (userIds.startsWith(","))
		{
			userIds = userIds.substring(1);
		}
		if (userIds.endsWith(","))
		{
			userIds = userIds.substring(0, userIds.lastIndexOf(","));
		}
		return userIds;
	}
	
	/**
	 * 去掉多余的逗号，通讯录的id
	 */
	private String handleReceContactIds(String contactIdsStr)
	{
		// Same cleanup again, applied to the contact id list.
		String contactIds = contactIdsStr;
		for (int i = 0; i < contactIds.length(); i ++)
		{
			if (contactIds.contains(",,"))
			{
				contactIds = contactIds.replace(",,", ",");
			}
		}
		if (contactIds.startsWith(","))
		{
			contactIds = contactIds.substring(1);
		}
		if (contactIds.endsWith(","))
		{
			contactIds = contactIds.substring(0, contactIds.lastIndexOf(","));
		}
		return contactIds;
	}
	
	public void showMyDialog()
	{
		// Builds fatherLayout holding a date picker and a 24-hour time picker, each filling the
		// width.
		fatherLayout = new LinearLayout(activity);
		DatePicker datePicker = new DatePicker(activity);
		TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fatherLayout.addView(datePicker, params);
		fatherLayout.addView(timePicker, params);
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there. Worker threads post
	 * codes to it: 0 success and close, 1 failure, 12 no recipient, 1024 no network, 100-104
	 * prefill, and 10000 apply permissions.
	 */
	class UpdateHandler extends Handler
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1:
					Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 12:
					Util.dismissDialogProgress();
					Toast.makeText(activity, "请选择联系人或输入号码", Toast.LENGTH_SHORT).show();
					break;
				case 1024:
					Utils.showToast(activity, "网络连接中断，请检查手机网络");
					break;
				//查看更多获取的是name phone id
				case 100:
					edit2.setText(message.getRecvPhone());
					break;
				case 101:
					edit1.setText(message.getSenderName());
					edit2.setText(message.getSenderPhone());
					break;
				//已发获取的是title phone
				case 102:
					edit2.setText(message.getRecvPhone());
					edit4.setText(Line.fromServer(message.getMessageContent()));
					break;
				case 103:
					edit1.setText(message.getReceiverName());
					edit4.setText(Line.fromServer(message.getMessageContent()));
					break;
				case 104:
					edit4.setText(Line.fromServer(message.getMessageContent()));
					break;
				case 10000:
					init();
					break;
				default:
					break;
			}
		}
	}

	Calendar calendar;
	String[] starts;
	String[] startTs;
	// 选择日期
	public void startDate()
	{
		int y, m, d;
		// thisDate is in "yyyy-MM-dd" form; the month is lowered by one because the picker counts
		// months from 0.
		if (thisDate != null && !"".equals(thisDate))
		{
			/*** 日期解析 ***/
			starts = thisDate.split("-");
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		}
		else 
		{
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DAY_OF_MONTH);
		}
		
		
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{			
				// Converts back to a 1-based month and zero-pads. For example, month index 2 and
				// day 7 give the year followed by "-03-07".
				month = month + 1;
				thisDate = year + "-";
				if(month < 10)
				{
					thisDate += "0" + month;
				}
				else
				{
					thisDate += month;
				}
				if(day < 10)
				{
					thisDate += "-0" + day;
				}
				else
				{
					thisDate += "-" + day;
				}				
				edit3.setText(thisDate);
			}
		}, y, m, d).show();
	}

	public void startTime()
	{
		int h, m;
		// Only the hour and minute of "HH:mm:ss" seed the picker; seconds are dropped.
		if (thisTime != null && !"".equals(thisTime))
		{
			/*** 时间解析 ***/
			startTs = thisTime.split(":");
			h = Integer.valueOf(startTs[0]);
			m = Integer.valueOf(startTs[1]);
		}
		else 
		{
			h = calendar.get(Calendar.HOUR_OF_DAY);
			m = calendar.get(Calendar.MINUTE);
		}
		
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
		{
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				// Pads to two digits and fixes seconds at 00, so 9 and 5 give "09:05:00".
				if(hourOfDay < 10)
				{
					thisTime = "0" + hourOfDay;
				}
				else
				{
					thisTime = "" + hourOfDay;
				}
				thisTime += ":";
				if(minute < 10)
				{
					thisTime += "0" + minute;
				}
				else
				{
					thisTime += minute;
				}
				thisTime += ":00";
				
				et_time.setText(thisTime);
			}
		}, h, m, true).show();
	}

	/**
	 * Shared by the date and time fields; it dispatches on the view id.
	 */
	View.OnClickListener tvOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// 选择日期
			case R.id.message_write_edit3:
				startDate();
				break;
				// 选择时间
			case R.id.message_write_edit_time:
				startTime();
				break;
			default:
				break;
			}
		}
	};
	
	class UpdateThread extends Thread
	{
		public void run()
		{
			// An empty selection posts 12, whose handler dismisses the progress dialog before
			// showing the toast.
			if (Variable.userList.size() == 0)
			{
				handler.sendEmptyMessage(12);
				return;
			}
			// Recipient phones come from the shared selection list; stray commas are then removed
			// so split(",") yields no empty numbers.
			recvPhone=Utils.listToPhoneString(Variable.userList);
			recvPhone=handleRecePhones(recvPhone);
			userIds = handleReceUserIds(userIds);
			contactIds = handleReceContactIds(contactIds);
			// result is set by the platform call, or set true once the phone SMS has been handed
			// to the system.
			Boolean result = false;
			if(sendWayFlag == 0)
			{
				SmsManager smsManager =SmsManager.getDefault();				
				// One broadcast PendingIntent with an empty Intent is reused for every part of
				// every message.
				PendingIntent sentIntent=PendingIntent.getBroadcast(MessageWriteActivity.this, 0, new Intent(), 0);
				for (String phone : recvPhone.split(","))
				{
					// divideMessage splits content longer than one SMS into parts, which go out as
					// one multipart message per number.
					ArrayList<String> parts = smsManager.divideMessage(content);
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					for (int i = 0; i < parts.size(); i++)
					{
						sentIntents.add(sentIntent);
					}
					smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
				}
				result = true;
			}
			else
			{
				// Only the platform path needs the network; without it, the dialog closes and code
				// 1024 shows a toast.
				if(!Utils.isNetworkAvailable(activity))
				{
					Util.dismissDialogProgress();
					handler.sendEmptyMessage(1024);
					return;
				}
				// Content is converted with Line.toServer before upload; time is empty for an
				// unscheduled send.
				result = messageService.sendMessage(Line
						.toServer(content), time, recvPhone, userIds, contactIds);
			}
			
			Util.dismissDialogProgress();
			// Success posts 0, which toasts and finishes the screen; failure posts 1 and keeps the
			// input.
			if (result)
			{
				handler.sendEmptyMessage(0);
			}
			else
			{
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	
}
