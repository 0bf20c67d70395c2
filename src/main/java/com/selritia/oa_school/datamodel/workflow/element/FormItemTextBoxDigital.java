/*
 * Builds a digit-entry form row and mirrors its text into the App-wide dataCollect array. drawView
 * inflates the row and seeds the array slot indexed by the item number. For required items it then
 * adds a length watcher and focus-loss checks. ContentValueSave is attached last so that later
 * edits keep updating that slot.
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

public class FormItemTextBoxDigital extends FormItemBase {

	Context context;
	FormItem item;
	View view;
	String[] dataCollect;
	
	public FormItemTextBoxDigital(Context context,FormItem formItem){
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
		// The item number is stored as a string tag and parsed back as the index, so item 3 writes
		// dataCollect[3]; the number must fall inside the array.
		view.setTag(""+item.getNumber());
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		if(item.getIsRequired()==1){
			tv_required.setVisibility(View.VISIBLE);
			et.addTextChangedListener(new ContentValueLength(item.getFieldLength(), et));
			// An empty required field marks its slot with "null_error" rather than leaving it
			// unset.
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
							boolean value=cvu.isDigital(et.getText().toString());
							if(!value){
								// Clearing the text also fires the attached text watchers, so they
								// receive the emptied value too.
								et.setError("数字 格式不正确");
								et.setText("");
							}
						}
					}
				});
				// A View keeps only one focus listener, so for inputType 2 this range check
				// replaces the digit check set just above.
				if(item.getInputType()==2){			
					String number="请输入"+item.getMinValue()+"到"+item.getMaxValue()+"的任意值";
					et.setOnFocusChangeListener(new ContentValueCompare(et, item.getMaxValue(), item.getMinValue(), number));
				}		
			}

		}else if(et.getText().length()>0){
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		// Attached after seeding because setText on the default ran before any watcher existed,
		// which is why the slot was written by hand above.
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

}
