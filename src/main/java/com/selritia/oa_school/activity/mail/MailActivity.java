/*
 * Builds the mail screen as a tab host with three tabs, each backed by an activity intent: the
 * received list, the sent list and the compose view. A radio group is kept in step with the tab
 * host, so checking a button switches the tab. onCreate builds the intents from the launch extras,
 * wires the radio listeners, adds the tabs, and last applies district and theme styling. The "num"
 * launch extra is forwarded to the received-list tab and also picks the opening tab: zero opens
 * the compose tab. The theme resources and their package name are copied once from Global and used
 * only when a theme is loaded.
 */
package com.selritia.oa_school.activity.mail;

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

/**
 * 邮件主界面，负责装载三个界面。
 * 
 */
public class MailActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	/**
	 * Found in the layout under android.R.id.tabhost and null until setupIntent runs, so a radio
	 * callback firing before then would fail.
	 */
	private CustomTabHost mHost;
	private Intent mWriteIntent;
	private Intent mRecvIntent;
	private Intent mSendIntent;
	/**
	 * Looked up in initRadios and again in initTheme, where it receives the themed background.
	 */
	RadioGroup mRadioGroup;

	private Resources themeResources = null;// 邮件对应的资源
	private String pkgName = "";// 包名

	/**
	 * Holds the "num" launch extra; zero, which is also what a missing key yields, makes
	 * setupIntent open the compose tab.
	 */
	private int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(this);
		// The no-title feature is requested above this call because Android rejects window
		// features once content has been set.
		setContentView(R.layout.mail);
		
		mRecvIntent = new Intent(this, MailReceiveListActivity.class);
		mSendIntent = new Intent(this, MailSendListActivity.class);
		mWriteIntent = new Intent(this, MailWriteActivity.class);

		Intent in = getIntent();
		// getExtras() returns null when the launching intent carries no extras at all, so callers
		// must send at least one; a bundle without "num" gives 0.
		num = in.getExtras().getInt("num");
		mWriteIntent.putExtra("write", 1);
		// 告诉MailWriteActivity是写邮件操作
		mWriteIntent.putExtra("flag", 0);

		// Only the received-list intent gets the count; the sent and write intents never see it.
		mRecvIntent.putExtra("num", num);

		// 初始化资源文件
		initAppContext();

		// Listeners are attached before the tabs exist; callbacks reach mHost only after
		// setupIntent assigns it, because the setChecked calls in setupIntent come after that
		// assignment.
		initRadios();
		setupIntent();
		initTheme();

	}

	/**
	 * 初始化资源文件
	 */
	private void initAppContext() {
		// Copied once, since initTheme runs only from onCreate; a theme placed in Global later
		// reaches this screen only when it is created again.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	/**
	 * 换肤用 背景等
	 */
	private void initTheme() {
		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);
		RadioButton recvBtn = (RadioButton) findViewById(R.id.mail_rb_recv);
		RadioButton sendBtn = (RadioButton) findViewById(R.id.mail_rb_send);
		RadioButton writeBtn = (RadioButton) findViewById(R.id.mail_rb_write);
		
		// 四川不显示tab分割线
		if(Global.districtName.equals("四川")){
			ImageView tabDivider1 = (ImageView) findViewById(R.id.tab_divider_1);
			ImageView tabDivider2 = (ImageView) findViewById(R.id.tab_divider_2);
			tabDivider1.setVisibility(View.GONE);
			tabDivider2.setVisibility(View.GONE);
		}

		// With no theme loaded, every view keeps its layout look. Each name looked up below must
		// exist in pkgName: getIdentifier returns 0 for a missing name, and getDrawable(0) throws
		// Resources.NotFoundException.
		if (themeResources != null) {
			findViewById(R.id.mail_layout)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources
									.getIdentifier("bg", Global.DRAWABLE,
											pkgName)));

			mRadioGroup.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"tab_radiogroup_bg", Global.DRAWABLE, pkgName)));

			recvBtn.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("tab_button_bg",
							Global.DRAWABLE, pkgName)));

			recvBtn.setCompoundDrawables(null, themeResources
							.getDrawable(themeResources.getIdentifier(
									"mail_receive", Global.DRAWABLE, pkgName)),
					null, null);

			// The same selector is parsed once per button; if a parse throws, the trace is printed
			// and the buttons not yet reached keep their layout text color.
			try {
				recvBtn.setTextColor(ColorStateList.createFromXml(themeResources,
								themeResources.getXml(themeResources.getIdentifier(
										"text_selecter2", Global.COLOR, pkgName))));
				sendBtn.setTextColor(ColorStateList.createFromXml(themeResources,
								themeResources.getXml(themeResources.getIdentifier(
										"text_selecter2", Global.COLOR, pkgName))));
				writeBtn.setTextColor(ColorStateList.createFromXml(themeResources,
								themeResources.getXml(themeResources.getIdentifier(
										"text_selecter2", Global.COLOR, pkgName))));
				
			} catch (XmlPullParserException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			Drawable drawable1 = themeResources.getDrawable(themeResources
					.getIdentifier("mail_receive", Global.DRAWABLE, pkgName));

			Drawable drawable2 = themeResources.getDrawable(themeResources
					.getIdentifier("mail_send", Global.DRAWABLE, pkgName));

			Drawable drawable3 = themeResources.getDrawable(themeResources
					.getIdentifier("mail_write", Global.DRAWABLE, pkgName));

			// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
			drawable1.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
					.getMinimumHeight());
			// All three icons take the send icon's minimum width and height, so the top drawables
			// render at one size.
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
					.getMinimumHeight());
			drawable3.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
					.getMinimumHeight());

			recvBtn.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("tab_button_bg",
							Global.DRAWABLE, pkgName)));
			// Replaces the unbounded mail_receive icon set earlier with the sized drawable1.
			recvBtn.setCompoundDrawables(null, drawable1, null, null);

			sendBtn.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("tab_button_bg",
							Global.DRAWABLE, pkgName)));
			sendBtn.setCompoundDrawables(null, drawable2, null, null);

			writeBtn.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier("tab_button_bg",
							Global.DRAWABLE, pkgName)));
			writeBtn.setCompoundDrawables(null, drawable3, null, null);
		}
	}

	private void initRadios() {
		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);
		((RadioButton) findViewById(R.id.mail_rb_recv))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Only the newly checked button acts; the unchecked call that the radio group sends for the
	 * previous button is ignored, so each switch moves the tab once. The tags must match those
	 * given in setupIntent.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.mail_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.mail_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			}
		}

	}

	private void setupIntent() {
		// The layout must declare the tab host with id android.R.id.tabhost as a CustomTabHost, or
		// this cast throws ClassCastException.
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		TabHost localTabHost = mHost;
		// Tabs are added as received, sent, write, giving them indexes 0, 1 and 2; the first
		// addTab makes received the default tab.
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));

		// Example: with num = 0, or no "num" key, index 2 (the compose tab) is shown and the write
		// radio is checked; that setChecked(true) fires onCheckedChanged, which selects
		// "msg_write" again. Any other num leaves the received tab showing.
		if (num == 0) {
			localTabHost.setCurrentTab(2);
			((RadioButton) findViewById(R.id.mail_rb_recv)).setChecked(false);
			((RadioButton) findViewById(R.id.mail_rb_write)).setChecked(true);
		}
	}

	/**
	 * Each tab gets a tag for setCurrentTabByTag, a label and an icon from the app's own resources
	 * rather than the theme, and an intent whose activity TabActivity runs inside the tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
