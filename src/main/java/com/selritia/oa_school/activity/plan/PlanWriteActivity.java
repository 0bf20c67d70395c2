/*
 * Builds a plan-writing screen with two linked spinners: the first picks a period kind, and the
 * second is refilled with date ranges for that kind. onCreate hides the title bar, registers the
 * activity with ActivityOperate, sets the layout and calls initView. initView caches the widgets
 * in a ViewHolder and then wires the period spinner. Each selection on that spinner calls
 * initTimeSpinner, which builds a new adapter from getDateStr: weekly Sunday/Saturday pairs for
 * position 0, year-month strings for position 1, and nothing for any other position.
 */
package com.selritia.oa_school.activity.plan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanWriteActivity  extends Activity{
	
	private ViewHolder holder = new ViewHolder();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.plan_write);
		
		initView();
	
	}
	
	private void initTimeTypeSpinner(){
		
		Spinner spTest = (Spinner)findViewById(R.id.plan_write_sp_one);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,R.array.plan_time_type, android.R.layout.simple_spinner_item);
		// 设置下拉列表的风格  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中  
		spTest.setAdapter(adapter);  
		// 添加事件Spinner事件监听    
		spTest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				initTimeSpinner(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
			});

	}
	
	/**
	 * Each call replaces sp_time's adapter, so its selection restarts at the first entry of the
	 * new list.
	 */
	private void initTimeSpinner(int type){
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(PlanWriteActivity.this,
				android.R.layout.simple_spinner_item,getDateStr(type));
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_time.setAdapter(adapter2);
		holder.sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	
	/**
	 * Returns an empty list for any type other than 0 or 1.
	 */
	private List<String> getDateStr(int type){
		
		List<String> dates = new ArrayList<String>();
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		if(type == 0){
			
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 7 minus today moves c to
			// this week's Saturday; on a Wednesday (4) it adds 3.
			c.add(Calendar.DAY_OF_WEEK,7 - c.get(Calendar.DAY_OF_WEEK));
			Date d = c.getTime();
			List<String> l1 = new ArrayList<String>();
			List<String> l2 = new ArrayList<String>();
			
			for( int i = 0; i < 4; i++ ){
				// i-1 runs from -1 to 2, giving offsets from one week back to two weeks ahead. The
				// product is computed in int, and its largest value, 2 weeks = 1,209,600,000 ms,
				// stays below the int limit.
				long times = d.getTime()+3600*24*(i-1)*7*1000;
                l1.add(sdf.format(times));
			}
			
			// c now holds a Saturday (7), so this adds -6 and lands on the Sunday that opens the
			// same week.
			c.add(Calendar.DAY_OF_WEEK,1 - c.get(Calendar.DAY_OF_WEEK));
			d = c.getTime();
			
			for( int i = 0; i < 4; i++ ){
				long times = d.getTime()+3600*24*(i-1)*7*1000;
                l2.add(sdf.format(times));
			}
			
			int x = 0;
			/**
			 * 周计划，从上一周起共四周，每周显示为 周日日期/周六日期
			 */
			for( x = 0; x < 4; x++ ){
				
				// Index x pairs the Sunday and Saturday of the same week because both lists were
				// built with the same offsets.
				String name = l2.get(x)+"/"+l1.get(x);
				dates.add(name);
			}
			
		}else if(type == 1){
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
			
			Calendar c = Calendar.getInstance();
		
			/**
			 * 月计划，从上个月起共六个月
			 */
			c.add(Calendar.MONTH,-1);
			// For example, in March this adds February and March here, then April through July in
			// the loop.
			dates.add(sdf2.format(c.getTime()));
			c.add(Calendar.MONTH,1);
			dates.add(sdf2.format(c.getTime()));
			
			for( int m = 0; m < 4; m++ ){
				
				c.add(Calendar.MONTH, 1);
				dates.add(sdf2.format(c.getTime()));
			}
		}
		
		return dates;
	}
	
	/**
	 * The holder fields must be set before initTimeTypeSpinner runs, because its listener reads
	 * holder.sp_time.
	 */
	private void initView(){
		
		holder.sp_time_type = (Spinner)findViewById(R.id.plan_write_sp_one);
		holder.sp_time = (Spinner)findViewById(R.id.plan_write_sp_two);
		holder.sp_type = (Spinner)findViewById(R.id.plan_type_sp);
		holder.sp_other = (Spinner)findViewById(R.id.plan_other_sp);
		holder.txt_department = (TextView)findViewById(R.id.plan_txt_department);
		holder.txt_attachment = (TextView)findViewById(R.id.attachment);
		holder.edit_title = (EditText)findViewById(R.id.plan_title);
		holder.edit_content = (EditText)findViewById(R.id.plan_content_edit);
		holder.btn_att_reset = (Button)findViewById(R.id.btn_reset);
		holder.btn_save = (Button)findViewById(R.id.bt_save);
		holder.btn_activity = (Button)findViewById(R.id.bt_activity);
		
		initTimeTypeSpinner();
	}
	
	/**
	 * Holds the view lookups made once in initView so the spinner callbacks can reuse them.
	 */
	class ViewHolder{
		
		public EditText edit_title,edit_content;
		public Spinner sp_time_type,sp_time,sp_type,sp_other;
		public TextView txt_department,txt_attachment;
		public Button btn_att_reset,btn_save,btn_activity;
	}

}
