/*
 * TextWatcher that enforces a maximum length on one EditText.
 */
package com.selritia.oa_school.util.workflow;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 动态创建表单
 * 文本框内容长度限制：超出字段长度时提示并截去多出的字符
 */
public class ContentValueLength implements TextWatcher {
	private int fieldLength;
	private EditText et;

	/**
	 * @param fieldLength 字段长度（最多字符数，0 为不限）
	 * @param et 要限制的文本框
	 */
	public ContentValueLength(int fieldLength, EditText et) {
		this.fieldLength = fieldLength;
		this.et = et;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With fieldLength 10, pasting 12 characters keeps the first 10, puts the cursor at the
		// end and shows the error. setText runs this watcher again, but the new length no longer
		// exceeds the limit, so it stops there.
		if (fieldLength > 0 && s.length() > fieldLength) {
			et.setText(s.toString().substring(0, fieldLength));
			Selection.setSelection(et.getText(), fieldLength);
			et.setError("输入内容过长,最多输入" + fieldLength + "个字符");
		}
	}
}
