/*
 * Shows the processing steps of one workflow, picked by the "flowNumStr" extra, as a list, and
 * lets the user urge a step's handler or hand a step to another person. onCreate attaches the
 * adapter and calls initData, which shows a progress dialog and starts UpdateThread. That thread
 * fetches the return reason and the step list, then posts the new rows to the main thread. Tapping
 * a row's change label copies its step, node and handler into fields and opens the change dialog.
 * The replacement is read back from Variable.userList in onResume, and a confirmed change is
 * submitted on a new thread, which sends message 1 to reload the list.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowProcessInformation;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWorkFlowTransactProcessActivity extends ListActivity {
	/**
	 * Rows shown by Adapter, one map per step with every value held as a String; they are replaced
	 * only inside the runnable posted from initProgressData, on the main thread.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private UserWorkFlowService uService;
	private Activity activity = UserWorkFlowTransactProcessActivity.this;
	private Adapter adapter;
	private TextView flow_NewTransactor;
	private App app;
	/**
	 * This field is set up while the activity is constructed, which happens on the main thread, so
	 * handleMessage runs there: what 0 redraws the list and what 1 reloads everything after a
	 * change is submitted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
	};
	private String flowNumStr;
	private int stepNum;// 步骤号
	/**
	 * Holds the reason from the first return record only; getView shows it under the last row, and
	 * only when that row's state is returned.
	 */
	private String returnReason;
	private DispatchService service = new DispatchService(activity);
	private String workflowName;

	private PageData pageData = new PageData();
	private PageData pd = new PageData();

	/**
	 * nodeId, stepNum and oldTransactorId are copied from the tapped row just before the change
	 * dialog opens, and sumitChangeData reads them later on its worker thread.
	 */
	private int nodeId;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	private ArrayAdapter<String> nextNodeAdapter;

	private ArrayList nextNodeData = new ArrayList();
	/**
	 * 0 means no replacement has been picked: dialog resets it, onResume sets it, and the OK
	 * button refuses to submit while it is still 0.
	 */
	private int newTransactorId = 0;
	private int oldTransactorId = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_process);
		uService = new UserWorkFlowService(activity);
		app = (App) getApplicationContext();
		Intent intent = getIntent();
		flowNumStr = intent.getStringExtra("flowNumStr");
		workflowName = intent.getStringExtra("workflowName");
		initView();
		initData();
	}

	private void initView() {
		adapter = new Adapter(activity);
		setListAdapter(adapter);
	}

	private void initData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * Runs on a worker thread. It builds a new list and copies it into the shared list on the main
	 * thread, where the adapter is notified in the same step.
	 */
	private void initProgressData() {
		final ArrayList<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();
		pd = uService.getWorkflowReturnRecordList(flowNumStr, 63);
		// If the call returns null or an empty list, returnReason keeps its earlier value.
		if (pd != null) {
			int size = pd.getList().size();
			if (size > 0) {
				UserWorkflowProcessInformation processInformation = (UserWorkflowProcessInformation) pd
						.getList().get(0);
				returnReason = processInformation.getReturnReason();
			}

		}

		// If this call returns null, the list is emptied and the screen shows no rows.
		pageData = uService.getWorkflowProgressList(flowNumStr, 2047);

		if (pageData != null) {

			// Numbers and booleans become strings through "" concatenation, so getView has to
			// parse them back; for example flag 2 is stored as "2" and isAllowUrge true as "true".
			for (int i = 0; i < pageData.getList().size(); i++) {

				UserWorkflowProcessInformation processInformation = (UserWorkflowProcessInformation) pageData
						.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("step", "" + processInformation.getStep());
				map.put("nodeId", "" + processInformation.getNodeId());
				map.put("transactNode", processInformation.getTransactNode());
				map.put("applayTime", processInformation.getApplayTime());
				map.put("receiverTime", processInformation.getReceiverTime());
				map.put("transactTime", processInformation.getTransactTime());
				map.put("transactorId",
						"" + processInformation.getTransactorId());
				map.put("transactorName",
						processInformation.getTransactorName());
				map.put("flag", "" + processInformation.getFlag());
				map.put("isAllowUrge",
						"" + processInformation.isAllowUrge());
				map.put("isAllowChange",
						"" + processInformation.isAllowChangeTransactor());
				newList.add(map);
				Log.i("AAA", "list:" + JSON.toJSONString(newList));
			}
		}
		// The finished list is handed to the main thread, so the adapter never sees list change
		// during a layout pass on another thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.clear();
				list.addAll(newList);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 换人对话框
	 */
	private void dialog(String flowName, String flowOldNextNode,
			String flowOldTransactor) {
		// Clearing the id means a pick from an earlier dialog cannot be submitted for this row.
		newTransactorId = 0;
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.workflow_transact_process_entrust, null);
		TextView flow_Name = (TextView) view.findViewById(R.id.flow_Name);
		TextView flow_OldNextNode = (TextView) view
				.findViewById(R.id.flow_OldNextNode);
		TextView flow_OldTransactor = (TextView) view
				.findViewById(R.id.flow_OldTransactor);
		// Kept in a field rather than a local so that onResume can write the chosen person's name
		// into this dialog.
		flow_NewTransactor = (TextView) view
				.findViewById(R.id.flow_NewTransactor);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		flow_Name.setText(flowName);
		flow_OldNextNode.setText(flowOldNextNode);
		flow_OldTransactor.setText(flowOldTransactor);

		// The person picked through this listener comes back through Variable.userList, which
		// onResume reads.
		flow_NewTransactor.setOnClickListener(new UserListener(activity, 1,
				false, 1));

		alertDialog.setInverseBackgroundForced(true);// 设置背景为黑暗色
		alertDialog.setView(view);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog closes in both branches, so pressing OK without a pick shows the
				// toast and the user has to open the dialog again.
				if (newTransactorId == 0) {
					Utils.showToast(activity, "办理人不能为空...");
				} else {
					sumitChangeData();
				}
				alertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	/**
	 * 提交换人数据
	 */
	private void sumitChangeData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The service call runs off the main thread, and message 1 then reloads the whole
				// list on the main thread.
				uService.workflowChangeTransactor(flowNumStr, stepNum, nodeId,
						oldTransactorId, newTransactorId);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Only the first user's name is shown, and the id comes from Utils.listToIdString, so
		// Integer.parseInt needs that string to be one integer. Clearing the list keeps the same
		// pick from being applied again on a later resume.
		if (Variable.userList.size() != 0) {
			User users = (User) Variable.userList.get(0);
			// If no change dialog has been opened yet, the picked users stay in Variable.userList.
			if (flow_NewTransactor != null) {

				flow_NewTransactor.setText(users.getUserName());
				newTransactorId = Integer.parseInt(Utils
						.listToIdString(Variable.userList));
				// 清空办理人集合
				Variable.userList.clear();
			}

		}
		// Adds this activity to app.transactList through FlowUtil each time it resumes.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
	}

	class UpdateThread extends Thread {
		/**
		 * 初始化进度数据
		 */

		public void run() {
			// The data loads synchronously on this thread before message 0 is sent and the
			// progress dialog is closed.
			initProgressData();
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	class Adapter extends BaseAdapter {
		Context context;

		public Adapter(Context context) {
			this.context = context;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no listener from
			// another row can be carried over on a recycled view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.userworkflow_transact_process_item2, null);
			TextView tv_step = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_step);
			TextView tv_node = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_node);
			TextView tv_urge = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_urge);
			TextView tv_change = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_change);
			TextView tv_transacttime = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_transacttime);
			TextView tv_transactor = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_transactor);
			TextView tv_transactState = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_transactopinion);
			LinearLayout transactOpinionLayout = (LinearLayout) convertView
					.findViewById(R.id.workflow_transact_process_transactopinion_layout);
			TextView tv_comment = (TextView) convertView
					.findViewById(R.id.workflow_transact_process_comment);
			HashMap<String, String> map = list.get(position);
			final int step = Integer.parseInt(map.get("step") + "");
			final int nodeId_tmp = Integer.parseInt(map.get("nodeId") + "");
			final int transactorId = Integer.parseInt(map.get("transactorId")
					+ "");
			String transactorName = map.get("transactorName") + "";
			String transactNode = map.get("transactNode") + "";
			String transactTime = map.get("transactTime") + "";
			final String isAllowUrge = map.get("isAllowUrge") + "";
			final String isAllowChange = map.get("isAllowChange") + "";
			int flag = Integer.parseInt(map.get("flag") + "");

			// Bits are tested from lowest to highest and the first set bit wins. For example, flag
			// 6 (2|4) gives "退回" because bit 2 is tested before bit 4, and flag 0 stays "流转中".
			String transactState = "流转中";
			if ((flag & 1) != 0)
				transactState = "通报";
			else if ((flag & 2) != 0)
				transactState = "退回";
			else if ((flag & 4) != 0)
				transactState = "催办";
			else if ((flag & 8) != 0)
				transactState = "委托";

			tv_step.setText("步骤" + step);
			tv_transacttime.setText(transactTime);
			tv_node.setText(transactNode);
			tv_transactor.setText(transactorName);
			tv_transactState.setText("办理状态:" + transactState);

			// The return reason is shown only on the final row, and only if that step was
			// returned.
			if (position == list.size() - 1 && "退回".equals(transactState)) {
				transactOpinionLayout.setVisibility(View.VISIBLE);
				tv_comment.setText(returnReason);
			}

			tv_urge.setText("催办");
			// The label always appears, but it is turned red and made clickable only when the row
			// allows urging; otherwise it has no listener.
			if (isAllowUrge.equals("true")) {
				tv_urge.setTextColor(Color.RED);
				tv_urge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.showDialog(
								UserWorkFlowTransactProcessActivity.this,
								"确定要催办吗", "提示", new Runnable() {
									@Override
									public void run() {
										// A result of 0 from the service counts as failure and
										// shows a toast; any other value is silent.
										if (uService.workflowHastenTransact(
												flowNumStr, step, nodeId_tmp,
												transactorId) == 0)
											Utils.showToast(activity, "催办提交失败...");
									}
								}, null);
					}
				});
			}
			tv_change.setText("换人");
			if (isAllowChange.equals("true")) {
				tv_change.setTextColor(Color.RED);
				tv_change.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's values are copied into fields because the dialog and
						// sumitChangeData run later and cannot reach this row's locals.
						stepNum = step;
						nodeId = nodeId_tmp;
						oldTransactorId = transactorId;
						dialog(workflowName, transactNode, transactorName);
					}
				});

			}
			return convertView;
		}

	}
}
