/*
 * Lets the user compose and send a mail, either fresh or as a reply, reply-all or forward of a
 * mail held in the App object. onCreate picks a layout by district, applies optional theme
 * resources, wires listeners and reads intent extras. Reply and forward setup is posted as
 * messages to UpdateHandler, which fills receivers, title and hints on the main thread. Receivers
 * and attachments chosen in UserSelectActivity and FileScanNewActivity come back through static
 * fields of Variable, which onRestart turns into display text and onDestroy clears. Sending runs
 * on UpdateThread, which checks input, builds the body with dealWithMailContent and reports to the
 * handler, while getDataThread fetches the send permission.
 */
package com.selritia.oa_school.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.FileScanNewActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.FocusableListener;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.datamodel.mail.RelatedPersonnel;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.mail.MailService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Activity for writing a mail. */
public class MailWriteActivity extends Activity implements
		android.view.View.OnClickListener {
	private final String tag = "mail_write";
	/**
	 * Mirrors the cbx_isSend checkbox and is passed to MailService.Send for new mails only; the
	 * reply and forward path ignores it.
	 */
	private boolean isSendMessage = true;
	/**
	 * Original mail loaded in initView for reply, reply-all and forward; it stays null for a fresh
	 * compose, and every handler case that reads it is only posted when it is non-null.
	 */
	private Mail item = null;
	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity (the main
	 * thread) and lets the worker threads touch views safely through messages.
	 */
	private UpdateHandler handler = new UpdateHandler();

	Mail mail;

	String receiverList;
	String title;
	String content;
	long id;

	private EditText et_mail_title; // mail title
	private EditText et_mail_content; // mail content

	private TextView tvNote;

	private TextView tv_mail_upload; // mail attachments
	private Button btn_mail_send; // send button
	private Button btn_mail_reset; // reset attachments
	private Button mail_btn_look; // preview attachment
	private Button btn_mail_cancel; // cancel
	private WebView webView;

	private CheckBox cbx_isSend;

	private LinearLayout contentLayout;

	ProgressDialog progressDialog;

	private TextView userList;

	private Button btn_mail_receiverChoice;

	private TextView tv_mail_content;

	MailService mailService = new MailService(this);

	/**
	 * Starts at 1 so the first tap on the attachment field clears the file scan state once; later
	 * taps keep earlier choices.
	 */
	private int flag = 1;

	public static final int HANDLER_SUCCESS = 0;
	public static final int HANDLER_FAIL = 1;

	public static final int MAIL_REPLY = 100; // reply
	public static final int MAIL_TRANSPOND = 101; // forward
	public static final int MAIL_REPLY_ALL = 102; // reply all

	private int contactId = -1;
	private int isComeFromContact = -1;
	/**
	 * Read from the "flag" extra; 0 means a new mail in dealWithMailContent and UpdateThread, and
	 * any other value takes the reply/forward path.
	 */
	private int action = -1;

	private Resources themeResources = null;
	private String pkgName = "";

	private Activity activity = this;

	/**
	 * Filled only by replyAll with the de-duplicated id and name lists, then used by UpdateThread
	 * and the MAIL_REPLY_ALL handler case.
	 */
	private String receiverId = "";
	private String receiverName = "";

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private UserInfoService userInfoService = new UserInfoService();
	/**
	 * Written by getDataThread and read on the main thread only after that thread posts message
	 * 10000, so the handler sees the finished value.
	 */
	private String authority = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call stays ahead of
		// the layout choice below.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);// register with the app's activity stack
		// The district name picks one of two layouts, and the same test later picks the top bar
		// binding and the send/cancel styling.
		if (Global.districtName.equals("\u56db\u5ddd")) {
			setContentView(R.layout.mail_write_sc);
		} else {
			setContentView(R.layout.mail_write_jm_hy);
		}
		initAppContext();
		// The permission lookup runs off the main thread; its result arrives later through handler
		// message 10000.
		new getDataThread().start();
		System.out.println("\u7cfb\u7edfId:" + Global.sysId);
	}

	protected void onDestroy() {
		// Clears the static receiver, file and old-attachment state shared through Variable so the
		// next compose screen starts empty.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		initOldAttachment();
		super.onDestroy();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("\u56db\u5ddd")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		tv_mail_content = (TextView) findViewById(R.id.tv_mail_content);
		userList = (TextView) findViewById(R.id.EditText_mail_receiver);
		tv_mail_upload = (TextView) findViewById(R.id.mail_tv_attachment); // mail attachments
		et_mail_content = (EditText) findViewById(R.id.EditText_mail_content); // mail content
		et_mail_title = (EditText) findViewById(R.id.EditText_mail_title); // mail title
		btn_mail_receiverChoice = (Button) findViewById(R.id.Button_mail_receiverChoice);
		btn_mail_reset = (Button) findViewById(R.id.mail_btn_reset);
		mail_btn_look = (Button) findViewById(R.id.mail_btn_look);
		btn_mail_send = (Button) findViewById(R.id.Button_mail_send);
		btn_mail_cancel = (Button) findViewById(R.id.Button_mail_cancel);

		tvNote = (TextView) findViewById(R.id.mail_write_text_note);

		cbx_isSend = (CheckBox) findViewById(R.id.cbx_isSend);

		// Theme resources are looked up by name inside pkgName; when no theme is loaded the whole
		// block is skipped and the layout's own colours and drawables stay.
		if (themeResources != null) {
			findViewById(R.id.mail_write).setBackgroundDrawable(
									themeResources.getDrawable(themeResources
											.getIdentifier("bg",
													Global.DRAWABLE, pkgName)));
			((TextView) findViewById(R.id.mail_write_receiver_text_sign))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));

			((TextView) findViewById(R.id.mail_write_attachment_text_sign))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));
			((ImageView) findViewById(R.id.content_divider_img))
					.setImageDrawable(themeResources.getDrawable(themeResources
							.getIdentifier("content_divider", Global.DRAWABLE,
									pkgName)));
			((TextView) findViewById(R.id.mail_write_title_text_sign))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));
			userList.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("panel_text_color", Global.COLOR, pkgName)));
			tv_mail_upload.setTextColor(themeResources
					.getColor(themeResources.getIdentifier("panel_text_color",
							Global.COLOR, pkgName)));
			et_mail_title.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			tv_mail_content
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));
			et_mail_content.setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"normal_text_color", Global.COLOR, pkgName)));
			btn_mail_send.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"btn_large_selector", Global.DRAWABLE, pkgName)));
			btn_mail_send.setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"button_text_color", Global.COLOR, pkgName)));
			btn_mail_cancel.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"btn_large_selector", Global.DRAWABLE, pkgName)));
			btn_mail_cancel.setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"button_text_color", Global.COLOR, pkgName)));
			// For this district the send and cancel backgrounds set just above are replaced, so
			// the later calls win.
			if (Global.districtName.equals("\u56db\u5ddd")) {
				findViewById(R.id.mail_write_bottom).setBackgroundDrawable(
						themeResources.getDrawable(themeResources
								.getIdentifier("send_cancle_layout_bg",
										Global.DRAWABLE, pkgName)));
				btn_mail_send.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier("send",
								Global.DRAWABLE, pkgName)));
				btn_mail_send.setTextColor(themeResources
						.getColor(themeResources.getIdentifier(
								"button_text_color", Global.COLOR, pkgName)));
				btn_mail_cancel.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier("cancle",
								Global.DRAWABLE, pkgName)));
				btn_mail_cancel.setTextColor(themeResources
						.getColor(themeResources.getIdentifier(
								"normal_text_color", Global.COLOR, pkgName)));
			}
		}
		// Listeners and intent handling run only after every view field has been found, since
		// initView uses them.
		initView();
	}

	private void initOldAttachment() {
		// Resets the forwarded-attachment state filled by the MAIL_TRANSPOND handler case.
		Variable.pathNum = 0;
		Variable.oldPath = null;
		Variable.oldAttName = null;
	}

	protected void onRestart() {
		// Runs when returning from the user or file pickers; selected names are put in front of
		// the current text unless already there, e.g. "Li" plus existing "Wang" gives "Li,Wang".
		if (Variable.userList.size() > 0) {
			String tmp = userList.getText().toString();
			String selectedNames = Utils.listToNameString(Variable.userList);
			if (!tmp.contains(selectedNames))
				tmp = selectedNames + "," + tmp;
			userList.setText(tmp);
		}
		String attachmentName = "";
		// Old (forwarded) names each get a trailing comma, then new files are comma-joined, so old
		// {a,b} and new {c} give "a,b,c", while old {a} alone gives "a,".
		for (int i = 0; i < Variable.pathNum; i++) {
			attachmentName = attachmentName + Variable.oldAttName[i];
			attachmentName = attachmentName + ",";
		}
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0)
				attachmentName = attachmentName + ",";
			attachmentName = attachmentName + Variable.fileArray[i].getName();
		}
		tv_mail_upload.setText(attachmentName);
		tv_mail_upload.setSelected(true);
		super.onRestart();
	}

	private void initView() {

		btn_mail_receiverChoice.setOnClickListener(this);
		btn_mail_reset.setOnClickListener(this);
		btn_mail_send.setOnClickListener(this);
		btn_mail_cancel.setOnClickListener(this);

		cbx_isSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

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

		userList.setOnClickListener(this);
		// Each setOnClickListener replaces the previous one, so only the anonymous listener
		// assigned last handles taps on the attachment field.
		tv_mail_upload.setOnClickListener(new FocusableListener(tv_mail_upload));
		mail_btn_look.setOnClickListener(this);
		tv_mail_upload.setOnClickListener(this);

		tv_mail_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the file scan state on the first tap only, then opens
				// FileScanNewActivity, whose choices come back through Variable and are shown in
				// onRestart.
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(MailWriteActivity.this, FileScanNewActivity.class);
				MailWriteActivity.this.startActivity(in);
			}
		});

		Intent intent = this.getIntent();
		// The original mail is loaded unless the screen was opened from a contact (contactQuick
		// 3), as a quick write (quick 2) or with write set to 1.
		int quickFlag = intent.getExtras().getInt("quick");
		action = intent.getIntExtra("flag", -1);
		contactId = intent.getIntExtra("contactId", -1);
		isComeFromContact = intent.getIntExtra("contactQuick", -1);
		if (!(isComeFromContact == 3 || quickFlag == 2 || intent.getExtras()
				.getInt("write") == 1)) {
			mail = ((App) getApplication()).mailItem;
			id = mail.getMailId();
			item = mailService.get(id);
		}
		tv_mail_content.setText("\u5185   \u5bb9:");
		if (action == -1) {
			tv_mail_content.setText("\u5185   \u5bb9:");
		} else if (action == Global.MAIL_REPLY || action == Global.MAIL_REPLY_ALL) {
			tv_mail_content.setText("\u56de\u590d\u5185\u5bb9:");
		} else if (action == Global.MAIL_TRANSPOND) {
			tv_mail_content.setText("\u8f6c\u53d1\u5185\u5bb9:");
		}
		if (item != null) {
			// The MAIL_REPLY message is only queued here, so the handler fills the fields after
			// this method returns; the sender is also added to Variable.userList so UpdateThread
			// puts the sender's id in receiverList.
			if (action == Global.MAIL_REPLY) {
				handler.sendEmptyMessage(MAIL_REPLY);
				int id = item.getSenderId();
				String userName = item.getSenderName();
				User u = new User();
				u.setUserId(id);
				u.setUserName(userName);
				Variable.userList.add(u);
			} else if (action == Global.MAIL_TRANSPOND) {
				handler.sendEmptyMessage(MAIL_TRANSPOND);
			} else if (action == Global.MAIL_REPLY_ALL) {
				replyAll();
			}
		}
		// When opened from a contact, the receiver is fixed to that contact's id and UpdateThread
		// does not rebuild receiverList from Variable.userList.
		if (isComeFromContact != -1) {
			receiverList = contactId + "";
			userList.setText(this.getIntent().getStringExtra("contactName"));
		}
	}

	private void replyAll() {
		// The related-personnel type is passed as 31.
		int relatedType = 30 + 1;
		RelatedPersonnel rp = mailService.getRelatedPersonnelInfo(
				mail.getMailId(), relatedType);
		receiverId = rp.getSenderId() + "," + rp.getReceiverId() + ","
				+ rp.getCopySenderId() + "," + rp.getSecretSenderId();
		receiverName = rp.getSenderName() + "," + rp.getReceiverName() + ","
				+ rp.getCopySenderName() + "," + rp.getSecretSenderName();
		// Collapses runs of empty fields: sender "5", receiver "", copy "7", secret "" give
		// "5,,7,", which becomes "5,7," and after trimming the trailing comma "5,7".
		for (int i = 0; i < receiverId.length(); i++) {
			if (receiverId.contains(",,"))
				receiverId = receiverId.replace(",,", ",");
		}
		// Only one leading and one trailing comma is removed; the collapse above makes that
		// enough.
		if (receiverId.startsWith(","))
			receiverId = receiverId.substring(1);
		if (receiverId.endsWith(","))
			receiverId = receiverId.substring(0,
					receiverId.lastIndexOf(","));
		for (int i = 0; i < receiverName.length(); i++) {
			if (receiverName.contains(",,"))
				receiverName = receiverName.replace(",,", ",");
		}
		if (receiverName.startsWith(","))
			receiverName = receiverName.substring(1);
		if (receiverName.endsWith(","))
			receiverName = receiverName.substring(0,
					receiverName.lastIndexOf(","));
		handler.sendEmptyMessage(MAIL_REPLY_ALL);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EditText_mail_receiver: // choose receivers
			Utils.startActivity(this, UserSelectActivity.class);
			break;
		case R.id.Button_mail_receiverChoice: // clear receivers
			userList.setText("");
			UserSelectActivity.initUser();
			break;
		case R.id.mail_btn_look:
			if (Variable.file != null) {
				openFile(Variable.file);
			} else {
				Toast.makeText(activity, "\u9644\u4ef6\u4e3a\u7a7a...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.mail_btn_reset:
			tv_mail_upload.setText("");
			FileScanActivity.initFileScan();
			break;
		case R.id.Button_mail_send: // send
			// The progress dialog is dismissed by UpdateThread after each outcome, or by the
			// handler for the duplicate-name case where the thread returns early.
			Util.showDialogProgress(this, "\u8bf7\u7a0d\u4faf", "\u6b63\u5728\u53d1\u9001\u4e2d...");
			new UpdateThread().start();
			break;
		case R.id.Button_mail_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void openFile(File file) {
		openFile.openFile(activity, file);
	}

	/**
	 * Checks whether the files selected for upload contain duplicate names.
	 */
	private boolean isAttachmentNameSame() {
		// Counts distinct file names among the first Variable.fileNum files; files a.doc, b.doc,
		// a.doc give 2 distinct names against 3 files, so the result is true. With no files it is
		// false.
		boolean result = false;
		List<String> nameList = new ArrayList<String>();
		for (int i = 0; i < Variable.fileNum; i++) {
			File file = Variable.fileArray[i];
			if (!nameList.contains(file.getName())) {
				nameList.add(file.getName());
			}
		}
		if (nameList.size() < Variable.fileNum) {
			result = true;
		}
		return result;
	}

	/**
	 * Builds the mail body; for replies and forwards the original mail's
	 * sender, receivers, copy and blind copy receivers, send time and
	 * content are appended.
	 */
	private String dealWithMailContent(Mail item, String content) {
		String mailContent;
		// A new mail (action 0) sends only the user's text converted by Line.toServer; all other
		// actions require a non-null item.
		if (action == 0) {
			mailContent = Line.toServer(content);
		} else {
			StringBuilder sb = new StringBuilder();
			// Content type 0 builds a plain-text quote with CRLF line breaks; any other type
			// builds HTML, wrapping the user's text from Line.toHtml in a paragraph with br tags.
			if (item.getContentType() == 0) {
				sb.append(Line.toServer(content));
				sb.append("\r\n");
				if (action == Global.MAIL_TRANSPOND) {
					sb.append("----- \u4e0b\u9762\u662f\u8f6c\u53d1\u90ae\u4ef6\u5185\u5bb9 -----");
				} else {
					sb.append("----- \u4e0b\u9762\u662f\u56de\u590d\u90ae\u4ef6\u5185\u5bb9 -----");
				}
				sb.append("\r\n");
				sb.append("\u539f\u90ae\u4ef6\u53d1\u4ef6\u4eba\uff1a");
				sb.append(item.getSenderName());
				sb.append("\r\n");
				sb.append("\u539f\u90ae\u4ef6\u6536\u4ef6\u4eba\uff1a");
				sb.append(item.getReceiverList());
				sb.append("\r\n");
				sb.append("\u539f\u90ae\u4ef6\u6284\u9001\u4eba\uff1a");
				sb.append(item.getCopyTo());
				sb.append("\r\n");
				sb.append("\u539f\u90ae\u4ef6\u5bc6\u6284\u4eba\uff1a");
				sb.append(item.getSecretCopyTo());
				sb.append("\r\n");
				sb.append("\u539f\u90ae\u4ef6\u53d1\u9001\u65f6\u95f4\uff1a");
				sb.append(item.getSendTime());
				sb.append("\r\n");
				sb.append(item.getContent());
			} else {
				sb.append("<p>");
				sb.append(Line.toHtml(content));
				sb.append("<br />");
				if (action == Global.MAIL_TRANSPOND) {
					sb.append("----- \u4e0b\u9762\u662f\u8f6c\u53d1\u90ae\u4ef6\u5185\u5bb9 -----");
				} else {
					sb.append("----- \u4e0b\u9762\u662f\u56de\u590d\u90ae\u4ef6\u5185\u5bb9 -----");
				}
				sb.append("<br />");
				sb.append("\u539f\u90ae\u4ef6\u53d1\u4ef6\u4eba\uff1a");
				sb.append(item.getSenderName());
				sb.append("<br />");
				sb.append("\u539f\u90ae\u4ef6\u6536\u4ef6\u4eba\uff1a");
				sb.append(item.getReceiverList());
				sb.append("<br />");
				sb.append("\u539f\u90ae\u4ef6\u6284\u9001\u4eba\uff1a");
				sb.append(item.getCopyTo());
				sb.append("<br />");
				sb.append("\u539f\u90ae\u4ef6\u5bc6\u6284\u4eba\uff1a");
				sb.append(item.getSecretCopyTo());
				sb.append("<br />");
				sb.append("\u539f\u90ae\u4ef6\u53d1\u9001\u65f6\u95f4\uff1a");
				sb.append(item.getSendTime());
				sb.append("</p>");
				// The original content is appended unchanged after the quote header in both
				// formats.
				sb.append(item.getContent());
			}
			mailContent = sb.toString();
		}
		return mailContent;
	}

	class UpdateThread extends Thread {
		public void run() {
			// Runs on a worker thread; all feedback goes through the handler, and message codes
			// 1002, 1003 and 1046 match the cases in UpdateHandler.
			title = et_mail_title.getText().toString().trim();
			if (isComeFromContact == -1) {
				receiverList = Utils.listToIdString(Variable.userList);
			}
			// Reply-all overrides any picked receivers with the list built by replyAll.
			if (action == Global.MAIL_REPLY_ALL) {
				receiverList = receiverId;
			}

			content = dealWithMailContent(item, et_mail_content.getText()
					.toString());
			Utils.showLog(tag, "\u8f6c\u53d1\uff1acontent:\n" + content);
			if (receiverList.equals("")) {
				handler.sendEmptyMessage(1003);
				Util.dismissDialogProgress();
			} else {
				// For replies and forwards the quoted header makes content non-empty, so in
				// practice only the title can fail this check there.
				if (!"".equals(title) && !content.equals("")) {
					Boolean flag = false;
					switch (action) {

					// Action 0 sends a new mail via Send; any other action goes through Transpond
					// with the original content type and counts as success only when it returns 1.
					case 0:
						if (isAttachmentNameSame()) {
							handler.sendEmptyMessage(1046);
							return;
						}
						flag = mailService.Send(title, receiverList, content,
								isSendMessage);
						if (flag) {
							handler.sendEmptyMessage(HANDLER_SUCCESS);
						} else {
							handler.sendEmptyMessage(HANDLER_FAIL);
						}
						break;
					default:
						if (isAttachmentNameSame()) {
							handler.sendEmptyMessage(1046);
							return;
						}
						if (mailService.Transpond(title, receiverList, content,
								item.getContentType()) == 1) {
							handler.sendEmptyMessage(HANDLER_SUCCESS);
						} else {
							handler.sendEmptyMessage(HANDLER_FAIL);
						}
					}
					Util.dismissDialogProgress();
				} else {
					handler.sendEmptyMessage(1002);
					Util.dismissDialogProgress();
				}
			}
		}
	}

	class UpdateHandler extends Handler {
		/**
		 * Runs on the main thread; the first group of cases reports send results and validation
		 * errors, and the MAIL_* cases fill the form for reply, reply-all and forward.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SUCCESS:
				Toast.makeText(MailWriteActivity.this, "\u53d1\u9001\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HANDLER_FAIL:
				Toast.makeText(MailWriteActivity.this, "\u53d1\u9001\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
				break;
			case 1003: // no receiver chosen
				Utils.showToast(MailWriteActivity.this, "\u8bf7\u9009\u62e9\u6536\u4ef6\u4eba");
				break;
			case 1002: // title or content empty
				Utils.showToast(MailWriteActivity.this, "\u6807\u9898\u548c\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
				break;
			case 1046: // duplicate attachment names
				// The dialog is dismissed here because UpdateThread returns early on duplicate
				// names without dismissing it.
				Util.dismissDialogProgress();
				Utils.showToast(activity, "\u6709\u76f8\u540c\u9644\u4ef6\u540d\uff0c\u4e0d\u80fd\u53d1\u9001\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
				break;

			case MAIL_REPLY:
				userList.setText(item.getSenderName());
				et_mail_title.setText("\u56de\u590d:" + item.getTitle());
				et_mail_content.setHint("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9\uff0c\u539f\u90ae\u4ef6\u5185\u5bb9\u5c06\u81ea\u52a8\u6dfb\u52a0\u5230\u5185\u5bb9\u540e\u9762");
				break;
			case MAIL_TRANSPOND:

				if (item.getAttachmentPath() != null
						&& !"".equals(item.getAttachmentPath())) {
					attPaths = item.getAttachmentPath().split(":");
					attName = new StringBuffer();
					Variable.oldAttName = new String[attPaths.length];
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i]
								.lastIndexOf("\\") + 1);
						attName.append(tmp);
						Variable.oldAttName[i] = tmp;
						if (attPaths.length - i > 1) {
							attName.append(":");
						}
					}
					// The split paths, names and count are kept in Variable so onRestart can list
					// them and onDestroy can clear them.
					Variable.oldPath = attPaths;
					Variable.pathNum = attPaths.length;
					tv_mail_upload.setText(attName.toString());
				}
				if (action == Global.MAIL_TRANSPOND) {
					et_mail_title.setText("\u8f6c\u53d1:" + item.getTitle());
				} else {
					et_mail_title.setText(item.getTitle());
				}
				et_mail_content.setHint("\u8bf7\u8f93\u5165\u5185\u5bb9\uff0c\u539f\u90ae\u4ef6\u5185\u5bb9\u5c06\u81ea\u52a8\u6dfb\u52a0\u5230\u5185\u5bb9\u540e\u9762");
				break;
			case MAIL_REPLY_ALL:
				userList.setText(receiverName);
				et_mail_title.setText("\u56de\u590d:" + item.getTitle());
				et_mail_content.setHint("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9\uff0c\u539f\u90ae\u4ef6\u5185\u5bb9\u5c06\u81ea\u52a8\u6dfb\u52a0\u5230\u5185\u5bb9\u540e\u9762");
				break;
			case 10000:
				isHasAuthority();
				break;
			}
		}

	}

	/** Hides the send button when the user has no permission to send. */
	private void isHasAuthority() {
		// An empty or missing authority string leaves the send button visible.
		if (authority == null || authority.length() == 0) {
			return;
		}
		String[] authorityStrs = authority.split(",");
		if (authorityStrs.length == 0 || authorityStrs[0].equals("")) {
			return;
		}
		// When the first comma-separated field is 0, the send button is hidden and the note is
		// shown instead; "0,1" hides it, "1,0" does not.
		if (Integer.parseInt(authorityStrs[0]) == 0) {
			btn_mail_send.setVisibility(View.GONE);
			tvNote.setVisibility(View.VISIBLE);
		}

	}

	class getDataThread extends Thread {

		@Override
		public void run() {
			// Fetches the authority string for id -1 and code "212001", then tells the handler to
			// apply it.
			authority = userInfoService.getUserAuthority(-1, "212001");
			handler.sendEmptyMessage(10000);
		}

	}

	/**
	 * Shared by the MAIL_TRANSPOND handler case to build the displayed attachment names and the
	 * stored path list.
	 */
	private StringBuffer attName;
	private StringBuffer attPath;
	private String[] attPaths;
}
