/*
 * Builds one choice field of a workflow form: a label plus a horizontally scrolling row of radio
 * buttons or checkboxes made from the item's option maps, each read through its "key" (shown text)
 * and "value" entries. drawView picks single or multiple choice, builds the row and seeds this
 * item's slot in the application-wide dataCollect array, where each form element writes at its own
 * item number. Each later selection clears that slot and passes comma-terminated key and value
 * strings, with app.tmp and the item number, to FlowUtil.dataCollectSelect.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.DropDownAndSelectionListUtil;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 选择按钮表单元素
 */
public class FormItemSelectButton extends UserFormItemBase {

	private View view;
	private Context context;
	private UserFormItem item;
	private App app;
	private String[] dataCollect;
	/**
	 * Index of this element's slot in dataCollect, taken from the item's number at construction.
	 */
	private int itemNumber = 0;// 表单ID
	private final int SINGLE = 1;// 单选
	private final int MULTIPLE = 2;// 多选
	private DropDownAndSelectionListUtil dataSelectUtil;
	int index;
	public String[] multipleButton;
	public String[] multipleList;
	public List single;

	public FormItemSelectButton(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = (App) context.getApplicationContext();
		// Holds the application's array itself, not a copy, so writes here are visible through
		// app.dataCollect.
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_selectbutton, null);

		LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		TextView tv = (TextView) view.findViewById(R.id.tv);

		tv.setText(item.getName());

		List<HashMap> addDate = item.getAddDate();
		// Both bounds must be numeric strings; a null or non-numeric value makes Long.parseLong
		// throw NumberFormatException before anything is drawn.
		long i = Long.parseLong(item.getMinValue());
		long j = Long.parseLong(item.getMaxValue());

		View res = null;

		// Flag 4, or a list with exactly one option, yields checkboxes; any other list, including
		// an empty one, yields radio buttons.
		if (item.getFlag() == 4) {
			res = rowColProduct(view, context, MULTIPLE, addDate);// 多选

		} else if (addDate.size() == 1) {
			res = rowColProduct(view, context, MULTIPLE, addDate);// 多选

		} else {
			res = rowColProduct(view, context, SINGLE, addDate);// 单选

		}

		// A minimum of 1 or more marks the field required: the marker is shown and the slot starts
		// as "null_error" until a selection overwrites it; otherwise the slot starts empty.
		if (i >= 1) {
			tv_required.setVisibility(View.VISIBLE);
			dataCollect[itemNumber] = "null_error";// 初始为空
		} else {
			dataCollect[itemNumber] = "";// 初始为空
		}

		// rowColProduct returns null for a type other than SINGLE or MULTIPLE, and then only the
		// label is shown.
		if (res != null) {
			linear.addView(res);
		}
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 生成表单 type=1 单选、type=2 多选
	 */
	@SuppressLint("NewApi")
	public View rowColProduct(View view, Context context, int type,
			final List<HashMap> addDate) {
		HorizontalScrollView hScrollView = null;

		if (addDate == null || "".equals(addDate)) {
			Log.v("错误提示--FormItemSelectButton--98", "数据为空");
			return hScrollView;
		}
		// 设置滚动条
		hScrollView = new HorizontalScrollView(context);
		hScrollView.setVerticalScrollBarEnabled(true);
		hScrollView.setHorizontalScrollBarEnabled(true);
		if (type == SINGLE) {// 单选
			RadioGroup radiogroup = new RadioGroup(context);
			radiogroup.setOrientation(LinearLayout.HORIZONTAL);
			radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Each radio's id equals its position, so checkedId indexes addDate
							// directly; e.g. choosing the second option (id 1) with key "A" and
							// value "7" sends "A," and "7,".
							dataCollect[itemNumber] = "";
							String keyTemp = addDate.get(checkedId).get("key")
									.toString()
									+ ",";
							String valueTemp = addDate.get(checkedId)
									.get("value").toString()
									+ ",";
							FlowUtil.dataCollectSelect(app.tmp, itemNumber,
									keyTemp, valueTemp);
							System.out.println("value----" + valueTemp);
						}
					});
			for (int j = 0; j < addDate.size(); j++) {
				RadioButton radio1 = new RadioButton(context);
				// Ids start at 0 and follow list order; the group listener relies on this to map
				// the checked id back to its option.
				radio1.setId(j);
				radio1.setText(addDate.get(j).get("key").toString());
				radio1.setTextColor(Color.parseColor("#706F6E"));
				radio1.setButtonDrawable(R.drawable.unit_dep_checkbox);// 此处可以用自定义的图片
				// Below API level 17 the button gets a 45-pixel left padding, from 17 on 5 pixels;
				// the right padding is 60 either way.
				if (Build.VERSION.SDK_INT < 17) {
					radio1.setPadding(45, 0, 60, 0);
				} else {
					radio1.setPadding(5, 0, 60, 0);
				}
				radio1.setBackgroundDrawable(null);
				radiogroup.addView(radio1);
			}
			hScrollView.addView(radiogroup);

		} else if (type == MULTIPLE) {// 多选
			// One entry per option, recreated on each call; entries stay null until their box is
			// clicked, and null counts as unchecked because only "true" is matched below.
			multipleButton = new String[addDate.size()];
			LinearLayout checkboxLayout = new LinearLayout(context);
			for (int j = 0; j < addDate.size(); j++) {
				final CheckBox checkBox = new CheckBox(context);
				// Id equals position, so v.getId() in the listener indexes both multipleButton and
				// addDate.
				checkBox.setId(j);
				checkBox.setText(addDate.get(j).get("key").toString());
				checkBox.setTextColor(Color.parseColor("#706F6E"));
				if (Build.VERSION.SDK_INT < 17) {
					checkBox.setPadding(45, 0, 60, 0);
				} else {
					checkBox.setPadding(5, 0, 60, 0);
				}
				checkBox.setButtonDrawable(R.drawable.unit_dep_checkbox);// 此处可以用自定义的图片
				checkBox.setBackgroundDrawable(null);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The listener rebuilds both strings from every box's recorded state, not
						// just the clicked one, so the result is the whole current selection in
						// list order. E.g. options A/1, B/2, C/3 with A and C ticked give keys
						// "A,C," and values "1,3,"; unticking all gives two empty strings.
						if (checkBox.isChecked()) {
							multipleButton[v.getId()] = "true";
						} else {
							multipleButton[v.getId()] = "false";
						}
						StringBuffer sb1 = new StringBuffer();
						StringBuffer sb2 = new StringBuffer();
						for (int i = 0; i < multipleButton.length; i++) {
							if ("true".equals(multipleButton[i])) {
								sb2.append(addDate.get(i).get("key")).append(
										",");
								sb1.append(addDate.get(i).get("value")).append(
										",");
							}
						}
						dataCollect[itemNumber] = "";
						String keyTemp = sb2.toString();
						String valueTemp = sb1.toString();
						FlowUtil.dataCollectSelect(app.tmp, itemNumber,
								keyTemp, valueTemp);

					}
				});
				checkboxLayout.addView(checkBox);
			}
			hScrollView.addView(checkboxLayout);

		} else {// 不生成表单
			hScrollView = null;
		}
		return hScrollView;
	}
}
