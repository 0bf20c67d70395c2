/*
 * Forwards a document to recipients chosen on a separate user-selection screen, together with an
 * opinion and a checkbox flag. The chosen users live in the shared Variable.userList. The receiver
 * field opens UserSelectActivity, onResume shows the names picked there, and both reset and
 * onDestroy clear the selection through UserSelectActivity.initUser. Send opens a progress dialog
 * and runs sendThread, which posts a result code to the handler; the handler shows a toast and
 * closes the screen on success.
 */
package com.selritia.oa_school.activity.document;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 公文转发：把公文转给在 UserSelectActivity 中选的人（DispatchTranspondActivity 的样式）。
 */
public class DocumentTranspondActivity extends Activity {

	private TextView tv_user_select;
	private EditText opinionEdit;
	private CheckBox cb;

	private Activity activity = this;
	private DocumentService service = new DocumentService(this);
	/**
	 * Stays -1 when the intent carries no documentId extra, and is then passed to the service
	 * unchanged.
	 */
	private long documentId = -1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is a local code meaning the recipient list was empty. Other codes come from
			// documentTranspond: 1 means success, and any other value falls through to the failure
			// toast.
			case 100:
				Utils.showToast(activity, "请选择接收人");
				break;
			case 1:
				Utils.showToast(activity, "转发成功");
				finish();
				break;
			default:
				Utils.showToast(activity, "转发失败");
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.document_transpond_receiver:
				Utils.startActivity(DocumentTranspondActivity.this, UserSelectActivity.class);
				break;
			// Clears both the shown names and the shared selection, so the next send sees an empty
			// list and reports that a recipient is needed.
			case R.id.document_transpond_reset:
				tv_user_select.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.document_transpond_send:
				Util.showDialogProgress(activity, "请稍候", "正在发送中...");
				new sendThread().start();
				break;
			case R.id.document_transpond_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_transpond);
		documentId = getIntent().getLongExtra("documentId", -1);
		tv_user_select = (TextView) findViewById(R.id.document_transpond_receiver);
		opinionEdit = (EditText) findViewById(R.id.document_transpond_opinion_edit);
		cb = (CheckBox) findViewById(R.id.document_transpond_cb);
		tv_user_select.setOnClickListener(clickListener);
		findViewById(R.id.document_transpond_reset).setOnClickListener(clickListener);
		findViewById(R.id.document_transpond_send).setOnClickListener(clickListener);
		findViewById(R.id.document_transpond_cancel).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		// Runs every time this screen comes back, including after UserSelectActivity closes, so
		// the field always mirrors the current shared selection.
		tv_user_select.setText(Utils.listToNameString(Variable.userList));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared selection so the next screen that reads Variable.userList starts
		// empty.
		UserSelectActivity.initUser();
		super.onDestroy();
	}

	/** 辅助线程，提交转发 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// The dialog is dismissed in both branches because the send click always opened it
			// before starting this thread.
			if (Variable.userList.size() == 0) {
				handler.sendEmptyMessage(100);
				Util.dismissDialogProgress();
			} else {
				// The ids are joined from the same list whose names are displayed, and the
				// checkbox state is passed as the last argument.
				String transactorIds = Utils.listToIdString(Variable.userList);
				String opinion = opinionEdit.getText().toString();
				int result = service.documentTranspond(documentId, transactorIds, opinion, cb.isChecked());
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(result);
			}
		}
	}
}
