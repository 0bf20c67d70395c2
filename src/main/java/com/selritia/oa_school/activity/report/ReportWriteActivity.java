/*
 * Screen for writing a work summary: the user picks a report type (day, week or month) and a date,
 * chooses receivers through UserSelectActivity and attachments through FileScanActivity, then
 * sends the summary with ReportService. Receiver and file choices live in the static Variable
 * fields shared with those screens, and onResume copies them into the text views. Sending and the
 * authority lookup each run on their own worker thread and report back to the main-thread handler
 * through integer message codes. After a successful send, the receiver names and ids are stored in
 * this activity's preferences, and they are used whenever no receivers are selected.
 */
package com.selritia.oa_school.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 写工作小结
 */
public class ReportWriteActivity extends Activity {

	private Context mContext = this;
	private Activity activity = this;

	private TextView user; // 选择发送用户
	private TextView attachment; // 附件列表
	private Spinner typeSp; // 选择日期类型
	private Spinner time;// 选择具体日期
	private EditText secondTitleEdit; // 小标题
	private EditText contentEdit; // 内容
	private Button userSelect; // 选择用户按钮
	private Button attachMentReset; // 附件重置按钮
	private Button confirm; // 确认发送
	private Button reset; // 重置内容
	private Button look;// 查看附件按钮
	private TextView tvNote;

	private SharedPreferences spref;
	private String receiverId = ""; // 接收人
	private String title;// 标题
	private String typeStr;//日期类型
	private String sendTime;// 小结日期
	/**
	 * Starts at 1; the first tap on the attachment field clears the shared file-scan state and
	 * sets it to 2, so later taps keep files already picked.
	 */
	private int flag = 1;
	private ReportService service;// 小结服务
	/**
	 * Receives result codes from the worker threads: -1 failed, 0 or -2 sent, 1 outside the
	 * allowed time range, 2 not yet time to send, 3 receiver is the sender, 10000 authority
	 * loaded, 1024 no network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
			} else if (msg.what == 0 || msg.what == -2) {
				Toast.makeText(getApplicationContext(), "发送成功", 2000).show();
				// Receivers are saved before finishing so the next summary defaults to the same
				// people.
				saveReceiver();
				finish();
			} else if(msg.what == 1){
				Toast.makeText(getApplicationContext(), "超出规定的时间范围", 2000).show();
			}else if (msg.what == 2){
				Toast.makeText(getApplicationContext(), "未到发送时间", 2000).show();
			}else if (msg.what == 3){
				Toast.makeText(getApplicationContext(), "接收者不能是自己", 2000).show();
			}
			else if (msg.what == 10000) {

				isHasAuthority();
			} 
			 else if (msg.what == 1024) {
				// 网络不可用
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
			}

		};
	};
	private String RECEIVER_NAME_KEY = "receiver_name_key";
	private String RECEIVER_ID_KEY = "receiver_id_key";
	List<String> dates = null; // 生成具体的时间list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityOperate.getAppManager().addActivity(activity);
		setContentView(R.layout.report_write);
		
		TopBar topbar = new TopBar(ReportWriteActivity.this);
		topbar.bindData();
		
		// getPreferences gives a file private to this activity; it must be set before initView,
		// which reads the saved receiver name from it.
		spref = getPreferences(MODE_PRIVATE);

		initView();

		// Loads the send authority off the main thread; its result is applied when message 10000
		// arrives.
		new getDataThread().start();

	}

	@Override
	protected void onDestroy() {
		// Clears the static receiver and attachment selections so the next screen that uses them
		// starts empty.
		UserSelectActivity.initUser(); // 重置选择用户
		FileScanActivity.initFileScan(); // 重置附件
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs after returning from the selection screens; with no receivers selected it falls
		// back to the names saved after the last successful send.
		if (Variable.userList.size() > 0) {
			user.setText(Utils.listToNameString(Variable.userList));
			Log.i("listToNameString", Utils.listToNameString(Variable.userList)+"1111");
		} else {
			user.setText(spref.getString(RECEIVER_NAME_KEY, ""));
			Log.i("listToNameString", spref.getString(RECEIVER_NAME_KEY, "")+"2222");
		}

		String attachmentName = "";
		// Joins the first fileNum file names with commas, e.g. two files a.doc and b.txt give
		// "a.doc,b.txt".
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0)
				attachmentName += ",";
			attachmentName += Variable.fileArray[i].getName();
		}
		attachment.setText(attachmentName);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	private String  authority = "";
	/**
	 * Splits the comma-separated authority string; when its first value parses to 0, the send
	 * button is hidden and the note is shown instead. A null or empty authority leaves the button
	 * visible.
	 */
	private  void isHasAuthority(){
		String[] authorityStrs = null;
		if(authority !=null && !authority.equals("")){
			authorityStrs = authority.split(",");		
			
			Log.d("TT", "authorityStrs[0]:" + authorityStrs[0] + ",authorityStrs[1]:" + authorityStrs[1]);			
		}
		
		if(authorityStrs != null && authorityStrs.length != 0 && !authorityStrs[0].equals("")){
			if(Integer.parseInt(authorityStrs[0]) == 0){
				confirm.setVisibility(View.GONE);
				tvNote.setVisibility(View.VISIBLE);
				
			}	
		}
		
	}

	/**
	 * Writes only when receivers are currently selected; otherwise the values saved earlier stay
	 * in place.
	 */
	private void saveReceiver() {
		if (Variable.userList.size() > 0) {
			spref.edit().putString(RECEIVER_NAME_KEY, Utils.listToNameString(Variable.userList)).apply();
			spref.edit().putString(RECEIVER_ID_KEY, Utils.listToIdString(Variable.userList)).apply();
		}
	}

	private void initView() {
		user = (TextView) findViewById(R.id.user_name);
		attachment = (TextView) findViewById(R.id.attachment);
		secondTitleEdit = (EditText) findViewById(R.id.second_title);
		contentEdit = (EditText) findViewById(R.id.report_content_edit);
		userSelect = (Button) findViewById(R.id.choose_user);
		attachMentReset = (Button) findViewById(R.id.btn_reset);
		confirm = (Button) findViewById(R.id.bt_confirm);
		reset = (Button) findViewById(R.id.bt_reset);
		look = (Button) findViewById(R.id.btn_look);
		typeSp = (Spinner)findViewById(R.id.report_write_type_sp);
		time = (Spinner)findViewById(R.id.report_date);
		tvNote = (TextView)findViewById(R.id.report_write_text_note);

		
		user.setText(spref.getString(RECEIVER_NAME_KEY, ""));
		
		initSpinner();

		userSelect.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);
		reset.setOnClickListener(clickListener);
		look.setOnClickListener(clickListener);
		user.setOnClickListener(clickListener);
		attachment.setOnClickListener(clickListener);
		attachMentReset.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_name:
				Utils.startActivity(ReportWriteActivity.this,
						UserSelectActivity.class);
				break;
			// Clears the shown receivers and the shared selection; opening the selector is done by
			// tapping the name field.
			case R.id.choose_user:
				user.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.btn_reset:
				initAttachment();
				break;
			case R.id.bt_confirm:
				// The progress dialog is dismissed by SendThread on both its network and send
				// branches.
				Util.showDialogProgress(activity, "请稍侯", "正在发送中...");
				new SendThread().start();
				break;
			case R.id.bt_reset:
				initResetButton();
				break;
			case R.id.btn_look:
				if (Variable.file != null) {
					openFile(Variable.file);
				} else {
					Toast.makeText(activity, "附件为空...", 0).show();
				}
				break;
			case R.id.attachment:
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(activity, FileScanActivity.class);
				startActivity(in);
				break;

			default:
				break;
			}
		}
	};

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	private void openFile(File file) {
		openFile.openFile(activity, file);

	}

	private void initAttachment() {
		attachment.setText("");
		FileScanActivity.initFileScan();
	}

	private void initResetButton() {
		contentEdit.setText("");
	}

	private void initSpinner() {
		// 创建ArrayAdapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, R.array.report_variety,
                android.R.layout.simple_spinner_item);
        // 为了使Spinner中选项的样式更加美观，调用了setDropDownViewResource()方法
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //为Spinner绑定适配器
        typeSp.setAdapter(adapter);
        //为Spinner设置监听器
        typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                //记录选择的类型并刷新日期列表
            	typeStr = (String)typeSp.getItemAtPosition(position);
            	// Rebuilding the date spinner makes its listener set sendTime and title for the
            	// new type.
            	dates = getDateStr(position);
            	initTimeSpinner();
            	
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {               
            }
        });
	}

	private void initTimeSpinner() {
		// 创建ArrayAdapter
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dates);
        // 为了使Spinner中选项的样式更加美观，调用了setDropDownViewResource()方法
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //为Spinner绑定适配器
        time.setAdapter(adapter2);
        //为Spinner设置监听器
        time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                //记录选择的日期并生成标题
            	sendTime = (String)time.getItemAtPosition(position);
            	
            	// Title has the form userName_selectedDate.
            	title = UserInfo.userName+"_"+sendTime;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {               
            }
        });
		
		
	}

	/**
	 * Position 0 gives the last 7 days, newest first; 1 gives four week ranges "Sunday/Saturday",
	 * newest first; 2 gives the current month and the two before it as yyyy-MM; any other position
	 * gives an empty list.
	 */
	private List<String> getDateStr(int witch){
		List<String> dates = new ArrayList<String>();
		Date nowTime = new Date(); 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if(witch ==0){//日
			for(int i=0;i<7;i++){
				// The offset is int arithmetic: the largest, at i = 6, is 518,400,000 ms, within
				// int range.
				long ago = nowTime.getTime()-i*24*3600*1000;
				dates.add(format.format(ago));
			}	
		}else if(witch ==1){//周
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this moves to this week's
			// Saturday; on a Wednesday (4) it adds 3 days.
			c.add(Calendar.DAY_OF_WEEK, 7-c.get(Calendar.DAY_OF_WEEK));
			Date d = c.getTime();
			List<String> l1 = new ArrayList<String>(); 
			for(int i=0;i<4;i++){
				// The largest offset, at i = 3, is 1,814,400,000 ms, still below the int maximum
				// of 2,147,483,647.
				long ago = d.getTime()-i*7*24*3600*1000;
				l1.add(format.format(ago));
			
			}
			// Now on Saturday (7), adding 1 - 7 = -6 days moves back to the Sunday that starts the
			// same week.
			c.add(Calendar.DAY_OF_WEEK, 1-c.get(Calendar.DAY_OF_WEEK));	
			Date d2 = c.getTime();
			List<String> l2= new ArrayList<String>();  
			for(int i=0;i<4;i++){
				long ago = d2.getTime()-i*7*24*3600*1000;
				l2.add(format.format(ago));			
			}
			for(int i=0;i<4;i++){
				String dateStr = l2.get(i)+"/"+l1.get(i);
				dates.add(dateStr);
			}
				
			
			
		}else if(witch ==2){//月
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			dates.add(format2.format(c.getTime()));
			for(int i=0;i<2;i++){
				c.add(Calendar.MONTH, -1);
				dates.add(format2.format(c.getTime()));
			}
		}
	
		return dates;
		
	}

	/**
	 * 发送 
	 */
	class SendThread extends Thread {

		public void run() {
			// A Looper is prepared on this worker thread because the Toast shown on the
			// empty-input branch needs one; it is quit before Looper.loop() on the send branch, so
			// the thread ends.
			Looper.prepare();
			// 检测网络是否可用

			if (!Utils.isNetworkAvailable(activity)) {
				// The dialog is closed before the no-network message is posted.
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(1024);
				
			} else {

				if (Variable.userList.size() > 0) {
					// Selected receivers take priority; otherwise the ids saved by saveReceiver
					// are used.
					receiverId = Utils.listToIdString(Variable.userList);
				} else {
					receiverId = spref.getString(RECEIVER_ID_KEY, "");
				}
				Log.i("receiverId", "receiverId:"+receiverId);

				// For an ArrayAdapter the item id equals the position, so this is 0 for day, 1 for
				// week and 2 for month.
				int typeId = (int)typeSp.getSelectedItemId();
				String secondTitle = secondTitleEdit.getText().toString();
				String content = contentEdit.getText().toString();
				
				service = new ReportService(activity);
				
			    
				// Both receivers and content are required; the subtitle may be empty. The
				// service's return value is passed to the handler unchanged as its message code.
				if (!receiverId.equals("") && !content.equals("")) {
					int result = service.sendReport(typeId, sendTime, secondTitle,receiverId, content);
					handler.sendEmptyMessage(result);

				}else {
					Toast.makeText(mContext, "没有收件人或内容，请从新填写", 3000).show();
				}
				
				Util.dismissDialogProgress();
				Looper.myLooper().quitSafely();
				Looper.loop();
				
			}
		}
	}
	

	
	class getDataThread extends Thread {		
		public void run(){	
			// The field is written on this thread and read in isHasAuthority on the main thread
			// after message 10000.
			authority = userInfoService.getUserAuthority(-1,"218001,218002");
			handler.sendEmptyMessage(10000);	
							
		}	
	} 
	/**
	 * Initialized during construction, before onCreate starts getDataThread, which uses it.
	 */
	private UserInfoService userInfoService = new UserInfoService();

}
