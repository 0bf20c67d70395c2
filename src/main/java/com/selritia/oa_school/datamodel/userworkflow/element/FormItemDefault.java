/*
 * Stands in for form items with no visual form. drawView returns a bare View set to GONE, so the
 * row takes no space, and this class writes nothing to the shared data.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.view.View;

import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;

/**
 * 默认视图（不显示）
 */

public class FormItemDefault extends UserFormItemBase {

	private Context context;
	private UserFormItem item;

	public FormItemDefault(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;

	}

	@Override
	public View drawView() {
		View view = new View(context);
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	
}
