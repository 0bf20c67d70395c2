/*
 * Builds a floating-point entry row and mirrors its text into the App-wide dataCollect array at
 * the item number's index. For required items drawView seeds that slot, or writes "null_error"
 * when it is empty, and adds a length watcher. When checking is on it also sets a focus-loss
 * check. ContentValueSave goes last to track edits.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.ContentValueCompare;
import com.selritia.oa_school.util.workflow.ContentValueLength;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;

public class FormItemTextBoxFloatingpoint extends FormItemBase {

	private Context context;
	private FormItem item;
	private View view;
	private String[] dataCollect;
	
	public FormItemTextBoxFloatingpoint(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		final App app = (App) context.getApplicationContext();
		dataCollect=app.dataCollect;
	}
	@Override
	public View drawView() {
		view=LayoutInflater.from(context).inflate(R.layout.formitem_textbox_others, null);
		TextView tv=(TextView)view.findViewById(R.id.tv);
		final EditText et=(EditText)view.findViewById(R.id.et);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		// Item number 7 becomes tag "7" and index 7; every write below parses this tag, so it must
		// be a non-negative number inside the array.
		view.setTag(""+item.getNumber());
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		if(item.getIsRequired()==1){
			tv_required.setVisibility(View.VISIBLE);
			et.addTextChangedListener(new ContentValueLength(item.getFieldLength(), et));
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				int index = Integer.parseInt((String)view.getTag());
				dataCollect[index]="null_error";
			}else{
				dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
			}
			if(item.getIsCheck()==1){
				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {		
						if(!hasFocus){
							ContentVerificationUtil cvu=new ContentVerificationUtil();
							boolean value=cvu.isFloatingpoint(et.getText().toString());
							if(!value){
								// Emptying the field after the error also fires the text watchers,
								// so the cleared value is handled like any other edit.
								et.setError("浮点数格式不正确");
								et.setText("");
							}
						}
					}
				});
				// This range branch needs inputType 1. Because a View keeps one focus listener,
				// the range check then replaces the floating-point check.
				if(item.getInputType()==1){			
					// With min 0 and max 100, the hint embeds 0 then 100, minimum first.
					String number="请输入"+item.getMinValue()+"到"+item.getMaxValue()+"的任意值";
					et.setOnFocusChangeListener(new ContentValueCompare(et,item.getMaxValue(),item.getMinValue(),number));
				}
			}
		}else if(et.getText().length()>0){
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

}
