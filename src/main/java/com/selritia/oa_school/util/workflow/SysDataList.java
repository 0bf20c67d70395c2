/*
 * Activity that loads a list of pickable rows and broadcasts the picked ids and names back to the
 * screen that opened it. The displayType extra decides whether the rows are users, units, jobs or
 * job ranks. Rows live in the static DataList as maps holding "id", "name" and "isSelected".
 * getDataThread fills that list off the UI thread and then posts reSet to mHandler, so the adapter
 * redraws on the UI thread. Each tap updates the row flags, MultipleChoiceTmp and the buffers sb1
 * (names) and sb2 (ids). The submit button broadcasts these with action "Receiver--" plus the
 * number extra and then closes the screen.
 */
package com.selritia.oa_school.util.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.DepartmentActivity;
import com.selritia.oa_school.activity.user.UnitActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.JobRank;
import com.selritia.oa_school.datamodel.user.Unit;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysDataList extends Activity {
	
	/**
	 * Values for the "flag" extra; a missing extra means multi-select.
	 */
	public static final int FLAG_MULTI = 0;
	public static final int FLAG_SINGLE = 1;
	
    /**
     * Static, so the same rows are shared by every instance and kept between launches. The adapter
     * holds this same list object, so rows added or cleared here show once notifyDataSetChanged
     * runs.
     */
    private static List<HashMap<String, Object>> DataList = new ArrayList<HashMap<String, Object>>();
    private Adapter adapter;
	private ListView listView;
	private LinearLayout search_bar;
	
	private int flag;
	private int displayType;
	private int inputType;
	private int number;
	
	private EditText et_userList;
	private Button summit;
	/*
	 * 搜索组件
	 */
	private LinearLayout user_search_lay;
	private Button ivSearch;	/*search mini*/
	private TextView unit;
	private TextView department;
	private EditText detail; 	/*search edit*/
	private Button detail_search;	/*search Button*/
	private Button user_select_search;
	/**
	 * Picked rows in tap order, matched by reference in contain. The name and id strings are
	 * rebuilt from this list in the same order.
	 */
	private List<HashMap<String, Object>> MultipleChoiceTmp = new ArrayList<HashMap<String, Object>>(); 
	/**
	 * Index of the last row picked in single mode. It starts at 0, so a first pick at row 3 also
	 * sets row 0 to false, which it already was.
	 */
	private int which = 0;
	private Boolean selectAll = true;
	private Boolean isSearchShow = true;
	private Activity activity;
	private Button search_bt;
	
	/**
	 * sb1 holds the picked names and sb2 the matching ids, kept in step: both are cleared together
	 * and appended together.
	 */
	private StringBuffer sb1 = new StringBuffer(); //拼接字符

	private StringBuffer sb2 = new StringBuffer(); 
	
	private ArrayList<HashMap> listCache = new ArrayList<HashMap>();
	private int level = 1;

	private PageData pdDepTmp = new PageData();
	List<String> treeElementsString = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.formitem_sysdatalist);

	    activity = SysDataList.this;
	    initView();
	}
	
	private void initView(){
		Intent intent = getIntent(); 
		flag = intent.getIntExtra("flag", FLAG_MULTI);
		displayType = intent.getIntExtra("displayType", 0);
		inputType = intent.getIntExtra("inputType", 0);    
		// This value goes into the broadcast action, so the caller's receiver must listen for
		// "Receiver--" plus the same number, e.g. "Receiver--999" when no extra is given.
		number = intent.getIntExtra("number", 999);
		
		et_userList = (EditText) findViewById(R.id.user_select_name_edit);
		
		summit = (Button) findViewById(R.id.user_select_summit);
		summit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast();
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		// Binds the adapter to the static list itself, so the loaders' appends reach it without a
		// new adapter.
		adapter = new Adapter(getApplicationContext(), DataList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Tapping the row that is already picked keeps it picked; single mode has no
				// deselect. Tapping row 2 and then row 5 leaves row 2 false, row 5 true and which
				// at 5.
				if(flag == FLAG_SINGLE){			//单项选择执行的代码段
					DataList.get(arg2).put("isSelected", true);
					if(which != arg2)
						DataList.get(which).put("isSelected", false);
					which = arg2;
					clearStringBuffer();
					sb1.append(DataList.get(arg2).get("name"));
					sb2.append(DataList.get(arg2).get("id"));
				}
				
				// Each tap toggles the row: first tap adds it, second tap removes it.
				if(flag == FLAG_MULTI){			//多选的代码段
					HashMap<String, Object> map = DataList.get(arg2);

					if(!contain(map)){
						MultipleChoiceTmp.add(map);
						DataList.get(arg2).put("isSelected", true);
					}
					else{
						MultipleChoiceTmp.remove(map);
						DataList.get(arg2).put("isSelected", false);
					}

					// The buffers are rebuilt in full after each tap. Picks A (id 3) then B (id 7)
					// give sb1 "A,B," and sb2 "3,7,".
					clearStringBuffer();
					for(int i=0; i<MultipleChoiceTmp.size(); i++){ 
						sb1.append(MultipleChoiceTmp.get(i).get("name") + ",");
						sb2.append(MultipleChoiceTmp.get(i).get("id") + ",");
					}
				}
				
				// Only the names pass through FlowUtil.removeLastCharacter; sb2 is sent with its
				// trailing comma.
				String temp = FlowUtil.removeLastCharacter(",", sb1.toString());
				et_userList.setText(temp);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Builds the unit, department and name search bar and adds it hidden. The unit and department
	 * pickers store their choice in Variable. A search copies that choice when Variable.unitId is
	 * not -1, clears the rows and reloads them filtered by the typed name.
	 */
	private void initSearchbar(){
		search_bar = (LinearLayout) findViewById(R.id.search_bar);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.user_select_search_bar, null);
		
		// Seeds Variable.unitId with the current unit, so a search before any unit pick keeps the
		// same unit.
		Variable.unitId = unitId;
        unit = (TextView) view.findViewById(R.id.user_select_unit);
		unit.setText(UserInfo.companyName);
		unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);				
			}
		});
		
		department = (TextView) view.findViewById(R.id.user_select_department);
		department.setText(UserInfo.departmentName);
		department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});
		
		
		detail = (EditText) view.findViewById(R.id.user_select_search_bar_edit2);
		detail.setHint("输入姓名");
		
		detail_search = (Button) view.findViewById(R.id.user_select_search);
		detail_search.setText("搜索");
		detail_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// content stays set after the box is cleared below, so later page loads keep
				// filtering by this name.
				content = detail.getText().toString().trim();
				DataList.clear();
				if (Variable.unitId != -1) {
					unitId = Variable.unitId;
					departmentId = Variable.departmentId;
				}
				initData();
				detail.setText("");
			}
		});
		
		search_bar.addView(view);
		search_bar.setVisibility(View.GONE);
		
	}
	private void initData(){
		getThread().start();
	}
	
	/**
	 * Shows the progress dialog before returning a thread that has not started yet. The caller
	 * must call start; getDataThread dismisses the dialog when it ends.
	 */
	protected Thread getThread() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		getDataThread getThread = new getDataThread();
		return getThread;
	}
	
	//回传数据
	private void sendBroadcast(){
		// objectName is read from the edit text, not from sb1, so any manual edit of that text is
		// what gets sent.
		Intent intent = new Intent();
		//设置Action
		intent.setAction("Receiver--"+number);
		//发送员工ID（一般是多个ID）
		intent.putExtra("objectId", sb2.toString());
		//发送员工姓名（一般是多个姓名）
		intent.putExtra("objectName", et_userList.getText().toString());
		//发送元素类型
		intent.putExtra("displayType", displayType);
		//发送输入类型
		intent.putExtra("inputType", inputType);
		// This is Context's sendBroadcast(Intent) overload, not a call back into the private
		// method above.
		sendBroadcast(intent);
    }

	
	private UserService service = new UserService(this);
	/**
	 * The query starts at the user's company and with department -1. A search from the bar can
	 * replace both.
	 */
	private int unitId = UserInfo.companyId;		
	private int departmentId = -1;
	/**
	 * The page to request next. The scroll listener raises it, and onResume sets it back.
	 */
	private int pageNum = Global.pageNum;
	private String content = "";
	private PageData pageData = new PageData();
	private boolean isContainSubDep = true;
	
	private static final int reSet = 0;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread. That is why the worker thread redraws the list through this handler.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case reSet:
				if(DataList.size() == 0)
					Utils.showToast(SysDataList.this, "没有数据...");
				adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Matches by identity (==), so two maps with equal contents count as different rows.
	 */
	public boolean contain(HashMap object){
		for(int i=0; i<MultipleChoiceTmp.size(); i++){			//判断是否已存在Map中
			if(MultipleChoiceTmp.get(i) == object)
				return true;
		}
		return false;
	}

	/**
	 * getView inflates a new row on every call and ignores convertView. Every row map must hold a
	 * non-null "name" and a Boolean "isSelected", which each loader sets to false.
	 */
	class Adapter extends BaseAdapter{
		Context context;
		List<HashMap<String, Object>> DataList;
		
		Adapter(Context context, List<HashMap<String, Object>> DataList){
			this.context = context;
			this.DataList = DataList;
		}
		
		@Override
		public int getCount() {
			return DataList.size();
		}

		@Override
		public Object getItem(int position) {
			return DataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is just its position in the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(context).inflate(R.layout.formitem_sysdatalist_item,
					null);
			TextView tv = (TextView) view.findViewById(R.id.textView);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			tv.setText(DataList.get(position).get("name").toString());
			
			boolean isSelected = (Boolean) DataList.get(position).get("isSelected");
			if(isSelected)
				img.setBackgroundResource(R.drawable.unit_dep_check_on);
			else
				img.setBackgroundResource(R.drawable.unit_dep_check_off);
			
			return view;
		}
	}

	/**
	 * Clears the list inside the previous pageData, then runs the loader that matches displayType.
	 * Loaders append to DataList rather than replace it, so each page adds to the rows already
	 * shown. The thread then dismisses the dialog and posts reSet.
	 */
	class getDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (pageData != null)
				pageData.getList().clear();
			// Each pair of codes selects one loader. Only the user loader uses pageNum, unitId,
			// departmentId and content.
			if(displayType == 610 || 	//根据人员获取数据
				displayType == 611 ){
				getUserName(unitId, departmentId, content);
			}
			if(displayType == 620 || 	//根据用户组获取数据
					displayType == 621 ){
				
			}
			if(displayType == 630 || 	//根据单位获取数据
					displayType == 631 ){
				getUnitList(-1, -1, -1);
			}
			if(displayType == 640 || 	//根据岗位获取数据
					displayType == 641 ){
				getJobList(-1, 0, 1);
			}
			if(displayType == 650 || 	//根据职级获取数据
					displayType == 651 ){
				getJobRankList();
			}
			if(displayType == 660 || 		//根据群组获取数据
					displayType == 661 ){
				
			}
			
			Util.dismissDialogProgress();
			mHandler.sendEmptyMessage(reSet);
		}
	}

	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止翻滚	
			// Loads more only while fewer rows are held than the record count from the latest
			// page. With 45 records and 20 rows loaded, stopping the scroll on the last row raises
			// pageNum and fetches the next page.
			if (DataList.size() < pageData.getRecordCount())// 判断数据是否已经全部加载完毕
					{
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
	
							// The dialog is shown here because this thread is started directly
							// rather than through getThread.
							Util.showDialogProgress(SysDataList.this, "请稍侯", "数据加载中...");
							pageNum += 1;
							Thread thread = new getDataThread(); // 建立一个线程
							thread.start(); // 启动线程
						}
					}
					break;
			default:
				break;
			}
		}
	}

	/*
	 * 获取数据
	 */
	// 通过单位，部门获得该用户名
	private void getUserName(int unitId, int departmentId, String content) {
		// Fetches one page of Global.pageSize users for this unit, department and name filter,
		// then turns each User into a row map.
		pageData = service.getUserSearchList(unitId, departmentId, content,
				Global.pageSize, pageNum, false, true, false,
				isContainSubDep);
		if (pageData != null) {
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getUserId());
				map.put("name", user.getUserName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}
	
	/**
	 * Loads the parent unit's list first, by calling itself while superId is not -1. If unit 5 has
	 * parent 2 and unit 2's superId is -1, the rows of unit 2 are appended first and then those of
	 * unit 5.
	 */
	public void getUnitList(int unitId, int level, int userId){
		pageData = service.getUnitList(unitId, level, 160, 1);
		// The recursive call overwrites the pageData field, so this level's result is held here
		// and put back below before its rows are added.
		PageData unitData = pageData;
		if(unitData != null && unitData.getSuperId() != -1)//递归:排除根节点
			getUnitList(unitData.getSuperId(), 0, -1);
		pageData = unitData;

		if (pageData != null){
			for(int i=0; i<pageData.getList().size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Unit item = (Unit) pageData.getList().get(i);
				map.put("id", item.getUnitId());
				map.put("name", item.getUnitName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void getJobList(int jobRankId, int pageSize, int pageNum){
		// Each list element is a map, read through the keys "jobId" and "jobName".
		pageData = service.getJobList(jobRankId, pageSize, pageNum);
		if (pageData != null){
			for(int i=0; i<pageData.getList().size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Map<String,Object> temp = (Map<String, Object>) pageData.getList().get(i);
				map.put("id", temp.get("jobId"));
				map.put("name", temp.get("jobName"));
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}
	
	public void getJobRankList(){
		pageData = service.getJobRankList();
		if (pageData != null){
			for(int i=0; i<pageData.getList().size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				JobRank item = (JobRank) pageData.getList().get(i);
				map.put("id", item.getId());
				map.put("name", item.getName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}
	
	
	/**
	 * Tests only sb1, which works because sb1 and sb2 are always filled together.
	 */
	private void clearStringBuffer(){	//清空
		if(sb1.length()>0){
			sb1.delete(0, sb1.length());
			sb2.delete(0, sb2.length());
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		
		// Drops all earlier picks and starts again from the first page.
		clearStringBuffer();
		MultipleChoiceTmp.clear();
		which = 0;
		pageNum = Global.pageNum;
		// Each return to this screen (including back from the unit or department picker) drops all
		// rows and picks, then loads the rows again (a load started in onCreate would be dropped here).
		DataList.clear();
		adapter.notifyDataSetChanged();
		initData();
		
		// unit and department stay null unless the search bar was built. Each label shows the name
		// chosen in the picker once one has been set.
		if(unit != null && !Variable.unitName.equals(""))
			unit.setText(Variable.unitName);
		if(department != null && !Variable.departmentName.equals(""))
			department.setText(Variable.departmentName);
	}
}
