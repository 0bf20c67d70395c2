/*
 * Shows the user's pending workflow items as a paged list and opens the transact screen for a
 * tapped item. BaseActivity supplies the shared list, pageData, pageNum, handler and adapter
 * fields. UpdateThread fetches a page, turns every UserFlowItem gathered so far into a string map
 * and posts the rows to the handler. onResume resets to page 1 and clears pageData before
 * reloading, so returning to the screen refreshes it. An item reported back through
 * onActivityResult is removed from the list without a reload.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当前工作流正在待办的工作流
 * 
 */
public class UserWorkFlowPendingActivity extends BaseActivity{

	private App app;
	private UserWorkFlowService uService;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		// Must come before setContentView on the next line, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_pending);
		activity = this;
		uService = new UserWorkFlowService(activity);	
		app = (App)getApplicationContext();
		TopBar topbar = new TopBar(this);
		topbar.bindData();	
		pageNum = 1;
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		adapter = new Adapter();
		setListAdapter(adapter);
	}
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	class UpdateThread extends Thread{
		@Override
		public void run() {
			// The rows message posted inside initPendingData is queued ahead of the empty message
			// 0 sent next.
			initPendingData();
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}
	/**
	 * 正在待办的工作流
	 */
	private void initPendingData(){
		 // pageData accumulates pages, so the loop below converts every row loaded so far, not
		 // just this page.
		 pageData.addPageData(uService.getWorkflowPendingList(Global.pageSize, pageNum,0,33919));
		if (pageData != null) {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// Numbers are stored as strings so that every map value is a String for the adapter
			// and the Intent extras.
			for (int i = 0; i < pageData.getList().size(); i++) {
				UserFlowItem item = (UserFlowItem)pageData.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("flowNumStr", item.getFlowNumStr());		   //工作流编号
				map.put("stepNum", item.getStepNum()+"");  		       //流程步骤号
				map.put("nodeId", item.getNodeId()+"");                //流程节点ID
				map.put("fileNumStr", item.getFileNumStr());           //公文编号
				map.put("workflowName", item.getWorkflowName());       //工作流名称
				map.put("fileName", item.getFileName());               //文件名称(标题)
				map.put("transactNodeName", item.getTransactNodeName());//经办节点名称
				map.put("applyUserName", item.getApplyUserName());     //申请用户名称
				map.put("applyTime", item.getApplyTime());      	   //申请日期
				// Codes 1, 2 and 3 get a label, and any other code gets an empty string.
				int type = item.getTransactType();
				String transactType="";
				if(type ==1){
					transactType="正常办理";
				}
				if(type ==2){
					transactType="退回";
				}
				if(type ==3){
					transactType="接受工作";
				}
				map.put("transactType", transactType);                 //经办类型

				rows.add(map);
			}					
			//添加前先把上次的数据清空，否则导致增量加载时，数据重复
			// Message 0 clears list and adds these rows on the UI thread.
			handler.obtainMessage(0, rows).sendToTarget();
		}		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The title follows the same rule as getView: workflow "Leave" with file name "Trip" gives
		// "Leave---Trip", while an empty or identical file name gives just "Leave".
		Intent intent = new Intent(activity,UserWorkFlowTransactTab.class);
		intent.putExtra("flowNumStr", list.get(position).get("flowNumStr"));
		String fileName = list.get(position).get("fileName").toString().trim();
		String workflowName = list.get(position).get("workflowName").toString();
		if("".equals(fileName) || fileName.equals(workflowName)){
			intent.putExtra("workflowName", workflowName);
		}else{
			workflowName+="---";
			workflowName+=fileName;
			intent.putExtra("workflowName",workflowName);
		}
		intent.putExtra("nodeId", list.get(position).get("nodeId"));
		intent.putExtra("stepNum", list.get(position).get("stepNum"));
		intent.putExtra("transactNodeName", list.get(position).get("transactNodeName"));		
		intent.putExtra("type", 2);
		// Request code 11 is not checked in onActivityResult, so any RESULT_OK reply with a
		// position removes a row.
		startActivityForResult(intent, 11);
		Log.i("AAA","nodeId啊:"+list.get(position).get("nodeId"));
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// -1 is the default when no position is returned, and then the list stays unchanged; a
			// returned position must lie within list.
			int position = data.getIntExtra("position", -1);
			Utils.showLog("aa", "position:"+position);
			if (position != -1) {		
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starting from page 1 with an empty pageData keeps the reload from appending page 1 again
		// to rows already held.
		pageNum = 1;
		pageData.getList().clear();
		initData();
		
		//当前activity的进栈操作
		FlowUtil.addActivity(app.transactList, activity);
	}
	class Adapter extends BaseAdapter {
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
		public View getView(int arg0, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Inflates a row only when no recycled view is given; the holder kept as the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.userworkflow_pending_item, null);
				holder.fileNumStr = (TextView) convertView.findViewById(R.id.workflow_pending_item_flowName);
				holder.title = (TextView)convertView.findViewById(R.id.workflow_pending_item_title);
				holder.applyUser = (TextView)convertView.findViewById(R.id.workflow_pending_item_applyUser);
				holder.state = (TextView)convertView.findViewById(R.id.workflow_pending_item_state);
				holder.applyTime = (TextView)convertView.findViewById(R.id.workflow_pending_item_applyTime);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			//公文编号
			holder.fileNumStr.setText(list.get(arg0).get("fileNumStr").toString());
			//标题
			String fileName = list.get(arg0).get("fileName").toString().trim();
			String workflowName = list.get(arg0).get("workflowName").toString();
			if("".equals(fileName) || fileName.equals(workflowName)){
				holder.title.setText(workflowName);
			}else{
				workflowName+="---";
				workflowName+=fileName;
				holder.title.setText(workflowName);
			}
			//申请人
			holder.applyUser.setText(list.get(arg0).get("applyUserName").toString());
			//当前状态（正常办理、退回或接受工作）
			holder.state.setText(list.get(arg0).get("transactType").toString());
			//申请日期
			holder.applyTime.setText(list.get(arg0).get("applyTime").toString());
			
			return convertView;
		}
	}
	/**
	 * Caches the five TextViews of one row, found once at inflation and reused with the recycled
	 * view.
	 */
	class viewHolder {
		public TextView fileNumStr;
		public TextView title;
		public TextView applyUser;
		public TextView state;
		public TextView applyTime;
	}

}
