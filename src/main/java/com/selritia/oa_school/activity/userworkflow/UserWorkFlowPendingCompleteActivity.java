/*
 * Screen where the user picks who handles each next workflow node and then submits the current
 * step. The intent supplies the flow number, a JSON list of next nodes, the title, the step number
 * and the current node id. A background thread turns each node into a row map, plus name and id
 * arrays at the same position, and posts them to the UI thread for the adapter. The change button
 * opens UserSelectActivity, and onResume writes the chosen users back into the row. Submit checks
 * the rows on a worker thread, calls the service and reports through numbered handler messages.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.userworkflow.Node;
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

public class UserWorkFlowPendingCompleteActivity extends Activity {

	private Activity activity;
	private App app;
	/**
	 * list is the adapter's data, one map per next node; listCopy holds the same map objects and
	 * is used to rebuild list in onResume.
	 */
	private List<Map> list = new ArrayList<Map>();
	private List<Map> listCopy = new ArrayList<Map>();
	private String title;
	/**
	 * Defaults used when the intent lacks stepNum or nodeId.
	 */
	private int stepNum = 1;
	private int currentNodeId = 0;

	private ListView listView;
	private Adapter adapter;
	private Button submit, cancel;
	private String flowNumStr;

	/**
	 * Message codes: 1001 is success (open the workflow screen on index 1 and close the activities
	 * in app.transactList), 1002 refreshes the list, 1003 means a required transactor is empty and
	 * also closes the progress dialog, 1004 is submit failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1001:
				Utils.showToast(activity, "办理成功");
				Intent intent = new Intent(activity, UserWorkFlowActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				FlowUtil.deleteActivity(app.transactList);
				break;
			case 1002:
				adapter.notifyDataSetChanged();
				break;
			case 1003:
				Util.dismissDialogProgress();
				Utils.showToast(activity, "办理人不能为空...");
				break;
			case 1004:
				Utils.showToast(activity, "提交失败...");
				break;
			}
		}
	};

	/**
	 * Both lists line up with list by position; each entry is one node's comma-split candidate
	 * names or ids, so the same index gives a matching name and id.
	 */
	List<String[]> transactorNameList = new ArrayList<String[]>();
	List<String[]> transactorIdList = new ArrayList<String[]>();

	private List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt on each submit, one flag per row.
	 */
	private boolean[] isFull = null;
	private UserWorkFlowService uService = new UserWorkFlowService(activity);

	/**
	 * Becomes the transactorId of rows that have more than one candidate and are not the end node.
	 */
	private String transactorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply_complete);
		activity = this;
		app = (App) getApplicationContext();
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		Intent intent = this.getIntent();
		flowNumStr = intent.getStringExtra("flowNumStr");
		// Gson parses untyped JSON numbers into Double, so the node values are converted later; a
		// missing extra gives null, and initTransactData checks for that.
		nodes = StringToList(intent.getStringExtra("nodes"));
		title = intent.getStringExtra("title");
		stepNum = intent.getIntExtra("stepNum", 1);
		currentNodeId = intent.getIntExtra("nodeId", 0);

		// initView runs first so the adapter exists before the worker thread posts rows into it.
		initView();
		initData();
	}

	private List<HashMap> stringToList(String json) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<HashMap>>() {
		}.getType();
		return gson.fromJson(json, listType);
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		listView = (ListView) findViewById(R.id.listView);

		adapter = new Adapter();
		listView.setAdapter(adapter);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				summit();
			}
		});
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowUtil.deleteActivity(app.transactList);
				startActivity(new Intent(activity, UserWorkFlowActivity.class));
			}
		});
	}

	private void initData() {
		// UpdateThread closes this dialog when it finishes.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();// 启动多线程
	}

	private void initTransactData() {
		if (nodes != null) {
			int count = nodes.size();
			int i;
			final List<Map> rows = new ArrayList<Map>();
			final List<String[]> names = new ArrayList<String[]>();
			final List<String[]> ids = new ArrayList<String[]>();
			for (i = 0; i < count; i++) {
				Map<String, Object> node = nodes.get(i);
				Map map = new HashMap();
				
				// Values arrive as Doubles such as 3.0, so "" + value gives "3.0";
				// Integer.parseInt would throw on that, so parseDouble then a cast gives 3.
				String nodeIdStr = "" + node.get("nodeId");
				String flagStr = "" + node.get("flag");
				String transactorCountStr = "" + node.get("transactorCount");
				String isChangeTransactorStr = "" + node.get("isChangeTransactor");
				int nodeId = (int) Double.parseDouble(nodeIdStr);// 节点Id
				int flag = (int) Double.parseDouble(flagStr);;// 如果是结束 改成1 如果不是结束 改成0
				int transactorCount = (int) Double.parseDouble(transactorCountStr);// 表示是否需要指定办理人

				int isChangeTransactor = (int) Double.parseDouble(isChangeTransactorStr);// 是否允许更改办理人 0.不允许 1.允许

				// A missing key gives the string "null" here; "Li,Wang" splits into two names that
				// line up with the split ids.
				String transactors = "" + node.get("transactor");// 候选办理人姓名
				String transactorIds = "" + node.get("transactorId");// 候选办理人Id

				String transactorNameArray[] = transactors.split(",");
				String transactorIdArray[] = transactorIds.split(",");

				// These are stored as Integer, so getView can use Integer.parseInt on them.
				map.put("transactorCount", transactorCount);
				map.put("nodeId", nodeId);
				map.put("flag", flag);
				map.put("isChangeTransactor", isChangeTransactor);
				map.put("nodeName", node.get("nodeName"));
				map.put("transactor", transactors);
				// A node with exactly one candidate, or the end node, gets an empty transactorId.
				if (transactorCount == 1 || flag == 1) {
					map.put("transactorId", "");
				} else {
					map.put("transactorId",transactorId);
				}

				rows.add(map);
				names.add(transactorNameArray);
				ids.add(transactorIdArray);
			}
			// Rows are built in local lists and posted, so the shared lists and the adapter change
			// only on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.addAll(rows);
					transactorNameList.addAll(names);
					transactorIdList.addAll(ids);
					for (int i = 0; i < list.size(); i++) {
						listCopy.add(list.get(i));
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void summit() {
		Util.showDialogProgress(activity, "请稍侯", "正在提交中...");
		new Thread() {
			@Override
			public void run() {
				// Only rows with isChangeTransactor 1 need a transactor name. For rows [tag 1 with
				// "", tag 0] the flags are [false, true], so 1003 is sent and the service is never
				// called.
				int size = list.size();
				isFull = new boolean[size];
				for (int i = 0; i < list.size(); i++) {

					if (Integer.parseInt("" + list.get(i).get("isChangeTransactor")) == 1) {
						if ("".equals(list.get(i).get("transactor"))) {
							isFull[i] = false;
						} else {
							isFull[i] = true;
						}
					} else {
						isFull[i] = true;
					}

				}

				for (int j = 0; j < isFull.length; j++) {
					if (!isFull[j]) {
						handler.sendEmptyMessage(1003);
						return;
					}
				}

				//提交
				boolean isSummit = uService.summitNextStep(flowNumStr, stepNum, currentNodeId, list) == 1;
				// The service reports success only as 1; any other value sends 1004.
				if (isSummit) {
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(1004);
				}
				Util.dismissDialogProgress();
			}
		}.start();

	}

	/**
	 * Parses the JSON node array into one string-keyed map per node.
	 */
	private List<Map<String, Object>> StringToList(String data) { // 把字符串转成list
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		return gson.fromJson(data, listType);
	}

	@SuppressWarnings("unchecked")
	private Node StringToList2(String data) { // 把字符串转成Node
		Gson gson = new Gson();
		Type listType = new TypeToken<Node>() {
		}.getType();
		return gson.fromJson(data, listType);
	}

	@Override
	protected void onResume() {
		// A non-empty Variable.userList means users were picked in UserSelectActivity for row
		// Variable.index. The first user's name is shown and all ids are joined, list is refilled
		// from listCopy, and userList is cleared so the picks are not applied twice.
		if (Variable.userList.size() != 0) {
			list.clear();
			User user = Variable.userList.get(0);
			listCopy.get(Variable.index).put("transactor", user.getUserName());
			listCopy.get(Variable.index).put("transactorId", Utils.listToIdString(Variable.userList));

			for (int i = 0; i < listCopy.size(); i++) {
				list.add(listCopy.get(i));
			}
			Variable.userList.clear();
			adapter.notifyDataSetChanged();
		}
		// Registers this screen so FlowUtil.deleteActivity can close it on submit or cancel.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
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

		String ids[] = null;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on every call, so nothing carries over from convertView.
			View view = LayoutInflater.from(activity).inflate(R.layout.userworkflow_apply_complete_item, null);

			TextView description = (TextView) view.findViewById(R.id.description);// 操作描述
			TextView nextNode = (TextView) view.findViewById(R.id.nextNode);// 下一环节
			TextView transactor = (TextView) view.findViewById(R.id.transactor);// 办理人
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.transactor_sp_relativelayout);
			Spinner transactorSp = (Spinner) view.findViewById(R.id.transactor_spinner);
			Button change = (Button) view.findViewById(R.id.change);

			Map map = list.get(position);
			final int transactorCount = Integer.parseInt("" + map.get("transactorCount"));
			final int flag = Integer.parseInt("" + map.get("flag"));// 1 流程结束
			final String transactorStr = map.get("transactor").toString();// 办理人
			final String transactorIdStr = map.get("transactorId").toString();// 办理人ID

			LinearLayout userworkflow_lyout = (LinearLayout) view.findViewById(R.id.userworkflow_lyout);

			String nodeName = map.get("nodeName").toString();
			// The end node hides the transactor section.
			if (nodeName.equals("结束")) {
				userworkflow_lyout.setVisibility(View.INVISIBLE);
				description.setText("结束");
			}
			// 多个候选办理人时用下拉框选择
			if (flag == 0 && transactorCount > 1) {
				layout.setVisibility(View.VISIBLE);
				transactor.setVisibility(View.GONE);
				// The spinner is rebuilt every time the row is drawn and reset to the first
				// candidate.
				initTransactorSpinner(transactorSp, position);
			} else {
				layout.setVisibility(View.GONE);
				transactor.setVisibility(View.VISIBLE);
				transactor.setText(transactorStr);
			}
			nextNode.setText(map.get("nodeName").toString());

			change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 员工办理操作权限标志
					boolean hasDoPermit = false;
					// Bit 0 of the competence value grants permission: 5 & 1 = 1 allows it, 4 & 1
					// = 0 does not.
					if ((Global.userWorkFlowCompetence & 1) == 1) {
						hasDoPermit = true;
					}

					// A count of 0 opens the picker with tag 1, and -1 opens it with tag 0. Any
					// other count needs the permission bit, or a toast refuses.
					if (transactorCount == 0) {// 直接允许更改办理人
						changeTransactor(position, 1);
					} else if (transactorCount == -1) {// 标记为不允许更改办理人
						changeTransactor(position, 0);
					} else if (hasDoPermit) {// 需要个人办理操作权限
						changeTransactor(position, 1);
					} else {
						Utils.showToast(activity, "不允许更换办理人");
					}
				}
			});

			return view;
		}

		private void changeTransactor(int position, int tag) {
			// summit reads this tag; with tag 1, an empty transactor blocks submission.
			list.get(position).put("isChangeTransactor", tag); // 给个tag.判断是否允许更改办理人
																// 0：不允许 1允许
			Intent intent = new Intent();
			intent.setClass(activity, UserSelectActivity.class);
			intent.putExtra("flag", 1);
			// The row position goes out as the index; onResume finds the row to update through
			// Variable.index.
			intent.putExtra("index", position);
			startActivity(intent);
		}

		private void initTransactorSpinner(Spinner sp, final int position) { // 更新spiner
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
					transactorNameList.get(position));

			spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp.setAdapter(spinnerAdapter);
			sp.setSelection(0);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int p, long arg3) {
					// p indexes the id array that matches the spinner's name array, and the chosen
					// id is written into the row map.
					String id = transactorIdList.get(position)[p];
					list.get(position).put("transactorId", id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// This runs off the main thread; the row data is posted back to the UI thread, and
			// 1002 then refreshes the list.
			initTransactData();
			handler.sendEmptyMessage(1002);
			Util.dismissDialogProgress();
		}
	}

}
