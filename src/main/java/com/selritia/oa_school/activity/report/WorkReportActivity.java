/*
 * Tab container hosting three child activities: writing a summary, the sent list and the received
 * list. Three radio buttons switch between the tabs by tag. The required "num" extra opens the
 * received tab when it is non-zero.
 */
package com.selritia.oa_school.activity.report;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class WorkReportActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	private CustomTabHost mHost;

	private Intent mWriteIntent; // 写日志

	private Intent mSendIntent; // 已发箱日志

	private Intent mRecvIntent; // 收到的日志

	private int currentTabID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(this);

		setContentView(R.layout.report);

		mWriteIntent = new Intent(this, ReportWriteActivity.class);
		mSendIntent = new Intent(this, ReportSendListActivity.class);
		mRecvIntent = new Intent(this, ReportReceiveListActivity.class);
		initRadios();
		setupIntent();

	}

	/**
	 * 初始化点击事件（3个）
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_write))
				.setOnCheckedChangeListener(this);

		((RadioButton) findViewById(R.id.message_rb_send))
				.setOnCheckedChangeListener(this);

		((RadioButton) findViewById(R.id.message_rb_recv))
				.setOnCheckedChangeListener(this);

	}

	/**
	 * 创建三个标签页，按传入的num决定是否切到收到的日志
	 */
	private void setupIntent() {
		this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);

		TabHost localTabHost = this.mHost;

		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));

		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));
		// getExtras() and a "num" Integer must be present in the launching intent; a non-zero
		// value opens tab 2 (received) and updates the radio buttons to match.
		int num = (Integer) getIntent().getExtras().get("num");
		if (num != 0) {
			localTabHost.setCurrentTab(2);
			((RadioButton) findViewById(R.id.message_rb_write))
					.setChecked(false);
			((RadioButton) findViewById(R.id.message_rb_recv)).setChecked(true);
		}

	}

	/**
	 * 选择事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// mHost is null until setupIntent runs; building the tabs here lets a check change
			// that arrives earlier still switch tabs.
			if (this.mHost == null)
				setupIntent();

			switch (buttonView.getId()) {
			case R.id.message_rb_send:
				mSendIntent.setFlags(1);
				this.mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.message_rb_write:
				this.mHost.setCurrentTabByTag("msg_write");
				break;
			case R.id.message_rb_recv:
				this.mHost.setCurrentTabByTag("msg_recv");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The tag given here must match the strings used in setCurrentTabByTag, otherwise the radio
	 * buttons cannot reach that tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
