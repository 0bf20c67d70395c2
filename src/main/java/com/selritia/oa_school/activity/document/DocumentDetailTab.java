/*
 * Shows one document as two tabs, its content (DocumentDetailActivity) and its process steps
 * (DocumentProcess), switched by two radio buttons. onCreate binds the top bar by district, then
 * reads the "document" and "search" extras. It forwards both extras to the content intent but only
 * the document id to the process intent. Finally it wires the radios and adds the tabs.
 */
package com.selritia.oa_school.activity.document;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class DocumentDetailTab extends TabActivity implements
OnCheckedChangeListener{

    private Document documentTmp;
    private TabHost mHost; 
    private Intent mContentIntent;         //公文内容意图 
    private Intent mStepIntent;   //公文流程意图 
    private int currentClick=-1;
    private String isComeFromSearch = "";
    private DocumentSlideButton mSlideButton;
    private Resources themeResources = null;
    private String pkgName = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.document_detail_tab);	
		System.out.println("--------------------DocumentDetailTab--------------------");
		
		initAppContext();
		
		mContentIntent = new Intent(this,DocumentDetailActivity.class);
		// The "document" extra is required, because getDocumentId is called on it below. A missing
		// "search" extra is passed on as null.
		documentTmp = (Document)getIntent().getSerializableExtra("document");
		isComeFromSearch = (String)(getIntent().getSerializableExtra("search"));
		mContentIntent.putExtra("document", documentTmp);
		mContentIntent.putExtra("search", isComeFromSearch);
		mStepIntent = new Intent(this, DocumentProcess.class); 
		// DocumentProcess reads this as a long with -1 as the default, so a real id must be sent
		// here.
		mStepIntent.putExtra("docId", documentTmp.getDocumentId());
		initRadios();		
		
		setupIntent();	
		}	
	/** 初始化主题 */
    private void initAppContext(){
      themeResources = Global.themeResources;
      pkgName = Global.pkgName;
      TopBar topbar = new TopBar(this, themeResources, pkgName);
      if(Global.districtName.equals("四川")){
   	    topbar.noticeBindData();
      }else{ 
   	    topbar.bindData();
      }
    }	
        
/**
 * Only rb1 and rb3 are wired; their ids pick the tabs in onCheckedChanged.
 */
private void initRadios() {
    ((RadioButton) findViewById(R.id.document_detail_tab_rb1)).setOnCheckedChangeListener(this);                        
    ((RadioButton) findViewById(R.id.document_detail_tab_rb3)).setOnCheckedChangeListener(this);                       
}
   
private void setupIntent() {    
		this.mHost = getTabHost();            
		TabHost localTabHost = this.mHost;  
		// The content tab is added first, so it is the one shown at start; these tags only need to
		// match onCheckedChanged in this class.
		localTabHost.addTab(buildTabSpec("dispatch_apply", R.string.message_recv, R.drawable.addd, this.mContentIntent));
		localTabHost.addTab(buildTabSpec("dispatch_pending", R.string.message_send, R.drawable.mail_write, this.mStepIntent));
}         
                                 
 private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
 	return this.mHost.newTabSpec(tag).setIndicator(
 			getString(resLabel),getResources().getDrawable(resIcon))
 	.setContent(content);
 }
                                                            
 
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The radio that becomes unchecked also calls this method, so only the newly checked
		// button switches the tab.
		if(isChecked){
	        switch(buttonView.getId())
	        {  
			// 点击公文详情按钮
	        case R.id.document_detail_tab_rb1:                
	            mHost.setCurrentTabByTag("dispatch_apply");
	            break;                
	        // 点击公文流程按钮
	        case R.id.document_detail_tab_rb3:
	            mHost.setCurrentTabByTag("dispatch_pending");
	            break;
	        default:
	            break;
	        }
		}
	}
}
