/*
 * Hosts four dispatch screens as tabs of a CustomTabHost and switches between them from a row of
 * radio buttons. onCreate builds one Intent per screen, registers this activity as the listener of
 * each button, adds the tabs under string tags, then themes the background, radio group and
 * buttons. Theme drawables and colours are looked up by resource name in Global.themeResources
 * under Global.pkgName. A checked button selects the tab whose tag matches it, and a nonzero "num"
 * extra in the launching intent opens the pending tab.
 */
package com.selritia.oa_school.activity.dispatch;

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

public class DispatchActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	/**
	 * Assigned in setupIntent and read by onCheckedChanged, so no button may become checked before
	 * setupIntent has set it.
	 */
	private CustomTabHost mHost;
	private Intent mApplyIntent;
	private Intent mPendingIntent;
	private Intent mSerchIntent;
	private Intent mSuperviseIntent;
	RadioGroup mRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch);

		mApplyIntent = new Intent(this, DispatchApplyActivity.class);
		mPendingIntent = new Intent(this, DispatchPendingActivity.class);
		mSerchIntent = new Intent(this, DispatchSearchActivity.class);
		mSuperviseIntent = new Intent(this, DispatchSuperviseActivity.class);

		// initAppContext must run before initTheme, which reads the fields it fills. initRadios
		// attaches the listeners before setupIntent, whose setChecked calls then reach
		// onCheckedChanged; setupIntent assigns mHost before making those calls, so the tab switch
		// finds a host.
		initAppContext();
		initRadios();
		setupIntent();
		initTheme();
		System.out.println("DispatchActivity");
	}

	/**
	 * Copied from Global in initAppContext; every name lookup in initTheme resolves against this
	 * pair.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	private void initTheme() {
		// When Global supplies no theme resources, the app's own resources are used instead.
		if (themeResources == null)
			themeResources = getResources();
		// getIdentifier returns 0 when a name is missing from the given package, and
		// getDrawable(0) then throws Resources.NotFoundException, so every name used here must
		// exist where it is looked up.
		findViewById(R.id.dispatch).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

		// For this district the two tab divider images are hidden; elsewhere they keep their
		// layout visibility.
		if (Global.districtName.equals("四川")) {
			((ImageView) findViewById(R.id.tab_divider_1))
					.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.tab_divider_2))
					.setVisibility(View.GONE);
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.dispatch_rb);
		RadioButton rb1 = (RadioButton) findViewById(R.id.dispatch_rb_apply);
		RadioButton rb2 = (RadioButton) findViewById(R.id.dispatch_rb_pending);
		RadioButton rb3 = (RadioButton) findViewById(R.id.dispatch_rb_serch);
		RadioButton button = (RadioButton) findViewById(R.id.dispatch_rb_du_ban);
		mRadioGroup.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_radiogroup_bg",
				Global.DRAWABLE, pkgName)));
		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb1.setCompoundDrawables(null,themeResources.getDrawable(themeResources.getIdentifier("mail_receive",
				Global.DRAWABLE, pkgName)), null, null);
		// The same selector is parsed once per button, so each button gets its own ColorStateList;
		// a parse failure skips the remaining calls and leaves those buttons with their layout
		// text colour.
		try {
			rb1.setTextColor(ColorStateList.createFromXml(
					themeResources,
					themeResources.getXml(themeResources.getIdentifier(
							"text_selecter2", Global.COLOR, pkgName))));
			rb2.setTextColor(ColorStateList.createFromXml(
					themeResources,
					themeResources.getXml(themeResources.getIdentifier(
							"text_selecter2", Global.COLOR, pkgName))));
			rb3.setTextColor(ColorStateList.createFromXml(
					themeResources,
					themeResources.getXml(themeResources.getIdentifier(
							"text_selecter2", Global.COLOR, pkgName))));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable topDrawable1 = themeResources.getDrawable(themeResources
				.getIdentifier("dispatch_write", Global.DRAWABLE, pkgName));
		Drawable topDrawable2 = themeResources.getDrawable(themeResources
				.getIdentifier("dispatch_pending", Global.DRAWABLE, pkgName));
		Drawable topDrawable3 = themeResources.getDrawable(themeResources
				.getIdentifier("dispatch_search", Global.DRAWABLE, pkgName));

		// setCompoundDrawables draws with each drawable's existing bounds instead of measuring it,
		// so bounds are set first. All three icons take the pending icon's minimum width and
		// height, so they render at one size even if the source images differ.
		topDrawable1.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());
		topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(),
				topDrawable2.getMinimumHeight());

		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		// Replaces the top icon set on rb1 earlier with the sized icon.
		rb1.setCompoundDrawables(null, topDrawable1, null, null);
		rb2.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb2.setCompoundDrawables(null, topDrawable2, null, null);
		rb3.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb3.setCompoundDrawables(null, topDrawable3, null, null);

	}

	/**
	 * All four buttons, including the supervise one, report to onCheckedChanged.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.dispatch_rb_apply))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_rb_pending))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_rb_serch))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_rb_du_ban))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When a button in a radio group is checked, the button it replaces is unchecked and also
		// reports here with isChecked false; only the checked call acts. The tags must match those
		// given in setupIntent, or setCurrentTabByTag finds no tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.dispatch_rb_apply:
				mHost.setCurrentTabByTag("dispatch_apply");
				break;
			case R.id.dispatch_rb_pending:
				mHost.setCurrentTabByTag("dispatch_pending");
				break;
			case R.id.dispatch_rb_serch:
				mHost.setCurrentTabByTag("dispatch_serch");
				break;
			case R.id.dispatch_rb_du_ban:
				mHost.setCurrentTabByTag("dispatch_supervise");
				break;
			default:
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		// Tabs are added in order, so indexes 0 to 3 are apply, pending, search and supervise;
		// setCurrentTab(1) below therefore selects the pending tab.
		TabHost localTabHost = this.mHost;

		localTabHost.addTab(buildTabSpec("dispatch_apply", R.string.message_recv, R.drawable.addd,
				this.mApplyIntent));
		localTabHost.addTab(buildTabSpec("dispatch_pending", R.string.message_send,
				R.drawable.mail_write, this.mPendingIntent));
		localTabHost.addTab(buildTabSpec("dispatch_serch", R.string.message_draft,
				R.drawable.addd, this.mSerchIntent));
		localTabHost.addTab(buildTabSpec("dispatch_supervise",
				R.string.message_draft, R.drawable.addd, this.mSuperviseIntent));
		// The launching intent must carry an integer extra named "num". For example, num 3 opens
		// the pending tab, while 0 keeps the first added tab, which a TabHost shows by default.
		int num = (Integer) getIntent().getExtras().get("num");
		if (num != 0) {
			// Unchecking apply reaches onCheckedChanged with false and is ignored. Checking
			// pending selects "dispatch_pending" again, which keeps the buttons in step with the
			// tab already shown.
			localTabHost.setCurrentTab(1);
			((RadioButton) findViewById(R.id.dispatch_rb_apply))
					.setChecked(false);
			((RadioButton) findViewById(R.id.dispatch_rb_pending))
					.setChecked(true);
		}
	}

	/**
	 * The indicator label and icon come from the app's own resources, not the theme; the content
	 * Intent makes the host start that activity inside the tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
