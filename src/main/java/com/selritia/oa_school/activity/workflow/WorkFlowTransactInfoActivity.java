/*
 * Shows one workflow item's form and lets the user act on it from a sliding drawer. onCreate reads
 * the flow id, source type, title, current node id and form type from the intent and builds the
 * views. UpdateThread then loads the form template and its values on a background thread, fills
 * the placeholders and puts the page in the WebView. Opening the drawer starts ContentThread,
 * which loads opinions, next nodes and candidate transactors. Worker threads post numbered
 * messages to handler, which makes every view change. The submit buttons start updataThread, and
 * its message 20 closes the screen; the picked user and file pass through static Variable and
 * Global state.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.datamodel.workflow.FlowItem;
import com.selritia.oa_school.datamodel.workflow.WorkflowNode;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFlowTransactInfoActivity extends Activity {

	private Activity activity;
	private App app;
	/**
	 * Flow being handled, 0 when the intent has no "flowId"; every service call in this screen is
	 * keyed by it.
	 */
	private long flowId;
	private String title;
	private TextView flowTitle;
	private ImageView imgeViwe;
	/**
	 * User picked in UserSelectActivity, read back in onResume; submit uses it only when
	 * defaultTransactorId is 0.
	 */
	private int transactorId = 0;
	private int flag = 1; // 附件选择标志，为1时点击附件会先清空已选文件
	private WebView webView;
	private LinearLayout flowContent;
	private TextView lookattachment;
	private LinearLayout transact_content;

	private WorkFlowService wService;
	private View v_first, v_second;
	private EditText flowExplain;
	private TextView transactor_textView,
			attachment, nextNode_textView;

	private Spinner transactOpinion_spinner, flowAction_spinner,
			transactor_spinner;
	private ArrayAdapter transactOpinionAdapter;
	private ArrayAdapter transactAdapter;

	private String transactOpinion, flowAction, receiverTime, nodeName;
	private ArrayAdapter flowActionAdapter;
	private LinearLayout linearLayout_nextnode, linearLayout_transactor;
	private RelativeLayout relativeLayout;
	private EditText transactOpinion_edit;
	private Button nextNode_btn, transact_btn;
	private Button btn_ok_first, btn_ok_second;

	private WorkflowNode wNode;

	private SlidingDrawer slidingDrawer;

	/**
	 * Set only by getTransactMethod.
	 */
	private int tMethod;

	/**
	 * Form template after placeholder substitution, handed to the form detail screen.
	 */
	private String content;

	/**
	 * Node the item currently sits at (intent extra "nodeId"), queried with nodeFlag in
	 * getCurrentNodeId.
	 */
	private long CurrentNodeId;

	private UserService userService;

	/**
	 * Target node for submission: initNextNodeData leaves it at the last listed node, and a choice
	 * in the node dialog overwrites it.
	 */
	private long nodeId;
	private String defaultTransactorName = "";// 下拉框中选择的办理人
	/**
	 * 0 means nothing was chosen in the transactor spinner, which makes submit fall back to
	 * transactorId.
	 */
	private int defaultTransactorId = 0;
	/**
	 * One map per next node, with keys "nodeName" and "nodeId" (the id as a string); rebuilt by
	 * initNextNodeData.
	 */
	private ArrayList<Map<String, String>> nextNodeData = new ArrayList<Map<String, String>>();
	private WorkflowNode workflowNode;
	/**
	 * Appended in step with transactIds, so index i in both lists names the same person;
	 * SaveDataToApp copies both into Global.
	 */
	private ArrayList transactNames = new ArrayList();// 获取到的办理人名字
	private ArrayList transactIds = new ArrayList();// 获取到的办理人ID
	ArrayList<Map> list;
	private ArrayList transactOpinionData = new ArrayList();// 办理意见数据
	/**
	 * A position in this array is the action code: updataThread sends 0 to summit, 1 to
	 * workflowReturn, 2 to workflowReturnToApplyUser, 3 to workflowCancel and 4 to workflowDelete,
	 * so the order must stay matched to those branches.
	 */
	private String[] flowActionData = { "正常办理", "退回上一级", "退回申请人", "作废", "删除" };

	/**
	 * Position last chosen in the action spinner; stays 0 until the spinner reports a selection.
	 */
	private int threadFlag;
	/**
	 * Shared by the form detail load and the node list load, each of which replaces it.
	 */
	private PageData pageData = new PageData();
	/**
	 * Last node read by initNextNodeData; handler shows its name as the default next node and only
	 * updates the label once it is set.
	 */
	private WorkflowNode item;
	/**
	 * Only this value of type is checked; it enables the drawer, the receive time call and the
	 * node lookups.
	 */
	private final int TypeFromPending = 2;
	private final int TypeFromSearch = 1;
	private int type;
	private int nodeFlag = 8;
	/**
	 * 1 for the first node list load, set to 0 once the next-node button is pressed; passed as is
	 * to getNodeList.
	 */
	private int singleNode = 1;
	/**
	 * Taken from the next node's info; 10, 410 and 11 choose how candidates are looked up, and 43,
	 * 20 and 0 hide the spinner (message 3004).
	 */
	private int transactorMethod;
	private ArrayList<Map<String, String>> attachmentList = new ArrayList<Map<String, String>>();

	private int transactorFlag = 180;
	private String attachmentPath;
	private String webViewData;
	private String formType = "";
	/**
	 * Set to true by message 3000; then submit skips the transactor check and sends node 0 with an
	 * empty transactor.
	 */
	private boolean isHide = false;
	private TextView requestFlag_1, requestFlag_2;
	private String transactorName;
	/**
	 * Set by initWebViewData on a worker thread before message 5100 is posted, so the attachment
	 * link only appears after this is assigned.
	 */
	private FlowItem flowItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_transact_info);
		activity = this;
		wService = new WorkFlowService(activity);
		userService = new UserService(activity);

		// Formatted by getCurrentTime as year-month-day hour:minute with no zero padding.
		receiverTime = getCurrentTime();

		app = ((App) getApplication());
		// 获取数据
		Intent intent = getIntent();
		flowId = intent.getLongExtra("flowId", 0);
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		CurrentNodeId = intent.getLongExtra("nodeId", 0);
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		formType = intent.getExtras().getString("formType");

		// Views must exist before initData, because the worker thread loads into webView and posts
		// messages that touch these views.
		initView();

		initData();
	};

	/** 界面布局初始化 */
	private void initView() {
		flowTitle = (TextView) findViewById(R.id.workflow_title);
		flowContent = (LinearLayout) findViewById(R.id.flow_content);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		flowAction_spinner = (Spinner) findViewById(R.id.flow_action);
		// Only pending items get the drawer, so only they can be acted on; other types only view
		// the form.
		if (type == TypeFromPending) {
			slidingDrawer.setVisibility(View.VISIBLE);
		}
		flowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		flowTitle.setText(title);

		transact_content = (LinearLayout) findViewById(R.id.transact_content);

		// flowContent must already be found here, because initWebView adds the WebView to it.
		initWebView();

		// Both action layouts are inflated now but stay detached; setView attaches whichever the
		// action spinner selects.
		initFirstView();
		initSecondView();

		lookattachment = (TextView) findViewById(R.id.workflow_transact_process_item_lookattachment);
		lookattachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						WorkFlowTransactAttachmentActivity.class);

				// The attachment list is sent as JSON text; the link that runs this is only made
				// visible when the list is non-empty.
				String attachment = listToString(flowItem.getAttachments());
				intent.putExtra("attachment", attachment);
				startActivity(intent);
			}
		});

		ImageView imageView = ((ImageView) findViewById(R.id.img_form_detail));
		imageView.getBackground().setAlpha(125);
		imgeViwe = (ImageView) findViewById(R.id.img_form_detail);
		imgeViwe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						WorkFlowTransactFormDetailActivity.class);
				// Passes the substituted template, so the detail screen gets filled values, not
				// placeholders.
				intent.putExtra("content", content);
				startActivity(intent);

			}
		});

		// Each opening rebuilds the action adapter and starts a new ContentThread, so the drawer
		// data is reloaded every time.
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				initSlidingDrawerView();
				initSlidingDrawerData();
			}
		});

	}

	/** 提交抽屉中办理动作选择的布局加载 */
	private void initSlidingDrawerView() {
		flowActionAdapter = new ArrayAdapter(activity, R.layout.spinner,
				flowActionData);
		flowActionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		// The listener keeps the label in flowAction and the position in threadFlag for
		// updataThread, then swaps the form below it: position 0 shows v_first, any other position
		// shows v_second.
		flowAction_spinner.setAdapter(flowActionAdapter);
		flowAction_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						flowAction = (String) flowAction_spinner
								.getItemAtPosition(arg2);
						threadFlag = arg2;
						setView(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

	};

	/** 正常办理部分的布局和退回等操作部分的布局 */
	private void setView(int num) {
		// transact_content holds only one of the two layouts at a time, so the current one is
		// removed first.
		transact_content.removeAllViews();
		if (num == 0) {
			transact_content.addView(v_first);
		} else {
			transact_content.addView(v_second);
		}
	}

	/** 初始化正常办理布局 */
	private void initFirstView() {
		transact_content.removeAllViews();
		v_first = LayoutInflater.from(activity).inflate(
				R.layout.workflow_transact_info_first, null);
		transactOpinion_spinner = (Spinner) v_first
				.findViewById(R.id.flow_transact_opinion_spinner);

		// The adapter wraps transactOpinionData itself, so filling that list and posting message
		// 10 refreshes the spinner.
		transactOpinionAdapter = new ArrayAdapter(activity, R.layout.spinner,
				transactOpinionData);
		transactOpinionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		transactOpinion_spinner.setAdapter(transactOpinionAdapter);
		transactOpinion_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// transactOpinion stays null until the spinner reports a selection.
						transactOpinion = (String) transactOpinion_spinner
								.getItemAtPosition(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		transactOpinion_edit = (EditText) v_first
				.findViewById(R.id.flow_transact_opinion_edit);
		linearLayout_nextnode = (LinearLayout) v_first
				.findViewById(R.id.linearLayout_nextnode);
		nextNode_textView = (TextView) v_first
				.findViewById(R.id.flow_nextnode_textView);
		nextNode_textView.setGravity(Gravity.CENTER);
		nextNode_btn = (Button) v_first.findViewById(R.id.flow_nextnode_btn);
		nextNode_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reload after this press asks getNodeList with 0 instead of the initial 1.
				singleNode = 0;
				// The node list comes from the network, so it loads here, and message 1001 opens
				// the choice dialog on the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						initNextNodeData();
						handler.sendEmptyMessage(1001);

					}
				}).start();
			}
		});
		;

		requestFlag_1 = (TextView) v_first.findViewById(R.id.requestFlag_1);

		linearLayout_transactor = (LinearLayout) v_first
				.findViewById(R.id.linearLayout_transactor);
		transactor_textView = (TextView) v_first
				.findViewById(R.id.flow_transactor_textView);
		relativeLayout = (RelativeLayout) v_first
				.findViewById(R.id.flow_transactor_flag);
		transactor_spinner = (Spinner) v_first
				.findViewById(R.id.flow_transactor_spinner);
		// Backed by the static Global.transactNames, which SaveDataToApp refills; message 2000
		// redraws the spinner.
		transactAdapter = new ArrayAdapter(activity, R.layout.spinner,
				Global.transactNames);
		transactAdapter.setDropDownViewResource(R.layout.dropdownlist);
		transactor_spinner.setAdapter(transactAdapter);
		transactor_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						defaultTransactorName = (String) transactor_spinner
								.getItemAtPosition(arg2);
						// Global.transactIds is index-aligned with Global.transactNames; appending
						// "" turns the stored value into text for parseInt.
						defaultTransactorId = Integer
								.parseInt(Global.transactIds.get(arg2) + "");

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		transact_btn = (Button) v_first.findViewById(R.id.flow_transactor_btn);
		transact_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is requested; onResume reads the chosen user from Variable.userList
				// instead.
				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				intent.putExtra("isNeedPhone", false);
				intent.putExtra("option", 1);
				intent.setClass(activity, UserSelectActivity.class);
				activity.startActivity(intent);
			}
		});

		requestFlag_2 = (TextView) v_first.findViewById(R.id.requestFlag_2);
		attachment = (TextView) v_first.findViewById(R.id.flow_attachment);
		attachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first tap clears earlier file selections; later taps keep the current
				// choice, since flag is never set back to 1 here.
				if (flag == 1) {
					flag = 2;
					FileScanActivity.initFileScan();
				}

				Utils.startActivity(activity, FileScanActivity.class);

			}
		});

		btn_ok_first = (Button) v_first.findViewById(R.id.flow_content_ok_first);
		btn_ok_first.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When neither the spinner name nor the picked-user text is set (for example, no
				// candidates loaded and no user picked), a toast is shown and nothing is sent.
				if (isHide) {
					// 如果下个节点的办理人界面隐藏；那么就直接提交表单
					submitThread(threadFlag);

				} else {
					// 如果下个节点的办理人界面没有隐藏，那么就需要进行办理人判断
					if ("".equals(defaultTransactorName)
							&& "".equals(transactor_textView.getText()
									.toString())) {
						Utils.showToast(activity, "办理人不能为空");
					} else {
						submitThread(threadFlag);
					}

				}

			}
		});

	}

	/** 初始化下一节点弹出框并加载数据 */
	private void initNextNodeView() {
		// names and ids are parallel arrays built from nextNodeData; the dialog preselects index 0
		// and, on a tap, stores that node and posts 1002 to update the label.
		int size = nextNodeData.size();

		final String names[] = new String[size];
		final String ids[] = new String[size];
		for (int i = 0; i < nextNodeData.size(); i++) {
			names[i] = nextNodeData.get(i).get("nodeName");
			ids[i] = nextNodeData.get(i).get("nodeId");
		}

		AlertDialog.Builder builder = new Builder(activity);
		builder.setSingleChoiceItems(names, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						nodeName = names[which];
						nodeId = Long.parseLong(ids[which]);
						dialog.dismiss();

						handler.sendEmptyMessage(1002);

					}
				});
		builder.create().show();

	}

	/** 提交抽屉打开后的数据加载 */
	private void initSlidingDrawerData() {
		new ContentThread().start();
	}

	/** 初始化正常办理部分的办理意见、下个节点、办理人等数据 */
	public void initFirstData() {
		initTransactOpinionData();
		handler.sendEmptyMessage(10);
		if (!isHide) {
			if (type == TypeFromPending) {
				initNextNodeData();
				handler.sendEmptyMessage(1000);
				System.out.println("TypeFromPending--" + type);
				initTransactorData();
				handler.sendEmptyMessage(2000);
			}
		}

	}

	/** 初始化退回等操作的布局 */
	private void initSecondView() {
		if (transact_content.getChildCount() > 0) {
			transact_content.removeAllViews();
		}

		v_second = LayoutInflater.from(activity).inflate(
				R.layout.workflow_transact_info_second, null);
		flowExplain = (EditText) v_second.findViewById(R.id.flow_explain);
		btn_ok_second = (Button) v_second.findViewById(R.id.flow_content_ok_second);
		btn_ok_second.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitThread(threadFlag);

			}
		});
	}

	/**
	 * The progress dialog shown here is dismissed by message 20, which updataThread always posts
	 * at the end.
	 */
	private void submitThread(int threadFlag) {
		Util.showDialogProgress(activity, "请稍侯", "数据提交中...");
		new updataThread(threadFlag).start();
	}

	private void initData() {
		// UpdateThread dismisses this dialog after its last step.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		new UpdateThread().start();
	}

	/** 初始化收文时间 */
	private void initReceiveTime() {

		wService.getWorkflowNodeInfo(flowId, "000000");// 从服务器端获取接收时间
	}

	/** 获取办理方式 */
	private void getTransactMethod() {
		wNode = wService.getNodeInfo(nodeId, transactorFlag);
		if (wNode != null) {
			tMethod = wNode.getTransactionMethod();

		}
	}

	/** 初始化表单信息 */
	private void initFormContentData() {

		// 首先从流程信息中取出表单模板内容
		content = initWebViewData();

		// 获得内容的相关数据
		pageData = wService.getWorkflowDetail(type, flowId);

		// 进行替换；没有模板内容（如网络出错）时不替换
		if (pageData != null && content != null) {

			System.out.println("----------------------"
					+ pageData.getList().size());

			for (int i = 0; i < pageData.getList().size(); i++) {

				Map<String, Object> item = (Map<String, Object>) pageData
						.getList().get(i);
				String key = item.get("key").toString();
				String value = item.get("value").toString();
				System.out.println("key--" + key + "  value--" + value);

				content = content.replace("{" + key + "}", value);
			}

			// 放置在Web里
			final String page = content;
			// This method runs on a worker thread, and the WebView may only be used on the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", "");
				}
			});
			Log.d("WF", "内容替换后：" + content);

		}

	}

	/** 初始化webview */
	private void initWebView() {
		View v = LayoutInflater.from(activity)
				.inflate(R.layout.webview, null);
		webView = (WebView) v.findViewById(R.id.wevView_content);

		// On 4.4 and later the default settings are kept; older versions get a transparent
		// background, 100% scale, narrow columns and zoom controls.
		if (App.isSDK4_4_More()) {
			WebSettings webSettings = webView.getSettings();

		} else {
			webView.setBackgroundColor(0);
			webView.setInitialScale(100);
			WebSettings webSettings = webView.getSettings();
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(ZoomDensity.FAR);
			webSettings.setBuiltInZoomControls(true);
			// 设置字体大小
			webSettings.setTextSize(TextSize.NORMAL);
			// 1 is the value of WebSettings.LOAD_CACHE_ELSE_NETWORK, so cached copies are used
			// when present.
			webSettings.setCacheMode(1);

		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView follow links itself instead of handing them to
				// another app.
				return false;
			}
		});

		flowContent.addView(v);

	}

	/** 获取表单模版内容，有附件时显示查看附件 */
	private String initWebViewData() {

		String content = null;

		FlowItem item = wService
				.getWorkflowInfo(type, flowId, 15);

		// Kept for the attachment link, which serialises this item's attachments; it stays null
		// when the call fails.
		flowItem = item;

		if (item != null) {

			content = item.getContent();

			// Posts 5100 so the UI thread shows the attachment link; getAttachments() is expected
			// to be non-null.
			if (item.getAttachments().size() > 0) {
				handler.sendEmptyMessage(5100);
			}
		} else {
			Log.v("错误提示", "getWorkflowInfo()为空");
		}

		return content;

	}

	/** 获取办理意见内容并加载数据 */
	private void initTransactOpinionData() {
		// Cleared first, so opening the drawer again does not add the seven fixed opinions twice.
		transactOpinionData.clear();
		transactOpinionData.add("同意");
		transactOpinionData.add("不同意");
		transactOpinionData.add("已阅");
		transactOpinionData.add("本部门处理");
		transactOpinionData.add("非本部门处理");
		transactOpinionData.add("故障已排除");
		transactOpinionData.add("故障未恢复");

	}

	/** 初始化下一节点 */
	private void initNextNodeData() {

		// Rebuilt on every call, so the dialog never shows nodes from an earlier load.
		nextNodeData.clear();

		Log.d("getNodeList", "nodeId--" + flowId);
		
		pageData = wService.getNodeList(flowId, singleNode);

		if (pageData != null) {

			Log.d("WF", "获取环节列表大小：" + pageData.getList().size());

			for (int i = 0; i < pageData.getList().size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				item = (WorkflowNode) pageData.getList().get(i);

				map.put("nodeName", item.getNodeName());
				map.put("nodeId", item.getNodeId() + "");

				nextNodeData.add(map);

				// After the loop, nodeId and item point at the last node in the list; e.g. nodes
				// with ids 5 and 9 leave nodeId 9, and message 1000 shows that node's name.
				nodeId = item.getNodeId();
			}

		}

	}

	/** 获取当前节点信息：结束节点时隐藏下一节点和办理人，特定节点标识时禁止选择下一节点 */
	private void getCurrentNodeId() {
		// Runs in UpdateThread; isHide is only set once the UI thread handles 3000, and
		// initFirstData reads it when the drawer opens.
		if (type == TypeFromPending) {
			workflowNode = wService.getNodeInfo(CurrentNodeId, nodeFlag);
			if (workflowNode != null) {
				if (workflowNode.getNodeNature() == 4) {
					handler.sendEmptyMessage(3000);
				} else {
					int nodeSign = workflowNode.getNodeSign();
					if (nodeSign == 201 || nodeSign == 200) {
						handler.sendEmptyMessage(3001);
					}
				}
			}
		}
	}

	/** 初始化办理人信息 */
	// 下一节点上面的办理人信息
	private void initTransactorData() {

		System.out.println("下一节点标示nodeId--" + nodeId);

		// Fetches the node chosen by nodeId with transactorFlag; message 3004 is posted before any
		// candidates are added.
		workflowNode = wService.getNodeInfo(nodeId, transactorFlag);
		if (workflowNode != null) {

			List<Map<String, Object>> nodeList = workflowNode
					.getTransactorList();
			transactorMethod = workflowNode.getTransactionMethod();

			handler.sendEmptyMessage(3004);

			// Method 10 lists people directly; 410 treats each id as a jobId searched with flag 4;
			// 11 expects ids like "12_7", split into depId 12 and jobId 7 and searched with flag
			// 6, and skips ids without "_". Other methods add no candidates.
			if (nodeList != null) {
				for (int i = 0; i < nodeList.size(); i++) {
					// A new list per entry, so each getNameFromId call searches only that entry.
					ArrayList<Map<String, Object>> depIds = new ArrayList<Map<String, Object>>();

					if (transactorMethod == 10) {

						String objectName = (String) nodeList.get(i)
								.get("name");
						int objectId = Integer.parseInt(nodeList.get(i).get("id") + "");
						transactNames.add(objectName);
						transactIds.add(objectId);

						SaveDataToApp();

						System.out.println("名称--" + objectName + "   ID--"
								+ objectId + "");

					} else if (transactorMethod == 410) {

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("jobId", nodeList.get(i).get("id"));
						depIds.add(map);

						getNameFromId(depIds, 4);

					} else if (transactorMethod == 11) {

						String idString = nodeList.get(i).get("id").toString();
						if (idString.contains("_")) {
							String[] ids = idString.split("_");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("jobId", ids[1]);
							map.put("depId", ids[0]);
							depIds.add(map);

							getNameFromId(depIds, 6);

						}

					}
				}

			}

		}

	}

	/** 根据岗位、部门ID查询用户名和用户ID */
	private void getNameFromId(List<Map<String, Object>> depIds, int flag) {

		PageData pd = new PageData();

		for (int i = 0; i < depIds.size(); i++) {

			Map<String, Object> map = depIds.get(i);
			// Each search result page is appended into pd, so results for all maps are merged
			// before names are read.
			pd.addPageData(userService.searchUserList(20, 1, 3, flag, map));
		}

		int size = pd.getList().size();

		for (int j = 0; j < size; j++) {

			// Each result row must carry "userName" and a numeric "userId"; the two are appended
			// together to keep the lists aligned.
			String objectName = (String) ((Map) pd.getList().get(j)).get("userName");
			int objectId = Integer.parseInt(((Map) pd.getList().get(j)).get("userId") + "");

			transactNames.add(objectName);
			transactIds.add(objectId);

			System.out.println("名称--" + objectName + "||||||   ID--" + objectId
					+ "");
		}

		SaveDataToApp();

	}

	/** 将获得的办理人数据加入全局列表 */
	private void SaveDataToApp() {
		// Global is refilled with every entry in the local lists (which keep all found so far), so
		// no name is listed twice and the Global lists stay index-aligned.
		Global.transactNames.clear();
		Global.transactIds.clear();
		// transactAdapter wraps Global.transactNames, so the spinner shows these entries only
		// after message 2000 calls notifyDataSetChanged.
		for (int i = 0; i < transactNames.size(); i++) {
			Global.transactNames.add(transactNames.get(i));
			Global.transactIds.add(transactIds.get(i));
		}
		System.out.println("获得数据后Global.transactNames.size()---"
				+ Global.transactNames.size());
	}

	private String listToString(List<Map<String, Object>> outputList) {

		// The TypeToken keeps the list-of-maps structure when Gson writes the JSON.
		Gson gson = new Gson();

		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();

		return gson.toJson(outputList, listType);

	}

	/** 表单详情模版 */
	private View drawFormContent(List<Map> list) {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		View v;
		// One inflated row per map, showing its key followed by ":" and its value, stacked
		// vertically.
		for (int i = 0; i < list.size(); i++) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.workflow_transact_info_formitem, null);
			Map map = list.get(i);

			TextView key = (TextView) v.findViewById(R.id.key);
			key.setText(map.get("key").toString() + ":");
			TextView value = (TextView) v.findViewById(R.id.value);
			value.setText(map.get("value").toString());

			linearLayout.addView(v);
		}
		return linearLayout;
	}

	/** 获取收文时间当前系统的时间 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, so 1 is added; fields are not padded, so minute 5 is written
		// as "5".
		int monthOfYear = c.get(Calendar.MONTH) + 1;
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour + ":"
				+ minute;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user picked in UserSelectActivity takes priority: its name is shown as text and the
		// spinner is hidden; otherwise, if candidates exist, the spinner is shown and refreshed.
		if ( Variable.userList.size() != 0) {
			User user = Variable.userList.get(0);
			transactorName = user.getUserName();
			transactorId = user.getUserId();
			transactor_textView.setText(transactorName);
			relativeLayout.setVisibility(View.GONE);
			transactor_textView.setVisibility(View.VISIBLE);

		}else if (Global.transactNames.size() > 0) {
			transactor_textView.setVisibility(View.GONE);

			relativeLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(2000);
		}
		
		// FileScanActivity leaves the chosen file in Variable.file; its path is kept and its name
		// shown.
		if(Variable.file!=null){
			attachmentPath = Variable.file.getAbsolutePath();
			attachment.setText(Variable.file.getName());
		}

		// Every return to this screen resets the opinion spinner to its first entry.
		if (transactOpinionData.size() > 0) {
			transactOpinion_spinner.setSelection(0);
		}
		
	}

	@Override
	protected void onDestroy() {

		// 清空选择人的数据
		UserSelectActivity.initUser();
		// 清空附件的问题
		FileScanActivity.initFileScan();

		// Selections are held in static state, so they are cleared here to keep the next screen
		// from inheriting them.
		Variable.userList.clear();

		super.onDestroy();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {

			// Order: receive time (pending items only), form content, then the current-node check;
			// the loading dialog closes only after all three.
			if (type == TypeFromPending) {
				initReceiveTime();// 获取接收时间
			}

			initFormContentData();// 初始化表单信息

			// 初始化节点信息，获取当前节点编号
			getCurrentNodeId();

			Util.dismissDialogProgress();

		}
	}

	class updataThread extends Thread {
		int threadFlag;

		public updataThread(int threadFlag) {
			this.threadFlag = threadFlag;
		}

		@Override
		public void run() {
			// threadFlag is the action spinner position captured when the button was pressed.
			if (threadFlag == 0) {
				System.out.println("环节id--" + flowId);
				System.out.println("下一节点Id---" + nodeId);
				System.out.println("自选办理人id---" + transactorId);
				System.out.println("默认办理人id---" + defaultTransactorId);

				// With the next node and transactor hidden, node 0 and an empty transactor are
				// sent.
				if (isHide) {

					wService.summit(flowId, threadFlag, transactOpinion, 0, "");

				} else {

					// 当用户在下拉框中选择好办理人的时候，让其提交
					if (defaultTransactorId != 0) {
						wService.summit(flowId, threadFlag, transactOpinion,
								nodeId, defaultTransactorId + "");

						// 否则使用自选的办理人

					} else {
						wService.summit(flowId, threadFlag, transactOpinion,
								nodeId, transactorId + "");
					}
				}

			} else if (threadFlag == 1) {
				// The return, cancel and delete branches ignore opinion, node and transactor; the
				// first three send only the text of flowExplain.
				wService.workflowReturn(flowId, flowExplain.getText()
						.toString());

			} else if (threadFlag == 2) {
				wService.workflowReturnToApplyUser(flowId, flowExplain
						.getText().toString());

			} else if (threadFlag == 3) {
				wService.workflowCancel(flowId, flowExplain.getText()
						.toString());

			} else if (threadFlag == 4) {
				wService.workflowDelete(2, flowId);

			}
			// Posted whatever the service returned, so the screen always closes after a submission
			// attempt.
			handler.sendEmptyMessage(20);
		}
	}

	class ContentThread extends Thread {
		public void run() {
			// Keeps the network calls in initFirstData off the UI thread.
			initFirstData();
		}
	};

	/** 获取流程返回的数据，并加载界面，提交的正常办理和回退部分的数据处理 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Created on the main thread during construction, so every case here runs on the UI
			// thread and may touch views.
			switch (msg.what) {
			case 20:
				Util.dismissDialogProgress();
				finish();
				break;

			case 0:
				webView.reload();
				break;
			case 10:
				transactOpinionAdapter.notifyDataSetChanged();
				break;
			case 1000:
				// 显示第一个下一节点；
				if (item != null) {
					nextNode_textView.setText(item.getNodeName());
				}

				break;
			case 2000:
				transactAdapter.notifyDataSetChanged();
				break;
			// Opens the node dialog built from the list just loaded; until a choice is made the
			// label shows the last listed node.
			case 1001:// 弹出下一节点选择框

				initNextNodeView();

				if (item != null) {

					nextNode_textView.setText(item.getNodeName());

				}

				break;
			// 更改下一节点的显示名称
			case 1002:
				// Shows the name chosen in the dialog, but only once a node list has loaded and
				// set item.
				if (item != null) {
					nextNode_textView.setText(nodeName);
				}

				break;

			// Hides the next-node and transactor sections and sets isHide, which changes both
			// validation and submission.
			case 3000:
				linearLayout_transactor.setVisibility(View.GONE);
				linearLayout_nextnode.setVisibility(View.GONE);
				isHide = true;

				break;

			// The next-node choice is locked to the default, and the required mark beside it is
			// hidden.
			case 3001:
				nextNode_btn.setClickable(false);
				requestFlag_1.setVisibility(View.INVISIBLE);

				break;

			// 根据办理方式切换办理人的显示
			case 3004:
				// For these methods the spinner is hidden and the text view shown, so the
				// transactor comes from the user picker.
				if (transactorMethod == 43
						|| transactorMethod == 20
						|| transactorMethod == 0) {
					relativeLayout.setVisibility(View.GONE);
					transactor_textView.setVisibility(View.VISIBLE);
				}
				break;

			// 显示查看附件
			case 5100:
				lookattachment.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}
	};

}
