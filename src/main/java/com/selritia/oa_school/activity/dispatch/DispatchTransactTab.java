/*
 * Shows one dispatch as three tabs (content, attachments and processing steps) chosen through
 * three radio buttons, and puts a count badge on a button for the dispatch's attachments. onCreate
 * takes the dispatch, search and transactType extras, with transactType defaulting to 1, and hands
 * them to the tab intents. It then starts a background fetch of the attachment list, wires the
 * radios, builds the tabs and finally applies the theme background. The fetch thread fills the
 * shared pageData and signals handler, which draws the badge on the UI thread.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import view.BadgeView;

/**
 * 公文详细Tab
 */

public class DispatchTransactTab extends TabActivity implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;
	private Intent mContentIntent, mReplyIntent, mUsersIntent;
	private String tag = "";
	private Dispatch dispatchIntentTmp;
	private int transactType = 0;
	private Resources themeResources = null;
	private String pkgName = "";
	private Button rb;
	/**
	 * Created with the activity as its context; in this class it is called only from the
	 * background thread in initBadgeView.
	 */
	DispatchService service = new DispatchService(this);
	PageData pageData = new PageData();

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * touch views. It ignores msg.what and reads the count from pageData again: three attachments
	 * give a badge reading 3, while zero leaves the badge hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			rb = (Button) findViewById(R.id.bt);
			int mCount = pageData.getList().size();
			BadgeView bv = new BadgeView(DispatchTransactTab.this, rb);
			bv.setText(mCount + "");
			bv.setBadgePosition(2);
			bv.setBadgeMargin(20);
			if (mCount > 0) {
				bv.show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_detail_tab);
		initAppContext();

		dispatchIntentTmp = (Dispatch) getIntent().getSerializableExtra(
				"dispatch");
		tag = (String) getIntent().getSerializableExtra("search");
		transactType = getIntent().getIntExtra("transactType", 1);
		mContentIntent = new Intent(this, DispatchTransactInfoActivity.class);
		mReplyIntent = new Intent(this,
				DispatchTransactAttachmentActivity.class);
		mUsersIntent = new Intent(this, DispatchTransactProcessActivity.class);

		mContentIntent.putExtra("search", tag);
		mContentIntent.putExtra("dispatch", dispatchIntentTmp);
		mContentIntent.putExtra("transactType", transactType);
        
		mUsersIntent.putExtra("dispatch", dispatchIntentTmp);
		mReplyIntent.putExtra("dispatch", dispatchIntentTmp);

		initBadgeView();
		initRadios();
		setupIntent();
		initTheme();
	}

	private void initBadgeView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Needs the dispatch extra to be present, since its id is read here, off the main
				// thread.
				pageData.addPageData(service.getAttachmentList(dispatchIntentTmp.getDispatchId()));
				handler.sendEmptyMessage(pageData.getList().size());
			}
		}).start();
	}

	private void initTheme() {
		// Falls back to the app's own resources when Global held no theme resources;
		// initAppContext must run first so that pkgName is set for the lookup of the drawable
		// named bg.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		findViewById(R.id.dispatch_detail_tab).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// One specific district name selects the notice variant of the top bar; every other
		// district gets the ordinary bindData layout.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb3))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked radio acts, so the uncheck event of the previous one is ignored;
		// mHost is assigned in setupIntent, which onCreate runs right after registering these
		// listeners.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.dispatch_detail_tab_rb1:
				mHost.setCurrentTabByTag("mail_detail");
				break;

			case R.id.dispatch_detail_tab_rb2:
				mHost.setCurrentTabByTag("mail_reply");
				break;

			case R.id.dispatch_detail_tab_rb3:
				mHost.setCurrentTabByTag("mail_users");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = this.getTabHost();

		TabHost localTabHost = mHost;

		// These tags must stay identical to the ones onCheckedChanged selects, or that radio
		// button switches to nothing.
		localTabHost.addTab(buildTabSpec("mail_detail",
				R.string.message_recv, R.drawable.addd, mContentIntent));
		localTabHost.addTab(buildTabSpec("mail_reply",
				R.string.message_send, R.drawable.mail_write, mReplyIntent));
		localTabHost.addTab(buildTabSpec("mail_users",
				R.string.message_write, R.drawable.tab_button_bg, mUsersIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
