/*
 * Shows a paged list of plan and summary records and a form for writing a new one, switched by
 * three radio buttons. initData shows a progress dialog and starts a fresh UpdateThread. That
 * thread adds a page from PlanSummaryService to the inherited pageData, copies every entry it
 * holds, and posts them to the handler, which replaces planSummaryList and refreshes ListAdapter.
 * Tapping a row opens PlanSummaryDetail with the record's id. Department and attachment choices
 * held in the static Variable class are pushed into the current PlanWrite form in onResume.
 */
package com.selritia.oa_school.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class PlanActivity extends BaseActivity {

	/**
	 * Reassigned in onCreate, onResume and initData; used as the context for the progress dialog
	 * and for each PlanWrite.
	 */
	private Activity activity = this;

	private RadioButton b1;
	private RadioButton b2;
	private RadioButton b3;

	/**
	 * planListLayout and planWriteView are shown alternately: the first two buttons show the list,
	 * the third shows the form.
	 */
	private LinearLayout planLayout;
	private RelativeLayout planListLayout;
	private View planWriteView;
	private PlanWrite planWrite;

	private ArrayList<String> reportIds = new ArrayList<String>();
	// 计划和总结数据
	private List<PlanSummary> planSummaryList = new ArrayList<PlanSummary>();

	// 总结服务类
	private PlanSummaryService service = new PlanSummaryService();

	/**
	 * Handed to each PlanWrite; its handleMessage acts on no message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Both are sent to getPageData; planType stays 0, and shareType is 1 or 2 depending on the
	 * list button, starting at 1 to match the first button.
	 */
	private int planType = 0;
	private int shareType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_page);
		ActivityOperate.getAppManager().addActivity(this);
		this.activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();

		// initButton also starts the first load through initData; initView then installs the
		// adapter that the loaded rows refresh.
		initButton();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.activity = this;
		if (planWrite != null) {
			// Each push happens only when Variable holds something, such as after returning from a
			// department or attachment picker.
			if (Variable.departmentList.size() > 0) {
				planWrite.setDepValue();
			}
			if (Variable.fileNum > 0) {
				planWrite.setAttVaule();
			}
		}
	}

	private void initButton() {
		b1 = (RadioButton) findViewById(R.id.report_type_day);
		b2 = (RadioButton) findViewById(R.id.report_type_week);
		b3 = (RadioButton) findViewById(R.id.report_type_month);

		// Clears the rows gathered so far and resets pageNum to 1, so the reload fetches page 1 of
		// the shareType 1 list instead of adding to the previous one.
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				b2.setChecked(false);
				b3.setChecked(false);
				planListLayout.setVisibility(View.VISIBLE);
				planWriteView.setVisibility(View.GONE);
				pageData.getList().clear();
				planSummaryList.clear();
				pageNum = 1;
				planType = 0;
				shareType = 1;
				initData();
				initView();
			}
		});
		// Same reset as the first button, but it loads the shareType 2 list.
		b2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b3.setChecked(false);
				planListLayout.setVisibility(View.VISIBLE);
				planWriteView.setVisibility(View.GONE);

				pageData.getList().clear();
				reportIds.clear();
				pageNum = 1;
				planType = 0;
				shareType = 2;
				initData();
				initView();
			}
		});
		b3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				b1.setChecked(false);
				b2.setChecked(false);
				planListLayout.setVisibility(View.GONE);
				planWriteView.setVisibility(View.VISIBLE);
				// A new form replaces any earlier one on each click, so onResume fills only the
				// latest.
				planWrite = new PlanWrite(activity, mHandler, planWriteView);
			}
		});
		initData();
	}

	@Override
	public void initData() {
		activity = this;
		if (activity != null) {
			// The dialog is dismissed at the end of UpdateThread.run.
			Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		}
		// getThread gives a new thread on each call, because a Thread can be started only once.
		getThread().start();
	}

	/**
	 * Each call installs a new adapter. The plan_write view is inflated and added to planLayout
	 * on the first call only, so a tab switch keeps the one view and its visibility.
	 */
	public void initView() {
		super.initView();
		planLayout = (LinearLayout) findViewById(R.id.plan_layout);
		planListLayout = (RelativeLayout) findViewById(R.id.plan_list_layout);
		if (planWriteView == null) {
			planWriteView = LayoutInflater.from(this).inflate(R.layout.plan_write,
					null);
			planLayout.addView(planWriteView);
		}
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * Maps type ids 0 to 5 to fixed labels; any other id yields an empty string and a blank type
	 * cell.
	 */
	private String getTypeString(int typeId) {
		String str = "";
		if (typeId == 0) {
			str = "周计划";
		} else if (typeId == 1) {
			str = "月计划";
		} else if (typeId == 2) {
			str = "季计划";
		} else if (typeId == 3) {
			str = "年计划";
		} else if (typeId == 4) {
			str = "学期计划";
		} else if (typeId == 5) {
			str = "年度计划";
		}
		return str;
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		public void run() {
			final List<PlanSummary> rows = new ArrayList<PlanSummary>();
			// rows then copies every entry in pageData's list, so a page that adds nothing leaves
			// the shown list as it was.
			pageData.addPageData(service.getPageData(0, 20,
					pageNum, planType, shareType, 127));
			int size = pageData.getList().size();
			for (int i = 0; i < size; i++) {
				PlanSummary planSummary = (PlanSummary) pageData.getList()
						.get(i);
				rows.add(planSummary);
			}
			// The rows are built on this worker thread; the list is replaced and the adapter
			// notified on the UI thread, before the empty message is handled.
			handler.post(new Runnable() {
				public void run() {
					planSummaryList.clear();
					planSummaryList.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
			// This is sent and the dialog dismissed from the worker thread, without waiting for
			// the posted list update to run.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	class ListAdapter extends BaseAdapter {
		Report report;

		public int getCount() {
			return planSummaryList.size();
		}

		/**
		 * Returns the position, not the PlanSummary; rows are read straight from planSummaryList.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on each call; convertView is not reused.
			View itemView = inflater.inflate(R.layout.plan_summary_item, null);
			TextView txt_title = (TextView) itemView
					.findViewById(R.id.plan_summary_title);
			TextView txt_type = (TextView) itemView
					.findViewById(R.id.plan_summary_type);
			TextView txt_dep = (TextView) itemView
					.findViewById(R.id.plan_summary_dep);
			final PlanSummary planSummary = planSummaryList.get(position);
			txt_title.setText(planSummary.getTitle());
			txt_type.setText(getTypeString(planSummary.getType()));
			txt_dep.setText(planSummary.getDepartment());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id travels as a long extra under the key "id".
					long id = planSummary.getId();
					Intent intent = new Intent(PlanActivity.this,
							PlanSummaryDetail.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			return itemView;
		}
	}
}
