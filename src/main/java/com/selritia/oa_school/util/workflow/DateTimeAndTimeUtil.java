/*
 * Shows a dialog with a date picker and a 24-hour time picker, and writes the chosen value into an
 * EditText and a shared String array. Flag selects the format: 1 gives date and time, 2 gives date
 * only, and 3 gives year and month. Each picker change updates currentDate or currentTime and
 * mirrors it into the field. OK writes the final text again and stores it at the index held in the
 * view's tag.
 */
package com.selritia.oa_school.util.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selritia.oa_school.R;

/**
 * 时间日期选择控件
 * 类型：年月日时分、年月日、年月
 * 
 *
 */
public class DateTimeAndTimeUtil {
	
	public static String[] D= new String[]{"\t0","\t1","\t2","\t3","\t4","\t5","\t6","\t7"};
	public static String[] H= new String[]{"\t0","\t1","\t2","\t3","\t4","\t5","\t6","\t7","\t8","\t9","\t10","\t11","\t12","\t13","\t14","\t15","\t16","\t17","\t18","\t19","\t20","\t21","\t22","\t23"};
	public static String[] M= new String[]{"\t0","\t5","\t10","\t15","\t20","\t25","\t30","\t35","\t40","\t45","\t50","\t55"};
	public String[] dataCollect;
	 public String currentDate ;
	 public String currentTime ;
	 /**
	  * Expected as year, 1-based month and day, since picker months are 0-based and init subtracts
	  * 1.
	  */
	 public int[] time;
	 public Context context;
	 public DateTimeAndTimeUtil(){}

	public DateTimeAndTimeUtil(Context context,int [] time,String currentDate,String currentTime,String[] dataCollect){
		this.currentDate  = currentDate;
		this.currentTime  = currentTime;
		this.time =time;
		this.context = context;
		this.dataCollect = dataCollect;
	}

	/**
	 * 隐藏 datePicker中指定id的组件
	* @param dd
	*/
	private  void  HiddenComponents(ViewGroup dd, int id) {
		// Searches only the children of dd's first child and hides the first one whose id matches.
		int item_count =((ViewGroup)dd.getChildAt(0)).getChildCount();
		for( int i = 0; i < item_count; i ++ ){
			if (((ViewGroup)dd.getChildAt(0)).getChildAt(i).getId()==id) {
				((ViewGroup)dd.getChildAt(0)).getChildAt(i).setVisibility(View.GONE);
				break;
			}
		}
	}



	/**
	 * 时间选择窗口 适配器 
	 * 1--年月日时分    2--年月日  3--年月 
	 * @param context
	 */
	public void picker(final Context context, final View v, final EditText et, final int flag)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择下列选项");
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View ttt = layoutInflater.inflate(R.layout.ui_picker, null);
		/**
		 * 日期
		 */
		
		final DatePicker datePicker=(DatePicker)ttt.findViewById(R.id.datepicker);
		if (flag==3) {
		    
			// Year-month mode hides one inner part of the date picker, found by this id.
			HiddenComponents(datePicker,16908677);
		}
	    // Month is converted to the picker's 0-based form here and back with +1 in the listener.
	    datePicker.init(time[0], time[1]-1, time[2], new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
		    	// Parts are not zero-padded; month index 2 and day 5 give "<year>-3-5".
		    	currentDate = year + "-" + (monthOfYear+1) + "-" +dayOfMonth;
				if (flag==1) {
					et.setText (currentDate+" "+currentTime);
				}
		    	
		    	if (flag==2) {
		    		et.setText(currentDate);
				}
		    	
		    	if (flag==3) {
		    		// Cuts at the last '-', keeping "<year>-<month>"; currentDate must contain a
		    		// '-' or subSequence throws.
		    		et.setText(currentDate.subSequence(0, currentDate.lastIndexOf("-")));
				}
			}
		});
		
	    /**
		 * 时间
		 */
	    TimePicker timePicker = (TimePicker)ttt.findViewById(R.id.timepicker);
		// Year-month-day and year-month modes show no time picker.
		if(flag==2||flag==3)
		{
		      timePicker.setVisibility(View.GONE);
	    }
		timePicker.setIs24HourView(true);
	    timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {  
            @Override  
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {  
            	// Minutes are not padded, so 9 and 5 give "9:5".
            	currentTime = hourOfDay + ":" + minute;
            	if(flag==1){
        			et.setText(currentDate+" "+currentTime);
        		}
            }  
        });  
		
		// Works from currentDate and currentTime, which still hold the constructor values if the
		// user changed nothing.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (flag==1)
				{
					et.setText(currentDate+" "+currentTime);
				}
				
				if (flag==2)
				{
					et.setText(currentDate);
				}
			
				if (flag==3)
				{
					et.setText(currentDate.subSequence(0, currentDate.lastIndexOf("-")));
				}
				
				// The view's tag must be a numeric string indexing dataCollect.
				dataCollect[Integer.parseInt((String) v.getTag())] =""+et.getText().toString();
				dialog.dismiss();
			}
		});
        
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		builder.setView(ttt);
		builder.create().show();
	}
}
