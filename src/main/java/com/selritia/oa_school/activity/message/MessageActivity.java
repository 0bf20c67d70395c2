/*
 * Hosts the message screens as four tabs, each running its own activity from an Intent, and
 * switches tabs from a row of radio buttons rather than the tab widget's own indicators. onCreate
 * builds the four Intents, wires the radio listeners, adds the tabs and then applies drawables and
 * text colours looked up by name in Global.themeResources. A checked radio button maps to a tab
 * tag. An Integer extra "num" of 0 opens the compose tab on launch.
 */
package com.selritia.oa_school.activity.message;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.ui.CustomTabHost;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MessageActivity extends TabActivity   implements
		CompoundButton.OnCheckedChangeListener,TabHost.OnTabChangeListener  {
	
	RadioGroup mRadioGroup;

	/**
	 * Assigned in setupIntent from the layout's android.R.id.tabhost, so it is null until then;
	 * onCheckedChanged uses it.
	 */
	private CustomTabHost mHost;

	private Intent mRecvIntent;

	private Intent mSendIntent;
	private Intent mSendWaitIntent;

	private Intent mWriteIntent;

	/**
	 * Copied from Global in initAppContext; initTheme falls back to this activity's own Resources
	 * when it is null, but keeps Global.pkgName for lookups.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.message);
				
		// All four Intents must exist before setupIntent, which hands each one to a tab as its
		// content.
		mRecvIntent = new Intent(this,MessageRecvListActivity.class);
		mSendWaitIntent = new Intent(this, MessageSendWaitListActivity.class);

		mSendIntent = new Intent(this, MessageSendListActivity.class);

		// The district check picks one of two compose activities; the same check recurs in
		// initTheme and in the detail screen's reply buttons.
		if(Global.districtName.equals("四川")){
			mWriteIntent = new Intent(this, MessageWriteActivity.class);
		}else{
			mWriteIntent = new Intent(this, MessageWriteActivityNew.class);
		}
		
		initAppContext();
		// Listeners go on before the tab host is assigned; the only check change during onCreate
		// happens in setupIntent after mHost is set.
		initRadios();
		setupIntent();
		initTheme();
	}

	private void initAppContext() {
		
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	private void initTheme() {
		if (themeResources == null) {
			themeResources = getResources();
		}
		// getIdentifier resolves by name, type and package, so the theme package must supply a
		// drawable named "bg"; an unknown name gives 0, which getDrawable rejects with
		// Resources.NotFoundException.
		this.findViewById(R.id.message_rec_list).setBackgroundDrawable(
				this.themeResources.getDrawable(this.themeResources
						.getIdentifier("bg", Global.DRAWABLE, pkgName)));
		
		if(Global.districtName.equals("四川")){
			/* Hide the tab dividers */
			ImageView d1 = (ImageView) this.findViewById(R.id.tab_divider_1);
			d1.setVisibility(View.GONE);
			ImageView d2 = (ImageView) this.findViewById(R.id.tab_divider_2);
			d2.setVisibility(View.GONE);
		}
		
		
		this.mRadioGroup = (RadioGroup) this.findViewById(R.id.message_rb);
		RadioButton rb1 = (RadioButton) this.findViewById(R.id.message_rb_recv);
		RadioButton rb2 = (RadioButton) this.findViewById(R.id.message_rb_send_wait);
		RadioButton rb3 = (RadioButton) this.findViewById(R.id.message_rb_send);
		RadioButton rb4 = (RadioButton) this.findViewById(R.id.message_rb_write);
		
		
		mRadioGroup
		.setBackgroundDrawable(this.themeResources.getDrawable(this.themeResources.getIdentifier(
						"tab_radiogroup_bg", Global.DRAWABLE, pkgName)));
		rb1.setBackgroundDrawable(this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"tab_button_bg", Global.DRAWABLE, pkgName)));
		rb1.setCompoundDrawables(null, this.themeResources.getDrawable(this.themeResources.getIdentifier(
						"mail_receive", Global.DRAWABLE, pkgName)), null, null);
		
		
		// The same colour selector is parsed for each button; an exception from any of them skips
		// the remaining ones, is printed, and the icon setup below still runs.
		try {
	        rb1.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier(
	        		"text_selecter2", Global.COLOR, pkgName))));
	        rb3.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier(
	        		"text_selecter2", Global.COLOR, pkgName))));
	        rb4.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier(
	        		"text_selecter2", Global.COLOR, pkgName))));
	    }
		catch (XmlPullParserException e) {
	       e.printStackTrace();
	    }
	    catch (IOException e) {
	       e.printStackTrace();
	    }

		Drawable topDrawable1 = this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"mail_receive", Global.DRAWABLE, pkgName));
		Drawable topDrawable2 = this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"mail_send", Global.DRAWABLE, pkgName));

		Drawable topDrawable3 = this.themeResources.getDrawable(this.themeResources.getIdentifier(
		"mail_write", Global.DRAWABLE, pkgName));
		
        // setCompoundDrawables draws with each drawable's existing bounds, so bounds are set
        // first; all three icons take mail_send's minimum size, e.g. a 48x48 mail_send makes the
        // receive and write icons 48x48.
        topDrawable1.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
        topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
        topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
		
		rb1.setBackgroundDrawable(this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"tab_button_bg", Global.DRAWABLE, pkgName)));
		rb1.setCompoundDrawables(null, topDrawable1, null, null);
		rb3.setBackgroundDrawable(this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"tab_button_bg", Global.DRAWABLE, pkgName)));
		rb3.setCompoundDrawables(null, topDrawable2, null, null);
		rb4.setBackgroundDrawable(this.themeResources.getDrawable(this.themeResources.getIdentifier(
				"tab_button_bg", Global.DRAWABLE, pkgName)));
		rb4.setCompoundDrawables(null, topDrawable3, null, null);
		
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_recv))
				.setOnCheckedChangeListener(this);

		((RadioButton) findViewById(R.id.message_rb_send))
				.setOnCheckedChangeListener(this);

		((RadioButton) findViewById(R.id.message_rb_write))
				.setOnCheckedChangeListener(this);
		
		((RadioButton) findViewById(R.id.message_rb_send_wait))
		.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked switches tabs; the unchecked event from the previously
		// selected button is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.message_rb_recv:
					mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.message_rb_send_wait:
				mSendWaitIntent.setFlags(1);
				mHost.setCurrentTabByTag("msg_send_wait");
				break;
			case R.id.message_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;
	
			case R.id.message_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			}
		}
	}

	private void setupIntent() {
		// 实列化选卡主件的ID
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		final TabHost localTabHost = mHost;

		// Tabs are added in this order, giving indices 0 receive, 1 send-wait, 2 send, 3 write;
		// setCurrentTab(3) below depends on it.
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));
		localTabHost.addTab(buildTabSpec("msg_send_wait",
				R.string.message_send, R.drawable.mail_write, mSendWaitIntent));
		localTabHost.addTab(buildTabSpec("msg_send",
				R.string.message_send, R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));

		// The launching Intent must carry an Integer extra "num"; the cast unboxes it, so it has
		// to be present.
		Bundle bundle = getIntent().getExtras();
		int num = (Integer) bundle.get("num");
		// With num 0 the write tab is shown and the radio buttons are updated to match; checking
		// the write button also fires onCheckedChanged, which selects the same tab by its tag.
		if (0 == num) {
			localTabHost.setCurrentTab(3);
			((RadioButton) this.findViewById(R.id.message_rb_recv)).setChecked(false);
			((RadioButton) this.findViewById(R.id.message_rb_write)).setChecked(true);
		}	
	}

	/**
	 * The indicator label and icon come from the app's own resources, not the theme; the content
	 * Intent is the activity that the tab runs.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
