/*
 * Lists pending dispatches from DispatchService.getPendingList with a custom adapter that shows
 * title, apply time, a priority label and icon, and an attachment marker. onResume resets to page
 * one and clears pageData before the inherited initData reloads. The list therefore refreshes each
 * time the screen returns, including after the detail screen it opens. A worker thread checks each
 * loaded item's attachment list to set its attachment flag, and each tap lowers a count stored in
 * SharedPreferences under "newNum".
 */
package com.selritia.oa_school.activity.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

public class DispatchPendingActivity extends BaseActivity {

	private static final int RESULT_UPDATE = 110;
	/**
	 * Request code of the detail screen launched from onListItemClick.
	 */
	private static final int DETAIL = 233;

	List<Dispatch> list = new ArrayList<Dispatch>();
	DispatchService service = new DispatchService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_pending);
		activity = this;
		// initAppContext runs after setContentView because initTheme finds a view in the layout.
		// No data is loaded here, because onResume always follows onCreate and loads it.
		initAppContext();
		// The preferences file and key are read once here. msgNum then holds the count in memory,
		// and onListItemClick writes each change back through editor.
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing pageData here makes each reload start from an empty list at page one.
		pageNum = 1;
		pageData.getList().clear();
		initData();
	}

	private Resources themeResources = null;

	private String pkgName = "";
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}
	
	private void initTheme(){
		if (themeResources == null)
			themeResources = getResources();
		findViewById(R.id.dispatch_pending).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Every click lowers the stored badge count, including repeat opens of the same item,
		// but not below zero.
		if (msgNum > 0) {
			msgNum--;
		}
		editor.putInt("newNum", msgNum);
		// commit writes synchronously, so the stored count is updated before the detail screen
		// starts.
		editor.commit();
		Intent intent = new Intent();
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch", (Dispatch) dispatch);
		// The transact type travels as its own extra, alongside the whole Dispatch.
		intent.putExtra("transactType", dispatch.getTransactType());
		intent.setClass(this, DispatchTransactTab.class);
		startActivityForResult(intent, DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onResume reloads the list on return, including when the detail screen reports a change.
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	
	
	class ListAdapter extends BaseAdapter {

		/**
		 * Counts and items are read straight from pageData, so the adapter reflects whatever
		 * pageData holds when the list is next drawn.
		 */
		public int getCount() {
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the attachment
			// and type icons start from their layout defaults and are only set when they apply.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					DispatchPendingActivity.this).inflate(
					R.layout.dispatch_pending_item, null);
			TextView title = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_title);
			TextView userName = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_user);
			TextView view = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_time);
			TextView typeText = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_type_text);
			ImageView typeIcon = (ImageView) ll
					.findViewById(R.id.dispatch_pending_item_type_icon);
			ImageView iv = (ImageView) ll.findViewById(R.id.img_icon);
			Dispatch dispatch = (Dispatch) pageData.getList().get(position);
			title.setText(dispatch.getDispatchName());
			view.setText(dispatch.getApplyTime());
			// Reads the flag set by UpdateThread; items without attachments keep the layout's
			// visibility for this icon.
			if (dispatch.isAttachment()) {
				iv.setVisibility(View.VISIBLE);
			}

			// Priority 0 sets only its label; priorities 1, 2 and 3 each set a label and the fire
			// icon; any other value leaves both views as inflated.
			if (dispatch.getPriority() == 0) {
				typeText.setText("普通");
			} else if (dispatch.getPriority() == 1) {
				typeText.setText("急件");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			} else if (dispatch.getPriority() == 2) {
				typeText.setText("加急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			} else if (dispatch.getPriority() == 3) {
				typeText.setText("特急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			}
			return ll;
		}

	}

	protected class UpdateThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread and fetches the page numbered pageNum, using the global
			// page size.
			PageData page = service.getPendingList(Global.pageSize,
					pageNum);
			// all combines what is already loaded with the new page, so attachment flags are set
			// on every item, not just on the new ones.
			PageData all = new PageData();
			all.addPageData(pageData);
			all.addPageData(page);
			list.clear();
			// pageData is never set to null, so this branch does not run.
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				mListAttachment.clear();
				// Makes one getAttachmentList call per item, so 20 loaded items mean 20 extra
				// service calls; an empty result marks the item as having no attachment.
				for (int i = 0; i < all.getList().size(); i++) {
					Dispatch dispatch = (Dispatch) all.getList().get(i);
					PageData pd = new PageData();
					pd.addPageData(service.getAttachmentList(dispatch
							.getDispatchId()));
					if (pd.getList().isEmpty()) {
						dispatch.setAttachment(false);
					} else {
						dispatch.setAttachment(true);
					}
				}
				// Only the new page goes to the inherited handler as message 0; the progress
				// dialog is dismissed afterwards.
				handler.obtainMessage(0, page).sendToTarget();
				Util.dismissDialogProgress();
			}
		}
	}

	/**
	 * Opened in onCreate; editor writes back the badge count that msgNum tracks.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private int msgNum = 0;
	private ArrayList<Integer> mListAttachment = new ArrayList<Integer>();
}
