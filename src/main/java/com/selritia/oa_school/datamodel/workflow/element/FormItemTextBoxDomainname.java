/*
 * Builds a domain-name entry row whose text is mirrored into the App-wide dataCollect array at the
 * item number's index. Required items get a length watcher and a "null_error" marker when empty.
 * If checking is on, they also get a focus-loss domain check. ContentValueSave, added last, tracks
 * every later edit.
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

public class FormItemTextBoxDomainname extends FormItemBase {

	Context context;
	FormItem item;
	View view;
	String[] dataCollect;
	
	public FormItemTextBoxDomainname(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		// The application context must be an App, otherwise this cast throws ClassCastException.
		App app = (App) context.getApplicationContext();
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
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				// The tag is the item number as text, so item 5 maps to dataCollect[5]; the number
				// must lie within the array.
				int index = Integer.parseInt((String)view.getTag());
				dataCollect[index]="null_error";
			}else{
				dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
			}
			if(item.getIsCheck()==1){
				et.addTextChangedListener(new ContentValueLength(item.getFieldLength(), et));
				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {		
						if(!hasFocus){
							ContentVerificationUtil cvu=new ContentVerificationUtil();
							boolean value=cvu.isDomainName(et.getText().toString());
							if(!value){
								// On a failed check the error is shown and the field is emptied,
								// which also runs the attached text watchers.
								et.setError("域名格式不正确");
								et.setText("");
							}
						}
					}
				});
			}

		}else if(et.getText().length()>0){
			// For an optional item this write runs only when there is a non-empty default;
			// otherwise the slot keeps its prior contents.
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
