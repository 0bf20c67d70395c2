/*
 * Lists schedules between an optional start date and end date. Tapping either date field opens a
 * date picker that writes yyyy-MM-dd into that field, each reset button blanks one field, and the
 * search button clears the paging and calls initData. getThread builds a ListThread from the
 * current text of both fields. The thread passes one page from ScheduleService to the inherited
 * pageData through addPageData, copies pageData's list into a typed list, and gives that list to
 * the adapter on the handler's thread. Tapping a row opens the schedule content screen for a
 * result, and a returned delete flag removes that row from both lists.
 */
package com.selritia.oa_school.activity.schedule;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.service.schedule.ScheduleService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程列表：按开始、结束日期（为空则不限）查询日程，点击一项查看详细
 */
public class Schedule4ListActivity extends BaseActivity {
	private ScheduleService service = new ScheduleService(this); // 日程业务类
	/**
	 * The adapter reads only this list. It must hold the same items in the same order as
	 * pageData's list so that onActivityResult removes the same index from both.
	 */
	private List<Schedule> scheduleList = new ArrayList<Schedule>(); // 日程集合
	private TextView tv_startDate, tv_endDate; // 查询开始、结束日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_view2);
		// 顶部工具栏
		TopBar topbar = new TopBar(this, 2);
		topbar.bindData2();
		activity = this;
		// initViews comes first because getThread reads the two date fields and would fail on null
		// fields if a load started before them.
		initViews();
		initView();
		initData();
	}

	public void initViews() {
		tv_startDate = (TextView) findViewById(R.id.tv_schedule_view_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_schedule_view_endDate);
		tv_startDate.setOnClickListener(listener);
		tv_endDate.setOnClickListener(listener);
		findViewById(R.id.schedule_btn_reset_begin).setOnClickListener(listener);
		findViewById(R.id.schedule_btn_reset_end).setOnClickListener(listener);
		findViewById(R.id.sed_search_bt).setOnClickListener(listener);
	}

	@Override
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * 点击监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_schedule_view_startDate:
			// Both date fields take one path, and the tapped view is passed on so the chosen date
			// lands in that field.
			case R.id.tv_schedule_view_endDate:
				pickDate((TextView) v);
				break;
			case R.id.schedule_btn_reset_begin:
				// Clearing a field only changes its text; the list is not reloaded until search is
				// tapped.
				tv_startDate.setText("");
				break;
			case R.id.schedule_btn_reset_end:
				tv_endDate.setText("");
				break;
			case R.id.sed_search_bt:
				// 重新从第一页查询
				pageNum = Global.pageNum;
				pageData.getList().clear();
				scheduleList.clear();
				adapter.notifyDataSetChanged();
				initData();
				break;
			default:
				break;
			}
		}
	};

	// 选择日期，格式 yyyy-MM-dd
	public void pickDate(final TextView tv) {
		// The picker opens on today's date, not on the date already in the field.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1: monthOfYear 0 and dayOfMonth 7 give the
				// month and day parts 01 and 07.
				tv.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1,
						dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected Thread getThread() {
		// A blank field is sent as an empty string.
		return new ListThread(tv_startDate.getText().toString(), tv_endDate
				.getText().toString());
	}

	/**
	 * 读取日程列表线程
	 */
	class ListThread extends Thread {
		private String begin, end;

		public ListThread(String begin, String end) {
			this.begin = begin;
			this.end = end;
		}

		@Override
		public void run() {
			pageData.addPageData(service.getScheduleList(Global.pageSize,
					pageNum, begin, end));
			// The copy is made on the worker thread, but scheduleList is replaced only inside the
			// posted Runnable, so the swap and notifyDataSetChanged happen together on the
			// handler's thread.
			final List<Schedule> list = new ArrayList<Schedule>();
			for (Object o : pageData.getList()) {
				list.add((Schedule) o);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					scheduleList = list;
					adapter.notifyDataSetChanged();
				}
			});
			// Message 0 is sent after the post, so it is queued after the list swap.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 日程内容页删除后以列表位置作为 resultCode 返回
		if (data != null && data.getBooleanExtra("delete", false)) {
			// resultCode is the row index, so deleting the third row returns 2. Index 2 is then
			// removed from both lists and the record count drops by one.
			pageData.getList().remove(resultCode);
			pageData.setRecordCount(pageData.getRecordCount() - 1);
			scheduleList.remove(resultCode);
			adapter.notifyDataSetChanged();
		}
	}

	// 日程列表Adapter
	class ListAdapter extends BaseAdapter {

		public int getCount() {
			return scheduleList.size();
		}

		public Object getItem(int position) {
			return scheduleList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.schedule_item, null);
			final Schedule schedule = scheduleList.get(position);
			((TextView) itemView.findViewById(R.id.tv_schedule_item_topic))
					.setText(schedule.getTheme());
			// 开始、结束时间为 "yyyy-MM-dd HH:mm:ss"
			String[] start = schedule.getStartTime().split(" ");
			((TextView) itemView.findViewById(R.id.tv_schedule_item_time))
					.setText(start[0]);
			((TextView) itemView.findViewById(R.id.tv_schedule_start_time))
					.setText(start.length > 1 ? start[1] : "");
			((TextView) itemView.findViewById(R.id.tv_schedule_end_time))
					.setText("至 " + schedule.getEndTime());
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Schedule4ListActivity.this,
							ScheduleContentActivity.class);
					intent.putExtra("sc_id", schedule.getId());
					// The position goes out so that the content screen can send it back as the
					// resultCode that onActivityResult removes; the request code is 1.
					intent.putExtra("position", position);
					startActivityForResult(intent, 1);
				}
			});
			return itemView;
		}
	}
}
