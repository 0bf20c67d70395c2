/*
 * Runs instant chat in one activity with two layouts: a contact list with unread counts and a
 * conversation with one contact. current decides which is shown: null means the list. Contacts are
 * fetched from the server once in onCreate. Messages and read state live in a local database that
 * is written by the polling ImTimerTask and by SendThread. A broadcast on ACTION_MESSAGE makes the
 * screen recount unread messages and reload an open conversation. Background threads report
 * through the handler, which is the only place contacts are added and the send field is cleared.
 */
package com.selritia.oa_school.activity.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.system.ImTimerTask;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.db.im.ImDbControler;
import com.selritia.oa_school.service.im.ImService;
import com.selritia.oa_school.service.system.ImTimerService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 即时聊天：联系人列表（带未读提示），选中联系人后进入与其对话的界面（聊天记录、发送）
 */
public class ImListActivity extends Activity {
	/** ImTimerTask 收到新消息后发出的广播 */
	public static final String ACTION_MESSAGE = "com.selritia.oa_school.activity.im.message";
	/** 轮询新消息的间隔（毫秒） */
	private static final long POLL_TIME = 10000;

	private Activity activity = this;
	private ImService service = new ImService(activity);
	private ImDbControler dbctrl;
	private List<Im> contacts = new ArrayList<Im>();
	private Map<Integer, Integer> unread = new HashMap<Integer, Integer>();// 联系人id -> 未读条数
	private List<Im> records = new ArrayList<Im>();
	private Im current;// 正在对话的联系人，为null时显示联系人列表
	private ContactAdapter contactAdapter = new ContactAdapter();
	private TalkAdapter talkAdapter = new TalkAdapter();
	private EditText talkEdit;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 联系人已加载，1 加载失败，2 发送成功，3 发送失败
			switch (msg.what) {
			case 0:
				// Contacts are appended rather than replaced because they load once per activity.
				// Unread counts are computed straight away so the badges appear with the names.
				contacts.addAll((List<Im>) msg.obj);
				refreshTips();
				break;
			case 1:
				Utils.showToast(activity, "获取联系人失败，请重试");
				break;
			case 2:
				talkEdit.setText("");
				// The conversation is reloaded from the local database, which SendThread wrote
				// before posting this message, so the sent text appears in the history.
				loadTalk();
				break;
			case 3:
				Utils.showToast(activity, "发送失败，请重试");
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 新消息已由ImTimerTask存入本地数据库
			refreshTips();
			// With a conversation open, the new message is shown and its stored flag is updated by
			// loadTalk right away.
			if (current != null) {
				loadTalk();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		dbctrl = new ImDbControler(this);
		showList();
		// The receiver is registered before polling starts, so broadcasts from the first poll
		// reach it. onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter(ACTION_MESSAGE));
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new ListThread().start();
		// 开始轮询新消息，由TopBar主页按钮、退出与注销停止
		new ImTimerTask(new ImTimerService(activity)).startTask(activity, POLL_TIME, dbctrl);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 对话界面按返回键回到联系人列表
		if (keyCode == KeyEvent.KEYCODE_BACK && current != null) {
			showList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 联系人列表 */
	private void showList() {
		// Clearing current first tells the receiver and the back key that the list is what is
		// showing.
		current = null;
		setContentView(R.layout.im_user_list);
		new TopBar(activity).bindData();
		ListView lv = (ListView) findViewById(android.R.id.list);
		// The same adapter objects are reused across layout switches, so contacts and counts
		// survive going back and forth; only the views are rebuilt.
		lv.setAdapter(contactAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into contacts because ContactAdapter rows follow that
				// list.
				openTalk(contacts.get(position));
			}
		});
		refreshTips();
	}

	/** 与一个联系人的对话 */
	private void openTalk(Im contact) {
		current = contact;
		setContentView(R.layout.im_talk);
		new TopBar(activity).bindData();
		((TextView) findViewById(R.id.tv_im_user)).setText(contact.getReceiverName());
		((ListView) findViewById(R.id.im_talk_histroy)).setAdapter(talkAdapter);
		talkEdit = (EditText) findViewById(R.id.et_im_talk);
		findViewById(R.id.btn_im_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is refused; otherwise the text is sent untrimmed.
				if ("".equals(talkEdit.getText().toString().trim())) {
					Utils.showToast(activity, "请输入内容");
					return;
				}
				// The recipient id is read from current at click time. The text field is cleared
				// only after a successful send, in the handler.
				new SendThread(current.getReceiverId(), talkEdit.getText().toString()).start();
			}
		});
		loadTalk();
	}

	/** 从本地数据库读出与当前联系人的聊天记录，并标记为已读 */
	private void loadTalk() {
		// Requires current to be set. A null result from the database leaves an empty history
		// instead of failing.
		records.clear();
		List<Im> list = new ImDbControler(activity).getRecord(UserInfo.userId, current.getReceiverId());
		if (list != null) {
			records.addAll(list);
		}
		// This runs on every reload, including reloads triggered by the broadcast, so this
		// contact's stored count is updated whenever the conversation is shown.
		dbctrl.update(UserInfo.userId, current.getReceiverId(), 0);
		talkAdapter.notifyDataSetChanged();
	}

	/** 各联系人的未读条数 */
	private void refreshTips() {
		// Counts are rebuilt from scratch, with one database query per contact.
		unread.clear();
		for (Im contact : contacts) {
			List<Im> list = new ImDbControler(activity).getUnRead(UserInfo.userId, contact.getReceiverId());
			unread.put(contact.getReceiverId(), list == null ? 0 : list.size());
		}
		contactAdapter.notifyDataSetChanged();
	}

	class ContactAdapter extends BaseAdapter {
		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.im_user_list_item, null);
			Im contact = contacts.get(position);
			((TextView) view.findViewById(R.id.tv_im_name)).setText(contact.getReceiverName());
			((TextView) view.findViewById(R.id.tv_im_dept)).setText(contact.getDept() + " " + contact.getPosition());
			Integer num = unread.get(contact.getReceiverId());
			((TextView) view.findViewById(R.id.tv_im_notice)).setText(num == null || num == 0 ? "" : num + "条新消息");
			return view;
		}
	}

	class TalkAdapter extends BaseAdapter {
		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Im record = records.get(position);
			View view;
			// 自己发出的消息以自己的名字记录，显示在右侧
			if (UserInfo.userName.equals(record.getReceiverName())) {
				// This branch works because SendThread stores sent messages under
				// UserInfo.userName. Time and content are lists, and only their first element is
				// shown.
				view = LayoutInflater.from(activity).inflate(R.layout.im_talk_item_2, null);
				((TextView) view.findViewById(R.id.tv_im_name_2)).setText(record.getReceiverName());
				((TextView) view.findViewById(R.id.tv_im_time_2)).setText(record.getTime().get(0));
				((TextView) view.findViewById(R.id.tv_im_content_2)).setText(record.getContent().get(0));
			} else {
				view = LayoutInflater.from(activity).inflate(R.layout.im_talk_item, null);
				((TextView) view.findViewById(R.id.tv_im_name)).setText(record.getReceiverName());
				((TextView) view.findViewById(R.id.tv_im_time)).setText(record.getTime().get(0));
				((TextView) view.findViewById(R.id.tv_im_content)).setText(record.getContent().get(0));
			}
			return view;
		}
	}

	/** 获取联系人 */
	class ListThread extends Thread {
		public void run() {
			// Only one page of contacts is fetched, sized by Global.pageSize and Global.pageNum.
			PageData pageData = service.getImList(Global.pageSize, Global.pageNum);
			if (pageData != null) {
				handler.sendMessage(handler.obtainMessage(0, pageData.getList()));
			} else {
				handler.sendEmptyMessage(1);
			}
			// The progress dialog opened in onCreate is dismissed after either outcome.
			Util.dismissDialogProgress();
		}
	}

	/** 发送消息，成功后存入本地聊天记录 */
	class SendThread extends Thread {
		private int recvId;
		private String content;

		SendThread(int recvId, String content) {
			this.recvId = recvId;
			this.content = content;
		}

		public void run() {
			// The timestamp is made on the device, and the same string goes to both the server and
			// the local record.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if (service.sendTalk(recvId, content, time)) {
				// Only a successful send is stored locally, under the sender's own name so
				// TalkAdapter places it on the right. The final 0 is the same flag value that
				// loadTalk writes.
				dbctrl.insert(UserInfo.userName, UserInfo.userId, recvId, content, time, 0);
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}
}
