/*
 * Hosts three embedded activities for one dispatch (its content, its attachments and its
 * processing steps) as tabs of a TabHost, switched by a SlideButton strip. onCreate reads the
 * dispatch and search extras and copies them into the three tab intents. It then registers the
 * slide-button clicks and only afterwards builds the tabs. Every click goes through getData, which
 * maps tab numbers 1 to 3 onto the tab tags.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.util.ui.SlideButton;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class DispatchTransactSearchTab extends TabActivity implements
		SlideButton.CallDragTab {
	private SlideButton mSlideButton;
	private TabHost mHost;
	private Intent mContentIntent, mAttachmentIntent, mStepIntent;
	/**
	 * Last tab number passed to getData; starting at -1 means the first request for any tab,
	 * including tab 1, is acted on.
	 */
	private int currentClick = -1;
	String tag = "";
	Dispatch dispatchIntentTmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_content);
		TopBar topbar = new TopBar(this, getIntent().getIntExtra("flag",
				-1));
		topbar.bindData();
		dispatchIntentTmp = (Dispatch)getIntent().getSerializableExtra("dispatch");
		// The search value is passed only to the content tab; the attachment and step tabs get
		// just the dispatch.
		tag = (String) getIntent().getSerializableExtra("search");
		mContentIntent = new Intent(this, DispatchTransactInfoActivity.class);
		mAttachmentIntent = new Intent(this,
				DispatchTransactAttachmentActivity.class);
		mStepIntent = new Intent(this, DispatchTransactProcessActivity.class);
		// 传值到公文内容页面
		mContentIntent.putExtra("search", tag);
		mContentIntent.putExtra("dispatch", dispatchIntentTmp);
		
		mAttachmentIntent.putExtra("dispatch", dispatchIntentTmp);
		mStepIntent.putExtra("dispatch", dispatchIntentTmp);
		mSlideButton = (SlideButton) findViewById(R.id.my_tab_id);
		// Marks tab 1 as the slide button's current tab before the tabs exist, matching the
		// TabHost, which shows the first added tab (content) by default.
		mSlideButton.setCurrentDrayTab(1);
		initButton();
		setupIntent();
	}

	private void initButton() {
		mSlideButton.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(1, true);
				getData(1);
			}
		});

		mSlideButton.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(2, true);
				getData(2);
			}
		});

		mSlideButton.setThemeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideButton.setCurrentDrayTab(3, true);
				getData(3);
			}
		});
	}

	private void setupIntent() {
		mHost = this.getTabHost();

		TabHost localTabHost = mHost;

		localTabHost.addTab(buildTabSpec("dispatch_content",
				R.string.message_recv, R.drawable.addd, mContentIntent));
		localTabHost.addTab(buildTabSpec("dispatch_attachment",
				R.string.message_send, R.drawable.mail_write, mAttachmentIntent));
		localTabHost.addTab(buildTabSpec("dispatch_step",
				R.string.message_draft, R.drawable.addd, mStepIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void getData(int curTab) {
		// Repeated clicks on the tab already shown are ignored; numbers outside 1 to 3 still
		// update currentClick but change no tab.
		if (currentClick != curTab) {
			currentClick = curTab;
			if (curTab == 1) {
				mHost.setCurrentTabByTag("dispatch_content");
			} else if (curTab == 2) {
				mHost.setCurrentTabByTag("dispatch_attachment");
			} else if (curTab == 3) {
				mHost.setCurrentTabByTag("dispatch_step");
			}

		}
	}
}
