/*
 * Forwards a dispatch to other users with an optional opinion. Receivers are picked in
 * UserSelectActivity and come back through the shared Variable.userList, which onResume turns into
 * the receiver text. The send button shows a progress dialog and starts sendThread, which calls
 * the dispatch service off the main thread and reports back through handler. Reset and cancel
 * clear the receiver text and, like onDestroy, call UserSelectActivity.initUser().
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class DispatchTranspondActivity extends Activity {

	private Button btReset, btSummit, btCancle;
	private CheckBox cb;
	private TextView tv_user_select;
	private EditText opinionEdit;

	private Activity activity = this;
	private DispatchService service = new DispatchService(this);
	private long dispatchId = -1;
	
	

	/**
	 * Message codes: 100 means no receiver was chosen, 1 is a successful send and closes the page,
	 * and 103 is a failed send; any other service result is dropped without a message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Utils.showToast(activity, "请选择接收人");
				break;

			case 1:
				Utils.showToast(activity, "发送成功");
				DispatchTranspondActivity.this.finish();
				break;
				
			case 103:
				Utils.showToast(activity, "发送失败");
				break;

			default:
				break;
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dispatch_transpond_receiver:
				Utils.startActivity(DispatchTranspondActivity.this,
						UserSelectActivity.class);
				break;
			case R.id.dispatch_transpond_reset:
				tv_user_select.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.dispatch_transpond_send:
				Util.showDialogProgress(activity, "请稍候", "正在发送中...");
				new sendThread().start();
				break;
			case R.id.dispatch_transpond_cancel:
				tv_user_select.setText("");
				UserSelectActivity.initUser();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 转办是否发送消息
	 */
	private boolean isSendMessage = true;
	private String transactorIds = "";
	private String opinion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, so it runs ahead of the layout
		// being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch_transpond);
		// Defaults to -1 when the dispatchId extra is absent, and that value is passed to the
		// service unchanged.
		dispatchId = getIntent().getLongExtra("dispatchId", -1);
		initView();
	}

	@Override
	protected void onResume() {
		// Runs again after returning from UserSelectActivity, so the label shows whatever
		// Variable.userList now holds.
		tv_user_select.setText(Utils.listToNameString(Variable.userList));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	private void initView() {
		btReset = (Button) findViewById(R.id.dispatch_transpond_reset);
		btSummit = (Button) findViewById(R.id.dispatch_transpond_send);
		btCancle = (Button) findViewById(R.id.dispatch_transpond_cancel);
		cb = (CheckBox) findViewById(R.id.dispatch_transpond_cb);
		tv_user_select = (TextView) findViewById(R.id.dispatch_transpond_receiver);
		opinionEdit = (EditText) findViewById(R.id.dispatch_transpand_opinion_edit);
		
		btReset.setOnClickListener(clickListener);
		btSummit.setOnClickListener(clickListener);
		btCancle.setOnClickListener(clickListener);
		tv_user_select.setOnClickListener(clickListener);

		// isSendMessage mirrors the check box only from its first change; until then it keeps its
		// initial true, whatever the box shows.
		cb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isSendMessage = true;
						} else {
							isSendMessage = false;
						}
					}

				});

	}

	/*
	 * 辅助线程，用于提交转办并更新界面
	 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// With an empty receiver list nothing is sent; the warning goes through handler
			// because this code runs off the main thread.
			if(Variable.userList.size() == 0){
				handler.sendEmptyMessage(100);
				Util.dismissDialogProgress();
			}else
			{
				transactorIds = Utils.listToIdString(Variable.userList);
				opinion = opinionEdit.getText().toString();
				// The service's int result becomes the message code, so it must be 1 or 103 for
				// the user to see an outcome.
				int result = service.dispatchTranspond(dispatchId, transactorIds, opinion, isSendMessage);
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(result);
			}
		}

	}

}
