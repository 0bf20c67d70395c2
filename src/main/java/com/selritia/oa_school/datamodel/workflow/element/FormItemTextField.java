/*
 * Builds a free-text row with no format or length checks and keeps its text in the App-wide
 * dataCollect array at the item number's index. A required item with no default seeds its slot
 * with "null_error". ContentValueSave then follows every later edit.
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
import com.selritia.oa_school.util.workflow.ContentValueSave;

public class FormItemTextField extends FormItemBase {

	private Context context;
	private FormItem item;
	private View view;
	private String[] dataCollect;
	
	public FormItemTextField(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		// The cast needs the application context to be an App.
		final App app = (App) context.getApplicationContext();
		dataCollect=app.dataCollect;
	}
	@Override
	public View drawView() {
		view=LayoutInflater.from(context).inflate(R.layout.formitem_textbox_others, null);
		TextView tv=(TextView)view.findViewById(R.id.tv);
		EditText et=(EditText)view.findViewById(R.id.et);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		view.setTag(""+item.getNumber());
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		if(item.getIsRequired()==1){
			tv_required.setVisibility(View.VISIBLE);
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				int index = Integer.parseInt((String)view.getTag());
				dataCollect[index]="null_error";
			}else{
				dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
			}
		}else if(et.getText().length()>0){
			// Optional items write only a non-empty default; otherwise the slot is left as it was.
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		
		// Returns null; the entered text reaches dataCollect through the watcher set in drawView.
		return null;
	}

}
