/*
 * Drives the screen for writing and sending a message to selected staff and parent contacts,
 * either as device SMS or through the messaging platform via MessageService. onCreate builds the
 * views, applies the theme and starts two worker threads: one loads the user's permission string,
 * the other loads signatures. Each thread hands its result back through UpdateHandler, which
 * applies it on the handler's thread. Recipients live in the static lists in Variable, which the
 * picker screens fill, onStart shows and onDestroy clears. The send button builds content and
 * time, then starts UpdateThread, which reports success or failure back to the handler.
 */
package com.selritia.oa_school.activity.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.patriarchContact.PatriarchContactActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.datamodel.message.Signature;
import com.selritia.oa_school.service.message.MessageService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.adapter.CommonAdapter;
import com.selritia.oa_school.util.adapter.ViewHolder;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;
import com.selritia.oa_school.widget.spinner.SpinerPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageWriteActivityNew extends Activity {

	private Activity				activity				= this;

	/**
	 * Replaced in initView by the "message" intent extra, so it is null when the screen is opened
	 * without one; the handler cases 101 to 104 read it.
	 */
	Message							message					= new Message();
	EditText						edit4;
	/**
	 * Created as a field with the no-argument Handler constructor, so it is bound to the thread
	 * that constructs the activity, and worker threads post their results through it.
	 */
	UpdateHandler					handler					= new UpdateHandler();
	/**
	 * Set by the send button on the UI thread just before UpdateThread starts, and read by that
	 * thread; the same applies to time.
	 */
	String							content;
	String							time;
	Button							btn1, btn2, btn3;
	CheckBox						checkBox;
	TextView						edit1, edit3, et_time;
	/**
	 * Holds the picked date as yyyy-MM-dd and the picked time as HH:mm:ss; startDate and startTime
	 * parse these back to seed their dialogs.
	 */
	String							thisDate				= null;
	String							thisTime;
	String							starts[];
	String							startTs[];
	LinearLayout					fatherLayout;
	Calendar						calendar;
	/**
	 * Comma-joined phone list built only in the device SMS path; the platform path resets it to
	 * empty before calling the service.
	 */
	String							recvPhone				= "";
	MessageService					messageService			= new MessageService(this);

	// 个人模板样式
	private Resources				themeResources			= null;
	private String					pkgName					= "";					// 类似于包名

	private boolean					isHasSignature			= true;				// 是否包含签名默认包含签名

	ProgressDialog					progressDialog;
	SharedPreferences				sharePref;

	private Signature				signature;

	private TextView				textSignature;										// 签名

	private EditText				edit_signature;

	private CheckBox				cbSignature;										// 是否添加签名

	private Spinner					sendWaySp;
	private LinearLayout			smsSendTimingLayout;									// 短信发送定时选项
	private ImageView				divideImg;											// 隔板

	private TextView				parentContactListText;									// 家长联系人名单
	private RelativeLayout			patriarchContactLayout;									// 家长名单布局
	private Button					resetParentContactButton;								// 家长重置按钮

	private TextView				sendWayNoteText;
	private TextView				sendWayNoteText2;

	private RadioGroup				mRadioGroup;
	
	private RadioButton				sendMessageByPhoneButton;
	
	private RadioButton				sendMessageByMsgPlatformButton;
	
	private TextView				note;

	private RelativeLayout			relativeLayout;
	/**
	 * 家长联系人按钮监听
	 */
	View.OnClickListener			clickListener			= new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	switch (v.getId()) {
																	case R.id.message_write_edit_parent:
																		selectPatriarchContact();
																		break;
																	case R.id.message_write_button_parent:
																		resetPatriarchContact();
																	default:
																		break;
																	}
																}
															};

	/**
	 * The index in this array is used directly as sendWayFlag: 0 means device SMS and 1 means the
	 * platform.
	 */
	private String[]				sendWayarrays			= new String[] { "手机短信", "短信平台" };

	/**
	 * 0 sends from the phone, 1 sends through the platform. The radio group, the spinner and the
	 * stored preference all write this field, so the last one to change it wins.
	 */
	private int						sendWayFlag				= 1;

	/**
	 * spinner选择签名
	 */
	SpinerPopWindow<Map<String, String>>	mSpinerPopWindow;							// 弹框
	CommonAdapter<Map<String, String>>		spinnerAdapter;
	/**
	 * Shared by the signature popup adapter, and filled on the handler's thread by
	 * getSignatureThread. Each row holds "key" for the label and "value" for the signature text.
	 */
	List<Map<String, String>>				signaturesList			= new ArrayList<Map<String, String>>();

	/**
	 * Comma-joined ids rebuilt in UpdateThread on every send.
	 */
	private String					userIds					= "";
	private String					contactIds				= "";

	private ContentVerificationUtil	contentVerificationUtil	= new ContentVerificationUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.message_write_new);
		// sharePref must be set before initView, because initView calls initRadioGroup, which
		// calls initFirstView, and that reads the stored send way.
		sharePref = getSharedPreferences("UserInfo", 0);

		initAppContext();
		initView();
		initFirstView();

		// Both threads run in parallel and report back through the handler as codes 10000 and
		// 10001, in whichever order they finish.
		new getDataThread().start();
		new getSignatureThread().start();

	}

	/**
	 * 重载onDestroy() 用于清除选中的用户的数据
	 */
	@Override
	protected void onDestroy() {
		// The user and parent selections are static and shared with the picker screens, so they
		// are cleared here to keep the next compose screen from starting with this one's
		// recipients.
		UserSelectActivity.initUser();
		PatriarchContactActivity.initUser();
		super.onDestroy();
	}

	/**
	 * 重载onStart() ，用于显示选中的人员名单
	 */
	@Override
	protected void onStart() {
		// Opening the screen and returning from the user and parent pickers trigger onStart, which
		// shows the names from that shared selection (a contact's shortcut fills it beforehand).
		edit1.setText(Utils.listToNameString(Variable.userList));
		parentContactListText.setText(Utils.listToPatriarchNameString(Variable.patriarchList));
		super.onStart();
	}

	/**
	 * 初始化用户主题信息
	 */
	private void initAppContext() {
		// 获取发送消息页面所需的主题样式
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		// 判断是个人APP主题还是学校APP主题
		TopBar topbar = new TopBar(this, themeResources, pkgName);

		/*
		 * 将标题替换
		 */
		if (Global.districtName.equals("四川")) {
			// Only when Global.districtName equals that exact district string does the top bar use
			// noticeBindData; every other district uses bindData.
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}

		initTheme();
	}

	/**
	 * 初始化当前页面主题
	 */
	private void initTheme() {
		// 背景图片
		if (themeResources == null) {
			// When Global supplied no theme resources, the app's own resources are used, so the
			// lookup below still has something to search.
			themeResources = getResources();
		}

		// The background drawable is looked up by the name "bg" in pkgName's drawable type, so a
		// theme package can supply its own.
		findViewById(R.id.message_write).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));

	}

	/**
	 * 初始化
	 */
	private void init() {

		// Runs only from handler code 10000, after getDataThread has filled authority. It relies
		// on the views that initView already looked up, such as btn2, patriarchContactLayout and
		// cbSignature.
		relativeLayout = (RelativeLayout) findViewById(R.id.message_receiver_one);

		note = (TextView) findViewById(R.id.message_write_text_note);

		// A null or empty authority skips all of the checks below, so every row keeps the
		// visibility set in the layout.
		String[] authorityStrs = null;
		if (authority != null && authority.length() != 0) {
			authorityStrs = authority.split(",");
		}

		if (authorityStrs != null && authorityStrs.length != 0) {
			for (String s : authorityStrs)
				Log.i("signature", s);

			// authority is the comma-separated reply to the five codes requested in getDataThread.
			// Index 0 set to 0 hides the send button and shows the note. Any other value, or an
			// empty one, reads index 1 to show or hide the single-receiver row. A non-numeric
			// entry throws NumberFormatException; an empty index 1 hides the row and a missing one
			// leaves it.
			if (authorityStrs[0].equals("") || Integer.parseInt(authorityStrs[0]) != 0) {

				if (authorityStrs.length > 1) {
					if (authorityStrs[1].equals("") || Integer.parseInt(authorityStrs[1]) != 1) {
						relativeLayout.setVisibility(View.GONE);
					} else {
						relativeLayout.setVisibility(View.VISIBLE);
					}
				}

			} else {

				btn2.setVisibility(View.GONE);
				note.setVisibility(View.VISIBLE);
			}

			// Index 2 is never read. Index 3 equal to 1 shows the parent contact row, and index 4
			// equal to 1 shows the signature checkbox. For example, "1,1,0,1,0" keeps the send
			// button, shows the single-receiver row and the parent row, and leaves the checkbox
			// invisible.
			if (authorityStrs.length >= 4) {

				if (authorityStrs[3].equals("") || Integer.parseInt(authorityStrs[3]) != 1) {
					patriarchContactLayout.setVisibility(View.GONE);
				} else {
					patriarchContactLayout.setVisibility(View.VISIBLE);
				}

				if (authorityStrs.length >= 5) {

					if (authorityStrs[4].equals("") || Integer.parseInt(authorityStrs[4]) != 1) {
						// INVISIBLE rather than GONE keeps the checkbox's space in the layout
						// while hiding it.
						cbSignature.setVisibility(View.INVISIBLE);
					} else {
						cbSignature.setVisibility(View.VISIBLE);
					}

				}
			}

		}

	}

	/**
	 * 初始化默认消息选项
	 */
	private void initFirstView() {
		// Falls back to 1, the platform, when no "sendWay" value has been stored.
		sendWayFlag = sharePref.getInt("sendWay", 1);
		mRadioGroup = (RadioGroup) findViewById(R.id.message_send_way_radio);

		// Any stored value other than 0 checks the platform button.
		if (sendWayFlag == 0) {
			((RadioButton) findViewById(R.id.message_send_way_one)).setChecked(true);
			((RadioButton) findViewById(R.id.message_send_way_two)).setChecked(false);

		} else {
			((RadioButton) findViewById(R.id.message_send_way_one)).setChecked(false);
			((RadioButton) findViewById(R.id.message_send_way_two)).setChecked(true);
		}
		setView(sendWayFlag);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		calendar = Calendar.getInstance();
		edit1 = (TextView) findViewById(R.id.message_write_edit1);
		edit3 = (TextView) findViewById(R.id.message_write_edit3);
		edit4 = (EditText) findViewById(R.id.message_write_edit4);
		et_time = (TextView) findViewById(R.id.message_write_edit_time);
		checkBox = (CheckBox) findViewById(R.id.message_write_checkbox);
		btn1 = (Button) findViewById(R.id.message_write_button1);
		btn2 = (Button) findViewById(R.id.message_write_button2);
		btn3 = (Button) findViewById(R.id.message_write_button3);

		// signature add
		textSignature = (TextView) findViewById(R.id.message_write_edit5);
		edit_signature = (EditText) findViewById(R.id.edit_signature);
		cbSignature = (CheckBox) findViewById(R.id.message_write_checkbox2);
		sendWaySp = (Spinner) findViewById(R.id.send_way_sp);
		divideImg = (ImageView) findViewById(R.id.sms_send_div);
		smsSendTimingLayout = (LinearLayout) findViewById(R.id.sms_send_timing);
		patriarchContactLayout = (RelativeLayout) findViewById(R.id.message_receiver_parent);
		parentContactListText = (TextView) findViewById(R.id.message_write_edit_parent);
		resetParentContactButton = (Button) findViewById(R.id.message_write_button_parent);

		parentContactListText.setOnClickListener(clickListener);
		resetParentContactButton.setOnClickListener(clickListener);

		sendWayNoteText = (TextView) findViewById(R.id.send_way_note_text);
		sendWayNoteText2 = (TextView) findViewById(R.id.send_way_note_text2);

		// initRadioGroup must come after smsSendTimingLayout and both note texts are found,
		// because it calls initFirstView, which calls setView on them.
		mRadioGroup = (RadioGroup) findViewById(R.id.message_send_way_radio);
		sendMessageByPhoneButton = (RadioButton) findViewById(R.id.message_send_way_one);
		sendMessageByMsgPlatformButton = (RadioButton) findViewById(R.id.message_send_way_two);
		initRadioGroup();

		// Both pickers start at the current date and time. Those strings are kept in thisDate and
		// thisTime so the dialogs open on them. They stay hidden until the timing checkbox is
		// ticked.
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		thisDate = date.format(new Date(System.currentTimeMillis()));
		edit3.setText(thisDate);

		SimpleDateFormat timeFM = new SimpleDateFormat("HH:mm:ss");
		thisTime = timeFM.format(new Date(System.currentTimeMillis()));
		et_time.setText(thisTime);

		edit3.setVisibility(View.GONE);
		et_time.setVisibility(View.GONE);

		edit3.setOnClickListener(tvOnClickListener);
		et_time.setOnClickListener(tvOnClickListener);

		// Mirrors the checkbox into isHasSignature, which the send button reads to decide whether
		// to append the signature.
		cbSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isHasSignature = true;
				} else {
					isHasSignature = false;
				}

			}
		});

		// Ticking the box shows the date and time fields. The send button reads the same checked
		// state to decide whether to build a scheduled time.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkBox.isChecked()) {
					edit3.setVisibility(View.VISIBLE);
					et_time.setVisibility(View.VISIBLE);
				} else {
					edit3.setVisibility(View.GONE);
					et_time.setVisibility(View.GONE);
				}
			}
		});

		// The "flag" extra picks how an existing message prefills the screen. 1 means a reply: the
		// sender's name is shown and its phone, name and id are put in the shared selection. 0
		// means the receiver's name and the content are reused when a name exists, and only the
		// content otherwise. 2 or 3 reuse the content only.
		Intent intent = getIntent();
		message = (Message) intent.getSerializableExtra("message");
		if (message != null) {
			if (intent.getIntExtra("flag", -1) == 1) {
				if (message.getSenderName() != null && !message.getSenderName().equals("")) {
					// The UI updates are posted to the handler rather than applied directly, so
					// they run after the current callback returns.
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(100);
				}

				// userPhone and userName are appended to, not replaced, while userIdStr is
				// overwritten. UpdateThread later prefers a non-empty userIdStr over the user
				// list.
				Variable.userPhone += message.getRecvPhone();
				Variable.userName += message.getSenderName();
				Variable.userIdStr = message.getSenderId() + "";
			} else if (intent.getIntExtra("flag", -1) == 0) {
				if (message.getReceiverName() != null && !message.getReceiverName().equals("")) {
					handler.sendEmptyMessage(103);
					Variable.userPhone += message.getRecvPhone();
					Variable.userName += message.getReceiverName();
				} else {
					handler.sendEmptyMessage(102);
				}
			} else if (intent.getIntExtra("flag", -1) == 3 || intent.getIntExtra("flag", -1) == 2) {
				handler.sendEmptyMessage(104);
			}
		}

		edit1.setOnClickListener(new UserListener(activity, 0, true, 1));
		btn1.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both the shown names and the shared user selection, so the next send sees
				// no selected users.
				edit1.setText("");
				UserSelectActivity.initUser();
			}
		});

		btn2.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A ticked box gives a scheduled time of "yyyy-MM-dd HH:mm:ss" from the two
				// fields. An unticked box leaves time empty, and that empty value is what the
				// platform call receives.
				if (checkBox.isChecked()) {
					time = edit3.getText().toString().trim() + " " + et_time.getText().toString().trim();
				} else {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					time = "";

				}

				// Message text and the signature are joined with one space, and the signature text
				// is used without trimming. When the signature box is unchecked, the body alone is
				// sent. The emptiness check applies to the body either way.
				content = edit4.getText().toString().trim() + " " + edit_signature.getText().toString();

				if (!isHasSignature) {
					content = edit4.getText().toString().trim();
				}

				// Only the body is tested, so a message made of a signature alone is refused with
				// the fill-in toast.
				if (edit4.getText().toString().trim().equals("")) {
					Utils.showToast(MessageWriteActivityNew.this, getString(R.string.please_fill_in));
				} else {
					// The progress dialog shown here is dismissed on every path of UpdateThread,
					// either there or in the handler cases 12 and 13.
					Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
					new UpdateThread().start();
				}

			}
		});
		btn3.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The signature popup is wired up here with an empty list; getSignatureThread fills it
		// later.
		initSpinner();
		initSignSpinner();
	}

	private void initRadioGroup() {
		// Syncs the radio buttons and the visible options with the stored send way before the
		// change listener is attached.
		initFirstView();
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The send way is chosen by the button's text, not its id, so the texts must match
				// the two entries in sendWayarrays exactly.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				if (rb.getText().equals("手机短信")) {
					sendWayFlag = 0;
					sendMessageByPhoneButton.setChecked(true);
					sendMessageByMsgPlatformButton.setChecked(false);

				} else if (rb.getText().equals("短信平台")) {
					sendWayFlag = 1;
					sendMessageByPhoneButton.setChecked(false);
					sendMessageByMsgPlatformButton.setChecked(true);
				}

				setView(sendWayFlag);
			}
		});

	}

	/**
	 * 选择家长
	 */
	private void selectPatriarchContact() {
		Intent intent = new Intent(this, PatriarchContactActivity.class);

		startActivity(intent);

	}

	/**
	 * 重置家长按钮
	 */
	private void resetPatriarchContact() {
		PatriarchContactActivity.initUser();
		parentContactListText.setText("");
	}

	/**
	 * 初始化发送方式
	 */
	private void initSpinner() {

		ArrayAdapter<String> sendWayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, sendWayarrays);
		sendWayAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sendWaySp.setAdapter(sendWayAdapter);
		sendWaySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner position becomes the flag directly: position 0 ("手机短信") gives device
				// SMS.
				sendWayFlag = arg2;

				setView(sendWayFlag);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

	}

	private void initSignSpinner() {

		mSpinerPopWindow = new SpinerPopWindow<Map<String, String>>(this);
		spinnerAdapter = new CommonAdapter<Map<String, String>>(this, signaturesList, R.layout.spinner_pop_item) {

			@Override
			public void convert(ViewHolder holder, Map<String, String> t) {
				// Each popup row shows only the signature's label; the text itself is in "value".
				holder.setText(R.id.mTextView, t.get("key"));
			}
		};

		mSpinerPopWindow.setAdatper(spinnerAdapter);
		mSpinerPopWindow.setOnItemSelectListener(new SpinerPopWindow.OnItemSelectListener<Map<String, String>>() {

					@Override
					public void OnItemSelect(int position, Map<String, String> item) {
						// Choosing a row puts its label in the selector and its text in the
						// editable signature field, which the send button appends.
						textSignature.setText("" + item.get("key"));
						edit_signature.setText("" + (item.get("value")));

					}
				});

		this.textSignature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the loaded label is empty, handler case 10001 makes this view unclickable,
				// so the popup does not open.
				mSpinerPopWindow.show(textSignature);
			}
		});

	}

	/**
	 * 选择发送方式后更改相应页面
	 * 
	 * @param witch
	 */
	private void setView(int witch) {
		// Device SMS hides the timing options and shows a fee note. The platform shows the timing
		// options and clears the second note. Any other value leaves the views unchanged.
		if (witch == 0) {
			smsSendTimingLayout.setVisibility(View.GONE);

			sendWayNoteText.setText("手机短信");
			sendWayNoteText2.setText("(需收取普通短信费用)");
		} else if (witch == 1) {
			smsSendTimingLayout.setVisibility(View.VISIBLE);

			sendWayNoteText.setText("短信平台");
			sendWayNoteText2.setText("");
		}
	}

	/**
	 * 处理电话号码字符串(合并多余的逗号，去除首尾逗号)
	 * 
	 * @param recePhoneStr
	 * @return recPhone
	 */
	private String handleRecePhones(String recePhoneStr) {
		// Each pass folds doubled commas, so longer runs shrink step by step, and then one leading
		// and one trailing comma are cut. For example, ",,a,,,b," becomes ",a,,b," and then
		// ",a,b,", and the trimming gives "a,b".
		String recePhone = recePhoneStr;
		for (int i = 0; i < recePhone.length(); i++) {
			if (recePhone.contains(",,")) {
				recePhone = recePhone.replace(",,", ",");
			}
		}
		if (recePhone.startsWith(",")) {
			recePhone = recePhone.substring(1);
		}
		if (recePhone.endsWith(",")) {
			recePhone = recePhone.substring(0, recePhone.lastIndexOf(","));
		}
		return recePhone;
	}

	/**
	 * 处理人员User ID字符串
	 * 
	 * @param userIdsStr
	 * @return userIds
	 */
	private String handleReceUserIds(String userIdsStr) {
		// Uses the same comma cleanup as handleRecePhones, for the comma-joined user ids.
		String userIds = userIdsStr;
		for (int i = 0; i < userIds.length(); i++) {
			if (userIds.contains(",,")) {
				userIds = userIds.replace(",,", ",");
			}
		}
		if (userIds.startsWith(",")) {
			userIds = userIds.substring(1);
		}
		if (userIds.endsWith(",")) {
			userIds = userIds.substring(0, userIds.lastIndexOf(","));
		}
		return userIds;
	}

	/**
	 * 处理人员Contact ID字符串
	 * 
	 * @param contactIdsStr
	 * @return contactIds
	 */
	private String handleReceContactIds(String contactIdsStr) {
		// Uses the same comma cleanup as handleRecePhones, for the comma-joined parent contact
		// ids.
		String contactIds = contactIdsStr;
		for (int i = 0; i < contactIds.length(); i++) {
			if (contactIds.contains(",,")) {
				contactIds = contactIds.replace(",,", ",");
			}
		}
		if (contactIds.startsWith(",")) {
			contactIds = contactIds.substring(1);
		}
		if (contactIds.endsWith(",")) {
			contactIds = contactIds.substring(0, contactIds.lastIndexOf(","));
		}
		return contactIds;
	}

	public void showMyDialog() {
		fatherLayout = new LinearLayout(activity);
		DatePicker datePicker = new DatePicker(activity);
		TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fatherLayout.addView(datePicker, params);
		fatherLayout.addView(timePicker, params);

	}

	/**
	 * Routes taps on the date field to startDate and taps on the time field to startTime.
	 */
	View.OnClickListener	tvOnClickListener	= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												case R.id.message_write_edit3:
													startDate();
													break;

												case R.id.message_write_edit_time:
													startTime();
													break;
												default:
													break;
												}
											}
										};

	public void startDate() {
		int y;
		int m;
		int d;
		if (thisDate == null || "".equals(thisDate)) {
			y = calendar.get(Calendar.YEAR);
			m = calendar.get(Calendar.MONTH);
			d = calendar.get(Calendar.DATE);
		} else {
			// Parses the yyyy-MM-dd string back into numbers. The month is lowered by one because
			// the date picker counts months from 0, so "03" opens on index 2.
			starts = thisDate.split("-");
			y = Integer.valueOf(starts[0]);
			m = Integer.valueOf(starts[1]) - 1;
			d = Integer.valueOf(starts[2]);
		}
		new DatePickerDialog(MessageWriteActivityNew.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Reverses that offset and zero-pads the month and day, so month index 2 with day
				// 7 gives "-03-07" after the year.
				month += 1;
				thisDate = year + "-";
				if (month < 10) {
					thisDate = thisDate + "0" + month;
				} else {
					thisDate = thisDate + month;
				}
				if (day < 10) {
					thisDate = thisDate + "-" + "0" + day;
				} else {
					thisDate = thisDate + "-" + day;
				}
				edit3.setText(thisDate);
			}
		}, y, m, d).show();
	}

	public void startTime() {
		int h;
		int m;
		if (thisTime == null || "".equals(thisTime)) {
			h = calendar.get(Calendar.HOUR_OF_DAY);
			m = calendar.get(Calendar.MINUTE);
		} else {
			// Only the hour and minute of the HH:mm:ss string are read; the seconds are ignored.
			startTs = thisTime.split(":");
			h = Integer.valueOf(startTs[0]);
			m = Integer.valueOf(startTs[1]);
		}
		new TimePickerDialog(MessageWriteActivityNew.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Zero-pads the hour and minute and always sets the seconds to zero, so 9 and 5
				// give "09:05:00".
				if (hourOfDay < 10) {
					thisTime = "0" + hourOfDay;
				} else {
					thisTime = hourOfDay + "";
				}
				thisTime = thisTime + ":";
				if (minute < 10) {
					thisTime = thisTime + "0" + minute;
				} else {
					thisTime = thisTime + minute;
				}
				thisTime = thisTime + ":00";
				et_time.setText(thisTime);
			}
		}, h, m, true).show();
	}

	/**
	 * Applies the results of the worker threads on the handler's thread. Codes 0 and 1 are send
	 * results, 101 to 104 prefill from an intent message, 12, 13 and 1024 are send errors, and
	 * 10000 and 10001 are the loaded permissions and signatures.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// On success the toast is shown and the screen closes; on failure the screen stays
			// open with its content.
			case 0:
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			// Code 101 fills the receiver box with the sender's name, 102 and 104 fill only the
			// body, and 103 fills both.
			case 101:
				edit1.setText(message.getSenderName());
				break;
			case 102:
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			case 103:
				edit1.setText(message.getReceiverName());
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			case 104:
				edit4.setText(Line.fromServer(message.getMessageContent()));
				break;
			// Codes 12 and 13 dismiss the progress dialog here because UpdateThread returns early
			// without dismissing it.
			case 12:
				Util.dismissDialogProgress();
				Toast.makeText(activity, "请选择接收人", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Util.dismissDialogProgress();
				Toast.makeText(activity, "请填写正确号码", Toast.LENGTH_SHORT).show();
				break;
			case 1024:
				Utils.showToast(MessageWriteActivityNew.this.activity, "网络连接中断，请检查手机网络");
				break;
			// Permissions have arrived, so init can set which rows and buttons are visible.
			case 10000:
				init();
				break;
			// Reads row 0 of signaturesList. The refill that getSignatureThread posted before this
			// message has already run, so the list is not empty here.
			case 10001:
				Map<String, String> map = signaturesList.get(0);

				String   sign=""+map.get("key");
				
				textSignature.setText(sign);
				
				// An empty label shows a default-signature text and blocks the popup, while the
				// text field still gets row 0's value.
				if(TextUtils.isEmpty(sign)){
					textSignature.setText("使用默认签名");
					textSignature.setClickable(false);
				}
				edit_signature.setText(map.get("value"));
				// isAllowedChange decides whether the user may edit the signature text before
				// sending.
				if (signature.isAllowedChange) {

					edit_signature.setEnabled(true);
				} else {
					edit_signature.setEnabled(false);
				}

				spinnerAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void isHasAuthorityToUserPatriarchContact() {
	}

	/**
	 * 提交数据
	 */
	class UpdateThread extends Thread {

		@Override
		public void run() {

			// Fails with code 12 only when there are no selected users, no parents and no reply
			// id.
			if (Variable.userList.size() == 0 && Variable.patriarchList.size() == 0
					&& Variable.userIdStr.equals("")) {
				handler.sendEmptyMessage(12);
			} else {

				// A reply id set from an intent message takes priority over the selected user
				// list.
				if (!Variable.userIdStr.equals("")) {
					userIds = Variable.userIdStr;
				} else {
					userIds = Utils.listToIdString(Variable.userList);
				}

				contactIds = Utils.listToPatriarchIdString(Variable.patriarchList);

				// Clears doubled, leading and trailing commas from both id strings before either
				// send path uses them.
				userIds = handleReceUserIds(userIds);
				contactIds = handleReceContactIds(contactIds);

				boolean result = false;
				// A flag of 0 sends the text from this device through SmsManager to every selected
				// user and parent phone, one call per phone. Any other value posts it through
				// MessageService with the ids.
				if (sendWayFlag == 0) {
					// Joins the user phones and parent phones. A missing side leaves a lone comma
					// at one end, which is cut once, so "a,b," becomes "a,b", and a lone ","
					// becomes empty and fails with code 13.
					recvPhone = Utils.listToPhoneString(Variable.userList) + ","
							+ Utils.listToPatriarchPhoneString(Variable.patriarchList);
					if (recvPhone.startsWith(",")) {
						recvPhone = recvPhone.substring(1, recvPhone.length());
					}
					if (recvPhone.endsWith(",")) {
						recvPhone = recvPhone.substring(0, recvPhone.length() - 1);
					}
					// Code 13 tells the user to enter a correct number; returning here skips the
					// result dismissal below, so the handler dismisses the dialog.
					if (TextUtils.isEmpty(recvPhone)) {
						handler.sendEmptyMessage(13);
						return;
					}
					SmsManager smsManager = SmsManager.getDefault();
					PendingIntent sentIntent = PendingIntent.getBroadcast(MessageWriteActivityNew.this, 0,
							new Intent(), 0);
					for (String phone : recvPhone.split(",")) {
						if (!phone.trim().equals("")) {
							// Text too long for one SMS is split into parts and sent as a
							// multipart message, with the same sent intent reused for every part.
							ArrayList<String> parts = smsManager.divideMessage(content);
							if (parts.size() > 1) {
								ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
								for (int i = 0; i < parts.size(); i++) {
									sentIntents.add(sentIntent);
								}
								smsManager.sendMultipartTextMessage(phone.trim(), null, parts, sentIntents, null);
							} else {
								smsManager.sendTextMessage(phone.trim(), null, content, sentIntent, null);
							}
						}
					}
					// In the device path, result is set to true once every send call has been
					// made.
					result = true;
				} else {
					// Without a network the platform is not called, the dialog is dismissed here,
					// and code 1024 shows the connection toast.
					if (!Utils.isNetworkAvailable(activity)) {
						Util.dismissDialogProgress();
						handler.sendEmptyMessage(1024);
						return;
					} else {
						recvPhone = "";
					}
					// The content is converted with Line.toServer before sending. The time is
					// empty unless timing was ticked, and the phone argument is always empty on
					// this path.
					result = messageService.sendMessage(Line.toServer(content), time, recvPhone, userIds,
							contactIds);
				}

				// Reached by both send paths, so the dialog is dismissed before the result toast
				// is posted.
				Util.dismissDialogProgress();

				if (result) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	class getSignatureThread extends Thread {

		@Override
		public void run() {
			// This runs off the UI thread and collects the signatures in a new list. They replace
			// signaturesList, which the spinner adapter reads, on the main thread with the notify.
			signature = messageService.getSignature();
			Log.i("AAA", "signature:" + JSON.toJSONString(signature));
			// With no signature map or an empty one, nothing is posted, and the signature views
			// keep their layout defaults.
			if (signature.map != null && signature.map.size() > 0) {

				final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

				Set<Map.Entry<String, String>> set = signature.map.entrySet();
				for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
					Map.Entry<String, String> e = it.next();

					Map<String, String> tmp = new HashMap<String, String>();
					tmp.put("key", e.getKey().toString());
					tmp.put("value", e.getValue().toString());
					rows.add(tmp);
				}
				// Rows follow the map's iteration order, so whichever entry comes first becomes
				// the default that case 10001 shows.
				handler.post(new Runnable() {
					@Override
					public void run() {
						signaturesList.clear();
						signaturesList.addAll(rows);
						spinnerAdapter.notifyDataSetChanged();
					}
				});

				// Sent after the post above to the same handler, so it is handled after the list
				// has been refilled.
				handler.sendEmptyMessage(10001);
			}

		}

	}

	/**
	 * Written by getDataThread off the UI thread and read by init once code 10000 reaches the
	 * handler.
	 */
	private String							authority	= "";

	private UserInfoService					userInfoService			= new UserInfoService();
	class getDataThread extends Thread {

		@Override
		public void run() {
			/**
			 * 判断是否有权限 校园信息 1 班级新闻 学生考勤 2 限制家长 3 个人签名 4
			 */
			authority = userInfoService.getUserAuthority(-1,
					"211001, 211002, 211003, 211004, 211005");
			// Tells the handler to run init with the loaded permissions.
			handler.sendEmptyMessage(10000);
		}

	}

}
