/*
 * Lists the workflow forms a user can apply for, filtered by a form type chosen in a spinner. A
 * background thread loads the type list into the spinner, whose first entry stands for all types.
 * Choosing an entry resets paging and reloads through UpdateThread, which appends the fetched page
 * to pageData and rebuilds the visible rows from it. Tapping a row opens
 * WorkFlowApplyCreateActivity with that form's name and id.
 */
package com.selritia.oa_school.activity.workflow;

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
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.WorkflowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowType;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

// 用于展示表单申请页面
public class WorkFlowApplyActivity extends BaseActivity {
	private Spinner spinner;
	private ArrayAdapter spinnerAdapter;
	/**
	 * Spinner labels: index 0 is the all-forms entry and index i+1 is the name of pdType entry i.
	 */
	private ArrayList spinnerList = new ArrayList();
	private ArrayList<HashMap<String, String>> detaileList = new ArrayList<HashMap<String, String>>();
	private WorkFlowService service = new WorkFlowService(this); // 业务类
	private PageData pdType;
	// updateUI
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			spinnerAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * -1 means no type filter and is passed as-is to getWorkflowApplyList.
	 */
	private long typeId = -1; // 当前表单类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_apply);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initFormTypeData(); // 初始化表单类型
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		spinner = (Spinner) findViewById(R.id.workflow_apply_content_spinner);
		spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Entries are shifted by one to skip the all-forms label, so position 3 reads
				// pdType entry 2.
				if (position == 0) {
					typeId = -1;
				} else {
					typeId = ((WorkflowType) pdType.getList().get(position - 1))
							.getTypeId();
				}
				// Starts again from page 1 with an empty list so rows from the previous filter are
				// not mixed in.
				pageNum = 1;
				pageData.getList().clear();
				initData();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		adapter = new SimpleAdapter(this, detaileList,
				R.layout.workflow_apply_item, new String[] { "formName" },
				new int[] { R.id.workflow_apply_item_name });
		setListAdapter(adapter);
	}

	// 读取表单类型
	private void initFormTypeData() {
		new Thread() {
			@Override
			public void run() {
				pdType = service.getWorkFlowTypeList();
				if (pdType != null) {
					int size = pdType.getList().size();
					Log.d("WF", "表单类型列表大小:" + size);
					spinnerList.add("所有表单");
					for (int i = 0; i < size; i++) {
						WorkflowType item = (WorkflowType) pdType.getList()
								.get(i);
						spinnerList.add(item.getTypeName());
					}
					mHandler.sendEmptyMessage(1000);
				}
			}
		}.start();
	}

	// 读取表单数据
	private void initFormData(long workflowTypeId) {
		// Rows are built on the worker thread and swapped into detaileList on the main thread, so
		// the adapter never sees a half-filled list.
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Appends the next page to everything loaded so far, filtered by the typeId field; the
		// loop below rebuilds rows from the whole accumulated list.
		pageData.addPageData(service.getWorkflowApplyList(typeId,
				Global.pageSize, pageNum));
		if (pageData != null) {
			int size = pageData.getList().size();
			Log.d("WF", "申请列表大小:" + size);
			for (int i = 0; i < size; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("formName",
						((WorkflowItem) pageData.getList().get(i))
								.getWorkflowName());
				rows.add(map);
			}
		} else {
			Log.v("错误提示", "getWorkflowApplyLis为空");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				detaileList.clear();
				detaileList.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity, WorkFlowApplyCreateActivity.class);
		TextView view = (TextView) v.findViewById(R.id.workflow_apply_item_name);
		// position indexes pageData directly because the rows were built from it in the same
		// order; the id is sent as a string.
		intent.putExtra("flowName",((WorkflowItem)pageData.getList().get(position)).getWorkflowName());
		intent.putExtra("flowId",""+( (WorkflowItem) pageData.getList().get(position)).getWorkflowId() );
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			initFormData(typeId);// 从服务器获取数据
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	@Override
	protected void onResume() {
		// Only once the type list has arrived; it puts the filter back on the all-forms entry.
		if (spinnerList.size() > 0) {
			spinner.setSelection(0);
		}
		super.onResume();
	}
}
