/*
 * Builds a URL entry row and keeps its text in the App-wide dataCollect array at the index given
 * by the item number. For required items drawView seeds the slot and adds a length watcher. When
 * checking is on it also adds a focus-loss URL check. ContentValueSave is attached last to follow
 * edits.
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
import com.selritia.oa_school.util.workflow.ContentValueLength;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;

public class FormItemTextBoxURL extends FormItemBase {

	private Context context;
	private FormItem item;
	private View view;
	private String[] dataCollect;
	
	public FormItemTextBoxURL(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		final App app = (App) context.getApplicationContext();
		// The array reference is taken once here, and every write in drawView goes into it.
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
			// A required item with no default gets "null_error" in its slot instead of staying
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
							new ContentVerificationUtil();
							// isURL is called on the class; a failure shows the error and empties
							// the field, which also fires the text watchers.
							boolean value=ContentVerificationUtil.isURL(et.getText().toString());
							if(!value){	
								et.setError("URL格式不正确");
								et.setText("");
							}
						}
					}
				});
			}
		}else if(et.getText().length()>0){
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		// Added after the default was set, so it only sees edits made later.
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

}
