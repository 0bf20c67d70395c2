/*
 * Lists sent messages, one row per Message in the inherited pageData list, and opens a detail
 * screen when a row is tapped. onCreate sets the layout, builds the top bar and the themed
 * background, installs ListAdapter and then calls initData. UpdateThread, which getThread
 * supplies, fetches a page from MessageService using Global.pageSize and pageNum and posts the
 * PageData to the inherited handler. ListAdapter reads pageData on every call, so the rows follow
 * whatever list that field holds when the list redraws.
 */
package com.selritia.oa_school.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

/***
 * 已经发送短信列表
 */
public class MessageSendListActivity extends BaseActivity {

	/**
	 * 消息服务
	 */
	MessageService messageService = new MessageService(this);
	LayoutInflater inflater;// 加载信息条目布局对象
	ImageView img_state;// 消息状态
	TextView content;// 消息内容
	TextView userName;// 收件人
	TextView time;// 消息发送时间

	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * 重写onCreate
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		this.setContentView(R.layout.message_send_waitlist);
		activity = this;
		// This must run after setContentView, because initTheme looks up the message_send_list
		// view from that layout.
		initAppContext();
		initView();
		initData();
	}

	/**
	 * 重写initView()
	 */
	protected void initView() {
		super.initView();
		// The adapter keeps no copy of the data; it reads pageData each time the list asks.
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * 适配列表数据
	 */
	class ListAdapter extends BaseAdapter {

		public int getCount() {
			// The row count is the size of the current page list; a page of 20 messages gives 20
			// rows.
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched on first use and kept in the field for later rows.
			if (inflater == null)
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row view is reused; only a missing one is inflated from the item layout.
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.message_receivelist_item, null);
			// The child views are looked up on every call, because a recycled row may have shown
			// any position.
			img_state = (ImageView) convertView
					.findViewById(R.id.message_state_img);
			content = (TextView) convertView
					.findViewById(R.id.message_item_content);
			userName = (TextView) convertView
					.findViewById(R.id.message_send_user);
			time = (TextView) convertView
					.findViewById(R.id.message_receive_time);
			TextView tv_state = (TextView) convertView
					.findViewById(R.id.txt_msg_state);
			// position indexes straight into pageData's list, so it must stay below getCount().
			Message message = (Message) pageData.getList().get(position);
			String tmpState = message.getState();
			tv_state.setText(tmpState);
			content.setText(message.getMessageContent());
			userName.setText(message.getReceiverName());
			time.setText(message.getSendTime());
			return convertView;
		}

	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The top bar uses noticeBindData when the configured district name equals "四川", otherwise
		// bindData.
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();
		initTheme();
	}

	private void initTheme() {
		// The activity's own resources are used when Global supplies none, so the lookup below has
		// something to resolve against.
		if (themeResources == null) {
			themeResources = getResources();
		}

		// The background is the drawable named "bg" of type Global.DRAWABLE in package pkgName.
		findViewById(R.id.message_send_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}

	/**
	 * 重写onListItemClick 处理列表点击事件，打开短信的详细界面
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		// The tapped row's Message is read at the same position the adapter used and passed to
		// MessageRecvActivity under the key "message".
		message = (Message) pageData.getList().get(position);
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setClass(activity, MessageRecvActivity.class);
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 更新数据线程
	 */
	class UpdateThread extends Thread {

		public void run() {
			// The third argument here is 1, where the wait-list screen passes 0.
			PageData pd = messageService.getMessageList(Global.pageSize,
					pageNum, 1);
			// The PageData goes to the handler as message what 0 instead of touching views from
			// this background thread.
			handler.obtainMessage(0, pd).sendToTarget();
			Util.dismissDialogProgress();
		}

	}
}
