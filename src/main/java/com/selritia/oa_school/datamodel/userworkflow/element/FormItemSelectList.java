/*
 * Shows a workflow choice field as a read-only text box that opens a list dialog on tap. Options
 * come from the item's maps, read through "key" for the list text and "value" for the stored
 * value. drawView can preselect the first option, and getListData builds the dialog whose confirm
 * button writes the box text and hands comma-terminated key and value strings, with app.tmp and
 * the item number, to FlowUtil.dataCollectSelect; cancelling changes nothing. Between dialog
 * clicks and confirmation, the pending single choice lives in the single map and the multiple
 * choice in multipleList.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 下拉列表元素,单选多选
 * 
 */
public class FormItemSelectList extends UserFormItemBase {

	private View view;
	private Context context;
	private UserFormItem item;
	private App app;
	private String[] dataCollect;
	private int itemNumber;// 表单ID
	private String[] multipleList;//多选框的数据保存数组
	private HashMap single=new HashMap();//单选框的数据保存

	public FormItemSelectList(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {

		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_simple_2, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		tv.setText(item.getName());
		// Not focusable and with no input type, so the box serves only as a tap target for the
		// dialog.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		Log.i("AAA", "item:" + JSON.toJSONString(item));
		// A positive minimum option count commits the first option at once and shows its value;
		// the option list must then be non-empty or get(0) throws IndexOutOfBoundsException.
		if (item.getMiniOption() > 0){
			String keyTemp = item.getAddDate().get(0).get("key").toString()+ ",";
			String valueTemp = item.getAddDate().get(0).get("value").toString()+ ",";
			dataCollect[itemNumber] = "";
			FlowUtil.dataCollectSelect(app.tmp, itemNumber, keyTemp, valueTemp);
			et.setText(item.getAddDate().get(0).get("value").toString());
		}

		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only display type 301 opens a dialog, always in single-choice mode; for other
				// types a tap has no effect.
				if (item.getDisplayType() == 301) {
					getListData(et, item.getAddDate(), 1);// 单选
				}
			}
		});

		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 下拉列表弹窗，flag=1 单选、flag=2 多选
	 */
	@SuppressLint("DefaultLocale")
	public String getListData(final EditText et, final List<HashMap> addDate,
			final int flag) {
		// Never assigned, so the method always returns null; results are delivered through et and
		// dataCollectSelect.
		String value = null;

		if (addDate == null || "".equals(addDate)) {
			Log.v("错误提示--FormItemSelectList", "数据为空");
			return null;
		}

		// Parallel arrays: texts[i] and values[i] come from the same option map, so one clicked
		// index selects both.
		final String[] texts = new String[addDate.size()];
		final String[] values = new String[addDate.size()];
		for (int i = 0; i < addDate.size(); i++) {
			texts[i] = addDate.get(i).get("key").toString();
			values[i] = addDate.get(i).get("value").toString();
		}
		
		Log.i("AAA","texts.length:"+texts.length);
		// 弹出单选或多选弹出窗
		AlertDialog.Builder singleBuilder = new AlertDialog.Builder(context);
		singleBuilder.setTitle("选择");
		if (flag == 1) {
			// The pending choice is reset to the first option each time the dialog opens, matching
			// the preselected row 0, so confirming without tapping commits option 0; an empty list
			// fails here with ArrayIndexOutOfBoundsException.
			single.clear();
			single.put("key", texts[0]);
			single.put("value", values[0]);
			singleBuilder.setSingleChoiceItems(texts, 0,
					new DialogInterface.OnClickListener() {
						@SuppressLint("UseSparseArrays")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							single.put("key", texts[which]);
							single.put("value", values[which]);

						}
					});
		}
		if (flag == 2) {// 多选
			multipleList = new String[addDate.size()];
			boolean[] checkItems = new boolean[addDate.size()];
			for (int i = 0; i < checkItems.length; i++) {
				checkItems[i] = false;
			}
			singleBuilder.setMultiChoiceItems(texts, checkItems,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Stored as the string "true" or "false"; untouched rows stay null and
							// count as unchecked on confirm.
							multipleList[which] = "" + isChecked;
						}
					});
		}
		singleBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag == 1) {// 单选
							dataCollect[itemNumber] = "";
							// The box shows the option's value, not its key.
							et.setText("" + single.get("value"));
							String keyTemp = single.get("key") + ",";
							
							String valueTemp = single.get("value") + ",";
							FlowUtil.dataCollectSelect(app.tmp, itemNumber,
									keyTemp, valueTemp);
						}
						if (flag == 2) {// 多选
							StringBuffer sbf_key = new StringBuffer();
							StringBuffer sbf_value = new StringBuffer();
							// E.g. texts A, B, C with values 1, 2, 3 and A and C checked give
							// "A,C," and "1,3,"; the box gets the keys passed through
							// removeLastCharacter with ",", while dataCollectSelect receives the
							// unstripped strings.
							for (int i = 0; i < multipleList.length; i++) {
								if ("true".equals(multipleList[i])) {
									sbf_key.append(texts[i] + ",");
									sbf_value.append(values[i] + ",");
								}
							}
							String textStr = FlowUtil.removeLastCharacter(",", sbf_key.toString());// 截取最后一个字符
							String valueStr = FlowUtil.removeLastCharacter(",", sbf_value.toString());// 截取最后一个字符

							et.setText(textStr);
							FlowUtil.dataCollectSelect(app.tmp, item.getNumber(),
									sbf_key.toString(), sbf_value.toString());// 数据保存

						}
						dialog.dismiss();
					}
				});
		singleBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		singleBuilder.create().show();

		
		return value;
	}

}
