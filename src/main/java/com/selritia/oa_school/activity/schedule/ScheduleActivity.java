/*
 * Shows a two-tab schedule screen: one tab hosts the schedule list activity and the other the add
 * activity, and two radio buttons pick the tab. onCreate registers the activity with
 * ActivityOperate, sets the layout, builds both intents, wires the radios, then adds the tabs.
 */
package com.selritia.oa_school.activity.schedule;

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

public class ScheduleActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	private CustomTabHost mHost;
	private Intent mViewIntent;
	private Intent mAddIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 检查并加入Activity销毁队列
		ActivityOperate.getAppManager().addActivity(this);

		this.setContentView(R.layout.schedule);

		// Both intents must exist before setupIntent runs, because each becomes a tab's content.
		this.mViewIntent = new Intent(this, Schedule4ListActivity.class);
		this.mAddIntent = new Intent(this, ScheduleAddActivity.class);

		this.initRadios();
		this.setupIntent();
	}

	private void initRadios() {

		RadioButton rb_search = (RadioButton) this
				.findViewById(R.id.schedule_rb_search);
		rb_search.setOnCheckedChangeListener(this);

		RadioButton rb_add = (RadioButton) this
				.findViewById(R.id.schedule_rb_add);
		rb_add.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecked events are ignored, so only the button being selected decides which tab shows.
		if (isChecked) {
			switch (button.getId()) {
			case R.id.schedule_rb_search:
				// This tag must match the one passed to buildTabSpec in setupIntent, or the tab
				// will not switch.
				this.mHost.setCurrentTabByTag("sedchule_search");
				break;
			case R.id.schedule_rb_add:
				this.mHost.setCurrentTabByTag("sedchule_add");
				break;
			}
		}
	}

	private void setupIntent() {
		// mHost is first assigned here, so onCheckedChanged depends on this having run before it
		// switches tabs.
		this.mHost = (CustomTabHost) this.findViewById(android.R.id.tabhost);
		TabHost host = this.mHost;

		host.addTab(this.buildTabSpec("sedchule_search",
				R.string.message_recv, R.drawable.message_unread,
				this.mViewIntent));
		host.addTab(this.buildTabSpec("sedchule_add",
				R.string.message_send, R.drawable.mail_write, this.mAddIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Passing an intent as content makes the tab host run that activity inside the tab.
		return this.mHost.newTabSpec(tag)
				.setIndicator(this.getString(resLabel),
						this.getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
