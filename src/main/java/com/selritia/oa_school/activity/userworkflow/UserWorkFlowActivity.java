/*
 * Hosts three child activities (apply, pending, search) as tabs of a TabActivity and switches them
 * from a radio group rather than from the tab indicators. onCreate registers the screen with
 * ActivityOperate and starts a thread that loads system configuration into Global. It then builds
 * the tabs, jumps to the pending tab if asked to, and attaches the radio listeners.
 * onCheckedChanged maps each radio button to a tab tag.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.common.Common;
import com.selritia.oa_school.service.common.CommonService;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;

/****
 * 我的事务
 *
 */
public class UserWorkFlowActivity extends TabActivity implements OnCheckedChangeListener, OnTabChangeListener {
	private LocalActivityManager manager = null;
	private boolean noChangeTab = false;
	private int msgNum = 0;
	private CustomTabHost mHost;
	private TabHost localTabHost;
	private ArrayList<View> listViews;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private App app;
	private Intent mPendingIntent;
	private Intent mSerchIntent;
	private Intent mApplyIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow);
		System.out.println("com.selritia.oa_school.activity.userworkflow.UserWorkFlowActivity");
		app = (App) getApplicationContext();
		mApplyIntent = new Intent(this, UserWorkFlowApplyActivity.class);
		mPendingIntent = new Intent(this, UserWorkFlowPendingActivity.class);
		mSerchIntent = new Intent(this, UserWorkFlowSearchActivity.class);
		// 查询页的月份列表按系统启用时间和数据周期生成
		final CommonService commonService = new CommonService(this);
		// Runs alongside tab setup, and nothing here waits for it. If the service returns null,
		// Global keeps whatever values it already had.
		new Thread() {
			public void run() {
				Common common = commonService.getSystemConfiguration(6);
				if (common != null) {
					Global.systemStartTime = common.getSystemStartTime();
					Global.dataCycle = common.getDataCycle();
				}
			}
		}.start();
		// The "num" extra wins when present; otherwise "index" is used, defaulting to 0.
		int index = getIntent().getIntExtra("num",getIntent().getIntExtra("index",0));
		setupIntent(index);
		initRadios();

	}

	/**
	 * 加入多个TabSpec等级列表.
	 */
	private void setupIntent(int index) {
		mHost = (CustomTabHost)findViewById(android.R.id.tabhost);
		localTabHost = mHost;
		// onCheckedChanged switches on these tags. "msg_recv" holds the apply activity, "msg_send"
		// the pending one and "msg_write" the search one.
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv, R.drawable.addd, mApplyIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send, R.drawable.mail_write, mPendingIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write, R.drawable.tab_button_bg, mSerchIntent));
		
		System.out.println("index----"+index);
		
		// Any nonzero index, for example 3, opens tab 1 (pending) and checks the matching radio
		// button by hand. An index of 0 leaves tab 0 showing.
		if(index != 0){
			localTabHost.setCurrentTab(1);
			((RadioButton)findViewById(R.id.mail_rb_recv)).setChecked(false);
			((RadioButton)findViewById(R.id.mail_rb_send)).setChecked(true);
			((RadioButton)findViewById(R.id.mail_rb_write)).setChecked(false);
		}
	}

	/**
	 * 初始化页签的单选按钮的监听事件.
	 */
	private void initRadios() {
		mRadioGroup = (RadioGroup)findViewById(R.id.mail_rb);
		/** group相同时只能其中一个可以被选中 */
		((RadioButton)findViewById(R.id.mail_rb_recv)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mail_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mail_rb_write)).setOnCheckedChangeListener(this);
	}

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button turning on acts, so the uncheck callback from the previously checked
		// sibling does not switch tabs a second time.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;

			case R.id.mail_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			case R.id.mail_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			}
		}
	}

	public void onTabChanged(String tag) {
	}

	/**
	 * 建立每个TabSpec页签
	 * @param tag       页签表识
	 * @param resLabel  标签文字资源
	 * @param resIcon   图标
	 * @param content   点击后打开的窗口
	 * @return 生成的页签规格
	 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// The label and icon come from resources, and the intent becomes the tab's content
		// activity.
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	RadioGroup mRadioGroup;

	protected void onResume() {
		// Adds this activity to app.aList on every resume, before the superclass call.
		app.aList.add(this);
		super.onResume();
	}

}
