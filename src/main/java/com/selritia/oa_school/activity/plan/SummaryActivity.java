/*
 * Lists plan summaries fetched page by page in the background, and switches the same screen to a
 * summary-writing form. onCreate wires three radio buttons, starts the first load through
 * initData, and then lets initView set a new ListAdapter. The first two buttons reset paging and
 * reload the list with shareType 1 or 2. The third hides the list and opens a SummaryWrite on the
 * inflated form. initData shows a progress dialog and starts UpdateThread, which appends a page to
 * pageData and hands a copy to the UI thread. onResume feeds department and attachment values from
 * Variable into an open form.
 */
package com.selritia.oa_school.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.datamodel.plan.PlanSummary;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.plan.PlanSummaryService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class SummaryActivity extends BaseActivity{
	private Activity activity = this;
	private ArrayList<String> reportIds = new ArrayList<String>();
	private List<PlanSummary> planSummaryList = new ArrayList<PlanSummary>();//总结列表
	private PlanSummaryService service = new PlanSummaryService();
	private RadioButton b1,b2,b3;
	private LinearLayout planLayout;//写总结布局
	private RelativeLayout planListLayout;//总结列表布局
	private View planWriteView;//写总结布局
	private SummaryWrite summaryWrite;
	/**
	 * Both values are passed to the service on each fetch; they start at 1, matching the first
	 * button.
	 */
	private int planType=1;
	private int shareType=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_page);
		ActivityOperate.getAppManager().addActivity(this);
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		initButton();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// summaryWrite exists only after the third button was pressed, and each press builds a new
		// one over the same planWriteView.
		if(summaryWrite!=null){
			if(Variable.departmentList.size()>0){
				summaryWrite.setDepValue();
			}
			if(Variable.fileNum>0){
				summaryWrite.setAttVaule();
			}
		}		
	}
	
	private void initButton(){				
				b1 = (RadioButton)findViewById(R.id.report_type_day);	
				b2 = (RadioButton)findViewById(R.id.report_type_week);	
				b3 = (RadioButton)findViewById(R.id.report_type_month);
		
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						b2.setChecked(false);
						b3.setChecked(false);
						planListLayout.setVisibility(View.VISIBLE);
						planWriteView.setVisibility(View.GONE);
						// Clearing pageData and resetting pageNum makes the next fetch start from
						// page 1, since UpdateThread copies every row accumulated in pageData.
						pageData.getList().clear(); 
						planSummaryList.clear();
						pageNum = 1;
						planType = 1;
						shareType=1;
						initData();//加载数据
						// The write form is inflated into planLayout on the first call only.
						initView();//建立Adapter并赋值
					}
				});
				b2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						b1.setChecked(false);
						b3.setChecked(false);
						planListLayout.setVisibility(View.VISIBLE);
						planWriteView.setVisibility(View.GONE);
						pageData.getList().clear(); 
						// planSummaryList is not cleared here; the rows that UpdateThread builds
						// replace it on the main thread.
						reportIds.clear();
						pageNum = 1;
						planType = 1;
						shareType=2;
						initData();//加载数据
						initView();//建立Adapter并赋值
					}				
				});
				b3.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						b1.setChecked(false);
						b2.setChecked(false);
						planListLayout.setVisibility(View.GONE);
						planWriteView.setVisibility(View.VISIBLE);
						summaryWrite = new SummaryWrite(activity,handler,planWriteView);
					}				
				});
				
			// The thread started here only posts its result, and the posted code runs on the main
			// thread after onCreate returns. By then initView has set the adapter that the posted
			// code notifies.
			initData();//加载数据
	}
	
	@Override
	public void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		this.getThread().start();
	}
	
	@Override
	public void initView() {
		super.initView();
		planLayout = (LinearLayout)findViewById(R.id.plan_layout);
		planListLayout = (RelativeLayout)findViewById(R.id.plan_list_layout);
		if (planWriteView == null) {
			planWriteView = LayoutInflater.from(this).inflate(R.layout.plan_write, null);
			planLayout.addView(planWriteView);
		}
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}
	
	/**
	 * Maps type codes 10 to 15 to display labels; for example, 11 gives "月总结". Any other code
	 * yields an empty string.
	 */
	private String getTypeString(int typeId){
		String str="";
		if(typeId==10){
			str="周总结";
		}else if(typeId==11){
			str="月总结";
		}else if(typeId==12){
			str="季总结";
		}else if(typeId==13){
			str="年总结";
		}else if(typeId==14){
			str="半年总结";
		}else if(typeId==15){
			str="年度总结";
		}
		return str;
	}
	
	/**
	 * Rows are read straight from planSummaryList, which is changed only on the main thread, so
	 * getCount and getView see the same list.
	 */
	class ListAdapter extends BaseAdapter {
		Report report;
		@Override
		public int getCount() {
			return planSummaryList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the PlanSummary at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row and ignores convertView, so no recycled view carries
			// a previous row's click listener.
			View itemView = inflater.inflate(R.layout.plan_summary_item, null);
			
			TextView txt_title=(TextView)itemView.findViewById(R.id.plan_summary_title);
			TextView txt_type=(TextView)itemView.findViewById(R.id.plan_summary_type);
			TextView txt_dep=(TextView)itemView.findViewById(R.id.plan_summary_dep);
			
			// planSummary is final, so the click listener captures this row's entry;
			// PlanSummaryDetail receives its id as the long extra "id".
			final PlanSummary planSummary = planSummaryList.get(position);
			txt_title.setText(planSummary.getTitle());
			txt_type.setText(getTypeString(planSummary.getType()));
			txt_dep.setText(planSummary.getDepartment());
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long id = planSummary.getId();
					Utils.showLog("AAA", "ID:"+id);
					Intent intent = new Intent(SummaryActivity.this, PlanSummaryDetail.class);
					intent.putExtra("id",id);
					startActivity(intent);
				}
			});
	
			return itemView;
		}
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	/**
	 * Runs off the UI thread and builds the rows for planSummaryList from everything accumulated
	 * in pageData; the list itself is replaced on the UI thread.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run(){
			final List<PlanSummary> rows = new ArrayList<PlanSummary>();
			// The service result is appended to pageData rather than replacing it, so later pages
			// add to the rows already fetched.
			pageData.addPageData(service.getPageData(0, 20,pageNum, planType, shareType, 127));
			int size = pageData.getList().size();
			Utils.showLog("ttt", "总结size:"+size);
			for(int i = 0;i<size;i++){
				// Every entry is cast to PlanSummary; an entry of any other type would throw
				// ClassCastException and end this thread before anything is posted.
				PlanSummary planSummary = (PlanSummary)(pageData.getList().get(i));
				rows.add(planSummary);
			}	
			// Handing the rows over through handler.post keeps every change to planSummaryList on
			// the thread that draws the list.
			handler.post(new Runnable() {
				@Override
				public void run() {
					planSummaryList.clear();
					planSummaryList.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
			// Message 0 is handled only after the list is filled. The progress dialog is dismissed
			// afterwards.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}
	
}
