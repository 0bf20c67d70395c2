/*
 * Shows an HTML form full screen. The string extra "content" is loaded into a WebView taken from a
 * separately inflated layout, and that view is then added into the LinearLayout of this screen's
 * own layout.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selritia.oa_school.R;

/**
 * 表单全屏显示：显示传来的表单内容（HTML）
 */
public class WorkFlowTransactFormDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_transact_formdetail);
		View v = LayoutInflater.from(this).inflate(R.layout.webview, null);
		WebView webView = (WebView) v.findViewById(R.id.wevView_content);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", "");
		((LinearLayout) findViewById(R.id.workflow_transact_formdetail)).addView(v);
	}
}
