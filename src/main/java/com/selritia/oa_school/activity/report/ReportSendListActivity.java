/*
 * Lists sent work reports of one type (0 day, 1 week, 2 month) on the same BaseActivity paging
 * scheme as the received list, loading pages through ReportService.getSendReportList on
 * UpdateThread. Type buttons clear pageData, the local lists and the page number, then reload and
 * install a new adapter. Rows are titled with UserInfo.userName and show attachment, reply and
 * late flags; a tap opens ReportContentTab with tag 1.
 */
package com.selritia.oa_school.activity.report;

import android.content.Intent;
import android.os.Bundle;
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
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class ReportSendListActivity extends BaseActivity  {
	
	//当前类型，0日总结，1周总结，2月总结
	int type = 0;
	//工作总结发送服务
	private ReportService service = new ReportService(this);
	//工作总结id列表
	private ArrayList<String> reportIds = new ArrayList<String>();
	//工作总结列表
	private List<Report> reportList = new ArrayList<Report>();
	//日、周、月总结按钮
	RadioButton b1,b2,b3;
	
	private TextView title;
	private TextView state;
	private TextView time;
	private ImageView stateIcon;
	/**
	 * Like title and state, these are reassigned in every getView call, so they only hold the
	 * views of the last row built.
	 */
	private CheckBox c1,c2,c3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		ActivityOperate.getAppManager().addActivity(this);
		// 加载标头
		TopBar topbar = new TopBar(this);
	    topbar.bindData();
		// activity must be set before initButton, because initButton's initData passes it to the
		// progress dialog.
		activity = this;
		initButton();
		initView();
	}
	
	private void initButton() {
		b1=(RadioButton)this.findViewById(R.id.report_type_day);
		b2=(RadioButton)this.findViewById(R.id.report_type_week);
		b3=(RadioButton)this.findViewById(R.id.report_type_month);
		
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b2.setChecked(false);
				b3.setChecked(false);
				type = 0;
				// Without clearing pageData here, the loader, which copies every entry it holds,
				// would mix rows of the old type into the new list.
				pageData.getList().clear();
				reportList.clear();
				reportIds.clear();
				pageNum = 1;
				
				initData();
				initView();
			}
		});
		
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b3.setChecked(false);
				type = 1;
				pageData.getList().clear();
				reportList.clear();
				reportIds.clear();
				pageNum = 1;
				
				initData();
				initView();
			}
		});
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b2.setChecked(false);
				type = 2;
				pageData.getList().clear();
				reportList.clear();
				reportIds.clear();
				pageNum = 1;
				
				initData();
				initView();
			}
		});
		// Starts the first load for type 0; onCreate installs the adapter right after.
		initData();
	}
	
	protected void initData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		getThread().start();
	}
	
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	class UpdateThread extends Thread {
		
		@Override
		public void run() {
			final List<Report> rows = new ArrayList<Report>();
			final ArrayList<String> ids = new ArrayList<String>();
			pageData.addPageData(service.getSendReportList(type, Global.pageSize, pageNum));
			int size = pageData.getList().size();
			for(int i=0; i<size; i++) {
				Report report = (Report) pageData.getList().get(i);
				// The stamped type is what getView later uses to choose the title format.
				report.setType(type);
				rows.add(report);
				ids.add(""+ report.getReportId());
			}
			// reportList and reportIds are replaced only inside the posted Runnable, so the
			// adapter's lists stay unchanged while the worker builds the copies.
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
	//发回总结Adapter
	class ListAdapter extends BaseAdapter {
		
		// 工作总结实体
		Report report;

		public int getCount() {
			return reportList.size();
		}
		/**
		 * Returns the position, not the Report.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh row is inflated each time, so the flags below
			// only need setting when true.
			View itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.report_send_item, null);
			 title = (TextView) itemView.findViewById(R.id.report_title);
			 state = (TextView) itemView.findViewById(R.id.report_state);
			 c1=(CheckBox)itemView.findViewById(R.id.checkbox1);
			 c2=(CheckBox)itemView.findViewById(R.id.checkbox2);
			 c3=(CheckBox)itemView.findViewById(R.id.checkbox3);
			 time=(TextView)itemView.findViewById(R.id.report_send_time_text);
			 stateIcon=(ImageView)itemView.findViewById(R.id.img_report_send_isRead);
			 title.setTag(position);
			 
			itemView.setTag(position);
							//获取指定工作总结报告的数据
			 report = (Report) reportList.get(position);
			report.getTitle();
			//显示时间
			 time.setText(report.getTime());
			String reportTitle = "";
			// 设置总结标题
			if(report.getType()==0) {
				// Sent titles use UserInfo.userName, where the received list uses each report's
				// receiver name.
				reportTitle = UserInfo.userName +"_"+ report.getTime();
			}
			else if(report.getType()==1) {
				reportTitle = UserInfo.userName +"_"+ Utils.dealWithWeekDateStr(report.getTime());
			}
			else if(report.getType()==2) {
				// For month reports the time is cut at its last '-', turning a yyyy-MM-dd value
				// into yyyy-MM; the time must contain a '-' or substring throws.
				String time = report.getTime();
				reportTitle = UserInfo.userName + "_"+ time.substring(0,time.lastIndexOf("-"));
			}
			title.setText(reportTitle);
			
			//设置总结状态
			String stateStr =  report.getState();
			state.setText(report.getState());
			// Unread reports get msg_icon; other states keep the layout's image.
			if(stateStr.equals("未阅读"))
				stateIcon.setImageResource(R.drawable.msg_icon);

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					int p = Integer.parseInt(v.getTag().toString());
					// Read from pageData, whose order matches reportList after a load, so the
					// tagged position picks the tapped report.
					Report report = (Report) pageData.getList().get(p);
					Intent intent = new Intent();
					intent.setClass(ReportSendListActivity.this, ReportContentTab.class);
					intent.putExtra("reportId", report.getReportId());
					intent.putStringArrayListExtra("report_ids", reportIds);
					// Tag 1 marks the sent side; the received list passes 2.
					intent.putExtra("tag", 1);
					startActivity(intent);
				}
			});
			//设置复选框初始值
			if(report.isHaveAtt())
				c1.setChecked(true);
			// With the attachment check above, c1 shows attachment, c2 replied and c3 late.
			if(report.isReply())
				c2.setChecked(true);
			if(report.isIslate())
				c3.setChecked(true);
			
			return itemView;
		}
	}
}
