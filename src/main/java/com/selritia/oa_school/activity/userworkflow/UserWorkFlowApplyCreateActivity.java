/*
 * Lets the user start a new instance of a workflow chosen on an earlier screen. It shows the
 * flow's name, fills the job and priority spinners from data loaded off the main thread, and on
 * Create asks the service for a new workflow. The worker thread and the Create click both post
 * message codes to mHandler, which rebuilds the spinners and runs the title check and navigation
 * on the main thread. The spinner listeners store the chosen job and priority ids in fields that
 * the Create click reads. A successful create stores the workflow number, node and step in App and
 * in fields, then opens UserWorkFlowApplyWriteActivity.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowApplyCreateActivity extends Activity
{
	private TextView flowName;
	private EditText flowTitle;
	private Spinner priority;	
	private Spinner jobName;
	private Button create;
	private Button cancel;
	private Activity activity;
	private UserWorkFlowService uService;
	private String name;
	/**
	 * Set by the title check: 0 lets INTENT_TO_NEXT open the next screen, and 1 keeps the user on
	 * this one.
	 */
	private int changName=0;
	private String flowId;	
	private int userJobId;
	private String userJobName;
	private String flowPriority;
	private int priorityId;
	private String[] userJobSpinners;
	/**
	 * Message code for rebuilding the priority spinner; the other codes, 1001 to 1003, are
	 * declared next to mHandler.
	 */
	private final int UPDATE_PRIORITY_ADAPTER_DATA=1004;
	
	private String[] userPrioritySpinners = null;
	
	private String workflowNum ;
	
	private String tag = "错误提示--WorkFlowApplyCreateActivity";
	
	private PageData pageData = new PageData();
	/**
	 * Step of the created workflow; it stays -1 until a create call returns a non-empty workflow
	 * number.
	 */
	private int stepNum = -1;
	private int nodeId;
	
	private App app;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);// 加入到销毁题集合中
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userworkflow_apply_create);		
		activity = this;
		uService = new UserWorkFlowService(activity);
		app = (App) getApplicationContext();
		
		TopBar topbar = new TopBar(this);//标题栏
		topbar.bindData();
		
		Intent intent = getIntent();
		// Both extras come from the caller. flowId must hold a decimal integer, because the Create
		// click parses it with Integer.parseInt, which throws on null or non-digit text.
		name = intent.getStringExtra("flowName");
		flowId = intent.getStringExtra("flowId");
		initView();
		initData();
	}
	
	private void  loadDataAsyncTask(){
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		
		// A new task starts only when none exists or the last one has finished, so repeated calls
		// never run two at once.
		if(loadDataAsyncTask == null || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
	    	loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
	    }
	}
	
	private void initView()
	{	
		flowName = (TextView)this.findViewById(R.id.workflow_name);
		flowTitle = (EditText)this.findViewById(R.id.workflow_title);
		priority = (Spinner)this.findViewById(R.id.workflow_priority_spinner);
		jobName = (Spinner)this.findViewById(R.id.workflow_job_spinner);
		create = (Button)this.findViewById(R.id.btn_create);
		cancel = (Button)this.findViewById(R.id.btn_cancel);	
	}
	
	private void initData()
	{
		flowName.setText(name);
		flowName.setFocusable(false);		
		// The title starts as the flow name, which is also the value the title check compares
		// against when custom names are off.
		flowTitle.setText(name);
		
		// Starts the background load; the spinners get adapters only after its messages reach
		// mHandler.
		initUserInfoList();
		
		
		create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Runs on the main thread. userJobId and priorityId hold whatever the spinner
				// listeners last stored, and stay 0 if no listener has fired yet.
				UserWorkflowItem uItem = uService.createWorkflow(Integer.parseInt(flowId), UserInfo.departmentId, userJobId,priorityId);
				if(uItem != null){
					workflowNum = uItem.getWorkflowNum();
					// Only a non-empty workflow number counts as success; with a null item or an
					// empty number nothing happens and the user stays here.
					if(!"".equals(workflowNum)){
						nodeId = uItem.getNodeId();
						stepNum = uItem.getStep();
						app.workflowNum = workflowNum;
                        app.stepNum = uItem.getStep();
                        app.nodeId = uItem.getNodeId();
                        Log.i("updateAAA", "app.nodeId:"+app.nodeId+"/n"+app.stepNum+"/n"+app.workflowNum);
                        // 1002 is UPDATE_FLOW_TITLE_SUCCESS, so the handler runs the title check
                        // next.
                        mHandler.sendEmptyMessage(1002);
					}
					
				}
			}});
	
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				finish();		
			}});
		
	}
	
	

    private final int UPDATE_FLOW_TITLE_SUCCESS=1002,INTENT_TO_NEXT=1003,UPDATE_USER_INFO_ADAPTER_DATA=1001;
	
	/**
	 * Created with the activity on the main thread, so messages posted by getDataThread are
	 * handled there and can safely update views.
	 */
	private Handler mHandler = new Handler(){
		 public void handleMessage(Message msg) {
			   switch (msg.what) {
			   case UPDATE_FLOW_TITLE_SUCCESS:{
			       Log.d("ww", "workflowNum:"+workflowNum);
	             Log.d("ww", "flowTitle:"+flowTitle.getText().toString());
				 // Bit 2 of the competence flags allows custom titles. For example, 3 & 2 gives 2,
				 // so renaming is allowed, while 1 & 2 gives 0.
				 boolean compentence = (Global.userWorkFlowCompetence&2)==2 ;
                 if(compentence){
                     if(flowTitle.getText().toString().trim().length()>0){
                         uService.userWorkflowRename(workflowNum,flowTitle.getText().toString());
                         changName=0;
                     }else{
                         Utils.showToast(activity, "标题不能为空");
                         changName = 1;
                     }
                 }else{
                     // Without that right, any edit is undone and the next screen is blocked; an
                     // unchanged title lets the flow go on.
                     if(!flowTitle.getText().toString().equals(name)){
                         Utils.showToast(activity, "未启用自定义流程名称功能");
                         flowTitle.setText(name);
                         changName = 1;
                     }else{
                         changName = 0;
                     }
                 }
                 // Posted rather than called inline, so it runs after this message; changName
                 // decides whether it navigates.
                 mHandler.sendEmptyMessage(INTENT_TO_NEXT);
				 break;
			   }
			   case INTENT_TO_NEXT:{
			       if(changName==0){
			           Intent intent = new Intent(activity , UserWorkFlowApplyWriteActivity.class);
	                   intent.putExtra("workflowNum",workflowNum);
	                   intent.putExtra("nodeId", nodeId);
	                   intent.putExtra("step", stepNum);
	                   startActivity(intent);
			       }
				    break;
			   }
			   case UPDATE_PRIORITY_ADAPTER_DATA:{//初始化优先级
				   initPrioritySpinner();
				   priorityAdapter.notifyDataSetChanged();
				   break;
			   }
			   case UPDATE_USER_INFO_ADAPTER_DATA:{//初始化职位
			        initJobSpinner();
				   break;
				   }
			   }
		 }
	};
	private LoadDataAsyncTask loadDataAsyncTask = null;
	private ArrayAdapter<String> priorityAdapter = null;
	
	private void initPrioritySpinner(){
		// getWorkFlowPriority fills userPrioritySpinners before it posts this message, and posts
		// only for a non-empty list, so the array is set here.
		priorityAdapter = new ArrayAdapter<String>(activity,R.layout.spinner, userPrioritySpinners);
		priorityAdapter.setDropDownViewResource(R.layout.dropdownlist);
		priority.setAdapter(priorityAdapter);		
		priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				flowPriority = (String) priority.getItemAtPosition(arg2);//为流程选择级别
				// Position arg2 indexes pdPriority directly because the names were built from that
				// list in the same order; choosing the second name reads priorityId from the
				// second map.
				priorityId = Integer.parseInt(((Map) pdPriority.getList().get(arg2)).get("priorityId")+"");//根据选择级别名取得级别Id
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});
	}
	
	private UserInfoService userInfoService = new UserInfoService(this);
	private PageData userInfoPd = new PageData();
	private void initUserInfoList()
	{
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");        
        getDataThread getDate=new getDataThread();
        getDate.start();
	}
	
	
	private void initJobSpinner()
	{		
		if (userInfoPd != null) {
            // Job names are copied in list order, so a spinner position maps straight to the same
            // User in the selection listener.
            userJobSpinners = new String[userInfoPd.getList().size()];
			for(int i = 0;i<userInfoPd.getList().size();i++){	
                User user = (User) userInfoPd.getList().get(i);
                userJobSpinners[i] = user.getJobName();
			}
		}else{
        	 // With no data the spinner shows one blank entry, and the listener leaves userJobId
        	 // unchanged.
        	 userJobSpinners = new String[]{""};
        }
		
		ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner, userJobSpinners);
		positionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		jobName.setAdapter(positionAdapter);
		jobName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				userJobName = (String) jobName.getItemAtPosition(arg2);
				if (userInfoPd != null) {
				     User user = (User) userInfoPd.getList().get(arg2);
                    userJobId = user.getJobId();
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{				
			}
		});
	}
	
	 /**
	  * Parses a JSON array into a list of untyped HashMaps using a Gson TypeToken for the generic
	  * list type.
	  */
	 private List<HashMap> stringToList(String str) {
	        Gson gson = new Gson();
	        Type type = new TypeToken<List<HashMap>>() {
	        }.getType();
	        List list = gson.fromJson(str, type);
	        return list;
	    }
		
	 @Override
	protected void onResume()
	{
		// Runs on every resume, before the framework's own onResume, and passes this activity to
		// FlowUtil along with the app-wide applyList.
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}
	 
	 class getDataThread extends Thread {
	       public void run() {
	           // The three service calls run in sequence on this worker thread, and the competence
	           // flags are stored before the priority list is fetched.
	           userInfoPd = userInfoService.getUserInfoList(0);
	           Global.userWorkFlowCompetence = uService.getSystemConfigration(1);
	           getWorkFlowPriority();
	           // Posted after any 1004 from getWorkFlowPriority, so the priority spinner is built
	           // before the job spinner.
	           mHandler.sendEmptyMessage(UPDATE_USER_INFO_ADAPTER_DATA);
	           Util.dismissDialogProgress();
	       }
	   }  
	 
	 private PageData pdPriority = null;
	 /**
	  * Used by both getDataThread and LoadDataAsyncTask. It runs off the main thread and leaves
	  * all UI work to the message it posts.
	  */
	 private void getWorkFlowPriority(){
		 pdPriority = uService.getWorkflowPriorityList();
		 if (pdPriority != null) {
			 int len = pdPriority.getList().size();
			 userPrioritySpinners = new String[len];
			 for(int i=0 ;i<len;i++){
				 Map<String ,Object> map = (Map) pdPriority.getList().get(i);
				 // Appending an empty string turns any value into text, so a missing name shows as
				 // "null".
				 userPrioritySpinners[i] = map.get("priorityName")+"";
			 }
			 // An empty list leaves the priority spinner without an adapter, so priorityId stays
			 // 0.
			 if (len!=0) {
				 mHandler.sendEmptyMessage(UPDATE_PRIORITY_ADAPTER_DATA);
			}
			 
		}
	 }
	 
	 class LoadDataAsyncTask extends AsyncTask<String ,Integer, Integer>{

			@Override
			protected Integer doInBackground(String... params) {
				// Loads the priority list on the task's background thread and always returns 1.
				getWorkFlowPriority();
				return 1;
			}
	    	 
	     }
	}
