/*
 * Runs the screen where a user drafts an official document and submits it into a workflow.
 * onCreate builds the views, then a background thread loads the process, settings, the user's
 * posts, authority flags and numbering modules, and posts message 3 to mHandler. On the main
 * thread, mHandler fills the spinners from that data. Choosing a next step in sp3 fetches that
 * step's detail and builds the transactor check boxes. Departments, attachments, body file and
 * extra transactors come back through static Variable fields filled by other screens, which
 * onRestart reads and onDestroy resets. The draft button runs SendThread, which validates the form
 * and calls sendApplyContent.
 */
package com.selritia.oa_school.activity.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.FileScanActivity2;
import com.selritia.oa_school.activity.common.ResultHandler;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.datamodel.document.Member;
import com.selritia.oa_school.datamodel.document.Module;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.datamodel.document.Process;
import com.selritia.oa_school.datamodel.document.SettingInfo;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields fall into three groups: views found in initView, values loaded by getDataThread, and form
 * values that listeners update as the user edits.
 */
public class DocumentWriteActivity extends Activity {
	// 按钮
	private Button b2, b3, b4, b1, button1, button2, contentButton, transactorReset, document_write_look;
	// 输入框
	private EditText sendDpEdit, copySendDpEdit, mainTopicEdit, docNumEdit,
			docNameEdit, checkPeopleEdit;
	// 列表
	private Spinner sp1, sp2, sp3, sp4;

	/**
	 * The position chosen here is saved directly as priority, so 0 means the first level, 1 the
	 * second and 2 the third.
	 */
	private String[] spinnerList = { "一般", "紧急", "特急" };
	private String[] userJobSpinners;
	/**
	 * Labels for sp4. The listener compares the chosen label with "其他办理人", so the text must stay
	 * the same as the one used there.
	 */
	private String[] transactors = { "默认办理人", "其他办理人" };

	private String transactorName;
	/**
	 * priority is the sp1 position. depId and jobId come from the User at the chosen sp2 position.
	 * tag is set to 1 before it is handed to UserListener.
	 */
	private int priority, depId, jobId, tag;
	/**
	 * Node id of the next workflow step chosen in sp3. SendThread sends it and getNodeDetail uses
	 * it to look up that step.
	 */
	private long nextNode;
	private String sendDp, copySendDp, mainTopic, docNum, docName, checkPeople,
			userJob;
	/**
	 * Comma-separated ids of the chosen transactors, for example "3,8". In multi-select mode the
	 * check-box listeners build it; SendThread overwrites it from selectedValue or from
	 * Variable.userList, depending on the mode.
	 */
	private String transactorIds = "";

	private LinearLayout layout1, layout2, layout3, layout4, docSendStraightLay;

	// 复选框
	private CheckBox cb1, cb2, cb3, cb4;
	/**
	 * Starts true and follows cb1. sendStraight follows cb2 and allowDocNumSame follows cb4, and
	 * all three are passed to sendApplyContent.
	 */
	private boolean sendMessage = true;
	private boolean sendStraight = false;
	private boolean allowDocNumSame = false;
	private boolean hasDefaultTransactor = false;
	private boolean isBindProcess = false;
	private boolean isAllowOtherTransactor = false;
	private boolean isAllowMultiTransactor = false;

	private Context mContext = this;

	private UserInfoService userInfoService = new UserInfoService(this);
	private DocumentService documentService = new DocumentService(this);
	private PageData userInfoPd;
	private String userAuthority;
	private boolean isAllowSendStraight = false;
	private String[] defaultTransactorTmp;
	/**
	 * Starts at 1. The first tap on the attachment text sets it to 2 and clears the file-scan
	 * selection once, so later taps keep the files already picked.
	 */
	private int flag = 1;
	private TextView tvNote;
	private Process process;
	/**
	 * Stays -1 until the user picks a step in sp3; after that witchNodeNum holds that step's index
	 * in process.getOptionNode().
	 */
	private int userJobPosition = -1;
	private int witchNodeNum = -1;
	private long moduleId;
	private SettingInfo mSettingInfo;
	private TextView attachmentText, contentText, transactorSelectText,
			defaultTransactorNote;
	private Boolean isMessageHint = false;
	private boolean otherTransactor = false;

	private Activity activity = this;
	private ResultHandler mResultHandler = new ResultHandler(activity);
	private Resources themeResources = null;
	private String pkgName = "";
	private boolean isAutoCreateFileNum = false;
	/** 表格 */
	private TableLayout tableLayoutSingle, tableLayoutMulti;
	/**
	 * Filled only by addDefaultTransactorSingle and indexed by member position, so checkBoxs[p]
	 * belongs to members.get(p).
	 */
	private CheckBox[] checkBoxs;
	private Document document;
	private TextView transactorSeleNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_write);
		initAppContext();

		// getDataThread reads this Document's type id, so the starting Intent must carry a
		// "document" extra.
		document = (Document) getIntent().getSerializableExtra("document");
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		// 初始化办理人
		transactorSelectText.setText(Utils.listToNameString(Variable.userList));
		transactorSeleNo.setText(Utils.listToNameString(Variable.userList));
		// 初始化部门
		if (Variable.departmentList.size() == 0) {
			sendDpEdit.setText(sendDepTextTmp);
		} else {
			sendDpEdit.setText(Utils
					.listToDepartment(Variable.departmentList));
		}
		// 初始化抄送部门
		if (Variable.copyDepartmentList.size() == 0) {
			copySendDpEdit.setText(copyDepTextTmp);
		} else {
			copySendDpEdit.setText(Utils
					.listToDepartment(Variable.copyDepartmentList));
		}
		String attachmentName = "";
		// Joins the first fileNum picked file names with commas. For example, fileNum 2 with a.doc
		// and b.pdf gives "a.doc,b.pdf".
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i == 0) {
			} else {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		attachmentText.setText(attachmentName);
		contentText.setText(Variable.contentName);

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static selections so the next draft screen starts empty.
		UserSelectActivity.initUser();// 刷新人员列表
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		UnitDepActivity.initDepartment();

		super.onDestroy();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		//判断是否是“四川”
		if (com.selritia.oa_school.config.Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		// Falls back to this app's own resources when no theme resources were set. The background
		// is always the drawable named "bg" inside pkgName.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		this.findViewById(R.id.document_write).setBackgroundDrawable(
				themeResources
						.getDrawable(themeResources.getIdentifier("bg",
								Global.DRAWABLE, pkgName)));
	}

	private void initData() {
		Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
		// Loading runs off the main thread. The progress dialog opened here is closed by
		// getDataThread when it finishes.
		new getDataThread().start();
	}

	/**
	 * Runs on the main thread after message 3, so process, userInfoPd and userAuthority are
	 * already loaded. It must run before the spinners are used, because initSpinner reads
	 * userJobSpinners.
	 */
	private void init() {

		if (process != null) {
			isBindProcess = process.isIsbindProcess();
		}

		if (userInfoPd != null) {
			// One spinner entry per User in the user's list, holding the job name at the same
			// index. The sp2 listener relies on those indexes matching.
			userJobSpinners = new String[userInfoPd.getList().size()];
			for (int i = 0; i < userInfoPd.getList().size(); i++) {
				User u = (User) userInfoPd.getList().get(i);
				userJobSpinners[i] = u.getJobName();
			}
		}

		if (userAuthority != null) {
			// userAuthority holds two comma-separated flags, in the order they were requested. For
			// example "0,1" hides direct sending and shows the draft button, and "1,0" allows
			// direct sending but hides the draft button and shows the note.
			String[] tmp = userAuthority.split(",");
			// An empty first flag counts as allowed; only an explicit 0 turns direct sending off.
			if (!tmp[0].equals("") && Integer.parseInt(tmp[0]) == 0) {
				isAllowSendStraight = false;
			} else {
				isAllowSendStraight = true;
			}
			docSendStraightLay.setVisibility(isAllowSendStraight ? View.VISIBLE : View.GONE);
			if (!tmp[1].equals("") && Integer.parseInt(tmp[1]) == 1) {
				// 有这个权限时，显示拟稿按钮，不显示说明字样
				b3.setVisibility(View.VISIBLE);
				tvNote.setVisibility(View.GONE);
			} else {
				// 没有这个权限时，不显示拟稿按钮，显示说明字样
				b3.setVisibility(View.GONE);
				tvNote.setVisibility(View.VISIBLE);
			}
			// 校验是绑定的流程还是自定义工作流
			if (isBindProcess) {
				layout1.setVisibility(View.VISIBLE);
				layout4.setVisibility(View.GONE);
			} else {
				otherTransactor = true;
				layout1.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				// Passing false means a tap on transactorSeleNo is handled by UserListener and not
				// by the UserSelectActivity screen.
				transactorSelectNo(false);

			}
			// initSpinner and initTextView run only when userAuthority was loaded, so without it
			// no spinner adapters or text-view click handlers are set.
			initSpinner();
			initTextView();
		}
	}

	private void initView() {
		// 下拉框
		sp1 = (Spinner) findViewById(R.id.document_write_priority_spinner); // 优先级
		sp2 = (Spinner) findViewById(R.id.document_write_job_spinner); // 经办人
		sp3 = (Spinner) findViewById(R.id.document_write_spinner2); // 经下一环节
		sp4 = (Spinner) findViewById(R.id.document_write_spinner3); // 默认/其他办理人
		// 按钮
		document_write_look = (Button) findViewById(R.id.document_write_look);
		button1 = (Button) findViewById(R.id.document_write_send_dep_select); // 主送部门
		button2 = (Button) findViewById(R.id.document_write_copy_send_dep_select); // 抄送部门
		// 输入框
		sendDpEdit = (EditText) findViewById(R.id.document_write_edit1); // 主送部门
		copySendDpEdit = (EditText) findViewById(R.id.document_write_edit2); // 抄送部门
		mainTopicEdit = (EditText) findViewById(R.id.document_write_edit3); // 主题词
		docNumEdit = (EditText) findViewById(R.id.document_write_edit4); // 文号
		docNameEdit = (EditText) findViewById(R.id.document_write_edit5); // 发文标题
		checkPeopleEdit = (EditText) findViewById(R.id.document_write_edit7); // 校核人

		// 添加tv
		tvNote = (TextView) findViewById(R.id.document_write_text_note); // 说明
		attachmentText = (TextView) findViewById(R.id.document_tv_attachment); // 添加附件
		contentText = (TextView) findViewById(R.id.document_write_doc_select); // 添加正文
		transactorSelectText = (TextView) findViewById(R.id.transactor_select_text); // 添加经办人
		defaultTransactorNote = (TextView) findViewById(R.id.doc_write_default_transactor_note); // 默认办理人提示
		
		fileNumModuleLayout = (RelativeLayout) findViewById(R.id.document_write_module_layout);
		fileNumModuleSpinner = (Spinner) findViewById(R.id.document_write_module_spinner);

		b1 = (Button) findViewById(R.id.document_write_reset); // 文件列表重置
		b2 = (Button) findViewById(R.id.document_write_button2); // 经办人重置
		b3 = (Button) findViewById(R.id.document_write_button3); // 拟稿
		b4 = (Button) findViewById(R.id.document_write_button4); // 关闭
		contentButton = (Button) findViewById(R.id.document_write_content_reset); // 更新正文

		cb1 = (CheckBox) findViewById(R.id.document_write_checkbox1); // 发送消息提醒
		cb2 = (CheckBox) findViewById(R.id.document_write_checkbox2); // 直接发文
		cb4 = (CheckBox) findViewById(R.id.doc_num_checkbox); // 允许同名文号

		layout1 = (LinearLayout) findViewById(R.id.doc_ly2); // 经办人等相关操作
		layout2 = (LinearLayout) findViewById(R.id.transactor_default_lay); // 默认办理人
		layout3 = (LinearLayout) findViewById(R.id.transactor_select_layout); // 其他办理人
		docSendStraightLay = (LinearLayout) findViewById(R.id.document_send_straight_lay); // 直接发文
		layout4 = (LinearLayout) findViewById(R.id.doc_ly5);

		transactorSeleNo = (TextView) findViewById(R.id.document_tv_transactor_sele);
		transactorReset = (Button) findViewById(R.id.document_transactor_reset);

		tableLayoutSingle = (TableLayout) findViewById(R.id.document_write_transactor_layy_single);
		tableLayoutMulti = (TableLayout) findViewById(R.id.document_write_transactor_lay);

		// isAllowSendStraight is still its initial false at this point, so the layout starts
		// hidden until init applies the loaded authority.
		if (isAllowSendStraight) { 
			docSendStraightLay.setVisibility(View.VISIBLE);
		} else {
			docSendStraightLay.setVisibility(View.GONE);
		}
		initCheckBox();
		initButton();
	}

	/** 隐藏文号编辑框 */
	private void hideFileNumView() {
		// Called from message 4 when isHideFileNum is true. It hides the whole document-number
		// row.
		findViewById(R.id.document_write_filenum_layout).setVisibility(View.GONE);
	}
	
	/**
	 * Sets up sp1 with the fixed priority labels, sp2 with the user's jobs and sp3 with the
	 * process's next steps. Setting an adapter makes Android call onItemSelected for position 0,
	 * and that fills the defaults.
	 */
	private void initSpinner() {
		// 适配器
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, spinnerList);
		// 设置样式
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		// 加载适配器
		sp1.setAdapter(spinnerAdapter);
		// 设置点击事件
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				priority = arg2; // 设置优先级
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 经办人适配器
		ArrayAdapter<String> userJobAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, userJobSpinners);
		userJobAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp2.setAdapter(userJobAdapter);
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the User at the same index as the spinner entry, so depId and jobId always
				// belong to the job shown.
				if (userInfoPd != null) {
					userJob = userJobSpinners[arg2]; // 经办人职位
					depId = ((User) userInfoPd.getList().get(arg2))
							.getDepartmentId();
					jobId = ((User) userInfoPd.getList().get(arg2)).getJobId();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// fromProcess returns null when no process was loaded. In that case sp3 gets no adapter
		// and the step detail is never requested.
		String[] tmp = fromProcess(process);
		if (tmp != null) {
			// 经下一环节
			ArrayAdapter<String> nextNodeAdapter = new ArrayAdapter<String>(
					mContext, R.layout.spinner, fromProcess(process));
			nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp3.setAdapter(nextNodeAdapter);
		}

		sp3.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Node ids come from process.getOptionNode() at the same index as the names that
				// fromProcess put in the spinner.
				witchNodeNum = arg2;
				if (process != null) {
					nextNode = process.getOptionNode().get(arg2).getNodeId(); // 设置下一环节的id

				}
				// Each change of step reloads that step's transactors. The document id is 0, and
				// the result comes back through message 1002.
				getNodeDetail((long) 0, nextNode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * The network call runs on a new thread. Its result is stored in nodeDetail and then handled
	 * on the main thread by case 1002.
	 */
	private void getNodeDetail(final long docId, final long nodeId) {
		new Thread() {
			@Override
			public void run() {
				nodeDetail = documentService.getOptionNodeDetail(docId, nodeId);
				mHandler.sendEmptyMessage(1002);
			}
		}.start();
	}

	/**
	 * Rebuilt for each step detail. With no default transactor it moves straight to "其他办理人" and
	 * shows layout3 for picking other people.
	 */
	private void initSpinner2() {

		ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, transactors);

		transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp4.setAdapter(transactorAdapter);
		// 没有默认办理人时，选择其他办理人
		if (defaultTransactorTmp == null) {
			sp4.setSelection(1, true);
			layout3.setVisibility(View.VISIBLE);
			otherTransactor = true;
		}

		// Choosing "其他办理人" makes SendThread take ids from Variable.userList. Choosing the default
		// option makes it use the ids checked in the table.
		sp4.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (transactors[arg2].equals("其他办理人")) {
					otherTransactor = true;
					// When the step has defaults but does not allow other transactors, the picker
					// stays hidden and a note tells the user to use the defaults.
					if (defaultTransactorTmp != null
							&& !isAllowOtherTransactor) {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						defaultTransactorNote.setText("该环节不允许其他办理人，请选择默认办理人");
					} else {
						layout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					}
					hasDefaultTransactor = false;
				} else {
					// With no defaults, the default option hides layout3 and shows only the note,
					// so SendThread will find no checked ids.
					otherTransactor = false;
					if (defaultTransactorTmp != null) {
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					} else {
						layout3.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.VISIBLE);
					}
					hasDefaultTransactor = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Joins the step's members into names and ids, in matching order. For example, members A(3)
	 * and B(8) give {"A,B", "3,8"}. The result is null when the step has no members.
	 */
	private String[] getDefaultTransactor(OptionNode optionNode) {
		String[] transactorTmps = null;
		List<Member> members = optionNode.getListMember();
		String transactorName = "";
		String transactorId = "";
		if (members.size() != 0) {
			transactorTmps = new String[2];
			for (int i = 0; i < members.size(); i++) {
				transactorName += members.get(i).getTranscatorName() + ",";
				transactorId += members.get(i).getTranscatorId() + ",";
			}
			// Cutting at the last comma removes the trailing separator added in the loop.
			transactorTmps[0] = transactorName.substring(0,
					transactorName.lastIndexOf(","));
			transactorTmps[1] = transactorId.substring(0,
					transactorId.lastIndexOf(","));
		}
		return transactorTmps;
	}

	/**
	 * These keep the department text fields while other screens are open. onRestart puts them back
	 * when the user picked nothing.
	 */
	private String sendDepTextTmp = "", copyDepTextTmp = "";
	private OptionNode nodeDetail = null;
	// 附件、正文的操作;获取input框中的文本
	private void getInputText() {
		// Called before each navigation away from this screen, so onRestart can restore what the
		// user typed.
		sendDepTextTmp = sendDpEdit.getText().toString();
		copyDepTextTmp = copySendDpEdit.getText().toString();
	}

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	// 开启文件
	private void openFile(File file) {
		// Opens a file through CallOtherOpeanFile. The look button uses it to open Variable.file.
		openFile.openFile(activity, file);
	}

	// 各个按钮点击操作
	private void initButton() {
		// Each reset button clears both the text on screen and the matching shared static
		// selection, so onRestart won't show the old value again.
		document_write_look.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 打开文件
				if (Variable.file != null) {
					openFile(Variable.file);
				} else {
					Toast.makeText(activity, "附件为空...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 重置按钮
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				attachmentText.setText("");
				FileScanActivity.initFileScan();
			}
		});
		// 重置按钮
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
			}
		});
		// 提交按钮
		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The progress dialog stays up until SendThread closes it on every exit path.
				Util.showDialogProgress(activity, "请稍侯", "正在发送中...");
				new SendThread().start();
			}
		});
		// 返回按钮
		b4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 正文重置按钮
		contentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentText.setText("");
				FileScanActivity2.initFileScan();
			}
		});
		// 重置办理人
		transactorReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				transactorSeleNo.setText("");
				UserSelectActivity.initUser();
			}
		});

		// 以下事业部、部门选择的点击事件
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The "dep" extra tells UnitDepActivity which list to fill: 1 for the main
				// departments, 2 for copied departments.
				getInputText();
				Intent intent = new Intent(activity, UnitDepActivity.class);
				intent.putExtra("dep", 1); // 设置标识
				startActivity(intent);
			}
		});

		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getInputText();
				Intent intent = new Intent(activity, UnitDepActivity.class);
				// 设置标识为抄送部门
				intent.putExtra("dep", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Member list for the current step. The single-select click listener uses it to map a box
	 * index to a transactor id.
	 */
	private List<Member> members = null;
	// 添加办理人
	private void addDefaultTransactorSingle(OptionNode optionNode) {
		// Builds one check box per named member, three to a row, and wires them so at most one is
		// checked at a time.
		tableLayoutSingle.removeAllViews(); // 清空表格
		members = optionNode.getListMember();
		
		// 去除空数据
		for(int i=0;i<members.size();i++){
			// Removes members whose name is empty from the list the node returned. The index steps
			// back after each removal so the next item is not skipped.
			if("".equals(members.get(i).getTranscatorName())){
				members.remove(i);
				i--;
			}
		}
		int size = members.size();
		int numberOfColumn = 3; // 3列
		// Row count is the member count divided by 3, rounded up. For example, 7 members give 3
		// rows, the last holding one box.
		int numberOfRow = size % numberOfColumn == 0?size / numberOfColumn:size / numberOfColumn + 1;
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		// Left padding grows with screen density. At density 2.0 it is 15 × 2.5 = 37 pixels.
		int paddingLeft = (int) (15.0 * (density + 0.5));
		// Each box's id and tag equal its position, and the click listener uses them to find the
		// box and its member again.
		checkBoxs = new CheckBox[size];
		for (int i = 0; i < numberOfRow; i++) {
			TableRow tableRow = new TableRow(this);
			CheckBox cb = null;
			for (int j = 0; j < numberOfColumn; j++) {
				final int p = i * numberOfColumn + j; // 位置索引
				if (p < size) {
					cb = new CheckBox(getApplicationContext());
					String text = members.get(p).getTranscatorName();
					cb.setText(text);
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					cb.setTag(p);
					cb.setId(p);
					checkBoxs[p] = cb;
					tableRow.addView(cb);
				}
			}
			tableLayoutSingle.addView(tableRow);
		}
		// Sets up the single-select tracking after the boxes exist, because checkOne replaces the
		// map with these boxes.
		checkOne(checkBoxs);

	}
	
	/**
	 * map holds box index → box, and mapSign holds "sign"+index → 1 if selected, 0 if not.
	 * Selection is tracked in mapSign and not read back from the boxes.
	 */
	private Map<Integer, CheckBox> map;
	/**
	 * Entries are keyed by position, so when a step with fewer members is built, keys above the
	 * new count keep their old values, but the listener only reads up to map.size().
	 */
	private Map<String,Integer> mapSign = new HashMap<String, Integer>();
	private String selectedValue = ""; // 存放选择的办理人的ID
	/**
	 * With exactly one member, its box starts checked and selectedValue already holds that id, so
	 * the user need not tap it.
	 */
	private void checkOne(CheckBox[] checkBoxs) {
		map = new HashMap<Integer, CheckBox>(); //添加复选框
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(this.clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign" + i, 0);
			// 只有一个办理人时默认选中
			if(checkBoxs.length == 1){
				map.get(i).setChecked(true);
				mapSign.put("sign" + i, 1);
				selectedValue = members.get(map.get(i).getId()).getTranscatorId()+"";
			}
		}
	}

	/**
	 * Acts as a radio group: the tapped box toggles and every other box is cleared. For example,
	 * with box 0 selected, tapping box 2 clears box 0 and sets selectedValue to member 2's id;
	 * tapping box 2 again leaves selectedValue empty.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String tmp = "";
			selectedValue = ""; // 每次清空
			// selectedValue changes only when tmp is non-empty, so boxes checked after the tapped
			// one cannot wipe out its id.
			for (int i = 0; i < map.size(); i++) {
				// 点击的和存放复选框ID 相同
				if (map.get(i).getId() == Integer.parseInt(arg0.getTag().toString())) {
					// The new state is decided from mapSign and not from the box, whose own tap
					// has already flipped it.
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						// 选择的办理人ID
						tmp = members.get(map.get(i).getId()).getTranscatorId()+"";
					} else {
						// 已经选择了，再次点击
						map.get(i).setChecked(false); // 变成没有选中状态
						mapSign.put("sign" + i, 0); // 没选中，变成0
						tmp = "";
					}
				} else {
					// Every box that was not tapped is cleared, which keeps a single selection.
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, 0); // 不是点击的复选框，就是没选中
					tmp = "";
				}
				
				// tmp is non-empty only on the pass for the tapped box, and only when that tap
				// selected it.
				if (!tmp.equals("")) {
					selectedValue = tmp;
				}
			}
		}
	};
	
	/** 添加办理人 */
	private void addDefaultTransactorMulti(OptionNode optionNode) {
		// Starts empty for each step, so ids from a step picked earlier do not carry over.
		transactorIds = "";
		tableLayoutMulti.removeAllViews(); // 清空表格
		final List<Member> members = optionNode.getListMember();
		int size = members.size();
		int numberOfColumn = 3; // 3列
		int numberOfRow = size % numberOfColumn == 0 ? size / numberOfColumn
				: size / numberOfColumn + 1;
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int paddingLeft = (int) (15.0 * (density + 0.5));

		for (int i = 0; i < numberOfRow; i++) {
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) {
				final int p = i * numberOfColumn + j; // 位置索引
				if (p < size) {
					CheckBox cb = new CheckBox(mContext);
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(paddingLeft, 0, 10, 0);
					cb.setTag(p);
					// A single member is checked before the listener is attached, so that
					// setChecked fires no listener and its id is added here by hand.
					if(size == 1){
						cb.setChecked(true);
						if(transactorIds.equals("")){
							transactorIds = members.get(p).getTranscatorId() + "";
						}else{
							transactorIds += ","+members.get(p).getTranscatorId();
						}
					}
					// Checking a box appends that member's id and unchecking it removes it. For
					// example, checking 3 then 8 gives "3,8", and unchecking 3 gives "8".
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// The tag is the member's position in this step's list, fixed when the
							// box was created.
							int witch = Integer.parseInt(arg0.getTag()
									.toString());
							if (arg1) {
								if (transactorIds.equals("")) {
									transactorIds = members.get(witch)
											.getTranscatorId()
											+ "";
								}else {
								transactorIds += 
										","+ members.get(witch).getTranscatorId() ;
								}
							} else {
								// Unchecking removes the exact id from the comma-separated list.
								transactorIds = removeTransactorId(transactorIds,
										members.get(witch).getTranscatorId() + "");

							}
						}
					});
					tableRow.addView(cb);
				}
			}
			tableLayoutMulti.addView(tableRow);
		}
	}

	/** The comma-separated ids without the given one, matched whole. */
	static String removeTransactorId(String ids, String id) {
		// Splits on commas and rebuilds the list, dropping empty pieces and exact matches. For
		// example, "3,15,5" with id "5" gives "3,15", and 15 stays because it is not an exact
		// match.
		String result = "";
		for (String s : ids.split(",")) {
			if (!s.equals("") && !s.equals(id)) {
				result = result.equals("") ? s : result + "," + s;
			}
		}
		return result;
	}

	// 文本框点击
	private void initTextView() {
		// 点击添加附件，转到第二个页面
		attachmentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only the first tap clears any earlier file-scan selection; later taps go back to
				// the files already chosen.
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this,
						FileScanActivity.class);
				startActivity(in);
			}
		});// end of attachmentText

		// 点击添加正文，转到第三个页面
		contentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getInputText();
				Intent in = new Intent();
				in.setClass(DocumentWriteActivity.this,
						FileScanActivity2.class);
				startActivity(in);
			}
		});// end of contentText
	}

	// 选择办理人，没绑定 跳转选择人界面。绑定跳转。判断多选单选
	private void transactorSelectNo(boolean isAllowMultiTransactor) {
		// When several people may be picked, a tap opens UserSelectActivity, which fills
		// Variable.userList for onRestart and SendThread. Otherwise the tap goes to UserListener.
		if (isAllowMultiTransactor) {
			// 其他办理人选择，按钮点击
			transactorSeleNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getInputText();
					Utils.startActivity(DocumentWriteActivity.this,
							UserSelectActivity.class);
				}
			});
		} else {
			// getInputText runs once here, when the listener is set, and not on each tap.
			getInputText();
			// 其他办理人选择，按钮点击
			transactorSeleNo.setOnClickListener(new UserListener(activity, 1,
					isMessageHint, 1) {
				@Override
				public void onClick(View arg0) {
					// 获取焦点与触摸
					transactorSeleNo.setFocusable(true);
					transactorSeleNo.setFocusableInTouchMode(true);
					super.onClick(arg0);
				}
			});
		}
	}
	
	/**
	 * Same choice as transactorSelectNo, but for transactorSelectText in the bound-process
	 * section. It is called from case 1002 once the step's multi-select rule is known.
	 */
	private void transactorSelect(boolean isAllowMultiTransactor) {
		if (isAllowMultiTransactor) {
			// 其他办理人选择，按钮点击
			transactorSelectText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getInputText();
					Utils.startActivity(DocumentWriteActivity.this,
							UserSelectActivity.class);
				}
			});
		} else {
			// Sets the tag field to 1 before building the UserListener, which is created with that
			// value.
			tag = 1;
			getInputText();
			// 其他办理人选择，按钮点击
			transactorSelectText.setOnClickListener(new UserListener(activity,
					1, isMessageHint, tag) {
				@Override
				public void onClick(View arg0) {
					// 获取焦点与触摸
					transactorSelectText.setFocusable(true);
					transactorSelectText.setFocusableInTouchMode(true);
					super.onClick(arg0);
				}
			});
		}
	}

	/**
	 * Each box listener only updates a flag that SendThread reads. cb2 also switches the
	 * transactor section, since direct sending needs no next step.
	 */
	private void initCheckBox() {

		// 监听点击事件
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					sendMessage = true;
				} else {
					sendMessage = false;
				}
			}
		});

		// Direct sending hides the transactor section and sets sendStraight. cb3 is never assigned
		// from the layout, so it is only cleared when present.
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					layout1.setVisibility(View.GONE);
					sendStraight = true;
					if (cb3 != null) {
						cb3.setChecked(false);
					}
				} else {
					layout1.setVisibility(View.VISIBLE);
					sendStraight = false;
				}
			}
		});

		cb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					allowDocNumSame = true;
				} else {
					allowDocNumSame = false;
				}
			}
		});
	}

	/**
	 * Runs the loading calls in order, then posts message 3. Message 3 makes the main thread read
	 * process, userInfoPd, userAuthority and pdModule, so all of them must be set before it is
	 * sent.
	 */
	class getDataThread extends Thread {
		@Override
		public void run() {
			// Closes the dialog when there is no network; the loading calls below still run.
			if (!Utils.isNetworkAvailable(mContext)) {
				Util.dismissDialogProgress();
			}
			long typeId = document.getTypeId();
			Log.i("AAA", "typeId:"+typeId);
			// The process is looked up by the document's type id, which SendThread also sends as
			// moduleId.
			process = documentService.getProcessDetail(0, typeId);
			mSettingInfo = documentService.getSettingInfo(); // 获取拟稿设置

			userInfoPd = userInfoService.getUserInfoList(0);
			// The two comma-separated codes ask for two flags. init reads them in the same order,
			// as tmp[0] and tmp[1].
			userAuthority = userInfoService.getUserAuthority(-1, "219001, 219002");
			// 请求文号
			pdModule = documentService.getModuleListNew(63);
			
			// Loaded fields are only handed to the UI through mHandler, because views must be
			// touched on the main thread.
			mHandler.sendEmptyMessage(3);
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Returns the next-step names in process order, matching the node ids the sp3 listener reads.
	 * The result is null with no process and an empty array with no steps.
	 */
	private String[] fromProcess(Process process) { // 经下一环节
		String[] tmp = null;
		if (process != null) {
			List<OptionNode> optionNodes = process.getOptionNode();
			tmp = new String[optionNodes.size()];
			if (optionNodes.size() != 0) {
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = optionNodes.get(i).getNodeName();
				}
			}
		}
		return tmp;
	}

	private String[] initDefaultTransactor(int position) {
		String[] ss = null;
		if (process != null) {
			OptionNode optionNode = process.getOptionNode().get(position);
			List<Member> members = optionNode.getListMember();
			String transactorName = "";
			String transactorId = "";

			ss = new String[2];
			if (members.size() != 0) {
				transactors = new String[] { "默认办理人", "其他办理人" };
				for (int i = 0; i < members.size(); i++) {
					transactorName += members.get(i).getTranscatorName() + ",";
					transactorId += members.get(i).getTranscatorId() + ",";
				}
				ss[0] = transactorName.substring(0,
						transactorName.lastIndexOf(","));
				ss[1] = transactorId.substring(0,
						transactorId.lastIndexOf(","));
			} else {
				transactors = new String[] { "其他办理人" };
			}
		}
		return ss;
	}

	private PageData pdModule = new PageData();
	private RelativeLayout fileNumModuleLayout;
	private Spinner fileNumModuleSpinner;
	
	private boolean isHideFileNum = false;
	/**
	 * Decides in the background whether to show the numbering-rule spinner and whether to hide the
	 * number field, then posts message 4. Nothing happens when no process was loaded.
	 */
	private void isAutoCreateFileNum() { // 判断流程是否绑定文号规则
		// 校验是绑定流程还是自定义流程

		if (process != null) {
			new Thread() {
				@Override
				public void run() {
					// isHideFileNum and fileNumState are read from the returned map. Both are
					// parsed from their string form, so they must be present.
					HashMap<String, Object> hashMap = documentService.getSettingInfoNew(3);
					boolean isHide = Boolean.parseBoolean(hashMap.get("isHideFileNum").toString());
					int witchStep = Integer.parseInt(hashMap.get("fileNumState").toString());
					// For a bound process, the current step's numbering rule decides. If the step
					// has a rule the number is shown; if not, it is hidden only when the setting
					// asks for that.
					if (process.isIsbindProcess()) { // 绑定了流程
						Log.i("AAA", "process.getCurrentNodeId():"+process.getCurrentNodeId());
						isAutoCreateFileNum = documentService
								.getOptionNodeDetailNew((long) 0,
										process.getCurrentNodeId(), 1); // 绑定文号规则
						if(isAutoCreateFileNum){
							isHideFileNum = false;
						}else{
							if(isHide){
								isHideFileNum = true;
							}else{
								isHideFileNum = false;
							}
						}
					} else {
						// For a custom process, numbering counts as on. The field is hidden only
						// when fileNumState is not 1 and the hide setting is true; for example,
						// state 2 with hide true hides it.
						isAutoCreateFileNum = true; // 默认绑定了文号信息
						if(witchStep != 1 && isHide){
							isHideFileNum = true;
						}else{
							isHideFileNum = false;
						}
					}

					// Visibility is applied on the main thread in case 4.
					mHandler.sendEmptyMessage(4);
				}
			}.start();
		}

	}

	/**
	 * One spinner entry per Module name. Choosing one fills docNumEdit from that module's
	 * numbering style.
	 */
	private void initSpinnerModule() { // 文号规则spinner
		
		if (pdModule != null) {
			com.selritia.oa_school.util.Utils.showLog("doc", "pdModule.getList().size():"+pdModule.getList().size());
			String[] modules = new String[pdModule.getList().size()];
			for (int i = 0; i < pdModule.getList().size(); i++) { // 模块信息
				Module m = (Module) pdModule.getList().get(i);
				modules[i] = m.getModuleName();
			}
			ArrayAdapter<String> moduleAdapter = new ArrayAdapter<String>(
					mContext, R.layout.spinner, modules);
			moduleAdapter.setDropDownViewResource(R.layout.dropdownlist);
			fileNumModuleSpinner.setAdapter(moduleAdapter);
			fileNumModuleSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							showFileNum( arg2);
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
	}
	private SimpleDateFormat format = null;
	
	/**
	 * Clears the number, then fills in the module's style when it has one. For example, the style
	 * "{Year}-{No}" with currentNum 7 gives the current four-digit year, a hyphen and 7.
	 */
	private void showFileNum(int module){
		docNumEdit.setText(""); // 自动生成前，先把原有文号清空
		Module m = (Module) pdModule.getList().get(module);
		String fileNumStyle = m.getFileNumStyle(); // 编号规则
		int currentNum = m.getCurrentNum(); // 当前最新数字序列
		com.selritia.oa_school.util.Utils.showLog("doc", "fileNumStyle:"+fileNumStyle);
		com.selritia.oa_school.util.Utils.showLog("doc", "currentNum:"+currentNum);
		// When the style is empty or null, the number field is left empty for the user to type.
		if (fileNumStyle != null && !fileNumStyle.equals("")) {
			// 按规则自动生成编号
			if (format == null) {
				format = new SimpleDateFormat("yyyy");
			}
			Date d = new Date();
			String year = format.format(d);

			// Only the placeholders {Year} and {No} are replaced; any other text in the style is
			// kept as it is.
			String autoFileNum = fileNumStyle.replace("{Year}", year).replace(
					"{No}", currentNum + "");
			docNumEdit.setText(autoFileNum);
		}
	}

	/**
	 * Created on the main thread, so every case below runs there. Codes 3, 4 and 1002 carry on
	 * loading; the others show a toast for a failed send.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 数据加载完成
				// Starts the numbering check before init. Its result arrives later as message 4
				// and only changes visibility.
				isAutoCreateFileNum();
				init();
				initSpinnerModule();
				break;

			case 4: // 文号规则显示
				com.selritia.oa_school.util.Utils.showLog("doc", "isAutoCreateFileNum:"+isAutoCreateFileNum);
				if (isAutoCreateFileNum) {
					fileNumModuleLayout.setVisibility(View.VISIBLE);
				} else {
					fileNumModuleLayout.setVisibility(View.GONE);
					
				}
				if(isHideFileNum){
					hideFileNumView();
				} 
				break;

			case 1002: // 下一环节详情
				// Sets up the transactor table in the order that later steps need: the
				// multi-select flag picks the table, the flags and defaults are stored, and only
				// then is initSpinner2 built, because it reads defaultTransactorTmp and
				// isAllowOtherTransactor.
				if (nodeDetail != null) {
					isAllowMultiTransactor = nodeDetail
							.isAllowMultiTransactor();
					if (isAllowMultiTransactor) {
						// 多选人
						tableLayoutMulti.setVisibility(View.VISIBLE);
						tableLayoutSingle.setVisibility(View.GONE);
						addDefaultTransactorMulti(nodeDetail);
					} else {
						tableLayoutMulti.setVisibility(View.GONE);
						tableLayoutSingle.setVisibility(View.VISIBLE);
						// 单选人
						addDefaultTransactorSingle(nodeDetail);
					}
					isAllowOtherTransactor = nodeDetail
							.isAllowOtherTransactor();
					// Stays null when the step has no members, which makes initSpinner2 choose the
					// other-transactor option.
					defaultTransactorTmp = getDefaultTransactor(nodeDetail);
					// 其他办理人，按钮点击
					transactorSelect(isAllowMultiTransactor);
					// Rebuilds sp4 for each step, so the default/other choice is reset whenever
					// the step changes.
					initSpinner2();
				}

				break;

			case 1024:
				Utils.showToast(activity, "网络连接中断，请检查手机网络");
				break;

			case 10000:
				Utils.showToast(activity, "请选择办理人");
				break;

			case 10001:
				Utils.showToast(activity, "带*号选项不能为空");
				break;

			case 10002:
				Utils.showToast(activity, "内容只允许doc文档，请重新选择");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Collects the form, checks it and sends the draft. Each early exit closes the progress dialog
	 * and posts a code that mHandler shows as a toast.
	 */
	class SendThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			if (!Utils.isNetworkAvailable(activity)) {
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(1024);
				return;
			} else {
				sendDp = sendDpEdit.getText().toString();
				copySendDp = copySendDpEdit.getText().toString();
				mainTopic = mainTopicEdit.getText().toString();
				docNum = docNumEdit.getText().toString();
				docName = docNameEdit.getText().toString();
				checkPeople = checkPeopleEdit.getText().toString();
				moduleId = document.getTypeId(); // 流程id
				String content = contentText.getText().toString(); //正文
				// In single-select mode the chosen id lives in selectedValue and is copied here;
				// in multi-select mode the listeners have already built transactorIds.
				if (!isAllowMultiTransactor) {
					transactorIds = selectedValue;
				}

				// Default mode needs at least one checked id. Other mode needs people in
				// Variable.userList, and their ids replace any checked ones.
				if (!otherTransactor) {
					if (transactorIds.equals("")) {
						Util.dismissDialogProgress();
						mHandler.sendEmptyMessage(10000);
						return;
					}
				} else {
					if (Variable.userList.size() == 0) {
						Util.dismissDialogProgress();
						mHandler.sendEmptyMessage(10000);
						return;
					} else {
						transactorIds = Utils
								.listToIdString(Variable.userList);
					}
				}

				// Main department, title and a chosen body file are required. The body check uses
				// Variable.contentName, while the .doc check below uses the shown text.
				if (sendDp.equals("") || docName.equals("")
						|| Variable.contentName.equals("")) {
					Util.dismissDialogProgress();
					mHandler.sendEmptyMessage(10001);
					return;
				} else {
					// Only a body name ending in ".doc" passes; for example, "a.docx" is rejected
					// with code 10002.
					if (!content.endsWith(".doc")) {
						Util.dismissDialogProgress();
						mHandler.sendEmptyMessage(10002);
						return;
					} else {
						int result = 0;
						result = documentService.sendApplyContent(moduleId,
								priority, depId, jobId, sendDp, copySendDp,
								mainTopic, docNum, docName, checkPeople,
								nextNode, transactorIds, sendMessage,
								sendStraight, allowDocNumSame);
						Util.dismissDialogProgress();
						// The service's result code goes to ResultHandler, which reports it. A
						// result of 1 also closes this screen.
						mResultHandler.mResultHandler.sendEmptyMessage(result);
						if (result == 1) {
							finish();
						}
						Looper.loop();
					}
				}
			}
		}
	}
}
