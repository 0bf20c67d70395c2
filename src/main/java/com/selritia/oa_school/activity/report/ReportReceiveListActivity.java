/*
 * Lists received work reports of one type (0 day, 1 week, 2 month) using the paging members
 * inherited from BaseActivity: pageData, pageNum, handler and adapter. Each load runs on an
 * UpdateThread that fetches a page with ReportService.getRecvReportList and hands copies of every
 * entry in pageData to the list through the handler. The three type buttons share one reset
 * sequence: clear, go back to page 1, reload, and install a new adapter. Tapping a row opens
 * ReportContentTab with that report's id, the whole id list and tag 2.
 */
package com.selritia.oa_school.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作总结接收列表
 */
public class ReportReceiveListActivity extends BaseActivity {
	
	// activity上下文
	private Activity activity = this;
	// 总结类型,默认日总结,日总结0,周总结1,月总结2
	private int type = 0;
	// 总结列表的总结id
	private ArrayList<String> reportIds = new ArrayList<String>();
	// 工作总结实体集合
	private List<Report> reportList = new ArrayList<Report>();
	// 服务对象
	private ReportService service;
	// 工作总结接收类型按钮
	private RadioButton b1, b2, b3;
	private TextView title;
	private TextView state;
	private TextView time;
	private ImageView stateIcon;
	
	private CheckBox c1,c2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		ActivityOperate.getAppManager().addActivity(this);
		// 加载标头
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		service = new ReportService(activity);
		// initButton ends by starting the first load, and initView then installs the adapter that
		// the loader's posted Runnable notifies.
		initButton();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化三个按钮
	 */
	private void initButton() {
		b1 = (RadioButton) this.findViewById(R.id.report_type_day);
		b2 = (RadioButton) this.findViewById(R.id.report_type_week);
		b3 = (RadioButton) this.findViewById(R.id.report_type_month);

		// b1 按钮监听
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b2.setChecked(false);
				b3.setChecked(false);
				type = 0;
				// Clearing pageData and restarting at page 1 matters because the loader copies
				// every entry of pageData; without it, rows of the previous type would stay in the
				// list.
				pageData.getList().clear();
				reportList.clear();
				reportIds.clear();
				pageNum = 1;
				// 初始化数据
				initData();
				// 初始化视图
				initView();
			}
		});

		// b2 按钮监听
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b3.setChecked(false);
				type = 1;
				pageData.getList().clear();
				reportList.clear();
				reportIds.clear();
				pageNum = 1;
				// 初始化数据
				initData();
				// 初始化视图
				initView();
			}
		});

		// b3 按钮监听
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b2.setChecked(false);
				reportList.clear();
				reportIds.clear();
				type = 2;
				pageData.getList().clear();
				pageNum = 1;
				// 初始化数据
				initData();
				// 初始化视图
				initView();
			}
		});
		// 初始化数据
		initData();
	}

	/**
	 * 异步加载数据
	 * 
	 */
	public void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		getThread().start();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 获取数据线程
	 * 
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Results are collected into fresh lists on the worker thread and swapped into
			// reportList and reportIds only inside the posted Runnable, so the adapter's lists
			// change only on the handler's thread.
			final List<Report> rows = new ArrayList<Report>();
			final ArrayList<String> ids = new ArrayList<String>();
			// 获取总结列表
			pageData.addPageData(service.getRecvReportList(type,
					Global.pageSize, pageNum));
			// The size is read after the new page is added, so all loaded pages are copied: with
			// 10 reports held and 10 more returned, 20 rows and 20 ids result.
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {
				Report report = (Report) pageData.getList().get(i);
				// Each report is stamped with the type that was current during the load, and
				// getView picks the title format from that stamp.
				report.setType(type);
				rows.add(report);
				ids.add("" + report.getReportId());
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					reportList.clear();
					reportList.addAll(rows);
					reportIds.clear();
					reportIds.addAll(ids);
					adapter.notifyDataSetChanged();
				}
			});
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	/**
	 * 工作总结接收适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {
		// 工作总结实体
		Report report;

		public int getCount() {
			return reportList.size();
		}

		/**
		 * Returns the position itself, not the Report; getView and the click handler look reports
		 * up by position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused and a fresh row is inflated each time, so the icon and
			// check boxes start from layout defaults and only their true cases are set below.
			View itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.report_receive_item, null);
			// 工作总结标题
			title = (TextView) itemView.findViewById(R.id.rec_title);
			// 工作总结状态
			state = (TextView) itemView.findViewById(R.id.rec_state);
			// 工作总结时间
			time = (TextView) itemView.findViewById(R.id.rec_time);
			//带有附件
			c1=(CheckBox)itemView.findViewById(R.id.checkbox4);
			c2=(CheckBox)itemView.findViewById(R.id.checkbox5);
			//新消息
			stateIcon=(ImageView)itemView.findViewById(R.id.img_report_receive_isRead);
			
			report = (Report) reportList.get(position);
			// 标题TextView附加position标记
			title.setTag(position);
			// listView项附加position标记
			itemView.setTag(position);
			
			String reportTitle = "";
			// 设置总结标题
			if(report.getType()==0) {
				reportTitle = report.getReceiverName() +"_"+ report.getTime();
			}
			else if(report.getType()==1) {
				reportTitle = report.getReceiverName() +"_"+ Utils.dealWithWeekDateStr(report.getTime());
			}
			else if(report.getType()==2) {
				// Month titles keep the time up to its last '-', so a yyyy-MM-dd value shows as
				// yyyy-MM; a time with no '-' makes substring(0, -1) throw
				// StringIndexOutOfBoundsException.
				String time = report.getTime();
				reportTitle = report.getReceiverName() + "_"+ time.substring(0,time.lastIndexOf("-"));
			}
			title.setText(reportTitle);
			
			//设置总结状态
			state.setText(report.getState());
			
			//设置状态图标
			String stateStr =  report.getState();
			Log.d("relogin", "report-receive--title--"
					+ report.getTitle());
			// Only the state "未阅读" changes the icon; any other state keeps the layout's image.
			if(stateStr.equals("未阅读"))
			stateIcon.setImageResource(R.drawable.unread_img);
			// 时间
			time.setText(report.getTime());
			
			//带有附件
			if(report.isHaveAtt())
				c1.setChecked(true);
			if(report.isIslate())
				c2.setChecked(true);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// Taken from pageData rather than reportList; both hold the same order after a
					// load, so the tagged position names the tapped report.
					Report report = (Report) pageData.getList()
							.get(p);
					Intent intent = new Intent();
					intent.setClass(ReportReceiveListActivity.this,
							ReportContentTab.class);
					// The full id list travels with the clicked id; tag 2 marks the received side,
					// while the sent list passes 1.
					intent.putStringArrayListExtra("report_ids", reportIds);
					intent.putExtra("reportId", report.getReportId());
					intent.putExtra("tag", 2);
					startActivity(intent);
				}
			});

			return itemView;
		}
	}
}
