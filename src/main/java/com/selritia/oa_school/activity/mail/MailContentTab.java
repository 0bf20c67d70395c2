/*
 * Registers itself with ActivityOperate's app manager when created and otherwise keeps plain
 * TabActivity behavior; its checked-change callback does nothing.
 */
package com.selritia.oa_school.activity.mail;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 邮件内容Tab 
 * 
 * 
 */
public class MailContentTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

}
