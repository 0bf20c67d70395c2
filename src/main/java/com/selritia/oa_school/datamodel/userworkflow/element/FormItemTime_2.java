/*
 * Builds an hour and minute entry made of two numeric text boxes for display types 204 and 206. It
 * keeps the item's entry in the application-wide dataCollect array in step with the boxes.
 * drawView picks the layout, applies any default value and shows the required marker from flag bit
 * 0x0001. Only then does it seed record from the boxes and attach a textWatcher to each. The
 * watchers cap input at three characters, check ranges and rewrite dataCollect as "hour:minute",
 * as an empty string, or as "null_error" for a required item that lacks either part.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

//时分
public class FormItemTime_2 extends UserFormItemBase {

	private UserFormItem item;
	private Context context;
	private View view;
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	/**
	 * Set in drawView from flag bit 0x0001 and read by afterTextChanged to choose the storage
	 * rule.
	 */
	private boolean isRequire = false;

	/**
	 * Hour and minute slots; a single space marks an empty box.
	 */
	private String[] record;
	private int flag;
	private EditText hour, min;

	private App app;
	private String[] dataCollect;
	private int itemNumber;
	private int displayType;

	private PopupWindow pop;

	private DateTimeAndTimeUtil dataDateTimeUtil;

	public FormItemTime_2(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();

	}

	public View drawView() {
		flag = item.getFlag();

		// 204 时分
		if (displayType == 204) {

			view = LayoutInflater
					.from(context)
					.inflate(R.layout.formitem_time_hm_1, null);

		}

		// 206 时分（短）
		else if (displayType == 206) {

			view = LayoutInflater.from(context).inflate(
					R.layout.formitem_time_hm_short_1, null);

		}

		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		hour = (EditText) view.findViewById(R.id.hour);
		min = (EditText) view.findViewById(R.id.min);

		// 限制输入类型，只能输入整数
		hour.setInputType(InputType.TYPE_CLASS_NUMBER);
		min.setInputType(InputType.TYPE_CLASS_NUMBER);

		tv1.setText(item.getName());
		//设置默认值
		if (!item.getDefaultValue().equals("")) {

			// keep trailing empty parts so an empty minute stays addressable
			String[] value = item.getDefaultValue().split(":", -1);

			// The part before ':' loses its first character and is then trimmed; for example, a
			// default of "x9:05" shows "9" and "05". An empty first part shows 0.
			if (value[0].equals("")) {

				hour.setText(0 + "");

			} else {

				String text = value[0].subSequence(1, value[0].length())
						.toString();
				hour.setText(text.trim());

			}

			if (!value[1].equals("")) {

				min.setText(value[1]);

			} else {

				min.setText(0 + "");

			}

			// The default goes straight into dataCollect, for example "9:05", without passing
			// through the required check.
			dataCollect[itemNumber] = hour.getText() + ":" + min.getText();

		}

		// Shows the required marker and marks the item as required for afterTextChanged.
		if ((flag & 0x0001) == 1) {
			tv_required.setVisibility(View.VISIBLE);
			isRequire = true;

		}

		// Filled from the boxes, so record holds any default text they show.
		record = new String[2];

		record[0] = hour.getText().length() > 0 ? hour.getText().toString() : " ";
		record[1] = min.getText().length() > 0 ? min.getText().toString() : " ";

		// Watchers are attached only after the default text is set, so filling the boxes above
		// does not run afterTextChanged.
		hour.addTextChangedListener(new textWatcher(hour));
		min.addTextChangedListener(new textWatcher(min));

		return view;
	}

	public String getValue() {
		return null;
	}

	// 输入框错误提示
	private void showError(String error, View view) {
		// Builds a new red popup under the given box on each call; pop keeps only the newest one,
		// and earlier popups are not dismissed here.
		TextView tv = new TextView(context);
		tv.setTextColor(Color.RED);
		tv.setText(error);
		pop = new PopupWindow(tv, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.showAsDropDown(view);

	}

	class textWatcher implements TextWatcher {
		/**
		 * Caps each box at three characters, so a parsed number is at most 999.
		 */
		private int maxLen = 3;
		private int len;
		private EditText et;
		private long num;

		public textWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			Editable editable = et.getText();
			len = editable.length();

			// Text longer than maxLen is cut down to maxLen. The nested setText re-runs the
			// watcher, which then finds the text short enough and stops.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				et.setText(newStr);
				editable = et.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

			}

		}

		@Override
		public void afterTextChanged(Editable s) {

			String content = s.toString();
			System.out.println("content--:" + content);

			boolean value;
			value = new ContentVerificationUtil().isInterger(content);
			// An emptied box resets its slot to blank and skips the range checks, because the
			// switch then runs on 0 and Android resource ids are never 0, so no case matches.
			boolean cleared = content.length() == 0;
			if (cleared) {
				record[et.getId() == R.id.hour ? 0 : 1] = " ";
			}
			if (value || cleared) {
				num = cleared ? 0 : Long.parseLong(content);
				switch (cleared ? 0 : et.getId()) {

				case R.id.hour:
					// Any non-negative hour of up to three digits is accepted; minutes must be 0
					// to 59.
					if (0 <= num) {
						record[0] = content;

					} else {
						showError("请输入整数", et);
						// Clearing the box re-enters afterTextChanged with empty content, which
						// takes the cleared path and stores the value again.
						et.setText("");
						record[0] = " ";
					}
					break;

				case R.id.min:
					if (0 <= num && num <= 59) {
						record[1] = content;
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}

					} else {
						showError("输入0到59之间的整数", et);
						et.setText("");
						record[1] = " ";
					}
					break;

				}

				// hasData needs both slots filled, while the optional branch below accepts either
				// one.
				boolean hasData = true;
				// 将输入的时间存放到dataCollect中，要判断两项是否都有数据。
				if (record[0].equals(" ") || record[1].equals(" ")) {
					hasData = false;
				}

				// 是必填
				if (isRequire) {
					// A required item is stored as "h:m" only when both parts are present; for
					// example, hour "7" with an empty minute gives "null_error".
					if (hasData) {
						dataCollect[itemNumber] = record[0] + ":" + record[1];
					} else {
						dataCollect[itemNumber] = "null_error";
					}
				}

				// 不必填
				if (!isRequire) {
					// 判断里面是否有数据
					if (record[0].equals(" ") && record[1].equals(" ")) {
						dataCollect[itemNumber] = "";
					} else {
						for (int i = 0; i < record.length; i++) {
							if (" ".equals(record[i])) {
								if (i == 0) {
									record[0] = "0";
								} else {
									record[i] = "00";
								}

							}
						}
						dataCollect[itemNumber] = record[0] + ":" + record[1];

					}

				}

			}

		}

	}

}
