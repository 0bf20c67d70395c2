/*
 * Hosts the workflow screen as three tabs, each running its own activity for apply, pending and
 * search. The tabs are tagged msg_recv, msg_send and msg_write. A group of radio buttons switches
 * between them: each button's checked event is mapped to a tag and passed to the CustomTabHost. On
 * each resume, the activity adds itself to a list held by the App object.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.util.ui.CustomTabHost;

import java.util.ArrayList;

/**
 * 工作流主界面，包含三个标签页
 */
public class WorkFlowActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	private ArrayList<View> listViews;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Intent mApplyIntent;
	private Intent mPendingIntent;
	private Intent mSerchIntent;
	private LocalActivityManager manager = null;
	private CustomTabHost mHost;
	private boolean noChangeTab = false;
	private int msgNum = 0;
	RadioGroup mRadioGroup;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow);

		
		System.out.println("com.selritia.oa_school.activity.userworkflow.WorkFlowActivity");
		app = (App) getApplicationContext();
		this.mApplyIntent = new Intent(this, WorkFlowApplyActivity.class);
		this.mPendingIntent = new Intent(this, WorkFlowPendingActivity.class);
		this.mSerchIntent = new Intent(this, WorkFlowSearchActivity.class);
		// Tabs are added before the radio listeners are set, because setCurrentTabByTag needs the
		// tags to exist.
		setupIntent();

		initRadios();
	}

	/*
	 * 初始化TabHost
	 */
	private void setupIntent() {
		this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		// Add order sets the tab indices, so the apply activity is the first tab and the one shown
		// initially.
		TabHost localTabHost = this.mHost;
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, this.mApplyIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, this.mPendingIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, this.mSerchIntent));
	}

	/*
	 * 设置监听事件
	 */
	private void initRadios() {

		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);

		((RadioButton) findViewById(R.id.mail_rb_recv))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write))
				.setOnCheckedChangeListener(this);
	}

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/*
	 * button监听事件，切换Tabhost
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs; the unchecked one in the group also fires,
		// with isChecked false, and is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_rb_recv:
				this.mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.mail_rb_send:
				this.mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.mail_rb_write:
				this.mHost.setCurrentTabByTag("msg_write");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The tag given here must match the strings used in onCheckedChanged, or the button will not
	 * find its tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	protected void onResume() {
		// Adds this activity on every resume, so repeated resumes add it to the list more than
		// once.
		app.aList.add(this);
		super.onResume();
	}

	/**
	 * Assigned in onCreate, which runs before onResume reads it.
	 */
	private App app;

}
