/*
 * Screen for writing and sending a dispatch document. On creation, a background thread loads the
 * user's job list, a send-authority string and the default-handler list, then posts 1001 so the
 * main thread can fill the job spinner, hide the send button when authority is 0, and build a
 * single-select checkbox grid of default handlers. A second thread loads send-department names
 * into a popup list. Handlers, receiving departments and attachments are read from static state in
 * Variable on each onResume. The send button runs UpdateThread, which validates the form, reports
 * problems through mHandler and calls DispatchService.sendApplyContent.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.datamodel.dispatch.SendDepartment;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 撰写公文类
 */
public class DispatchApplyContentActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The urgency spinner's position is stored directly in priority, so 普通 gives 0 and 特急 gives 3.
	 */
	private String[] spinnerList = new String[] { "普通", "急件", "加急", "特急" };
	// 菜单变量及控件
	private Spinner spinner;// 紧急程度
	private Activity activity = this;// 获取本Activity
	DispatchService service = new DispatchService(activity);// 接口协议
	private String transactorId = "";// 办理人的id
	private String title = "";// 标题
	private String content = "";// 内容
	private String sendDepartment = "";// 发文字号
	private String fileNum = "";// 份数
	private int priority = 0;// 优先级
	/**
	 * Stays -1 until the job spinner reports a selection, and is sent to the server as it stands.
	 */
	private int depId = -1;// 部门ID
	private int jobId = -1;// 岗位ID
	/**
	 * Goes from 1 to 2 on the first tap of the attachment label and never back, so the file-scan
	 * state is reset only on that first tap.
	 */
	private int flag = 1; // 附件flag（1是添加附件，2是修改附件）
	TextView tv_attachment;// 附件
	Button btn_reset;
	private TextView tvNote;// 提示信息
	private Context mContext = this;
	private Resources themeResources = null;// 主题资源
	private String pkgName = "";// 包名
	private Button dispatch_btn_look;
	/**
	 * Starts true, then follows the checkbox's changes; it is the last argument to
	 * sendApplyContent.
	 */
	private boolean isSendMessage = true;
	ProgressDialog progressDialog;
	/**
	 * 更新界面信息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so these cases run there even when the
			// worker threads send the message.
			switch (msg.what) {
			case 1024:
				// 网络中断,请检查手机网络...
				Toast.makeText(mContext, "网络连接中断， 请检查手机网络", 3000).show();
				break;
			// Sent by getDataThread only after all three loads have finished. init must fill the
			// job spinner before the default-handler grid is built.
			case 1001:// 数据加载完成
				init();
				isHasAuthority();// 是否有直接发送的权限
				bindDefaultUserData();// 动态绑定默认办理人数据
				break;
			case 1002:// 办理人为空
				Utils.showToast(activity, "请选择办理人...");
				break;
			case 1003:// 标题为空
				Utils.showToast(activity, "标题不能为空，请重新填写...");
				break;
			}
		}
	};

	// 绑定用于动态修改岗位信息
	private Spinner userJobSpinner;
	/**
	 * Built in the same order as userInfoPd's list, so a spinner position indexes straight back
	 * into that list.
	 */
	private String[] userJobSpinners;
	// 动态控制办理人的布局，包含默认办理人和其他办理人的视图
	private LinearLayout userDefaultLayout, userSelectLayout;
	private TableLayout userDefaultTableLayout;
	/**
	 * Position 0 matches userType 0 (default handler) and position 1 matches userType 1 (handler
	 * picked by hand).
	 */
	private String[] userTypeSpinnerList = { "默认", "其他" };
	/**
	 * Holds the userId of the one checked default-handler box, or "" when no box is checked.
	 */
	private String defaultUserId = "";
	private int userType = 0;// 此处默认为0表示默认办理人，为1表示手工选择办理人
	private RelativeLayout userTypeRL;

	/**
	 * Keys are "sign"+index and values are 0 or 1. It tracks each box's checked state in parallel
	 * with map and is the source the click handler trusts.
	 */
	private Map<String, Integer> mapSign = new HashMap<String, Integer>();

	// 动态生成CheckBox，设置单选
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Makes the boxes act as single-select. The clicked box toggles and every other box is
		// cleared. Example: with box 1 checked, a click on box 2 clears box 1 and sets
		// defaultUserId to entry 2's userId; a second click on box 2 unchecks it and leaves
		// defaultUserId as "".
		public void onClick(View v) {
			String tmp = "";
			defaultUserId = "";
			// 保存点击的值
			for (int i = 0; i < map.size(); i++) {
				// Each box's tag and id are both set to its grid index, so this finds the clicked
				// box's index.
				if (map.get(i).getId() == Integer.parseInt(v.getTag()
						.toString())) {
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						// The boxes were created in the same order as userListDefault after blank
						// names were removed, so index i names the same user.
						tmp = "" + userListDefault.get(i).get("userId");
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, 0);
					}
				} else {
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, 0);
				}
				// defaultUserId is cleared first and set again only when a box is switched on.
				if (!tmp.equals("")) {
					defaultUserId = tmp;
				}
			}
		}
	};
	/**
	 * Maps a grid index to its CheckBox; checkOne rebuilds it on every rebuild of the grid.
	 */
	private Map<Integer, CheckBox> map;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in this order for a reason. The theme needs the content view, the 1001
		// handler uses views set up by initView, and initPopupWindow reads sendDepartmentEdit's
		// layout width.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_write);
		initAppContext();
		initView();// 初始化界面
		initData();// 初始化数据
		initPopupWindow();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so choices held in Variable's static lists are
		// shown again here.
		edit3.setText(Utils.listToNameString(Variable.userList));
		String fileNames = "";
		receiveDepEdit.setText(Utils
				.listToDepartment(Variable.departmentList));
		// Joins the first Variable.fileNum file names with commas; two files a.doc and b.pdf show
		// as "a.doc,b.pdf".
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				fileNames += ",";
			}
			fileNames += Variable.fileArray[i].getName();
		}
		tv_attachment.setText(fileNames);
		super.onResume();
	}
	public boolean dispatchTouchEvent(MotionEvent ev){  
         return super.dispatchTouchEvent(ev);  
    } 
	
	@Override   
	public boolean onTouchEvent(MotionEvent event) {  
	    // Consumes any touch that no child view handled.
	    return true; 
	}
	
	/**
	 * Calls the static init methods of the user, file and department screens before the activity
	 * is destroyed. Those screens keep the selections this screen reads.
	 */
	protected void onDestroy() {
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		UnitDepActivity.initDepartment();
		super.onDestroy();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// 判断所属地区
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	/**
	 * 初始化皮肤资源
	 */
	private void initTheme() {
		// Falls back to the app's own resources when no global theme is set. The "bg" drawable is
		// looked up by name inside pkgName.
		if (themeResources == null) {
			themeResources = getResources();
		}
		findViewById(R.id.dispatch_write).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}

	/**
	 * Runs on the main thread from message 1001. When the service returned null, the job spinner
	 * gets no adapter, and depId and jobId stay -1.
	 */
	private void init() {
		if (userInfoPd != null) {
			userJobSpinners = new String[userInfoPd.getList().size()];
			for (int i = 0; i < userInfoPd.getList().size(); i++) {
				User u = (User) userInfoPd.getList().get(i);
				userJobSpinners[i] = u.getJobName();
			}
			initSpinner();
		}
	}

	private void initSpinner() {
		ArrayAdapter<String> userJobAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, userJobSpinners);
		userJobAdapter.setDropDownViewResource(R.layout.dropdownlist);
		userJobSpinner.setAdapter(userJobAdapter);
		userJobSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The position indexes userInfoPd's list because userJobSpinners was built
						// in the same order.
						depId = ((User) userInfoPd.getList().get(position))
								.getDepartmentId();
						jobId = ((User) userInfoPd.getList().get(position))
								.getJobId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	EditText edit2;// 标题
	TextView edit3;// 指定办理人
	private CheckBox cbx_isSend;
	EditText edit4;// 内容
	private EditText sendDepartmentEdit;// 发文字号
	private EditText fileNumEdit;// 份数
	Button btn2, btn3, btn4;
	/**
	 * 初始化界面
	 */
	private void initView() {
		spinner = (Spinner) findViewById(R.id.dispatch_apply_content_spinner);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);

		dispatch_btn_look = (Button) findViewById(R.id.dispatch_btn_look);
		dispatch_btn_look.setOnClickListener(this);
		spinner.setAdapter(spinnerAdapter);
		tv_attachment = (TextView) findViewById(R.id.dispatch_tv_attachment);
		btn_reset = (Button) findViewById(R.id.dispatch_btn_reset);

		userJobSpinner = (Spinner) findViewById(R.id.dispatch_write_job_spinner);

		edit2 = (EditText) findViewById(R.id.dispatch_apply_content_edit2);
		edit3 = (TextView) findViewById(R.id.dispatch_apply_content_edit3);
		edit4 = (EditText) findViewById(R.id.dispatch_apply_content_edit4);
		sendDepartmentEdit = (EditText) findViewById(R.id.dispatch_apply_send_department);
		fileNumEdit = (EditText) findViewById(R.id.dispatch_apply_file_num);

		btn2 = (Button) findViewById(R.id.dispatch_apply_content_button2);
		btn3 = (Button) findViewById(R.id.dispatch_apply_content_button3);
		btn4 = (Button) findViewById(R.id.dispatch_apply_content_button4);
		cbx_isSend = (CheckBox)findViewById(R.id.cbx_isSend);
		receiveDepEdit = (EditText) findViewById(R.id.dispatch_apply_receive_department);
		receiveDepButton = (Button) findViewById(R.id.dispatch_write_rece_dep_select);
		sendDepButton = (Button) findViewById(R.id.dispatch_text_view_sp_bt1);
		tvNote = (TextView) findViewById(R.id.dispatch_write_text_note);
		sendDepButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup of send-department names, anchored below the send-department
				// field.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(sendDepartmentEdit);
					pop.update();
				}
			}
		});

		receiveDepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UnitDepActivity.class);
				// Departments chosen in UnitDepActivity come back through Variable.departmentList,
				// which onResume reads.
				intent.putExtra("dep", 1);
				startActivity(intent);
			}
		});
		tv_attachment.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

		edit3.setOnClickListener(new UserListener(activity, 1, false, 1));
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the shown handler names and calls the user screen's static init.
				edit3.setText("");
				UserSelectActivity.initUser();
			}
		});
		cbx_isSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isSendMessage = true;
				}else{
					isSendMessage = false;
				}
			}
			
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The dialog is opened on the main thread; each exit path of UpdateThread
				// dismisses it.
				Util.showDialogProgress(activity, "请稍候", "正在发送中...");
				new UpdateThread().start();
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DispatchApplyContentActivity.this.finish();
			}
		});

		// 添加收发文(紧急程度)Spinner监听服务
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				priority = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		initUserTypeSpinner();
	}

	private void initUserTypeSpinner() {
		userDefaultLayout = (LinearLayout) findViewById(R.id.dispatch_apply_write_user_default);
		userSelectLayout = (LinearLayout) findViewById(R.id.dispatch_apply_write_user_select);
		// This table is created in code and placed in the default-user layout once;
		// bindDefaultUserData empties it and refills it.
		userDefaultTableLayout = new TableLayout(mContext);
		userTypeRL = (RelativeLayout) findViewById(R.id.dispatch_write_user_type_relativelayout);
		userDefaultLayout.addView(userDefaultTableLayout);
		Spinner userTypeSpinner = (Spinner) findViewById(R.id.dispatch_write_user_type_spinner);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, userTypeSpinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		userTypeSpinner.setAdapter(spinnerAdapter);
		userTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						initUserTypeView(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * userType later decides, in UpdateThread, whether transactorId comes from defaultUserId or
	 * from Variable.userList. Positions other than 0 and 1 change nothing.
	 */
	private void initUserTypeView(int p) {
		if (p == 0) {
			userType = 0;
			userDefaultLayout.setVisibility(View.VISIBLE);
			userSelectLayout.setVisibility(View.GONE);
		} else if (p == 1) {
			userType = 1;
			userDefaultLayout.setVisibility(View.GONE);
			userSelectLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the list is null, nothing changes. When the list is empty, the screen switches to hand
	 * selection and hides the type switch.
	 */
	private void bindDefaultUserData() {
		Utils.showLog("STR", "userListDefault:size:"
				+ (userListDefault == null ? 0 : userListDefault.size()));
		if (userListDefault != null) {
			if (userListDefault.size() == 0) {
				userType = 1;
				userDefaultLayout.setVisibility(View.GONE);
				userTypeRL.setVisibility(View.GONE);
				userSelectLayout.setVisibility(View.VISIBLE);
				// the hidden type spinner's first selection may come after this; keep it on 其他
				((Spinner) findViewById(R.id.dispatch_write_user_type_spinner)).setSelection(1);
			}
			// Old rows are removed so that a rebuild does not show boxes twice.
			userDefaultTableLayout.removeAllViews();
			// Removes entries whose userName is "". The i-- re-checks the entry that shifts into
			// the freed slot; for names ["", "A"], "" is removed and "A" is checked at index 0.
			for (int i = 0; i < userListDefault.size(); i++) {
				if ("".equals(userListDefault.get(i).get("userName")
						.toString())) {
					userListDefault.remove(i);
					i--;
				}
			}
			// Rows are size divided by 3, rounded up: 7 users give 2 + 1 = 3 rows, and 6 users
			// give 2 rows.
			int size = userListDefault.size();
			int numberOfRow; // 定义行数
			int numberOfColumn = 3; // 定义列数
			if (size % numberOfColumn == 0) {
				numberOfRow = size / numberOfColumn;
			} else {
				numberOfRow = size / numberOfColumn + 1;
			}
			float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			// Left padding in pixels scales with screen density; a density of 2.0 gives (int)(15 ×
			// 2.5) = 37.
			int dis = (int) (15.0 * (scale + 0.5));
			CheckBox[] checkBoxs = new CheckBox[size];
			// 生成表格控件
			for (int i = 0; i < numberOfRow; i++) {
				TableRow tableRow = new TableRow(this);
				for (int j = 0; j < numberOfColumn; j++) {
					CheckBox cb;
					// Row-major index, so row 1, column 2 gives p = 5. Cells at or past size are
					// left out, which makes the last row short.
					int p = i * numberOfColumn + j;
					if (p < size) {
						cb = new CheckBox(getApplicationContext());
						String text = userListDefault.get(p).get("userName")
								.toString();
						cb.setText(text);
						cb.setTextColor(Color.BLACK);
						cb.setButtonDrawable(R.drawable.grape_btn_check);
						cb.setPadding(dis, 0, 10, 0);
						cb.setTag(p);
						cb.setId(p);
						checkBoxs[p] = cb;
						tableRow.addView(cb);
					}
				}
				userDefaultTableLayout.addView(tableRow);
			}
			// Every index below size received a box above, so checkBoxs has no null slot here.
			checkOne(checkBoxs);
		}
	}

	private void checkOne(CheckBox[] checkBoxs) {
		map = new HashMap<Integer, CheckBox>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign" + i, 0);
		}
	}

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	// 单击按钮的事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dispatch_tv_attachment:
			// Only the first tap resets the file-scan state. Later taps reopen the picker with
			// earlier choices kept.
			if (flag == 1) {
				flag = 2;
				FileScanActivity.initFileScan();
			}
			Utils.startActivity(activity, FileScanActivity.class);
			break;
		case R.id.dispatch_btn_reset:
			// Clears the label and resets the shared file-scan state.
			tv_attachment.setText("");
			FileScanActivity.initFileScan();
			break;
		case R.id.dispatch_btn_look:
			// Previews the single file held in Variable.file with an outside viewer through
			// CallOtherOpeanFile.
			if (Variable.file != null) {
				openFile(Variable.file);
			} else {
				Toast.makeText(activity, "文件为空...", 0).show();
			}
			break;
		}
	}

	private void openFile(File file) {
		openFile.openFile(activity, file);
	}

	private PageData userInfoPd = new PageData();// 办理人信息
	private UserInfoService userInfoService = new UserInfoService(this);

	private void initData() {
		// getDataThread dismisses this dialog after it posts 1001.
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new getDataThread().start();
	}

	class getDataThread extends Thread {
		public void run() {
			// All three calls block, so they run off the main thread. Their results go into fields
			// that the 1001 case reads.
			userInfoPd = userInfoService.getUserInfoList(0);
			authority = userInfoService.getUserAuthority(-1, "213001");
			getSystemConfig();
			mHandler.sendEmptyMessage(1001);
			Util.dismissDialogProgress();
		}
	}

	private String authority = "";
	private ArrayList<HashMap<String, Object>> userListDefault = null;

	private void getSystemConfig() {
		userListDefault = service.getSystemConfig(1);
	}

	private void isHasAuthority() {
		// The authority string is comma-separated. Only the first field counts: "0,…" hides the
		// send button and shows the note, while "1" or an empty string leaves the screen as it is.
		if (authority != null && authority.length() != 0) {
			String[] authorityStrs = authority.split(",");
			if (authorityStrs.length != 0 && !authorityStrs[0].equals("")) {
				if (Integer.parseInt(authorityStrs[0]) == 0) {
					// 没有权限
					btn3.setVisibility(View.GONE);
					tvNote.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup. Keys other than Back return false and are not passed to
		// the superclass.
		boolean isTag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断弹出菜单是否显示
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				isTag = super.onKeyDown(keyCode, event);
			}
		}
		return isTag;
	}

	/**
	 * 发送线程
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The Looper is prepared so that Toast can be created on this worker thread.
			Looper.prepare();
			// The dispatch extra from the intent supplies the type id and the mode that are sent
			// with the form.
			Dispatch dispatch = (Dispatch) getIntent().getSerializableExtra(
					"dispatch");
			// 给各变量赋值
			title = edit2.getText().toString().trim();// 标题

			// userType 0 uses the single checked default user; userType 1 uses the ids from the
			// hand-picked Variable.userList.
			if (userType == 0) {
				transactorId = defaultUserId;
			} else {
				transactorId = Utils.listToIdString(Variable.userList);
			}
			content = edit4.getText().toString().trim();// 内容
			sendDepartment = sendDepartmentEdit.getText().toString().trim();// 发文字号
			fileNum = fileNumEdit.getText().toString().trim();// 份数
			receiveDep = Utils.listToDepartmentIds(Variable.departmentList);
			// 判断办理人是否为空
			if (transactorId == null || transactorId.equals("")) {
				// 显示没有办理人
				mHandler.sendEmptyMessage(1002);
				Util.dismissDialogProgress();
			} else {
				// 判断标题是否为空
				if (title.equals("")) {
					mHandler.sendEmptyMessage(1003);
					Util.dismissDialogProgress();
				} else {
					// Without a network, message 1024 is posted instead of sending.
					if (Utils.isNetworkAvailable(activity)) {
						Boolean result = service.sendApplyContent(// 发送
								dispatch.getTypeId(),
								priority, dispatch.getMode(), depId, jobId,
								sendDepartment, fileNum, title, receiveDep,
								Line.toServer(content),
								Integer.parseInt(transactorId),isSendMessage);
						Util.dismissDialogProgress();
						// On success the screen closes; on failure it stays open so the user can
						// try again.
						if (result) {
							Toast.makeText(mContext, "发送成功", 3000).show();
							DispatchApplyContentActivity.this.finish();
						} else {
							Toast.makeText(mContext, "发送失败,请重新尝试发送", 3000).show();
						}
						// The Looper is quit first, so loop() runs only what is already queued and
						// the thread ends.
						Looper.myLooper().quitSafely();
						Looper.loop(); // 需要加上
					} else {
						Util.dismissDialogProgress();
						mHandler.sendEmptyMessage(1024);
					}
				}
			}
		}
	}

	/**
	 * Shared by ListAdapter and getPopList; it is changed only on the main thread.
	 */
	private List<Map<String, String>> sendDepartmentList = new ArrayList<Map<String, String>>();
	private PopupWindow pop;
	private View view;
	private ListView lv;
	private String receiveDep = "";
	private EditText receiveDepEdit;
	private Button receiveDepButton, sendDepButton;

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		// The popup is as wide as the send-department field's layout params, so this must run
		// after initView.
		pop = new PopupWindow(view, sendDepartmentEdit.getLayoutParams().width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A touch outside the popup dismisses it.
		pop.setOutsideTouchable(true);

		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		getPopList();
	}

	ListAdapter adapter;

	/**
	 * Loads send-department names off the main thread. A null result leaves the list empty, and
	 * the thread ends without touching the Looper.
	 */
	private void getPopList() {
		new Thread() {
			public void run() {
				Looper.prepare();
				PageData pd = service.getSendDepartmentList(0, 0);
				if (pd != null) {
					int size = pd.getList().size();
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < size; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", ((SendDepartment) pd.getList().get(i))
								.getSendDepartmentName());
						rows.add(map);
					}
					// The rows are added and the adapter is notified on the UI thread, as the popup
					// may already show. It reads sendDepartmentList through getCount/getView.
					runOnUiThread(new Runnable() {
						public void run() {
							sendDepartmentList.addAll(rows);
							adapter.notifyDataSetChanged();
						}
					});
					Looper.myLooper().quitSafely();
					Looper.loop(); // 需要加上
				}
			}
		}.start();
	}

	/**
	 * 自定义适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the list, which grows once the load finishes.
			return sendDepartmentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the row map.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Inflates a fresh row view each time; the recycled view in arg1 is not used.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dispatch_pop_win_list_item,
					null);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) view
					.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText((String) sendDepartmentList.get(position).get("name"));
			// The tag keeps the row position, so a click copies that name into the send-department
			// field and closes the popup.
			ll.setTag(position);
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					sendDepartmentEdit.setText(sendDepartmentList.get(p).get(
							"name"));
					pop.dismiss();
				}
			});
			return view;
		}

	}

}
