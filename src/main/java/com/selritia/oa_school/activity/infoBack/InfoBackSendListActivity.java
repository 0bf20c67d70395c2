/*
 * Lists the info-back items the user has sent, one page at a time, and opens InfoBackDetailTab for
 * a tapped item. UpdateThread asks InfoBackService for page pageNum of Global.pageSize items and
 * adds it to the inherited pageData. It then builds one map per item and hands the rows to the
 * inherited handler as message 0. A tap looks the item up in pageData by the same position and
 * passes its id as "infoback_id".
 */
package com.selritia.oa_school.activity.infoBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.service.infoBack.InfoBackService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoBackSendListActivity extends BaseActivity {
	InfoBackService service = new InfoBackService(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.infobacks);
		activity = this;
		// 加载TopBar
		TopBar topBar = new TopBar(activity);
		topBar.bindData();
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Only topic, state and sendTime are bound to views; the "id" key each row carries is not
		// shown.
		adapter = new SimpleAdapter(this, list, R.layout.infoback_send_item, new String[] { "topic", "state",
				"sendTime" }, new int[] { R.id.tv_infoback_send_topic, R.id.tv_infoback_send_state,
				R.id.tv_infoback_send_senderTime });
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are built from pageData in list order, so the clicked position indexes the same
		// item.
		InfoBack infoback = (InfoBack) pageData.getList().get(position);
		// 将id传到详情界面
		// 传递信息id
		Intent intent = new Intent(InfoBackSendListActivity.this, InfoBackDetailTab.class);
		
		intent.putExtra("infoback_id", infoback.getInfoBackId());
		startActivity(intent);
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	protected class UpdateThread extends Thread {
		
		@Override
		public void run() {
			pageData.addPageData(service.getSendList(Global.pageSize, pageNum));
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// The loop covers all of pageData.getList(), not only the page just fetched, and the
			// rows sent reflect that whole list.
			for (int i = 0; i < pageData.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				InfoBack n = (InfoBack) pageData.getList().get(i);
				map.put("id", String.valueOf(n.getInfoBackId()));
				map.put("topic", n.getTopic());
				map.put("state", n.getState());
				map.put("sendTime", n.getSendTime());
				rows.add(map);
			}
			
			// 发送更新列表信息
			handler.obtainMessage(0, rows).sendToTarget();
			Util.dismissDialogProgress();
		}
	}
}
