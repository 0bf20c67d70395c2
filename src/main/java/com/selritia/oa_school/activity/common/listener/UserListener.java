/*
 * Click listener that opens UserSelectActivity with the selection mode, the phone-number
 * requirement and the return option as extras named flag, isNeedPhone and option. It calls
 * startActivity rather than startActivityForResult, so nothing returns through onActivityResult.
 */
package com.selritia.oa_school.activity.common.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selritia.oa_school.activity.user.UserSelectActivity;

/**
 * 点击后打开人员选择，结果放在 Variable.userList
 */
public class UserListener implements View.OnClickListener {
	private final Activity activity;
	private final int flag;
	private final boolean isNeedPhone;
	private final int option;

	/**
	 * @param flag 1 单选，0 多选
	 * @param isNeedPhone 是否需要手机号
	 * @param option 返回方式
	 */
	public UserListener(Activity activity, int flag, boolean isNeedPhone, int option) {
		this.activity = activity;
		this.flag = flag;
		this.isNeedPhone = isNeedPhone;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserSelectActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("isNeedPhone", isNeedPhone);
		intent.putExtra("option", option);
		activity.startActivity(intent);
	}
}
