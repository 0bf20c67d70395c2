/*
 * Lists received messages page by page: each page is fetched on a worker thread, and the
 * accumulated Message objects are turned into string maps for a BaseAdapter. It uses fields
 * inherited from BaseActivity. pageData holds the Message objects and list holds the display rows
 * in the same order, so one row position indexes both. Two radio buttons change the message type
 * sent to the service and restart from page 1. Opening a row starts the detail activity and lowers
 * an unread counter kept in shared preferences.
 */
package com.selritia.oa_school.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.service.message.MessageService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageRecvListActivity extends BaseActivity {
		
	CheckBox checkBox;
		ImageView img_state;
		TextView userName;
		TextView content;
		TextView time;
		MessageService messageService=new MessageService(this);
		LayoutInflater inflater;
		private RadioButton b1, b2;
		private ImageView moreAction;
		private LinearLayout delSeleted;
		private boolean visible = false;
		private SharedPreferences prefs;
		private SharedPreferences.Editor editor;
		/**
		 * Unread count kept in shared preferences under "newNum"; each row click lowers it by one,
		 * but not below zero.
		 */
		private int msgNum=0;
		private Resources themeResources = null;
		private String pkgName = "";
		/**
		 * Message type passed to getMessageList: 2 for the first button, 3 for the second; it
		 * starts at 2.
		 */
		private int type=2;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ActivityOperate.getAppManager().addActivity(this);
			setContentView(R.layout.message_recvlist);
			activity=this;
			initAppContext();
			// The counter is read once here; row clicks change it in memory and write it back with
			// commit.
			prefs = getSharedPreferences(
					"com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
			this.editor = prefs.edit();
			msgNum=prefs.getInt("newNum",0);
			initButton();
			initView();
			initData();
		}
		

		
		private void initButton() {
			this.b1 = (RadioButton) findViewById(R.id.report_type_day);
			this.b2 = (RadioButton) findViewById(R.id.report_type_week);

			this.b1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each click unchecks the other button by hand. Both handlers then clear both
					// collections and reset pageNum to 1, so the new type starts from an empty
					// first page.
					MessageRecvListActivity.this.b2.setChecked(false);
					type=2;

					pageData.getList().clear();
					list.clear();
					pageNum = 1;
					initData();
					initView();
				}
			});
			this.b2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MessageRecvListActivity.this.b1.setChecked(false);
					type=3;
					
					pageData.getList().clear();
					list.clear();
					pageNum = 1;
					initData();
					initView();
				}
			});

		}

		/**
		 * 初始化视图的控件
		 */
		@Override
		protected void initView() {
			
				super.initView();
				// A new adapter is set after every reload, replacing the previous one.
				adapter = new ListAdapter();
				setListAdapter(adapter);		
		}
		
		private void initAppContext() {
			themeResources = Global.themeResources;
			pkgName = Global.pkgName;
			TopBar topbar = new TopBar(this,themeResources,pkgName);
			if(Global.districtName.equals("四川")){
				topbar.noticeBindData();
			}else{
				topbar.bindData();
				}
			initTheme();
		}

		private void initTheme() {
			if (themeResources == null) {
				themeResources = getResources();
			}
			this.findViewById(R.id.message_rec_list).setBackgroundDrawable(
					this.themeResources.getDrawable(this.themeResources
							.getIdentifier("bg", Global.DRAWABLE, pkgName)));
		}
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			Message message = new Message();
			// The position indexes pageData, whose order matches the rows built in UpdateThread.
			message = (Message) pageData.getList().get(position);

			Intent intent = new Intent();
			intent.putExtra("message", message);
			intent.setClass(activity, MessageRecvActivity.class);
			startActivity(intent);
		}
		
		class ListAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				// Only a null convertView is inflated, since a reused view keeps its children. The
				// view fields below belong to the activity and are overwritten for each row.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.message_receivelist_item, null);
				}

				img_state = (ImageView) convertView
						.findViewById(R.id.message_state_img);
				checkBox = (CheckBox) convertView
						.findViewById(R.id.message_checkbox);
				content = (TextView) convertView
						.findViewById(R.id.message_item_content);
				userName = (TextView) convertView
						.findViewById(R.id.message_send_user);
				time = (TextView) convertView
						.findViewById(R.id.message_receive_time);
				
				
				TextView tv_state = (TextView) convertView
						.findViewById(R.id.txt_msg_state);
				String tmpState = (String) list.get(position).get("state");
				tv_state.setText(tmpState);
				
				
				content.setText(list.get(position).get("content"));
				userName.setText(list.get(position).get("name"));
				time.setText(list.get(position).get("time"));
				// Both tags hold the current position. Listeners on a recycled view then read the
				// row it now shows, not the one it was created for.
				checkBox.setTag(position);
				convertView.setTag(position);

				// Each bind replaces the previous listener; it records the check as "1" or "0"
				// under "isCheck" in the row's map.
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int p = Integer.parseInt(buttonView.getTag().toString());
						if (isChecked) {
							list.get(p).put("isCheck", "1");
						} else {
							list.get(p).put("isCheck", "0");
						}
					}
				});

				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Message message = new Message();
						int p = Integer.parseInt(v.getTag().toString());
						message = (Message) pageData.getList().get(p);
						// From 3 a click stores 2; from 0 it stores 0 again.
						if (msgNum > 0) {
							msgNum=msgNum-1;
						}
						editor.putInt("newNum", msgNum);
		    			editor.commit();
						Intent intent = new Intent();
						intent.putExtra("message", message);
						intent.setClass(activity, MessageRecvActivity.class);
						startActivity(intent);
					}
				});
				return convertView;
			}
		};

		class UpdateThread extends Thread {

			@Override
			public void run() {
				
				// Runs off the UI thread. The new page is appended to pageData, then rows are
				// rebuilt from the whole accumulated list, so with a page size of 20 the second
				// page yields 40 rows.
				PageData pageData1 = messageService.getMessageList(Global.pageSize, pageNum, type);
				pageData.addPageData(pageData1);
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					if (pageData != null) {
						for (int i = 0; i < pageData.getList().size(); i++) {
							Message message = (Message) pageData.getList().get(i);
							HashMap<String, String> messageMap = new HashMap<String, String>();
							String name="";
							if(message.getSenderName() == null || message.getSenderName().equals("")){
								name= message.getSenderPhone();
							}else{
								name= message.getSenderName();		
							}
							messageMap.put("name", name);
							messageMap.put("state", message.getState());
							messageMap.put("time", message.getSendTime());
							messageMap.put("content", message.getMessageContent());
							// Every rebuilt row starts with isCheck "0".
							messageMap.put("isCheck", "0");
							rows.add(messageMap);
						}
						// Rows go to the inherited handler as message 0 instead of being written
						// to list from this thread.
						handler.obtainMessage(0, rows).sendToTarget();
					}
					Util.dismissDialogProgress();
			}
		}

		@Override
		protected Thread getThread() {
			return new UpdateThread();
		}
		
}
