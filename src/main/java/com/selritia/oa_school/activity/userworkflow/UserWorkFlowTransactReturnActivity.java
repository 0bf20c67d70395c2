/*
 * Lets the user send the current workflow step back to one or more earlier nodes, each with its
 * own reason. initData loads three lists on a worker thread: people who confirmed, people who did
 * not, and the nodes that can be returned to. On the main thread it then fills the row list, a
 * matching Node list and the cbTmp/etTmp arrays, all indexed by row position. Each row's checkbox
 * and text field write into those arrays. OK copies the reasons into nodeList and starts
 * UpdateThread, whose result message either opens UserWorkFlowActivity and calls
 * FlowUtil.deleteActivity on app.returnList, or shows a failure toast.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.Node;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserWorkFlowTransactReturnActivity extends Activity {

	private Activity activity;
	private ListView listView;
	private Button btn_ok,btn_cancel;
	private String flowNumStr,transactNodeName;
	private int stepNum,nodeId;
	private TextView ack,unack;
	private App app;
	/**
	 * Message codes: 1001 means the return succeeded, 1002 means it failed, and 1003 shows the
	 * confirmed and unconfirmed names and redraws the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Intent intent = new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
				FlowUtil.deleteActivity(app.returnList);
				break;
			case 1002:
				Utils.showToast(activity,"退回办理失败...");
				break;
			case 1003:
				// Each name is followed by a comma, so two names show as "A,B,".
				ack.setText("已确认退回人:"+affirmName);
				unack.setText("未确认退回人:"+uaffirmName);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private Adapter adapter = new Adapter();
	private String affirmName="";
	private String uaffirmName="";
	UserWorkFlowService uService = new UserWorkFlowService(activity);
	
	/***
	 * 回退环节实体类
	 */
	List<Node> nodeList = new ArrayList<Node>();
	/**
	 * Per-row checkbox state, "isChecked" or "unChecked", or null for a row never touched. The
	 * array stays null until data arrives, so OK only shows a toast until then.
	 */
	private String[] cbTmp;
	/**
	 * Per-row reason text, at the same index as cbTmp, list and nodeList.
	 */
	private String[] etTmp;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_return);
		activity = this;
		app = (App) getApplication();
		Intent intent = getIntent();
		transactNodeName = intent.getStringExtra("transactNodeName");
		flowNumStr = intent.getStringExtra("flowNumStr");
		stepNum = intent.getIntExtra("stepNum", 0);
		nodeId = intent.getIntExtra("nodeId", 0);
		
		initVew();
		initData();
	}

	private void initVew() {
		ack = (TextView) findViewById(R.id.ack);
		unack = (TextView) findViewById(R.id.unack);
		listView = (ListView) findViewById(R.id.listView);		
		listView.setAdapter(adapter);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isOk becomes true if any row is checked, and j counts the unchecked rows. The
				// toast fires only when every row is unchecked: with 3 unchecked rows j reaches 2
				// on the last pass, but if row 0 is checked j stops at 1.
				boolean isOk = false;
				int j = 0;
				if(cbTmp == null){
					Utils.showToast(activity, "请选择回退环节");
					return;
				}
				for(int i = 0;i<cbTmp.length;i++){
					System.out.println("cbTmp[i]--"+cbTmp[i]);
					if(cbTmp[i] != null && !cbTmp[i].equals("unChecked") ){
						
						String reason = etTmp[i];
						
						nodeList.get(i).setReturnReason(reason);
						
						isOk = true;
						
					}else{
						// Unchecked rows get an empty reason, so every Node carries a reason when
						// it is submitted.
						nodeList.get(i).setReturnReason("");
						if(j == cbTmp.length-1)
							Utils.showToast(activity, "请选择回退环节");
						j++;
					}
				}
				if(isOk){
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
			
			public void run(){
				Log.d("ww", "flowNumStr--"+flowNumStr);
				Log.d("ww", "stepNum--"+stepNum);
				Log.d("ww", "nodeId--"+nodeId);
				// The result is read as three lists: index 0 holds confirmed names, index 1
				// unconfirmed names, index 2 the candidate nodes. A null result leaves the screen
				// empty.
				List<List<Map<String, Object>>> fList = uService.userWorkflowGetReturnInformation(flowNumStr, stepNum, nodeId);
				
				if(fList != null){
					final List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
					final List<Node> nodes = new ArrayList<Node>();
					
					for(int i = 0;i < fList.get(0).size();i++){
						affirmName += fList.get(0).get(i).get("affirmReturnUserName")+",";
					}
					
					for(int i = 0;i < fList.get(1).size();i++){
						uaffirmName += fList.get(1).get(i).get("notAffirmReturnUserName")+",";
					}
					
					for(int i = 0;i < fList.get(2).size();i++){
						Map<String,Object> map = fList.get(2).get(i);
						rows.add(map);
						Node node = new Node();
						// This local shadows the nodeId field; each Node gets only its id here,
						// and its reason is added when OK is pressed.
						int nodeId = Integer.parseInt(map.get("nodeId")+"");
						node.setNodeId(nodeId);
						nodes.add(node);
					}
					
					// The rows, the nodes and both arrays are set in one main-thread step, so
					// their indexes line up and the arrays are sized to the full row count.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							list.addAll(rows);
							nodeList.addAll(nodes);
							cbTmp = new String[list.size()];
							etTmp = new String[list.size()];
							adapter.notifyDataSetChanged();
						}
					});
					// Posted runnables and messages to the same handler run in the order they are
					// queued, so 1003 is handled after the rows are added.
					mHandler.sendEmptyMessage(1003);
				}
				
			}
			
		}.start();
	}

	private void submit() {
		// 弹出等待框
		Util.showDialogProgress(activity, "请稍侯", "数据提交中...");
		new UpdateThread().start();
	}
	
	class UpdateThread extends Thread {
		public void run(){
			
			// nodeList holds every candidate node, including unchecked ones, which carry an empty
			// reason.
			int result = uService.workflowReturn(flowNumStr, stepNum, nodeId, nodeList);
			
			if(result != 0){
				mHandler.sendEmptyMessage(1001);
			}else{
				mHandler.sendEmptyMessage(1002);
			}
			Util.dismissDialogProgress();
		}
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.userworkflow_transact_return_view, null);
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			final EditText editText = (EditText) convertView.findViewById(R.id.editText);
			
			Map<String,Object> map = list.get(position);
			
			// Each row map needs non-null "returnReason" and "nodeName" values, because toString
			// is called on both; an earlier reason is shown only when it is not empty.
			if(!"".equals(map.get("returnReason").toString()))
			textView.setText("回退原因:"+map.get("returnReason").toString());
			checkBox.setText(map.get("nodeName").toString());
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking a row captures the text typed so far, while unchecking keeps the
					// text, so checking it again restores the reason.
					if(isChecked){
						cbTmp[position] = "isChecked";
						etTmp[position] = editText.getText().toString();
					}else{
						cbTmp[position] = "unChecked";
					}
				}
			});
			
			// The stored text is shown when the row is built and kept up to date on every edit,
			// so the reason typed before OK is pressed is the one submitted.
			if(etTmp[position] == null){
				etTmp[position] = "";
			}
			editText.setText(etTmp[position]);
			editText.addTextChangedListener(new ContentValueSave(etTmp, position + "", 0));
						
			return convertView;
		}
		
	}
	
	@Override
	protected void onResume() {
		// Adds this activity to app.returnList; after a successful return, message 1001 passes the
		// same list to FlowUtil.deleteActivity.
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}
}
