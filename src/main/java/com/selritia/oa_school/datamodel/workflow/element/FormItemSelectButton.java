/*
 * Renders a select form item as an inline group of buttons built from its option list. Each option
 * is a HashMap whose "key" is the label and whose "value" is the stored value. Display type 40
 * becomes a RadioGroup inside a HorizontalScrollView, type 41 becomes check boxes inside a
 * ScrollView, and any other type leaves the inflated row empty. Listeners write the chosen key or
 * value into the app-wide dataCollect array, at the index parsed from the row tag. For check
 * boxes, per-option flags in multipleButton are updated, and the whole selection is rebuilt as a
 * comma-joined string on each click.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.DropDownAndSelectionListUtil;

import java.util.HashMap;
import java.util.List;

/*
 * 单选按钮，多选框
 */
public class FormItemSelectButton extends FormItemBase {

	private FormItem item;
	private Context context;
	private View view;
	int index;
	/**
	 * Indexed by option position, each entry holds "true" or "false" after its box is clicked and
	 * null before. The array is replaced each time rowColProduct builds type 2.
	 */
	public String[] multipleButton;
	public String[] multipleList;
	public List single;
	private String[] dataCollect;
	private DropDownAndSelectionListUtil dataSelectUtil;

	public FormItemSelectButton(Context context, FormItem item) {
		FormItemSelectButton.this.context = context;
		FormItemSelectButton.this.item = item;
		App app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;

	}

	@Override
	public View drawView() {

		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_selectbutton, null);

		view.setTag("" + item.getNumber());
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear);
		// v stays null for any display type other than the two below, and then only the inflated
		// row is returned.
		View v = null;
		// 单选框的注意点，当行数很多时候，使用Scrollview
		if (item.getDisplayType() == FormItemBase.SELECT_CHECHBOXLIST_SINGLE) {
			// Type 1 builds radio buttons. horizontalCount only feeds the row count inside
			// rowColProduct, which the radio branch does not use.
			v = rowColProduct(view, context, 1, 2, item.getAddDate());
		}

		// 多选框的逻辑
		if (item.getDisplayType() == FormItemBase.SELECT_CHECHBOXLIST_MUTI) {
			v = rowColProduct(view, context, 2, 3, item.getAddDate());
		}

		if (v != null) {
			layout.addView(v);
		}
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/*
	 * 动态生成多行多列的CheckBox或RadioButton type=1代表radioButton小圆点单选框 type=2代表Checkbox方形多选框
	 * horizontalCount是每一行有多少列， 动态加载数据
	 */
	public View rowColProduct(final View view, Context context, int type,
			int horizontalCount, final List<HashMap> addDate) {
		// A non-null but empty list passes this check and yields an empty group instead of the
		// null returned at the end.
		if (addDate != null && !"".equals(addDate)) {
			int size = addDate.size();
			// This is the number of rows needed at horizontalCount per row: 7 options at 3 per row
			// give ceil(7 / 3.0) = 3.
			int vetiCount = (int) Math.ceil((float) size / horizontalCount);
			// Left padding in pixels is 15 × (density + 0.5). With density 2.0 this gives (int)(15
			// × 2.5) = 37.
			int lrPadding = (int) (15.0 * (context.getResources()
					.getDisplayMetrics().density + 0.5));

			LinearLayout layout = null;
			FrameLayout getView = null;
			if (type == 1) {
				getView = new HorizontalScrollView(context);// 外面布局，水平滚动条
				getView.setVerticalScrollBarEnabled(true);
				getView.setHorizontalScrollBarEnabled(true);

				final RadioGroup radioGroup = new RadioGroup(context);
				radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						System.out.println("---checkedId--"+checkedId+"--"+addDate.get(checkedId).toString());
						System.out.println("item.getInputType()----------------------------------"+item.getInputType());
						// checkedId equals the option's list position because of setId(j) below.
						// INPUTTYPE_INT stores that option's "value", and any other input type
						// stores its "key" label.
						if (item.getInputType() == FormItemBase.INPUTTYPE_INT) {
							final String value = addDate.get(checkedId)
									.get("value").toString();
							dataCollect[Integer.parseInt((String) view.getTag())] = value;
						} else {
							final String text = addDate.get(checkedId)
									.get("key").toString();
							dataCollect[Integer.parseInt((String) view.getTag())] = text;
						}

					}
				});
				
				// Fifteen or more options stack vertically, while fewer are laid out in a single
				// horizontal line that the HorizontalScrollView can scroll.
				if (addDate.size() >= 15) {
					radioGroup.setOrientation(RadioGroup.VERTICAL);
				} else {
					radioGroup.setOrientation(RadioGroup.HORIZONTAL);
				}
				for (int j = 0; j < addDate.size(); j++) {
					RadioButton radioButton = new RadioButton(context);
					// onCheckedChanged relies on this id equalling position j to look up
					// addDate.get(checkedId).
					radioButton.setId(j);
					radioButton.setText(addDate.get(j).get("key").toString());
					radioButton.setTextColor(Color.RED);
					radioButton
							.setButtonDrawable(R.drawable.unit_dep_checkbox);
					radioButton
							.setPadding(lrPadding, 0, 20, 0);
					radioGroup.addView(radioButton);
				}

				getView.addView(radioGroup);
				// 存值，解析数据都在OnCheckedChangeListener里
			} else if (type == 2) {
				getView = new ScrollView(context);// 外面布局，垂直滚动条
				// Entries stay null until their box is clicked, and the "true".equals test below
				// treats null as unchecked.
				multipleButton = new String[addDate.size()];
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				int m = 0;
				for (int i = 1; i <= vetiCount; i++) {
					LinearLayout linearLayout = new LinearLayout(context);
					linearLayout.setId(i - 1);
					
					while (m < addDate.size()) {
						final CheckBox checkBox = new CheckBox(context);
						// The click listener uses the id m as the option index for
						// multipleButton[v.getId()].
						checkBox.setId(m);
						checkBox.setText(addDate.get(m).get("key").toString());
						checkBox.setTextColor(Color.RED);
						checkBox.setPadding(lrPadding, 0, 20, 0);
						checkBox.setButtonDrawable(R.drawable.unit_dep_checkbox);
						checkBox.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (checkBox.isChecked()) {
									System.out.println("v.getId()--"+v.getId());
									multipleButton[v.getId()] = "true";// 标记
								} else {
									multipleButton[v.getId()] = "false";// 标记
								}

								// bf gathers "value" entries and bf2 gathers "key" labels, each
								// followed by a comma, in option order.
								StringBuffer bf = new StringBuffer();
								StringBuffer bf2 = new StringBuffer();
								for (int i = 0; i < multipleButton.length; i++) {
									if ("true".equals(multipleButton[i])) {
										String value = addDate.get(i).get("value")
												+ ",";
										bf.append(value);
										
										String text = addDate.get(i).get("key").toString()+ ",";
										bf2.append(text);
									}
								}

								// Input type 1 stores the joined values without the trailing
								// comma: checking options a and c turns "a,c," into "a,c". With
								// nothing checked the length minus 1 is -1, which is clamped to 0
								// and gives "".
								if (item.getInputType() == 1) {
									int number = bf.toString().length() - 1;
									if (number < 0) {
										number = 0;
									}
									String text = bf.substring(0, number);

									dataCollect[Integer
											.parseInt((String) view.getTag())] = text;

								}

								// INPUTTYPE_INT stores the joined labels, trimmed the same way.
								if (item.getInputType() == FormItemBase.INPUTTYPE_INT) {
									int number = bf2.toString().length() - 1;
									if (number < 0) {
										number = 0;
									}
									String value = bf2.substring(0, number);
									dataCollect[Integer
											.parseInt((String) view.getTag())] = value;
								}
							}
						});
						
						linearLayout.addView(checkBox);
						m++;
					}
					
				
					layout.addView(linearLayout);
				}
				getView.addView(layout);

			} else {
				// Any type other than 1 or 2 returns null, and drawView then adds nothing.
				getView = null;
			}
			return getView;
		}
		// A null option list is only logged, and the caller receives null.
		Log.v("错误提示--FormItemSelectButton--98", "数据为空");
		return null;
	}
}
