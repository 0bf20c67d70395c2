/*
 * Base for list screens that load paged data on a worker thread and show a load-more footer. A
 * subclass sets its layout, calls initView, then calls initData, which starts the Thread returned
 * by getThread. That thread posts to handler. A what 0 message merges the result into list or
 * pageData, rebuilds the per-row maps and refreshes adapter. ScrollListener calls option once the
 * last row is in view, and the footer it shows raises pageNum and calls initData again.
 */
package com.selritia.oa_school.activity.common;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity基类
 */
public abstract class BaseActivity extends ListActivity {
	/**
	 * 定义一些常用的变量
	 */
	protected Activity activity;
	protected ListView lv;
	protected BaseAdapter adapter;
	protected ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	protected PageData pageData = new PageData();
	protected UpdateHandler handler = new UpdateHandler();
    
	/**
	 * Page to fetch next; starts at Global.pageNum and goes up by one on each load-more click
	 * wired in option, before the reload.
	 */
	protected int pageNum = Global.pageNum;
	
	/**
	 * Per-row flags keyed by list index; initMap sets every current index to false after each what
	 * 0 message.
	 */
	protected Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	/**
	 * Per-row values keyed by list index; initBgMap replaces it with a 0 for every row whenever
	 * new data arrives.
	 */
	protected Map<Integer, Integer> bgMap;//是否为第一次使用bg的map
	
	/**
	 * 初始化界面布局
	 */
	protected void initView(){
		// Falls back to this activity's own resources so the divider lookup below works before any
		// theme has been stored.
		if(Global.themeResources == null){
			Global.themeResources = getResources();
		}
		ActivityOperate.getAppManager().addActivity(this);//添加Activity
		lv = getListView();
		lv.setDivider(Global.themeResources.getDrawable(Global.themeResources.getIdentifier("divider", Global.DRAWABLE, Global.pkgName)));
		lv.setOnScrollListener(new ScrollListener()); //滚动监听事件
		// The footer exists only when the layout includes this container; otherwise loadMoreText
		// stays null and option does nothing.
		linearLayout = (LinearLayout)findViewById(R.id.include_global_listitem_loadmore);
		if(linearLayout != null){
			initListLoadMoreDataView();
		}
		registerBoradcastReceiver();
	}
	/**
	 * 显示加载提示并启动数据加载线程
	 */
	protected void initData(){
		// activity must be assigned by the subclass; while it is null the thread starts with no
		// progress dialog.
		if(activity != null){
			Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		}
		// getThread must hand back a new Thread on every call, because initData runs again for
		// each load-more click and a started Thread cannot be started twice.
		getThread().start();
	}
	/**
	 * 数据加载,供子类实现
	 */
	protected abstract Thread getThread();
	/**
	 * 初始化map
	 */
	protected void initMap(){
		for(int i=0; i<list.size(); i++){
			map.put(i, false);
		}
	}
	/**
	 * 初始化bgMap,为第一次使用bg道背景设置
	 */
	protected void initBgMap(){
		// Built fresh each time, so it holds exactly list.size() entries, keys 0 to size minus
		// one.
		bgMap = new HashMap<Integer, Integer>();
		for(int i=0; i<list.size(); i++){
			bgMap.put(i, 0);
		}
	}
	/**
	 * 滚动事件
	 */
	protected class ScrollListener implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("traa", "pageData:size()base:"+pageData.getList().size()+"------All:"+pageData.getRecordCount());
				// Example: 20 rows loaded of 45 recorded gives flag false, and the load-more text
				// is shown; 45 of 45 gives flag true, and only the go-to-first button stays
				// usable.
				if(pageData.getList().size() <= pageData.getRecordCount()){//判断数据是否全部加载完毕
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						Log.i("traa", "come in");
						boolean flag = false;
						if(pageData.getList().size() == pageData.getRecordCount()){//数据已全部加载
							flag = true;
						}else{
							flag = false;
						}
						option(flag);//调用选择点击的方法
					}
				}
				break;
			default:
				break;
			}
		}
	}
	private LinearLayout linearLayout;
	private TextView loadMoreText;
	private Button goToFirst;
	private RelativeLayout relativeLayout = null;
	/**
	 * 添加上拉datalistview的布局
	 */
	private void initListLoadMoreDataView() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// Inflated once and reused; removeAllViews below stops repeated calls from stacking copies
		// inside the container.
		if(relativeLayout == null){
			relativeLayout = (RelativeLayout) inflater.inflate(R.layout.global_listitem_loadmore_item, null);
		}
		loadMoreText = (TextView) relativeLayout.findViewById(R.id.txt_loadmore);
		goToFirst = (Button) relativeLayout.findViewById(R.id.btn_gotofrist);
		
		linearLayout.removeAllViews();
		linearLayout.addView(relativeLayout);
		// These first listeners reload without changing pageNum; option replaces both once the
		// list has been scrolled to its end.
		loadMoreText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		goToFirst.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				lv.setSelection(0);
			}
		});
	}

	/**
	 * 选择点击的方法
	 * @param flag
	 */
	private void option(boolean flag){
		if(loadMoreText != null && relativeLayout != null){
			linearLayout.setVisibility(View.VISIBLE);
			if(flag == true){//全部加载，就将加载提示按钮隐藏
				loadMoreText.setVisibility(View.GONE);
				loadMoreText.setClickable(false);
			}else{
				loadMoreText.setVisibility(View.VISIBLE);
				loadMoreText.setClickable(true);
			}
			relativeLayout.setVisibility(View.VISIBLE);
			// pageNum is raised before initData so the loading thread asks for the following page
			// rather than the same one.
			loadMoreText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pageNum++;
					initData();
				}
			});
			goToFirst.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Setting the same adapter again returns the list to its first row, and the
					// footer stays hidden until the next scroll to the end.
					lv.setAdapter(adapter);
					relativeLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 刷新列表
	 */
	public class UpdateHandler extends Handler {
		protected UpdateHandler() {}
		@Override
		public void handleMessage(Message msg) {
			// what 0 means new data, so the maps are rebuilt to the new row count and the footer
			// is hidden before the redraw. what 1 only redraws the current rows, and any other
			// value is ignored.
			switch (msg.what) {
				case 0:
					// A loading thread may hand its result in msg.obj: the rows that replace list,
					// or a page that is added to pageData. Either changes here, before the notify.
					if(msg.obj instanceof PageData){
						pageData.addPageData((PageData) msg.obj);
					}else if(msg.obj != null){
						list.clear();
						list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					}
					initMap();
					initBgMap();
					if(relativeLayout != null){
						relativeLayout.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();  
					break;
				case 1:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}
//============广播接收==========================
	private final String ACTION_NAME = "refresh_data";
	
	/**
	 * Called from initView; routes broadcasts whose action is refresh_data to mBroadcastReceiver.
	 */
	public void registerBoradcastReceiver() {
		Log.d("relogin", "注册了广播接收");
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();  
	        Log.d("relogin", "广播接收程序执行了");
	        if(action.equals(ACTION_NAME)){  
	        }   
	      }        
	};
}
