/*
 * Top-level document screen with two tabs: YdDocumentTranspondActivity and YdDocumentReadActivity,
 * both started without extras. onCreate binds the top bar, builds the two intents, wires the radio
 * buttons and adds the tabs. It then applies a background taken from the theme resources. Checking
 * a radio button selects a tab by its tag, and each switch is logged.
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
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 公文Activity
 * 
 */
public class YdDocumentActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	Activity activity;

	private CustomTabHost mHost;

	private Intent intent_transpond;
	private Intent intent_read;

	private RadioGroup mRadioGroup;
	private Resources themeResources = null;

	private String pkgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.yangdong_document);

		activity = this;

		initAppContext();
		initIntent();
		initRadios();
		setupIntent();

		// Runs after initAppContext has copied Global.themeResources; if that was null, the app's
		// own resources are used instead.
		initTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 标签设置
	 */
	private void setupIntent() {
		this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);

		TabHost localTabHost = this.mHost;
		localTabHost.addTab(buildTabSpec("document_transpond",
				R.string.message_recv, R.drawable.addd, intent_transpond));

		localTabHost.addTab(buildTabSpec("document_read",
				R.string.message_send, R.drawable.mail_write, intent_read));
	}

	/**
	 * 标签切换
	 */
	private void initRadios() {
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_document);
		((RadioButton) findViewById(R.id.rb_document_transpond))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_document_read))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * 配置intent中存放的数据
	 */
	private void initIntent() {
		intent_transpond = new Intent(this,YdDocumentTranspondActivity.class);
		intent_read = new Intent(this, YdDocumentReadActivity.class);
	}

	/**
	 * 创建标签
	 * 
	 * @param tag
	 *            标签
	 * @param resLabel
	 *            标签名
	 * @param resIcon
	 *            标签Icon
	 * @param content
	 *            标签内容ACTION
	 * @return 标签
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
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

	/**
	 * 初始化主题
	 */
	private void initTheme() {
		if (themeResources == null)
			themeResources = getResources();
		// getIdentifier looks up a drawable named "bg" of type Global.DRAWABLE in package pkgName
		// and returns 0 when none exists, in which case getDrawable throws
		// Resources.NotFoundException.
		findViewById(R.id.document_yangdong)
				.setBackgroundDrawable(
						themeResources
								.getDrawable(themeResources.getIdentifier("bg",
										Global.DRAWABLE, pkgName)));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked triggers a switch; uncheck events fall through.
		if (isChecked)
			switch (buttonView.getId()) {
			// 待转文转阅
			case R.id.rb_document_transpond:
				Log.d("阳东公文", "document_transpond");
				// The tags "document_transpond" and "document_read" must match those given in
				// setupIntent.
				this.mHost.setCurrentTabByTag("document_transpond");
				break;
			// 待阅公文
			case R.id.rb_document_read:
				Log.d("阳东公文", "document_read");
				this.mHost.setCurrentTabByTag("document_read");
				break;
			default:
				break;
			}
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
