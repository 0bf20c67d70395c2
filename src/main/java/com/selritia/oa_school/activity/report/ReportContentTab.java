/*
 * A two-tab screen for one report: the first tab runs ReportContentActivity and the second runs
 * ReportReplyActivity. The intent extras must be present, because reportId, tag and report_ids are
 * read from them without a check. All three are passed to the content tab, and only reportId to
 * the reply tab. Two radio buttons switch between the tabs by tag.
 */
package com.selritia.oa_school.activity.report;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;

/**
 * 
 *文档内容tab页面
 *
 */
@SuppressWarnings("deprecation")
public class ReportContentTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	private Intent mWriteIntent;
	private Intent mDraftIntent;
	/**
	 * This empty list is replaced by the intent's report_ids in onCreate, which may be null.
	 */
	private ArrayList<String> reportIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.report_content_tab);
		Bundle extras = this.getIntent().getExtras();
        long reportId = extras.getLong("reportId");
        int tag = extras.getInt("tag");
        reportIds = extras.getStringArrayList("report_ids");
		mWriteIntent = new Intent(this, ReportContentActivity.class);
		mDraftIntent = new Intent(this, ReportReplyActivity.class);
		mWriteIntent.putStringArrayListExtra("report_ids",reportIds);
		mWriteIntent.putExtra("reportId",reportId);
		mWriteIntent.putExtra("tag",tag);
		mDraftIntent.putExtra("reportId",reportId);
		initRadios();
		setupIntent();

	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_write)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_draft)).setOnCheckedChangeListener(this);
	}

	private void setupIntent() {
		this.mHost = getTabHost();
		TabHost localTabHost = this.mHost;

		// The tags "msg_write" and "msg_draft" must match the strings used in onCheckedChanged, or
		// the radio buttons will not switch tabs.
		localTabHost.addTab(buildTabSpec("msg_write",
				R.string.message_write, R.drawable.tab_button_bg, this.mWriteIntent));
		localTabHost.addTab(buildTabSpec("msg_draft",
				R.string.message_draft, R.drawable.message_unread, this.mDraftIntent));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button being checked acts, so the uncheck event of the other button in the
		// group is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.message_rb_write:
				this.mHost.setCurrentTabByTag("msg_write");
				break;
			case R.id.message_rb_draft:
				this.mDraftIntent.setFlags(0);
				this.mHost.setCurrentTabByTag("msg_draft");
				break;
			}
		}
	}

	
	/**
	 * Builds a tab whose indicator is the label string and icon resources, and whose content is
	 * the given activity intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
