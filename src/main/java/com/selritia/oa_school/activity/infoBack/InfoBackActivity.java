/*
 * Hosts the message box as three tabs, each running its own activity from an intent: received,
 * sent and compose. Three radio buttons drive the tabs, and checking one switches the TabHost to
 * the tab with the matching tag. The tag strings in setupIntent and onCheckedChanged must
 * therefore stay identical. mHost is assigned in setupIntent, so the radio listeners work only
 * once it has run.
 */
package com.selritia.oa_school.activity.infoBack;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 留言箱主界面：收到的留言、已发送的留言、写留言三个页签
 */
public class InfoBackActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	private Intent mViewIntent;
	private Intent mSendIntent;
	private Intent mAddIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback);

		mViewIntent = new Intent(this, InfoBackListActivity.class);
		mSendIntent = new Intent(this, InfoBackSendListActivity.class);
		mAddIntent = new Intent(this, InfoBackAddActivity.class);

		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.infoback_rb_view)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_rb_add)).setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this callback. Only the newly checked button switches
		// tabs, so each tap switches once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.infoback_rb_view:
				mHost.setCurrentTabByTag("infoback_view");
				break;
			case R.id.infoback_rb_send:
				mHost.setCurrentTabByTag("infoback_send");
				break;
			case R.id.infoback_rb_add:
				mHost.setCurrentTabByTag("infoback_add");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = this.getTabHost();
		// The first tab added is shown first. Its tag, like the others, is the key that
		// onCheckedChanged looks up.
		mHost.addTab(buildTabSpec("infoback_view", R.string.infobackView, R.drawable.addd, mViewIntent));
		mHost.addTab(buildTabSpec("infoback_send", R.string.message_send, R.drawable.mail_write, mSendIntent));
		mHost.addTab(buildTabSpec("infoback_add", R.string.infobackAdd, R.drawable.mail_write, mAddIntent));
	}

	/**
	 * Each tab gets a label, an icon and an intent, and the TabHost starts that intent's activity
	 * as the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
