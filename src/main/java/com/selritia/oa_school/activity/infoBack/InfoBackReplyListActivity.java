/*
 * Lists the replies to one info-back item and lets the user post a new one. UpdateThread reloads
 * the replies through InfoBackService into the inherited pageData, then copies them into infobacks
 * inside a Runnable posted to the inherited handler; ListAdapter reads that list. The send button
 * starts sendThread. It rejects blank text with code 102 or calls sendReply with the checkbox's
 * open flag. It then forwards the result code to ResultHandler, and on result 1 it starts
 * UpdateThread again and clears the input through mHandler.
 */
package com.selritia.oa_school.activity.infoBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.ResultHandler;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.service.infoBack.InfoBackService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息回复
 */
public class InfoBackReplyListActivity extends BaseActivity {
	private TextView nameText;
	private TextView timeText;
	private TextView contentText;
	private CheckBox cb;
	private EditText edit;
	private Button summit;
	private TextView currentUserText;
	private ProgressDialog mProgressDialog;
	private ResultHandler mResultHandler;
	private Button refresh;
	private long infobackId;
	InfoBackService infoBackService = new InfoBackService(this);
	/**
	 * Written only inside the Runnable that UpdateThread posts, and read by ListAdapter for its
	 * count and rows.
	 */
	List<InfoBack> infobacks = new ArrayList<InfoBack>();
	private String content = "";
	/**
	 * Mirrors the checkbox, which starts checked, and is sent with every reply as the open flag.
	 */
	private boolean isOpen = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoback_reply_list);
		ActivityOperate.getAppManager().addActivity(this);
		TopBar t = new TopBar(this);
		t.bindData();
		activity = this;
		// The value is -1 when the extra is absent; the same id is used both to load the replies
		// and to send a new one.
		infobackId = getIntent().getLongExtra("infoback_id", -1);
		mResultHandler = new ResultHandler(activity);
		initData();
		initView();
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}
	
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infobacks.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the InfoBack at that position.
			return arg0;
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each call inflates a new row and repoints the nameText, timeText and contentText
			// fields, so those fields hold the row drawn last.
			LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			view = infalter.inflate(R.layout.infoback_reply_list_item, null);
			nameText = (TextView) view.findViewById(R.id.infoback_reply_name);
			timeText = (TextView) view.findViewById(R.id.infoback_reply_time);
			contentText = (TextView) view.findViewById(R.id.info_back_reply_content);
			InfoBack b = infobacks.get(arg0);
			nameText.setText(b.getSenderName());
			timeText.setText(b.getSendTime());
			contentText.setText(b.getContent());
			return view;
		}
	}
	
	private void init() {
		cb = (CheckBox) findViewById(R.id.info_reply_checkbox);
		edit = (EditText) findViewById(R.id.et_infoback_talk);
		summit = (Button) findViewById(R.id.btn_infoback_send);
		cb.setChecked(isOpen);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isOpen = true;
				} else {
					isOpen = false;
				}
			}
		});
		summit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 显示进度对话框.
				Util.showDialogProgress(activity, "请稍侯", "正在发送中...");
				// 开始发送回复
				new sendThread().start();
			}
		});
	}
	
	class UpdateThread extends Thread {
		
		@Override
		public void run() {
			// pageData is emptied first and the local copy is replaced whole, so each refresh
			// replaces the reply list instead of appending to it.
			final List<InfoBack> rows = new ArrayList<InfoBack>();
			pageData.getList().clear();
			pageData.addPageData(infoBackService.getInfoBackReplyList(infobackId));
			List l = pageData.getList();
			for (int i = 0; i < l.size(); i++) {
				rows.add((InfoBack) l.get(i));
			}
			// The rows are swapped into the list on the main thread together with the redraw;
			// message 0 then runs the base handler's refresh.
			handler.post(new Runnable() {
				@Override
				public void run() {
					infobacks.clear();
					infobacks.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
			handler.sendEmptyMessage(0);
			// 关闭等待进度框
			Util.dismissDialogProgress();
		}
	}
	
	class sendThread extends Thread {
		
		@Override
		public void run() {
			content = edit.getText().toString();
			// Text made only of whitespace counts as empty: message 102 shows a prompt and nothing
			// is sent.
			if (content.trim().equals("")) {
				mHandler.sendEmptyMessage(102);
				// 关闭等待进度框
				Util.dismissDialogProgress();
			} else {
				// 将回复内容发送给服务器
				int result = infoBackService.sendReply(infobackId, isOpen, content);
				// 关闭等待进度框
				Util.dismissDialogProgress();
				// 发送信息接口调用情况
				mResultHandler.mResultHandler.sendEmptyMessage(result);
				// Result 1 is treated as success: a new UpdateThread reloads the list and message
				// 1 empties the input box.
				if (result == 1) {
					new UpdateThread().start();
					mHandler.sendEmptyMessage(1);
				}
			}
			
		}
	}
	
	/**
	 * Separate from the inherited handler; it acts only on the send outcomes 1 and 102.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				edit.setText("");
				break;
			case 102:
				Utils.showToast(activity, "请输入内容");
				break;
			
			default:
				break;
			}
		}
	};
}
