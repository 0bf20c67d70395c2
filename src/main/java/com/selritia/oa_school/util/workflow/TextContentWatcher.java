/*
 * TextWatcher for a form EditText that checks the input as it changes and stores the current value
 * in a shared string array. Callers set it up first with setCharLength, setRange, setContentCheck
 * and setRequired. onTextChanged enforces the length limit. afterTextChanged checks the numeric
 * range, then the content rule, then stores the text. setRequired must run before the first text
 * change, because the store step writes into dataCollect every time.
 */
package com.selritia.oa_school.util.workflow;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.selritia.oa_school.datamodel.userworkflow.element.UserFormItemBase;

/**
 * 文本框监听
 */
public class TextContentWatcher implements TextWatcher {

	private EditText et;
	/**
	 * 0 means no length limit.
	 */
	private int length = 0;
	/**
	 * The range check runs only when max > min >= 0, so leaving both at 0 turns it off.
	 */
	private double min = 0;
	private double max = 0;
	/**
	 * -1 turns the content check off.
	 */
	private int checkType = -1;
	private String str;
	/*
	 * 必填
	 */
	private String[] dataCollect;
	/**
	 * Index in dataCollect where this field's value is written.
	 */
	private int flag;
	private int index;
	/**
	 * 1 marks the field as required.
	 */
	private int isRequired;
	private UserFormItemBase userFormItemBase;
	
	

	public TextContentWatcher(EditText et) {
		super();
		this.et = et;
	}

	/**
	 * This constructor is needed for content types 2 and 3, which write isOk on the form item.
	 */
	public TextContentWatcher(EditText et, UserFormItemBase ufi) {
		super();
		this.et = et;
		userFormItemBase = ufi;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 检查长度
		if (length > 0) {
			checkLength(length);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Overwrites the str given to setContentCheck, so the check always sees the current text.
		str = "" + et.getText();

		/* 对最大值先进行判断 */
		if (max > min && min >= 0)
			checkRange(max, min);
		// 检查输入的内容是否符合规则
		if (checkType != -1)
			checkContent(checkType, str);
		/*
		 * 是否必填: flag 表示存到数组的哪个下标
		 */
		required(et.getText());		
	}

	/**
	 * 是否必填
	 */
	public void setRequired(String[] dataCollect, String flag, int isRequired) {
		// flag must be a decimal integer string; anything else makes parseInt throw.
		this.flag = Integer.parseInt(flag);
		this.dataCollect = dataCollect;
		this.index = 0;
		this.isRequired = isRequired;
		
	}

	/**
	 * 设置字符长度
	 */
	public void setCharLength(int length) {
		this.length = length;
	}

	/**
	 * 设置范围
	 */
	public void setRange(String max, String min) {
		// A bound is taken only if ContentVerificationUtil.isFloatingpoint accepts it; otherwise
		// it stays at its previous value. setRange("100", "0") gives max 100 and min 0, which
		// turns the range check on.
		boolean value;
		value = new ContentVerificationUtil().isFloatingpoint(max);
		if (value)
			this.max = Double.parseDouble(max);
		value = new ContentVerificationUtil().isFloatingpoint(min);
		if (value)
			this.min = Double.parseDouble(min);
	}

	/**
	 * 设置内容验证类型
	 */
	public void setContentCheck(int checkType, String str) {
		this.checkType = checkType;
		this.str = str;
	}

	/**
	 * 必填
	 */
	private void required(CharSequence s) {
		
		// For a required field, empty or whitespace-only text is stored as the marker
		// "null_error". Any other text is stored as typed, without trimming.
		if(isRequired == 1){
			if (s.toString() == null || s.toString().trim().length() == 0) {
				System.out.println("空字符");
				dataCollect[this.flag] = "null_error";
			}
			else {
				System.out.println("动态输入字符");
				dataCollect[this.flag] = s.toString(); 
			}
		}
		else{
			dataCollect[this.flag] = s.toString(); 
		}
	}
	
	/**
	 * 检测长度
	 */
	private void checkLength(int maxLen) {
		// Text longer than maxLen is cut to its first maxLen characters and the cursor is clamped
		// to the new end. With maxLen 5, "abcdefg" with the cursor at 7 becomes "abcde" with the
		// cursor at 5.
		Editable editable = et.getText();
		int len = editable.length();
		if (len > maxLen) {
			et.setError("输入内容过长,最多输入" + maxLen + "个字符");
			et.setText("");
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

	/**
	 * 校验输入的内容是否为数字
	 * 
	 * @param cs
	 * @return
	 */
	private boolean checkValue(String cs) {
		// Accepts only digits and '.', so "-3" fails. A string such as "1.2.3" passes here but
		// fails in parseFloat.
		String currs = "0123456789.";
		for (int i = 0; i < cs.length(); i++) {
			if (!currs.contains("" + cs.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * 检查控件输入内容是否在范围内
	 * 
	 * @param max
	 *            最大值
	 * @param min
	 *            最小值
	 */
	private void checkRange(double max, double min) {
		// Empty text is skipped. Text that is out of range, or not made of digits, is cleared with
		// an error. With range 0–100, "150" is cleared and the message reads "请输入0.0到100.0的值". A
		// parse failure is caught and leaves the text unchanged.
		float digital = 0;
		boolean value;
		String errorMessge = "请输入" + min + "到" + max + "的值";

		try {
			if (!"".equals(et.getText().toString())) {
				Log.d("relogin",
						"et.getText().toString()---" + et.getText().toString());
				value = checkValue(et.getText().toString());
				if (value) {
					digital = Float.parseFloat(et.getText().toString());
					if (!(min <= digital && digital <= max)) {
						et.setError(errorMessge);
						et.setText("");
					}
				} else {
					et.setError("请输入数字");
					et.setText("");	
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 检查是否符合需求
	 * 
	 * @param checkType
	 *            验证类型
	 * @param str
	 *            需要验证的内容
	 */
	private void checkContent(int checkType, String str) {
		// Type 0 always passes. A type outside 0–6 leaves value false and err empty, so an empty
		// error is set. Types 2 and 3 need the form item from the two-argument constructor.
		boolean value = false;
		String err = "";
		if (checkType == 0)
			value = true;
		/* 字母数字下划线,字母开头 */
		if (checkType == 1) {
			value = new ContentVerificationUtil().isCharLine(str);
			err = "字母数字下划线,字母开头";
		}
		/* 整数 */
		if (checkType == 2) {
			value = new ContentVerificationUtil().isInterger(str);
			err = "整数格式不正确";		
			userFormItemBase.isOk = value;
		}
		/* 只能是数字 */
		if (checkType == 3) {
			value = new ContentVerificationUtil().isDigital(str);
			err = "数字格式不正确";
			userFormItemBase.isOk = value;
		}
		/* 地址 */
		if (checkType == 4) {
			value = new ContentVerificationUtil().isURL(str);
			err = "地址不正确";
		}
		/* 域名 */
		if(checkType == 6){
			value = new ContentVerificationUtil().isDomainName(str);
			err = "域名格式不正确";
		}
		/* 邮箱 */
		if (checkType == 5) {
			value = new ContentVerificationUtil().isEmail(str);
			err = "邮件格式不正确";
		}
		if (!value)
			et.setError("" + err);
	}
}
