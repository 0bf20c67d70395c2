/*
 * Hosts a two-tab screen for handling one user workflow step. onCreate copies the caller's
 * workflow extras into one intent per tab, then initRadios hooks up the two radio buttons and
 * setupIntent builds the tabs. The extras are the workflow name, flow number, node id and step
 * number, plus node name and type for the first tab. The radio listener moves between tabs by tag
 * through mHost, which setupIntent assigns as the last step of onCreate. On every resume the
 * screen adds itself to the application's transactList through FlowUtil.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

public class UserWorkFlowTransactTab extends TabActivity  implements CompoundButton.OnCheckedChangeListener{
    /**
     * Assigned only in setupIntent; onCheckedChanged switches tabs through it.
     */
    private TabHost mHost;

    private Intent mContentIntent;
    private Intent mReplyIntent;
    private Intent mUsersIntent;
    private Intent mProcessIntent;

    private Dispatch dispatchIntentTmp;
    
    private App app;
	private int type;
	private Activity activity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityOperate.getAppManager().addActivity(this);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userworkflow_detail_tab);
        activity=this;
        app = (App)getApplicationContext();
		// TopBar gets the caller's flag extra, or -1 when the extra is absent.
		TopBar topBar = new TopBar(this, getIntent().getIntExtra("flag", -1));
		topBar.bindData();
		
        // 获取上一个Activity传来的数据
        Intent intentPrev=this.getIntent();
        // 设置内容Intent
        this.mContentIntent=new Intent(this, UserWorkFlowTransactInfoActivity.class);
        mContentIntent.putExtra("workflowName", intentPrev.getStringExtra("workflowName"));
        mContentIntent.putExtra("flowNumStr", intentPrev.getStringExtra("flowNumStr"));
        mContentIntent.putExtra("nodeId", intentPrev.getStringExtra("nodeId"));
        mContentIntent.putExtra("transactNodeName", intentPrev.getStringExtra("transactNodeName"));
        mContentIntent.putExtra("stepNum", intentPrev.getStringExtra("stepNum"));
        // The content tab gets the caller's type, which defaults to 0 when the extra is missing.
        mContentIntent.putExtra("type", intentPrev.getIntExtra("type",0));
        
        mProcessIntent=new Intent(this,UserWorkFlowTransactProcessActivity.class);
        mProcessIntent.putExtra("workflowName", intentPrev.getStringExtra("workflowName"));
        mProcessIntent.putExtra("flowNumStr", intentPrev.getStringExtra("flowNumStr"));
        mProcessIntent.putExtra("nodeId", intentPrev.getStringExtra("nodeId"));
        mProcessIntent.putExtra("stepNum", intentPrev.getStringExtra("stepNum"));
        mProcessIntent.putExtra("type", type);
        // 初始化groups
        this.initRadios();
        // 设置tab选项卡
        this.setupIntent();
    }

    // 初始化
    private void initRadios(){
        ((RadioButton)this.findViewById(R.id.dispatch_detail_tab_rb1)).setOnCheckedChangeListener(this);
        ((RadioButton)this.findViewById(R.id.dispatch_detail_tab_rb4)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
        // The call for a button losing its check is ignored, so only the newly checked button
        // selects a tab.
        if(isChecked){
            switch(buttonView.getId()){
            case R.id.dispatch_detail_tab_rb1:
                // These tags must match the ones given to buildTabSpec in setupIntent.
                mHost.setCurrentTabByTag("mail_detail");
                break;
            case R.id.dispatch_detail_tab_rb4:
                mHost.setCurrentTabByTag("mail_process");
                break;
            }
        }
    }

    // 设置tab内容
    private void setupIntent(){
        mHost=this.getTabHost();
        TabHost localTabHost=this.mHost;
        // mail_detail is added first and so is the tab shown when the screen opens.
        localTabHost.addTab(buildTabSpec("mail_detail",R.string.message_recv,R.drawable.addd,this.mContentIntent));
        localTabHost.addTab(buildTabSpec("mail_process", R.string.message_process, R.drawable.tab_button_bg, this.mProcessIntent));
    }

    // 各tab样式设置
    private TabHost.TabSpec buildTabSpec(String tag,int resLabel,int resIcon,final Intent content){
        // Each tab shows a string label and a drawable icon, and runs the given intent's activity
        // as its content.
        return mHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
    }

	@Override
	protected void onResume() {
		// Registration happens on each resume and before the superclass call.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
	}

}
