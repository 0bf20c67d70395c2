/*
 * Runs a plan-entry form inside a given view: it wires spinners, text fields and buttons, builds
 * period choices from the current date, and submits the collected values through
 * PlanSummaryService. Selection listeners write each choice into fields such as timeType, time,
 * categoryId and contentType, and summit() reads them all at once. Category names are fetched on a
 * background thread and passed to handle2, which builds the category spinner on its own thread.
 * Department and attachment choices are made in other activities and shared through static
 * Variable fields; setDepValue() and setAttVaule() copy them into the form, and a successful
 * submit clears them again.
 */
package com.selritia.oa_school.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.plan.Type;
import com.selritia.oa_school.service.plan.PlanSummaryService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanWrite {
	private ViewHolder holder = new ViewHolder();
	private Context mContext;
	private Handler mHandler;
	private View mView;
	private PlanSummaryService service;
	/**
	 * Created without an explicit Looper, so it binds to the Looper of the thread that builds this
	 * object and runs handleMessage there rather than on the loading thread. The worker in
	 * getTypeDataThread replaces typeList before sending the message, so the list is complete when
	 * it is read here.
	 */
	private Handler handle2 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// If loading failed, typeList is still the initial empty list, so the category spinner
			// gets no adapter and categoryId stays 0.
			if(typeList != null && typeList.size() > 0){
				String[] typeStrings = new String[typeList.size()];
				for(int i = 0 ; i < typeList.size() ; i ++){
					Utils.showLog("AAA", "TYPE_NAME：" + typeList.get(i).getTypeName());
					typeStrings[i] = typeList.get(i).getTypeName();
				}
				initTypeSpinner(typeStrings);
			}
		}
	};
	
	/**
	 * Starts at 1 so that FileScanActivity.initFileScan() runs only on the first attachment click
	 * of this form; later clicks keep the files already picked.
	 */
	private int flag = 1;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_txt_department:
				holder.txt_department.setText("");
				// The old department is cleared before the picker opens; setDepValue() fills both
				// the text and depId from Variable.departmentList.
				depId=0;
				Intent intent = new Intent(mContext,UnitDepActivity.class);
				intent.putExtra("dep", 1);
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
				break;
			case R.id.attachment:
				if(flag == 1){
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in =new Intent();
				in.setClass(mContext, FileScanActivity.class);
				mContext.startActivity(in); 
				break;
				
			case R.id.btn_reset:
				holder.txt_attachment.setText("");
				// Clearing the text and the shared file scan together keeps the label in step with
				// the files that will be sent.
				FileScanActivity.initFileScan();
				break;
				
			case R.id.bt_save:
				// Both buttons go through the same submit path and differ only in the isActivity
				// flag passed to service.add.
				isActivity = false;
				summit();
				break;
				
			case R.id.bt_activity:
				isActivity = true;
				summit();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Form state read by summit(). Each field is written by a listener or by setDepValue(), and
	 * keeps its default (0, empty string or false) until then.
	 */
	private int timeType = 0;
	private String time = "";
	private int depId = 0;
	private long categoryId = 0;
	private String title = "";
	private int contentType = 0;
	private String content = "";
	private boolean isActivity = false;
	
	public PlanWrite(Context context, Handler handler, View view){
		this.mContext = context;
		this.mHandler = handler;
		this.mView = view;
		service = new PlanSummaryService();
		// initView must come first: the loading thread's handler fills holder.sp_type, which
		// initView looks up.
		initView();
		getTypeDataThread();
		
	}
	
	/**
	 * Requires Variable.departmentList to hold at least one entry whose "depId" parses as an int;
	 * only the first entry's id is kept, although the label lists every entry.
	 */
	public void setDepValue(){
		Utils.showLog("AAA", "COME IN SET VALUE");
		holder.txt_department.setText(Utils.listToDepartment(Variable.departmentList));
		depId = Integer.parseInt(Variable.departmentList.get(0).get("depId"));
	}
	
	public void setAttVaule(){
		String attachmentName = "";
		// Joins the names of the first Variable.fileNum files with commas, e.g. two files "a.doc"
		// and "b.pdf" give "a.doc,b.pdf"; with fileNum 0 the label becomes empty.
		for(int i = 0 ; i < Variable.fileNum ; i ++){
			if(i != 0){
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		holder.txt_attachment.setText(attachmentName);
	}
	
	private void initView(){
		this.holder.sp_time_type = (Spinner)mView.findViewById(R.id.plan_write_sp_one);
		this.holder.sp_time = (Spinner)mView.findViewById(R.id.plan_write_sp_two);
		this.holder.sp_type = (Spinner)mView.findViewById(R.id.plan_type_sp);
		this.holder.sp_other = (Spinner)mView.findViewById(R.id.plan_other_sp);
		this.holder.txt_department = (TextView)mView.findViewById(R.id.plan_txt_department);
		this.holder.txt_attachment = (TextView)mView.findViewById(R.id.attachment);
		this.holder.edit_title = (EditText)mView.findViewById(R.id.plan_title);
		this.holder.edit_content = (EditText)mView.findViewById(R.id.plan_content_edit);
		this.holder.btn_att_reset = (Button)mView.findViewById(R.id.btn_reset);
		this.holder.btn_save = (Button)mView.findViewById(R.id.bt_save);
		this.holder.btn_activity = (Button)mView.findViewById(R.id.bt_activity);
		this.holder.time_layout_one = (RelativeLayout)mView.findViewById(R.id.time_detail);
		this.holder.time_layout_two = (LinearLayout)mView.findViewById(R.id.time_type_and_time_two);
		this.holder.sp_other_time_begin = (Spinner)mView.findViewById(R.id.plan_write_sp_time_begin);
		this.holder.sp_other_time_end = (Spinner)mView.findViewById(R.id.plan_write_sp_time_end);

		this.holder.txt_department.setOnClickListener(this.clickListener);
		this.holder.txt_attachment.setOnClickListener(this.clickListener);
		this.holder.btn_att_reset.setOnClickListener(this.clickListener);
		this.holder.btn_save.setOnClickListener(this.clickListener);
		this.holder.btn_activity.setOnClickListener(this.clickListener);
		
		// The category spinner is not set here; it waits for the type list loaded in
		// getTypeDataThread.
		initTimeTypeSpinner();
		initContentTypeSpinner();
		
		
	}
	
	private void getTypeDataThread(){
		Util.showDialogProgress(this.mContext, "请稍候", "数据加载中...");
		new Thread(){
			@Override
			public void run(){
				// Runs off the UI thread because the service call may block; the dialog shown
				// above is dismissed after the message is sent, whether or not data came back.
				PageData pdType = service.getTypeList(0, 3);
				
				if(pdType != null){
					Utils.showLog("AAA", "pdType:size:" + pdType.getList().size());
					typeList = pdType.getList();
				}
				
				handle2.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		}.start();
	}
	
	List<Type> typeList = new ArrayList<Type>();
	private void initTypeSpinner(String[] typeStrings){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, typeStrings);    
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		holder.sp_type.setAdapter(adapter2);
		holder.sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions line up with typeList because handle2 built the label array from the
				// same list in the same order.
				categoryId = typeList.get(position).getTypeId();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
	}
	
	private void initTimeTypeSpinner(){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.plan_time_type, android.R.layout.simple_spinner_item); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		holder.sp_time_type.setAdapter(adapter);
		
		holder.sp_time_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is also the branch number used by getDateStr: 0 week, 1 month, 2
				// quarter, 3 year, 4 half year, 5 custom range.
				timeType = position;
				// The custom range uses a separate pair of begin and end spinners, so the
				// single-period layout is hidden and the two-spinner layout shown; other choices
				// reverse this.
				if(position == 5){
					holder.time_layout_one.setVisibility(View.INVISIBLE);
					holder.time_layout_two.setVisibility(View.VISIBLE);
					initTimeSpinner2(position);
				}else{
					holder.time_layout_one.setVisibility(View.VISIBLE);
					holder.time_layout_two.setVisibility(View.GONE);
					initTimeSpinner(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
	}
	
	private void initTimeSpinner(final int witch){
		List<String> strs = getDateStr(witch);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, strs);    
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		holder.sp_time.setAdapter(adapter2);
		holder.sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Quarter and half-year labels are text, so the value sent is the matching
				// first-day date kept in quarterTimes or sessionTimes at the same position.
				if(witch == 2){
					time = quarterTimes.get(position);
				}else if(witch == 4){
					time = sessionTimes.get(position);
				}else if(witch == 0){
					// A week entry has the form "startDate/endDate", so cutting at the last "/"
					// keeps the Sunday start date.
					String tmp = (String)holder.sp_time.getItemAtPosition(position);
					time = tmp.substring(0, tmp.lastIndexOf("/"));
					Utils.showLog("AAA", "time:" + time);
				}else{
					
					// For month and year the label is already the value sent, as "yyyy-MM" or
					// "yyyy".
					time = (String)holder.sp_time.getItemAtPosition(position);	
				}
				//-------------------------------自定义周采用的时间为开始日期-----------------------------
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		
		// Week, month and year lists begin one period before the current one, so index 1 is the
		// current period; quarter and half-year lists begin in January of this year and keep index
		// 0.
		if((witch == 0 || witch == 1 || witch == 3) && strs.size() > 1){
			holder.sp_time.setSelection(1, true);
		}
	}
	
	private void initTimeSpinner2(int position){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getDateStr(position));    
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		holder.sp_other_time_begin.setAdapter(adapter2);
		// Both spinners share one 60-month adapter; only the begin spinner writes time, and the
		// end spinner's choice is not stored.
		holder.sp_other_time_end.setAdapter(adapter2);
		
		holder.sp_other_time_begin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				time = (String)holder.sp_other_time_begin.getItemAtPosition(position);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		// getDateStr(5) returns 60 months, so the end spinner starts at index 12, twelve months
		// after the current month.
		if(getDateStr(position).size() > 12){
			holder.sp_other_time_end.setSelection(12, true);
		}
		holder.sp_other_time_end.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
	}
	
	private void initContentTypeSpinner(){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getContentTypeStrings());    
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		holder.sp_other.setAdapter(adapter2);
		holder.sp_other.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 or 1 of the two fixed labels from getContentTypeStrings is what
				// service.add receives.
				contentType = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}}); 
	}
	
	
	private String[] getContentTypeStrings(){
		String[] types = {"纯文本格式","超文本格式"};
		return types;
	}
	
	/**
	 * Value lists that run parallel to the labels from getDateStr: quarterTimes and sessionTimes
	 * hold first-day dates for quarter and half-year entries, and yearTimes holds a full date for
	 * each custom month.
	 */
	List<String> yearTimes = new ArrayList<String>();
	List<String> quarterTimes = new ArrayList<String>();
	List<String> sessionTimes = new ArrayList<String>();
	/**
	 * Builds the labels for one time type from today's date; values outside 0 to 5 give an empty
	 * list.
	 */
	@SuppressWarnings("unused")
	private List<String> getDateStr(int witch){
		List<String> dates = new ArrayList<String>();
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if(witch == 0){ 	//周
			Calendar c = Calendar.getInstance();  
			// Moves to Saturday of the current week: Calendar numbers SUNDAY 1 to SATURDAY 7, so
			// on a Wednesday (4) this adds 3 days.
			c.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK)); 
			Date d = c.getTime(); 
			List<String> l1 = new ArrayList<String>(); 
			for(int i=0;i< 4;i++){  
				// Offsets i-1 give the previous, current and next two Saturdays. The product is
				// int arithmetic; the largest, 2*604800000, stays below Integer.MAX_VALUE.
				long ago=d.getTime()+(i-1)*7*24*3600*1000;                    
				l1.add(format.format(ago));  
			}
			// The calendar now sits on Saturday (7), so this adds 1-7 = -6 days, reaching the
			// Sunday that starts the same week.
			c.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK)); 
			d = c.getTime(); 
			List<String> l2=new ArrayList<String>();
			for(int i=0;i< 4;i++){  
				long ago=d.getTime()+(i-1)*7*24*3600*1000;                               
				l2.add(format.format(ago));                
			}
			for(int i = 0 ; i < 4 ; i ++){
				String dateStr = l2.get(i) + "/" + l1.get(i);
				dates.add(dateStr);
			}
			
		}else if(witch == 1){		//月		
			// Six entries: last month, this month and four months ahead.
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			dates.add(format2.format(c.getTime()));
			c.add(Calendar.MONTH, 1);
			dates.add(format2.format(c.getTime()));
			for(int i = 0 ; i < 4 ; i ++){
				c.add(Calendar.MONTH, 1);
				dates.add(format2.format(c.getTime()));
			}
		}else if(witch == 2){		//季
			SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			
			Utils.showLog("AAA", "time1:" + format3.format(c.getTime()));
			Utils.showLog("AAA", "Calendar.YEAR:1===Calendar.MONTH:2====Calendar.DATE:5======" +
			"c.getTime().getYear()：" + c.getTime().getDate());
			
			// Resets to January 1 of the current year; Date.getYear() counts from 1900, hence the
			// +1900.
			c.set(c.getTime().getYear() + 1900, 0, 1);
			Utils.showLog("AAA", "month:" + c.getTime().getMonth()+1);
			// The two ints add before the string joins, so the label is the four-digit year
			// followed by the quarter name for month 1.
			dates.add(c.getTime().getYear() + 1900 + getQuarter(c.getTime().getMonth()+1));
			quarterTimes.add(format3.format(c.getTime()));
			// Fifteen steps of three months give 16 quarters in all, four years from this January;
			// each step lands on month 1, 4, 7 or 10, so getQuarter always finds a name.
			for(int i = 0 ; i < 15 ; i ++){
				c.add(Calendar.MONTH, 3);
				Utils.showLog("AAA", "month" + i + ":" + c.getTime().getMonth()+1);
				dates.add(c.getTime().getYear() + 1900 + getQuarter(c.getTime().getMonth()+1));
				quarterTimes.add(format3.format(c.getTime()));
			}
			
		}else if(witch == 3){		//年
			SimpleDateFormat format4 = new SimpleDateFormat("yyyy");
			Calendar c = Calendar.getInstance();
			// Five entries: last year, this year and three years ahead.
			c.add(Calendar.YEAR, -1);
			dates.add(format4.format(c.getTime()));
			for(int i=0;i<4;i++){
				c.add(Calendar.YEAR, 1);
				dates.add(format4.format(c.getTime()));
			}
		}else if(witch == 4){		//半年
			SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.set(c.getTime().getYear() + 1900, 0, 1);
			dates.add(c.getTime().getYear() + 1900 + getSession(c.getTime().getMonth()+1));
			sessionTimes.add(format5.format(c.getTime()));
			// Four steps of six months from January give five halves, alternating months 1 and 7,
			// which getSession names.
			for(int i = 0 ; i < 4 ; i ++){
				c.add(Calendar.MONTH, 6);
				Utils.showLog("AAA", "time" + i + ":" + format5.format(c.getTime()));
				Utils.showLog("AAA", "month" + i + ":" + c.getTime().getMonth());
				dates.add(c.getTime().getYear() + 1900 + getSession(c.getTime().getMonth()+1));
				sessionTimes.add(format5.format(c.getTime()));
			}
		}else if(witch == 5){		//自定义
			SimpleDateFormat format6 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format7 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(format7.format(c.getTime()));
			yearTimes.add(format6.format(c.getTime()));
			// Sixty entries in total: this month and the 59 after it.
			for(int i = 0 ; i < 59 ; i ++){
				c.add(Calendar.MONTH, 1);
				dates.add(format7.format(c.getTime()));
				yearTimes.add(format6.format(c.getTime()));
			}
		}
		
		
		return dates;
	}
	
	/**
	 * Only the first month of a quarter (1, 4, 7, 10) gets a name; any other month returns an
	 * empty string.
	 */
	private String getQuarter(int month){
		String str = "";
		if(month == 1){
			str = "第一季度";
		}else if(month == 4){
			str = "第二季度";
		}else if(month == 7){
			str = "第三季度";
		}else if(month == 10){
			str = "第四季度";
		}
		return str;
	}
	
	/**
	 * Only months 1 and 7 are named; others return an empty string.
	 */
	private String getSession(int month){
		String session = "";
		if(month == 1){
			session = "上半年";
		}else if(month == 7){
			session = "下半年";
		}
		return session;
	}
	
	/**
	 * Caches the views looked up once in initView, so listeners reach them without new lookups.
	 */
	class ViewHolder{
		public Spinner sp_time_type;
		public Spinner sp_time;
		public Spinner sp_type;
		public Spinner sp_other;
		public RelativeLayout time_layout_one;
		public LinearLayout time_layout_two;
		public Spinner sp_other_time_begin;
		public Spinner sp_other_time_end;
		
		public TextView txt_department;
		public TextView txt_attachment;
		public EditText edit_title;
		public EditText edit_content;
		
		
		public Button btn_att_reset;
		public Button btn_save;
		public Button btn_activity;
	}
	
	/**
	 * mContext must be an Activity, since it is cast for toasts and finish(). An empty title stops
	 * the submit with a toast and nothing is sent.
	 */
	private void summit(){
		title = this.holder.edit_title.getText().toString();
		if(title.equals("")){
			Utils.showToast((Activity) mContext, "请填写标题");
		}else{
			content = this.holder.edit_content.getText().toString();
			Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
			Utils.showLog("AAA", "======================summit========================================");
			Utils.showLog("AAA", "计划add:timeType:" + timeType);
			Utils.showLog("AAA", "计划add:time:" + time);
			Utils.showLog("AAA", "计划add:depId:" + depId);
			Utils.showLog("AAA", "计划add:categoryId:" + categoryId);
			Utils.showLog("AAA", "计划add:title:" + title);
			Utils.showLog("AAA", "计划add:contentType:" + contentType);
			Utils.showLog("AAA", "计划add:content:" + content);
			Utils.showLog("AAA", "计划add:isActivity:" + isActivity);
			new Thread(){
				@Override
				public void run(){
					// The worker thread needs its own Looper so that showing a toast from it does
					// not throw. The Looper is quit before the Looper.loop() at the end, so the
					// thread ends.
					Looper.prepare();
					// The leading 0 and all other arguments pass to the service unchanged; time
					// comes from the latest spinner selection.
					long result = service.add(0, timeType, time, depId, categoryId, title, contentType, content, isActivity);
					Utils.showLog("AAA", "计划add:result:" + result);
					Util.dismissDialogProgress();
					// Only a result of -5 counts as failure; any other value is taken as success,
					// which resets shared state and closes the activity.
					if(result != -5){
						Utils.showToast((Activity) mContext, "提交成功");
						initAllData();
						((Activity) mContext).finish();
					}else{
						Utils.showToast((Activity) mContext, "提交失败");
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * Clears the static state shared with FileScanActivity and the department picker, so the next
	 * form does not start with this one's files or departments.
	 */
	private void initAllData(){
		FileScanActivity.initFileScan();
		Variable.departmentList.clear();
		Variable.fileNum = 0;
	}
}
