/*
 * Shows dispatch items returned by DispatchService.getMonitorList, six fields per row, and loads
 * them page by page on worker threads. initData shows a progress dialog and starts the first load.
 * The scroll listener starts another load when the list rests on its last row while pageData holds
 * fewer items than its record count. Each load appends to pageData, rebuilds all rows and hands
 * them to the main thread, where the adapter's list is replaced; tapping a row opens
 * DispatchTransactSearchTab with that Dispatch.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchMonitorActivity extends ListActivity {
	/**
	 * Backing list of the adapter; it is changed only inside the Runnable posted to handler, so
	 * only on the main thread, as ListView requires.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	/**
	 * Declared before service, so this field is already set when the service is built from it.
	 */
	private Activity activity = this;
	DispatchService service = new DispatchService(activity);
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper and its posts run on the UI thread.
	 */
	UpdateHandler handler = new UpdateHandler();
	ProgressDialog progressDialog;
	/**
	 * Page number of the next load; it is incremented before each further load and read by
	 * UpdateThread.
	 */
	int pageNum = Global.pageNum;
	PageData pageData = new PageData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_monitor);

		TopBar topBar = new TopBar(this);
		topBar.bindData();

		initView();
		initData();
	}

	private void initView() {
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_monitor_item, new String[] { "applicant",
						"dispatch_people", "apply_time", "end_time", "name",
						"state" }, new int[] { R.id.dispatch_monitor_item_text1,
						R.id.dispatch_monitor_item_text2,
						R.id.dispatch_monitor_item_text3,
						R.id.dispatch_monitor_item_text4,
						R.id.dispatch_monitor_item_text5,
						R.id.dispatch_monitor_item_text6 });
		this.setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	private void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		UpdateThread updateThread = new UpdateThread();
		updateThread.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Row positions match pageData indexes because rows are built from pageData in order.
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch", (Dispatch) dispatch);

		intent.setClass(activity, DispatchTransactSearchTab.class);
		startActivity(intent);
	}

	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// load the next page once the list is scrolled to its end
				if (pageData.getList().size() < pageData.getRecordCount()
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Example with a page size of 10 and 25 records: after two pages the list
					// holds 20 items, fewer than 25, so reaching the end loads page three. At 25
					// items the first condition fails and no more loads start.
					Util.showDialogProgress(activity, "请稍候", "数据加载中...");
					pageNum++;
					UpdateThread updateThread = new UpdateThread();
					updateThread.start();
				}
				break;

			}
		}

	}

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Refreshes the adapter on the main thread; the Runnable posted just before this
			// message has already replaced the list, because a handler runs its queue in order.
			adapter.notifyDataSetChanged();
		}
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread; the whole of pageData is turned into rows, not just the
			// new page, so the posted list replaces the displayed rows rather than extending them.
			pageData.addPageData(service.getMonitorList(Global.pageSize,
					pageNum));
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Dispatch item = (Dispatch) pageData.getList().get(i);
				map.put("applicant", item.getApplicantName());// 申请人
				map.put("dispatch_people", item.getSender());// 拟稿人
				map.put("apply_time", item.getApplyTime());// 申请时间
				map.put("end_time", item.getEndTime());// 结束时间
				map.put("name", item.getDispatchName());// 申请事项名
				map.put("state", item.getState());// 状态
				rows.add(map);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Clearing and refilling happen together on the main thread, so the adapter
					// never sees a half-built list.
					list.clear();
					list.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
			handler.sendEmptyMessage(0);
			// Called from the worker thread once both updates are queued, which may be before they
			// have run.
			Util.dismissDialogProgress();
		}
	}
}
