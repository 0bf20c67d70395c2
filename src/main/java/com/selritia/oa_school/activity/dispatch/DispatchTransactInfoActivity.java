/*
 * Shows one dispatch document and sends the user's handling of it to the server through
 * DispatchService. Loading runs on worker threads: UpdateThread fetches the document, the sign-for
 * opinion and the forwarding flag, then UpdateHandler builds the content view and the panel for
 * transactType. Choosing an action in the action spinner sets which next-step transactor choices
 * appear; for approval, getTransactorData fetches node info and posts two messages to SendHandler
 * that pick a radio button and build the checkbox tables. The send button starts SendThread, which
 * picks the transact path by transactType and reports back through SendHandler message codes.
 * Chosen users and attachments live in static Variable fields shared with the picker screens, read
 * back in onResume and reset in onDestroy.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.FocusableListener;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.datamodel.dispatch.Transactor;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发文办理界面
 */
public class DispatchTransactInfoActivity extends Activity implements
		OnClickListener {
	/**
	 * The selected position is stored as execAction and sent to the server: 0 fetches node info,
	 * 1, 2 and 6 require chosen users, and 3, 4 and 5 hide user selection.
	 */
	private String[] spinnerList = { "审批", "会签", "传阅", "退回", "结束", "作废",
			"办理" };
	/**
	 * The selected position, not the text, is stored in transactorView and sent with the normal
	 * transact request.
	 */
	private String[] spinnerListsign = { "同意", "已阅", "请传阅", "拟同意" };
	private Activity activity = this;
	private DispatchService service = new DispatchService(this);
	private UpdateHandler handler = new UpdateHandler();
	/**
	 * Document passed in under the intent key "dispatch"; its id and node are the keys for every
	 * service call, and UpdateThread does nothing but close the dialog when it is null.
	 */
	private Dispatch dispatchIntent;

	private TextView dispatch_content_title;// 标题
	private LinearLayout contentLayout;// 正文
	private TextView sendDepartmentText;// 发文部门
	private TextView fileNumText;// 文号
	private TextView receiveDepText;// 接收部门
	private TextView tv_attachment;// 选择附件
	private Button ib_reset;// 重置附件
	private LinearLayout ll;
	private ImageView img1;// 显示正文或公文信息的img
	private ImageView img2;// 隐藏正文或公文信息的img
	private TextView select_user_name;// 选择用户名称
	private TableLayout applyUserTableLayout;// 申请人的表格
	private Button dispatch_content_ok;// 发送按钮
	private Spinner dispatch_content_action;// 执行操作
	private Spinner dispatch_auditing_opinion_sign;// 审阅意见
	private EditText opinionEdit;// 意见编辑框
	private EditText opinionEdit2;// 会签
	private EditText opinionEdit3;// 阅签
	private LinearLayout userSelect;// 选择下一步办理人
	// 下一步办理人，更多操作，列表
	private LinearLayout transactorMoreOperateLayout;// 更多操作布局
	private LinearLayout transactorLayout;// 办理人布局
	private TableLayout lastSetpTransactorTableLayout;// 上一步办理人的表格

	private SendHandler sHandler = new SendHandler();
	/**
	 * Full document loaded by UpdateThread; UpdateHandler runs only after it is known to be
	 * non-null.
	 */
	private Dispatch dispatch = null;
	/**
	 * Position in spinnerList, 0 until the spinner reports a selection.
	 */
	private int execAction = 0;// 执行操作
	/**
	 * Stays -1 until the opinion spinner reports a selection.
	 */
	private int transactorView = -1;// 审阅意见
	private Boolean result;// 服务器响应 判断是否成功

	private Boolean isMessageHint = false;// 短信提醒
	/**
	 * Starts at 1; the first attachment click moves it to 2 and resets the file scan, and opening
	 * the user picker under actions 1 or 2 sets it to 0, so later attachment clicks keep the
	 * earlier selection.
	 */
	private int flag = 1;// 标识
	/**
	 * Passed to UserListener: 1 for approval, 0 for countersign, circulate and handle; actions 3
	 * to 5 leave the previous value.
	 */
	private int tag;
	private Context mContext = this;
	private String opinion = "";
	PageData pageData = new PageData();
	/**
	 * Null when the caller sent no "search" extra; "search" hides the expand bar and skips
	 * acceptWork.
	 */
	private String isComeFromSearch = "";
	/**
	 * 1 is normal handling, 2 countersign, 3 sign-for; it picks both the panel built in
	 * initTransactLayout and the method SendThread runs.
	 */
	private int transactType = 0;
	/**
	 * Set in initTransactLayout: the node for types 1 and 2, the dispatch id for type 3.
	 */
	private long acceptWorkId = 0;
	private WebView webView;
	/**
	 * Runs on the main thread so that the background attachment check in initAttachment can reveal
	 * the title icon.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ImageView imageView = (ImageView) findViewById(R.id.img_title_icon);
			imageView.setVisibility(View.VISIBLE);
		};
	};
	/**
	 * True while the option panel is collapsed; each tap on the bar flips it.
	 */
	private boolean open = true;// 展开
	private String auditing = "";// 阅签标记

	private boolean isSendMessage = false;// 短信提醒

	private Transactor transactor = null;
	private LayoutInflater inflater = null;
	/**
	 * Which source transactOne reads ids from: 0 the checked previous-step box, 1 the applicant, 2
	 * the users in Variable.userList.
	 */
	private int transactorType = 0;
	/**
	 * Index to the previous-step checkbox built for that index; replaced on each bind by checkOne.
	 */
	private Map<Integer, CheckBox> map;
	private String lastTransactorTypeIdStr = "";
	private String applyUserTypeIdStr = "";

	/**
	 * Key "sign" plus index, value 1 when that box is logically checked and 0 otherwise; it drives
	 * the single-choice toggle in clickListener.
	 */
	private Map<String, Integer> mapSign = new HashMap<String, Integer>();

	/**
	 * Server flag read in getTransactorData; true preselects the previous-step transactor radio,
	 * false preselects "other".
	 */
	private boolean Default_user;// 是否默认选择上一步办理人
	private RadioButton rbLastStepTransactor;// 上一步办理人
	private RadioButton rbApplyUser;// 申请人
	private RadioButton rbOther;// 其他

	/**
	 * Makes the previous-step boxes act as a single choice that can also be cleared. With boxes 0
	 * to 2 and box 1 checked, clicking box 2 unchecks 1 and checks 2, keeping the transactorId at
	 * index 2; clicking box 2 again clears all boxes and leaves the id string empty.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String s = "";
			lastTransactorTypeIdStr = "";
			for (int i = 0; i < map.size(); i++) {
				if (map.get(i).getId() == Integer.parseInt(v.getTag()
						.toString())) {
					// The state is set explicitly from mapSign, overriding the toggle the click
					// itself already applied to the box.
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						s = "" + transactor.getLastTransactors().get(i).get("transactorId");
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, 0);
						s = "";
					}
				} else {
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, 0);
					s = "";
				}
				// lastTransactorTypeIdStr is cleared first and set again only when a box becomes checked.
				if (!s.equals("")) {
					lastTransactorTypeIdStr = s;
				}
			}
		}
	};

	/**
	 * Loaded by UpdateThread before initTranspondView reads it.
	 */
	private boolean isAllowTranspond = false;

	/**
	 * Fetched by UpdateThread so it is ready when initTransactLayout builds the sign-for panel.
	 */
	private String sendOpinion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_transact_info);
// 获取父类intent中的值
		dispatchIntent = (Dispatch) getIntent().getSerializableExtra("dispatch");
		Log.e("AAA", "dispatchIntent:NULL:" + (dispatchIntent == null));
		// May be null, so every use checks for null before comparing.
		isComeFromSearch = (String) getIntent().getSerializableExtra("search");
		// Defaults to the normal handling path when the caller sets no type.
		transactType = getIntent().getIntExtra("transactType", 1);
		findViewById(R.id.dispatch_content_title).setSelected(true);
		// init and initView must run first, because initView creates the transactor views that
		// onResume and the loaders use.
		init(); // 初始化组件
		initView();
		initData();

		initAttachment();// 检测附件信息或图片

	}

	/**
	 * 检测是否有公文图片或附件
	 */
	private void initAttachment() {
		// Runs on a worker thread so the service call stays off the main thread; only the icon
		// change goes back through handler2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				pageData.addPageData(service.getAttachmentList(dispatchIntent
						.getDispatchId()));
				if (!pageData.getList().isEmpty()) {
					handler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Picks up users and attachments chosen in the picker screens. For fileNum 2 with files
		// a.doc and b.pdf the text becomes "a.doc,b.pdf".
		select_user_name.setText(Utils.listToNameString(Variable.userList));
		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		tv_attachment.setText(attachmentName);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared user and file selections so the next screen that uses them starts
		// empty.
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		super.onDestroy();
	}
//初始化
	private void init() {
		ll = (LinearLayout) findViewById(R.id.dispatch_content_option);
		img1 = (ImageView) findViewById(R.id.dispatch_hide_2_f);
		img2 = (ImageView) findViewById(R.id.dispatch_hide_2);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.dispatch_content_border_layout);
		// Coming from search hides the bar that would expand the option panel.
		if (isComeFromSearch != null && isComeFromSearch.equals("search")) {
			rl.setVisibility(View.INVISIBLE);
			img1.setVisibility(View.INVISIBLE);
		}
		rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the option panel and swaps the arrow images when collapsed, and does the
				// reverse when expanded.
				if (open) {
					ll.setVisibility(View.VISIBLE);
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.VISIBLE);
					open = false;
				} else {
					ll.setVisibility(View.GONE);
					img2.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					open = true;
				}
			}
		});

	}

	/**
	 * 初始化办理界面
	 */
	private void initTransactLayout(int transactType) {

		LinearLayout optionNormal = (LinearLayout) findViewById(R.id.option_normal);
		LinearLayout optionOther = (LinearLayout) findViewById(R.id.option_other);
		LayoutInflater inflater = LayoutInflater.from(mContext);

		CheckBox cb2 = (CheckBox) findViewById(R.id.dispatch_detail_checkbox3_no);
		final LinearLayout sendMessageLay = (LinearLayout) findViewById(R.id.is_send_message);
		TextView optinActionText = (TextView) findViewById(R.id.option_action_text);

		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Read by transactOne and transactTwo as the send-message flag.
				if (isChecked) {
					isSendMessage = true;
				} else {
					isSendMessage = false;
				}
			}
		});

		// Normal handling keeps the standard option panel and the send-message box.
		if (transactType == 1) {
			optionNormal.setVisibility(View.VISIBLE);
			optionOther.setVisibility(View.GONE);
			sendMessageLay.setVisibility(View.VISIBLE);
			optinActionText.setText("办理信息");
			acceptWorkId = dispatchIntent.getNode();
		} else if (transactType == 2) {
			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);

			// The countersign layout is added to optionOther each time this method runs, and its
			// edit box feeds transactTwo.
			View v = inflater.inflate(R.layout.dispatch_counter_sign_lay, null);
			optionOther.addView(v);
			opinionEdit2 = (EditText) v
					.findViewById(R.id.dispatch_counter_sign_edittext);
			sendMessageLay.setVisibility(View.VISIBLE);
			optinActionText.setText("办理信息");
			acceptWorkId = dispatchIntent.getNode();
		} else if (transactType == 3) {
			acceptWorkId = dispatchIntent.getDispatchId();
			optionNormal.setVisibility(View.GONE);
			optionOther.setVisibility(View.VISIBLE);

			// The sign-for layout has its own edit box and read checkbox, and hides the
			// send-message box since transactThree sends no such flag.
			View v = inflater.inflate(R.layout.dispatch_sign_for_lay, null);
			optionOther.addView(v);
			opinionEdit3 = (EditText) v
					.findViewById(R.id.dispatch_sign_for_edittext);

			CheckBox cb = (CheckBox) v.findViewById(R.id.dispatch_sign_for_cb);

			LinearLayout sendOpinionLay = (LinearLayout) v
					.findViewById(R.id.dispatch_sign_for_opinion_layout);
			TextView sendOpinionTv = (TextView) v
					.findViewById(R.id.dispatch_sign_for_opinion_text);
			sendMessageLay.setVisibility(View.GONE);
			optinActionText.setText("签收意见");

			// An empty previous opinion hides its row; otherwise the opinion is shown above the
			// input.
			if (sendOpinion.equals("")) {
				sendOpinionLay.setVisibility(View.GONE);
			} else {
				sendOpinionLay.setVisibility(View.VISIBLE);
				sendOpinionTv.setText(sendOpinion);
			}
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The read mark is sent to the server by transactThree.
						auditing = "已阅";
					} else {
						auditing = "";
					}
				}
			});
		}

		// Signs for the document unless the screen was opened from search or without a "search"
		// extra.
		if (isComeFromSearch != null && !isComeFromSearch.equals("search")) {
			acceptWork();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		dispatch_content_title = (TextView) findViewById(R.id.dispatch_content_title);
		contentLayout = (LinearLayout) findViewById(R.id.dispatch_content_text);
		sendDepartmentText = (TextView) findViewById(R.id.dispatch_content_detail_send_department);
		fileNumText = (TextView) findViewById(R.id.dispatch_content_detail_file_num);
		tv_attachment = (TextView) findViewById(R.id.dispatch_info_tv_attachment);// 附件信息
		ib_reset = (Button) findViewById(R.id.dispatch_info_ib_reset);
		tv_attachment.setOnClickListener(this);
		ib_reset.setOnClickListener(this);
		dispatch_content_ok = (Button) findViewById(R.id.dispatch_content_ok);
		dispatch_content_action = (Spinner) findViewById(R.id.dispatch_content_action);
		// 审阅
		dispatch_auditing_opinion_sign = (Spinner) findViewById(R.id.dispatch_auditing_opinion_sign);
		userSelect = (LinearLayout) findViewById(R.id.dispatch_action_user_select_lay);
		receiveDepText = (TextView) findViewById(R.id.dispatch_content_detail_receive_dep);
		opinionEdit = (EditText) findViewById(R.id.dispatch_detail_edit_text18_sign);
		// 设置下拉列表内容
		ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerList);
		spinnerAdapter1.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_content_action.setAdapter(spinnerAdapter1);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, spinnerListsign);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		dispatch_auditing_opinion_sign.setAdapter(spinnerAdapter);
		// 发送按键
		dispatch_content_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Util.showDialogProgress(activity, "请稍候", "正在发送中...");
				new SendThread().start();
			}
		});
		// 选择审阅意见调用的下拉列表
		dispatch_auditing_opinion_sign
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						transactorView = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// 选择执行操作调用的下拉列表
		dispatch_content_action
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Changing the action clears any chosen users, since the right set of
						// transactors differs per action.
						execAction = arg2;
						select_user_name.setText("");
						UserSelectActivity.initUser();
						if (arg2 == 0) {// 审批
							// Approval is the only action that loads previous-step and applicant
							// data from the server.
							getTransactorData();
							showTransactorMoreOperateLayout(1);
							tag = 1;
							userSelect.setVisibility(View.VISIBLE);
						} else if (arg2 == 1 || arg2 == 2 || arg2 == 6) {// 会签，传阅，办理
							showTransactorMoreOperateLayout(2);
							tag = 0;
							transactorType = 2;// 其他
							userSelect.setVisibility(View.VISIBLE);
						} else {
							showTransactorMoreOperateLayout(3);
							transactorType = 2;// 其他
							userSelect.setVisibility(View.GONE);
						}
						// Rebinds the user picker so it receives the tag that matches the new
						// action.
						selectUser(tag);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		initTransactorView();
	}

	/**
	 * 显示更多操作
	 */
	private void showTransactorMoreOperateLayout(int witch) {
		// 1 shows the radio choices and the transactor area, 2 shows only the user picker, 3 hides
		// both.
		if (witch == 1) {
			transactorMoreOperateLayout.setVisibility(View.VISIBLE);
			transactorLayout.setVisibility(View.VISIBLE);
			// Clears any earlier previous-step choice so a stale id is not sent after the layout
			// is reset.
			lastTransactorTypeIdStr="";
			if(Default_user){
				rbLastStepTransactor.setChecked(true);
				rbApplyUser.setChecked(false);
				rbOther.setChecked(false);
				transactorType = 0;
				transactorLayout.removeAllViews();
				transactorLayout
						.addView(lastSetpTransactorTableLayout);
			}else{
				rbLastStepTransactor.setChecked(false);
				rbApplyUser.setChecked(false);
				rbOther.setChecked(true);
				transactorType = 2;
				transactorLayout.removeAllViews();
				transactorLayout.addView(transactorSelectLayout);
				
			}
		} else if (witch == 2) {
			transactorMoreOperateLayout.setVisibility(View.GONE);
			transactorLayout.setVisibility(View.VISIBLE);
			transactorLayout.removeAllViews();
			transactorLayout.addView(transactorSelectLayout);
		} else if (witch == 3) {
			transactorMoreOperateLayout.setVisibility(View.GONE);
			transactorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取办理信息
	 */
	private void getTransactorData() {
		// Posts 12321 before 1025 to the same handler, so the radio choice from Default_user is
		// applied before the checkbox tables are rebuilt.
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new Thread() {
			@Override
			public void run() {
				transactor = service.getNodeInfo(dispatchIntent.getNode(), 3);
				Default_user=service.isDefault_user();
				sHandler.sendEmptyMessage(12321);
				Util.dismissDialogProgress();
				sHandler.sendEmptyMessage(1025);
			}
		}.start();
	}

	// 办理人
	private LinearLayout transactorSelectLayout;// 选择办理人的布局
	private Button dispatch_user_select;// 选择办理人的按钮

	private void initTransactorView() {
		if (inflater == null) {
			inflater = LayoutInflater.from(mContext);
		}
		transactorMoreOperateLayout = (LinearLayout) findViewById(R.id.dispatch_next_step_transactor_more_operation);
		transactorLayout = (LinearLayout) findViewById(R.id.dispatch_next_step_transactor);
		transactorSelectLayout = (LinearLayout) inflater.inflate(
				R.layout.dispatch_next_step_transactor_select_layout,
				null);
		select_user_name = (TextView) transactorSelectLayout
				.findViewById(R.id.select_user_name);
		dispatch_user_select = (Button) transactorSelectLayout
				.findViewById(R.id.dispatch_user_select);

		// Both tables start empty and are filled by bindTransactorData; the previous-step table is
		// the one shown at first.
		lastSetpTransactorTableLayout = new TableLayout(mContext);
		applyUserTableLayout = new TableLayout(mContext);
		transactorLayout.addView(lastSetpTransactorTableLayout);
		select_user_name.setOnClickListener(new FocusableListener(
				select_user_name));
		// Clears the names and the shared user list so the user can pick again from scratch.
		dispatch_user_select.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				select_user_name.setText("");
				UserSelectActivity.initUser();
			}
		});

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.dispatch_next_step_radiogroup);
		rbLastStepTransactor = (RadioButton) findViewById(R.id.dispatch_next_step_rb1);
		rbApplyUser = (RadioButton) findViewById(R.id.dispatch_next_step_rb2);
		rbOther = (RadioButton) findViewById(R.id.dispatch_next_step_rb3);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each radio sets transactorType and swaps in the matching view, so what
						// is shown and what transactOne sends stay in step.
						switch (checkedId) {
						case R.id.dispatch_next_step_rb1:// 上一步办理人
							transactorType = 0;
							transactorLayout.removeAllViews();
							transactorLayout
									.addView(lastSetpTransactorTableLayout);
							break;
						case R.id.dispatch_next_step_rb2:// 申请人
							transactorType = 1;
							transactorLayout.removeAllViews();
							transactorLayout.addView(applyUserTableLayout);
							break;
						case R.id.dispatch_next_step_rb3:// 其他
							transactorType = 2;
							transactorLayout.removeAllViews();
							transactorLayout.addView(transactorSelectLayout);
							break;
						}
					}

				});

	}

	/**
	 * 渲染办理人数据
	 */
	private void bindTransactorData() {
		if (transactor != null) {
			lastSetpTransactorTableLayout.removeAllViews();
			ArrayList<HashMap<String, Object>> lastSetpTransactors = transactor
					.getLastTransactors();
			// Drops entries with an empty name in place; i-- makes the loop re-check the index
			// that the next item shifted into.
			for (int i = 0; i < lastSetpTransactors.size(); i++) {
				if ("".equals(lastSetpTransactors.get(i).get("transactorName")
						.toString())) {
					lastSetpTransactors.remove(i);
					i--;
				}
			}
			TableRow tableRow;
			int size = lastSetpTransactors.size();
			int numberOfColumn = 3;
			// Rounds up to whole rows of three: 7 transactors give 3 rows, with one box in the
			// last row.
			int numberOfRow = (size % numberOfColumn == 0) ? size / numberOfColumn
					: (size / numberOfColumn) + 1;

			CheckBox cb;

			// With density 2.0 this is (int)(15 * 2.5) = 37 pixels.
			int paddingLeft = (int) (15 * (getApplicationContext().getResources()
					.getDisplayMetrics().density + 0.5));
			CheckBox cbArray[] = new CheckBox[size];

			for (int i = 0; i < numberOfRow; i++) {
				tableRow = new TableRow(this);
				for (int j = 0; j < numberOfColumn; j++) {
					int p = i * numberOfColumn + j;
					if (p < size) {
						cb = new CheckBox(getApplicationContext());
						String text = lastSetpTransactors.get(p)
								.get("transactorName").toString();
						cb.setText(text);
						cb.setTextColor(Color.BLACK);
						cb.setButtonDrawable(R.drawable.grape_btn_check);
						cb.setPadding(paddingLeft, 0, 10, 0);
						// Tag and id are both the list index, which is what clickListener compares
						// to find the clicked box.
						cb.setTag(p);
						cb.setId(p);
						cbArray[p] = cb;
						tableRow.addView(cb);
					}

				}
				lastSetpTransactorTableLayout.addView(tableRow);
			}

			applyUserTableLayout.removeAllViews();
			cb = new CheckBox(getApplicationContext());
			String text = transactor.getApplyUserName();
			cb.setText(text);
			cb.setTextColor(Color.BLACK);
			cb.setButtonDrawable(R.drawable.grape_btn_check);
			cb.setPadding(paddingLeft, 0, 10, 0);
			// The applicant box is fixed as checked and cannot be clicked, because choosing the
			// applicant radio already means that one person.
			cb.setChecked(true);
			cb.setClickable(false);
			applyUserTableLayout.addView(cb);
			// Sent when transactorType is 1.
			applyUserTypeIdStr = "" + transactor.getApplyUserId();
			checkOne(cbArray);
		}
	}

	/**
	 * Wires every previous-step box to clickListener and marks each unchecked in mapSign, matching
	 * the fresh boxes.
	 */
	private void checkOne(CheckBox arr[]) {
		map = new HashMap<Integer, CheckBox>();
		for (int i = 0; i < arr.length; i++) {
			arr[i].setOnClickListener(clickListener);
			map.put(i, arr[i]);
			mapSign.put("sign" + i, 0);
		}
	}

	/**
	 * 选择用户
	 */
	private void selectUser(int tag) {
		// 点击选择用户
		select_user_name.setOnClickListener(new UserListener(activity, tag,
				isMessageHint, 1) {
			// Makes the name field focusable before the picker opens.
			public void onClick(View v) {
				select_user_name.setFocusable(true);
				select_user_name.setFocusableInTouchMode(true);
				// Countersign and circulate set flag to 0, which stops the next attachment click
				// from resetting the file scan.
				if (execAction == 1 || execAction == 2) {
					flag = 0;
				}
				super.onClick(v);

			}
		});
	}

	// 响应点击事件
	public void onClick(View v) {
		// Shared click handler for the attachment field and its reset button.
		switch (v.getId()) {
		case R.id.dispatch_info_tv_attachment:
			// Only the first attachment click clears the earlier file selection; later clicks
			// return to the existing one.
			if (flag == 1) {
				flag = 2;
				FileScanActivity.initFileScan();
			}
			Utils.startActivity(activity, FileScanActivity.class);
			break;
		case R.id.dispatch_info_ib_reset:
			tv_attachment.setText("");
			FileScanActivity.initFileScan();
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog is closed by UpdateThread whether or not the load succeeds.
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * 初始化转发视图
	 */
	private void initTranspondView() {
		Button button = (Button) findViewById(R.id.dispatch_transpond);
		// Visibility follows the server flag that UpdateThread loaded.
		if (isAllowTranspond) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						DispatchTranspondActivity.class);
				intent.putExtra("dispatchId", dispatchIntent.getDispatchId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 签收公文
	 */
	private void acceptWork() {
		Utils.showLog("AAA", "transactType:" + transactType
				+ "-------------" + "acceptWorkId"
				+ acceptWorkId);
		// Runs synchronously on the calling thread; the result code is only logged.
		int result = service.acceptWork(transactType, acceptWorkId);
		Utils.showLog("AAA", "result:" + result);
	}

	/**
	 * 更新发送界面
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Built only after the load, since the forward button and sign-for panel depend on
			// values UpdateThread fetched.
			initTranspondView();
			initTransactLayout(transactType);
			dispatch_content_title.setText(dispatchIntent.getDispatchName());
			sendDepartmentText.setText(dispatch.getSendDepartment());
			fileNumText.setText(dispatch.getFileNum());
			receiveDepText.setText(dispatch.getReceiveDep());
			StringBuffer content = new StringBuffer(dispatch.getContent());
			// Only when the content holds neither "</" nor "&", a newline is inserted every 30 chars.
			// The bound is re-read as the buffer grows, so 65 chars get breaks at 30 and 60.
			if (!content.toString().contains("</")
					&& !content.toString().contains("&")) {
				for (int i = 1; i <= content.length() / 30; i++) {
					content.insert(30 * i, "\n");
				}
			}
			// A new WebView is inflated and added to contentLayout each time this handler runs.
			View view = getLayoutInflater().inflate(R.layout.webview, null);
			webView = (WebView) view.findViewById(R.id.wevView_content);
			// 判断手机SDK版本
			if (App.isSDK4_4_More()) {// 如果是4.4以上

				WebSettings webSettings = webView.getSettings();
				
				webSettings.setBuiltInZoomControls(true);
			} else {
				webView.setBackgroundColor(0);
				WebSettings webSettings = webView.getSettings();
				webSettings
						.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
				webSettings.setSupportZoom(true);
				webSettings.setDefaultZoom(ZoomDensity.FAR);
				webSettings.setBuiltInZoomControls(true);
			}
			// Relative links in the HTML resolve against the web server path; "about:blank" is the
			// history URL.
			webView.loadDataWithBaseURL(Global.WebServerPath, content.toString(),
					"text/html", "UTF-8", "about:blank");
			contentLayout.addView(webView);
		}
	}

	/**
	 * 发送线程
	 */
	class SendThread extends Thread {

		@Override
		public void run() {
			// Gives this worker thread a Looper; the loop is entered only on the networked path,
			// after the transaction.
			Looper.prepare();
			// 检测当前网络
			if (!Utils.isNetworkAvailable(activity)) {
				Util.dismissDialogProgress();// 取消自定义的加载对话框
				// Tells SendHandler to show the network-down toast.
				sHandler.sendEmptyMessage(1024);// 发送一个消息,提示"网络连接中断，
																			// 请检查手机网络"
			} else {
				// A transactType other than 1 to 3 sends nothing and only closes the dialog.
				if (transactType == 1) {
					transactOne();
				} else if (transactType == 2) {
					transactTwo();
				} else if (transactType == 3) {
					transactThree();
				}
				Util.dismissDialogProgress();
				Looper.loop();
			}
		}

		/**
		 * 办理公文
		 */
		private void transactOne() {
			// The opinion is read from the normal edit box; the ids come from the source that
			// transactorType selects.
			opinion = opinionEdit.getText().toString();
			String transactorIds = "";
			if (transactorType == 0) {
				transactorIds = lastTransactorTypeIdStr;
			} else if (transactorType == 1) {
				transactorIds = applyUserTypeIdStr;
			} else if (transactorType == 2) {
				transactorIds = Utils.listToIdString(Variable.userList);
			}
			Utils.showLog("STR", "transactorIds:" + transactorIds);

			// 判断是否选择了办理人
			if ((execAction == 0 || execAction == 1 || execAction == 2 || execAction == 6)
					&& transactorIds.equals("")) {
				// Actions 0, 1, 2 and 6 need at least one transactor id; actions 3, 4 and 5 are
				// sent with an empty id string.
				Util.dismissDialogProgress();
				sHandler.sendEmptyMessage(2); // 发送一个消息,提示"请选择办理人"
			} else {
				Log.i("oggy", "" + isSendMessage);
				result = service.sendPendingInfo(
						dispatchIntent.getDispatchId(),
						dispatchIntent.getNode(), dispatchIntent.getMode(),
						execAction, opinion, transactorView, transactorIds,
						isSendMessage);
				// Maps the server's boolean to code 1 (success, closes the screen) or 0 (failure
				// toast).
				if (result) {
					sHandler.sendEmptyMessage(1);
				} else {
					sHandler.sendEmptyMessage(0);
				}
			}
		}

		/**
		 * 会签
		 */
		private void transactTwo() {
			opinion = opinionEdit2.getText().toString();
			int result = service.dispatchCounterSign(dispatchIntent.getNode(),
					opinion, isSendMessage);
			// The service's int is used as the message code, so 1 means success and 0 failure;
			// other codes fall into whichever SendHandler case matches them.
			sHandler.sendEmptyMessage(result);
		}

		/**
		 * 阅签
		 */
		private void transactThree() {
			opinion = opinionEdit3.getText().toString();
			// Sends the read mark set by the sign-for checkbox along with the typed opinion.
			int result = service.dispatchSign(dispatchIntent.getDispatchId(),
					auditing, opinion);
			sHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * 更新线程
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// 判断当前列表项是否存在
			if (dispatchIntent == null) {
				// With no document there is nothing to load, so only the dialog is closed.
				Util.dismissDialogProgress();
			} else {
				// All three calls run in order on this thread before UpdateHandler runs, so the
				// handler sees their results.
				sendOpinion = service.getOpinion(
						dispatchIntent.getDispatchId(), UserInfo.userId);
				dispatch = service
						.getPendingContent(dispatchIntent.getDispatchId());
				isAllowTranspond = service.isAllowTranspond(dispatchIntent
						.getDispatchId());
				// A null document leaves the screen unfilled and only the dialog is closed.
				if (dispatch != null) {
					handler.sendEmptyMessage(0);
				}
				Util.dismissDialogProgress();
			}
		}
	}

	/**
	 * 发送是否成功判断
	 */
	class SendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 to 2 come from the send paths, 1024 from a network check, and 1025 and 12321
			// from getTransactorData.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();

				// Failure resets the shared dispatch id to 0.
				Global.dispatchId = 0;
				break;
			case 1:
				Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
				// Success records which dispatch was handled in Global before the screen closes.
				Global.dispatchId = dispatchIntent.getDispatchId();
				finish();
				break;
			case 2:
				Toast.makeText(activity, "请选择办理人", Toast.LENGTH_SHORT).show();
				break;
			case 1025:
				// Builds the previous-step and applicant tables from the data that
				// getTransactorData fetched.
				bindTransactorData();
				break;
			case 12321:
				showTransactorMoreOperateLayout(1);
				break;
			case 1024:
				Utils.showToast(activity, "网络连接中断， 请检查手机网络");
				break;
			}
		}
	}
}
