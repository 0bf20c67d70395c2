/*
 * Shows one feedback message in two tabs: the detail, via InfoBackRecvActivity with the message id
 * and type, and the replies, via InfoBackReplyListActivity with the id only. Two radio buttons
 * switch tabs by tag. onCreate must build both intents before setupIntent adds the tabs that carry
 * them.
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

public class InfoBackDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/** Tabs for the message detail and its replies */
	private TabHost mHost;
	private Intent mViewIntent;
	private Intent mAddIntent;
	long backinfo_id;
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback_content);
		// Missing extras fall back to -1 and are passed on unchanged.
		backinfo_id = getIntent().getLongExtra("infoback_id", -1);
		type = getIntent().getIntExtra("infoback_type", -1);
		mViewIntent = new Intent(this, InfoBackRecvActivity.class);
		mAddIntent = new Intent(this, InfoBackReplyListActivity.class);
		mViewIntent.putExtra("infoback_id", backinfo_id);
		mViewIntent.putExtra("infoback_type", type);
		mAddIntent.putExtra("infoback_id", backinfo_id);

		initRadios();

		setupIntent();
	}

	private void initRadios() {
		RadioButton schRadio = (RadioButton) findViewById(R.id.infoback_content_rb_detail);
		schRadio.setOnCheckedChangeListener(this);

		RadioButton addRadio = (RadioButton) findViewById(R.id.infoback_content_rb_reply);
		addRadio.setOnCheckedChangeListener(this);
	}

	/**
	 * Unchecking a radio also fires this callback; only the newly checked button switches the tab.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.infoback_content_rb_detail:
				// These tags must match the ones given to buildTabSpec in setupIntent.
				mHost.setCurrentTabByTag("sedchule_search");
				break;
			case R.id.infoback_content_rb_reply:
				mHost.setCurrentTabByTag("sedchule_add");
				break;
			}
		}
	}

	private void setupIntent() {

		// mHost must be set here first, because buildTabSpec reads it.
		mHost = this.getTabHost();
		TabHost localTabHost = mHost;

		localTabHost.addTab(buildTabSpec("sedchule_search",
				R.string.message_recv, R.drawable.addd, mViewIntent));
		localTabHost.addTab(buildTabSpec("sedchule_add", R.string.message_send,
				R.drawable.mail_write, mAddIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
