/*
 * Shows a list of workflow items and opens the tapped one in WorkFlowTransactTab. getThread hands
 * out an UpdateThread that runs initAllTransactData on its own thread. That method fetches a page
 * through WorkFlowService into the inherited pageData, turns each FlowItem into a string map, and
 * posts a swap of those maps into flowList. flowList backs both Adapter and the click listener, so
 * a list position indexes the same row in each.
 */
package com.selritia.oa_school.activity.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkFlowSearchActivity extends BaseActivity {
	private String flowType;
	private String flowState;

	private Spinner flow_type_spinner;
	private Spinner flow_state_spinner;
	private EditText flow_title;
	
	private Button flow_selector;

	private WorkFlowService wService;

	private ListView listView;

	private Boolean flag = true;
	private List<HashMap> flowList = new ArrayList<HashMap>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_search);
		// activity must be set here, before the service, the adapter and the click listener below
		// use it.
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		wService = new WorkFlowService(activity);
		initView();
		initData();
	}

    @Override
	protected void initView() {
		super.initView();
		
		listView = this.getListView();
		this.adapter = new Adapter();
		setListAdapter(adapter);
		// arg2 is the tapped position. It indexes flowList because Adapter reports flowList's size
		// and its rows in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(activity, WorkFlowTransactTab.class);
				@SuppressWarnings("unchecked")
                HashMap<String, String> map = flowList.get(arg2);
				intent.putExtra("flowId", map.get("flowId"));
				intent.putExtra("title", map.get("title"));
				// nodeId and type are the same for every row; only flowId, title and formType come
				// from the tapped map.
				intent.putExtra("nodeId", "9999");
				intent.putExtra("type", 1);
				intent.putExtra("formType", map.get("formType"));
				startActivity(intent);

			}

		});
	}
	private void initSearchView(){
	}
	
	private void initSearchData(){
	}

	/**
	 * Rows are built in a local list and handed over only at the end, so flowList is never
	 * half-filled while the worker runs. When any of the three criteria is non-empty, nothing is
	 * fetched, rows stays empty, and the posted swap leaves flowList empty.
	 */
	private void initAllTransactData(String flowType, String flowState,
			 String flowTitle) {
		final List<HashMap> rows = new ArrayList<HashMap>();
		// 只有在没有任何查询条件时才加载数据
		if("".equals(flowTitle)&&"".equals(flowState)&&"".equals(flowType)){
			pageData.addPageData(wService.getWorkflowSearchList(Global.pageSize,pageNum));

			if (pageData != null) {
				Log.i("result", "size:" + pageData.getList().size());
				// Rows are rebuilt from everything pageData holds after addPageData, not only from
				// the page just fetched.
				for (int i = 0; i < pageData.getList().size(); i++) {
					FlowItem item = (FlowItem) pageData.getList().get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("flowId", "" + item.getFlowId());
					map.put("flowNumStr", item.getFlowNumStr());
					map.put("workflow", item.getWorkflowName());
					map.put("title", item.getTitle());
					map.put("applyUser", item.getApplyUser());
					map.put("applyTime", item.getApplyTime());
					int state = item.getState();
					map.put("state", state+"");
					// Bit 3 of the state (mask 8) picks the form type. State 9 gives 9&8=8, so
					// "disable"; state 5 gives 5&8=0, so "available".
					if ((state&(1<<3))!= 0) {
						map.put("formType", "disable");
					} else {
						map.put("formType", "available");
					}
				    rows.add(map);
				}

			} else {
				Log.v("错误提示", "getWorkflowSearchList为空");
			}
		}
		// The swap and the adapter refresh run together in one runnable posted to handler, so the
		// list and its adapter change in the same step rather than from the worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				flowList.clear();
				flowList.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}


    @Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	protected void onDestroy() {
		// Clears both the fetched page list and the displayed rows when the activity goes away.
		if (pageData != null) {
			pageData.getList().clear();
			flowList.clear();
		}
		super.onDestroy();
	}

    /**
     * Empty strings for all three criteria make initAllTransactData take its fetching branch.
     */
    @Override
	protected Thread getThread() {
		return new UpdateThread("", "", "");
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return flowList.size();
		}

		@Override
		public Object getItem(int position) {
			return flowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so nothing
			// from an earlier row carries over.
			View v = LayoutInflater.from(activity).inflate(
					R.layout.workflow_search_more_item, null);

			TextView flow_title = (TextView) v
					.findViewById(R.id.workflow_search_more_item_title);
			TextView flow_status = (TextView) v
					.findViewById(R.id.workflow_search_more_item_state);

			flow_title.setText(flowList.get(position).get("title").toString());
			// The numeric state, stored as text, is turned into the status label by
			// FlowUtil.bitComputing.
			flow_status.setText(FlowUtil.bitComputing((String)flowList.get(position).get("state").toString()));
			
			return v;
		}
	}

	/**
	 * Carries the search criteria onto the worker thread. Its run fetches first, then signals
	 * handler with message 0, then dismisses the progress dialog shown through Util.
	 */
	class UpdateThread extends Thread {

		private String flowType;
		private String flowState;
		
		private String flowTitle;

		UpdateThread(String flowType, String flowState,
				String flowTitle) {
			this.flowState = flowState;
			this.flowTitle = flowTitle;
			this.flowType = flowType;

		}

		@Override
		public void run() {
			initAllTransactData(flowType, flowState, flowTitle);
			// The swap into flowList is posted before this message, so the adapter refresh sees
			// the new rows.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

}
