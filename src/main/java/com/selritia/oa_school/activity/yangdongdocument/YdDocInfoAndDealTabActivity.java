/*
 * Hosts two tabs for one document: the document detail, and a second tab whose target depends on
 * the listType extra. listType 0 opens YdSendDocTranspondActivity, while any other value opens
 * YdDocDealProcessActivity; both tabs get the same docId. onCreate must run initIntent before
 * setupIntent, because the tab specs take the intents it builds. initRadios also renames the
 * second radio button from listType and docType. Checking a radio button switches the tab by tag.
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
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 阳东公文正文查看及办理选项卡
 */
public class YdDocInfoAndDealTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	Activity activity;

	private TabHost mHost;

	private Intent intent_docInfo;
	private Intent intent_docTranspond;

	private Resources themeResources = null;
	private String pkgName = "";
	
	private long docId = 0;
	private int listType = 0;
	private int docType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.yangdong_doc_info_deal_tab);
		activity = this;

		// Order matters: the extras and intents are read and built before the radios are labelled
		// and the tabs are added.
		initAppContext();
		initIntent();
		initRadios();
		setupIntent();
	}

	/**
	 * 初始化Application Context
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// A district name of "四川" makes the top bar use noticeBindData instead of bindData.
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();
	}

	private void initIntent() {
		
		// The extras default to 0, so a caller that sends no listType gets the listType 0 tabs.
		docId = getIntent().getLongExtra("docId", 0);
		
		Log.d("阳东公文", "YdDocInfoAndDealTabActivity--docId:"+docId);
		listType = getIntent().getIntExtra("listType", 0);
		docType = getIntent().getIntExtra("docType", 0);
		
//		listType==0(收文消息)listType==1(收文信息)
		if(listType==0){
			
			intent_docInfo = new Intent(this, YdDocumentDetailActivity.class);
			intent_docInfo.putExtra("docId", docId);
			
			intent_docTranspond = new Intent(this, YdSendDocTranspondActivity.class);
			intent_docTranspond.putExtra("docId", docId);
		}else if(listType==1){
			
			intent_docInfo = new Intent(this, YdDocumentDetailActivity.class);
			intent_docInfo.putExtra("docId", docId);
			
			intent_docTranspond = new Intent(this, YdDocDealProcessActivity.class);
			intent_docTranspond.putExtra("docId", docId);
		}else{//发文
			
			intent_docInfo = new Intent(this, YdDocumentDetailActivity.class);
			intent_docInfo.putExtra("docId", docId);
			
			intent_docTranspond = new Intent(this, YdDocDealProcessActivity.class);
			intent_docTranspond.putExtra("docId", docId);
		}
	}

	/**
	 * 标签切换
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.rb_docInfo))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_fawenTranspond))
				.setOnCheckedChangeListener(this);
		
		//listType==0(收文消息)listType==1(收文信息)
		if(listType==1 || listType==2){
			((RadioButton) findViewById(R.id.rb_fawenTranspond)).setText("办理过程");
		}
		//docType==0:发文单；docType==1:收文  
		if(listType==0 && docType==1){
			((RadioButton) findViewById(R.id.rb_fawenTranspond)).setText("收文办理");
		}
		
	}

	/**
	 * 标签设置
	 */
	private void setupIntent() {
		this.mHost = getTabHost();

		TabHost localTabHost = this.mHost;

		// The tags "document_info" and "document_transpond" must match the ones used in
		// onCheckedChanged, or switching finds no tab.
		localTabHost.addTab(buildTabSpec("document_info", R.string.message_recv,
				R.drawable.addd, intent_docInfo));

		localTabHost.addTab(buildTabSpec("document_transpond",
				R.string.message_send, R.drawable.mail_write, intent_docTranspond));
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored, so a switch happens only for the button that has just become
		// checked.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_docInfo:
				this.mHost.setCurrentTabByTag("document_info");
				break;
			case R.id.rb_fawenTranspond:
				this.mHost.setCurrentTabByTag("document_transpond");
				break;
			default:
				break;
			}
		}
	}
}
