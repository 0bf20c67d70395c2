/*
 * When the field loses focus, validates an EditText's text against the rule chosen at construction
 * and sets the field's keyboard type to match. A failing value shows an error and clears the
 * field. Rule numbers map to ContentVerificationUtil checks as in FocusChange, except that rule 3
 * uses isDigital rather than isFloatingpoint.
 */
package com.selritia.oa_school.util.workflow;

import android.text.InputType;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

public class OnMyFocusChangeListener implements OnFocusChangeListener {
	private int CheckType;
	private String str;
	
	/**
	 * The check type is fixed at construction; the field's current text is checked on focus loss.
	 */
	public OnMyFocusChangeListener(int checktype,String str){
		this.CheckType = checktype;
		this.str = str;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus){
			// The cast throws ClassCastException if the listener is attached to a view that is not
			// an EditText.
			EditText et = (EditText)v;
			// This local shadows the str field, so the check always uses the text read from the
			// view.
			String str = et.getText().toString();
			// value starts false, so a type outside 0 to 6 fails with an empty error and clears
			// the field.
			boolean value = false;
			String err = "";
			// 不检查内容
			if(CheckType == 0){
				value = true;
					et.setInputType(InputType.TYPE_CLASS_TEXT);// 让软件盘可以输入文字

			}
			// 如果要求为字母数字下划线,字母开头检查
			if(CheckType == 1){
				value = new ContentVerificationUtil().isCharLine(str);
				err = "字母数字下划线,字母开头";
				et.setInputType(InputType.TYPE_CLASS_TEXT);
				
			}
			// 如果为整数判断
			if(CheckType == 2){
					value = new ContentVerificationUtil().isInterger(str);
					err = "整数格式不正确";
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
				
			}
			// 如果为数字判断
			if(CheckType == 3){
					value = new ContentVerificationUtil().isDigital(str);
					err = "数字格式不正确";
						et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				
			}
			// 如果为地址URL判断
			if(CheckType == 4){
					value = new ContentVerificationUtil().isURL(str);
					err = "地址不正确";
						et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
				
			}
			// 如果为域名URL判断
			if(CheckType == 6){
				value = new ContentVerificationUtil().isDomainName(str);
				err = "域名格式不正确";
					et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			
		}
			// 如果为电子邮件判断
			if(CheckType == 5){
					value = new ContentVerificationUtil().isEmail(str);
					err = "邮件格式不正确";
						et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				
			}
			// Clearing the text makes the field empty after any failed check, and the error is set
			// on it first.
			if(!value){
				 et.setError(err);
				 et.setText("");
			}
		}
	}

}
