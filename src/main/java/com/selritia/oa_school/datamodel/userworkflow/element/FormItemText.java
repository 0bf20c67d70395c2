/*
 * Builds a labelled text input for a workflow form, seeding this item's slot in the shared
 * dataCollect array. It attaches a TextContentWatcher, set up with the required flag, the length
 * limit and a check chosen by display type, plus a FocusChange listener. Display type 1 uses the
 * item's own check type, types 2 and 3 add a min/max range with check types 2 and 3, and other
 * types get only the required and length settings.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.FocusChange;
import com.selritia.oa_school.util.workflow.TextContentWatcher;

/**
 * 文本输入表单元素
 *
 */
public class FormItemText extends UserFormItemBase {
	private View view;
	private Context context;
	private UserFormItem item;
	private int itemNumber;// 表单ID
	private int displayType;// 表单类型
	private int isRequired=0;
	
	private String[] dataCollect;
	private TextContentWatcher tWatcher ;
	private FocusChange focusChange;
	public FormItemText(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		// Holds the application's array itself, so slot writes are shared with every other form
		// element.
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_simple_2, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		EditText et = (EditText) view.findViewById(R.id.et);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
		
		// String concatenation turns a null name into the text "null".
		tv.setText(""+item.getName());
		// A null default leaves the box empty.
		et.setText(item.getDefaultValue()==null ? "" : item.getDefaultValue());
		// Created here but attached only at the end, after the default text is set, so setting the
		// default does not fire it.
		tWatcher = new TextContentWatcher(et,this);
		focusChange = new FocusChange(et);
		// 判断是否必填
		int flag = item.getFlag();
		// Bit 0 of the flag means required; e.g. flag 3 is required, 2 is not. A required field
		// with no default starts as "null_error"; otherwise the slot holds the box's text.
		if((flag & 1) != 0){
			isRequired = 1;
			tv_required.setVisibility(View.VISIBLE);
			if (item.getDefaultValue()==null||item.getDefaultValue().length()==0) {
				dataCollect[itemNumber] = "null_error";// 点击提交时，提示必填的内容
			} else {
				dataCollect[itemNumber] = et.getText().toString();// 默认有值
				Log.i("dataCollect", dataCollect[itemNumber]);
			}
		}else{
			isRequired = 0;
			dataCollect[itemNumber] = et.getText().toString();// 不必填默认有值
		}
		
		// -----------------------------添加监听事件
		tWatcher.setRequired(dataCollect,itemNumber+"",isRequired);// 判断是否必填
		tWatcher.setCharLength(item.getFieldLength());// 判断长度
		
		if(displayType == 1){ // 单行文本
			tWatcher.setContentCheck(item.getCheckType(), et.getText().toString());//格式验证
			
		}else if (displayType == 2) {// 数字验证
			// setRange takes the maximum before the minimum.
			tWatcher.setRange(item.getMaxValue()+"", item.getMinValue()+"");
			tWatcher.setContentCheck(2, et.getText().toString());//格式验证
				
		} else if(displayType == 3){// 整数
			tWatcher.setRange(item.getMaxValue()+"", item.getMinValue()+"");
			tWatcher.setContentCheck(3, et.getText().toString());//格式验证
			 
		} else if(displayType == 101){
			
		}
		
		//----------------------------------------
		et.addTextChangedListener(tWatcher);
		et.setOnFocusChangeListener(focusChange);
		return view;
	}

	
	@Override
	public String getValue() {
		return null;
	}
	
}
