/*
 * Shows a pick list of one kind of record, chosen by the "displayType" intent extra, and sends the
 * picked ids and names back in a broadcast. A worker thread (getDataThread) calls a service, turns
 * each result row into a map with "id", "name" and "isSelected" keys, and appends it to the static
 * DataList. It then posts message 0 to mHandler, which refreshes the list on the UI thread. Row
 * taps build a name string in sb1 and an id string in sb2. Submit broadcasts them, and for type
 * 431 it first fetches the picked user and adds it as JSON. Scrolling to the end loads further
 * pages, and onResume resets the selection and the list.
 */
package com.selritia.oa_school.util.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.selritia.oa_school.service.common.CommonService;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSysDataList extends Activity {

	public static final int FLAG_MULTI = 0; // 多选的标记。
	public static final int FLAG_SINGLE = 1; // 单选的标记。

	/**
	 * Read from the "flag" extra, defaulting to FLAG_MULTI; the click handler only tests equality
	 * with the two constants.
	 */
	private int flag; // 多选或者单选的依据。
	/**
	 * getDataThread uses this to pick which fetch runs; 431 also makes submit fetch the full user
	 * before broadcasting.
	 */
	private int displayType; // 数据的类型。
	private int inputType; // 信息的类型。
	/**
	 * Defaults to 999 and becomes the suffix of the broadcast action "Receiver--" + number, so
	 * only a receiver registered for that suffix gets the result.
	 */
	private int number; // 控件的编号。

	private Activity activity;
	private ListView listView;
	private Adapter adapter;
	private Button summit;
	private EditText et_userList;
	private Spinner jobRankSpinner;
	private LinearLayout jobRankSpinnerLayout;
	private TextView unit, department;
	private LinearLayout user_search_lay, search_bar;
	private Button user_select_search;
	private Button ivSearch;

	private EditText detail;
	private Button detail_search;
	private Button search_bt;

	private int which = 0;
	/**
	 * Static, so every instance of this activity shares it; the Adapter holds this same list
	 * object, so code must clear or append to it rather than replace it.
	 */
	private static List<HashMap<String, Object>> DataList = new ArrayList<HashMap<String, Object>>(); // 数据集。

	/**
	 * Maps picked in multi mode, in tap order; contain() matches them by identity, not by content.
	 */
	private List<HashMap<String, Object>> MultipleChoiceTmp = new ArrayList<HashMap<String, Object>>();

	private Boolean selectAll = true;
	private Boolean isSearchShow = true;
	private ArrayList<HashMap> listCache = new ArrayList<HashMap>();
	private int level = 1;
	private PageData pdDepTmp = new PageData();

	private StringBuffer sb1, sb2;

	List<String> treeElementsString = new ArrayList<String>();

	/**
	 * Created on the main thread at construction, so handleMessage runs on the UI thread; worker
	 * threads post 0 after filling DataList and 11 after loading job ranks instead of touching
	 * views themselves.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (DataList.size() == 0) {
					Utils.showToast(UserSysDataList.this, "没有数据...");
				}
				adapter.notifyDataSetChanged();
				break;
			case 11:
				initJobRankSpinner();
				break;
			default:
				break;
			}

		}
	};

	private UserService uService = new UserService(activity);
	private User user;

	/**
	 * Filters for the user search; on search they are replaced by the picker results in Variable
	 * whenever Variable.unitId is not -1.
	 */
	private int unitId = UserInfo.companyId;
	private int departmentId = -1;
	/**
	 * Starts at Global.pageNum, is incremented by the scroll listener and is reset on a new
	 * search; getSysUserName, getSysUnitList, getSysJobList and getJobList send it.
	 */
	private int pageNum = Global.pageNum;
	private int pageSize = Global.pageSize;
	/**
	 * Search text for type 431; it is kept after a search, so later pages loaded by scrolling use
	 * the same filter.
	 */
	private String content = "";

	/**
	 * Latest response; its record count is compared with DataList.size() to decide whether another
	 * page exists.
	 */
	private PageData pageData = new PageData();
	private UserService uservice = new UserService(this);
	private UserInfoService uInfoService = new UserInfoService(this);
	private CommonService commonService = new CommonService(activity);

	/**
	 * Filled together by getJobRankList, so spinner position i names the rank at index i of
	 * jobRankPd's list.
	 */
	private PageData jobRankPd = null;
	private String[] jobRankArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.formitem_sysdatalist);
		activity = this;

		Intent intent = getIntent();
		// Missing extras fall back to multi mode, type 0, input type 0 and number 999.
		flag = intent.getIntExtra("flag", FLAG_MULTI);
		displayType = intent.getIntExtra("displayType", 0);
		inputType = intent.getIntExtra("inputType", 0);
		number = intent.getIntExtra("number", 999);

		// sb1 collects display names and sb2 the matching ids, both rebuilt on every tap.
		sb1 = new StringBuffer();
		sb2 = new StringBuffer();

		// initView must run first: the load thread ends by posting message 0, whose handler calls
		// adapter.notifyDataSetChanged().
		initView();
		initData();
	}

	private void initView() {

		jobRankSpinnerLayout = (LinearLayout) findViewById(R.id.job_rank_layout);
		jobRankSpinner = (Spinner) findViewById(R.id.workflow_job_rank_spinner);

		et_userList = (EditText) findViewById(R.id.user_select_name_edit);
		summit = (Button) findViewById(R.id.user_select_summit);
		summit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Type 431 defers broadcast and finish to the background fetch in getUserInfo;
				// other types broadcast at once with an empty user string.
				if (displayType == 431) {
					getUserInfo();
				} else {
					sendBroadcast("");
					finish();
				}
			}
		});

		user_search_lay = (LinearLayout) findViewById(R.id.user_search_lay);

		user_select_search = (Button) findViewById(R.id.user_select_search);
		user_select_search.setVisibility(View.VISIBLE);

		// search_bar is assigned inside initSearchbar, and the toggle listener below reads it.
		initSearchbar();

		user_select_search.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// isSearchShow true means the bar is currently hidden, so each click flips both
				// the visibility and the flag.
				if (isSearchShow) {
					search_bar.setVisibility(View.VISIBLE);
					isSearchShow = false;
				} else {
					search_bar.setVisibility(View.GONE);
					isSearchShow = true;
				}
			}
		});

		listView = (ListView) findViewById(R.id.list);
		adapter = new Adapter(getApplicationContext(), DataList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Single mode marks only the tapped row; e.g. tapping row 2 sets row 2 true and
				// all others false, and leaves sb1 = its name, sb2 = its id.
				if (flag == FLAG_SINGLE) {
					for (int i = 0; i < DataList.size(); i++) {
						if (i == arg2) {
							DataList.get(arg2).put("isSelected", true);
						} else {
							DataList.get(i).put("isSelected", false);
						}
					}
					clearStringBuffer();
					sb1.append(DataList.get(arg2).get("name"));
					sb2.append(DataList.get(arg2).get("id"));
				}
				// Multi mode toggles the tapped map in MultipleChoiceTmp and rebuilds both
				// buffers; e.g. picking A (id 5) then B (id 9) gives sb1 "A,B," and sb2 "5,9", and
				// untapping both leaves them empty.
				if (flag == FLAG_MULTI) {
					HashMap map = DataList.get(arg2);
					if (!contain(map)) {
						MultipleChoiceTmp.add(map);
						DataList.get(arg2).put("isSelected", true);
					} else {
						MultipleChoiceTmp.remove(map);
						DataList.get(arg2).put("isSelected", false);
					}

					clearStringBuffer();
					for (int i = 0; i < MultipleChoiceTmp.size(); i++) {
						sb1.append(MultipleChoiceTmp.get(i).get("name") + ",");
						if (i < MultipleChoiceTmp.size() - 1) {
							sb2.append(MultipleChoiceTmp.get(i).get("id") + ",");
						} else {
							sb2.append(MultipleChoiceTmp.get(i).get("id"));
						}
					}
				}
				// The edit box text, not sb1, is later sent as "objectName", so the broadcast name
				// is whatever the box holds at submit time.
				String text = FlowUtil.removeLastCharacter(",",
						sb1.toString());
				et_userList.setText(text);
				adapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Runs on a new thread because of the service calls; it expects sb2 to be one integer id. With
	 * no selection it only dismisses the dialog and finishes, sending no broadcast.
	 */
	private void getUserInfo() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(sb2.toString())) {
					user = uService.getUserInfo(Integer.parseInt(sb2.toString()));
					uInfoService.getUserOtherInfo(
							Integer.parseInt(sb2.toString()), 63);
					Util.dismissDialogProgress();
					sendBroadcast(JSON.toJSONString(user));
					finish();
				} else {
					Util.dismissDialogProgress();
					finish();
				}
			}
		}.start();
	}

	/**
	 * Inflates the search row into search_bar and hides it; Variable.unitId is seeded with the
	 * current unit before the pickers can change it.
	 */
	private void initSearchbar() {
		search_bar = (LinearLayout) this.findViewById(R.id.search_bar);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.user_select_search_bar, null);

		Variable.unitId = unitId;

		unit = (TextView) view.findViewById(R.id.user_select_unit);
		unit.setText(UserInfo.companyName);
		unit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's choice comes back through Variable fields, read in onResume and by
				// the search button.
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
			}

		});

		department = (TextView) view
				.findViewById(R.id.user_select_department);
		department.setText(UserInfo.departmentName);
		department.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}

		});

		detail = (EditText) view.findViewById(R.id.user_select_search_bar_edit2);
		detail.setHint("输入姓名");
		detail_search = (Button) view.findViewById(R.id.user_select_search);
		detail_search.setText("搜索");
		detail_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search empties the list and restarts from the first page so results of
				// different queries are not mixed.
				content = detail.getText().toString().trim();
				DataList.clear();
				pageNum = Global.pageNum;

				if (Variable.unitId != -1) {
					unitId = Variable.unitId;
					departmentId = Variable.departmentId;
				}
				// The edit box is cleared after the load starts; the query itself stays in
				// content.
				initData();
				detail.setText("");
			}
		});

		search_bar.addView(view);
		search_bar.setVisibility(View.GONE);

	}

	private void initData() {

		getThread().start();
	}

	/**
	 * Shows the progress dialog on the calling thread and returns the thread unstarted; the caller
	 * must start it, and getDataThread dismisses the dialog when done.
	 */
	protected Thread getThread() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		Thread getThread = new getDataThread();
		return getThread;
	}

	/**
	 * Inflates a fresh row on each call; every map needs a "name" and a Boolean "isSelected", both
	 * of which each fetch method puts.
	 */
	class Adapter extends BaseAdapter {
		List<HashMap<String, Object>> DataList;
		Context context;

		Adapter(Context context, List<HashMap<String, Object>> DataList) {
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
			// Position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.formitem_sysdatalist_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textView);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			tv.setText((String) DataList.get(position).get("name").toString());

			boolean isSelected = (Boolean) DataList.get(position).get(
					"isSelected");

			if (isSelected) {
				img.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				img.setBackgroundResource(R.drawable.unit_dep_check_off);
			}

			return view;
		}
	}

	/**
	 * On idle, if fewer rows are loaded than the server's record count and the last row is
	 * visible, the next page is fetched and appended; e.g. with 20 of 45 records loaded, reaching
	 * row 19 loads page 2.
	 */
	class ScrollListener implements OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:

				Utils.showLog("wf", "DataList.size():" + DataList.size() + "------pageData.getRecordCount():" + pageData.getRecordCount());
				if (DataList.size() < pageData.getRecordCount()) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						pageNum++;

						Util.showDialogProgress(UserSysDataList.this, "请稍侯",
								"数据加载中...");
						new getDataThread().start();
					}
				}
				break;
			// 用户手指仍在屏幕上滑动时
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			// 由于用户的操作，屏幕产生惯性滑屏时
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}
	}

	/**
	 * 检查某项是否在已选集合内。
	 * 
	 * @param map
	 */
	public boolean contain(HashMap map) {
		for (int i = 0; i < MultipleChoiceTmp.size(); i++) {
			// Reference equality: a map with the same id and name but a different object does not
			// count as selected.
			if (MultipleChoiceTmp.get(i) == map) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Overload taking the user JSON; it forwards to Context.sendBroadcast(Intent). The flag, ids,
	 * edit box text and displayType are sent along.
	 */
	private void sendBroadcast(String user) {
		Intent intent = new Intent();
		intent.setAction("Receiver--" + number);
		intent.putExtra("flag", flag);
		intent.putExtra("objectId", sb2.toString());
		intent.putExtra("objectName", et_userList.getText().toString());
		intent.putExtra("displayType", displayType);
		intent.putExtra("user", user);
		sendBroadcast(intent);
	}

	// /////////////////////////////////////////内部类////////////////////////////////////////////////

	class getDataThread extends Thread {

		/**
		 * Empties the previous page's list, then runs the fetch that matches displayType; the
		 * tests are separate ifs, but one value matches at most one of them. Types 402, 404 and
		 * 433 fetch nothing, so the list stays empty and message 0 shows the no-data toast.
		 */
		public void run() {
			super.run();
			if (pageData != null)
				pageData.getList().clear();

			if (displayType == 402)
			{
			}
			if (displayType == 403) // 部门
			{
				getDepartment(UserInfo.userId);
			}
			if (displayType == 404)
			{
			}
			if (displayType == 405)// 职务
			{
				getJob(UserInfo.userId);
			}

			if (displayType == 406)// 职务岗位
			{
				getDetailJob(UserInfo.userId);
			}

			if (displayType == 431) // 通讯录
			{
				getSysUserName(unitId, departmentId, content);
			}
			if (displayType == 433)
			{
			}
			if (displayType == 432) // 组织机构
			{
				getSysUnitList();
			}
			if (displayType == 434) // 职级
			{
				getSysJobRankList();
			}
			if (displayType == 435) // 岗位
			{
				getSysJobList();
			}
			if (displayType == 436) // 职级的之下岗位
			{
				// The spinner's row is shown on the UI thread; the spinner is filled later through
				// message 11.
				runOnUiThread(new Runnable() {
					public void run() {
						jobRankSpinnerLayout.setVisibility(View.VISIBLE);
					}
				});
				// For 436 the list stays empty here; rows are loaded only when a rank is picked in
				// the spinner, so message 11 is sent instead of 0.
				getJobRankList();
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(11);
			} else {
				// This branch serves every type except 436, including those handled above, and
				// ends with message 0.
				if (displayType == 442) // 民族
				{
					getSysNation();
				}
				if (displayType == 443) // 学历
				{
					getSysDegree();
				}
				if (displayType == 444) // 政治面貌
				{
					getSysParty();
				}

				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(0);
			}

		}
	}

	/**
	 * Fills DataList from the user's own info rows; a null response adds nothing.
	 */
	private void getDepartment(int userId) {

		pageData = uInfoService.getUserInfoList(userId);
		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getDepartmentId());
				map.put("name", user.getDepartmentName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}

	private void getJob(int userId) {

		pageData = uInfoService.getUserInfoList(userId);
		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getJobId());
				map.put("name", user.getJobName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}

	}

	/**
	 * Rows get the job id and a name of department and job joined by "*", e.g. "Math" and
	 * "Teacher" give "Math*Teacher".
	 */
	private void getDetailJob(int userId) {

		pageData = uInfoService.getUserInfoList(userId);
		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getJobId());
				map.put("name", user.getDepartmentName() + "*" + user.getJobName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}

	}

	/**
	 * Pages through the user search by the current unit, department and content; the boolean flags
	 * are passed through as they are.
	 */
	private void getSysUserName(int unitId, int departmentId,
			String searchContent) {

		pageData = uservice.getUserSearchList(unitId, departmentId,
				searchContent, Global.pageSize, pageNum, false, true, false,
				false);

		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("id", user.getUserId());
				map.put("name", user.getUserName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
	}

	private void getSysUnitList() {

		// Lists units under the current unitId, passing -1 as the second argument.
		pageData = uservice.getUnitList(unitId, -1, pageSize, pageNum);

		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				Unit item = (Unit) pageData.getList().get(i);

				map.put("id", item.getUnitId());
				map.put("name", item.getUnitName());
				map.put("isSelected", false);
				DataList.add(map);

			}
		}
	}

	/**
	 * Not paged: the whole rank list is requested in one call.
	 */
	private void getSysJobRankList() {

		pageData = uservice.getJobRankList();

		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				JobRank item = (JobRank) pageData.getList().get(i);

				map.put("id", item.getId());
				map.put("name", item.getName());
				map.put("isSelected", false);
				DataList.add(map);
			}
		}

	}

	/**
	 * Rows come back as maps keyed "jobId" and "jobName"; -1 goes where getJobList passes a rank
	 * id.
	 */
	private void getSysJobList() {

		pageData = uservice.getJobList(-1, pageSize, pageNum);

		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				Map<String, Object> item = (Map<String, Object>) pageData
						.getList().get(i);

				map.put("id", item.get("jobId"));
				map.put("name", item.get("jobName"));
				map.put("isSelected", false);
				DataList.add(map);
			}
		}

	}

	/**
	 * Only builds the name array; a null response leaves jobRankArray null and the spinner unset.
	 */
	private void getJobRankList() {

		jobRankPd = uservice.getJobRankList();

		if (jobRankPd != null) {
			jobRankArray = new String[jobRankPd.getList().size()];
			for (int i = 0; i < jobRankPd.getList().size(); i++) {
				jobRankArray[i] = ((JobRank) jobRankPd.getList().get(i))
						.getName();
			}
		}
	}

	/**
	 * Runs on the UI thread through message 11; selecting a rank clears the list and reloads jobs
	 * for that rank's id, looked up by the same position in jobRankPd.
	 */
	private void initJobRankSpinner() {
		if (jobRankArray != null) {
			ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner, jobRankArray);
			transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
			jobRankSpinner.setAdapter(transactorAdapter);
			jobRankSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							final int jobRankId = ((JobRank) jobRankPd.getList().get(
									position)).getId();
							// The service call runs on a worker, as getDataThread's do; it then
							// posts message 0 to refresh.
							new Thread() {
								public void run() {
									DataList.clear();
									getJobList(jobRankId);
								}
							}.start();
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
	}

	/**
	 * Called directly on a worker rather than through getDataThread, so it posts message 0 itself
	 * to refresh the list.
	 */
	private void getJobList(int jobRankId) {
		pageData = uservice.getJobList(jobRankId, pageSize, pageNum);

		if (pageData != null) {
			HashMap<String, Object> map;
			for (int i = 0, count = pageData.getList().size(); i < count; i++) {
				map = new HashMap<String, Object>();
				Map<String, Object> item = (Map<String, Object>) pageData
						.getList().get(i);

				map.put("id", item.get("jobId"));
				map.put("name", item.get("jobName"));
				map.put("isSelected", false);
				DataList.add(map);
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Takes index 0 of the returned lists; an empty outer list adds no rows.
	 */
	private void getSysNation() {

		List<List<Map<String, Object>>> list = commonService
				.getOASystemData(1);
		if (list.size() > 0) {
			List<Map<String, Object>> itemList = list.get(0);

			if (itemList.size() > 0) {
				HashMap<String, Object> map;
				for (int i = 0, count = itemList.size(); i < count; i++) {
					map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);
					map.put("id", item.get("nationId"));
					map.put("name", item.get("nationName"));
					map.put("isSelected", false);
					DataList.add(map);

				}
			}
		}
	}

	private void getSysDegree() {

		List<List<Map<String, Object>>> list = commonService
				.getOASystemData(2);
		if (list.size() > 0) {
			// Reads the list at index 1 of the result.
			List<Map<String, Object>> itemList = list.get(1);

			if (itemList.size() > 0) {
				HashMap<String, Object> map;
				for (int i = 0, count = itemList.size(); i < count; i++) {
					map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);
					map.put("id", item.get("educationId"));
					map.put("name", item.get("educationName"));
					map.put("isSelected", false);
					DataList.add(map);
				}
			}
		}

	}

	private void getSysParty() {

		List<List<Map<String, Object>>> list = commonService
				.getOASystemData(4);
		if (list.size() > 0) {
			// Reads the list at index 2 of the result.
			List<Map<String, Object>> itemList = list.get(2);

			if (itemList.size() > 0) {
				HashMap<String, Object> map;
				for (int i = 0, count = itemList.size(); i < count; i++) {
					map = new HashMap<String, Object>();
					Map<String, Object> item = itemList.get(i);

					map.put("id", item.get("partyId"));
					map.put("name", item.get("partyName"));
					map.put("isSelected", false);
					DataList.add(map);

				}
			}
		}

	}

	/**
	 * Clears both buffers only when sb1 has text; the click handler appends to sb1 whenever it
	 * appends to sb2.
	 */
	private void clearStringBuffer() {
		if (sb1.length() > 0) {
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
		// Also runs right after onCreate, and again after returning from the unit or department
		// picker: the selection, list and buffers are reset.
		clearStringBuffer();
		MultipleChoiceTmp.clear();
		DataList.clear();
		adapter.notifyDataSetChanged();
		
		// Variable.unitName and departmentName must not be null, since equals is called on them;
		// an empty name keeps the current label.
		if (!Variable.unitName.equals("")) {
			unit.setText(Variable.unitName);
		}

		if (!Variable.departmentName.equals("")) {
			department.setText(Variable.departmentName);
		}
	}

}
