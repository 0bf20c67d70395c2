/*
 * Lists dispatch items returned by DispatchService.getApplyList(1), showing each item's type name,
 * and opens DispatchApplyContentActivity for the tapped item. BaseActivity provides the list,
 * adapter, pageData, handler and the loading flow started by initData. This class supplies the row
 * binding, the theme and the worker thread returned from getThread.
 */
package com.selritia.oa_school.activity.dispatch;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchApplyActivity extends BaseActivity {
	DispatchService dispatchService = new DispatchService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dispatch_apply);
		activity = this;
		initAppContext();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		// Each row shows its "name" value in the item's text view; UpdateThread fills rows under
		// that key.
		super.initView();
		// 绑定adapter
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_apply_item, new String[] { "name" },
				new int[] { R.id.dispatch_apply_item_name });

		setListAdapter(adapter);
	}

	private Resources themeResources = null;
	private String pkgName = "";

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		// The top bar binding depends on Global.districtName. initTheme is called from here, after
		// setContentView, because it looks up a view in the layout.
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		if (themeResources == null)
			themeResources = getResources();
		findViewById(R.id.dispatch_apply).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// The position indexes pageData directly, which matches because UpdateThread builds one
		// row per pageData entry, in the same order.
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch", (Dispatch) dispatch);
		intent.setClass(activity, DispatchApplyContentActivity.class);
		// Request code 11 tags results coming back from the content screen.
		startActivityForResult(intent, 11);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Only page 1 is requested; all of pageData, not just this page, is then turned into
			// rows.
			pageData.addPageData(dispatchService.getApplyList(1));
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", ((Dispatch) pageData.getList().get(i))
							.getTypeName());
					rows.add(map);
				}
				// The rows go to the inherited handler as message 0. The progress dialog is
				// dismissed afterwards, whether or not rows were sent.
				handler.obtainMessage(0, rows).sendToTarget();
			}
			Util.dismissDialogProgress();
		}
	}
}
