/*
 * Lists messages fetched from MessageService, one row per Message in the inherited pageData list,
 * and opens MessageRecvActivity for the tapped row. onCreate sets the layout, binds the top bar
 * and background, installs ListAdapter, then calls initData. UpdateThread, returned by getThread,
 * asks for a page with 0 as the third argument and posts the PageData to the inherited handler.
 * The adapter reads pageData on each call, so redraws show whatever that field holds.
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

public class MessageSendWaitListActivity extends BaseActivity {
	/**
	 * 消息服务
	 */
	MessageService messageService = new MessageService(this);
	LayoutInflater inflater;
	ImageView img_state;
	TextView content;
	TextView userName;
	TextView time;
	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * 重写onCreate
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 建立无标题视图
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		// 构建布局视图
		this.setContentView(R.layout.message_send_waitlist);
		activity = this;
		// initAppContext calls findViewById, so it has to follow setContentView.
		initAppContext();
		initView();
		initData();// 添加信息
	}

	/**
	 * 重写initView()
	 */
	protected void initView() {
		super.initView();
		// Installed before any data is loaded; getCount simply reflects pageData's list whenever
		// the list redraws.
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * 适配列表数据
	 */
	class ListAdapter extends BaseAdapter {

		public int getCount() {
			// One row per Message in the current page; an empty page shows no rows.
			return pageData.getList().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is obtained once and cached in the field.
			if (inflater == null)
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused; only a missing one is inflated.
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.message_receivelist_item, null);

			// 各个控件的初始化和赋值
			img_state = (ImageView) convertView
					.findViewById(R.id.message_state_img);
			// The lookups repeat per call because a reused row may have held another position.
			content = (TextView) convertView
					.findViewById(R.id.message_item_content);
			userName = (TextView) convertView
					.findViewById(R.id.message_send_user);
			time = (TextView) convertView
					.findViewById(R.id.message_receive_time);
			TextView tv_state = (TextView) convertView
					.findViewById(R.id.txt_msg_state);

			// The row's data is read by position from pageData, which must hold at least
			// position+1 entries.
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
		// noticeBindData is used only when Global.districtName equals "四川"; any other district
		// uses bindData.
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();
		initTheme();
	}

	private void initTheme() {
		// When Global.themeResources is null, the activity's own resources resolve the "bg"
		// drawable.
		if (themeResources == null) {
			themeResources = getResources();
		}

		findViewById(R.id.message_send_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}

	/**
	 * 重写listItem的点击事件
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Message message = new Message();
		// The Message at the tapped position goes in the Intent under "message" for
		// MessageRecvActivity.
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
			PageData pd = messageService.getMessageList(Global.pageSize,
					pageNum, 0);
			// Posting to the handler as message what 0 keeps view changes off this background
			// thread.
			handler.obtainMessage(0, pd).sendToTarget();
			Util.dismissDialogProgress();
		}

	}
}
