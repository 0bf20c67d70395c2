/*
 * Loads the form for one user workflow node, lets the user fill it in and submit it, then sends
 * the server's next nodes to the completion screen. onCreate reads the node, step and workflow
 * number from the Intent and starts DataThread. DataThread fetches the workflow and node data,
 * builds a re-indexed UserFormItem list and has FormItemFactory_Apply draw it. The main-thread
 * handler, which is also passed to the factory, runs every UI step. Submission runs in
 * SendDataAsyncTask, which stores the returned nodes and posts NEXT so that nextStep runs on the
 * UI thread.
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

import com.alibaba.fastjson.JSON;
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

public class UserWorkFlowApplyWriteActivity extends Activity{
	private Activity activity;
	private LinearLayout layout;
	private Button  submit,save,delete;
	private TextView flow_content;
	private View v;
	private String flowId;
	/**
	 * Workflow step number from the "step" extra, 0 if absent; send() passes it to the server
	 * unchanged.
	 */
	private int step = 0;
	
	/**
	 * Holds copies of the node's form elements, each given its list index as first constructor
	 * argument; the form factory draws this list and onDestroy clears it.
	 */
	private List<UserFormItem> list = new ArrayList<UserFormItem>();
	private PageData pageData = new PageData();
	/**
	 * Built on DataThread and read by send() for the entered values, so submitting assumes loading
	 * has finished.
	 */
	private FormItemFactory_Apply factory;
	//handler消息标识
	private static final int SUCCESS = 0;
	private static final int SETTING = 999;
	private static final int DONE = 998;
	private static final int BACK = 997;
	private static final int SUMMIT = 996;
	private static final int NEXT = 1005;
	
	/**
	 * Field initialisation runs on the main thread, so this handler runs on the UI thread and may
	 * touch views for DataThread and the AsyncTask.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Attaches the form view drawn on DataThread, and the inflated layout replaces the
				// placeholder set in onCreate.
				layout.addView(v);
				setContentView(layout);
				TopBar topbar = new TopBar(activity);
				topbar.bindData();
				Util.dismissDialogProgress();
				break;
			case NEXT:
				nextStep();
				break;
			case SUMMIT:
				summitData();
				break;
			case BACK:
				// Clears the activities tracked in app.applyList, which onResume adds this screen
				// to, before returning to the workflow list.
				FlowUtil.deleteActivity(app.applyList);
				startActivity(new Intent(activity,UserWorkFlowActivity.class));
				break;
			case SETTING:
				Utils.showToast(activity, "必填项不能为空...");
				break;
			case DONE:
				Utils.showToast(activity, "表单内容为空，请重新下载...");
					Intent intent = new Intent(activity,UserWorkFlowActivity.class);
					startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private UserWorkFlowService uService;
	private App app;
	/**
	 * Node whose form is shown, from the "nodeId" extra or 0; it is used both to fetch the node's
	 * elements and to submit.
	 */
	private int nodeId;
	private String flowNumStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		uService = new UserWorkFlowService(activity);	
		app = (App)getApplicationContext();
		Intent intent = getIntent();
		nodeId = intent.getIntExtra("nodeId", 0);
		step = intent.getIntExtra("step", 0);
		flowNumStr = intent.getExtras().getString("workflowNum");
		// initView only starts the loader thread, so this placeholder shows until SUCCESS swaps in
		// the built form; requestWindowFeature above must come before any setContentView.
		initView();
	    setContentView(R.layout.userworkflow_apply_write);		
	}
	/**
	 * Filled only when getFormItemList returned non-null, so a null result there leaves the form
	 * empty.
	 */
	private PageData pdTmp = new PageData();
	private void initView() {
	//显示进度框	
	Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new DataThread().start();
	}
	class DataThread extends Thread{
		@Override
		public void run() {
			// Inflating views and creating handlers on this thread need a Looper. The Looper is quit
			// before Looper.loop() at the end, so this thread ends after posting SUCCESS.
			Looper.prepare();
			
		    layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.workflow_apply_write, null);
		    
			Log.i("AAA","----------------------------------");
			// This result only gates the copy below and is logged; the drawn elements come from
			// the node info.
			pageData = uService.getFormItemList(flowNumStr,0,1,15);
			//测试
			Log.i("22221","22221:"+(pageData != null ? JSON.toJSONString(pageData.getList()) : null));
			//获取工作流信息
			UserFlowItem userFlowItem = uService.getWorkflowInfo(flowNumStr,1,0);
			//取得该节点的信息
			UserWorkflowNode item = uService.getNodeInfo(userFlowItem.getFlowId(), nodeId, 15);
			List<UserFormItem> tmpList = item.getElementList();
			if (pageData != null) {
				for (int j = 0; j < tmpList.size(); j++) {
					UserFormItem item1 = (UserFormItem) tmpList.get(j);
					pdTmp.getList().add(item1);
				}
			}else
				Log.v("错误提示","getFormItemList()为空");
			
			Log.i("AAA","----------------------------------");
			for (int i = 0; i < pdTmp.getList().size(); i++) {
				UserFormItem item1 = (UserFormItem) pdTmp.getList().get(i);
				// Each element is rebuilt with its position as first argument, so the third
				// element gets index 2; miniOption is not a constructor argument and is copied
				// separately.
				UserFormItem item2 = new UserFormItem(i, item1.getDisplayType(), item1.getName(), item1.getNameStr(), item1.getFatherName(), item1.getFatherNameStr(), item1.getCheckType(), item1.getDefaultValue(), item1.getAddDate(), item1.getInputType(), item1.getFieldLength(), item1.getMaxLines(), item1.getMaxValue(), item1.getMinValue(), item1.getFlag(), item1.getAllowType(), item1.getRejectType());
				item2.setMiniOption(item1.getMiniOption());
				list.add(item2);
				System.out.println(" 表单显示名称:"+item1.getName()
						+",表单名称:"+item1.getNameStr()
						+",默认值:"+item1.getDefaultValue());
			}
			//测试
			Log.i("22204","22204:"+JSON.toJSONString(list));
			UserForm form = new UserForm(list);
			// The factory gets the handler so it can post messages back to this activity.
			factory = new FormItemFactory_Apply(activity, form, handler);
			v = factory.drawView();
			// Views may be attached only on the UI thread, so the drawn view is handed over
			// through SUCCESS.
			handler.sendEmptyMessage(SUCCESS);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	/**
	 * Linear scan that returns true at the first element whose nameStr equals the given one; an
	 * empty list gives false and a null nameStr throws NullPointerException.
	 */
	private boolean contain(List<UserFormItem> list,String nameStr){
		for (int i = 0; i < list.size(); i++) {
			if (nameStr.equals( list.get(i).getNameStr())) {
				//如果包含
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交表单数据
	 */
	private void summitData() {
		// The dialog is shown before the running-task check, and send() of the task already in
		// progress dismisses it.
		Util.showDialogProgress(activity, "请稍侯", "正在发送中...");
		if (sendDataAsyncTask != null) {
			AsyncTask.Status status = sendDataAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				// 如果AsyncTask对象的状态不为FINISHED，就直接返回,避免由于快速 点击发送按钮而导致创建大量对象
				return;
			}
		}
		// A new task each time, because an AsyncTask instance can execute only once; the string
		// argument is not read.
		sendDataAsyncTask = new SendDataAsyncTask();
		sendDataAsyncTask.execute("");
	}
	/**
	 * The TypeToken gives Gson the full generic type, so the result is a JSON array of objects.
	 */
	private String listToString(List<Map<String, Object>> outputList) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		String outputListString = gson.toJson(outputList, listType);
		return outputListString;
	}

	@Override
	protected void onResume() {
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(list != null){
			list.clear();
		}
		super.onDestroy();
	}
	/**
	 * Runs send() off the UI thread; the returned 1 is unused, and the outcome reaches the UI only
	 * through NEXT.
	 */
	class SendDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			send();
			return 1;
		}
	}
	private SendDataAsyncTask sendDataAsyncTask = null;
	private List<Node> nodes = null;
	/**
	 * Runs on the AsyncTask thread and sets nodes before posting NEXT, so nextStep reads them only
	 * after they are stored.
	 */
	private void send() {
		nodes = uService.summit(flowNumStr, step, nodeId, factory.getValue());
		Util.dismissDialogProgress();
		handler.sendEmptyMessage(NEXT);
	}
		
	/**
	 * 工作流程提交后进入下一个页面
	 */
	private void nextStep() {
		// A null result from summit leaves the screen as it is, with no message or navigation.
		if (nodes != null) {
			int nodeCount = nodes.size();
			List<java.util.Map<String, Object>> item = new ArrayList<java.util.Map<String, Object>>();
			for (int i = 0; i < nodeCount; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodes.get(i);
				String transactorName = "";
				String transctrorId = "";
				node.getFlag();
				List<Map<String, Object>> transactorList = node
						.getTransactorList();
				// Transactors A with ids 5, 2, 7 and B with 9, 3, 1 give "A,B," and "5_2_7,9_3_1,"
				// (transactorId_departmentId_jobId).
				for (int j = 0; j < transactorList.size(); j++) {
					transactorName += transactorList.get(j).get("displayName")
							+ ",";
					transctrorId += transactorList.get(j).get("transactorId")
							+"_"+transactorList.get(j).get("departmentId")+"_"+transactorList.get(j).get("jobId")
							+ ",";
				}

				// Drops the trailing comma, so "A,B," becomes "A,B"; with no transactors both
				// strings stay empty.
				if (!"".equals(transactorName)) {
					transactorName = transactorName.substring(0, transactorName
							.lastIndexOf(","));
					transctrorId = transctrorId.substring(0, transctrorId
							.lastIndexOf(","));
				}
				map.put("transactorCount", node.getTransactorCount());
				map.put("nodeId", node.getNodeId() + "");
				map.put("nodeName", node.getNodeName());
				map.put("transactor", transactorName);
				map.put("transactorId", transctrorId);
				map.put("flag", node.getFlag());
				map.put("isChangeTransactor", node.getIsChangeTransactor());
				item.add(map);
			}
			// No next nodes means the flow is finished and only a toast shows; otherwise the node
			// maps go to the completion screen as a JSON string.
			if (nodeCount == 0) {
				Utils.showToast(activity, "完成办理");
			} else {
				Intent intent = new Intent(activity,
						UserWorkFlowApplyCompleteActivity.class);
				intent.putExtra("title", "NO 3:" + "表单提交");
				intent.putExtra("flowNumStr",flowNumStr);
				intent.putExtra("stepNum", 1);
				intent.putExtra("nodeId",0);
				intent.putExtra("nodes", listToString(item));
				startActivity(intent);
			}
		}
	}
}
