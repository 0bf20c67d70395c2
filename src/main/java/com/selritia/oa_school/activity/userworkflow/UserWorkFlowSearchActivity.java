/*
 * Lists workflow records filtered by a state chosen in one spinner and, for every state but the
 * first, by a month chosen in a second spinner. Each filter change resets pageNum and sends
 * message 101 to mHandler, which clears pageData and calls initData. initData shows a progress
 * dialog and starts UpdateThread, whose initList fetches one page on the worker thread and posts
 * the rebuilt rows back to the main thread. Scrolling to the end reveals a bottom bar whose text
 * loads the next page. pageNum, type and timeStr are written on the main thread and read by
 * initList on the worker.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.TimeOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 查看工作流列表
 * 
 */
public class UserWorkFlowSearchActivity extends ListActivity {

	private Spinner date_spinner;
	private Spinner type_spinner;
	private Activity activity = this;
	private UserWorkFlowService uService;
	private Adapter listAdapter;
	private ArrayAdapter dateAdapter;
	private ArrayAdapter typeAdapter;
	private Boolean flag = true;
	/**
	 * Rows shown by Adapter, one map per record keyed fileNumStr, fileName, flowName, flowNumStr
	 * and applayTime; only the runnable posted from initList replaces its contents.
	 */
	private List<HashMap> flowList = new ArrayList<HashMap>();
	private ListView listView;// 列表对象
	/**
	 * 1-based page requested next; filter changes set it back to 1 and the bottom bar's text
	 * raises it by one before loading.
	 */
	private int pageNum = 1;
	private String[] typeList = { "正在流转", "已归档", "已作废" };
	private ArrayList<String> dateList = new ArrayList<String>();
	/**
	 * Holds the records fetched since the last clear; flowList is rebuilt from all of it, and its
	 * record count decides whether the bottom bar offers more.
	 */
	private PageData pageData = new PageData();
	
	// 底部工具栏
	private LinearLayout linearLayout;
	private Button goToFirstBt;
	private RelativeLayout relativeLayout;
	private TextView bottomToolsTv;

	/**
	 * Runs on the main thread. Message 100 resets the date list to its first entry and chains into
	 * 101; 101 clears the collected pages and reloads from page 1 onward; 0 refreshes the list
	 * after the new rows have been swapped into flowList.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dateAdapter.notifyDataSetChanged();
				date_spinner.setSelection(0);
				pageNum = 1;
				mHandler.sendEmptyMessage(101);
				break;
			case 101:
				// Clearing before the load matters because initList appends each fetched page to
				// pageData and rebuilds flowList from all of it. It takes initList's lock, so a
				// load still running finishes with the list before it is cleared.
				synchronized (UserWorkFlowSearchActivity.this) {
					pageData.getList().clear();
				}
				initData();
				break;
			case 0:
				listAdapter.notifyDataSetChanged();
				Util.dismissDialogProgress();
				break;
			}
		}
	};
	/**
	 * State sent to the service: spinner position plus one, so 正在流转 is 1, 已归档 is 2 and 已作废 is 3.
	 */
	private int type = 1;

	/**
	 * Selected month: the text after '/' in a date entry with "-1" appended, parsed by initList as
	 * yyyy-MM-dd. It stays empty for state 1, where parsing throws, is caught, and the query date
	 * stays empty.
	 */
	private String timeStr = "";
	/**
	 * Month text for dateList's first entry, built by initTime and used when switching to a state
	 * that shows the month spinner.
	 */
	private String defaultTime = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);// 添加到堆栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_search);
		uService = new UserWorkFlowService(activity);

		// 获取界面导航
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		// initTime must fill dateList and defaultTime before initView installs the state listener,
		// whose non-first choices read both; initBottomTools creates the views that option checks
		// for null.
		initTime();
		initView();
		initBottomTools();
	}

	private void initView() {
		date_spinner = (Spinner) findViewById(R.id.date_spinner);
		type_spinner = (Spinner) findViewById(R.id.type_spinner);
		typeAdapter = new ArrayAdapter(activity, R.layout.spinner, typeList);
		typeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		type_spinner.setAdapter(typeAdapter);
		type_spinner.setSelection(0);
		type_spinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedView, int position, long id) {

						pageNum = 1;
						type = position + 1;
						timeStr = "";
						// Only state 1 hides the month spinner and queries without a date; the
						// others start from defaultTime and rebuild the month spinner, whose own
						// selection callback can send another 101.
						if (type == 1) {
							date_spinner.setVisibility(View.INVISIBLE);
						} else {
							timeStr = defaultTime;
							date_spinner.setVisibility(View.VISIBLE);
							initTimeSpinner();
						}
						mHandler.sendEmptyMessage(101);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		listView = this.getListView();
		listView.setOnScrollListener(new ScrollListener());
		listAdapter = new Adapter();
		this.setListAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(activity,
						UserWorkFlowTransactTab.class);
				// flowList is replaced on the main thread with the rows built in initList, so the
				// position refers to the list as last shown.
				HashMap<String, String> map = flowList.get(position);
				intent.putExtra("nodeId", "9999");
				intent.putExtra("stepNum", "9999");
				intent.putExtra("workflowName", map.get("flowName"));
				intent.putExtra("flowNumStr", map.get("flowNumStr"));
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	private void initTimeSpinner() {

		// A new adapter and listener are built on every switch to a dated state, over the same
		// dateList that initTime filled once.
		dateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner,
				dateList);
		dateAdapter.setDropDownViewResource(R.layout.dropdownlist);
		date_spinner.setAdapter(dateAdapter);
		date_spinner.setSelection(0, true);
		date_spinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedView, int position, long id) {

						String str = (String) date_spinner
								.getItemAtPosition(position);
						// Every dateList entry must contain '/', or d[1] fails; the part after it
						// is read as year and month, so an entry ending in '/yyyy-MM' gives
						// timeStr 'yyyy-MM-1'.
						String[] d = str.split("/");
						timeStr = d[1].trim() + "-1";

						pageNum = 1;
						Log.i("traa", "come in" + " + pageNum:" + pageNum);
						mHandler.sendEmptyMessage(101);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

	}

	private void initTime() {
		// get the system current date
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
		String currentDate = f.format(new Date());
		String[] spString = Global.systemStartTime.split("-");
		// Global.systemStartTime must split on '-' into at least three parts; parts 0 and 2 are
		// joined as the start value.
		String startDate = spString[0] + "-" + spString[2];

		System.out.println("Global.systemStartTime--" + Global.systemStartTime);
		System.out.println("Global.dataCycle--" + Global.dataCycle);

		// The result is split on commas into date entries; the span passed is one less than
		// Global.dataCycle.
		String s = TimeOperate.getTimeString(startDate, currentDate,
				Global.dataCycle - 1);
		String time[] = s.split(",");
		int size = time.length - 1;
		dateList.clear();
		// Entries are copied in reverse, so the last entry returned comes first in the spinner.
		for (int i = size; i >= 0; i--) {
			dateList.add(time[i]);
		}

		// time[size] is the entry at dateList index 0, so defaultTime matches the month spinner's
		// initial selection.
		String[] d = time[size].split("/");
		defaultTime = d[1].trim() + "-1";

	}

	private void initData() {
		// The dialog stays up until message 0 from UpdateThread dismisses it.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * Runs on UpdateThread, not the UI thread. It mutates pageData and posts the new rows to
	 * mHandler, which swaps them into flowList and notifies the adapter.
	 */
	private synchronized void initList() {
		// 切换状态和月份会连发两次刷新：第一页只保留最后一次的结果
		if (pageNum == 1) pageData.getList().clear();
		Log.d("ww", "type---" + type);
		Log.d("ww", "timeStr---" + timeStr);
		
		// Turns timeStr into the first day of the following month. A timeStr ending '-03-1' parses
		// to the 1st of March, setMonth adds one, and format gives '-04-01'. Month 12 rolls into
		// January of the next year because Date normalizes the month.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String finalDate="";
		try {
			
			Date d2 = myFormatter.parse(timeStr);
			d2.setMonth(d2.getMonth() + 1);// add 1 month period
			finalDate = myFormatter.format(d2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		System.out.println("finalDate--"+finalDate);

		// Fetches page pageNum of Global.pageSize records for type and finalDate and hands it to
		// pageData.addPageData; the rows below are built from everything in pageData's list, not
		// just this page.
		pageData.addPageData(uService.getWorkflowSearchList(Global.pageSize, pageNum,
				type, finalDate,1039));
		if (pageData != null) {
			Log.i("result", "size:" + pageData.getList().size());
			// Rows are built on the worker into a new list so that flowList is only touched on the
			// main thread, where the posted runnable swaps them in.
			final List<HashMap> rows = new ArrayList<HashMap>();
			for (int i = 0; i < pageData.getList().size(); i++) {
				UserFlowItem item = (UserFlowItem) pageData.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("fileNumStr", item.getFileNumStr());
				map.put("fileName", item.getFileName());
				map.put("flowName", item.getWorkflowName());
				map.put("flowNumStr", item.getFlowNumStr());
				map.put("applayTime", item.getApplyTime());
				rows.add(map);
			}
			// mHandler was created on the main thread, so the runnable runs there; it is queued
			// before UpdateThread's message 0, so the swap happens before that message dismisses
			// the dialog.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					flowList.clear();
					flowList.addAll(rows);
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("traa", "flowList:size():" + flowList.size() + "------"
						+ "All:" + pageData.getRecordCount());
				// Acts only when scrolling stops with the last row visible. flag is true once
				// every record is shown: with a record count of 25, 20 rows give false and the
				// load-more text appears, while 25 rows hide it.
				if (flowList.size() <= pageData.getRecordCount()
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					Log.i("traa", "come in");
					boolean flag;
					if (flowList.size() >= pageData.getRecordCount())
						flag = true;
					else
						flag = false;
					option(flag);
				}
				break;
			}
		}
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return flowList.size();
		}

		@Override
		public Object getItem(int position) {
			return flowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Row views are recycled; the holder stored as the view's tag avoids repeating
			// findViewById.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.userworkflow_search_more_item, null);
				holder.fileNumStr = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_fileNumStr);
				holder.title = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_title);
				holder.state = (TextView) convertView
						.findViewById(R.id.workflow_search_more_item_state);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Every row map must hold non-null values for these keys, since each is converted with
			// toString.
			holder.fileNumStr.setText(flowList.get(position).get("fileNumStr")
					.toString());
			String fileName = flowList.get(position).get("fileName").toString()
					.trim();
			String flowName = flowList.get(position).get("flowName").toString();
			// The title shows flowName alone when fileName is blank after trimming or equals it;
			// flowName 'A' with fileName 'B' gives 'A---B'.
			if ("".equals(fileName) || flowName.equals(fileName)) {
				holder.title.setText(flowName);
			} else {
				holder.title.setText(flowName + "---" + fileName);
			}

			holder.state
					.setText(flowList.get(position).get("applayTime").toString());
			return convertView;
		}
	}

	class viewHolder {
		public TextView fileNumStr;
		public TextView title;
		public TextView state;
	}

	/**
	 * 读取数据线程
	 * 
	 */
	class UpdateThread extends Thread {
		public void run() {
			// Message 0 follows initList, so the list refresh and the dialog dismissal come after
			// the rows are fetched.
			initList();
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 显示底部工具栏
	 * 
	 * @param option
	 *            true表示数据加载完成 false表示数据还没有加载完成
	 */
	private void option(boolean option) {
		if (bottomToolsTv != null && relativeLayout != null) {
			// setVisibility(0) is VISIBLE and 8 is GONE; with option true, the text for loading
			// more is hidden and made unclickable.
			linearLayout.setVisibility(0);
			if (option) {
				bottomToolsTv.setVisibility(8);
				bottomToolsTv.setClickable(false);
			} else {
				bottomToolsTv.setVisibility(0);
				bottomToolsTv.setClickable(true);
			}
			relativeLayout.setVisibility(0);
			// Listeners are replaced on each call. Clicking the text hides the bar and loads page
			// pageNum + 1 without clearing pageData, so new rows join the ones already shown.
			bottomToolsTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					relativeLayout.setVisibility(8);

					pageNum++;
					initData();
				}
			});
			goToFirstBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the same adapter again makes the list rebuild from its first row,
					// returning to the top without refetching.
					listView.setAdapter(listAdapter);
					relativeLayout.setVisibility(8);
				}
			});
		}
	}

	private void initBottomTools() {
		// 绑定原有的activity
		linearLayout = (LinearLayout) findViewById(R.id.workflow_bottom_tools_apply_list);
		// 绑定要过渡的xml
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.bottom_tools, null);
		// 获取要过渡xml中每个对象的id
		relativeLayout = (RelativeLayout) v
				.findViewById(R.id.bottom_tools_rel);
		goToFirstBt = (Button) v.findViewById(R.id.bottom_tools_bt);
		bottomToolsTv = (TextView) v.findViewById(R.id.bottom_tools_text);
		// The inflated bar becomes a child of the layout's bottom container; option only changes
		// its visibility.
		linearLayout.addView(v);
	}

}
