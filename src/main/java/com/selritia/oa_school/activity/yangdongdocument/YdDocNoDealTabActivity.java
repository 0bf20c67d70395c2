/*
 * Container tabs for a pending document. The first tab is YdDocInfoAndDealTabActivity, which
 * receives the docId, listType and docType extras forwarded from this activity's own intent. The
 * second tab is YdDocumentReadActivity, started with no extras. The tab host is a CustomTabHost
 * found in the layout by android.R.id.tabhost, and checking a radio button selects a tab by its
 * tag.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 待办公文选项卡
 */
public class YdDocNoDealTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	Activity activity;

	private CustomTabHost mHost;

	private Intent intent_info_deal;
	private Intent intent_read;

	private Resources themeResources = null;
	private String pkgName = "";
	private YdDocument document;
	private long docId = 0;
	private int listType = 0;
	private int docType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.yangdong_document2);
		activity = this;

		initAppContext();
		initIntent();
		initRadios();
		setupIntent();
	}

	/**
	 * 标签设置
	 */
	private void setupIntent() {
		// The layout's view with id android.R.id.tabhost must be a CustomTabHost, or this cast
		// throws.
		this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		TabHost localTabHost = this.mHost;

		localTabHost.addTab(buildTabSpec("document_info_deal", R.string.message_recv,
				R.drawable.addd, intent_info_deal));

		localTabHost.addTab(buildTabSpec("document_read",
				R.string.message_send, R.drawable.mail_write, intent_read));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		// Relies on mHost, which setupIntent assigns before its first call here.
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * 标签切换
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.rb_document_transpond))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_document_read))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * 配置intent中存放的数据
	 */
	private void initIntent() {
		
		// Each extra defaults to 0 and is forwarded unchanged, so the nested tab activity reads
		// the same three keys.
		docId = getIntent().getLongExtra("docId", 0);
		Log.d("阳东公文", "YdDocNoDealTabActivity--docId:"+docId);
		listType = getIntent().getIntExtra("listType", 0);
		docType = getIntent().getIntExtra("docType", 0);
		
		intent_info_deal = new Intent(this, YdDocInfoAndDealTabActivity.class);
		intent_info_deal.putExtra("docId", docId);
		intent_info_deal.putExtra("listType", listType);
		intent_info_deal.putExtra("docType", docType);
		
		// Carries no extras, so the read tab does not depend on which document opened this screen.
		intent_read = new Intent(this, YdDocumentReadActivity.class);
	}

	/**
	 * 初始化Application Context
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			// The button named for forwarding selects the "document_info_deal" tab; button ids and
			// tab tags do not share names.
			case R.id.rb_document_transpond:
				this.mHost.setCurrentTabByTag("document_info_deal");
				break;
			case R.id.rb_document_read:
				this.mHost.setCurrentTabByTag("document_read");
				break;
			default:
				break;
			}
		}
	}
}
