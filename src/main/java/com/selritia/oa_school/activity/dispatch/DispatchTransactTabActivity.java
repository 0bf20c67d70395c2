/*
 * Presents one dispatch in three TabHost tabs (content, attachments and processing steps),
 * switched by a SlideButton strip, and themes the page background. onCreate first binds the themed
 * top bar. It then forwards the dispatch, search and transactType extras to the tab intents, with
 * transactType defaulting to 1. Next it wires the slide-button clicks, builds the tabs and applies
 * the background last. getData is the single path from a click to a tab change.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.util.ui.SlideButton;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class DispatchTransactTabActivity extends TabActivity implements
		SlideButton.CallDragTab {
	private SlideButton mSlideButton;
	private TabHost mHost;
	private Intent mContentIntent, mAttachmentIntent, mStepIntent;
	/**
	 * Starting at -1 guarantees that the first getData call, for any tab, takes effect.
	 */
	private int currentClick = -1;
	private String tag = "";
	private int transactType = 0;
	private Resources themeResources = null;
	private String pkgName = "";
	private Dispatch dispatchIntentTmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_content);
		initAppContext();
		dispatchIntentTmp = (Dispatch) getIntent().getSerializableExtra(
				"dispatch");
		tag = (String) getIntent().getSerializableExtra("search");
		transactType = getIntent().getIntExtra("transactType", 1);
		mContentIntent = new Intent(this, DispatchTransactInfoActivity.class);
		mAttachmentIntent = new Intent(this,
				DispatchTransactAttachmentActivity.class);
		mStepIntent = new Intent(this, DispatchTransactProcessActivity.class);
		// 传值到公文内容页面
		mContentIntent.putExtra("search", tag);
		mContentIntent.putExtra("dispatch", dispatchIntentTmp);
		// Only the content tab receives transactType and the search value; the other two tabs get
		// just the dispatch.
		mContentIntent.putExtra("transactType", transactType);

		mAttachmentIntent.putExtra("dispatch", dispatchIntentTmp);
		mStepIntent.putExtra("dispatch", dispatchIntentTmp);

		mSlideButton = (SlideButton) findViewById(R.id.my_tab_id);
		// Highlights tab 1 on the strip to match the content tab, which TabHost shows first once
		// the tabs are added.
		mSlideButton.setCurrentDrayTab(1);
		initButton();
		setupIntent();
		initTheme();

	}

	private void initTheme() {
		// Uses the activity's own resources if Global had none; pkgName comes from initAppContext,
		// which must run before this to find the drawable named bg.
		if (themeResources == null) {
			themeResources = this.getResources();
		}

		findViewById(R.id.fagagaga).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"bg", Global.DRAWABLE, pkgName)));
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The top bar uses noticeBindData for one specific district name and bindData for all
		// others.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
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

		// These tags are the ones getData switches to; renaming one without the other leaves that
		// tab unreachable from the strip.
		localTabHost.addTab(buildTabSpec("dispatch_content",
				R.string.message_recv, R.drawable.addd, mContentIntent));
		localTabHost.addTab(buildTabSpec("dispatch_attachment",
				R.string.message_send, R.drawable.mail_write,
				mAttachmentIntent));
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
		// A click on the tab that is already current does nothing; values outside 1 to 3 are
		// recorded but select no tab.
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
