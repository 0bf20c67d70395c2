/*
 * Lets the user pick workflow nodes to recall for the flow named by the flowNumStr extra. initData
 * loads the recall nodes on a background thread and hands them to the UI thread. There they fill
 * list and size cbTmp, the per-row check-state array that each row's checkbox writes into by
 * position. Pressing OK turns the checked rows into nodeList, and submit sends it from
 * UpdateThread. mHandler then either opens UserWorkFlowActivity and passes returnList to FlowUtil,
 * or shows a failure toast.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标题: 撤回工作流 
 */
public class UserWorkFlowTransactWithDrawActivity extends Activity {
	
	private Activity activity;
	private String flowNumStr;
	private App app = null;
	
	private ListView listView;
	private Button btn_ok;
	private Button btn_cancel;
	/**
	 * Each row map holds stepNum, nodeId and nodeName; rows are added only on the main thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Shares indices with list; an entry stays null until its row's box is first toggled. The
	 * array is created only once rows arrive, so null means no data yet.
	 */
	private String[] cbTmp;
	private Adapter adapter = new Adapter();
	UserWorkFlowService uService = new UserWorkFlowService(activity);
	/**
	 * Node ids are collected afresh on every OK press from the rows checked at that moment.
	 */
	List<Integer> nodeList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_withdraw);
		activity = this;
		app = (App) getApplication();
		flowNumStr = getIntent().getStringExtra("flowNumStr");
		initVew();
		
		initData();
	}

	private void initVew() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// data not loaded yet
				if (cbTmp == null) {
					return;
				}
				nodeList.clear();
				int j = 0;
				boolean isOk = false;
				for (int i = 0; i < cbTmp.length; i++) {
					System.out.println("cbTmp[i]--"+cbTmp[i]);
					// A null entry counts as unchecked, and j counts unchecked rows, so the toast
					// fires only when every row is unchecked. For example, with three untouched
					// rows it fires at i=2 with j=2.
					if (cbTmp[i] == null || cbTmp[i].equals("unChecked")) {
						// every row is unchecked
						if (j == cbTmp.length - 1) {
							Utils.showToast(activity, "请选择撤回环节");
						}
						j++;
						continue;
					}else{
						// The nodeId value goes through string concatenation and parseInt, so it
						// must print as an integer.
						nodeList.add(Integer.parseInt(list.get(i).get("nodeId") + ""));
						isOk = true;
					}
				}
				// With zero rows the loop never runs, so there is neither a toast nor a submit.
				if (isOk) {
					submit();
				}
			}
		});
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		new Thread(){
			@Override
			public void run() {
				Log.d("ww", "flowNumStr--"+flowNumStr);
				// Runs off the UI thread; the rows are built here, and list and cbTmp are set on
				// the main thread together with the adapter refresh.
				PageData pageData = uService.getRecallDetail(flowNumStr,7);
				// A null result leaves list empty and cbTmp null, so the OK button does nothing.
				if (pageData != null) {
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < pageData.getList().size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						UserWorkflowNode node = (UserWorkflowNode) pageData.getList().get(i);
						map.put("stepNum", node.getStep());
						map.put("nodeId", node.getNodeId());
						map.put("nodeName", node.getNodeName());
						rows.add(map);
					}
					// This is posted before message 1003 on the same handler, so the rows are in
					// place before the second refresh runs.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							list.addAll(rows);
							// Sized after the rows are added, which keeps positions aligned with
							// list; recreating it drops any earlier check marks.
							cbTmp = new String[list.size()];
							adapter.notifyDataSetChanged();
						}
					});
					mHandler.sendEmptyMessage(1003);
				}
			}
		}.start();
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(activity).inflate(R.layout.userworkflow_transact_withdraw_item, null);
			TextView textView = (TextView) view.findViewById(R.id.withdraw_content);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			Map<String, Object> map = list.get(position);
			String stepNum = "步骤    " + map.get("stepNum");
			String nodeName = "环节    " + map.get("nodeName");
			textView.setText(stepNum+"\t"+nodeName);
			// The listener captures this row's position and records its state in cbTmp at that
			// index.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cbTmp[position] = "isChecked";
					}else{
						cbTmp[position] = "unChecked";
					}
				}
			});
			
			return view;
		}
		
	}
	
	private void submit(){
		Util.showDialogProgress(
				activity,
				"请稍侯",
				"数据提交中...");
		// The progress dialog stays up until UpdateThread dismisses it after the service call.
		new UpdateThread().start();
	}
	
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Sends the nodeList from the latest OK press; a non-zero result is handled as success
			// (1001) and zero as failure (1002).
			int result = uService.workflowCancelReturn(flowNumStr,nodeList);
			if (result != 0) {
				mHandler.sendEmptyMessage(1001);
			}else{
				mHandler.sendEmptyMessage(1002);
			}
			Util.dismissDialogProgress();
		};

	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// On success, opens the workflow list first and then hands returnList, which
				// includes this activity, to FlowUtil.deleteActivity.
				Intent intent = new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
				FlowUtil.deleteActivity(app.returnList);
				break;
			case 1002:
				Utils.showToast(activity, "撤回办理失败...");
				break;
			case 1003:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// Registering on every resume puts this screen in the list processed after a successful
		// recall.
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}

	
}
