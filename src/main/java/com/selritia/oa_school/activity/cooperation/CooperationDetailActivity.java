/*
 * Shows one task and handles it in two steps. onCreate fetches the full task and the user's accept
 * state on a worker thread, and the handler's DETAIL case then fills the screen. The submit button
 * appears only for members. Before acceptance it sends an accept request; after acceptance it
 * reveals the opinion inputs and sends the opinion. Worker threads report back through handler,
 * using DETAIL, ACCEPT and OPINION as message what values and putting the result in obj.
 */
package com.selritia.oa_school.activity.cooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.datamodel.cooperation.Attachment;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.service.cooperation.CooperationService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 任务详情（CooperationDetailTab 的第一页）：显示任务，成员先签收，再填写意见（可带附件）提交
 */
public class CooperationDetailActivity extends Activity {
	/**
	 * These values serve both as submit modes and as handler message codes.
	 */
	private static final int DETAIL = 0, ACCEPT = 1, OPINION = 2;

	private CooperationService service;
	private Cooperation cooperation;
	/**
	 * Set from the server on load, and set to true after a successful accept. It decides the
	 * button label and whether the opinion inputs show.
	 */
	private boolean accepted;
	private View opinionViews[];
	private Button btn_submit;
	private EditText edit_opinion;
	private TextView txt_upload_attachment;
	private CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.cooperation_detail);
		service = new CooperationService(this);
		cooperation = (Cooperation) getIntent().getSerializableExtra("cooperation");
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edit_opinion = (EditText) findViewById(R.id.edit_opinion);
		txt_upload_attachment = (TextView) findViewById(R.id.txt_upload_attachment);
		// The opinion controls that showButtons hides and shows together.
		opinionViews = new View[] { findViewById(R.id.mRadioGroup), edit_opinion,
				(View) txt_upload_attachment.getParent() };
		// Stays hidden until show confirms that the user is a task member.
		btn_submit.setVisibility(View.GONE);
		FileScanActivity.initFileScan();

		// 常用意见：选中即填入意见框
		View.OnClickListener quick = new View.OnClickListener() {
			public void onClick(View v) {
				edit_opinion.setText(((RadioButton) v).getText());
			}
		};
		findViewById(R.id.rb_read).setOnClickListener(quick);
		findViewById(R.id.rb_agree).setOnClickListener(quick);
		findViewById(R.id.rb_finish).setOnClickListener(quick);
		txt_upload_attachment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(CooperationDetailActivity.this, FileScanActivity.class), 1);
			}
		});
		findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_upload_attachment.setText("");
				FileScanActivity.initFileScan();
			}
		});
		findViewById(R.id.btn_look).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the currently selected file, Variable.file; when no file is selected, a
				// toast is shown instead.
				if (Variable.file != null) {
					openFile.openFile(CooperationDetailActivity.this, Variable.file);
				} else {
					Utils.showToast(CooperationDetailActivity.this, "文件为空...");
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before acceptance, a tap sends the accept request. After acceptance, a blank or
				// whitespace-only opinion is rejected before any request is made.
				if (!accepted) {
					submit(ACCEPT, null);
				} else if (edit_opinion.getText().toString().trim().equals("")) {
					Utils.showToast(CooperationDetailActivity.this, "请填写办理意见");
				} else {
					submit(OPINION, edit_opinion.getText().toString());
				}
			}
		});

		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				Cooperation detail = service.getCooperation(cooperation.getCooperationId(), 2047);
				// accepted is assigned before DETAIL is sent, so show and showButtons already see
				// the fetched state.
				accepted = service.isAccept(cooperation.getCooperationId());
				handler.sendMessage(handler.obtainMessage(DETAIL, detail));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/** 签收或提交意见 */
	private void submit(final int what, final String opinion) {
		Util.showDialogProgress(this, "请稍候", "正在提交...");
		new Thread() {
			public void run() {
				long id = cooperation.getCooperationId();
				// Both calls return a boolean, which is boxed into msg.obj and unboxed by the
				// handler.
				boolean ok = what == ACCEPT ? service.accept(id) : service.opinionSubmit(id, opinion);
				handler.sendMessage(handler.obtainMessage(what, ok));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETAIL:
				// A null task means the load failed. The screen stays empty and the submit button
				// stays hidden.
				if (msg.obj == null) {
					Utils.showToast(CooperationDetailActivity.this, "加载数据失败");
					return;
				}
				show((Cooperation) msg.obj);
				break;
			case ACCEPT:
				if ((Boolean) msg.obj) {
					accepted = true;
					Utils.showToast(CooperationDetailActivity.this, "签收成功");
					// Runs the visibility update again, so the opinion inputs appear and the
					// button becomes the opinion submit.
					showButtons();
				} else {
					Utils.showToast(CooperationDetailActivity.this, "签收失败");
				}
				break;
			case OPINION:
				if ((Boolean) msg.obj) {
					Utils.showToast(CooperationDetailActivity.this, "提交成功");
					// A successful opinion closes the screen.
					finish();
				} else {
					Utils.showToast(CooperationDetailActivity.this, "提交失败");
				}
				break;
			}
		}
	};

	private void show(Cooperation detail) {
		((TextView) findViewById(R.id.coop_title)).setText(detail.getTitle());
		((TextView) findViewById(R.id.txt_title)).setText(detail.getType() + " / " + detail.getPriority());
		((TextView) findViewById(R.id.edit_startTime)).setText(detail.getStartTime());
		((TextView) findViewById(R.id.edit_endTime)).setText(detail.getEndTime());
		((TextView) findViewById(R.id.txt_content)).setText(detail.getContent());
		LinearLayout container = (LinearLayout) findViewById(R.id.attachment_container);
		// Old attachment labels are removed first, so a repeated show does not list names twice.
		container.removeAllViews();
		for (Attachment a : detail.getAttachments()) {
			TextView t = new TextView(this);
			t.setText(a.getAttachmentName());
			container.addView(t);
		}
		// 只有任务成员（主办人、参与人）可以签收和提交意见
		if (detail.getMemberStatus() != null && !detail.getMemberStatus().equals("")) {
			btn_submit.setVisibility(View.VISIBLE);
		}
		showButtons();
	}

	private void showButtons() {
		for (View v : opinionViews) {
			// Opinion inputs show only when the task is accepted and the submit button is visible,
			// so non-members never see them.
			v.setVisibility(accepted && btn_submit.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		}
		btn_submit.setText(accepted ? "提交意见" : "签收");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code and rebuilds the label from the first fileNum
		// entries of Variable.fileArray. Example: two files a.doc and b.pdf give "a.doc,b.pdf",
		// and zero files give an empty label.
		String names = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			names += (i == 0 ? "" : ",") + Variable.fileArray[i].getName();
		}
		txt_upload_attachment.setText(names);
	}
}
