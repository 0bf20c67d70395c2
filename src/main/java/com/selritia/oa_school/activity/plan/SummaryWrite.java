/*
 * Drives a summary-writing form inside a given view: it wires spinners, text fields and buttons,
 * loads category types on one worker thread, and posts the filled form to PlanSummaryService on
 * another. Picking a period kind in the first spinner rebuilds the period spinners from
 * getDateStr, whose labels come with parallel date lists (quarterTimes, sessionTimes) that the
 * selection listeners index into. Selection listeners write plain fields (timeType, time,
 * categoryId, contentType) that summit reads later, so the values sent are whatever was last
 * selected. Department and attachment choices travel through the static Variable state shared with
 * UnitDepActivity and FileScanActivity, and a successful submit clears that state and finishes the
 * host activity.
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

public class SummaryWrite
{
	private Context mContext;
	private View mView;
	private ViewHolder holder = new ViewHolder();
	private Handler mHandler;
	private PlanSummaryService service;
	
	/**
	 * Order matters here: initView must bind the views before the type load starts, because
	 * handle2 later fills holder.sp_type. Field initializers, including handle2 and typeList, run
	 * before this body, so both exist when the thread starts. The context is later cast to
	 * Activity, so it must be one.
	 */
	public SummaryWrite(Context context,Handler handler,View view){
		mContext = context;
		mHandler = handler;
		mView = view;
		service = new PlanSummaryService();
		initView();
		getTypeDataThread();
	}
	
	/**
	 * Shows the whole department list as text but keeps only the first entry's "depId" as depId;
	 * the list must hold at least one entry, and that entry's value must parse as an int.
	 */
	public void setDepValue(){
		Utils.showLog("AAA", "COME IN SET VALUE");
		holder.txt_department.setText(Utils.listToDepartment(Variable.departmentList));
		depId = Integer.parseInt(Variable.departmentList.get(0).get("depId"));
	}
	
	/**
	 * Joins the names of the first Variable.fileNum files with commas; for example two files named
	 * a.txt and b.doc give "a.txt,b.doc", and a count of 0 sets the field to an empty string.
	 */
	public void setAttVaule(){
		String attachmentName = "";
		
		for(int i = 0 ; i <Variable.fileNum ;i++){
			if(i!=0)
				attachmentName+=",";
			attachmentName += Variable.fileArray[i].getName();
		}
		holder.txt_attachment.setText(attachmentName);
	}
	
	private void initView(){
		holder.sp_time_type = (Spinner) mView.findViewById(R.id.plan_write_sp_one);
		holder.sp_time = (Spinner) mView.findViewById(R.id.plan_write_sp_two);
		holder.sp_type= (Spinner) mView.findViewById(R.id.plan_type_sp);
		holder.sp_other= (Spinner) mView.findViewById(R.id.plan_other_sp);
		holder.txt_department = (TextView) mView.findViewById(R.id.plan_txt_department);
		holder.txt_attachment = (TextView) mView.findViewById(R.id.attachment);
		holder.edit_title = (EditText) mView.findViewById(R.id.plan_title);
		holder.edit_content= (EditText) mView.findViewById(R.id.plan_content_edit);
		holder.btn_att_reset = (Button) mView.findViewById(R.id.btn_reset);
		holder.btn_save= (Button) mView.findViewById(R.id.bt_save);
		holder.btn_activity= (Button) mView.findViewById(R.id.bt_activity);
		holder.time_layout_one= (RelativeLayout) mView.findViewById(R.id.time_detail);
		holder.time_layout_two= (LinearLayout) mView.findViewById(R.id.time_type_and_time_two);
		holder.sp_other_time_begin= (Spinner) mView.findViewById(R.id.plan_write_sp_time_begin);
		holder.sp_other_time_end= (Spinner) mView.findViewById(R.id.plan_write_sp_time_end);
		// Every clickable view shares one listener that switches on the view id.
		holder.txt_department.setOnClickListener(clickListener);
		holder.txt_attachment.setOnClickListener(clickListener);
		holder.btn_att_reset.setOnClickListener(clickListener);
		holder.btn_save.setOnClickListener(clickListener);
		holder.btn_activity.setOnClickListener(clickListener);
		// The time-type spinner is ready at once, and its first selection builds the period
		// spinners; the category spinner is filled only after the background load.
		initTimeTypeSpinner();
		initContentTypeSpinner();
	}
	
	// 在后台加载总结类别，完成后通知 handle2 填充类别下拉框
	private void getTypeDataThread(){
		// The message to handle2 is sent even when the service returns null; typeList then keeps
		// its earlier value (initially empty), and handle2 leaves the category spinner without
		// items.
		Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
		new Thread(){
			@Override
			public void run() {
				PageData pdType = service.getTypeList(0, 3);
				if(pdType!=null){
					Utils.showLog("AAA", "pdType:size:" + pdType.getList().size());
					typeList = pdType.getList();
				}
				handle2.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		}.start();
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object rather than on the loader thread. It builds typeStrings in the same order as
	 * typeList, so a spinner position doubles as an index into typeList.
	 */
	private Handler handle2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(typeList!=null&&typeList.size()>0){
				String[] typeStrings = new String[typeList.size()];
				for(int i = 0;i<typeList.size();i++){
					Utils.showLog("AAA", "TYPE_NAME：" + typeList.get(i).getTypeName());
					typeStrings[i] = typeList.get(i).getTypeName();
				}
				initTypeSpinner(typeStrings);
			}
		};
	};
	
	private void initTypeSpinner(String[] typeStrings){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, typeStrings);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_type.setAdapter(adapter2);
		holder.sp_type.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The index match set up by handle2 lets the position pick the right Type;
						// categoryId stays 0 until a category is selected.
						categoryId = typeList.get(position).getTypeId();
					}
					public void onNothingSelected(AdapterView<?> arg0) {}        		
				});	
	}
	
	private void initTimeTypeSpinner(){
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mContext, R.array.summary_time_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_time_type.setAdapter(adapter);
		holder.sp_time_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Period codes start at 10: position 0 (week) gives timeType 10, position 2
				// (quarter) gives 12, position 5 gives 15. Position 5 swaps in the begin/end
				// spinner pair; INVISIBLE keeps the single-spinner layout's space, while GONE
				// collapses the pair's.
				timeType = position+10;
				if(position==5){
					holder.time_layout_one.setVisibility(View.INVISIBLE);
					holder.time_layout_two.setVisibility(View.VISIBLE);
					initTimeSpinner2(position);
				}else{
					holder.time_layout_one.setVisibility(View.VISIBLE);
					holder.time_layout_two.setVisibility(View.GONE);
					initTimeSpinner(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	} 
	
	/**
	 * witch is the time-type position and chooses both the labels and how a selection becomes
	 * time.
	 */
	private void initTimeSpinner(int witch){
		final List<String> strs = getDateStr(witch);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strs);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_time.setAdapter(adapter2);
		holder.sp_time.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) { 
						// Quarter and half-year labels are names, so time comes from the parallel
						// date list at the same position; a week label "start/end" keeps only the
						// text before the last slash, the start date; month and year labels are
						// stored as shown.
						if(witch==2){//季度
							time = quarterTimes.get(position);
						}else if(witch==4){//半年
							time = sessionTimes.get(position);
						}else if(witch==0){//周时间
							String tmp =(String)holder.sp_time.getItemAtPosition(position);
							time = (String) tmp.subSequence(0, tmp.lastIndexOf("/"));   
							Utils.showLog("AAA", "time:" + time);
						}else{
							time = (String)holder.sp_time.getItemAtPosition(position);
						}
					}
					
					public void onNothingSelected(AdapterView<?> arg0) { }        		
				});		
		// Defaults, traced on the list sizes from getDateStr: weeks (7 entries) and months (6)
		// select index size-2, the previous week or month, and years (5) the previous year;
		// quarters (16) select index 11, the quarter just before the current year's first;
		// half-years (6) select the last entry, the current year's first half.
		if(witch==0||witch==1||witch==3){
			if(strs.size()>1)
				holder.sp_time.setSelection(strs.size()-2, true);
		}else if(witch == 2){
			if(strs.size()>0)
				holder.sp_time.setSelection(strs.size()-5, true);
		}else if(witch == 4){
			if(strs.size()>0)
				holder.sp_time.setSelection(strs.size()-1, true);
		}
	} 
	
	/**
	 * These fields are declared after their first use but are initialized before the constructor
	 * body runs. yearTimes, quarterTimes and sessionTimes hold "yyyy-MM-dd" dates in the same
	 * order as the month, quarter and half-year labels from getDateStr.
	 */
	List<Type> typeList = new ArrayList<Type>();
	List<String> yearTimes = new ArrayList<String>();//总结—一个时间点上一个月的——对应
	List<String> quarterTimes = new ArrayList<String>();//总结—一个时间点上一个月的——对应
	List<String> sessionTimes = new ArrayList<String>();//总结—一个时间点上一个月的——对应
	/**
	 * Period code set by the time-type spinner as position+10; it stays 0 until that spinner
	 * reports a selection.
	 */
	private int timeType = 0;
	/**
	 * Period value from whichever time spinner last reported a selection.
	 */
	private String time = "";
	private int depId = 0;
	private long categoryId = 0;
	private String title = "";
	/**
	 * Spinner position used as the content-type code: 0 for plain text, 1 for hypertext, the order
	 * of getContentTypeStrings.
	 */
	private int contentType = 0;
	private String content = "";
	/**
	 * Set by whichever button triggered the submit and passed to service.add.
	 */
	private boolean isActivity = false;
	
	/**
	 * Used only for time-type position 5: both spinners share one adapter of 60 months, oldest
	 * first.
	 */
	private void initTimeSpinner2(int position){
		List<String> strs = getDateStr(position);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strs);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_other_time_begin.setAdapter(adapter2);
		holder.sp_other_time_end.setAdapter(adapter2);
		holder.sp_other_time_begin.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) { 
						// Only the begin spinner writes time, storing its "yyyy-MM" label; the end
						// listener stores nothing.
						time = (String)holder.sp_other_time_begin.getItemAtPosition(position);
					}
					
					public void onNothingSelected(AdapterView<?> arg0) { }        		
				});		
		holder.sp_other_time_end.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) { 
					}
					
					public void onNothingSelected(AdapterView<?> arg0) { }        		
				});	
		
		// With 60 entries the begin spinner starts at index 48, eleven months before the current
		// month, and the end spinner at index 59, the current month, spanning twelve months.
		if(strs.size()>0){
			holder.sp_other_time_begin.setSelection(
					strs.size()-12, true);
			holder.sp_other_time_end.setSelection(
					strs.size()-1, true);
		}
	} 
	
	private void initContentTypeSpinner(){
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, getContentTypeStrings());
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_other.setAdapter(adapter2);
		holder.sp_other.setOnItemSelectedListener(
				new Spinner.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) { 
						contentType = position;
					}
					
					public void onNothingSelected(AdapterView<?> arg0) { }        		
				});	
	} 
	
	private String[] getContentTypeStrings() {
		String[] types = {"纯文本格式","超文本格式"};
		return types;
	} 

	// 将日期转换成字符串
	private List<String>getDateStr(int witch)
	{
		// Every branch returns labels oldest first, so the newest entries are at the end; a witch
		// outside 0 to 5 returns an empty list.
		List<String> dates = new ArrayList<String>();
		Date curDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		if(witch==0){
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 7-day lands on this week's
			// Saturday; on a Wednesday (4) it adds 3. The extra 7 days are undone by the loop's
			// first step, so l1[0] is this Saturday and l1[6] the Saturday six weeks back.
			c.add(Calendar.DAY_OF_WEEK, -c.get(Calendar.DAY_OF_WEEK)+7);
			List<String> l1 = new ArrayList<String>();
			c.add(Calendar.DAY_OF_MONTH,7);
			for(int i = 0; i < 7; i++){
				c.add(Calendar.DAY_OF_MONTH,-7);
				Utils.showLog("ddd", "l1:day:" + i + ":" + format.format(c.getTime()));
				l1.add(format.format(c.getTime()));
			}
			
			c.setTime(new Date());
			// Adding 1-day lands on this week's Sunday (a Wednesday gets -3), and the same loop
			// fills l2 with Sundays at the same indexes as l1.
			c.add(Calendar.DAY_OF_WEEK, -c.get(Calendar.DAY_OF_WEEK)+1);
			
			c.add(Calendar.DAY_OF_MONTH,7);
			List<String> l2 = new ArrayList<String>();
			for(int i = 0; i < 7; i++){
				c.add(Calendar.DAY_OF_MONTH,-7);
				Utils.showLog("ddd", "l2:day:" + i + ":" + format.format(c.getTime()));
				l2.add(format.format(c.getTime()));
			}
			
			// Walking both lists backwards gives seven "Sunday/Saturday" labels, oldest first,
			// with the current week last.
			for(int i = 6; i >= 0; i--){
				String dateStr = "";
				dateStr += l2.get(i);
				dateStr += "/" + l1.get(i);
				dates.add(dateStr);
			}
		}else if(witch==1){
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(format2.format(c.getTime()));
			// Prepending five earlier months before the current one gives six "yyyy-MM" labels
			// ending with this month.
			for(int i = 0;i<5;i++){
				c.add(Calendar.MONTH, -1);
				dates.add(0, format2.format(c.getTime()));
			}
		}else if(witch==2){//季度
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			Utils.showLog("AAA", "time1:" + format2.format(c.getTime()));
			// Date.getYear counts from 1900, hence the +1900; the c.set at the end of this
			// statement moves the calendar to January 1 of the current year, the start of its
			// first quarter.
			Utils.showLog("AAA", "Calendar.YEAR:" + Calendar.YEAR + 
					"===" + "Calendar.MONTH:" + Calendar.MONTH + 
					"====" + "Calendar.DATE:" + Calendar.DATE + 
					"======" + "c.getTime().getYear()：" + c.getTime().getDate());			c.set(c.getTime().getYear()+1900, 0, 1);
			Utils.showLog("AAA", "month:" + c.getTime().getMonth()+1);
			// Stepping from January in 3-month moves keeps every month at 1, 4, 7 or 10, which
			// getQuarter names; each label is the year followed by the quarter name.
			dates.add((c.getTime().getYear()+1900)+ getQuarter(c.getTime().getMonth()+1));//1.获得季度字符串
			// quarterTimes is cleared first, so running this branch again keeps the index matching
			// with the spinner.
			quarterTimes.clear();
			quarterTimes.add(format2.format(c.getTime()));//3.每一季度时间，增加到季度时间表中
			// Twelve steps back prepend the three preceding years' quarters to both lists, keeping
			// labels and dates at matching indexes.
			for(int i = 0;i<12;i++){
				c.add(Calendar.MONTH, -3);
				Utils.showLog("AAA", "month" + i + ":" +c.getTime().getMonth()+1);
				dates.add(0,(c.getTime().getYear()+1900)+ getQuarter(c.getTime().getMonth()+1));//1.获得季度字符串
				quarterTimes.add(0, format2.format(c.getTime()));//3.每一季度时间，增加到季度时间表中
			}
			
			// Restarting from January and stepping forward appends the current year's second to
			// fourth quarters, so both lists end with 16 entries and index 12 is the current
			// year's first quarter.
			c.setTime(new Date());
			c.set(c.getTime().getYear()+1900, 0, 1);
			for(int i = 0;i<3;i++){
				c.add(Calendar.MONTH, 3);
				Utils.showLog("AAA", "month" + i + ":" +c.getTime().getMonth()+1);
				dates.add((c.getTime().getYear()+1900)+ getQuarter(c.getTime().getMonth()+1));//1.获得季度字符串
				quarterTimes.add(format2.format(c.getTime()));//3.每一季度时间，增加到季度时间表中
			}
		}else if(witch==3){
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy");
			Calendar c = Calendar.getInstance();
			// Adding 0 years leaves the date unchanged; the loop then prepends four earlier years,
			// giving five "yyyy" labels.
			c.add(Calendar.YEAR, 0);
			dates.add(format2.format(c.getTime()));
			for(int i = 0;i<4;i++){
				c.add(Calendar.YEAR, -1);
				dates.add(0, format2.format(c.getTime()));
			}
			for(int i = 0;i<4;i++){
				
			}
		}else if(witch==4){//半年
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			// Half-years start on January 1 of the current year; each 6-month step back alternates
			// between months 7 and 1, which getSession names, so five steps reach the second half
			// of the year three years back, giving six labels and dates.
			c.set(c.getTime().getYear()+1900, 0, 1);
			dates.add((c.getTime().getYear()+1900)+ getSession(c.getTime().getMonth()+1));//1.获得半年字符串
			sessionTimes.clear();
			sessionTimes.add(format2.format(c.getTime()));//3.每半年时间，增加到半年时间表中
			for(int i = 0;i<5;i++){
				c.add(Calendar.MONTH, -6);
				Utils.showLog("AAA", "time" + i + ":" + format2.format(c.getTime()));
				Utils.showLog("AAA", "month" + i + ":" +c.getTime().getMonth());
				dates.add(0,(c.getTime().getYear()+1900)+ getSession(c.getTime().getMonth()+1));//1.获得半年字符串
				sessionTimes.add(0, format2.format(c.getTime()));//3.每半年时间，增加到半年时间表中
			}
		}else if(witch==5){
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(format3.format(c.getTime()));//1.获得月份字符串
			yearTimes.add(format2.format(c.getTime()));//3.每月时间，增加到时间表中
			// Fifty-nine steps back give 60 month labels ending with the current month, and
			// yearTimes receives the full dates in the same order.
			for(int i = 0;i<59;i++){
				c.add(Calendar.MONTH, -1);
				dates.add(0,format3.format(c.getTime()));//1.获得月份字符串
				yearTimes.add(0,format2.format(c.getTime()));//3.每月时间，增加到时间表中
			}
		}
		return dates;
	}
	
	/**
	 * Maps the first month of a quarter (1, 4, 7, 10) to its quarter name; any other month gives
	 * an empty string.
	 */
	private String getQuarter(int month){
		String str = "";
		if(month==1)str = "第一季度";
		else if(month==4)str = "第二季度";
		else if(month==7)str = "第三季度";
		else if(month==10)str = "第四季度";
		return str;
	}
	
	/**
	 * Month 1 names the first half and month 7 the second; any other month gives an empty string.
	 */
	private String getSession(int month){
		String session = "";
		if(month==1)session = "上半年";
		else if(month==7)session = "下半年";
		return session;
	}
	
	/**
	 * An empty title stops the submit with a toast and nothing is sent; content may be empty. The
	 * other values come from fields that the selection listeners and buttons set.
	 */
	private void summit(){
		title = holder.edit_title.getText().toString();
		if(title.equals("")){
			Utils.showToast((Activity)mContext, "请填写标题");
		}else{
			content = holder.edit_content.getText().toString();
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
				public void run() {
					// Looper.prepare gives this worker thread a message queue, which Android
					// requires before a Toast or Handler is created on it; Looper.loop at the end
					// keeps the thread serving that queue.
					Looper.prepare();
					long result = service.add(
							0L, 
							timeType, 
							time, 
							depId, 
							categoryId, 
							title, 
							contentType, 
							content,
							isActivity);
					Utils.showLog("AAA", "计划add:result:" + result);
					Util.dismissDialogProgress();
					// Only -5 counts as failure; any other result is taken as success, which
					// clears the shared department and attachment state before finishing the
					// activity.
					if(result!=-5L){
						Utils.showToast((Activity)mContext, "提交成功");
						initAllData();
						((Activity)mContext).finish();
					}else{
						Utils.showToast((Activity)mContext, "提交失败");
					}
					Looper.loop();
				}
			}.start();
		}
	}
	
	/**
	 * Resets the static state shared with FileScanActivity and UnitDepActivity so the next form
	 * starts with no chosen files or departments.
	 */
	private void initAllData(){
		FileScanActivity.initFileScan();
		Variable.departmentList.clear();
		Variable.fileNum = 0;
	}
	
	/**
	 * Starts at 1 so the first attachment tap resets the file scan once; later taps keep earlier
	 * picks.
	 */
	private int flag = 1;
	private View.OnClickListener clickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_reset://清空附件
				holder.txt_attachment.setText("");
				FileScanActivity.initFileScan();
				break;
			case R.id.attachment:
				if(flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();				
				}
				Intent in = new Intent();
				in.setClass(mContext, FileScanActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.plan_txt_department://选部门
				// Text and depId are cleared before opening the picker, so depId stays 0 until
				// setDepValue runs with the new list.
				holder.txt_department.setText("");
				depId = 0;//选部门必须清空
				Intent intent = new Intent(mContext,UnitDepActivity.class);
				intent.putExtra("dep", 1);
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
				break;
			case R.id.bt_save:
				// Both buttons send the same form; they differ only in the isActivity value passed
				// to service.add.
				isActivity = false;
				summit();
				break;
			case R.id.bt_activity:
				isActivity = true;
				summit();
				break;
			}
		}
	};
	
	/**
	 * Holds the view references found in initView so the listeners reach them without repeated
	 * lookups.
	 */
	class ViewHolder {
		public Spinner sp_time_type ,sp_type,sp_other, sp_time, sp_other_time_begin,sp_other_time_end;
		public TextView txt_department, txt_attachment ;
		public EditText edit_title,edit_content;
		public Button btn_att_reset,btn_save,btn_activity;
		public RelativeLayout time_layout_one;
		public LinearLayout time_layout_two;
	}
}
