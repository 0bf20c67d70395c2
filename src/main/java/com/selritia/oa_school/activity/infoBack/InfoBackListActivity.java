/*
 * Lists feedback messages page by page on top of the inherited BaseActivity paging fields, and
 * keeps an unread count in shared preferences under "newNum". UpdateThread, handed out by
 * getThread, appends each page to pageData and turns every loaded message into a row map for the
 * SimpleAdapter. A tap looks up the message by position, lowers and saves the count, then opens
 * InfoBackDetailTab with the message id and type.
 */
package com.selritia.oa_school.activity.infoBack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.service.infoBack.InfoBackService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoBackListActivity extends BaseActivity{
	InfoBackService service=new InfoBackService(this);
	private int msgNum=0;
	private PageData pageData2=new PageData();
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infobacks);
		activity=this;
		TopBar topBar=new TopBar(activity);
		topBar.bindData();
		prefs=getSharedPreferences("com.selritia.oa.widget.ringsetting",Context.MODE_PRIVATE);
		editor=prefs.edit();
		// The stored unread count is read once here; clicks lower and save it.
		msgNum=prefs.getInt("newNum", 0);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initView(){
		super.initView();
		// The adapter binds keys to view ids in matching order; the "id" key stored in each row is
		// not shown.
		adapter=new SimpleAdapter(this, list, R.layout.infoback_item, new String[]{"topic","senderName","type","sendTime","replyNum"}, new int[]{R.id.tv_infoback_topic,R.id.tv_infoback_senderName,R.id.tv_infoback_type,R.id.tv_infoback_senderTime,R.id.reply_num});
		this.setListAdapter(adapter);
	}

	@Override
	protected Thread getThread(){
		return new UpdateThread();
	}
	//数据获取线程
	protected class UpdateThread extends Thread{
		public void run(){
			// The new page is appended to all pages loaded so far, and rows are rebuilt for every
			// message, not just the new page.
			pageData.addPageData(service.getInfoBackList(Global.pageSize, pageNum));
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for(int i=0;i<pageData.getList().size();i++){
				HashMap<String ,String> map=new HashMap<String, String>();
				InfoBack infoback=(InfoBack)pageData.getList().get(i);
				map.put("id", String.valueOf(infoback.getInfoBackId()));
				map.put("topic", infoback.getTopic());
				map.put("senderName", infoback.getSenderName());
				map.put("replyNum", "");//回复的条数
				// Type 0 is labelled personal; any other value is labelled department.
				if(infoback.getType()==0){
					map.put("type", "个人");
				}else{
					map.put("type", "部门");
				}
				map.put("sendTime", infoback.getSendTime());
				rows.add(map);
			}
			// The complete row list goes to the inherited handler as message 0.
			handler.obtainMessage(0, rows).sendToTarget();
			Util.dismissDialogProgress();
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes pageData directly, which works because the rows are built in the same
		// order.
		InfoBack infoback=(InfoBack)pageData.getList().get(position);
		// Only the first open of a message lowers the count, and never below zero.
		if(!infoback.isRead() && msgNum>0){
			msgNum--;
		}
		infoback.setRead(true);
		// The count is written back on every click, even when it did not change.
		editor.putInt("newNum", msgNum);
		editor.commit();
		Intent intent=new Intent(this,InfoBackDetailTab.class);
		intent.putExtra("infoback_id", infoback.getInfoBackId());
		intent.putExtra("infoback_type", infoback.getType());
		startActivity(intent);
	}

}
