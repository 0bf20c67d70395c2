/*
 * Shows the workflow history of the Dispatch passed in the intent, one row per Node with the
 * handler's name, the time and the content. UpdateThread fetches the process list on a worker and
 * maps each Node to a row under the keys the SimpleAdapter binds. It then posts a Runnable that
 * appends the rows and refreshes the list on the main thread. UpdateHandler only notifies the
 * adapter again when its empty message arrives.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.datamodel.dispatch.Node;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 功能：公文流程界面
 * 
 */
public class DispatchTransactProcessActivity extends ListActivity {

	SimpleAdapter adapter;
	/**
	 * Backs the SimpleAdapter; it is changed only inside the Runnable posted to the main thread.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Activity activity = DispatchTransactProcessActivity.this;
	DispatchService service = new DispatchService(activity);
	PageData pageData = new PageData();
	UpdateHandler handler = new UpdateHandler();
	int pageNum = Global.pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_transact_process);
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// These keys must match the ones UpdateThread puts into each row map: "name", "time" and
		// "view".
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_transact_process_item, new String[] { "name",
						"time", "view" }, new int[] {
						R.id.dispatch_transact_process_item_name,
						R.id.dispatch_transact_process_item_time,
						R.id.dispatch_transact_process_item_view });
		setListAdapter(adapter);
	}


	/**
	 * 初始化数据，开启线程
	 */
	private void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * 内部类UpdateHandler
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs after the posted Runnable, because post and sendEmptyMessage queue in order on
			// the same Looper.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取公文流程线程
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Throws if the intent carries no "dispatch" extra.
			Dispatch dispatchIntent = (Dispatch) getIntent().getSerializableExtra("dispatch");
			pageData.addPageData(service.getProcessList(dispatchIntent.getDispatchId()));
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map;
				Node node;
				for (int i = 0; i < pageData.getList().size(); i++) {
					map = new HashMap<String, String>();
					node = (Node) pageData.getList().get(i);
					// The transactor maps to "name", the time to "time" and the content to "view".
					map.put("name", node.getTransactor());
					map.put("time", node.getTime());
					map.put("view", node.getContent());
					rows.add(map);
				}
				// The rows are built on this background thread, then appended to list on the main
				// thread together with the adapter notification.
				handler.post(new Runnable() {
					@Override
					public void run() {
						list.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
				// Queued after the Runnable, so this second notification sees the full list.
				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		}
	}
}
