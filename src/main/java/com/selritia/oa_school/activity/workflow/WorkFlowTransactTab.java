/*
 * Hosts two tabs for one workflow item, a details tab and a processing tab, each backed by its own
 * activity started from an Intent built here. The string ids from the caller are parsed once and
 * passed on as long extras. Two radio buttons switch the TabHost by tag in place of the host's own
 * indicators.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;

/**
 * 流程详细：流程信息与办理过程两个选项卡。待办、查询列表传来的编号是字符串，这里转为 long 交给两个选项卡。
 */
public class WorkFlowTransactTab extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	private Intent mContentIntent;
	private Intent mProcessIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_detail_tab);
		TopBar topBar = new TopBar(this);
		topBar.bindData();

		Intent intentPrev = getIntent();
		// Long.parseLong throws NumberFormatException when "flowId" or "nodeId" is missing or not
		// numeric, so callers must always send both as digit strings.
		long flowId = Long.parseLong(intentPrev.getStringExtra("flowId"));
		long nodeId = Long.parseLong(intentPrev.getStringExtra("nodeId"));
		String title = intentPrev.getStringExtra("title");
		int type = intentPrev.getIntExtra("type", 0);

		mContentIntent = new Intent(this, WorkFlowTransactInfoActivity.class);
		mContentIntent.putExtra("flowId", flowId);
		mContentIntent.putExtra("nodeId", nodeId);
		mContentIntent.putExtra("title", title);
		mContentIntent.putExtra("type", type);
		mContentIntent.putExtra("formType", intentPrev.getStringExtra("formType"));

		// The process tab gets only flowId, title and type. nodeId and formType go to the details
		// tab alone.
		mProcessIntent = new Intent(this, WorkFlowTransactProcessActivity.class);
		mProcessIntent.putExtra("flowId", flowId);
		mProcessIntent.putExtra("title", title);
		mProcessIntent.putExtra("type", type);

		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb4)).setOnCheckedChangeListener(this);
		// mHost must be assigned before buildTabSpec runs, because that method builds its specs
		// from it.
		mHost = getTabHost();
		mHost.addTab(buildTabSpec("flow_detail", R.string.message_recv, R.drawable.addd, mContentIntent));
		mHost.addTab(buildTabSpec("flow_process", R.string.message_process, R.drawable.tab_button_bg, mProcessIntent));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also calls back, with isChecked false. Ignoring that call
		// leaves one tab switch per change.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.dispatch_detail_tab_rb1:
				// These tags must match the ones passed to buildTabSpec in onCreate, or
				// setCurrentTabByTag finds no tab.
				mHost.setCurrentTabByTag("flow_detail");
				break;
			case R.id.dispatch_detail_tab_rb4:
				mHost.setCurrentTabByTag("flow_process");
				break;
			}
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
}
