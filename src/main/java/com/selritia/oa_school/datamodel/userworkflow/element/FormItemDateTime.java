/*
 * Builds the row for a date or date-time workflow field: a read-only text box that opens a picker
 * from DateTimeAndTimeUtil when tapped. The constructor captures the current date and time once
 * and takes the application's shared dataCollect array, indexed by the item number. drawView fills
 * the box from the default value or, for required fields, with today's date, writes the text into
 * that slot, and attaches a ContentValueSave watcher for later edits.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

import java.util.Calendar;

/**工作流-日期时间选择
 * 日期类型：年月日/年月/年月日时分
 */
public class FormItemDateTime extends UserFormItemBase{
		private Context context;
		private UserFormItem item;
		private View view;
		private String currentDate,currentTime;
		/**
		 * A reference to the App's shared array, so every write below lands in the array that
		 * other form items use too.
		 */
		private String[] dataCollect;
		private DateTimeAndTimeUtil dateTimeUtil;
		
	    public FormItemDateTime(Context context, UserFormItem item)
	    {
	    	this.context = context;
	    	this.item = item;
			App app = (App) context.getApplicationContext();
			dataCollect = app.dataCollect;
			// Read once here, so a required field shows the time of construction, not the time of
			// drawing.
			int[] time = getLocalTime();//获取当前时间
			currentDate = time[0] + "-" + time[1] + "-"+ time[2]; //当前日期(2014-3-2)
			currentTime = time[3] + ":" + time[4];//当前时间(8:20)
			dateTimeUtil = new DateTimeAndTimeUtil(context, time, currentDate, currentTime,dataCollect);
	    }
		
		/** 绘制视图 */
		@Override
		public View drawView() {
			view = LayoutInflater.from(context).inflate(R.layout.formitem_datatime, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			final EditText et = (EditText) view.findViewById(R.id.et);
			view.setTag(item.getNumber() + "");//用于保存数据的时候,根据item取得对应的view(例:根据tag获得number!!!)
			tv.setText(item.getName() + "");
			TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
			et.setFocusable(false);
			et.setInputType(InputType.TYPE_NULL);// 文本不可编辑，且不出现输入法
			et.setText(item.getDefaultValue());

			int flag = item.getFlag();
			if ((flag & 1) != 0) {// 判断字符与1是否相同的较方式(此方式需要在（）加上 “!=0”,flag=5也可以！)
				tv_required.setVisibility(View.VISIBLE);// 表示字段不可为空（会多出个※）

				// 在文本框中显示当天的时间:
				if (item.getDisplayType() == 202) {//年月日时分
					et.setText(currentDate + " " + currentTime);
				}
				if(item.getDisplayType() == 201){//年月日
					et.setText(currentDate);
				}
				if (item.getDisplayType() == 203) { //年月
					// For example, "2014-3-2" splits into 2014, 3 and 2, and the box shows
					// "2014-3".
					String[] d =  currentDate.split("-");
					et.setText(d[0]+"-"+d[1]);
				}
				
				if ((et.getText().toString() != null)	&& (et.getText().toString().length() != 0)){//文本输入框不为空
					dataCollect[Integer.parseInt((String) view.getTag())] =	et.getText().toString(); // 保存数据					
				}else {
					dataCollect[Integer.parseInt(view.getTag() + "")] = "null_error";//文本输入框为空
				}
					
			} 

			et.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
	
					// Display types map to picker modes: 202 to 1, 201 to 2 and 203 to 3. Any
					// other type makes the tap do nothing.
					if (item.getDisplayType() == 202) {//年月日时分
						dateTimeUtil.picker(context, view, et, 1);
					}
					if (item.getDisplayType() == 201) {//年月日
						dateTimeUtil.picker(context, view, et, 2);
					}
					if (item.getDisplayType() == 203) { //年月
						dateTimeUtil.picker(context, view, et, 3);
					}
				}
			});

			// Runs for every field, so it replaces whatever the required branch stored with the
			// box's current text, even when that text is empty.
			dataCollect[Integer.parseInt((String) view.getTag())] = et.getText().toString();
			// The watcher gets the same tag string that indexes dataCollect, with mode 1.
			et.addTextChangedListener(new ContentValueSave(dataCollect, (String) view.getTag(), 1));
			return view;
		}
		
		/**
	  	 * 获得当前日期与时间
	  	 */
	  	public int[] getLocalTime() {    
	     Calendar c = Calendar.getInstance();    
	     int year = c.get(Calendar.YEAR);    
		 int monthOfYear= c.get(Calendar.MONTH);
		 int dayOfMonth= c.get(Calendar.DAY_OF_MONTH);
		 int hour= c.get(Calendar.HOUR_OF_DAY);
		 int minute= c.get(Calendar.MINUTE);
		 // Calendar.MONTH counts from 0, so one is added: January gives 1. No value is
		 // zero-padded.
		 int [] time = {year,monthOfYear+1,dayOfMonth,hour,minute};
		 return time;
		}

		@Override
		public String getValue() {
			return null;
		}
}
