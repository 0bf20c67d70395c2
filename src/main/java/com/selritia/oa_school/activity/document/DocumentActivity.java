/*
 * Hosts the document module as a tab screen with four child activities (draft, pending, search and
 * supervise), each launched from its own intent and switched by a row of radio buttons. onCreate
 * inflates the layout, builds the four intents, wires the radios, adds the tabs and then applies
 * the theme. That order matters: the tabs need the intents, and the theming needs the inflated
 * views. Theme drawables and colors are looked up by name in Global.themeResources under
 * Global.pkgName, with the app's own resources as the fallback. A non-zero "num" extra opens the
 * pending tab first.
 */
package com.selritia.oa_school.activity.document;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DocumentActivity extends TabActivity implements
                OnCheckedChangeListener, OnTabChangeListener {    
    
    /**
     * Assigned only in initTheme and used there only for its background; tab switching goes
     * through the radio listeners in onCheckedChanged.
     */
    RadioGroup mRadioGroup;  
    /**
     * Taken from the layout's android.R.id.tabhost; the tags added in setupIntent must match those
     * used in onCheckedChanged.
     */
    private CustomTabHost mHost;
    private Intent mApplyIntent;         //公文起草意图 
    private Intent mPendingIntent;       //公文处理意图 
    private Intent mSerchIntent;         //公文查阅意图
    private Intent mSuperviseIntent;     //公文督办意图 
    
    /**
     * Copied from Global in initAppContext. It stays null when no theme is loaded, and then
     * initTheme uses getResources().
     */
    private Resources themeResources = null;
    /**
     * Package name passed to every getIdentifier lookup, so theme resources are found by name in
     * that package.
     */
    private String pkgName = "";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		this.setContentView(R.layout.document);    
        mApplyIntent = new Intent(this, DocumentApplyActivity.class);  
        mPendingIntent = new Intent(this, DocumentPendingActivity.class);  
        mSerchIntent = new Intent(this,DocumentSearchActivity.class); 
        mSuperviseIntent = new Intent(this,DocumentSuperviseActivity.class);   
        
        // Must run before initTheme so the global theme values are already in the fields.
        initAppContext();

        initRadios();   
        
        // setupIntent may call setChecked on the pending radio, which fires onCheckedChanged, so
        // the listeners from initRadios are already in place and both paths select the same tab.
        setupIntent();   
        
        initTheme();
        System.out.println("DocumentActivity");
	}
	
	private void initAppContext(){
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}	
	
	private void initTheme(){
		if (themeResources == null)
			themeResources = getResources();
		
		findViewById(R.id.document).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",Global.DRAWABLE, pkgName)));
		// Global.districtName must be non-null here; for "四川" the two tab dividers are hidden.
		if(Global.districtName.equals("四川"))
		{
			((ImageView)findViewById(R.id.tab_divider_1)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.tab_divider_2)).setVisibility(View.GONE);
		}
		mRadioGroup = (RadioGroup)findViewById(R.id.document_rb);
		RadioButton rb1 = (RadioButton)findViewById(R.id.document_rb_apply);
		RadioButton rb2 = (RadioButton)findViewById(R.id.document_rb_pending);
		RadioButton rb3 = (RadioButton)findViewById(R.id.document_rb_serch);
		mRadioGroup.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("tab_radiogroup_bg",Global.DRAWABLE, pkgName)));

		rb1.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE, pkgName)));
		rb1.setCompoundDrawables(null, themeResources.getDrawable(themeResources.getIdentifier("mail_receive",
				Global.DRAWABLE, pkgName)), null,null);
		
		// One try covers all three buttons. If rb1's color list fails to parse, the trace is
		// printed and rb2 and rb3 keep their default text color.
		try {
			rb1.setTextColor(ColorStateList.createFromXml(themeResources,					
					themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
			rb2.setTextColor(ColorStateList.createFromXml(themeResources,					
					themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
			rb3.setTextColor(ColorStateList.createFromXml(themeResources,					
					themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// All three icons get the pending icon's minimum width and height as bounds, so the
		// buttons show them at one size. setCompoundDrawables draws nothing without bounds.
		Drawable drawableApply = themeResources.getDrawable(
				themeResources.getIdentifier("dispatch_write",Global.DRAWABLE, pkgName));
		
		Drawable drawablePending = themeResources.getDrawable(
				themeResources.getIdentifier("dispatch_pending",Global.DRAWABLE, pkgName));
		
		Drawable drawableSerch = themeResources.getDrawable(
				themeResources.getIdentifier("dispatch_search",Global.DRAWABLE, pkgName));
		
		// 设置图片大小
		drawableApply.setBounds(0, 0, drawablePending.getMinimumWidth(),
				drawablePending.getMinimumHeight());
		
		drawablePending.setBounds(0, 0, drawablePending.getMinimumWidth(),
				drawablePending.getMinimumHeight());
		
		drawableSerch.setBounds(0, 0, drawablePending.getMinimumWidth(),
				drawablePending.getMinimumHeight());
	
		rb1.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE, pkgName)));
		// Replaces the unsized icon set earlier on rb1 with the sized draft icon.
		rb1.setCompoundDrawables(null, drawableApply, null,null);
		
		rb2.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE, pkgName)));
		rb2.setCompoundDrawables(null, drawablePending, null,null);
		
		rb3.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE, pkgName)));
		rb3.setCompoundDrawables(null, drawableSerch, null,null);
	}


    /**
     * 初始化radio列表
     */
    private void initRadios() { 
    	 ((RadioButton) findViewById(R.id.document_rb_apply)).setOnCheckedChangeListener(this);                       
         ((RadioButton) findViewById(R.id.document_rb_pending)).setOnCheckedChangeListener(this);              
         ((RadioButton) findViewById(R.id.document_rb_serch)).setOnCheckedChangeListener(this);                                   
         ((RadioButton) findViewById(R.id.document_rb_supervise)).setOnCheckedChangeListener(this);          
    }
    
    /**
     * 初始化intent
     */
    private void setupIntent() {    
    	this.mHost = (CustomTabHost)findViewById(android.R.id.tabhost);        
        TabHost localTabHost = this.mHost;                
        // Order matters: the second tab added, index 1, is the pending tab that setCurrentTab(1)
        // opens below.
        localTabHost.addTab(buildTabSpec("dispatch_apply",R.string.message_recv,R.drawable.addd,this.mApplyIntent));     
        localTabHost.addTab(buildTabSpec("dispatch_pending",R.string.message_send,R.drawable.mail_write,this.mPendingIntent));
        localTabHost.addTab(buildTabSpec("dispatch_serch",R.string.message_draft,R.drawable.addd,this.mSerchIntent));
        localTabHost.addTab(buildTabSpec("dispatch_supervise",R.string.message_draft,R.drawable.addd,this.mSuperviseIntent));              
        
        // The starting intent must carry an Integer "num" extra; if it has no extras, getExtras()
        // returns null and this throws. For example, num 0 keeps tab 0 (draft), while num 5 opens
        // the pending tab and checks its radio.
        final int num = (Integer)getIntent().getExtras().get("num");    
        if(num != 0)
        {      
        	localTabHost.setCurrentTab(1);
        	((RadioButton) findViewById(R.id.document_rb_apply)).setChecked(false);
        	((RadioButton) findViewById(R.id.document_rb_pending)).setChecked(true);
        }
    }          
    /**
     * The indicator label and icon come from the app's own resources, not the theme.
     */
    private TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
    	return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
    			getResources().getDrawable(resIcon)).setContent(content);
    }
    
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio in a group also reports the previous one as unchecked, so acting only
		// on isChecked switches the tab once.
		if(isChecked){
		    switch(buttonView.getId()){
		        case R.id.document_rb_apply:             
		            mHost.setCurrentTabByTag("dispatch_apply");
		            break;           
		        case R.id.document_rb_pending:                
		            mHost.setCurrentTabByTag("dispatch_pending");
		            break;
		        case R.id.document_rb_serch:           
		            mHost.setCurrentTabByTag("dispatch_serch");
		            break;
		        case R.id.document_rb_supervise:
		        	mHost.setCurrentTabByTag("dispatch_supervise");
		        	break;
		        default:
		            break;
		    }
		}
	}


	/**
	 * Tab changes need no handling here.
	 */
	@Override
	public void onTabChanged(String tabId) {
		
	}	
}
