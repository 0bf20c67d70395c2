/*
 * Lists supervised documents as raw maps and lets the user urge or finish each one from its row.
 * After the theme and top bar are set up, ListAdapter draws each map from the inherited pageData
 * list and binds two click areas. Each click parses the row's id and state, calls DispatchService
 * on a new worker thread and reports back on the UI thread through runOnUiThread. A successful
 * finish also removes the row and refreshes the list. UpdateThread loads a page of Global.pageSize
 * entries for the inherited handler, and tapping a row builds a minimal Dispatch from the map for
 * the handling screen.
 */
package com.selritia.oa_school.activity.dispatch;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.HashMap;

/**
 * 
 * 功能：督办界面，继承BaseActivity
 * 
 */
public class DispatchSuperviseActivity extends BaseActivity {
	
	DispatchService service = new DispatchService(DispatchSuperviseActivity.this);
	
	WarnHandler wHandler = new WarnHandler();
	
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * The id and state parsed from the last clicked row, -1 until the first click; every urge or
	 * finish click overwrites them.
	 */
	private long dispatchId=-1;
	private int state=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_supervise);
		activity = this;
		initAppContext();
		initView();
		initData();
	}

	/**
	 * 初始化方法
	 */
	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * 初始化主题
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(DispatchSuperviseActivity.this,
				themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	/**
	 * 初始化资源
	 */
	private void initTheme() {
		if (themeResources == null) {
			themeResources = getResources();
		}

		// Applies the background to the view whose id is dispatch_search, the same id the search
		// screen uses.
		findViewById(R.id.dispatch_search).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}

	/**
	 * 跳转到公文办理界面，方法重写
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) pageData.getList().get(position);
		Dispatch dispatch=new Dispatch();
		// The ""+ concatenation turns a missing id into the text "null", which parseLong rejects
		// with a NumberFormatException.
		dispatch.setDispatchId(Long.parseLong(""+item.get("id")));
		// A missing title becomes the text "null".
		dispatch.setDispatchName(""+item.get("title"));
		intent.putExtra("search", "search");
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactTab.class);
		startActivity(intent);
	}
	
	/**
	 * 获取线程
	 */
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * WarnHandler内部类
	 */
	class WarnHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, "撤销成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(activity, "撤销失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 撤销方法
	 */
	class RecallThread extends Thread {
		Long id;
		int position;
		public RecallThread(Long id, int position) {
			this.id = id;
			this.position = position;
		}
		
		@Override
		public void run () {
			// Runs on the worker thread; a null Boolean from recall would throw when unboxed, and
			// code 0 or 1 picks the toast in WarnHandler.
			Boolean result = service.recall(id);
			if (result) {
				Dispatch item = (Dispatch) pageData.getList().get(position);
				item.setIsRecall(false);
				handler.sendEmptyMessage(0);
				wHandler.sendEmptyMessage(0);				
			} else {
				wHandler.sendEmptyMessage(1);
			}
			Util.dismissDialogProgress();
		}
	}


	/**
	 * ListAdapter内部类
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return pageData.getList().size();
		}

		@Override
		public Object getItem(int index) {

			return index;
		}

		@Override
		public long getItemId(int index) {

			return index;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflates a new view on every call and ignores the recycled one, so each row's
			// listeners are bound to the map at its current position.
			view = inflater.inflate(R.layout.supervise_item, null);

			TextView title = (TextView) view.findViewById(R.id._title);
			TextView userName = (TextView) view.findViewById(R.id._transactor_name);
			TextView urge = (TextView) view.findViewById(R.id._urge);
			TextView finish = (TextView) view.findViewById(R.id._finish);
			LinearLayout urgeLayout = (LinearLayout) view.findViewById(R.id._urge_layout);
			LinearLayout finishLayout = (LinearLayout) view.findViewById(R.id._finish_layout);

			@SuppressWarnings("unchecked")
			final HashMap<String, Object> hashMap = (HashMap<String, Object>) pageData.getList().get(position);
			userName.setText(""+hashMap.get("transactorName"));
			title.setText(""+hashMap.get("title"));
			// 催办
			urgeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// String.valueOf accepts a Long, Integer or String value alike; for example, a
					// stored 15 becomes "15" and then 15L.
					dispatchId=Long.parseLong(String.valueOf(hashMap.get("id")));
					state=Integer.parseInt(String.valueOf(hashMap.get("state")));
					// Copied into locals, so a later click cannot change the values this worker
					// sends.
					final long id = dispatchId;
					final int st = state;
					// The network call runs on a worker thread, and 1 means success.
					new Thread() {
						public void run() {
							final int result = service.urge(id, st);
							runOnUiThread(new Runnable() {
								public void run() {
									if (result == 1) {
										Utils.showToast(activity, "催办成功");
									} else {
										Utils.showToast(activity, "催办失败");
									}
								}
							});
						}
					}.start();
				}
			});
			// 办结
			finishLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dispatchId=Long.parseLong(String.valueOf(hashMap.get("id")));
					state=Integer.parseInt(String.valueOf(hashMap.get("state")));
					final long id = dispatchId;
					final int st = state;
					// Same pattern as urging: the network call runs on the worker thread and the
					// result is handled on the UI thread, where 1 means success.
					new Thread() {
						public void run() {
							final int result = service.finish(id, st);
							runOnUiThread(new Runnable() {
								public void run() {
									if (result == 1) {
										Utils.showToast(activity, "成功");
										// The row's own entry is removed, wherever it stands now.
										pageData.getList().remove(hashMap);
										adapter.notifyDataSetChanged();
									} else {
										Utils.showToast(activity, "失败");
									}
								}
							});
						}
					}.start();
				}
			});
			return view;
		}
	}
	
	class UpdateThread extends Thread {

		@Override
		public void run() {
			// The page size comes from Global and pageNum is inherited.
			PageData page = service.getSupersiveList(Global.pageSize,
					pageNum, 2045);
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				handler.obtainMessage(0, page).sendToTarget();
				Util.dismissDialogProgress();
			}
		}
	}

}
