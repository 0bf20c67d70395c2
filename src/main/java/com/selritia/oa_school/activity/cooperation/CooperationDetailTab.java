/*
 * Shows one cooperation record in two embedded tabs: one runs CooperationDetailActivity and the
 * other CooperationStatusActivity, and both get the Cooperation object passed in under the
 * "cooperation" extra. onCreate sets up the top bar, builds the two content intents, hooks up the
 * two radio buttons and then registers the tabs. A radio button switches tabs by the same tag
 * string that setupIntent gave that tab, so the tags in setupIntent and onCheckedChanged must stay
 * equal.
 */
package com.selritia.oa_school.activity.cooperation;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 类描述：协作详情,TabActivity可以嵌入Activity.
 */
public class CooperationDetailTab extends TabActivity implements OnCheckedChangeListener {

    private TabHost mHost; // Tab导航
    private Intent mContentIntent; // 内容页Activity
    private Intent mStatusIntent; // 状态页Activity

    private Resources themeResources = null;

    private String pkgName = "";

    Cooperation cooperation;
    long cooperationId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this screen with the app-wide activity manager.
        ActivityOperate.getAppManager().addActivity(this);

        setContentView(R.layout.cooperation_detail_tab);
        initAppContext();


        mContentIntent = new Intent(this, CooperationDetailActivity.class);
        // Both tabs receive this same object, and if the extra is absent, both receive null.
        cooperation = (Cooperation) getIntent().getSerializableExtra("cooperation");
        mContentIntent.putExtra("cooperation", cooperation);
        // The content tab always gets isFromSearch set to false.
        mContentIntent.putExtra("isFromSearch", false);

        mStatusIntent = new Intent(this, CooperationStatusActivity.class);
        mStatusIntent.putExtra("cooperation", cooperation);

        initRadios();
        // Must run after both intents are built, because buildTabSpec stores them as the tabs'
        // content.
        setupIntent();

    }

    private void initAppContext() {
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;

        TopBar topbar = new TopBar(this,themeResources,pkgName);
        // One fixed district name gets noticeBindData, and every other value gets bindData.
        if(Global.districtName.equals("四川")){
            topbar.noticeBindData();
        }else {
            topbar.bindData();
        }
    }

    /**
     * Only these two buttons get the listener, and their ids map to tab tags in onCheckedChanged.
     */
    private void initRadios() {
        ((RadioButton) findViewById(R.id.cooperation_detail_tab_rb1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.cooperation_detail_tab_rb3)).setOnCheckedChangeListener(this);
    }

    private void setupIntent() {
        this.mHost = getTabHost();

        TabHost localTabHost = this.mHost;

        localTabHost.addTab(buildTabSpec("dispatch_apply", R.string.message_recv,
                R.drawable.addd, mContentIntent));

        localTabHost.addTab(buildTabSpec("dispatch_pending",
                R.string.message_send, R.drawable.mail_write, mStatusIntent));
    }

    /**
     * Because the content is an Intent, each tab hosts that activity inside this screen; label and
     * icon come from resource ids.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }

    /**
     * Fires for both the button that turns off and the one that turns on; the isChecked test keeps
     * it to one tab switch per change.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {

                case R.id.cooperation_detail_tab_rb1:
                    mHost.setCurrentTabByTag("dispatch_apply");
                    break;
                case R.id.cooperation_detail_tab_rb3:
                    mHost.setCurrentTabByTag("dispatch_pending");
                    break;
            }
        }
    }
}
