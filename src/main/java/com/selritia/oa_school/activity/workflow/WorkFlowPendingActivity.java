/*
 * Shows the user's pending workflows in a list whose rows, adapter and activity reference come
 * from BaseActivity. getThread supplies an UpdateThread, which calls initPendingData to fetch one
 * page from WorkFlowService. Each FlowItem becomes a string map whose state bits decide an urgency
 * label and a formType flag, and the rows are swapped into the shared list on the main thread.
 * onResume calls the inherited initData each time the screen returns. A tap on a row opens
 * WorkFlowTransactTab with that row's ids, title and formType.
 */
package com.selritia.oa_school.activity.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待办流程界面
 */
public class WorkFlowPendingActivity extends BaseActivity {

	private WorkFlowService wService;
	/**
	 * Any message refreshes the adapter whatever its code. UpdateThread's 1001 is queued after the
	 * runnable posted in initPendingData on the same handler, so the rows are already in place
	 * when it runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	private PageData pageData = new PageData();
	/**
	 * Not changed anywhere in this class, so only the first page of Global.pageSize items is
	 * requested.
	 */
	int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_pending);
		activity = this;

		// 实例化TopBar
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		wService = new WorkFlowService(activity);

		initView();
	}

	@Override
	protected void initView() {
		super.initView();

		// Only four map keys are bound to the row's four TextViews; the other keys stay in each
		// row for onListItemClick.
		adapter = new SimpleAdapter(this, list, R.layout.workflow_pending_item,
				new String[] { "title", "applyUser", "state", "applyTime" },
				new int[] { R.id.workflow_pending_item_title,
						R.id.workflow_pending_item_applyUser,
						R.id.workflow_pending_item_state,
						R.id.workflow_pending_item_applyTime });
		setListAdapter(adapter);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 初始化数据
	 */
	private void initPendingData() {
		// The rows are built in a local list and swapped into list on the main thread, where the
		// adapter is notified at once.
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		// If this returns null, rows stays empty and the posted runnable still clears the visible
		// list.
		pageData = wService.getWorkflowPendingList(Global.pageSize, pageNum,
				1023);
		if (pageData != null) {
			Log.i("getWorkflowPendingList", "pageData.getList().size()--"
					+ pageData.getList().size());
			for (int i = 0; i < pageData.getList().size(); i++) {
				FlowItem flowItem = (FlowItem) pageData.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Numeric ids are stored as strings, so WorkFlowTransactTab receives flowId and
				// nodeId as string extras.
				map.put("flowId", flowItem.getFlowId() + "");
				map.put("flowNumStr", flowItem.getFlowNumStr());
				map.put("workflow", flowItem.getWorkflowName());
				map.put("nodeId", flowItem.getNodeId() + "");
				map.put("title", flowItem.getTitle());
				map.put("transactNode", flowItem.getTransactNodeName());
				map.put("applyUser", flowItem.getApplyUser());
				map.put("transactor", flowItem.getTransactor());
				map.put("applyTime", flowItem.getApplyTime());
				map.put("summitTime", flowItem.getSummitTime());
				// Two independent bits: bit 1 picks the urgent label and bit 2 marks the flow
				// unavailable. For example, state 3 gives the urgent label with "disable", state 2
				// gives the normal label with "disable", and 0 gives the normal label with
				// "available".
				int state = flowItem.getState();
				if ((state & 1) != 0) {// 催办
					map.put("state", "催办");
				} else {
					map.put("state", "普通");
				}
				if ((state & 2) != 0) {// 流程不可用
					map.put("formType", "disable");
				} else {
					map.put("formType", "available");
				}

				rows.add(map);
			}

		} else {
			Log.v("错误提示", "getWorkflowPendingList()为空");
		}
		// handler belongs to the main thread, so the list changes and the adapter refresh happen
		// where the ListView reads them.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 跳转流程
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity, WorkFlowTransactTab.class);
		intent.putExtra("flowId", list.get(position).get("flowId"));
		intent.putExtra("nodeId", list.get(position).get("nodeId"));
		intent.putExtra("title", list.get(position).get("title"));
		// Unlike the string extras above, type is put as the int 2.
		intent.putExtra("type", 2);
		intent.putExtra("formType", list.get(position).get("formType"));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			initPendingData();
			handler.sendEmptyMessage(1001);
			Util.dismissDialogProgress();
		}
	}

}
