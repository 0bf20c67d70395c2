/*
 * Shows a list of search results and, for the tapped row, opens the handling screen. onCreate sets
 * up the theme and top bar, then installs ListAdapter, which draws its rows from the pageData list
 * inherited from BaseActivity. UpdateThread fetches the next page on a background thread. It then
 * looks up the attachments of every loaded item to set that item's attachment flag, hands the new
 * page to the inherited handler and closes the progress dialog. RecallThread and WarnHandler pair
 * a recall call on a worker with a success or failure toast on the main thread.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;

/**
 * 
 * 功能：收文查询界面，继承BaseActivity
 * 
 */
public class DispatchSearchActivity extends BaseActivity {
	
	/**
	 * Bound to this activity; the worker threads use it for the search, the attachment lookups and
	 * the recall.
	 */
	DispatchService service = new DispatchService(DispatchSearchActivity.this);
	
	/**
	 * Created while the activity is constructed on the main thread, so its toasts run there even
	 * when RecallThread sends the messages.
	 */
	WarnHandler wHandler = new WarnHandler();
	
	private Resources themeResources = null;
	
	private String pkgName = "";
	/**
	 * Positions in the merged list whose item has at least one attachment; UpdateThread clears and
	 * rebuilds it on every run.
	 */
	private ArrayList<Integer> mListAttachment = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_search);
		// The inherited activity field must be set before initAppContext and before any toast that
		// uses it.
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
		TopBar topbar = new TopBar(DispatchSearchActivity.this,
				themeResources, pkgName);
		// When the district name equals "四川", the top bar uses noticeBindData; a null
		// Global.districtName would throw here.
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
		// Falls back to the app's own resources when Global has no theme resources; pkgName still
		// comes from Global.
		if (themeResources == null) {
			themeResources = getResources();
		}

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
		// The position indexes the same list that ListAdapter draws, so row N opens item N.
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("search", "search");
		// The Dispatch travels as a serializable extra under "dispatch"; the attachment and
		// process screens read it back with getSerializableExtra.
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactTab.class);
		startActivity(intent);
	}
	
	/**
	 * 获取线程
	 */
	@Override
	protected Thread getThread() {
		// A new instance on every call, because a Java Thread can be started only once.
		return new UpdateThread();
	}

	/**
	 * WarnHandler内部类
	 */
	class WarnHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			// Code 0 means the recall succeeded and 1 means it failed; any other code shows
			// nothing.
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
			// Runs on the worker thread; a null Boolean from recall would throw when unboxed.
			Boolean result = service.recall(id);
			if (result) {
				Dispatch item = (Dispatch) pageData.getList().get(position);
				item.setIsRecall(false);
				// Code 0 goes to the inherited handler as well as to wHandler, so the list is
				// refreshed along with the toast.
				handler.sendEmptyMessage(0);
				wHandler.sendEmptyMessage(0);				
			} else {
				wHandler.sendEmptyMessage(1);
			}
			// Reached on both paths, so the dialog closes whether the recall succeeds or fails.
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

			// Returns the position as an Integer, not the Dispatch; callers read pageData
			// directly.
			return index;
		}

		@Override
		public long getItemId(int index) {

			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (view == null) {
				// Recycled rows have their attachment and priority icons reset for each item below.
				view = inflater.inflate(R.layout.dispatch_search_item, null);
			}

			TextView title = (TextView) view.findViewById(R.id.dispatch_search_item_title);
			TextView userName = (TextView) view.findViewById(R.id.dispatch_search_item_user);
			TextView date = (TextView) view.findViewById(R.id.dispatch_search_item_time);
			TextView state = (TextView) view.findViewById(R.id.dispatch_search_item_state);
			TextView priority = (TextView) view.findViewById(R.id.dispatch_search_item_type_text);
			ImageView iv = (ImageView) view.findViewById(R.id.img_icon);
			ImageView icon = (ImageView) view.findViewById(R.id.dispatch_search_item_type_icon);

			Dispatch item = (Dispatch) pageData.getList().get(index);
			userName.setText(item.getTransactor());
			priority.setText(item.getPriorityStr());
			state.setText(item.getState());
			// Keeps the first 11 characters of the apply time; a null or shorter value throws.
			date.setText(item.getApplyTime().substring(0, 11));
			title.setText(item.getDispatchName());
			if(item.isAttachment()){
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
			// A non-zero priority shows the fire icon; clearing the drawable for priority 0 stops
			// a recycled row from keeping an earlier icon.
			if(item.getPriority()!=0){
				icon.setImageResource(R.drawable.dispatch_fire);
			} else {
				icon.setImageDrawable(null);
			}
			return view;
		}
	}
	
	class UpdateThread extends Thread {

		@Override
		public void run() {
			// The page size is fixed at 20 here, while pageNum is inherited.
			PageData page = service.getSearchList(20, pageNum);
			// Merges the rows already loaded with the new page, so every row gets its attachment
			// flag checked; for example, 20 loaded plus 20 new means 40 lookups.
			PageData all = new PageData();
			all.addPageData(pageData);
			all.addPageData(page);
			// Writes the whole merged list as JSON to OALog.txt once per load.
			Util.saveLogToSD("OALog.txt", JSON.toJSONString(all));
			// pageData is never set to null, so this branch does not run.
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				mListAttachment.clear();
				// Makes one getAttachmentList call per item, one after another, on this thread.
				for (int i = 0; i < all.getList().size(); i++) {
					Dispatch dispatch=(Dispatch) all.getList().get(i);
					PageData pd = new PageData();
					pd.addPageData(service.getAttachmentList(dispatch.getDispatchId()));
					// The result is wrapped in a new PageData before the check; an empty list sets
					// the flag to false.
					if(pd.getList().isEmpty()){
						dispatch.setAttachment(false);
					}else {
						mListAttachment.add(i);
						dispatch.setAttachment(true); 						
					}			
				}
				// Only the new page travels in the message, not the merged list.
				handler.obtainMessage(0, page).sendToTarget();
				Util.dismissDialogProgress();
			}
		}
	}

}
