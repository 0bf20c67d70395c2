/*
 * Validates an EditText when it loses focus. Two checks can run: a numeric range set by setRange
 * and a content rule set by setContentCheck, each only once it has been configured. A failing
 * check shows an error on the field and clears it. Rule numbers 0 to 6 select both a
 * ContentVerificationUtil validator and the keyboard input type, so the keyboard type only changes
 * after the first focus loss.
 */
package com.selritia.oa_school.util.workflow;

import android.text.InputType;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

/**
 * 文本框失去焦点时检查输入的范围和内容
 */
public class FocusChange implements OnFocusChangeListener {
	private EditText et;
	/**
	 * Both bounds stay 0 until setRange parses them, which keeps the range check off because it
	 * needs max > min.
	 */
	private double max = 0;
	private double min = 0;
	/**
	 * -1 means no content rule has been set.
	 */
	private int checkType = -1;
	private String str;

	public FocusChange(EditText et) {
		this.et = et;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			System.out.println("max--" + max);
			System.out.println("min--" + min);
			System.out.println("checkType--" + checkType);
			System.out.println("et.getText--" + et.getText().toString());
			// The range applies only when max exceeds min and min is not negative; setRange("10",
			// "0") turns it on.
			if (max > min && min >= 0) {
				// This runs before the content check, so text cleared here reaches that check as
				// an empty string.
				checkRange(max, min);
			}
			if (checkType != -1) {
				// The content check tests the current text of the field.
				checkContent(checkType, et.getText().toString());
			}
		}
	}

	/**
	 * 设置检查的范围
	 * @param max 最大的值
	 * @param min 最小值
	 */
	public void setRange(String max, String min) {
		// A bound that is not a floating-point string is ignored and the earlier value is kept.
		boolean value_1 = new ContentVerificationUtil().isFloatingpoint(max);
		if (value_1) {
			this.max = Double.parseDouble(max);
		}
		boolean value_2 = new ContentVerificationUtil().isFloatingpoint(min);
		if (value_2) {
			this.min = Double.parseDouble(min);
		}

	}

	/**
	 * 设置检查类型
	 * @param checkType 检查的类型
	 * @param str
	 */
	public void setContentCheck(int checkType, String str) {
		this.checkType = checkType;
		this.str = str;
	}

	/**
	 * 检查数字范围
	 * @param max
	 * @param min
	 */
	private void checkRange(double max, double min) {
		String errorMessge = "请输入" + min + "到" + max + "的值";
		try {
			// Empty text passes the range check untouched.
			if (!"".equals(et.getText().toString())) {
				boolean value = new ContentVerificationUtil()
						.isFloatingpoint(et.getText().toString());
				if (value) {
					float digital = Float
							.parseFloat(et.getText().toString());
					// Bounds are inclusive: with 0 to 10, both 0 and 10 are kept and 10.5 is
					// cleared.
					if (!(min <= digital && digital <= max)) {
						et.setError(errorMessge);
						et.setText("");
					}
				} else {
					// Text that is not a number is cleared regardless of the range.
					et.setError("请输入数字");
					et.setText("");
				}

			}
		} catch (Exception e) {
		}

	}

	/**
	 * 按检查类型检查输入内容并设置键盘类型，不符合时显示错误并清空文本框
	 */
	private void checkContent(int checkType, String str) {
		// value starts false, so a type outside 0 to 6, such as 7, fails with an empty error and
		// clears the field.
		boolean value = false;
		String err = "";
		// 不检查内容
		if (checkType == 0) {
			value = true;
			et.setInputType(InputType.TYPE_CLASS_TEXT);// 让软件盘可以输入文字

		}
		// 如果要求为字母数字下划线,字母开头检查
		if (checkType == 1) {
			value = new ContentVerificationUtil().isCharLine(str);
			err = "字母数字下划线,字母开头";
			et.setInputType(InputType.TYPE_CLASS_TEXT);

		}
		// 如果为整数判断
		if (checkType == 2) {
			value = new ContentVerificationUtil().isInterger(str);
			err = "整数格式不正确";
			et.setInputType(InputType.TYPE_CLASS_NUMBER);

		}
		// 如果为数字判断
		if (checkType == 3) {
			System.out.println("数字格式不正确---------:" + value);
			value = new ContentVerificationUtil().isFloatingpoint(str);
			err = "数字格式不正确";
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		}
		// 如果为地址URL判断
		if (checkType == 4) {
			value = new ContentVerificationUtil().isURL(str);
			err = "地址不正确";
			et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

		}
		// 如果为域名URL判断
		if (checkType == 6) {
			value = new ContentVerificationUtil().isDomainName(str);
			err = "域名格式不正确";
			et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

		}
		// 如果为电子邮件判断
		if (checkType == 5) {
			value = new ContentVerificationUtil().isEmail(str);
			err = "邮件格式不正确";
			et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		}
		if (!value) {
			et.setError(err);
			et.setText("");
		}
	}

}
