/*
 * Runs the final step of a form application: the user picks the next workflow node, a transactor
 * and optionally an attachment, then submits. On create, a background thread fetches the nodes
 * reachable from the nodeId in the intent and fills the spinner. The transactor and file are
 * chosen in other screens and handed back through static Variable fields, which onResume reads and
 * clears. Submission runs on a worker thread and reports through handler messages; on success it
 * opens WorkFlowActivity and finishes every activity recorded in app.aList.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.workflow.WorkflowNode;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;

/*
 * 完成表单申请单信息 及 工作流下一步流转 流程，选择环节以及办理人也在本Activity中完成
 */

/**
 * 完成表单申请 所需的信息收集以及提交服务
 * 流转环节选择单元，办理人ID获取，下一步流程尽在本Activity中处理
 */
public class WorkFlowApplyCompleteActivity extends Activity {
	private Activity activity;
	private App app;
	private Spinner nextNode;
	private TextView select;
	private Button reset1;
	private TextView attachment;
	private Button reset2;
	private Button submit;
	private Button cancel;
	/**
	 * Node names, in the same order as pageData's list, so one spinner position indexes both.
	 */
	private ArrayList nextNodeSpinner = new ArrayList();
	private ArrayAdapter<String> nextNodeAdapter;
	private String flowNextNode;
	private String filePath;// 附件路径
	/**
	 * Makes FileScanActivity.initFileScan run only on the first attachment tap; later taps keep
	 * the earlier scan state until reset2 clears it.
	 */
	private int flag = 1;// 1：第一次点击该TextView 2：不是第一次点击该TextView
	private WorkFlowService wService;
	/**
	 * Runs on the main thread. Worker threads send 1000 to refresh the node spinner, 1001 after a
	 * successful submit, 1002 after a failed one and 1003 when no transactor was chosen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				nextNodeAdapter.notifyDataSetChanged();
				break;
			case 1001:
				Utils.showToast(activity, "提交成功");
				// 切换到工作流页面
				Intent intent = new Intent(activity, WorkFlowActivity.class);
				startActivity(intent);
				// Every registered activity is finished, this one included once it has been
				// resumed, since onResume adds it to app.aList.
				if (app.aList.size() > 0) {
					for (int i = 0; i < app.aList.size(); i++) {
						((Activity) app.aList.get(i)).finish();
					}
				}
				break;
			case 1002:
				Utils.showToast(activity, "提交失败，请重试");
				break;
			case 1003:
				Utils.showToast(activity, "提交失败，请选择办理人");
				break;
			}
		}
	};
	/**
	 * Stays -1 until the spinner reports a selection.
	 */
	private long nextNodeId = -1;
	/**
	 * Filled from the picked users in onResume; while it is empty, submitting only sends message
	 * 1003.
	 */
	private String transactorIds = "";
	private long nodeId;// 当前流程所在位置id
	private PageData pageData = new PageData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_apply_complete);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		wService = new WorkFlowService(activity);
		app = ((App) getApplicationContext());
		// Defaults to 0 when the intent carries no nodeId.
		nodeId = getIntent().getLongExtra("nodeId", 0);
		initView();
		initData();
	}

	private void initView() {
		nextNode = (Spinner) findViewById(R.id.workflow_nextnode_spinner);
		select = (TextView) findViewById(R.id.workflow_content_select);
		reset1 = (Button) findViewById(R.id.workflow_reset1);
		attachment = (TextView) findViewById(R.id.workflow_attachment);
		reset2 = (Button) findViewById(R.id.workflow_reset2);
		submit = (Button) findViewById(R.id.btn_submit);
		cancel = (Button) findViewById(R.id.btn_cancel);
		nextNodeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				nextNodeSpinner);
		nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		nextNode.setAdapter(nextNodeAdapter);
		nextNode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				flowNextNode = (String) nextNode.getItemAtPosition(arg2);
				// The same position indexes pageData because the labels were added in list order.
				nextNodeId = ((WorkflowNode) pageData.getList().get(arg2)).getNodeId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Opens the user picker; the chosen users come back through Variable.userList and are read
		// in onResume.
		select.setOnClickListener(new UserListener(activity, 1, false, 1));
		reset1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select.setText("");
			}
		});
		attachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Utils.startActivity(activity, FileScanActivity.class);
			}
		});
		reset2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachment.setText("");
				// Also clears the scan state, so the next pick starts fresh.
				FileScanActivity.initFileScan();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summit();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void summit() {
		Util.showDialogProgress(activity, "请稍侯", "正在提交中...");
		new Thread() {
			public void run() {
				Log.d("WF", "提交申请：办理人ID：" + transactorIds);
				// This check runs on the worker thread, so the progress dialog must be dismissed
				// here before returning.
				if ("".equals(transactorIds)) {
					handler.sendEmptyMessage(1003);
					Util.dismissDialogProgress();
					return;
				}
				// 提交申请
				int r = wService.summit(nodeId, 0, "", nextNodeId,
						transactorIds); // 只有办理人id
				Util.dismissDialogProgress();
				Log.d("WF", "提交申请：结果：" + r);
				if (r == 1) {
					// Called only after a successful submit, still on the worker thread, before
					// the success message is sent.
					initReceiveTime();
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	// 设置环节接收时间
	private void initReceiveTime() {
		wService.getWorkflowNodeInfo(nodeId, "000000");
	}

	private void initData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	private void initNextNode() {
		Log.d("getNodeList", "nodeId--" + nodeId);
		// Replaces pageData with the fetched node list, whose order the spinner labels mirror.
		pageData = wService.getNodeList(nodeId, 1); // 获取流程环节列表
		if (pageData != null) {
			System.out.println("pageData.getList().size()---"
					+ pageData.getList().size() + "");
			Log.d("WF", "获取环节列表大小：" + pageData.getList().size() + "");
			for (int i = 0; i < pageData.getList().size(); i++) {
				WorkflowNode item = (WorkflowNode) pageData.getList().get(i);
				System.out.println("item.getNodeName()--" + item.getNodeName());
				nextNodeSpinner.add(item.getNodeName());
			}
			handler.sendEmptyMessage(1000);
		} else {
			Log.v("错误提示", "wService.getNodeList为空");
		}
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			initNextNode(); // 获取当前流程环节可转到的环节
			Util.dismissDialogProgress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Uses the picker's result once: shows the first user's name, turns the whole list into
		// transactorIds, then empties the shared list so a later resume does not apply it again.
		if (Variable.userList.size() != 0) {
			User user = Variable.userList.get(0);
			select.setText(user.getUserName());
			transactorIds = Utils.listToIdString(Variable.userList);
			Variable.userList.clear();
		}

		// The chosen attachment file is handed back the same way and cleared after use.
		if (Variable.file != null) {
			try {
				filePath = Variable.file.getAbsolutePath();
				attachment.setText(Variable.file.getName());
				Variable.file = null;
			} catch (Exception e) {
				// 判断为取消返回时事件
				e.printStackTrace();
			}
		}

		if (nextNode != null) {
			// Selects the first node again on every resume, including the return from the user or
			// file picker.
			nextNode.setSelection(0);// 选中第一个默认
		}
		// Registers this screen so that a later successful submit finishes it.
		app.aList.add(activity);
	}

}
