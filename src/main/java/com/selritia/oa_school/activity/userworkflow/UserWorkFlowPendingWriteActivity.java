/*
 * Lets the user fill in and submit a workflow form for one node. onCreate reads nodeId and
 * workflowNum from the Intent and starts DataThread. That thread fetches the form items, the flow
 * info and the node info through UserWorkFlowService, keeps only the items the node lists, and
 * builds the form view with FormItemFactory_Apply. Everything after that goes through the shared
 * handler, which is also given to the factory: message 0 shows the built view, and 996 starts
 * SendDataAsyncTask. When the submit finishes, message 1005 runs nextStep, which turns the
 * returned next nodes into JSON for UserWorkFlowPendingCompleteActivity.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.Node;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserForm;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*工作流表单填写页面*/
public class UserWorkFlowPendingWriteActivity extends Activity {
	private Button save, delete, submit;
	private TextView flow_content;
	private Activity activity;
	private View view;
	private LinearLayout layout;
	/**
	 * Renumbered copies of the filtered form items, filled on DataThread and cleared in onDestroy.
	 */
	private List<UserFormItem> list = new ArrayList<UserFormItem>();
	private FormItemFactory_Apply factory;
	private UserWorkFlowService uService;
	private App app;

	private PageData pageData = new PageData();

	/**
	 * Created while the activity is constructed, so it is bound to the main Looper and its cases
	 * may touch views even when messages come from worker threads.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 996:
				summitData(); // 提交数据
				break;
			case 997:
				// 跳转到流程创建页面
				Intent intent = new Intent(activity,
						UserWorkFlowApplyCreateActivity.class);
				startActivity(intent);
				break;
			case 998:
				Utils.showToast(activity,
						"表单内容为空，请重新下载...");
				// 跳转到主页面
				Intent homeIntent = new Intent(activity,
						UserWorkFlowActivity.class);
				startActivity(homeIntent);
				break;
			case 999:
				Utils.showToast(activity,
						"必填项不能为空...");
				break;
			case 0:

				// The layout was inflated on DataThread; attaching the factory's view and setting
				// it here replaces the placeholder layout set in onCreate.
				layout.addView(view);
				setContentView(layout);
				// 创建标题栏
				TopBar topbar = new TopBar(activity);
				topbar.bindData();
				Util.dismissDialogProgress();
				
				break;
			// There is no break here, so control falls into default, which only breaks.
			case 1005:
				nextStep();
			default:
				break;
			}
		};
	};

	private int nodeId;
	private String flowNumStr = "";
	private PageData pdTmp = new PageData();
	private List<Node> nodes = null;
	private SendDataAsyncTask sendDataAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		activity = this;
		uService = new UserWorkFlowService(activity);

		app = ((App) getApplicationContext());
		// 接收表单详情传来的值
		Intent intent = this.getIntent();
		// nodeId is 0 when the extra is absent.
		nodeId = intent.getIntExtra("nodeId", 0);

		// 获取流程编号
		flowNumStr = intent.getExtras().getString("workflowNum");

		// The thread starts before setContentView, so userworkflow_apply_write is shown under the
		// progress dialog until message 0 arrives.
		initView();
		setContentView(R.layout.userworkflow_apply_write);
	}

	// 初始化控件组件
	private void initView() {
		Util.showDialogProgress(activity,
			"请稍侯", "数据加载中...");
		new DataThread().start();
	}
	class DataThread extends Thread {
		@Override
		public void run() {
			// Prepares a Looper on this worker thread so that code run here which creates a
			// Handler does not throw. The Looper is quit before Looper.loop() at the
			// end, so this thread ends after posting its result.
			Looper.prepare();
			
			layout = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.workflow_apply_write, null);

			pageData = uService.getFormItemList(flowNumStr, 0, 1, 15);

			// 获取流程相关信息
			UserFlowItem userFlowItem = uService.getWorkflowInfo(flowNumStr, 1, 0);

			// 获取节点信息
			UserWorkflowNode item = uService.getNodeInfo(userFlowItem.getFlowId(), nodeId, 2);
			// 可编辑字段列表
			List<UserFormItem> tmpList = item.getElementList();

			// Only items whose nameStr appears in the node's element list reach pdTmp. When
			// pageData is null, the form is built with no items.
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					UserFormItem pdTmpItem = (UserFormItem) pageData.getList()
							.get(i);
					if (contain(tmpList, pdTmpItem.getNameStr()))
						pdTmp.getList().add(pdTmpItem);
				}
			} else {
				Log.v("错误提示", "getFormItemList()为空");
			}

			for (int i = 0; i < pdTmp.getList().size(); i++) {
				UserFormItem pdTmpItem = (UserFormItem) pdTmp.getList().get(i);
				// Passes the loop index as the first constructor argument, so the copies are
				// numbered from 0 in filtered order.
				list.add(new UserFormItem(i, pdTmpItem
						.getDisplayType(), pdTmpItem.getName(), pdTmpItem
						.getNameStr(), pdTmpItem.getFatherName(), pdTmpItem
						.getFatherNameStr(), pdTmpItem.getCheckType(),
						pdTmpItem.getDefaultValue(), pdTmpItem.getAddDate(),
						pdTmpItem.getInputType(), pdTmpItem.getFieldLength(),
						pdTmpItem.getMaxLines(), pdTmpItem.getMaxValue(),
						pdTmpItem.getMinValue(), pdTmpItem.getFlag(),
						pdTmpItem.getAllowType(), pdTmpItem.getRejectType()));
			}

			UserForm form = new UserForm(list);

			factory = new FormItemFactory_Apply(activity, form, handler);
			view = factory.drawView();

			// Because the Looper is quit before loop() is called, loop() returns at once and the
			// thread ends.
			handler.sendEmptyMessage(0);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	// 判断字段名是否在可编辑字段列表中
	private boolean contain(List<UserFormItem> list, String nameStr) {
		// Linear scan that stops at the first match. An empty list yields false.
		boolean isContain = false;
		for (int i = 0; i < list.size(); i++) {
			if (nameStr.equals(list.get(i).getNameStr())) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	private void summitData() {
		Util.showDialogProgress(activity,
				"请稍侯", "正在发送中...");
		// If an earlier task has not reached FINISHED, this returns without starting another, so
		// only one submission runs at a time.
		if (sendDataAsyncTask != null) {
			AsyncTask.Status status = sendDataAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				return;
			}
		}
		sendDataAsyncTask = new SendDataAsyncTask();
		sendDataAsyncTask.execute("");
	}
	class SendDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs on the AsyncTask background thread. The returned 1 is not read anywhere.
			send();
			return 1;
		}
	}
	// 发送提交的数据
	private void send() {
		// nodes is assigned before message 1005 is sent, so nextStep on the main thread reads the
		// submit result.
		nodes = uService.summit(flowNumStr, 1, 0, factory.getValue());
		Util.dismissDialogProgress();
		handler.sendEmptyMessage(1005);
	}
	private void nextStep() {
		// A null result from summit leaves the page as it is.
		if (nodes != null) {
			int nodeCount = nodes.size();
			Log.d("write", "nodeCount:-----------" + nodeCount);
			List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < nodeCount; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodes.get(i);
				String transactorName = "";
				String transctrorId = "";
				node.getFlag();
				List<Map<String, Object>> transactorList = node
						.getTransactorList();
				// Joins names with commas and ids as transactorId_departmentId_jobId. For example,
				// A (5, 2, 7) and B (9, 3, 1) give "A,B" and "5_2_7,9_3_1".
				for (int j = 0; j < transactorList.size(); j++) {
					transactorName += (transactorList.get(j)
							.get("displayName") + ",");
					transctrorId += (transactorList.get(j).get("transactorId")
							+ "_" + transactorList.get(j).get("departmentId")
							+ "_" + transactorList.get(j).get("jobId") + ",");
				}
				// The trailing comma is cut only when at least one transactor was added. With no
				// transactors, both strings stay "".
				if (!"".equals(transactorName)) {
					transactorName = transactorName.substring(0,
							transactorName.lastIndexOf(","));
					transctrorId = transctrorId.substring(0,
							transctrorId.lastIndexOf(","));
				}
				map.put("transactorCount", node.getTransactorCount());
				map.put("nodeId", node.getNodeId());
				map.put("nodeName", node.getNodeName());
				map.put("transactor", transactorName);
				map.put("transactorId", transctrorId);
				map.put("flag", node.getFlag());
				// 下一步是否能修改转办人的标志，true为可修改
				map.put("isChangeTransactor", node.getIsChangeTransactor());
				item.add(map);
			}
			// With no next node, only a toast is shown. Otherwise the list is passed on as a JSON
			// string under "nodes".
			if(nodeCount==0){
				Utils.showToast(activity, "完成办理");
			}else{
				Intent intent = new Intent(activity,UserWorkFlowPendingCompleteActivity.class);
				// The title becomes "NO 3:表单办理".
				intent.putExtra("title", "NO "+3+":" + "表单办理");
				intent.putExtra("flowNumStr", flowNumStr);
				intent.putExtra("stepNum", 1);
				intent.putExtra("nodeId", 0);
				intent.putExtra("nodes", listToString(item));
				startActivity(intent);
			}
		}
	}
	// 将list转成String
	private String listToString(List<Map<String, Object>> outputList) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<Map<String, Object>> type, so
		// Gson serialises the maps' entries.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		String jsonStr = gson.toJson(outputList, listType);
		return jsonStr;
	}

	@Override
	protected void onResume() {
		// Re-registers this activity in app.applyList on every resume, not only the first.
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (list != null) {
			list.clear();
		}
		super.onDestroy();
	}

}
