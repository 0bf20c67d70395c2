/*
 * Renders a select form item as a read-only field that opens a choice dialog when tapped. Display
 * type 44 shows a single-choice list and 45 a multi-choice list, both built from the item's option
 * maps, where "key" is the label and "value" is the stored value. Clicks inside the dialog are
 * held only in the single list or the multipleList flags. The confirm button writes the chosen
 * label or labels into the field, and the values or labels into dataCollect at the tag index,
 * depending on the input type. Cancelling dismisses the dialog and leaves the field and
 * dataCollect unchanged.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 下拉菜单，下拉列表
 */
public class FormItemSelectList extends FormItemBase {

	private View view;
	private FormItem item;
	private Context context;
	/**
	 * Holds one "true"/"false" flag per option for the multi-choice dialog. It is recreated each
	 * time that dialog opens, so every option starts unchecked.
	 */
	private String[] multipleList;
	private String[] dataCollect;
	private int index = 0;
	/**
	 * Holds the last position clicked in the single-choice dialog as an Integer. Each click clears
	 * it and adds the new position, so it never holds more than one entry.
	 */
	private List single = new ArrayList();

	public FormItemSelectList(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_simple_2, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		view.setTag("" + item.getNumber());
		tv.setText(item.getName());
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getDisplayType() == FormItemBase.SELECT_LISTBOX_SINGLE) {// 单选下拉列表
					getListData(et, item.getAddDate(), 1);
				}
				if (item.getDisplayType() == FormItemBase.SELECT_LISTBOX_MUTI) {// 多选下拉列表
					getListData(et, item.getAddDate(), 2);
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
	 * flag 1 selects single choice and flag 2 multiple choice. Results reach the caller only
	 * through et and dataCollect in the confirm handler, because the method returns null on every
	 * path.
	 */
	public String getListData(final EditText et, final List<HashMap> addDate,
			final int flag) {
		if (addDate != null && !"".equals(addDate)) {

			/* 存色组建内容文本和真实值内容 */
			final String[] texts = new String[addDate.size()];
			final String[] values = new String[addDate.size()];

			/* 分别存储到各自的数组中 */
			for (int i = 0; i < addDate.size(); i++) {
				// Both "key" and "value" are read with toString(), so every option map needs both
				// entries or building the dialog throws a NullPointerException.
				texts[i] = addDate.get(i).get("key").toString();
				values[i] = addDate.get(i).get("value").toString();
			}

			/* 声明对话框 */
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("选择");

			/* 注入监听器 */

			if (flag == 1) {
				// Item 0 is shown pre-selected, and the confirm handler matches this by falling
				// back to position 0 when no click was recorded.
				builder.setSingleChoiceItems(texts, 0,
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("unchecked")
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println("which--" + which);
								index = which;// 该变遍历值
								if (single.size() > 0) {
									single.removeAll(single);
								}
								single.add(which);
							}
						});
			}

			if (flag == 2) {
				multipleList = new String[addDate.size()];
				// Java zero-fills boolean arrays, so every option starts unchecked.
				boolean[] bs = new boolean[addDate.size()];
				for (int i = 0; i < bs.length; i++) {
					bs[i] = false;
				}

				builder.setMultiChoiceItems(texts, bs,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Flags are stored as strings, which is why the confirm handler
								// compares them with "true". Positions never clicked stay null and
								// count as unselected.
								multipleList[which] = "" + isChecked;
							}
						});
			}

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (flag == 1) {
								// 未点选时使用默认选中的第一项
								int i = single.isEmpty() ? 0 : (Integer) single.get(0);
								et.setText(texts[i]);
								// INPUTTYPE_INT stores the option's value and INPUTTYPE_NVARCHAR
								// stores the label shown in the field. Any other input type leaves
								// dataCollect unchanged.
								if (item.getInputType() == FormItemBase.INPUTTYPE_INT) {
									dataCollect[Integer
											.parseInt((String) view.getTag())] = values[i];
								}
								if (item.getInputType() == FormItemBase.INPUTTYPE_NVARCHAR) {

									dataCollect[Integer
											.parseInt((String) view.getTag())] = et
											.getText().toString();

								}

							}

							if (flag == 2) {

								StringBuffer sb = new StringBuffer();
								StringBuffer sb2 = new StringBuffer();
								for (int i = 0; i < multipleList.length; i++) {
									if ("true".equals(multipleList[i])) {
										sb2.append(texts[i] + ",");
										sb.append(values[i] + ",");
									}
								}

								// Both joined strings, such as "A,C,", pass through
								// removeLastCharacter before they are shown and stored.
								String text = FlowUtil.removeLastCharacter(",",
										sb2.toString());
								String value = FlowUtil.removeLastCharacter(",",
										sb.toString());
								et.setText(text);
								// Multi choice follows the same split: values for INPUTTYPE_INT
								// and labels for INPUTTYPE_NVARCHAR.
								if (item.getInputType() == FormItemBase.INPUTTYPE_INT) {
									dataCollect[Integer
											.parseInt((String) view.getTag())] = value;
								}
								if (item.getInputType() == FormItemBase.INPUTTYPE_NVARCHAR) {
									dataCollect[Integer
											.parseInt((String) view.getTag())] = text;
								}
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// With a null option list only a log entry is written, and no dialog appears.
			Log.v("错误提示--FormItemSelectList", "数据为空");
		}
		return null;
	}

}
