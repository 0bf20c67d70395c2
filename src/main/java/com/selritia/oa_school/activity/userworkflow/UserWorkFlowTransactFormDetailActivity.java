package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 全屏查看表单：显示办理界面传来的表单内容（extra "content"，HTML）
 */
public class UserWorkFlowTransactFormDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_transact_formdetail);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", "");
	}
}
