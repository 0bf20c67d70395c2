/*
 * Renders a read-only date/time form field whose value is picked rather than typed. The
 * constructor captures the current date and time once and hands them, with the app-wide
 * dataCollect array, to DateTimeAndTimeUtil. drawView inflates the row and tags it with the item
 * number. For required items it pre-fills the field by display type and stores the text in
 * dataCollect, or "null_error" when the field is empty. A click opens the picker in mode 1, 2 or 3
 * according to the display type, and a ContentValueSave text watcher follows later changes to the
 * text.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

import java.util.Calendar;

/*
 * 日期类型
 */
public class FormItemDateTime extends FormItemBase {

	private DateTimeAndTimeUtil dateTimeUtil;
	private FormItem item;
	private Context context;
	private View view;
	private String currentDate;
	private String currentTime;
	/**
	 * This is the same array object as App.dataCollect, so it is shared by every form item. Each
	 * item writes at the index parsed from its own tag.
	 */
	private String[] dataCollect;

	public FormItemDateTime(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		int[] time = getLocalTime();
		// Values are joined without zero padding. For example, month 3, day 5, hour 9 and minute 7
		// produce "...-3-5" and "9:7".
		currentDate = time[0] + "-" + time[1] + "-" + time[2];
		currentTime = time[3] + ":" + time[4];

		// The values are captured at construction and are not refreshed when drawView runs later.
		dateTimeUtil = new DateTimeAndTimeUtil(context, time, currentDate,
				currentTime, dataCollect);
	}

	@Override
	public View drawView() {

		view = LayoutInflater.from(context)
				.inflate(R.layout.formitem_datatime, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		// The tag is the item number as a string. Every dataCollect write parses it back as the
		// array index, so the number must lie within the array's bounds.
		view.setTag("" + item.getNumber());
		tv.setText("" + item.getName());
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		// Disabling focus and the soft keyboard lets taps reach the click listener below instead
		// of starting text entry.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		// 是否是必填
		if (item.getIsRequired() == 1) {
			tv_required.setVisibility(View.VISIBLE);
			// FULLDATE pre-fills the date plus the time, while FULLTIME pre-fills the date alone.
			// The picker modes used for them below are 1 and 2.
			if (item.getDisplayType() == FormItemBase.DATETIME_FULLDATE) {
				et.setText(currentDate + " " + currentTime);
			}
			if (item.getDisplayType() == FormItemBase.DATETIME_FULLTIME) {
				et.setText(currentDate);
			}
            if(item.getDisplayType() == FormItemBase.DATETIME_YEARMONTH){  
                  // Keeps only the year and month parts, so "Y-3-5" becomes "Y-3".
                  String[] d=currentDate.split("-");  
                  et.setText(d[0]+"-"+d[1]);  
            }
			// A required field that none of the branches above pre-fills, such as a time-span
			// type, stays empty and is recorded as "null_error".
			if (et.getText().toString() == null
					|| et.getText().toString().length() == 0) {
                 dataCollect[Integer.parseInt((String) view.getTag())]="null_error";  
            }else {  
                 dataCollect[Integer.parseInt((String) view.getTag())]=et.getText().toString();  
            } 
		}

		// 时间的点击监听事件
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (item.getDisplayType() == FormItemBase.DATETIME_FULLDATE) {
					dateTimeUtil.picker(context, view, et, 1);
				}
				if (item.getDisplayType() == FormItemBase.DATETIME_FULLTIME) {
					dateTimeUtil.picker(context, view, et, 2);
				}

				if (item.getDisplayType() == FormItemBase.DATETIME_YEARMONTH) {
					dateTimeUtil.picker(context, view, et, 3);
				}
			}
		});

		//存值
		et.addTextChangedListener(new ContentValueSave(dataCollect,
				(String) view.getTag(), FormItemBase.ISREQUIRED_REQUIRED));

		return view;
	}

	// 获取当前时间
	public int[] getLocalTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY); // 时
		int minute = c.get(Calendar.MINUTE); // 分

		// Calendar.MONTH is zero-based, so 1 is added, and MONTH 0 becomes 1.
		int[] time = { year, monthOfYear + 1, dayOfMonth, hourOfDay, minute };
		return time;
	}

	@Override
	public String getValue() {
		return null;
	}

}
