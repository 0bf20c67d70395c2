/*
 * Builds the spinner-based time field of a user workflow form and writes the chosen value into the
 * application-wide dataCollect array. drawView inflates a layout that depends on the display type:
 * 205 has three spinners, while 204 and 206 have two. It fills the spinners from the D, H and M
 * arrays of DateTimeAndTimeUtil and sizes record to match the spinner count. One shared listener
 * copies each selection into record and, once every slot is filled, joins the slots with '-' and
 * stores the result at the index held in the view's tag. drawView must run before any selection,
 * because the listener reads record, length and view.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

public class FormItemTime extends UserFormItemBase {

	private UserFormItem item;
	private Context context;
	private View view;
	/**
	 * Adapters are reused by slot. With three spinners they feed slots 0 to 2 in order; with two
	 * spinners only spinnerAdapter2 and spinnerAdapter3 are used, for sp1 and sp2.
	 */
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	/**
	 * One listener instance serves every spinner and tells them apart by view id in
	 * onItemSelected.
	 */
	private onItemSelectedListener oItemSelectedListener = new onItemSelectedListener();
	
	/**
	 * One entry per spinner, null until that spinner reports a selection; each drawView call
	 * rebuilds it.
	 */
	private String[] record;
	private String finalRecord;
	/**
	 * Spinner count (2 or 3) of the current layout; onItemSelected uses it to map spinner ids to
	 * adapters and to pick the join format.
	 */
	int length;
	private App app;
	/**
	 * Indexed by item number; this class only writes to it, storing either the joined selection or
	 * "null_error".
	 */
	private String[] dataCollect;
	private DateTimeAndTimeUtil dataDateTimeUtil;

	public FormItemTime(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App) context.getApplicationContext();
		// Keeps a reference to the App's array, so the writes below land in the same array object
		// App held at construction.
		dataCollect = app.dataCollect;
		
	}

	public View drawView() {
		// Bit 0x0001 of the flag marks the item as required; here it only shows the required
		// marker and does not change what is stored.
		int flag = item.getFlag();
		// 205 天时分
		if (item.getDisplayType() == 205) {
			view = LayoutInflater.from(context).inflate(
					R.layout.formitem_time_dhm, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv_required = (TextView) view
					.findViewById(R.id.tv_required);
			EditText et = (EditText) view.findViewById(R.id.et);
			// The tag carries the item number as text, and onItemSelected parses it back to find
			// the dataCollect index; for example, item 7 is tagged "7" and written to
			// dataCollect[7].
			view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);
			Spinner sp3 = (Spinner) view.findViewById(R.id.sp3);
			
			String[] D = dataDateTimeUtil.D;
			String[] H = dataDateTimeUtil.H;
			String[] M = dataDateTimeUtil.M;
			spinnerAdapter1 = new SpinnerAdapter(context, D);
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			
			sp1.setAdapter(spinnerAdapter1);
			sp2.setAdapter(spinnerAdapter2);
			sp3.setAdapter(spinnerAdapter3);
			
			// Three slots, one per spinner; setting length to 3 tells the shared listener that
			// this layout uses adapters 1 to 3.
			record = new String[3];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);
			sp3.setOnItemSelectedListener(oItemSelectedListener);
			
			if ((flag & 0x0001) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}

		}

		// 204 时分
		if (item.getDisplayType() == 204) {
			view = LayoutInflater.from(context).inflate(
					R.layout.formitem_time_hm, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv_required = (TextView) view
					.findViewById(R.id.tv_required);
			view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);
			
			String[] H = dataDateTimeUtil.H;
			String[] M = dataDateTimeUtil.M;
			
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			
			// In the two-spinner layouts sp1 gets the H adapter and sp2 the M adapter, which is
			// why onItemSelected reads spinnerAdapter2 and spinnerAdapter3 when length is 2.
			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);
			
			record = new String[2];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);
			

			if ((flag & 0x0001) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}

		}

		// 206 时分（短）
		if (item.getDisplayType() == 206) {
			// Same wiring as display type 204, only with the short layout.
			view = LayoutInflater.from(context).inflate(
					R.layout.formitem_time_hm_short, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv_required = (TextView) view
					.findViewById(R.id.tv_required);
			view.setTag(item.getNumber() + "");
			Spinner sp1 = (Spinner) view.findViewById(R.id.sp1);
			Spinner sp2 = (Spinner) view.findViewById(R.id.sp2);
			
			String[] H = dataDateTimeUtil.H;
			String[] M = dataDateTimeUtil.M;
			
			spinnerAdapter2 = new SpinnerAdapter(context, H);
			spinnerAdapter3 = new SpinnerAdapter(context, M);
			
			sp1.setAdapter(spinnerAdapter2);
			sp2.setAdapter(spinnerAdapter3);
			
			record = new String[2];
			length = record.length;
			sp1.setOnItemSelectedListener(oItemSelectedListener);
			sp2.setOnItemSelectedListener(oItemSelectedListener);

			if ((flag & 0x0001) != 0) {
				tv_required.setVisibility(View.VISIBLE);
			}
		}

		// Null when the display type is none of 204, 205 or 206 and no earlier call has set the
		// view.
		return view;
	}

	
	/**
	 * Returns null; the chosen value reaches the form through dataCollect instead.
	 */
	public String getValue() {
		return null;
	}

	class onItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// Maps the spinner id to its record slot. The adapter that is read depends on length,
			// since sp1 shows H in the two-spinner layouts but D in the three-spinner one.
			switch(arg0.getId()){
			case R.id.sp1 :
				if(length == 2){
					record[0] = (String)spinnerAdapter2.getItem(arg2);
				}
				if(length == 3){
					record[0] = (String)spinnerAdapter1.getItem(arg2);
				}
				break;
				
			case R.id.sp2 :
				if(length == 2){
					record[1] = (String)spinnerAdapter3.getItem(arg2);
				}
				if(length == 3){
					record[1] = (String)spinnerAdapter2.getItem(arg2);
				}
				break;
				
			case R.id.sp3:
				if(length == 2){
					
				}
				
				if(length == 3){
					record[2] = (String)spinnerAdapter3.getItem(arg2);
				}
				
				break;
			}
				
			
			// Joins the slots with '-'; for example, selections "1", "2" and "30" give "1-2-30". A
			// slot that is still null becomes the text "null" in the concatenation.
			if(length == 2){
				finalRecord = record[0] +"-"+record[1];
			}
			if(length == 3){
				finalRecord = record[0] +"-"+ record[1] + "-" + record[2];
			}
			// Skips storing until every spinner has reported a selection, because any unfilled
			// slot shows up as "null" in finalRecord.
			if(!finalRecord.contains("null")){
				// An all-zero selection, where each entry starts with a tab, is stored as
				// "null_error" instead of a value, for both three and two spinners.
				if(finalRecord.equals("\t0-\t0-\t0") || finalRecord.equals("\t0-\t0")){
					dataCollect[Integer.parseInt(view.getTag()+"")] = "null_error";
				}
				else{
					dataCollect[Integer.parseInt(view.getTag()+"")]  = finalRecord;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * ArrayAdapter over a fixed string array; getItem(position) returns that array element, which
	 * onItemSelected casts to String.
	 */
	class SpinnerAdapter extends ArrayAdapter<String> {
		public SpinnerAdapter(Context context, String[] objects) {
			super(context, android.R.layout.simple_spinner_item, objects);// 第一个参数表示Adapter中顶级对象所在的Context，通常是Activity，第二个参数代表的是TextView组件的布局样式，第三个表示的是需要适配的数据。
			super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置了下拉时的布局样式。
		}
	}
	
}
