/*
 * Shows the next steps of a workflow application that was started earlier, lets the user keep or
 * change each step's handler, and submits the step. onCreate reads the flow number, title, step
 * count, current node and a JSON node list from the Intent. UpdateThread turns the nodes into row
 * maps on a worker thread and posts them to the main thread. There they go into list, listCopy and
 * the parallel transactorNameList and transactorIdList, which all share the row indexes. Adapter
 * draws each row as a spinner or a plain name and starts UserSelectActivity to change a handler;
 * onResume then writes the chosen users into listCopy. summit checks the rows on a worker thread,
 * calls UserWorkFlowService and reports the outcome through the handler codes 1001 to 1004.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.annotation.SuppressLint;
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

/**
 * 此类用于直接提交未完成的工作流申请单
 * 
 */
public class UserWorkFlowApplyCompleteActivity extends Activity
{

	/**
	 * 工作流编号
	 * **/
	private String flowNumStr;
	/**
	 * 标题
	 * **/
	private String title;
	/**
	 * 步骤数量
	 * **/
	private int stepNum = 1;
	/**
	 * 当前步骤id
	 * **/
	private int currentNodeId = 0;
	
	/**
	 * 步骤列表数据容器:<br>
	 * 内部存放的数据有:<br>
	 * 步骤id:<i>{@link Integer} nodeId</i><br>
	 * 步骤名称:<i>{@link String} nodeName</i><br>
	 * 办理人ID:<i>{@link String} transactorId</i><br>
	 * 办理人:<i>{@link String} transactor</i><br>
	 * 可操作标识:<i>{@link Integer} flag</i><br>
	 * 流程结束标识:<i>{@link Integer} transactorCount</i><br>
	 * 其他用户可更改标识:<i>{@link Integer} isChangeTransactor</i><br>
	 * **/
	private List<Map> list = new ArrayList<Map>();
	/**
	 * list数据拷贝容器
	 * **/
	private List<Map> listCopy = new ArrayList<Map>();
	
	/**
	 * Holds row i's handler names and ids, split from comma-separated strings, so a spinner choice
	 * at index k maps to transactorIdList.get(i)[k].
	 */
	List<String[]> transactorNameList = new ArrayList<String[]>();
	List<String[]> transactorIdList = new ArrayList<String[]>();
	
	private ListView listView;
	private Button submit;
	private Button cancel;
	private Adapter adapter;
	private Activity activity = this;
	private App app;
	
	/**
	 * Worker threads send result codes here so the views are touched only on the main thread: 1001
	 * success, 1002 refresh the list, 1003 missing handler, 1004 failure.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1001:
				Utils.showToast(activity, "提交成功");
				Intent intent = new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
				// On success the screens recorded in app.applyList go to FlowUtil.deleteActivity,
				// the same call the cancel button makes.
				FlowUtil.deleteActivity(app.applyList);
				break;
			case 1002:
				adapter.notifyDataSetChanged();
				break;
			case 1003:
				// The dialog is dismissed here because summit returns early when a handler is
				// missing and so skips its own dismiss call.
				Util.dismissDialogProgress();
				Utils.showToast(activity, "办理人不能为空...");
				break;
			case 1004:
				Utils.showToast(activity, "提交失败...");
				break;
			}
		}
	};
	
	//onCreate方法执行后是onResume方法
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply_complete);
		activity = this;
		app=(App) getApplicationContext();
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		Intent intent = getIntent();
		flowNumStr = intent.getStringExtra("flowNumStr");
		// This replaces the empty list set by the field initializer. Gson returns null when the
		// nodes extra is absent, which is why initTransactData checks nodes for null.
		nodes = StringToList(intent.getStringExtra("nodes"));
		title = intent.getStringExtra("title");
		// Defaults of 1 for stepNum and 0 for nodeId apply when the extras are absent.
		stepNum = intent.getIntExtra("stepNum", 1);
		currentNodeId = intent.getIntExtra("nodeId",0);
		
		initView();
		initData();
	}
	
	/** String类型对象转换成List对象 **/
	private List<HashMap> stringToList(String list)
	{
		Gson gson = new Gson();
		Type type = new TypeToken<List<HashMap>>()
		{
		}.getType();

		return gson.fromJson(list, type);
	}
	
	private List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
	private void initView()
	{
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				summit();
			}
		});
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel passes app.applyList to FlowUtil.deleteActivity and then returns to
				// UserWorkFlowActivity.
				FlowUtil.deleteActivity(app.applyList);
				startActivity(new Intent(activity, UserWorkFlowActivity.class));
			}
		});
	}
	
	/** 初始化数据 **/
	private void initData()
	{
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}
	
	/**
	 * 给办理人设置默认值
	 */
	private void initTransactData()
	{
		if (nodes != null)
		{
			int size = nodes.size();
			final List<Map> rows = new ArrayList<Map>();
			final List<String[]> names = new ArrayList<String[]>();
			final List<String[]> ids = new ArrayList<String[]>();
			
			for (int i = 0; i < size; i++)
			{
				Map<String, Object> _nextNode = nodes.get(i);
				Map _map = new HashMap();
				String nodeId = _nextNode.get("nodeId") + "";
				// Gson reads JSON numbers into Object maps as Double, so a flag of 1 arrives as
				// "1.0". It is parsed as a double and truncated back to 1.
				String flag = _nextNode.get("flag") + "";
				String transactorCount = _nextNode.get("transactorCount") + "";
				String changeTransactor = _nextNode.get("isChangeTransactor") + "";
				      
				//下个节点的id
				int _nodeId = Integer.parseInt(nodeId);
				//是否可操作状态
				int _flag = (int) Double.parseDouble(flag);
				//是否为最后一步
				int _transactorCount = (int) Double.parseDouble(transactorCount);
				//是否可以更换办理人
				int _changeTransactor = (int) Double.parseDouble(changeTransactor);
				String transactor  = _nextNode.get("transactor") + "";
				String transactorIds  = _nextNode.get("transactorId") + "";
				// Names and ids are split the same way, so "A,B" with ids "7,9" pairs A with 7 and
				// B with 9 by index.
				String[] transactorArray = transactor.split(",");
				String[] transactorIdArray = transactorIds.split(",");

				_map.put("transactorCount", _transactorCount);
				_map.put("nodeId", _nodeId);
				_map.put("flag", _flag);
				_map.put("isChangeTransactor", _changeTransactor);
				_map.put("nodeName", _nextNode.get("nodeName"));
                
				_map.put("transactor", transactor);
				// Rows with transactorCount 1 or flag 1 start with an empty transactorId. For
				// spinner rows, the spinner listener later stores the id that was picked.
				if(_transactorCount == 1 || _flag == 1)
					_map.put("transactorId", "");
				else 
					_map.put("transactorId", transactorId);

				rows.add(_map);
				
				names.add(transactorArray);
				ids.add(transactorIdArray);
			}
			
			// These lists back the adapter, so they are filled on the main thread. listCopy
			// receives the same Map objects, so a put through listCopy also changes the matching
			// row in list.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					list.addAll(rows);
					transactorNameList.addAll(names);
					transactorIdList.addAll(ids);
					for(int i = 0;i<list.size();i++){
						listCopy.add(list.get(i));
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private boolean[] isFull = null;
	/**
	 * Field initializers run in textual order, so activity already refers to this when the service
	 * is built.
	 */
	private UserWorkFlowService uService = new UserWorkFlowService(activity);
	private String transactorId = "";
	/**
	 * 提交信息
	 */
	private void summit()
	{
		Util.showDialogProgress(activity, "请稍侯", "正在提交中...");
		new Thread()
		{
			public void run()
			{
				int size = list.size();
				// A row passes unless isChangeTransactor is 1 and its transactor is empty. One
				// failing row sends 1003 and returns before any network call.
				isFull = new boolean[size];
				for(int i=0;i<list.size();i++){
					if(Integer.parseInt(""+list.get(i).get("isChangeTransactor")) == 1){
						if("".equals(list.get(i).get("transactor"))){
							isFull[i] = false;
						}else{
							isFull[i] = true;
						}
					}else{
						isFull[i] = true;
					}
				}
				for(int i = 0;i<isFull.length;i++){
					if(!isFull[i]){
						handler.sendEmptyMessage(1003);
						return;
					}
				}
				
				// A state of 1 counts as success; any other value is reported as a failure with
				// 1004.
				int state = uService.summitNextStep(flowNumStr, stepNum, currentNodeId, list);
				if (state == 1)
					handler.sendEmptyMessage(1001);
				else
					handler.sendEmptyMessage(1004);
				Util.dismissDialogProgress();
			}
		}.start();
	}
	
	/**String类型对象转换成List对象**/
	private List<Map<String, Object>> StringToList(String data)
	{
		Gson gson = new Gson();
		Type type = new TypeToken<List<Map<String, Object>>>()
		{
		}.getType();
		return gson.fromJson(data, type);
	}
	
	/** 
	 * Adapter类型说明:<br>
	 * 被ListView类引用
	 * 
	 * 在更改办理人操作中起到渲染Item组件触发事件的效果
	 ***/
	class Adapter extends BaseAdapter
	{

		String[] ids = null;

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// A new row view is inflated on every call instead of reusing convertView, so the
			// spinner and the click listener are bound again for each row shown.
			convertView = LayoutInflater.from(activity).inflate(R.layout.userworkflow_apply_complete_item, null);
			TextView description = (TextView) convertView.findViewById(R.id.description);
			TextView nextNode = (TextView) convertView.findViewById(R.id.nextNode);
			final TextView transactor = (TextView) convertView.findViewById(R.id.transactor);
			RelativeLayout transactor_sp_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.transactor_sp_relativelayout);
			final Spinner transactorSp = (Spinner) convertView.findViewById(R.id.transactor_spinner);
			Button change = (Button) convertView.findViewById(R.id.change);

			Map map = (Map) list.get(position);

			final int transactorCount = Integer.parseInt(map.get("transactorCount") + "");
			int flag = Integer.parseInt(map.get("flag") + "");
			String sTransactor = map.get("transactor").toString();
			String sTransactorId = map.get("transactorId").toString();

			/** 办理人控件显示控制 **/
			if (flag == 0 && transactorCount > 1)
			{
				// A spinner is shown only for rows with flag 0 and more than one candidate
				// handler; every other row shows the handler name as text.
				transactor_sp_relativelayout.setVisibility(RelativeLayout.VISIBLE);
				transactor.setVisibility(TextView.GONE);
				initTransactorSpinner(transactorSp,position);
			}
			else
			{
				transactor_sp_relativelayout.setVisibility(RelativeLayout.GONE);
				transactor.setVisibility(TextView.VISIBLE);
				transactor.setText(sTransactor);
			}
			
			nextNode.setText(map.get("nodeName").toString());

			/** 更换办理人按钮显示控制 **/
			change.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean isPower = false;
					// Bit 0 of Global.userWorkFlowCompetence grants the right to change a handler:
					// 5 (binary 101) allows it, 4 (binary 100) does not.
					if ((Global.userWorkFlowCompetence & 1) == 1)
					{
						isPower = true;
					}
					// A transactorCount of 0 or -1 allows a change without that right. With -1 the
					// views are left as they are and isChangeTransactor is set to 0. Every other
					// allowed change sets it to 1, and summit then requires a non-empty transactor
					// for that row.
					if(transactorCount == 0)
					{
						setViewState(transactorSp, transactor);
						changeTransactor(position, 1);
					}
					else if(transactorCount == -1)
					{
						changeTransactor(position, 0);
					}
					else if (isPower)
					{
						setViewState(transactorSp, transactor);
						changeTransactor(position, 1);
					}
					else
					{
						Utils.showToast(activity, "不允许更换办理人");
					}
				}
			});
			return convertView;
		}

		/**
		 * 更换办理人处理操作
		 */
		private void changeTransactor(int position , int tag)
		{
			// Setting transactorCount to 0 makes the row draw as text on the next getView and lets
			// later change clicks pass without the competence check.
			list.get(position).put("isChangeTransactor", tag);
			list.get(position).put("transactorCount", 0);
			adapter.notifyDataSetChanged();

			Intent intent = new Intent();
			intent.setClass(activity, UserSelectActivity.class);
			intent.putExtra("flag", 1);
			// index identifies the row being changed; onResume writes the selection into the row
			// at Variable.index.
			intent.putExtra("index", position);
			startActivity(intent);
		}
		
		/**
		 * 设置Sp和Tv的状态
		 */
		private void setViewState(Spinner sp,TextView t){
			sp.setVisibility(Spinner.GONE);
			t.setVisibility(TextView.VISIBLE);
		}
		
		/**
		 * 初始化办理人下拉列表
		 */
		private void initTransactorSpinner(Spinner sp,final int position){
			ArrayAdapter<String> spinnerAdapter= new ArrayAdapter<String>(activity,R.layout.spinner, transactorNameList.get(position));
			spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp.setAdapter(spinnerAdapter);
			// Preselecting position 0 makes the first name of the split list the default choice.
			sp.setSelection(0);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int selected,
						long id) {
				   // selected indexes the same split as the names, so picking the second name
				   // stores the second id.
				   String transactorId = transactorIdList.get(position)[selected]; //对应选中的办理人id
				   list.get(position).put("transactorId", transactorId);
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
	}
	
	class UpdateThread extends Thread
	{
		public void run()
		{
			// initTransactData posts its runnable before 1002 is sent through the same handler, so
			// the refresh runs after the rows have been added.
			initTransactData();
			handler.sendEmptyMessage(1002);
			Util.dismissDialogProgress();
		}
	}
	
	@Override
	protected void onResume() {
		// A non-empty Variable.userList means users were picked for the row at Variable.index. The
		// first user's name is shown, and every picked id goes into transactorId.
		if(Variable.userList.size()!=0){
			// list is rebuilt from listCopy, which holds the same row maps, so the edited row
			// shows at its old position.
			list.clear();
			User user = Variable.userList.get(0) ;
			listCopy.get(Variable.index).put("transactor",user.getUserName());
			listCopy.get(Variable.index).put("transactorId", Utils.listToIdString(Variable.userList));
			for(int i = 0;i<listCopy.size();i++){
				list.add(listCopy.get(i));
			}
			// 清空办理人集合
			Variable.userList.clear();
			adapter.notifyDataSetChanged();
		}
				
		// Puts this screen in app.applyList, the list that the success and cancel paths pass to
		// FlowUtil.deleteActivity.
		FlowUtil.addActivity(app.applyList,activity);

		super.onResume();
	}
	
	// 屏蔽返回键
	public void onBackPressed() {
	}
}
