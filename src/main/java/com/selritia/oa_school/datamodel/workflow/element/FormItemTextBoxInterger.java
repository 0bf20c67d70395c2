/*
 * Builds an integer entry row and keeps its text in the App-wide dataCollect array, indexed by the
 * item number. Required items get a "null_error" marker when empty and a length watcher. If
 * checking is on, they also get either a focus-loss integer check or, for inputType 2, a min/max
 * range check. ContentValueSave is added last.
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

public class FormItemTextBoxInterger extends FormItemBase {

	private Context context;
	private FormItem item;
	private View view;
	private String[] dataCollect;
	
	public FormItemTextBoxInterger(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		// The application object must be an App for this cast to succeed.
		final App app = (App) context.getApplicationContext();
		dataCollect=app.dataCollect;
	}
	@Override
	public View drawView() {
		view=LayoutInflater.from(context).inflate(R.layout.formitem_textbox_others, null);
		TextView tv=(TextView)view.findViewById(R.id.tv);
		final EditText et=(EditText)view.findViewById(R.id.et);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		view.setTag(""+item.getNumber());
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		if(item.getIsRequired()==1){
			tv_required.setVisibility(View.VISIBLE);
			et.addTextChangedListener(new ContentValueLength(item.getFieldLength(), et));
			// Seeded by hand because the default was set before any watcher was attached.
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
							boolean value=cvu.isInterger(et.getText().toString());
							if(!value){
								// Clearing the field after the error runs the text watchers with
								// empty text.
								et.setError("整数格式不正确");
								et.setText("");
							}
						}
					}
				});
				if(item.getInputType()==2){			
					String number="请输入"+item.getMinValue()+"到"+item.getMaxValue()+"的任意值";
					// ContentValueCompare takes the maximum before the minimum, and as the sole
					// focus listener it takes over from the integer check.
					et.setOnFocusChangeListener(new ContentValueCompare(et,item.getMaxValue(),item.getMinValue(),number));
				}		
			}
		}else if(et.getText().length()>0){
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		// Handed the same array and tag string used for seeding above, plus the required flag.
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

}
