/*
 * A title-less settings screen opened from the widget. It registers itself with the shared
 * ActivityOperate manager, then shows widget_options_layout.
 */
package com.selritia.oa_school.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 挂件设置界面（挂件上的设置按钮打开）
 */
public class WidgetOptionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.widget_options_layout);
	}
}
