/*
 * Shows the processing steps of one workflow, lets the user urge a step or hand it to another
 * person, and reloads after a handover. UpdateThread calls initProgressData, which fetches the
 * step list and a matching list of opinions and comments for the flowId and type, merges them by
 * index, and posts a swap into list. Each row's flag decides in Adapter whether its urge and
 * change labels are red and clickable. A change opens dialog; onResume reads the picked user;
 * sumitChangeData submits it and sends message 1, which runs initData again.
 */
package com.selritia.oa_school.activity.workflow;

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

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.workflow.FlowProcessInformation;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 节点展示
 */
public class WorkFlowTransactProcessActivity extends ListActivity {
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Adapter adapter;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private Activity activity = this;
	private DispatchService service = new DispatchService(activity);
	private TextView flow_NewTransactor;
	private ArrayAdapter<String> nextNodeAdapter;
	private WorkFlowService wService;
	private long flowId;
	private long nodeId;
	private String title;
	private int type;
	private int flag;// 判断催办和换人的按钮是否可用
	private final int FLAG_URGE_STATE = 0; // 工作流程待办办理状态
	/**
	 * Adapter compares a row's flag to these values by equality. 2 enables change, 4 enables urge,
	 * and 6 (2 plus 4) enables both; any other value, 0 included, enables neither.
	 */
	private final int FLAG_CHANGE = 2; // 工作流程换人标示
	private final int FLAG_URGE = 4; // 工作流程催办标示
	private final int FLAG_Double = 6; // 工作流程换人和催办标示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_transact_process);

		wService = new WorkFlowService(activity);

		Intent intent = getIntent();
		// flowId defaults to 0 when the extra is missing. type is read with Bundle.getInt, which
		// gives 0 for a missing key.
		flowId = intent.getLongExtra("flowId", 0);
        type = intent.getExtras().getInt("type");
		title = intent.getStringExtra("title");

        initView();
		initData();
	}

	/** 初始化视图 */
	private void initView() {
		adapter = new Adapter(activity);
		this.setListAdapter(adapter);
	}

	/** 初始化数据 */
	private void initData() {
		Util.showDialogProgress(activity ,"请稍侯","数据加载中...");
		UpdateThread updateThread = new UpdateThread();
		updateThread.start();
	}

	/** 更新表格数据 */
	class UpdateThread extends Thread {

		@Override
		public void run() {
			initProgressData();
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();

		}

	}

	/** 更新表格数据 */
	private void initProgressData() {
		// Rows are built in a local list and swapped into list through handler, so the adapter's
		// data changes only inside the posted runnable.
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Log.d("WF", "编号类型："+type+"===编号："+flowId);
		pageData = wService.getWorkflowProgressList(type, flowId);
		// The second list is matched to the steps by position: entry i of pd supplies the opinion
		// and comment of step i.
		pd = wService.getWorkflowProgressListForm(type, flowId);

		if (pageData != null) {
			Log.i("getWorkflowProgressList",
					"pageData.getList().size()--" + pageData.getList().size());
			for (int i = 0; i < pageData.getList().size(); i++) {
				FlowProcessInformation item = (FlowProcessInformation) pageData
						.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nodeId", "" + item.getNodeId());
				map.put("transactNode", item.getTransactNode());
				map.put("applayTime", item.getApplayTime());
				map.put("receiverTime", item.getReceiverTime());
				map.put("transactTime", item.getTransactTime());
				map.put("transactor", item.getTransactor());
				map.put("flag", item.getFlag()+"");
				System.out.println("item.getFlag()--"+ item.getFlag());
				// When pd has fewer entries than there are steps, the extra steps get an empty
				// opinion and comment. For example, 3 steps and 2 entries leave step 3 blank,
				// which hides its opinion area in Adapter.
				if(pd.getList().size()>i){
					Map<String, Object> map1 = (Map<String, Object>) pd.getList().get(i);
					map.put("transactopinion", map1.get("opinion")+"");
					// A null "comment" value becomes the text "null", like "opinion".
					map.put("comment", map1.get("comment")+"");
				}else{
					map.put("transactopinion", "");
					map.put("comment", "");
				}
				rows.add(map);

			}

		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 提交催办 */
	private void sumitUrgeData(long nodeId) {
			
		int result;
		result = wService.workflowHastenTransact(nodeId); // 操作提交催办
		
		if( result == 0){
			System.out.println("提交催办出错");
		}
		
	}
	
	/** 显示更换经手人对话框（oldNextNode/原经手节点，oldTransactor/原经手人）*/
	private void dialog(TextView change, String  name, String oldNextNode, String oldTransactor) {
			// The dialog shows name (the flow title passed by Adapter), the row's node and
			// transactor, and a field that opens the user picker through UserListener.
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			// getView overwrites the nodeId field for every row it draws. The value set by the
			// row's click is captured here and written back before submitting, which keeps the
			// change on the row that opened the dialog.
			final long changeNodeId = nodeId;
			View view = LayoutInflater.from(activity).inflate(R.layout.workflow_transact_process_entrust, null);
			
			TextView flow_Name = (TextView) view.findViewById(R.id.flow_Name);
			TextView flow_OldNextNode = (TextView) view.findViewById(R.id.flow_OldNextNode);
			TextView flow_OldTransactor = (TextView) view.findViewById(R.id.flow_OldTransactor);
			// Kept in a field so that onResume can fill it with the user picked after returning
			// from the picker.
			flow_NewTransactor = (TextView) view.findViewById(R.id.flow_NewTransactor);
			
			Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			
			flow_Name.setText(name);
			flow_OldNextNode.setText(oldNextNode);
			flow_OldTransactor.setText(oldTransactor);
			
			flow_NewTransactor.setOnClickListener(new UserListener(activity,
					1, false, 1));
						
			alertDialog.setInverseBackgroundForced(true);
			alertDialog.setView(view);
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nodeId = changeNodeId;
					sumitChangeData();
					alertDialog.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
	}

	/** 提交更换经手人 */
	private void sumitChangeData() {
		final long changeNodeId = nodeId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// nodeId is taken from the field when the submission starts; transactorId is set
				// by onResume, after a user has been picked.
				wService.workflowChangeTransactor(changeNodeId, transactorId); // 操作提交更换经手人
				// Message 1 makes the handler run initData, which shows the progress dialog and
				// reloads all steps so the new transactor appears.
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	protected void onResume() {
		// 回填所选的新经手人
		if (Variable.userList.size() != 0) {
			// Only the first picked user's name is shown, but transactorId comes from the id
			// string for the whole list. Integer.parseInt throws NumberFormatException unless that
			// string is a single integer.
			User user = Variable.userList.get(0);
			// Before dialog has run once this field is null, so a pick is ignored.
			if (flow_NewTransactor != null) {
				flow_NewTransactor.setText(user.getUserName());
				transactorId = Integer.parseInt(Utils.listToIdString(Variable.userList));
			}
		}
		super.onResume();
	}

	/** 处理器 Handler - 更新表格。 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 refreshes the adapter and 1 reloads the list after a handover; 2, 4 and 6
			// are accepted but do nothing.
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				initData();
				break;
			case 2:
			case 4:
			case 6:
				break;
			}
		}

		
	};
    private PageData pageData = new PageData();
    PageData pd = new PageData();
    int pageNum = 1;
    private ArrayList nextNodeData = new ArrayList();
    /**
     * Stays 0 until onResume parses a picked user's id. sumitChangeData sends whatever value it
     * holds at that moment.
     */
    private int transactorId = 0;

	@SuppressWarnings("unchecked")
	/** 列表适配器 */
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
			// A new row view is inflated on every call, so the colors and listeners set below
			// never leak into another row, and a hidden opinion area never has to be made visible
			// again.
			View v = LayoutInflater.from(context).inflate(
					R.layout.workflow_transact_process_item2, null);
			TextView step = (TextView) v
					.findViewById(R.id.workflow_transact_process_step);
			final TextView node = (TextView) v
					.findViewById(R.id.workflow_transact_process_node);
			final TextView urge = (TextView) v
					.findViewById(R.id.workflow_transact_process_urge);
			final TextView change = (TextView) v
					.findViewById(R.id.workflow_transact_process_change);
			TextView transacttime = (TextView) v
					.findViewById(R.id.workflow_transact_process_transacttime);
			TextView transactor = (TextView) v
					.findViewById(R.id.workflow_transact_process_transactor);
			TextView transactopinion = (TextView) v
					.findViewById(R.id.workflow_transact_process_transactopinion);
			LinearLayout transactOpinionLayout = (LinearLayout) v.findViewById(R.id.workflow_transact_process_transactopinion_layout);
			TextView comment = (TextView) v.findViewById(R.id.workflow_transact_process_comment);
			
			final String id = (String) list.get(position).get("nodeId");
			
			// This overwrites the shared nodeId field each time a row is drawn. The urge and
			// change handlers therefore parse the row's own id string instead of reading this
			// field.
			nodeId = Long.parseLong(id);
			// 获得经手人
			final String transactorName = (String) list.get(position).get(
					"transactor");
			// 获得经手节点
			final String transactNodeName = (String) list.get(position).get(
					"transactNode");
			
			final String transactOpinion = (String)list.get(position).get("transactopinion");

			final String urgeValue = (String) list.get(position).get("urge");
			final String changeValue = (String) list.get(position).get("change");
			final String transactTimeValue = (String) list.get(position).get("transactTime");
			final String commentValue = (String) list.get(position).get("comment");
			
			step.setText("步骤" + (position + 1));
			urge.setText("催办");
			// The flag is parsed from the text stored by initProgressData. For a row with flag 4,
			// only the urge label turns red and clickable, and the change label stays inert.
			flag = Integer.parseInt((String)list.get(position).get("flag"));
			
			if(FLAG_URGE == flag || FLAG_Double == flag){
				urge.setTextColor(Color.RED);
				urge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.showDialog(WorkFlowTransactProcessActivity.this, "确定要催办吗", "提示", new Runnable() {
							
							@Override
							public void run() {
								sumitUrgeData(Long.parseLong(id));
							}
						},null);
					}
				});
			};

			change.setText("换人");
			
			if(FLAG_CHANGE == flag || FLAG_Double == flag){
				change.setTextColor(Color.RED);
				change.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 更换的是本行的节点
						nodeId = Long.parseLong(id);
						dialog(change, title, transactNodeName, transactorName); //显示更换经手人对话框
					}
				});
			};
			
			transacttime.setText(transactTimeValue);
			node.setText(transactNodeName);
			transactor.setText(transactorName);
			transactopinion.setText(transactOpinion);
			comment.setText(commentValue);
			// The opinion area is hidden only when the comment is an empty string, which happens
			// when pd had no entry for this row or held an empty comment.
			if(commentValue.equals("")){
				transactOpinionLayout.setVisibility(View.GONE);
			}
			return v;
		}

	}

}
