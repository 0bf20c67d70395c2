/*
 * Hosts two tabs, "plan" running PlanActivity and "summary" running SummaryActivity, and switches
 * between them with two radio buttons. onCreate builds both intents before setupIntent adds the
 * tabs that launch them. The radio listeners use mHost, which setupIntent assigns right after
 * initRadios.
 */
package com.selritia.oa_school.activity.plan;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class PlanHomeActivity extends TabActivity implements
OnCheckedChangeListener ,OnTabChangeListener{
	private CustomTabHost mHost;
	RadioGroup mRadioGroup;
	
	private Intent planIntent;
	private Intent summaryIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.plan_page_home);
		
		planIntent = new Intent(this,  PlanActivity.class);
		summaryIntent = new Intent(this,  SummaryActivity.class);
		
		initRadios();
		
		setupIntent();
	}
	
	private void initRadios(){
		mRadioGroup=(RadioGroup)findViewById(R.id.plan_rb);
		((RadioButton)findViewById(R.id.plan_rb_one)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.plan_rb_two)).setOnCheckedChangeListener(this);
	}
	
	
	/**
	 * Only the newly checked button acts. The unchecked one also fires with isChecked false and is
	 * ignored, so each switch changes the tab once.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.plan_rb_one:
				mHost.setCurrentTabByTag("plan");
				break;
				case R.id.plan_rb_two:
					mHost.setCurrentTabByTag("summary");
					break;
			default:
				break;
			}
		}
	}
	
	
	
	
	private void setupIntent() {
		// The tabhost view in plan_page_home must be a CustomTabHost, or this cast fails.
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);

		final TabHost localTabHost = this.mHost;
		// These tags must match the ones onCheckedChanged passes to setCurrentTabByTag.
		localTabHost.addTab(buildTabSpec("plan", R.string.message_recv,
				R.drawable.addd, planIntent));
		localTabHost.addTab(buildTabSpec("summary", R.string.message_send,
				R.drawable.mail_write, summaryIntent));
	}
	
	
	
	/**
	 * Label and icon come from resources; the tab's content is the activity the given intent
	 * starts.
	 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
