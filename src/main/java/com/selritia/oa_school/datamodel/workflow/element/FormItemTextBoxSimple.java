/*
 * Builds a plain single-line text row with no format checks, mirroring its text into the App-wide
 * dataCollect array at the item number's index. drawView seeds the slot from the default, or with
 * "null_error" when a required item has none. ContentValueSave then follows later edits.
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

public class FormItemTextBoxSimple extends FormItemBase {

	private Context context;
	private FormItem item;
	private View view;
	private String[] dataCollect;
	
	public FormItemTextBoxSimple(Context context,FormItem formItem){
		this.context=context;
		this.item=formItem;
		final App app = (App) context.getApplicationContext();
		dataCollect=app.dataCollect;
	}
	@Override
	public View drawView() {
		view=LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_2, null);
		// The tag is set before anything reads it; item 2 becomes "2" and index 2.
		view.setTag(""+item.getNumber());
		TextView tv=(TextView)view.findViewById(R.id.tv);
		EditText et = (EditText)view.findViewById(R.id.et);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		et.setSingleLine(true);
		if(item.getIsRequired() ==1){
			tv_required.setVisibility(View.VISIBLE);
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				int index = Integer.parseInt((String)view.getTag());
				dataCollect[index]="null_error";
			}else{
				dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
			}
		}else if(et.getText().length()>0){
			// An optional item with no default leaves its slot untouched.
			dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		}
		// Attached after seeding, so the default, which was set earlier, never passes through it.
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

}
