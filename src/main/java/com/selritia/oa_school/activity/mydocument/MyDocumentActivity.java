/*
 * Lists the user's documents page by page and opens the detail screen for a tapped row. Two radio
 * buttons set type to 1 or 2, clear the shared pageData and list, reset pageNum to 1 and reload;
 * onResume also clears and reloads. UpdateThread fetches a page through MyDocumentService off the
 * UI thread and builds row maps. It then posts a Runnable that replaces pageData and list and
 * refreshes ListAdapter, which renders rows straight from pageData. onCreate must run initView
 * before onResume, because onResume calls adapter.notifyDataSetChanged.
 */
package com.selritia.oa_school.activity.mydocument;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mydocument.MyDocument;
import com.selritia.oa_school.service.mydocument.MyDocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的公文类
 * 
 */
public class MyDocumentActivity extends BaseActivity {

	MyDocumentService myDocumentService = new MyDocumentService(this);
	private int msgNum = 0;
	private Resources themeResources = null;
	private String pkgName = "";
	private ArrayList<Integer> mListAttachment = new ArrayList<Integer>();
	/**
	 * Document category passed as the fifth argument to getPendingList; it starts at 1 and the
	 * radio buttons switch it between 1 and 2.
	 */
	private int type = 1;
	private RadioButton b1;
	private RadioButton b2;
	private static final int DETAIL = 233;
	private static final int RESULT_UPDATE = 110;
	LayoutInflater inflater;
	private SharedPreferences prefs;// 定义一个shrepreference
	private SharedPreferences.Editor editor;// 定义一个编辑器

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);

		this.setContentView(R.layout.mydocument_list);
		this.activity = this;

		// 设置主题
		this.initAppContext();
		this.initButton();
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are cleared and the adapter notified before reloading, so the list is empty rather
		// than stale while the new page loads, including on return from the detail screen.
		pageData.getList().clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	protected void initView() {
		super.initView();

		adapter = new ListAdapter();
		this.setListAdapter(adapter);
	}

	private void initButton() {
		b1 = (RadioButton) findViewById(R.id.rb_shouwen);
		b2 = (RadioButton) findViewById(R.id.rb_fawen);
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other button is unchecked by hand, and list state is reset to page 1 before
				// reloading so rows of the old type do not mix with the new one; initView then
				// installs a fresh adapter.
				b2.setChecked(false);
				type = 1;
				pageData.getList().clear();
				list.clear();
				pageNum = 1;
				initData();
				initView();
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				b1.setChecked(false);
				type = 2;
				pageData.getList().clear();
				list.clear();
				pageNum = 1;
				initData();
				initView();
			}
		});
	}

	/**
	 * 初始化应用
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		// 绑定样式
		initTheme();
	}

	private void initTheme() {
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		this.findViewById(R.id.mydocument_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	/**
	 * 列表中每项被选中的事件
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		MyDocument doc = new MyDocument();
		// position indexes pageData, the same list that ListAdapter.getCount measures, so rows and
		// documents line up; the whole document goes out as the Serializable extra doc that the
		// detail screen reads back.
		doc = (MyDocument) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("doc", doc);
		intent.setClass(activity, MyDocumentDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 实现监听的接口方法
	 */
	@Override
	protected Thread getThread() {
		// Returns a new thread on every call, because a Thread object cannot be started twice.
		return new UpdateThread();
	}

	/**
	 * 获取数据的线程
	 */
	class UpdateThread extends Thread {

		public void run() {
			final PageData pendingData = myDocumentService.getPendingList(
					Global.pageSize, pageNum, 1, "", type, 127);
			// The result is copied into a local PageData so the loop below reads it without
			// touching the shared pageData on this worker thread.
			PageData pd = new PageData();
			pd.addPageData(pendingData);
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (pageData != null) {
				for (int i = 0; i < pd.getList().size(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();

					MyDocument document = new MyDocument();
					document = (MyDocument) pd.getList().get(i);
					item = new HashMap<String, String>();
					item.put("title", document.getTitle());
					item.put("createTime", document.getDocCreateTime());
					item.put("docDep", document.getDocDepartment());
					item.put("level", document.getLevel());

					rows.add(item);
				}
				// Shared pageData and list are changed only inside this posted Runnable, on the
				// handler's thread, together with the adapter notification; the fetched page
				// replaces the previous contents rather than being appended.
				handler.post(new Runnable() {
					public void run() {
						pageData.getList().clear();
						pageData.addPageData(pendingData);
						list.clear();
						list.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
				// Queued on the same handler after the Runnable above, so it is processed after
				// the lists are replaced.
				handler.sendEmptyMessage(0);
			}
			// The progress dialog is dismissed whether or not rows were posted.
			Util.dismissDialogProgress();
		}
	}

	/**
	 * 加载数据的Adapter类
	 * 
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from pageData, not from the row maps in list.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the document; code that needs the document reads pageData
			// directly, as onListItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The inflater is fetched once and cached in the activity field.
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}

			// Recycled rows are reused, but the four TextViews are looked up again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mydocument_list_item,
						null);
			}

			TextView txt_title = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_title);
			TextView txt_time = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_time);
			TextView txt_department = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_department);
			TextView txt_level = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_type_text);

			MyDocument document = new MyDocument();
			document = (MyDocument) pageData.getList().get(position);

			// A null entry leaves a recycled row showing the texts of whatever document it last
			// displayed.
			if (document != null) {
				txt_title.setText(document.getTitle());
				txt_time.setText(document.getDocCreateTime());
				txt_department.setText(document.getDocDepartment());
				txt_level.setText(document.getLevel());
			}
			return convertView;
		}

	}
}
