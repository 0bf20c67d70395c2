/*
 * Shows the recipients of one mail in three text views: main recipients, copy recipients and
 * blind-copy recipients. The values come from the Mail passed in the launch intent, and the page
 * sits under a TopBar built from the intent's "flag" extra.
 */
package com.selritia.oa_school.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 浏览邮件，收件人列表Activity
 * 
 */
public class MailReceiverListActivity extends Activity {
	/** 主收件人 */
	private TextView text_receiver;
	/** 抄送人 */
	private TextView text_copyto;
	/** 密送人*/
	private TextView text_secretcopyto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无title
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.mail_receiverlist);

		System.out.println("--------------------MailReceiverListActivity--------------------");

		ActivityOperate.getAppManager().addActivity(this);
		// 顶栏
		Intent intent = getIntent();
		// TopBar receives -1 when the caller sent no flag.
		int flag = intent.getIntExtra("flag", -1);

		TopBar topBar = new TopBar(this, flag);
		topBar.bindData();
		initView();
	}

	/**
	 * 初始化Views显示
	 */
	private void initView() {
		Intent d_intent = getIntent();
		// The launching intent must carry a "mail" extra; without it item is null and the first
		// setText call below throws NullPointerException.
		Mail item = (Mail) d_intent.getSerializableExtra("mail");

		text_receiver = (TextView)findViewById(R.id.receiver);
		text_copyto = (TextView)findViewById(R.id.copyto);
		text_secretcopyto = (TextView)findViewById(R.id.secretcopyto);
		text_receiver.setText(item.getReceiverList());
		text_copyto.setText(item.getCopyTo());
		text_secretcopyto.setText(item.getSecretCopyTo());
	}
}
