/*
 * Collects a reply to one report: the report id comes from the launching intent, the send date is
 * fixed when the screen is built, and the text, public flag and attachment choice come from the
 * form. Sending runs on sendThread, which calls ReportService.sendReply and reports the outcome to
 * mHandler as message 1, 2 or 1024. Attachment names are read from the static Variable.fileArray
 * and Variable.fileNum that FileScanActivity works with.
 */
package com.selritia.oa_school.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工作总结回复
 */
public class ReportReplyActivity extends Activity {

	private Activity activity = this;
	// 是否公开
	private boolean isPublic = true;
	// 标记变量
	private int flag = 1;

	private EditText mContentEdit;
	private Button mResetButton;
	private Button mConfirmButton;
	private TextView mAttachment;
	private Button mResButton2;
	private RadioGroup mRadioGroup;
    private Context mContext = this;
	/* 获取intent. */
	long reportId;
	/**
	 * Set once in initView, so a reply sent later still carries the date the screen was opened.
	 */
	private String sendTime;
	private String content;
    private ReportService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_reply);
		ActivityOperate.getAppManager().addActivity(this);
		//加载标头
		TopBar topbar = new TopBar(this);
		service=new ReportService(this);
		topbar.bindData();
		initView();

	}

	/**
	 * 当从文件扫描视图返回该Activity并复原时执行
	 */
	@Override
	protected void onRestart() {
		// Runs when coming back from the file picker: the first Variable.fileNum names are joined
		// with commas, so two files a and b give "a,b", and a count of 0 gives an empty label.
		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName = attachmentName + ",";
			}
			attachmentName = attachmentName + Variable.fileArray[i].getName();
		}
		mAttachment.setText(attachmentName);
		super.onRestart();
	}

	/**
	 * 初始化页面
	 * 初始化事件
	 * 获取intent
	 * 初始化内容
	 */
	private void initView() {
		mAttachment = (TextView) findViewById(R.id.reply_attachment_select);
		mContentEdit = (EditText) findViewById(R.id.report_reply_content_edit);
		mResetButton = (Button) findViewById(R.id.reply_att_reset);
		mConfirmButton = (Button) findViewById(R.id.bt_confirm);
		mResButton2 = (Button) findViewById(R.id.bt_reset);
		mRadioGroup = (RadioGroup) findViewById(R.id.is_public);
		initRadioGroup();
		/* 从intent获取值 */
		Bundle extras = getIntent().getExtras();
		// Without extras, reportId stays 0.
		if (extras != null) {
			reportId = extras.getLong("reportId");
		}
		/* 确定发送时间 */
		sendTime = getTime();
		mResetButton.setOnClickListener(listener);
		mResButton2.setOnClickListener(listener);
		mConfirmButton.setOnClickListener(listener);
		mAttachment.setOnClickListener(listener);
	}

	/**
	 * 初始化单选事件
	 */
	private void initRadioGroup() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) findViewById(checkedId);
				// isPublic follows the checked button's label text, so labels other than "公开" and
				// "不公开" leave it unchanged.
				if (rb.getText().equals("公开")) {
						isPublic = true;
						((RadioButton) findViewById(R.id.report_reply_public)).setChecked(true);
						((RadioButton) findViewById(R.id.report_reply_private)).setChecked(false);
				} else if (rb.getText().equals("不公开")) {
					isPublic = false;
					((RadioButton) findViewById(R.id.report_reply_public)).setChecked(false);
					((RadioButton) findViewById(R.id.report_reply_private)).setChecked(true);
				}
			}
		});
	}

	/**
	 * 按钮点击事件监听，按钮id
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 附件
			case R.id.reply_attachment_select:
				// flag lets only the first attachment click reset the file scan state, so later
				// visits to the picker keep earlier picks; the reset button below clears them on
				// every press.
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(activity, FileScanActivity.class);
				startActivity(in);
				break;
			// 重置附件
			case R.id.reply_att_reset:
				mAttachment.setText("");

				FileScanActivity.initFileScan();

				break;
			// 发送
			case R.id.bt_confirm:
				// sendThread dismisses this dialog on every path before it sends a result message.
				Util.showDialogProgress(mContext, "请稍侯", "正在发送中...");
	  			new sendThread().start();//发送线程
				break;
			// 重置
			case R.id.bt_reset:
				mContentEdit.setText("");
				break;
			}
		}
	};
	/**
	 * 发送
	 *
	 */
	class sendThread extends Thread {
		@Override
		public void run() {
			// 总结回复内容
			content = mContentEdit.getText().toString();
			
			// 判断网络连接
			if(!Utils.isNetworkAvailable(activity)) {
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(1024);
			}
			else {
				// Blocks on this worker thread; true maps to message 1, false to message 2.
				boolean result = service.sendReply(reportId, sendTime, content, isPublic);
				Util.dismissDialogProgress();
				if(result) {
					mHandler.sendEmptyMessage(1);
				}
				else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	}
	
	/**
	 * 处理发送结果提示
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			  case 1:
			    Toast.makeText(getApplicationContext(), "发送成功",2000).show();
			    // Only a successful send closes the screen; on failure the typed text stays for
			    // another try.
			    ReportReplyActivity.this.finish();
			    break;
			  case 2:
				Toast.makeText(getApplicationContext(), "发送失败",2000).show();
			    break;
			  case 1024:
				Toast.makeText(getApplicationContext(), "网络连接中断，请检查手机网络",2000).show();
				  break;
			}
		}
	};
	
	
	/**
	 * 获取时间
	 * @return 日期格式:yyyy-MM-dd
	 */
	private String getTime() {
		Date d = new Date();
		// The device's default locale and time zone decide which date is produced.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(d);
	}
}
