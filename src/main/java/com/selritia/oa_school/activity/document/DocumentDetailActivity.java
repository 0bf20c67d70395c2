/*
 * Shows one document for handling. A background thread loads its content, workflow process,
 * file-number modules and settings, then posts to the UI handler. The handler fills the form and
 * picks a layout based on whether the document is bound to a process and on its transaction type.
 * Transactors come either from checkbox tables built from the next node's members or from the user
 * picker, whose result is read from the shared Variable state on restart. Downloads run on worker
 * threads and report through message codes. SendThread validates the input, calls one of four
 * service methods, and closes the screen on result 1.
 */
package com.selritia.oa_school.activity.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.ResultHandler;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.datamodel.document.Member;
import com.selritia.oa_school.datamodel.document.Module;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.datamodel.document.Process;
import com.selritia.oa_school.datamodel.document.SettingInfo;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Many fields here hold form state that worker threads write and the UI thread later reads, after
 * a message to mHandler.
 */
public class DocumentDetailActivity extends Activity {

	private final String tag = "document";
	private String auditingOpinion = "";
	private String opinion = "";
	private String sendDep = "";
	private String copyDep = "";
	private String docNum = "";
	private String docName = "";
	private String mainTopic = "";
	private String checkPeople = "";
	/**
	 * Comma-separated transactor ids sent with the document. The multi-select checkboxes build it
	 * up one id at a time. SendThread may instead overwrite it from selectedValue or from the
	 * shared user list.
	 */
	private String transactorIds = "";

	/**
	 * Holds the TextViews built by initProcressDetail until they are added to processDetail.
	 */
	private List<TextView> lsts = new ArrayList<TextView>();

	private TextView auditingOpinionText;
	private TextView transactorSelectText;
	private TextView contentText;
	private TextView defaultTransactorText;
	private TextView defaultTransactorNote;
	private TextView attachmentText;
	private TextView downloadText;
	private Button officeUploadBt;
	private Button submit;
	private Button transactorReset;
	private Button recall;

	private Button optionAttUploadBt;

	private Spinner spinner1;
	private Spinner spinner2;

	/**
	 * 滚动视图布局
	 */
	private LinearLayout aScrollView;

	private EditText sendDepEdit;
	private EditText copySendDepEdit;
	private EditText docNumEdit;
	private EditText docNameEdit;
	private EditText mainTopicEdit;
	private EditText checkPeopleEdit;
	private EditText opinionEdit;
	private EditText opinionEidt2;
	private EditText opinionEidt3;
	private EditText fileNumEditText;
	private EditText fileNumEditTextHasProcess;
	private EditText documentFileNumEditHasProcess;
	private EditText documentFileNumEdit;

	private ImageView iv1;
	private ImageView iv2;

	private Spinner sp4;

	// 单人局
	private TableLayout tableLayoutSingle;
	// 多人
	private TableLayout tableLayoutMulti;
	private LinearLayout noNextNode;
	// 绑定流程布局
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	// 未绑定流程布局
	private LinearLayout layout4;
	private LinearLayout userSelectLay;

	private CheckBox cb4;
	private CheckBox cb5;

	private Spinner document_auditing_opinion;

	private TextView tv4;
	private Button ib4;

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Activity activity = this;

	private boolean isAllowDocNumSame = false;
	private boolean isAllowOtherTransactor = false;
	private boolean isSendMessage = false;
	private boolean isAllowMultiTransactor = false;
	/**
	 * Copied from the loaded process in setView. SendThread uses it to choose sendPendingInfo over
	 * the unbound transact calls, and it also selects which file-number field supplies docNum.
	 */
	private boolean isBindPorcess = false;
	/**
	 * Set from the current node on the loader thread by the no-argument getNodeDetail. setView
	 * forces it to false for unbound documents before documentReturn shows or hides the recall
	 * button.
	 */
	private boolean isAllowReturn = false;
	private boolean isAllowTranspond = false;
	/**
	 * Set in SendThread from whether Variable.officeFile is non-null, and passed to the bound and
	 * type-1 send calls.
	 */
	private boolean isHasOffice;
	/**
	 * Controls the file-number rows. For a process, getFileNumState sets it first; on an unbound
	 * document, picking an action then sets it again. When true, SendThread reads docNum from the
	 * plain document-number field; when false, from the file-number field of the active layout.
	 */
	private boolean isHideFileNum;
	/**
	 * True when other transactors are chosen, or when the bound node has no next nodes. SendThread
	 * then takes the ids from Variable.userList instead of the checkboxes.
	 */
	private boolean otherTransactor = false;

	private String attNames = "";
	private String attPaths = "";

	private String officeName = "";

	/**
	 * Transaction type taken from the passed document. Types 1, 2 and 3 pick different opinion
	 * panels and send calls. For bound processes, type 4 hides the next-node and transactor areas.
	 */
	private int transactType;

	/**
	 * Action code mapped from the unbound action spinner by initExecuteAction. It stays -1 until
	 * an item is selected.
	 */
	private int executeAction = -1;
	/**
	 * Equals 1 until the first upload tap, so FileScanActivity.initFileScan is called from
	 * uploadAttachment only once per screen.
	 */
	private int isComeInFirst = 1;
	private String attachName = "";

	/**
	 * The fileNumState setting from getFileNumState. On unbound documents, step 2 together with
	 * action 5 shows the file-number field.
	 */
	private int witchStep;

	/**
	 * Message codes for mHandler. The download threads post any nonzero download result unchanged,
	 * so -1 and -2 reach the matching cases and any other value falls to the default toast.
	 */
	private final int FILE_NUM_STATE = 101;
	private final int TRANSACTOR_NAMES_IS_NULL = 10000;
	private final int ATTACHMENT_TOO_LARGE = 10001;
	private final int NO_SD = -2;
	private final int DOWNLOAD_FAIURE = -1;
	private final int DOWNLOAD_SUCCESS = 0;
	private final int CAN_FILE_NUM = 100;
	private final int GET_NODE_DETAIL_FINISED = 1002;

	/**
	 * Element [0] is the comma-joined member names of the selected next node and [1] their ids. It
	 * is null when the node has no members, and null makes initSpinner2 start on other
	 * transactors.
	 */
	private String[] defaultTransactorTmp;

	// 用户选择返回
	private String selectedValue = "";
	/**
	 * Indexes match the ids and tags of the single-select checkboxes, which clickListener and
	 * checkOne use to look up transactor ids.
	 */
	private List<Member> members;// 点名对象集合

	private LinearLayout processDetail;
	private TextView processDtail1;
	private TextView processDtail2;
	private TextView processDtail3;
	private LinearLayout lay5;
	private LinearLayout lay6;
	private LinearLayout lay7;
	private LinearLayout attachmentLayout;
	private LinearLayout attUploadLayoutHasProcress;
	private LinearLayout attUploadLayoutSignFor;
	private LinearLayout attUploadLayoutNormal;
	private LinearLayout attUploadLayoutCounterFor;
	private ScrollView optionLayout;
	private RelativeLayout transactInfoLayout;

	private TextView officeTitleText;

	/**
	 * Static signal checked in onResume. Any value other than -1 is reset to -1 and this screen
	 * finishes.
	 */
	public static int flag = -1;
	/**
	 * Message code posted after the main content is downloaded; the handler then opens
	 * contentName.
	 */
	private static final int CODE = 1000;

	// 初始化多选框数组
	private CheckBox[] checkBoxs;

	private long docId;
	private SettingInfo mSettingInfo;

	/**
	 * Holds the "search" intent extra, or empty. The value "search" skips loading the process and
	 * transaction type, and hides the handling panel.
	 */
	private String isComeFromSearch = "";

	private Document document;
	private DocumentService documentService = new DocumentService(this);
	private Process process = null;
	private OptionNode nodeDetail;
	private long currentNodeId;
	private long nextNodeId;
	/**
	 * Choices for the transactor source. initSpinner2 compares the chosen text with 其他办理人, so any
	 * wording change must match in both places.
	 */
	private String transactors[] = new String[] { "默认办理人", "其他办理人" };
	private String transactorNames;
	/**
	 * SendThread posts the send result code to this helper's handler.
	 */
	private ResultHandler mResultHandler = new ResultHandler(activity);

	/**
	 * Unbound actions. initExecuteAction maps positions 0 to 4 to codes 0, 6, 5, 1 and 2.
	 */
	private String[] spinnerList4 = new String[] { "审批", "会签", "传阅", "归档",
			"作废" };

	private LinearLayout fileNumLayoutHasProcess;
	private LinearLayout fileNumLayout;

	private Spinner fileNumModuleSpinnerHasProcess;
	private Spinner fileNumModuleSpinner;

	/**
	 * Created while the activity is constructed on the main thread, so every case runs on the UI
	 * thread. Worker threads post only codes and leave their data in fields that are read here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSACTOR_NAMES_IS_NULL:
				Utils.showToast(activity, "请选择办理人");
				break;
			case ATTACHMENT_TOO_LARGE:
				Utils.showToast(activity, "上传的附件不能超过15m");
				break;
			case DOWNLOAD_SUCCESS:
				Toast.makeText(activity, "下载成功，正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				openFile2();
				break;
			case DOWNLOAD_FAIURE:
				Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case NO_SD:
				Toast.makeText(mContext, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case CODE:
				Toast.makeText(mContext, "正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				openFile();
				break;
			// Loading is done. This starts the file-number settings query on its own thread, fills
			// the form from the loaded data, then fills the module spinners.
			case CAN_FILE_NUM:
				getFileNumState();
				setView();
				initSpinnerModule();
				break;
			// Posted only when the node details are non-null. It rebuilds the default transactor
			// table in the mode the node allows, records whether other transactors are permitted,
			// and resets the transactor spinner.
			case GET_NODE_DETAIL_FINISED:
				if (nodeDetail != null) {
					isAllowMultiTransactor = nodeDetail
							.isAllowMultiTransactor();
					if (isAllowMultiTransactor) {
						tableLayoutMulti.setVisibility(View.VISIBLE);
						tableLayoutSingle.setVisibility(View.GONE);
						addDefaultTransactorMulti(nodeDetail);
					} else {
						tableLayoutMulti.setVisibility(View.GONE);
						tableLayoutSingle.setVisibility(View.VISIBLE);
						addDefaultTransactorSingle(nodeDetail);
					}
					isAllowOtherTransactor = nodeDetail
							.isAllowOtherTransactor();
					// Must run before initSpinner2, which reads defaultTransactorTmp to choose the
					// first spinner item and the visible rows.
					defaultTransactorTmp = getDefaultTransactor(nodeDetail);
					selectUser(isAllowMultiTransactor);
					initSpinner2();
				}
				break;
			// Posted by getFileNumState once it has decided visibility on its worker thread.
			case FILE_NUM_STATE:
				initFileNumView(isHideFileNum);
				break;
			default:
				Toast.makeText(mContext, "状态码:" + msg.what,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Opens the attachment at the path that DownloadThread stored in attachmentName before posting
	 * DOWNLOAD_SUCCESS.
	 */
	private void openFile2() {
		openFile2.openFile(activity, new File(attachmentName));
	}

	CallOtherOpeanFile openFile2 = new CallOtherOpeanFile();

	/**
	 * The search extra is read before initView, because showOptions inside it hides the handling
	 * panel for searches. initData then starts the background load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_detail);
		System.out
				.println("--------------------DocumentDetailActivity--------------------");
		mContext = this;

		isComeFromSearch = getIntent().getStringExtra("search");
		// Defaulting to empty lets every later equals("search") check run without a null test.
		if (isComeFromSearch == null) {
			isComeFromSearch = "";
		}
		initView();
		initData();
	}

	/**
	 * Calls the static init methods of the user and file picker screens before the activity goes
	 * away.
	 */
	protected void onDestroy() {
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		OfficeFileScanActivity.initFileScan();
		super.onDestroy();
	}

	/**
	 * Runs on return from a picker screen. The transactor texts are refreshed from
	 * Variable.userList and the office title from Variable.officeFile. The attachment label shows
	 * the first picked file, or else the first entry already in optionAttList; empty names leave
	 * the labels as they were.
	 */
	protected void onRestart() {
		transactorSelectText.setText(Utils.listToNameString(Variable.userList));
		tv4.setText(Utils.listToNameString(Variable.userList));
		officeName = "";
		if (Variable.officeFile != null) {
			officeName = Variable.officeFile.getName();
		}
		if (!officeName.equals("")) {
			officeTitleText.setText(officeName);
		}
		String attName = "";
		if (Variable.fileNum > 0) {
			attName = Variable.fileArray[0].getName();
		} else if (optionAttList.size() > 0) {
			attName = optionAttList.get(0).get("attName");
		}
		if (!attName.equals("")) {
			spText.setText(attName);
		}

		super.onRestart();
	}

	protected void onResume() {
		if (DocumentDetailActivity.flag != -1) {
			DocumentDetailActivity.flag = -1;
			this.finish();
		}
		super.onResume();
	};

	/**
	 * A visible attachment popup takes the back press; only when it is hidden or was never built
	 * does the activity handle back normally.
	 */
	public void onBackPressed() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the shared progress dialog, which getDataThread dismisses when loading ends.
	 */
	private void initData() {
		Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
		new getDataThread().start();
	}

	private void openFile() {
		openFile.openFile(mContext, new File(contentName));
	}

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	/**
	 * Only finds views and wires listeners. The loaded data is not used yet, since document and
	 * process are filled later by getDataThread.
	 */
	private void initView() {
		processDetail = (LinearLayout) findViewById(R.id.document_process_detail);
		optionLayout = (ScrollView) findViewById(R.id.document_content_option);
		attachmentLayout = (LinearLayout) findViewById(R.id.document_view_download_lay);
		layout1 = (LinearLayout) findViewById(R.id.doc_detail_ly2);
		layout2 = (LinearLayout) findViewById(R.id.default_transactor_sccollview);
		layout3 = (LinearLayout) findViewById(R.id.doc_detail_transactor_select_layout);
		lay5 = (LinearLayout) findViewById(R.id.document_pending_option_layout_basic);
		lay6 = (LinearLayout) findViewById(R.id.document_pending_option_layout_sign);
		noNextNode = (LinearLayout) findViewById(R.id.document_no_next_node);

		layout4 = (LinearLayout) findViewById(R.id.doc_detail_ly3);
		userSelectLay = (LinearLayout) findViewById(R.id.doc_detail_transactor_select_layout_no);

		// sp4 and spinner2 both start as the unbound spinner. spinner2 is then reassigned below to
		// the bound transactor spinner, so sp4 remains the unbound action spinner.
		sp4 = spinner2 = (Spinner) findViewById(R.id.document_detail_no_spinner2);
		tv4 = (TextView) findViewById(R.id.document_detail_text8_no);
		ib4 = (Button) findViewById(R.id.document_info_ib_reset_no);
		cb4 = (CheckBox) findViewById(R.id.document_detail_checkbox3_no);

		iv1 = (ImageView) findViewById(R.id.document_hide_2_f);
		iv2 = (ImageView) findViewById(R.id.document_hide_2);

		opinionEdit = (EditText) findViewById(R.id.document_detail_edit_text18);
		sendDepEdit = (EditText) findViewById(R.id.document_detail_edit1);
		copySendDepEdit = (EditText) findViewById(R.id.document_detail_edit2);
		docNumEdit = (EditText) findViewById(R.id.document_detail_edit3);
		docNameEdit = (EditText) findViewById(R.id.document_detail_edit4);
		mainTopicEdit = (EditText) findViewById(R.id.document_detail_edit5);
		checkPeopleEdit = (EditText) findViewById(R.id.document_detail_edit6);
		cb5 = (CheckBox) findViewById(R.id.doc_num_checkbox_c);

		officeTitleText = (TextView) findViewById(R.id.document_detail_text10);
		officeUploadBt = (Button) findViewById(R.id.document_office_upload);

		transactInfoLayout = (RelativeLayout) findViewById(R.id.document_content_border_layout);
		lay7 = (LinearLayout) findViewById(R.id.document_pending_option_layout_read);

		opinionEidt2 = (EditText) findViewById(R.id.document_detail_edit_text18_sign);
		opinionEidt3 = (EditText) findViewById(R.id.document_detail_edit_text18_read);

		auditingOpinionText = (TextView) findViewById(R.id.document_detail_text7);
		transactorSelectText = (TextView) findViewById(R.id.document_detail_text8);
		// Same view id as officeTitleText, so tapping the office title starts the main-content
		// download.
		contentText = (TextView) findViewById(R.id.document_detail_text10);
		attachmentText = (TextView) findViewById(R.id.document_item_tv_attachment);
		downloadText = (TextView) findViewById(R.id.document_item_tv_download);

		defaultTransactorNote = (TextView) findViewById(R.id.doc_detail_default_transactor_note);

		submit = (Button) findViewById(R.id.document_content_ok);
		transactorReset = (Button) findViewById(R.id.document_info_ib_reset);
		recall = (Button) findViewById(R.id.document_recall_summit);

		// Inflated once with no parent and later moved into whichever upload container setView
		// chooses. spText, spButton and optionAttUploadBt live inside it.
		attUploadView = LayoutInflater.from(mContext).inflate(
				R.layout.document_attachment_upload_layout, null);
		attUploadLayoutHasProcress = (LinearLayout) findViewById(R.id.att_upload_layout_bind_procress);
		attUploadLayoutSignFor = (LinearLayout) findViewById(R.id.att_upload_layout_sign_for);
		attUploadLayoutNormal = (LinearLayout) findViewById(R.id.att_upload_layout_normal);
		attUploadLayoutCounterFor = (LinearLayout) findViewById(R.id.att_upload_layout_counter_for);
		spText = (TextView) attUploadView
				.findViewById(R.id.document_att_text);
		spButton = (Button) attUploadView
				.findViewById(R.id.document_att_text_view_sp_bt1);
		optionAttUploadBt = (Button) attUploadView
				.findViewById(R.id.document_attachment_upload);

		spinner1 = (Spinner) findViewById(R.id.document_detail_spinner2);
		spinner2 = (Spinner) findViewById(R.id.document_detail_spinner3);

		transactorSelectText.setOnClickListener(listener);
		transactorReset.setOnClickListener(listener);
		contentText.setOnClickListener(listener);
		submit.setOnClickListener(listener);
		officeUploadBt.setOnClickListener(listener);

		spText.setOnClickListener(listener);
		spButton.setOnClickListener(listener);
		optionAttUploadBt.setOnClickListener(listener);
		// Same view id as layout2, so both fields change the default transactor area.
		aScrollView = (LinearLayout) findViewById(R.id.default_transactor_sccollview);

		tableLayoutSingle = (TableLayout) findViewById(R.id.document_detail_transactor_layy_single);
		tableLayoutMulti = (TableLayout) findViewById(R.id.document_detail_transactor_layy);

		fileNumLayoutHasProcess = (LinearLayout) findViewById(R.id.document_detail_file_num_layout_has_process);
		fileNumLayout = (LinearLayout) findViewById(R.id.document_detail_file_num_layout);

		fileNumEditTextHasProcess = (EditText) findViewById(R.id.document_detail_edit_file_num_has_process);
		fileNumEditText = (EditText) findViewById(R.id.document_detail_edit_file_num);

		fileNumModuleSpinnerHasProcess = (Spinner) findViewById(R.id.document_detail_file_num_spinner_has_process);
		fileNumModuleSpinner = (Spinner) findViewById(R.id.document_detail_file_num_spinner);

		documentFileNumEditHasProcess = (EditText) findViewById(R.id.document_detail_edit_file_num_has_process);
		documentFileNumEdit = (EditText) findViewById(R.id.document_detail_edit_file_num);

		// showOptions needs isComeFromSearch, which onCreate sets before calling initView.
		showOptions();
		initCheckBox();
		initButton();
	}

	/**
	 * Replaces the reset listener that initView set on transactorReset with one that does the same
	 * clearing, and wires the unbound reset button the same way. Both clear only the shown text
	 * and call UserSelectActivity.initUser.
	 */
	private void initButton() {
		ib4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv4.setText("");
				UserSelectActivity.initUser();
			}
		});

		transactorReset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
			}
		});
	}

	/**
	 * Reads isAllowReturn, so it must run after getDataThread and setView have decided it. The
	 * recall screen receives the document id and the current node id.
	 */
	private void documentReturn() {
		if (isAllowReturn) {
			recall.setVisibility(View.VISIBLE);
		} else {
			recall.setVisibility(View.GONE);
		}
		recall.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DocumentRecallActivity.class);
				intent.putExtra("docId", docId);
				intent.putExtra("currentNode", currentNodeId);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Action code 0 uses a UserListener with fixed arguments, and codes 6 and 5 open the full user
	 * picker. Any other code keeps whichever listener tv4 already has.
	 */
	private void selectUserNo() {

		if (executeAction == 0) {
			tv4.setOnClickListener(new UserListener(activity, 1, false, 1));
		} else if (executeAction == 6 || executeAction == 5) {
			tv4.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Utils.startActivity(DocumentDetailActivity.this,
							UserSelectActivity.class);
				}
			});
		}
	}

	/**
	 * Nodes that allow multiple transactors open the full user picker; others use a UserListener
	 * with the same arguments as selectUserNo. The branch reads the isAllowMultiTransactor field,
	 * which the handler sets just before the call.
	 */
	private void selectUser(boolean isAllowMultiTransacotr) {
		if (isAllowMultiTransactor) {
			transactorSelectText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Utils.startActivity(DocumentDetailActivity.this,
							UserSelectActivity.class);
				}
			});
		} else {
			transactorSelectText.setOnClickListener(new UserListener(activity,
					1, false, 1));
		}
	}

	/**
	 * cb4 sets whether the unbound type-1 send asks for a message, and cb5 whether a duplicate
	 * document number is accepted. Both flags go straight into the send calls.
	 */
	private void initCheckBox() {
		cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSendMessage = true;
				} else {
					isSendMessage = false;
				}
			}
		});

		cb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					isAllowDocNumSame = true;
				} else {
					isAllowDocNumSame = false;
				}
			}
		});
	}

	/**
	 * Each selection maps the position to executeAction first, because the visibility rules after
	 * it read that code. Codes 1 and 2 hide the user row. The file-number row shows only for code
	 * 5 at witchStep 2. Example: position 2 gives code 5, and with witchStep 2, isHideFileNum
	 * becomes false and the row appears.
	 */
	private void initSpinner4() {
		ArrayAdapter<String> executeActionAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, spinnerList4);
		executeActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp4.setAdapter(executeActionAdapter);
		sp4.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				initExecuteAction(position);
				
				if(executeAction == 1 || executeAction == 2){
					userSelectLay.setVisibility(View.GONE);
				} else {
					userSelectLay.setVisibility(View.VISIBLE);
				}
				
				selectUserNo();
				
				if(executeAction == 5 && witchStep==2){
					isHideFileNum = false;
				} else{
					isHideFileNum = true;
				}
				
				initFileNumView(isHideFileNum);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Fills an opinion spinner with the comma-separated preset opinions from the settings. Type 3
	 * uses the sign-in opinions; other types use the transact opinions. Example: "A,B" gives two
	 * items. The selected item's text goes into auditingOpinion, which every send call receives.
	 */
	private void initSpinner0(final Spinner sp) {
		if (mSettingInfo == null || mSettingInfo.equals("")) {
			return;
		}
		String str = "";
		if (transactType == 3) {
			str = mSettingInfo.getSignInOpioion();
		} else {
			str = mSettingInfo.getTransactOpinion();
		}
		String[] tmps = str.split(",");
		ArrayAdapter<String> ActionAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner, tmps);
		ActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp.setAdapter(ActionAdapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				auditingOpinion = sp.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Positions above 4 leave executeAction unchanged.
	 */
	private void initExecuteAction(int position) {
		switch (position) {
		case 0:
			executeAction = 0;
			break;
		case 1:
			executeAction = 6;
			break;
		case 2:
			executeAction = 5;
			break;
		case 3:
			executeAction = 1;
			break;
		case 4:
			executeAction = 2;
			break;
		}
	}

	/**
	 * Lists the next nodes by name. Position i maps back to process.getOptionNode().get(i), so
	 * fromProcess must keep the node order. Each selection stores nextNodeId and fetches that
	 * node's details.
	 */
	private void initSpinner() {
		ArrayAdapter<String> nextNodeAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, fromProcess(process));
		nextNodeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner1.setAdapter(nextNodeAdapter);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				nextNodeId = process.getOptionNode().get(position).getNodeId();
				getNodeDetail(docId, nextNodeId);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Runs the blocking service call off the UI thread and leaves the result in nodeDetail. A null
	 * result posts nothing, so the transactor table keeps what it showed before.
	 */
	private void getNodeDetail(final long docId, final long nodeId) {
		new Thread() {
			public void run() {
				nodeDetail = documentService.getOptionNodeDetail(docId, nodeId);
				if (nodeDetail != null) {
					mHandler.sendEmptyMessage(GET_NODE_DETAIL_FINISED);
				}
			}
		}.start();
	}

	/**
	 * Must run on the UI thread after getDataThread has filled document, process, transactType and
	 * mSettingInfo. It fills the fields, then picks the bound or unbound layout. It also installs
	 * the matching opinion spinner and moves attUploadView into the matching upload container.
	 */
	private void setView() {
		if (document != null) {
			String contentPath = document.getContentPath();
			sendDepEdit.setText(document.getSendDepartmentName());
			copySendDepEdit.setText(document.getCopySendDepartmentName());
			docNumEdit.setText(document.getDocumentNum());
			docNameEdit.setText(document.getDocumentName());
			mainTopicEdit.setText(document.getMainTopic());
			checkPeopleEdit.setText(document.getCheckPeople());
			auditingOpinionText.setText(document.getAuditingOpinion());
			// Shows only the file name after the last slash. When there is no slash, lastIndexOf
			// returns -1 and substring(0) keeps the whole path.
			officeTitleText.setText(contentPath.substring(contentPath
					.lastIndexOf("/") + 1));
			officeTitleText.setSelected(true);
		}
		auditingOpinionText.setSelected(true);

		String detail = "";
		List<OptionNode> nextNodes = new ArrayList<OptionNode>();
		if (process != null) {
			// Without a process, as in search mode, detail stays empty and isBindPorcess keeps its
			// earlier value, false on the first call, so the unbound branch runs.
			detail = process.getOptionDetail().trim();
			isBindPorcess = process.isIsbindProcess();
			nextNodes = process.getOptionNode();
		}
		// Detaches attUploadView from any container first, since a view can have only one parent
		// before addView is called again.
		removeAllViews();

		if (isBindPorcess) {
			layout1.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);
			if (!detail.equals("")) {
				initProcressDetail(detail);
			}

			// Type 4 shows neither the next-node list nor a transactor choice.
			if (transactType == 4) {
				noNextNode.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				aScrollView.setVisibility(View.GONE);
				
			} else if (nextNodes.size() == 0) {
				noNextNode.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				otherTransactor = true;
			} else {
				noNextNode.setVisibility(View.VISIBLE);
			}

			document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion);
			initSpinner();
			initSpinner0(document_auditing_opinion);
			attUploadLayoutHasProcress.addView(attUploadView);
			// getDataThread has already set isAllowReturn through getNodeDetail; documentReturn
			// reads it just below.
		} else {
			isAllowReturn = false;
			if (transactType == 1) {
				lay5.setVisibility(View.VISIBLE);
				lay6.setVisibility(View.GONE);
				lay7.setVisibility(View.GONE);
				layout1.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				initSpinner4();
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion);
				initSpinner0(document_auditing_opinion);
				attUploadLayoutNormal.addView(attUploadView);

			} else if (transactType == 2) {
				lay5.setVisibility(View.GONE);
				lay6.setVisibility(View.VISIBLE);
				lay7.setVisibility(View.GONE);
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion2);
				initSpinner0(document_auditing_opinion);
				attUploadLayoutCounterFor.addView(attUploadView);
				officeUploadBt.setVisibility(View.INVISIBLE);
			} else if (transactType == 3) {
				lay5.setVisibility(View.GONE);
				lay6.setVisibility(View.GONE);
				lay7.setVisibility(View.VISIBLE);
				document_auditing_opinion = (Spinner) findViewById(R.id.document_auditing_opinion3);
				initSpinner0(document_auditing_opinion);
				attUploadLayoutSignFor.addView(attUploadView);
				officeUploadBt.setVisibility(View.INVISIBLE);
			}
		}
		documentReturn();
		// The attachment list and popup need the loaded document; without it, pop stays null and
		// onBackPressed falls through.
		if (document != null)
			initAttView2();
		initTranspondView();
	}

	private void removeAllViews() {
		attUploadLayoutHasProcress.removeAllViews();
		attUploadLayoutSignFor.removeAllViews();
		attUploadLayoutNormal.removeAllViews();
		attUploadLayoutCounterFor.removeAllViews();
	}

	/**
	 * Details of the current node, fetched on the loader thread only to read whether returning is
	 * allowed.
	 */
	private OptionNode currentNode = null;

	/**
	 * Runs on the loader thread as a blocking call and needs a non-null process. From the current
	 * node, only isAllowReturn is kept.
	 */
	private void getNodeDetail() {
		long nodeId = process.getCurrentNodeId();

		currentNode = documentService.getOptionNodeDetail(docId, nodeId);
		if (currentNode != null) {
			Utils.showLog(tag, "当前环节是否允许退回:" + currentNode.isAllowReturn());
			isAllowReturn = currentNode.isAllowReturn();

		}
	}

	/**
	 * Lays out one checkbox per member, three per row, then hands them to checkOne for single
	 * selection. Example: 7 members give 7 / 3 + 1 = 3 rows holding 3, 3 and 1 boxes. Each box's
	 * id and tag are its member index, which the click handling uses to find the transactor id.
	 */
	private void addDefaultTransactorSingle(OptionNode optionNode) {
		Utils.showLog(tag, "documentDetail>>addDefaultTransactorSingle()---come in");
		tableLayoutSingle.removeAllViews();

		members = optionNode.getListMember();
		int size = members.size();
		int numberOfRow, numberOfColumn = 3;
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		// Scales 15 by density plus 0.5. Example: at density 2.0 this gives (int)(15 * 2.5) = 37
		// pixels of left padding.
		int padding = (int) (15 * (scale + 0.5));
		checkBoxs = new CheckBox[size];
		for (int i = 0; i < numberOfRow; i++) {
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) {
				int p = i * numberOfColumn + j;
				if (p < size) {
					CheckBox cb = new CheckBox(getApplicationContext());
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(padding, 0, 10, 0);
					cb.setTag(p);
					cb.setId(p);
					checkBoxs[p] = cb;
					tableRow.addView(cb);
				}
			}
			tableLayoutSingle.addView(tableRow);
		}
		checkOne(checkBoxs);
	}

	/**
	 * Member index to checkbox for the single-select table, refilled by checkOne on each rebuild.
	 */
	private Map<Integer, CheckBox> map;
	// 监听器
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			selectedValue = "";
			String tmp = "";
			for (int i = 0; i < map.size(); i++) {
				if (map.get(i).getId() == Integer
						.parseInt(v.getTag().toString())) {
					if (mapSign.get("sign" + i) == 0) {
						map.get(i).setChecked(true);
						mapSign.put("sign" + i, 1);
						tmp = members.get(map.get(i).getId()).getTranscatorId()
								+ "";
					} else {
						map.get(i).setChecked(false);
						mapSign.put("sign" + i, 0);
						tmp = "";
					}
				} else {
					map.get(i).setChecked(false);
					mapSign.put("sign" + i, 0);
					tmp = "";
				}
				if (!tmp.equals("")) {
					selectedValue = tmp;
				}

			}
		}

	};
	/**
	 * Keys are "sign" plus the index; the value is 1 for the selected box and 0 for all others.
	 */
	private Map<String, Integer> mapSign = new HashMap<String, Integer>();

	/**
	 * Shared click handler that dispatches by view id. Downloads and sending show a progress
	 * dialog that the thread they start dismisses.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.document_attachment_upload:
				uploadAttachment();
				break;
			case R.id.document_att_text:
				initOptionAttachemt();
				break;
			case R.id.document_att_text_view_sp_bt1:
				initOptionAttachemt();
				break;
			case R.id.document_detail_text10:
				Util.showDialogProgress(mContext, "请稍侯", "文件下载中...");
				new ContentDownloadThread().start();
				break;
			case R.id.document_office_upload:
				uploadOfficeFile();
				break;
			case R.id.document_item_tv_download:
				Util.showDialogProgress(mContext, "请稍侯", "附件下载中...");
				new DownloadThread().start();
				break;
			case R.id.document_detail_text8:
				Utils.startActivity(DocumentDetailActivity.this,
						UserSelectActivity.class);
				break;
			case R.id.document_info_ib_reset:
				transactorSelectText.setText("");
				UserSelectActivity.initUser();
				break;
			case R.id.document_content_ok:
				Util.showDialogProgress(mContext, "请稍侯", "正在发送中...");
				new SendThread().start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers each box with clickListener and marks all of them unselected. When there is
	 * exactly one member, it is preselected and its id stored, so a send needs no click.
	 */
	private void checkOne(CheckBox[] checkBoxs) {

		map = new HashMap<Integer, CheckBox>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkBoxs[i].setOnClickListener(clickListener);
			map.put(i, checkBoxs[i]);
			mapSign.put("sign" + i, 0);

			if (checkBoxs.length == 1) {
				map.get(i).setChecked(true);
				mapSign.put("sign" + i, 1);
				selectedValue = members.get(map.get(i).getId())
						.getTranscatorId() + "";
			}

		}
	}

	/**
	 * Uses the same three-column layout as the single table, but boxes toggle freely and each
	 * change appends or removes an id in transactorIds. transactorIds is cleared first. A lone
	 * member is checked before its listener is attached, so its id is added only once.
	 */
	private void addDefaultTransactorMulti(OptionNode optionNode) {
		Utils.showLog(tag, "documentDetail>>addDefaultTransactorMulti()---come in");
		transactorIds = "";
		tableLayoutMulti.removeAllViews();

		final List<Member> members = optionNode.getListMember();
		int size = members.size();
		int numberOfRow, numberOfColumn = 3;
		if (size % numberOfColumn == 0) {
			numberOfRow = size / numberOfColumn;
		} else {
			numberOfRow = size / numberOfColumn + 1;
		}
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		int padding = (int) (15 * (scale + 0.5));

		for (int i = 0; i < numberOfRow; i++) {
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < numberOfColumn; j++) {
				int p = i * numberOfColumn + j;
				if (p < size) {
					CheckBox cb = new CheckBox(mContext);
					cb.setText(members.get(p).getTranscatorName());
					cb.setTextColor(Color.BLACK);
					cb.setButtonDrawable(R.drawable.grape_btn_check);
					cb.setPadding(padding, 0, 10, 0);
					cb.setTag(p);
					
					if(size==1){
						cb.setChecked(true);
						if (transactorIds.equals("")) {
							transactorIds = members.get(p).getTranscatorId() + "";
						} else {
							transactorIds = transactorIds + "," + members.get(p).getTranscatorId();
						}
					}
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// The tag is the member index set above, which finds the
									// transactor id in the captured members list.
									int witch = Integer.parseInt(buttonView.getTag().toString());
									
									if (isChecked) { // 判断当前项是否被选中
										if (transactorIds.equals("")) {
											transactorIds = members.get(witch).getTranscatorId() + "";
										} else {
											transactorIds = transactorIds + "," + members.get(witch).getTranscatorId();
										}
									} else {

										// Unchecking removes the exact id from the comma-separated list.
										transactorIds = DocumentWriteActivity.removeTransactorId(transactorIds,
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

	/**
	 * Node names in list order; an empty node list gives an empty array and an empty spinner.
	 */
	private String[] fromProcess(Process process) {
		List<OptionNode> optionNodes = process.getOptionNode();
		String[] tmp = new String[optionNodes.size()];
		if (optionNodes.size() != 0) {
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = optionNodes.get(i).getNodeName();
			}
		}
		return tmp;
	}

	/**
	 * Example: members A (id 3) and B (id 7) give {"A,B", "3,7"}, with the trailing comma cut at
	 * its last index. With no members the result is null.
	 */
	private String[] getDefaultTransactor(OptionNode optionNode) {
		String[] transactorTmps = null;
		List<Member> members = optionNode.getListMember();
		String transactorName = "";
		String transactorId = "";

		if (members.size() != 0) {
			transactorTmps = new String[2];
			for (int i = 0; i < members.size(); i++) {
				transactorName = transactorName + members.get(i).getTranscatorName() + ",";
				transactorId = transactorId + members.get(i).getTranscatorId() + ",";
			}
			transactorTmps[0] = transactorName.substring(0,transactorName.lastIndexOf(","));
			transactorTmps[1] = transactorId.substring(0,transactorId.lastIndexOf(","));
		}
		return transactorTmps;
	}

	/**
	 * The first selection follows defaultTransactorTmp: no defaults forces other transactors and
	 * shows the picker row. In the listener, other transactors are refused with a note when
	 * defaults exist but the node forbids others, although otherTransactor is still set true.
	 * Choosing defaults when none exist shows the note and hides both areas.
	 */
	private void initSpinner2() {
		ArrayAdapter<String> transactorAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, transactors);
		transactorAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner2.setAdapter(transactorAdapter);
		if (defaultTransactorTmp == null) {
			spinner2.setSelection(1, true);
			otherTransactor = true;
			aScrollView.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
		} else {
			spinner2.setSelection(0, true);
			otherTransactor = false;
			aScrollView.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
		}
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (transactors[position].equals("其他办理人")) {
					otherTransactor = true;
					if (defaultTransactorTmp != null
							&& !isAllowOtherTransactor) {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						aScrollView.setVisibility(View.GONE);
						defaultTransactorNote.setText("该环节不允许其他办理人，请选择默认办理人");

					} else {
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.VISIBLE);
						aScrollView.setVisibility(View.GONE);
						defaultTransactorNote.setVisibility(View.GONE);
					}
				} else { // 选择默认办理人
					otherTransactor = false;
					if (defaultTransactorTmp != null) {
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.GONE);
						aScrollView.setVisibility(View.VISIBLE);
						defaultTransactorNote.setVisibility(View.GONE);
					} else {
						defaultTransactorNote.setVisibility(View.VISIBLE);
						aScrollView.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Splits the process text on "<curNode>" markers. With two markers, the middle part is the
	 * current node in red with an arrow, and the last part loses its first character after
	 * trimming. Example: "a<curNode>b<curNode> >c" gives "a", "b →" and "c". One marker gives two
	 * parts; with no marker, the whole text goes in the first view.
	 */
	private void initProcressDetail(String detail) {
		String[] strs = detail.split("<curNode>");
		String detail1 = "", detail2 = "", detail3 = "";
		if (strs.length == 3) {
			detail1 = strs[0];
			detail2 = strs[1] + " →";
			detail3 = strs[2].trim().substring(1).trim();

		} else if (strs.length == 2) {
			detail1 = strs[0];
			detail2 = strs[1];
		} else {
			detail1 = strs[0];
		}
		TextView tv1 = new TextView(getApplicationContext());
		tv1.setText(detail1);
		tv1.setTextColor(Color.DKGRAY);
		tv1.setTextSize(13);
		tv1.setSingleLine(true);
		tv1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv1.setSelected(true);

		TextView tv2 = new TextView(getApplicationContext());
		tv2.setText(detail2);
		tv2.setTextColor(Color.RED);
		tv2.setTextSize(13);
		tv2.setSingleLine(true);
		tv2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv2.setSelected(true);

		TextView tv3 = new TextView(getApplicationContext());
		tv3.setText(detail3);
		tv3.setTextColor(R.color.normal_text_color);
		tv3.setTextColor(Color.DKGRAY);
		tv3.setTextSize(13);
		tv3.setSingleLine(true);
		tv3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv3.setSelected(true);

		lsts.add(tv1);
		lsts.add(tv2);
		lsts.add(tv3);

		for (int i = 0; i < lsts.size(); i++) {
			processDetail.addView(lsts.get(i));
		}
	}

	/**
	 * Opens the file picker. After returning, onRestart and getPopListData read the picked files
	 * from Variable.fileArray and Variable.fileNum.
	 */
	private void uploadAttachment() {
		if (isComeInFirst == 1) {
			isComeInFirst = 2;
			FileScanActivity.initFileScan();
		}
		Intent in = new Intent();
		in.setClass(this, FileScanActivity.class);
		startActivity(in);
	}

	/**
	 * Opens the office file picker; onRestart reads Variable.officeFile to show the chosen name.
	 */
	private void uploadOfficeFile() {
		Intent in = new Intent();
		in.setClass(this, OfficeFileScanActivity.class);
		startActivity(in);
	}

	/**
	 * Joins attachment names and paths with commas and shows the names without the trailing comma;
	 * with no attachments, the download link is hidden.
	 */
	private void initAttView() {
		List<Attachment> atts = document.getAttachments();
		if (atts.size() != 0) {
			for (int i = 0; i < atts.size(); i++) {
				attNames = attNames + atts.get(i).getAttachmentName() + ",";
				attPaths = attPaths + atts.get(i).getAttachmentPath() + ",";

			}
			attachmentText.setText(attNames.substring(0, attNames.lastIndexOf(",")));
			downloadText.setOnClickListener(listener);
		} else {
			downloadText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * One map per server attachment, with keys attName and path. It is shared by the attachment
	 * list adapter and, by copy, by the popup list.
	 */
	List<Map<String, String>> attachmentNames = new ArrayList<Map<String, String>>();
	private String attPath = "";

	private SimpleAdapter attAdapter;
	private ListView attList;

	/**
	 * Tapping a row stores its path and name in the fields DownloadThread reads, then starts that
	 * thread. The popup is built at the end, after attachmentNames is filled, because
	 * getPopListData copies from it.
	 */
	private void initAttView2() {
		Utils.showLog("i", "att is null:" + (document.getAttachments().size() == 0));

		attList = (ListView) findViewById(android.R.id.list);
		List<Attachment> atts = document.getAttachments();
		if (atts.size() != 0) {
			for (int i = 0; i < atts.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("attName", atts.get(i).getAttachmentName());
				item.put("path", atts.get(i).getAttachmentPath());
				attachmentNames.add(item);
			}
		} else {
			downloadText.setVisibility(View.INVISIBLE);
		}

		attAdapter = new SimpleAdapter(getApplicationContext(),
				attachmentNames, R.layout.attachment_item2,
				new String[] { "attName" },
				new int[] { R.id.document_item_tv_attachment_2 });
		attList.setAdapter(attAdapter);

		attList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				attPath = attachmentNames.get(position).get("path");
				attachName = attachmentNames.get(position).get("attName");
				Util.showDialogProgress(mContext, "请稍侯", "下载附件中...");
				new DownloadThread().start();
			}
		});

		if (atts.size() > 0) {
			spText.setText(atts.get(0).getAttachmentName());
		}
		initPopupWindow();
	}

	/**
	 * Refreshes the popup items before toggling it. It needs initPopupWindow to have run, since
	 * pop and adapter are created there.
	 */
	private void initOptionAttachemt() {
		getPopListData();
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAsDropDown(spText);
			pop.update();
		}
	}

	// 声明一个弹出框
	private PopupWindow pop = null;
	private View view;
	private ListView lv;
	private View attUploadView;
	private TextView spText;
	private Button spButton;
	SimpleAdapter adapter;
	private List<Map<String, String>> optionAttList = new ArrayList<Map<String, String>>();

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);

		// The popup width copies the label's layout width, and -2 is WRAP_CONTENT for the height.
		pop = new PopupWindow(view, (spText.getLayoutParams().width), -2);
		pop.setOutsideTouchable(true);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new SimpleAdapter(getApplicationContext(), optionAttList,
				R.layout.dispatch_pop_win_list_item, new String[] { "attName" },
				new int[] { R.id.dispatch_pop_win_list_item_title });

		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		getPopListData();
	}

	/**
	 * Rebuilds optionAttList as the server attachments followed by the first Variable.fileNum
	 * picked files, each keyed by attName. The adapter must already exist.
	 */
	private void getPopListData() {
		optionAttList.clear();
		int i;
		for (i = 0; i < attachmentNames.size(); i++) {
			optionAttList.add(attachmentNames.get(i));
		}
		for (i = 0; i < Variable.fileNum; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("attName", Variable.fileArray[i].getName());
			optionAttList.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Saves the main content under docfiles on external storage. Example: content path "/a/b.doc"
	 * gives the suffix "/b.doc" and contentName ending in "/docfiles/b.doc". Names that resolve
	 * outside docfiles post DOWNLOAD_FAIURE without downloading.
	 */
	class ContentDownloadThread extends Thread {
		public void run() {
			Download download = new Download();
			String contentPath = document.getContentPath();
			contentName = Environment.getExternalStorageDirectory()
					+ "/docfiles"
					+ contentPath.substring(contentPath.lastIndexOf("/"));

			if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "docfiles"),
					contentPath.substring(contentPath.lastIndexOf("/")))) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAIURE);
				Util.dismissDialogProgress();
				return;
			}

			// On success, CODE opens contentName; any other result is posted as the message code
			// itself.
			int result = download.DownFile(Global.fileRoot + contentPath,
					"docfiles/",
					contentPath.substring(contentPath.lastIndexOf("/")));
			switch (result) {
			case 0:
				mHandler.sendEmptyMessage(CODE);
				break;
			default:
				mHandler.sendEmptyMessage(result);
				break;
			}
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Uses the attPath and attachName that the list click set. On success it posts
	 * DOWNLOAD_SUCCESS, whose handler opens attachmentName.
	 */
	class DownloadThread extends Thread {
		public void run() {
			Download download = new Download();
			attachmentName = Environment.getExternalStorageDirectory()
					+ "/docfiles/" + attachName;

			if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "docfiles"),
					attachName)) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAIURE);
				Util.dismissDialogProgress();
				return;
			}

			int result = download.DownFile(Global.fileRoot + attPath,
					"docfiles/", attachName);
			switch (result) {
			case 0:
				mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				break;
			default:
				mHandler.sendEmptyMessage(result);
				break;
			}
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Loads with blocking service calls in this order: the content, then the file-number modules
	 * (argument 63). Unless opened from search, it reads the node and transaction type, then the
	 * process except for type 3. Then it reads the current node's return flag, the settings and
	 * the forward permission. CAN_FILE_NUM hands over to the UI thread only after all these fields
	 * are set.
	 */
	class getDataThread extends Thread {
		public void run() {
			// The intent must carry a Document under "document"; only its id, current node and
			// transaction type are used.
			Document d = (Document) getIntent().getSerializableExtra("document");
			docId = d.getDocumentId();
			document = documentService.getContent(docId);
			pdModule = documentService.getModuleListNew(63);
			if (!isComeFromSearch.equals("search")) {
				currentNodeId = d.getCurNode();
				transactType = d.getTransactType();
				if(transactType != 3){
					process =  documentService.getProcessDetail(docId,currentNodeId);
				}	
			}
			if (process != null && process.isIsbindProcess()) {
				getNodeDetail();
			}
			mSettingInfo = documentService.getSettingInfo();
			isAllowTranspond = documentService.isAllowTranspond(docId);
			mHandler.sendEmptyMessage(CAN_FILE_NUM);
			Util.dismissDialogProgress();
		}
	}

	class SendThread extends Thread {

		@Override
		public void run() {
			// Gives this worker thread a message loop. The early returns leave before Looper.loop
			// starts.
			Looper.prepare();

			// Single-select tables keep their choice in selectedValue, so it replaces
			// transactorIds here.
			if (!isAllowMultiTransactor) {
				transactorIds = selectedValue;
			}

			// Bound type-1 sends need ids: from the checkboxes when default transactors are used,
			// otherwise from Variable.userList. Unbound type-1 sends need picked users, except for
			// actions 1 and 2.
			if (isBindPorcess) {
				if (transactType == 1) {
					if (!otherTransactor) {
						if (transactorIds.equals("")) {
							Util.dismissDialogProgress();
							mHandler.sendEmptyMessage(TRANSACTOR_NAMES_IS_NULL);
							return;
						}
					} else {
						if (Variable.userList.size() == 0) {
							Util.dismissDialogProgress();
							mHandler.sendEmptyMessage(TRANSACTOR_NAMES_IS_NULL);
							return;
						} else {
							transactorIds = Utils
									.listToIdString(Variable.userList);
						}
					}
				}
			} else {
				if (transactType == 1 && executeAction != 1 && executeAction != 2) {
					if (Variable.userList.size() == 0) {
						Util.dismissDialogProgress();
						mHandler.sendEmptyMessage(TRANSACTOR_NAMES_IS_NULL);
						return;
					} else {
						transactorIds = Utils.listToIdString(Variable.userList);
					}
				}
			}

			// Each transaction type has its own opinion field: 2 and 3 use their panels, and every
			// other type uses the basic one.
			if (transactType == 2) {
				opinion = opinionEidt2.getText().toString();
			} else if (transactType == 3) {
				opinion = opinionEidt3.getText().toString();
			} else {
				opinion = opinionEdit.getText().toString();
			}

			if (Variable.officeFile != null) {
				isHasOffice = true;
			} else {
				isHasOffice = false;
			}

			sendDep = sendDepEdit.getText().toString();
			copyDep = copySendDepEdit.getText().toString();

			docName = docNameEdit.getText().toString();
			mainTopic = mainTopicEdit.getText().toString();
			checkPeople = checkPeopleEdit.getText().toString();
			
			// Matches what initFileNumView shows: the plain number field when the file-number row
			// is hidden, otherwise the file-number field of the bound or unbound layout.
			if(isHideFileNum){
				docNum = docNumEdit.getText().toString();
			}else{
				if(isBindPorcess){
					docNum = documentFileNumEditHasProcess.getText().toString();
				}else{
					docNum = documentFileNumEdit.getText().toString();
				}
			}

			Utils.showLog("doc", "isHideFileNum:" + isHideFileNum + "---------docNum:" + docNum);
			
			// Checked after the fields are read and before any network call, so an oversized file
			// stops the send with a toast.
			if (isAttachmentSizeTooLarge()) {
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(ATTACHMENT_TOO_LARGE);
				return;
			}

			// -10 stays when no branch matches, for example unbound type 4, and is passed to the
			// result handler as it is.
			int result = -10;
			if (isBindPorcess) {
				result = documentService.sendPendingInfo(currentNodeId, docId,
						auditingOpinion, opinion, nextNodeId, transactorIds,
						isAllowDocNumSame, docNum, sendDep, copyDep,
						docName, mainTopic, checkPeople, isHasOffice);
			} else {
				if (transactType == 1) {
					result = documentService.docTransact(currentNodeId, docId,
							auditingOpinion, opinion, executeAction,
							transactorIds, isSendMessage, isAllowDocNumSame,
							docNum, sendDep, copyDep, docName, mainTopic,
							checkPeople, isHasOffice);
				} else if (transactType == 2) {
					result = documentService.getCounterSignResult(currentNodeId,auditingOpinion, opinion, isAllowDocNumSame,
							docNum, sendDep, copyDep, docName, mainTopic,checkPeople);
				} else if (transactType == 3) {
					result = documentService.getSignForResult(docId,auditingOpinion, opinion);
				}
			}
			Util.dismissDialogProgress();
			mResultHandler.mResultHandler.sendEmptyMessage(result);

			// Only result 1 closes the screen.
			if (result == 1) {
				finish();
			}
			Looper.loop();

		}
	}

	
	/**
	 * Both spinners share one adapter of module names. Selecting in either one fills both
	 * file-number fields through showFileNum.
	 */
	private void initSpinnerModule() {
		Utils.showLog("doc", "(pdModule == null):" + (pdModule == null));
		if (pdModule != null) {
			Utils.showLog("doc","pdModule.getList().size():"+ pdModule.getList().size());
			String[] modules = new String[pdModule.getList().size()];

			for (int i = 0; i < pdModule.getList().size(); i++) {
				Module m = (Module) pdModule.getList().get(i);
				modules[i] = m.getModuleName();
			}

			ArrayAdapter<String> moduleAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner, modules);
			moduleAdapter.setDropDownViewResource(R.layout.dropdownlist);
			fileNumModuleSpinner.setAdapter(moduleAdapter);
			fileNumModuleSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					showFileNum(position);
				}

				public void onNothingSelected(AdapterView<?> arg0) {}

			});

			fileNumModuleSpinnerHasProcess.setAdapter(moduleAdapter);
			fileNumModuleSpinnerHasProcess.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					showFileNum(position);
				}

				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		}
	}

	private PageData pdModule = new PageData();
	private SimpleDateFormat format = null;

	/**
	 * Replaces {Year} with the current four-digit year and {No} with the module's current number.
	 * Example: style "X{No}" with currentNum 12 gives "X12". An empty or null style leaves both
	 * fields blank.
	 */
	private void showFileNum(int position) {
		documentFileNumEditHasProcess.setText("");
		documentFileNumEdit.setText("");
		String fileNumStyle = ""; 
		int currentNum = 1 ;
		Module m = (Module) pdModule.getList().get(position);
		fileNumStyle = m.getFileNumStyle();
		currentNum = m.getCurrentNum();
		Utils.showLog("doc", "fileNumStyle:"+ fileNumStyle);
		Utils.showLog("doc", "currentNum:"+ currentNum);
		if(fileNumStyle!=null && !fileNumStyle.equals("")){
			// Created once on first use and reused for later selections.
			if (format == null ) {
				format = new SimpleDateFormat("yyyy");
			}
			Date d =new Date();
			String year = format.format(d);
			Utils.showLog("doc", "year:"+ year);
			
			String autoFileNum = fileNumStyle.replace("{Year}", year).replace("{No}",currentNum+"");
			
			documentFileNumEditHasProcess.setText(autoFileNum);
			documentFileNumEdit.setText(autoFileNum);
		}
	}
	
	private boolean isAutoCreateFileNum = false;
	/**
	 * Skipped when there is no process, which leaves isHideFileNum unchanged. Otherwise it reads
	 * fileNumState into witchStep. For bound processes it asks whether the current node creates
	 * file numbers: yes shows the field, no hides it. Unbound processes hide it until an action is
	 * picked.
	 */
	private void getFileNumState(){
		if (process != null) {
			new Thread() {
				public void run() {
					HashMap<String, Object> hashMap = documentService.getSettingInfoNew(3);
					boolean b = Boolean.parseBoolean(hashMap.get("isHideFileNum").toString());
					witchStep = Integer.parseInt(hashMap.get("fileNumState").toString());
					Utils.showLog("doc", "b:"+ b);
					Utils.showLog("doc", "witchStep:"+ witchStep);
					
					if (process.isIsbindProcess()) {
						isAutoCreateFileNum =  documentService.getOptionNodeDetailNew(0,process.getCurrentNodeId(), 1);
						if (isAutoCreateFileNum ) {
							isHideFileNum = false;
						} else {
							isHideFileNum = true;
						}

					} else {
						isHideFileNum = true;
					}
					mHandler.sendEmptyMessage(FILE_NUM_STATE);
				}
			}.start();
		}
	}
	
	/**
	 * Both rows switch together; which one the user sees depends on whether layout1 or layout4 is
	 * shown.
	 */
	private void initFileNumView(boolean isHideFileNum){
		if (isHideFileNum) {
			fileNumLayoutHasProcess.setVisibility(View.GONE);
			fileNumLayout.setVisibility(View.GONE);
		} else {
			fileNumLayoutHasProcess.setVisibility(View.VISIBLE);
			fileNumLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private String contentName = "";
	private String attachmentName = "";

	/**
	 * Builds one radio button per comma-separated opinion and stores the checked button's text in
	 * auditingOpinion. Example: at density 2.0 the padding is (int)(22 * 2.5) = 55 pixels.
	 */
	private void addAuditingOpinion(RadioGroup radioGroup, String auditing) {
		String[] tmps = auditing.split(",");
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		int padding = (int) (22 * (scale + 0.5));
		for (int i = 0; i < tmps.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setText(tmps[i]);
			rb.setTextColor(Color.BLACK);
			rb.setSingleLine();
			rb.setButtonDrawable(R.drawable.checkbox2);
			rb.setPadding(padding, 0, 10, 0);
			rb.setTag(i);
			radioGroup.addView(rb);
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						for (int i = 0; i < group.getChildCount(); i++) {
							if (group.getChildAt(i).getId() == checkedId) {
								auditingOpinion = ((RadioButton) group.getChildAt(i)).getText().toString();
							}
						}
					}
				});
	}

	/**
	 * The header toggles the options panel. open starts true, so the first tap shows the panel and
	 * swaps the iv1 and iv2 arrows.
	 */
	private void showOptions() {
		if (isComeFromSearch.equals("search")) {
			transactInfoLayout.setVisibility(View.INVISIBLE);
			iv1.setVisibility(View.INVISIBLE);
		}
		transactInfoLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (open) {
					iv1.setVisibility(View.INVISIBLE);
					iv2.setVisibility(View.VISIBLE);

					optionLayout.setVisibility(View.VISIBLE);
					open = false;
				} else {
					iv1.setVisibility(View.VISIBLE);
					iv2.setVisibility(View.INVISIBLE);
					optionLayout.setVisibility(View.GONE);
					open = true;
				}
			}
		});
	}

	/**
	 * Visibility is decided only in search mode; otherwise the button keeps its layout visibility.
	 * A click passes docId to the forward screen.
	 */
	private void initTranspondView() {
		Button button = (Button) findViewById(R.id.document_transpond);
		if (isComeFromSearch.equals("search")) {
			if (isAllowTranspond) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(activity,DocumentTranspondActivity.class);
				intent.putExtra("documentId", docId);
				startActivity(intent);
			}
		});
	}

	private boolean open = true;

	/**
	 * Resolves base/name canonically and requires the result to start with the base path plus a
	 * separator. Example: "/../x" resolves above docfiles and returns false. An IOException while
	 * resolving also returns false.
	 */
	private boolean isInsideFolder(File base, String name) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return new File(base, name).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares each picked file with 15 * 1024 * 1024 = 15728640 bytes; one larger file is enough
	 * to return true. With no picked files the result is false.
	 */
	private boolean isAttachmentSizeTooLarge() {
		boolean result = false;

		int pathNum = Variable.fileNum;
		for (int i = 0; i < pathNum; i++) {
			File file = Variable.fileArray[i];
			int sizeLimit = 15 * 1024 * 1024;
			if (file.length() > sizeLimit) {
				result = true;
			}
		}
		return result;
	}
}
