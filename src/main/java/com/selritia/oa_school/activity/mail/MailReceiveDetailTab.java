/*
 * Shows a received mail as a tab activity with four tabs: the mail content, forward, reply and
 * reply-all. The last three each open MailWriteActivity with a different Global flag. onCreate
 * reads the launch extras and copies the mail id lists and the current id onto the content intent.
 * The Mail itself goes on the App instance rather than into any tab intent. Four radio buttons
 * switch tabs by tag once setupIntent has created the host.
 */
package com.selritia.oa_school.activity.mail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;

public class MailReceiveDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	private Intent mContentIntent;
	private Intent mForwardIntent;
	private Intent mReplyIntent;
	private Intent mReplyAllIntent;
	private App app;

	private ArrayList<String> mailIds = null;
	private ArrayList<String> id4receiveDetail = null;
	private long id4receiveDetailId = -1;
	private int whereComeWith = -1;

	/**
	 * 启动方传入的where参数
	 */
	private int tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.mail_detail_tab);

		System.out
				.println("--------------------MailReceiveDetailTab--------------------");

		app = (App) getApplication();

		Intent intent = getIntent();
		mailIds = intent.getStringArrayListExtra("mail_ids");
		id4receiveDetail = intent.getStringArrayListExtra("id4receiveDetail");
		// The id arrives as a String and leaves as a long: Long.parseLong throws
		// NumberFormatException when it is absent or not numeric, and getExtras() is null when no
		// extras were sent.
		id4receiveDetailId = Long.parseLong(intent.getExtras().getString(
				"id4receiveDetailId"));
		tag = intent.getIntExtra("where", -1);
		whereComeWith = intent.getIntExtra("whereComeWith", -1);
		// Kept on the shared App object, so it outlives this screen and is replaced each time this
		// screen is created again.
		app.mailItem = (Mail) intent.getSerializableExtra("mail");

		// The three write intents differ only in their "flag" extra; none of them carries the mail
		// or its ids.
		mForwardIntent = new Intent(this, MailWriteActivity.class);
		// MailWriteActivity.class 调用重用
		mForwardIntent.putExtra("flag", Global.MAIL_TRANSPOND);

		mReplyIntent = new Intent(this, MailWriteActivity.class);
		// MailWriteActivity.class 调用重用
		mReplyIntent.putExtra("flag", Global.MAIL_REPLY);

		mReplyAllIntent = new Intent(this, MailWriteActivity.class);
		// MailWriteActivity.class 调用重用
		mReplyAllIntent.putExtra("flag", Global.MAIL_REPLY_ALL);

		// Only the content tab gets the id lists and the current id, passed through unchanged,
		// plus the whereComeWith value.
		mContentIntent = new Intent(this, MailDetailActivity.class);
		mContentIntent.putStringArrayListExtra("mail_ids", mailIds);
		mContentIntent.putStringArrayListExtra("id4receiveDetail",
				id4receiveDetail);
		mContentIntent.putExtra("id4receiveDetailId", id4receiveDetailId);
		mContentIntent.putExtra("whereComeWith", whereComeWith);

		initRadios();
		// The radio listeners use mHost, which setupIntent assigns here; no button is checked in
		// between, so no callback in onCreate sees it null.
		setupIntent();

	}

	private void initRadios() {

		((RadioButton) findViewById(R.id.mail_content_detail))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_replay))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_reply_all))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_users))
				.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs; the unchecked call for the previous button
		// is ignored. Each case's tag matches one added in setupIntent.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_content_detail:
				mHost.setCurrentTabByTag("mail_detail");
				break;
			case R.id.mail_content_users:
				mHost.setCurrentTabByTag("mail_users");
				break;
			case R.id.mail_content_replay:
				mHost.setCurrentTabByTag("mail_reply");
				break;
			case R.id.mail_content_reply_all:
				mHost.setCurrentTabByTag("mail_reply_all");
				break;
			}
		}
	}

	private void setupIntent() {
		// getTabHost needs a TabHost with id android.R.id.tabhost in mail_detail_tab.
		mHost = getTabHost();
		TabHost localTabHost = mHost;
		// The tag "mail_detail" shows mContentIntent and "mail_users" shows mForwardIntent,
		// so each button opens the tab its id names; the labels do not match the tags.
		localTabHost.addTab(buildTabSpec("mail_detail", R.string.message_write,
				R.drawable.tab_button_bg, mContentIntent));
		localTabHost.addTab(buildTabSpec("mail_users", R.string.message_recv,
				R.drawable.addd, mForwardIntent));

		// Tabs are added as detail, users, reply-all, reply, so detail is index 0 and is the tab
		// shown first.
		localTabHost.addTab(buildTabSpec("mail_reply_all",
				R.string.message_recv, R.drawable.addd, mReplyAllIntent));
		localTabHost.addTab(buildTabSpec("mail_reply", R.string.message_send,
				R.drawable.mail_write, mReplyIntent));

	}

	/**
	 * Label and icon come from the app's own resources; TabActivity starts the content intent
	 * inside the tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

}
