/*
 * Shows a paged list of cooperation tasks in one of two modes, chosen by two radio buttons: a
 * pending mode that also shows a button for creating a new task, and a search mode that shows a
 * keyword bar. A mode change, a search tap or any return to the screen calls reload, which resets
 * the inherited page counter and list and then calls initData. getThread supplies a ListThread
 * that holds the mode and keyword of that moment. ListThread fetches one page from
 * CooperationService and sends it to the inherited handler as message 0. ListAdapter draws rows
 * from pageData, and tapping a row opens the detail tabs for that task.
 */
package com.selritia.oa_school.activity.cooperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.service.cooperation.CooperationService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 通知管理：待办任务列表（可新建）与按标题查询，点击一项进入任务详情
 */
public class CooperationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/** 列表请求类型：待办、查询 */
	public static final int TYPE_PENDING = 0;
	public static final int TYPE_SEARCH = 1;

	private CooperationService service = new CooperationService(this);
	/**
	 * Starts in pending mode; onCheckedChanged switches it, and getThread reads it each time a
	 * load thread is built.
	 */
	private int reqType = TYPE_PENDING;
	/**
	 * Set only when the search button is tapped, and cleared on every mode change, so a switch
	 * never carries an old search into the new list.
	 */
	private String keyword = "";
	private View searchBar, newButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.cooperation);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		// The search bar is taken as the parent of the text field, so hiding it also hides the
		// field and everything beside it.
		searchBar = (View) findViewById(R.id.search_text).getParent();
		newButton = findViewById(R.id.newCopperation);
		((RadioButton) findViewById(R.id.mail_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write)).setOnCheckedChangeListener(this);
		newButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CooperationActivity.this, CooperationNewActivity.class));
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyword is read only on this tap; typing alone starts no load.
				keyword = ((TextView) findViewById(R.id.search_text)).getText().toString();
				reload();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume always follows onCreate, so this covers the first display as well as each
		// return from the new-task or detail screen.
		reload();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/** 从第一页重新读取当前页签的列表 */
	private void reload() {
		// The counter and the list are reset together and the adapter is told the list is empty
		// before the new load, so old rows never sit above page one of the new results.
		pageNum = Global.pageNum;
		pageData.getList().clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons report changes, and the one being unchecked returns here, so each
		// switch reloads once, not twice.
		if (!isChecked)
			return;
		if (buttonView.getId() == R.id.mail_rb_send) {
			reqType = TYPE_PENDING;
			searchBar.setVisibility(View.GONE);
			newButton.setVisibility(View.VISIBLE);
		} else {
			reqType = TYPE_SEARCH;
			searchBar.setVisibility(View.VISIBLE);
			newButton.setVisibility(View.GONE);
		}
		// Both the field and the saved keyword are cleared, so a later search tap can't resend
		// stale text.
		keyword = "";
		((TextView) findViewById(R.id.search_text)).setText("");
		reload();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, CooperationDetailTab.class);
		// position indexes pageData directly, and the task goes in as an Intent extra, so
		// Cooperation must be Serializable or Parcelable.
		intent.putExtra("cooperation", (Cooperation) pageData.getList().get(position));
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		// The thread copies the mode and keyword now, so a tab change during a load does not alter
		// the request already running.
		return new ListThread(reqType, keyword);
	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View row = LayoutInflater.from(CooperationActivity.this).inflate(R.layout.cooperation_item, null);
			Cooperation c = (Cooperation) pageData.getList().get(position);
			((TextView) row.findViewById(R.id.cooperation_pending_item_title)).setText(c.getTitle());
			// 自己是成员时显示自己的办理状态，否则显示任务状态
			String status = c.getMemberStatus();
			if (status == null || status.equals("")) {
				status = c.getCooperationStatus();
			}
			((TextView) row.findViewById(R.id.cooperation_pending_item_status)).setText(status);
			((TextView) row.findViewById(R.id.cooperation_pending_item_applyTime)).setText(c.getStartTime());
			return row;
		}
	}

	/**
	 * 读取一页任务
	 */
	class ListThread extends Thread {
		private int type;
		private String key;

		ListThread(int type, String key) {
			this.type = type;
			this.key = key;
		}

		@Override
		public void run() {
			// pageNum is read when the thread runs, and the page goes to the handler as the
			// message object before the progress dialog is dismissed.
			PageData pd = service.getCooperationList(type, key, Global.pageSize, pageNum);
			handler.obtainMessage(0, pd).sendToTarget();
			Util.dismissDialogProgress();
		}
	}
}
