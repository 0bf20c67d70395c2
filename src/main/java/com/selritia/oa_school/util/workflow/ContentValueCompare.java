/*
 * Validates an EditText as a bounded integer when it loses focus, used as its focus listener. If
 * the entered integer lies outside the minimum and maximum, it shows the error message and clears
 * the field. Empty or non-numeric text is left as it is.
 */
package com.selritia.oa_school.util.workflow;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * 注册失去焦点事件
 * 失去焦点时检查输入的整数是否在最小值与最大值之间，
 * 超出范围则提示错误并清空输入
 *
 */
public class ContentValueCompare implements View.OnFocusChangeListener {
	private EditText et ;
	private int maxValue;
	private int minValue;
	private String errorMessge;
	
	/**
	 * 构造方法
	 * @param base editText对象
	 * @param maxValue 数字最大值
	 * @param minValue 数字最小值
	 * @param errorMessge 错误消息提示
	 */
	public ContentValueCompare(EditText base,int maxValue,int minValue,String errorMessge){
		this.et = base;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.errorMessge = errorMessge;
	}
	/**
	 * 
	 * @param maxValue 最大值
	 * @param minValue 最小值
	 */
	public ContentValueCompare(int maxValue,int minValue){
		this.maxValue = maxValue;
		this.minValue = minValue;
		// Second constructor leaves et null, so onFocusChange must take the field from the view it
		// is attached to.
		this.errorMessge ="请输入"+minValue+"到"+maxValue+"的值";
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Prefers the EditText given to the constructor and otherwise uses the focused view
		// itself.
		EditText et = this.et != null ? this.et : (v instanceof EditText ? (EditText) v : null);
		try {
			if(!hasFocus){
				if(!"".equals(et.getText().toString())){
					int digital = Integer.parseInt(et.getText().toString());
					// When minValue >= maxValue no range check is made and any value is kept; for
					// example bounds 5 and 5 never reject.
					if(minValue>=maxValue){
						Log.v("错误提示--比较大小", "极值错误");
					}else if(minValue<=digital &&digital<=maxValue){

					}else{
						// Example with min 1 and max 10: input "12" fails both comparisons, so the
						// error is shown and the text cleared.
						et.setError(errorMessge);
						et.setText("");
					}
				}

			}
		} catch (Exception e) {
			// Non-numeric text such as "abc" makes parseInt throw, so the text is kept and only a
			// log line is written.
			Log.v("错误提示--比较大小", "String 转  int 错误");
		}

	}


}
