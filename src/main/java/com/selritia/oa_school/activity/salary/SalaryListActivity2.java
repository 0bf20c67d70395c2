/*
 * Shows one month of salary at a time as an item/amount table, where page 1 is the newest month
 * and higher page numbers go further back. Each button calls load with a neighbouring page. load
 * fetches that page on a worker thread and posts the result, tagged with the requested page, to
 * handler. handler runs on the main thread, and only there are pageNum and the table updated.
 * Because pageNum changes only after a non-empty result, a failed or empty request leaves the
 * current month on screen, and navigation continues from it.
 */
package com.selritia.oa_school.activity.salary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.salary.Content;
import com.selritia.oa_school.datamodel.salary.Salary;
import com.selritia.oa_school.service.salary.SalaryService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 我的工资：每页一个月（第1页为最近一月），以项目/金额表显示，上月、下月翻页
 */
public class SalaryListActivity2 extends Activity {
	private SalaryService service;
	private TextView salary_title;
	private TableLayout salary_table;
	/**
	 * Starts at 1 and is changed only by handler after a successful load; the button guards keep
	 * every requested page at 1 or above.
	 */
	private int pageNum = 1; // 当前显示的月份（页）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.salarys2);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		service = new SalaryService(this);
		salary_title = (TextView) findViewById(R.id.salary_title);
		salary_table = (TableLayout) findViewById(R.id.salary_table);
		findViewById(R.id.last_month_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The older month is the next page up, so page 2 becomes a request for page 3.
				load(pageNum + 1);
			}
		});
		findViewById(R.id.next_month_bt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Page 1 is already the newest month, so there is nothing newer to request.
				if (pageNum <= 1) {
					Utils.showToast(SalaryListActivity2.this, "已是最近一个月");
				} else {
					load(pageNum - 1);
				}
			}
		});
		load(pageNum);
	}

	/**
	 * 读取第page页（一个月）的工资
	 */
	private void load(final int page) {
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				PageData data = service.getSalaryList2(1, page);
				// arg1 carries the requested page, so the handler knows which page the data
				// belongs to while pageNum still holds the old value.
				Message msg = handler.obtainMessage(0, page, 0, data);
				handler.sendMessage(msg);
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PageData data = (PageData) msg.obj;
			if (data == null) {
				Utils.showToast(SalaryListActivity2.this, "加载数据失败");
			} else if (data.getList().isEmpty() || data.getList().get(0) == null) {
				// An empty first page means there is no salary data at all. An empty later page
				// only means there is no older month, so the shown month is kept.
				if (msg.arg1 == 1) {
					salary_title.setText("暂无工资数据");
				} else {
					Utils.showToast(SalaryListActivity2.this, "没有上月的工资数据");
				}
			} else {
				pageNum = msg.arg1;
				show((Salary) data.getList().get(0));
			}
		}
	};

	/**
	 * 一个月的工资表：标题为发放时间，下面每项一行
	 */
	private void show(Salary salary) {
		salary_title.setText(salary.getPutOutTime());
		// Drops the previous month's rows; without it, each page turn would append to the old
		// table.
		salary_table.removeAllViews();
		for (Content c : salary.getContentList()) {
			// Inflating against salary_table with attach set to false gives the row table layout
			// params; the row is then added explicitly below.
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_row_item, salary_table, false);
			((TextView) row.findViewById(R.id.salary_content_sign)).setText(c.getName());
			((TextView) row.findViewById(R.id.salary_content_value)).setText(c.getValue());
			salary_table.addView(row);
		}
	}
}
