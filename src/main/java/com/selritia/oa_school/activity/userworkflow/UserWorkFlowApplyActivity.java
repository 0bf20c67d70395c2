/*
 * Lists the workflow forms a user can apply for, filtered by a form-type spinner, and opens the
 * create screen for a tapped form. A background thread first loads the type list into spinnerList
 * and signals mhandler to refresh the spinner. Choosing a spinner entry sets typeId, resets paging
 * and calls the inherited initData. UpdateThread, returned by getThread, appends the current page
 * of forms to pageData and rebuilds detaileList, whose indexes must match pageData because clicks
 * read pageData by position. onResume adds the activity to app.applyList, the list the complete
 * screen passes to FlowUtil.deleteActivity.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowType;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWorkFlowApplyActivity extends BaseActivity {
	
	private Spinner spinner ;
	private ArrayAdapter spinnerAdapter ;
	private ArrayList spinnerList = new ArrayList();
	private ArrayList<HashMap<String, String>> detaileList = new ArrayList<HashMap<String, String>>();
	private PageData pdType;
	
	private UserWorkFlowService service = new UserWorkFlowService(this);
	private App app;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. The
	 * worker sends 1000 here, but the message code is never read, so any message refreshes the
	 * spinner.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			spinnerAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * -1 stands for the leading all-forms entry; otherwise it holds the typeId of the chosen
	 * UserWorkflowType.
	 */
	private int typeId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityOperate.getAppManager().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply);
		activity = this;
		TopBar topbar = new TopBar(activity);
		topbar.bindData();
		app=(App) getApplicationContext();
		initView();
		pageNum = 1;
		initFormTypeData();
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		spinner = (Spinner) findViewById(R.id.workflow_apply_content_spinner);
		spinnerAdapter= new ArrayAdapter(activity,R.layout.spinner, spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the all-forms label added ahead of the types, so type indexes are
				// offset by one: spinner position 3 reads pdType index 2.
				if (position == 0) {
					typeId = -1;
				} else {
					typeId = ((UserWorkflowType) pdType.getList().get(position-1)).getTypeId();
				}
				// initFormData appends pages, so pageNum and pageData are reset first to keep rows
				// of the previous type out of the new filter.
				pageNum = 1;
				pageData.getList().clear();
				initData();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// 设置ListView显示数据
		adapter = new SimpleAdapter(
				this,
				detaileList, 
				R.layout.workflow_apply_item, 
				new String[]{"formName"}, 
				new int[] {R.id.workflow_apply_item_name});
		this.setListAdapter(adapter);
	}
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	private void initFormTypeData(){
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new Thread() {
			public void run() {
				pdType = service.getWorkFlowTypeList();
				if (pdType != null) {
					int size = pdType.getList().size();
					Log.d("WF", "表单类型列表大小:" + size);
					// The all-forms label goes in first so that it sits at position 0, the case
					// onItemSelected maps to typeId -1.
					spinnerList.add("所有表单");
					for(int i = 0; i < size; i++) {
						UserWorkflowType type = (UserWorkflowType) pdType.getList().get(i);
						spinnerList.add(type.getTypeName());
						System.out.println("表单类型:"+type.getTypeName());
					}
					Util.dismissDialogProgress();
					// The spinner adapter is notified through mhandler so the refresh runs on the
					// main thread after spinnerList is filled.
					mhandler.sendEmptyMessage(1000);
				}	
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread. It builds the rows for detaileList from every page accumulated in
	 * pageData, so rows stay aligned with pageData indexes; the main thread swaps them in.
	 */
	private void initFormData(int workflowTypeId) {
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// addPageData appends to what earlier pages loaded, so with pageNum 2 the list holds pages
		// 1 and 2.
		pageData.addPageData(service.getWorkflowApplyList(workflowTypeId,Global.pageSize,pageNum));
		if (pageData != null) {
			int size = pageData.getList().size();
			Log.d("WF", "申请列表大小:" + size);
			for (int i = 0; i < size; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				UserWorkflowItem workflowitem = (UserWorkflowItem) pageData.getList().get(i);
				item.put("formName", workflowitem.getWorkflowName());
				rows.add(item);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clear followed by addAll replaces the rows instead of appending, because rows
				// already covers every page in pageData.
				detaileList.clear();
				detaileList.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	class UpdateThread extends Thread {
		public void run() {
			initFormData(typeId);
			// The runnable posted in initFormData and this message go through the same handler, so
			// message 0 is handled after the rows are swapped in.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity,UserWorkFlowApplyCreateActivity.class);
		TextView tv = (TextView) v.findViewById(R.id.workflow_apply_item_name);
		// position indexes pageData directly, which only works because detaileList is rebuilt in
		// pageData order.
		intent.putExtra("flowName", ((UserWorkflowItem) pageData.getList().get(position)).getWorkflowName());
		// Concatenating with an empty string sends the id as a String extra, so 42 becomes "42".
		intent.putExtra("flowId", "" + ((UserWorkflowItem) pageData.getList().get(position)).getWorkflowId());
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		// The spinner is reset to all forms only once the types have been loaded; before that
		// spinnerList is empty.
		if (spinnerList.size() > 0) {
			spinner.setSelection(0);
		}
		
		// Puts this screen in app.applyList, the list the complete screen hands to
		// FlowUtil.deleteActivity after a submit or a cancel.
		FlowUtil.addActivity(app.applyList,activity);
		super.onResume();
	}
}
