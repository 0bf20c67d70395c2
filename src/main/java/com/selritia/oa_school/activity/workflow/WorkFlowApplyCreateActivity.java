/*
 * Creates a new workflow instance from the flow template whose id and name arrive in the launching
 * intent. A background thread loads the job list, and the main-thread handler then fills the job
 * spinner. The two spinner listeners keep priorityId and userJobId up to date, and the create
 * button sends them to WorkFlowService.createWorkflow. Only when the new workflow's info reports
 * form type 2 does it open WorkFlowApplyWriteActivity with the new nodeId and workflowId;
 * otherwise it shows a toast.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowItem;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 创建流程界面
 */
public class WorkFlowApplyCreateActivity extends Activity {
	private Activity activity;
	private EditText flowName, flowTitle;
	private Spinner priority, jobName;
	private Button reset2, reset3;
	private Button create, cancel;
	/**
	 * The array order fixes the priority code sent to the server: position 0, 1 or 2 becomes
	 * priorityId, so reordering these labels changes the stored priority.
	 */
	private String[] userPrioritySpinners = new String[] { "正常", "紧急", "特急" };
	private String[] userJobSpinners;
	private String flowId, flowPriority, userJobName;
	private int priorityId, userJobId;// 流程紧急，特急,非紧急优先级id
	private FlowItem flowItem;
	private WorkFlowService wService;
	private App app;
	private String tag = "错误提示--WorkFlowApplyCreateActivity";

	private PageData pageData = new PageData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏窗口的标题栏
		setContentView(R.layout.workflow_apply_create);
		activity = this;

		// 实例化TopBar
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		wService = new WorkFlowService(activity);
		app = (App) getApplicationContext();

		initView();
		initData();
	}

	private void initView() {
		flowName = (EditText) findViewById(R.id.workflow_name);
		flowTitle = (EditText) findViewById(R.id.workflow_title);
		priority = (Spinner) findViewById(R.id.workflow_priority_spinner);
		jobName = (Spinner) findViewById(R.id.workflow_job_spinner);
		create = (Button) findViewById(R.id.btn_create);
		cancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void initData() {
		final Intent intent = this.getIntent();
		String name = intent.getStringExtra("flowName");
		// The intent must carry flowId as a string extra holding a number, because the create
		// button passes it to Long.parseLong.
		flowId = intent.getExtras().getString("flowId");
		flowName.setText(name);
		// The template name is shown read-only, while the title starts as the same text and stays
		// editable.
		flowName.setFocusable(false);
		flowTitle.setText(name);

		// 初始化spinner
		initUserInfoList();

		// 在Spinner 中选择优先级
		ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, userPrioritySpinners);
		priorityAdapter.setDropDownViewResource(R.layout.dropdownlist);
		priority.setAdapter(priorityAdapter);
		priority.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				flowPriority = (String) priority.getItemAtPosition(position);// 选择的紧急程度
				priorityId = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 创建流程事件
		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a title of only spaces, such as "   ", counts as empty and shows
				// the toast instead of calling the server.
				if (flowTitle.getText().toString().trim().length() > 0) {// 标题为非空时
					// userJobId and priorityId are whatever the spinner listeners stored last, and
					// both are 0 until a selection event fires.
					WorkflowItem wfItem = wService.createWorkflow(Long
							.parseLong(flowId), UserInfo.departmentId,
							userJobId, priorityId, flowTitle.getText()
									.toString());
					// A null result from the service ends the click without any message to the
					// user.
					if (wfItem != null) {
						final long workflowId = wfItem.getWorkflowId();
						if (canCreate(workflowId)) {
							Intent intent = new Intent(activity,
									WorkFlowApplyWriteActivity.class);

							intent.putExtra("nodeId", wfItem.getNodeId());
							intent.putExtra("workflowId", wfItem.getWorkflowId());
							startActivity(intent);
						} else {
							Utils.showToast(activity, "不好意思，该表单暂时无法创建");
						}
					}
				}
				else
					Utils.showToast(activity, "标题不能为空");
			}
		});
		// 取消，关闭界面
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The argument is the new workflow's id, not the template flowId field, despite the parameter
	 * name.
	 */
	private boolean canCreate(long flowId) {
		// Returns true only for a non-null FlowItem whose form type is 2; a null reply or any
		// other type gives false and the toast in the click handler. The fetched item is also kept
		// in the flowItem field.
		boolean result = false;
		// 获取该表单的其他信息
		flowItem = wService.getWorkflowInfo(1, flowId, 8);
		// 获取该表单的form表单的类型
		if (flowItem != null && (flowItem.getFormType() == 2)) {
			result = true;// 表单类型是填写表单时
		}
		return result;
	}

	/**
	 * Both fields are initialised at construction; userInfoPd is replaced by the worker thread and
	 * may become null.
	 */
	private UserInfoService userInfoService = new UserInfoService(this);
	private PageData userInfoPd = new PageData();

	private void initUserInfoList() {
		// The dialog opened here is closed by getDataThread after it has queued message 1001.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		getDataThread thread = new getDataThread();
		thread.start();
	}

	/**
	 * 在新线程中获取数据
	 */
	class getDataThread extends Thread {

		@Override
		public void run() {
			userInfoPd = userInfoService.getUserInfoList(0); // 获取职位信息
			// The spinner must be built on the main thread, so the worker only posts code 1001 and
			// mHandler calls initJobSpinner.
			mHandler.sendEmptyMessage(1001);
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Created as a field initializer on the main thread, so its messages run on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				initJobSpinner();
				break;
			case 1002:
				Utils.showToast(activity, "职位不能为空...");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the job names in list order, so a spinner position equals the index into userInfoPd's
	 * list, which the listener relies on to find the job id. When the load returned null, a single
	 * blank entry is shown and userJobId keeps its old value.
	 */
	private void initJobSpinner() {
		if (userInfoPd != null) {
			userJobSpinners = new String[userInfoPd.getList().size()];
			for (int i = 0; i < userInfoPd.getList().size(); i++) {
				User u = (User) userInfoPd.getList().get(i);
				userJobSpinners[i] = u.getJobName();
			}
		} else {
			userJobSpinners = new String[] { "" };
		}

		ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, userJobSpinners);
		positionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		jobName.setAdapter(positionAdapter);
		jobName.setOnItemSelectedListener(new OnItemSelectedListener() {
			// 绑定 Spinner 的事件监听
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				userJobName = (String) jobName.getItemAtPosition(position);// 选择的职位名称
				if (userInfoPd != null) {
					// For example, choosing position 2 takes the job id of the third User in the
					// same list that produced the label.
					userJobId = ((User) userInfoPd.getList().get(position)).getJobId();// 选择的职位id
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 获得当前年月日时分
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取当前年份
		int month = c.get(Calendar.MONTH) + 1;// 获取当前月份（Calendar.MONTH从0开始）
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int hour = c.get(Calendar.HOUR_OF_DAY);// 24小时制
		int minute = c.get(Calendar.MINUTE);// 分
		return year + "-" + month + "-" + day + " " + hour + ":" + minute;
	}

	/**
	 * Gson turns each element of a JSON array string into one HashMap in the returned list, and a
	 * null string gives null.
	 */
	private List<HashMap> stringToList(String str) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<HashMap>>() {
		}.getType();
		List<HashMap> maps = gson.fromJson(str, listType);
		return maps;
	}

	@Override
	protected void onResume() {
		// The activity is added to the application's shared aList on every resume.
		app.aList.add(activity);
		super.onResume();
	}

}
