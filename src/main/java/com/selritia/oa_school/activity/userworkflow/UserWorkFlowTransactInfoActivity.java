/*
 * Shows one workflow instance as an HTML form in a WebView. When opened from the pending list, it
 * also lets the user fill in and submit the current step's child form from a sliding drawer.
 * onCreate reads the intent extras and then starts UpdateThread. That thread fetches the workflow
 * record and, in pending mode, the node record. It then fills the template's {key} placeholders
 * from the saved field values and reports back through handler so that views are touched only on
 * the UI thread. Seal and signature placeholders first become marker words, which are later
 * swapped for local image paths fetched on worker threads. Tool-bar buttons appear according to
 * flag bits read from the server. Submitting (message 996) sends factory.getValue() on a worker
 * thread, and the returned next nodes decide where the user goes.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.Node;
import com.selritia.oa_school.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa_school.datamodel.userworkflow.UserForm;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办详情页
 * 
 */
public class UserWorkFlowTransactInfoActivity extends Activity {

	/**
	 * 网络访问类
	 */
	private UserWorkFlowService uService;
	/**
	 * Same object as this; anonymous listeners use it as their Context.
	 */
	private Activity activity;	
	private App app;
	/**
	 * 标题
	 */
	private TextView flowTitle;
	/**
	 * 表单内容
	 */
	private LinearLayout flowContent;
	/**
	 * 功能按钮
	 */
	private Button back,delete,invalid,withdraw;
	/**
	 * 滑动块
	 */
	private SlidingDrawer slidingDrawer;
	/**
	 * Set by initWebViewData on UpdateThread. initChildData passes flowId to getNodeInfo, so the
	 * drawer form is only correct once that thread has finished.
	 */
	private int flowId;// 流程ID
	private int formId;// 表单ID
	private int formVersionNum;
	/**
	 * Replaced by the getFormItemList result in repleaceContent, so it may become null there.
	 */
	private PageData pageData = new PageData();
	/*---------------------子表单开始-----------------------------*/
	
	/**
	 * 子表单对应的类
	 */
	private FormItemFactory_Pending factory;
	/**
	 * 子表单容器
	 */
	private LinearLayout transact_content;
	/**
	 * Intent "type" value meaning the screen was opened from the pending list. It enables the
	 * drawer, the node fetch and the return button.
	 */
	private final int TypeFromPending=2;
	/**
	 * isPending and isSearch are set as opposites in initView. isPending gates the return button
	 * and isSearch gates the withdraw button.
	 */
	private boolean isPending=false;
	private boolean isSearch=false;
	/**
	 * 表单item项
	 */
	private View v;
	/**
	 * A fresh container is inflated by every createForm; handler case 100 puts v into it and swaps
	 * it into transact_content.
	 */
	private LinearLayout layout;
	private int position=-1;
	/**
	 * 附件项
	 */
	private TextView lookattachment;

	/*---------------------子表单结束-----------------------------*/
	
	private List<Node> nodes =null;
	
	/**
	 * 传递过来的参数
	 */
	private int type;
	/**
	 * flowNumStr identifies the instance in every service call on this screen.
	 */
	String flowNumStr;
	private String workflowName;
	private int nodeId;
	private int stepNum;
	private String transactNodeName;
	
	/**
	 * Page HTML after placeholder replacement. Handler cases 1025 and 1026 keep editing it after
	 * the first load.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityOperate.getAppManager().addActivity(this);
		
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_info);
		
		activity=this;
		
		uService = new UserWorkFlowService(activity);
		app = (App) getApplication();
		
		
		Intent intent = getIntent();
		// A missing extra gives 0, which is not TypeFromPending, so the screen opens in search
		// mode.
		type = intent.getIntExtra("type", 0);
		workflowName = intent.getStringExtra("workflowName");
		flowNumStr = intent.getStringExtra("flowNumStr");
		// nodeId and stepNum arrive as String extras. A missing or non-numeric value makes
		// parseInt throw and onCreate fail.
		nodeId = Integer.parseInt(intent.getStringExtra("nodeId"));
		transactNodeName = intent.getStringExtra("transactNodeName");
		stepNum  = Integer.parseInt(intent.getStringExtra("stepNum"));
		
		System.out.println("type:"+type);
		System.out.println("workflowName:"+workflowName);
		System.out.println("flowNumStr:"+flowNumStr);
		System.out.println("nodeId:"+nodeId);
		System.out.println("transactNodeName:"+transactNodeName);
		System.out.println("stepNum:"+stepNum);
		
		// initView must run first: UpdateThread loads into webView and the handler writes to
		// views, and both are created here.
		initView();
		initData();
						
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		flowTitle = (TextView) findViewById(R.id.workflow_title);
		flowContent = (LinearLayout) findViewById(R.id.flow_content);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// The drawer holding the editable child form is shown only in pending mode.
		if(type==TypeFromPending){
			slidingDrawer.setVisibility(View.VISIBLE);
			isPending=true;
		}else{
			isSearch=true;
		}
		flowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		flowTitle.setText(workflowName);
		transact_content = (LinearLayout) findViewById(R.id.transact_content);
		
		// 初始化表单内容视图
		initWebView();
		// 附件查看
		lookattachment = (TextView) findViewById(R.id.workflow_transact_process_item_lookattachment);
		// The attachment list is filled while placeholders are replaced (types 601/602) and is
		// handed on as a Gson JSON string.
		lookattachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						UserWorkFlowTransactAttachmentActivity.class);
				intent.putExtra("attachment", listToString(attachment));
				startActivity(intent);
			}
		});
		// 放大查看表单detail
		ImageView imageView = (ImageView) findViewById(R.id.img_form_detail);
		// 125 of 255 makes the icon about half transparent.
		imageView.getBackground().setAlpha(125);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						UserWorkFlowTransactFormDetailActivity.class);
				// content is null until UpdateThread has loaded the template.
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		
		final LinearLayout toolBar = (LinearLayout) findViewById(R.id.toolBar);
		// The tool bar starts hidden, and the config radio button toggles it.
		toolBar.setVisibility(View.INVISIBLE);	
		back = (Button) findViewById(R.id.img_form_return);
		delete = (Button) findViewById(R.id.img_form_delete);
		invalid = (Button) findViewById(R.id.img_form_invalid);
		withdraw = (Button) findViewById(R.id.img_form_withdraw);

		final RadioButton config = (RadioButton) findViewById(R.id.img_form_config);
		config.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 0 is View.VISIBLE, so a click on a visible bar hides it and clears the check.
				if (toolBar.getVisibility() == 0) {
					toolBar.setVisibility(View.INVISIBLE);
					config.setChecked(false);
				} else {
					toolBar.setVisibility(0);
					config.setChecked(true);
					// Buttons are re-evaluated each time the bar opens, using whatever flags
					// UpdateThread has stored by then.
					showButtons();
				}
			}

		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
		@Override
		public void onDrawerOpened() {
			// The child form is built each time the drawer opens; createForm starts from an empty
			// ulist and the new form replaces the earlier one.
			initChildData();
		}
		});
	}
		
	//显示退回，删除，作废，撤回等按钮
	private void showButtons(){
		System.out.println("isSearch--"+isSearch);
		System.out.println("isPending--"+isPending);
		System.out.println("含有1为允许催办，2为允许退回urge_return: "+urge_return);
		System.out.println("含有2为允许作废，4为删除，8为可撤回invalid_delete_withdraw: "+invalid_delete_withdraw);
		
		//判断是否允许退回
		if ((urge_return & 2) != 0 && isPending) {
			back.setVisibility(View.VISIBLE);
			back.getBackground().setAlpha(125);
			//退回功能
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// stepNum and nodeId go on as int extras, although this screen received them
					// as strings.
					Intent Return=new Intent(activity, UserWorkFlowTransactReturnActivity.class);
					Return.putExtra("transactNodeName", transactNodeName);
					Return.putExtra("flowNumStr", flowNumStr);
					Return.putExtra("stepNum", stepNum);
					Return.putExtra("nodeId", nodeId);
					startActivity(Return);
				}
			});			
		}
		
		//判断是否允许删除
		if ((invalid_delete_withdraw&4) != 0) {
			// 删除功能
			delete.setVisibility(View.VISIBLE);
			delete.getBackground().setAlpha(125);
			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage("确认要删除此工作流么?");
					builder.setPositiveButton("删    除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A return of 0 means the delete failed. The call runs on the
									// UI thread inside the click, and the screen closes whatever
									// the result.
									if (uService.workflowDelete(flowNumStr) == 0) {
										Utils.showToast(activity,
												"该工作流删除失败...");
									} else {
										Utils.showToast(activity,
												"该工作流删除成功...");
									}
									dialog.dismiss();
									finish();
								}
							});

					builder.setNegativeButton("取    消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});
		}
		//判断是否允许作废
		if ((invalid_delete_withdraw&2) != 0) {
			// 作废功能
			invalid.setVisibility(View.VISIBLE);
			invalid.getBackground().setAlpha(125);
			invalid.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createDialog();
				}
			});
		}
		//判断是否允许撤回
		if ((invalid_delete_withdraw&8) != 0 && isSearch) {
			//撤回功能
			withdraw.setVisibility(View.VISIBLE);
			withdraw.getBackground().setAlpha(125);
			withdraw.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,UserWorkFlowTransactWithDrawActivity.class);
					intent.putExtra("flowNumStr", flowNumStr);
					startActivity(intent);
				}
			});
		}
	}
	
	/*---------------------自定义作废对话框-----------------------------*/
	/**
	 * 自定义对话框
	 */
	private Dialog dialog;

	/**
	 * Builds the void dialog with a reason field and stores it in the shared dialog field, which
	 * acceptWorkDialog also uses.
	 */
	private Dialog createDialog() {

		View layout = LayoutInflater.from(activity).inflate(
				R.layout.album_show_dialog, null);
		final EditText reason = (EditText) layout.findViewById(R.id.reason);
		Button confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button cancel = (Button) layout.findViewById(R.id.album_cancel);

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed reason goes to workflowCancel, and 0 means it could not be voided. The
				// activity finishes in both cases.
				if(uService.workflowCancel(flowNumStr,reason.getText().toString())==0){
					Utils.showToast(activity, "该工作流不能作废...");
				}else{
					Utils.showToast(activity, "该工作流已经作废...");
				}
				dialog.cancel();
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog = new Dialog(activity, R.style.NewTheme);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/*---------------------自定义作废对话框-结束-----------------------------*/
	
	private UserWorkflowNode item = null;
	/**
	 * 填充表单
	 */
	private void initChildData() {
		// Stores the current flow number, step and node in the shared App object before the node
		// fetch.
		app.workflowNum=flowNumStr;
		app.stepNum=stepNum;
		app.nodeId=nodeId;
		new Thread() {

			@Override
			public void run() {
				// flowId comes from initWebViewData. If UpdateThread has not run yet, it is still
				// 0 here.
				item = uService.getNodeInfo(flowId, nodeId,15);
				String json=JSON.toJSONString(item);
				Log.i("AAA", "item:"+json);
				// A null result posts nothing, so the drawer keeps its previous content.
				if (item != null) {
					handler.sendEmptyMessage(101);
				}
			}
		}.start();
	}

	private List<UserFormItem> ulist=new ArrayList<UserFormItem>();
	/**
	 * 创建子表单
	 */
	private void createForm() {
		//子表单中的数据信息
		System.out.println("createForm被访问，item不为空");
		// Runs on the UI thread through handler case 101, after initChildData has set item.
		List<UserFormItem> list = item.getElementList();
		ulist.clear();
		System.out.println("表单大小:"+list.size());
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				UserFormItem formItem = (UserFormItem)list.get(i);
				// Prefills each field from the saved values in pdKeyValueList, matched by nameStr.
				String value = checkIsWrited(formItem.getNameStr());// 表单填写的内容
				// An empty string means nothing was saved, so the server default is kept.
				if(!value.equals("")){
					formItem.setDefaultValue(value);
				}
				Utils.showLog("formItem", "办理环节元素名："+formItem.getFatherName()+"办理环节元素值："+formItem.getDefaultValue());
				 System.out.println("元素名："+formItem.getName()+"  字段名："+formItem.getNameStr()+"  displayTyle:"+formItem.getDisplayType());
				// Each field is copied with its list index i as the first constructor argument.
				ulist.add(new UserFormItem(i, formItem.getDisplayType(),
						formItem.getName(), formItem.getNameStr(),
						formItem.getFatherName(), formItem.getFatherNameStr(),
						formItem.getCheckType(),
						formItem.getDefaultValue(), formItem.getAddDate(),
						formItem.getInputType(), formItem.getFieldLength(),
						formItem.getMaxLines(), formItem.getMaxValue(),
						formItem.getMinValue(), formItem.getFlag(),
						formItem.getAllowType(), formItem.getRejectType()));

			}
		}
		UserForm form = new UserForm(ulist);
		factory = new FormItemFactory_Pending(activity, form, handler);
		factory.btnSetText("下   一   步","");
		// Gives the factory the accept result from acceptWork. It stays 0 if the step was not
		// accepted or was declined.
		factory.setIsAlreadyAcceptWork(acceptResult);
		v = factory.drawView();
		layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.userworkflow_transact_info_childview, null );
		// The view is attached through handler case 100, which first clears transact_content so
		// only one form is ever shown.
		handler.sendEmptyMessage(100);
	}
	
	/**
	 * Returns the saved value of the first entry whose key equals keyStr, or "" when the list is
	 * null or nothing matches. For example, key "f1" with entries [{key:"f1",value:"abc"}] gives
	 * "abc". Every entry needs non-null key and value because both are converted with toString.
	 */
	private String checkIsWrited(String keyStr){
		String valueStr = "";
		if(pdKeyValueList == null){
			return valueStr;
		}else{
			for (int i = 0; i < pdKeyValueList.getList().size(); i++) {
				Map<String, Object> item = (Map<String, Object>) pdKeyValueList.getList().get(i);
				 String key = item.get("key").toString();
				 String value = item.get("value").toString();
				 if(key.equals(keyStr))
					 return value;
			}
		}
		return valueStr;
	}

	/**
	 * 获取表单内容
	 */
	private void initData() {
		// The progress dialog is dismissed by UpdateThread once every load is done.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// In pending mode, node flags and the accept step are handled before the content
			// loads.
			if (type == TypeFromPending) {
				getnodeInfo();
			}
			initFormContentData();
			Util.dismissDialogProgress();
			// Case 1024 starts the seal and signature image fetches, because repleaceContent has
			// now set their ids.
			handler.sendEmptyMessage(1024);
		}
	}
	
	/**
	 * 获取加载项工作流内容
	 */
	private void initFormContentData(){
		// With a null content (no template, e.g. a network error) repleaceContent replaces
		// nothing.
		content = initWebViewData();
		repleaceContent();
	}
	/**
	 * Set in repleaceContent and read by checkIsWrited, so the child form's prefill depends on
	 * UpdateThread having run.
	 */
	private PageData pdKeyValueList = null;
	/**
	 * 替换{}的值
	 */
	private void repleaceContent() {
		Utils.showLog("wf", "原始内容"+content);
		Log.i("wf", "原始内容"+content);
		// Each list entry is a map with "type", "key" and "value", and also "attachment" for types
		// 601 and 602.
		pdKeyValueList = uService.getWorkflowDetail(flowNumStr);
		if(pdKeyValueList != null && content != null){
			 for (int i = 0; i < pdKeyValueList.getList().size(); i++) {
				 Map<String, Object> item = (Map<String, Object>) pdKeyValueList.getList().get(i);
				 // This local type hides the activity's type field inside the loop.
				 int type = Integer.parseInt(item.get("type").toString());
				 String key = item.get("key").toString();
				 String value = item.get("value").toString();
				 // Duration types are turned into readable text before substitution; all other
				 // types pass through unchanged.
				 value=String2Time(type, value);
				 System.out.println("html中的key--"+key+"   value--"+value);
				 // An integer value is kept as a seal id (later fetched by getSignetDetail). The
				 // placeholder becomes a marker word that handler case 1025 swaps for an image.
				 // Only the last such id is kept.
				 if(type == 445)
				 {
					 if(Utils.isInterger(value))
					 {
						 signetId = Long.parseLong(value);
						 content = content.replace("{" + key + "}", "gongzhang");
					 }
					 else if(ContentVerificationUtil.isURL(value))
					 {
						 // A URL value becomes an img tag with the URL HTML-escaped.
						 String valueUrl = "<img src=\"" + TextUtils.htmlEncode(value) + "\"/>";
						 Utils.showLog("AAA", "valueUrl:"+valueUrl);
						 content = content.replace("{" + key + "}", valueUrl);
					 }
					 else
					 {
						 // Any other value is inserted as HTML-escaped text. replace changes every
						 // occurrence of the placeholder.
						 content = content.replace("{" + key + "}", TextUtils.htmlEncode(value));
					 }
				 }
				 else if(type == 415)
				 {
					 // Same three-way choice as the seal branch, but the id goes to signatureId
					 // and the marker to case 1026.
					 if(Utils.isInterger(value))
					 {
						 signatureId = Long.parseLong(value);
						 content = content.replace("{" + key + "}","qianming");
					 }
					 else if(ContentVerificationUtil.isURL(value))
					 {
						 String valueUrl = "<img src=\"" + TextUtils.htmlEncode(value) + "\"/>";
						 Utils.showLog("AAA", "valueUrl222:"+valueUrl);
						 content = content.replace("{" + key + "}", valueUrl);
					 }
					 else
					 {
						 content = content.replace("{" + key + "}", TextUtils.htmlEncode(value));
					 }
				 }
				 else
				 {
					 content = content.replace("{" + key + "}", TextUtils.htmlEncode(value));
				 }
				 //添加附件查看   attachment
				 if(type == 601 || type == 602)
				 {
					 // Attachments from every entry of type 601 or 602 are appended to one list.
					 // Case 111 makes the attachment link visible.
					 List<Map<String, Object>> attListTmp = (List<Map<String, Object>>) item.get("attachment");
				 	 attachment.addAll(attListTmp);
				 	 if(attachment != null && attachment.size() > 0){
				 		 handler.sendEmptyMessage(111);
				 	 }
				 }

			 }
		}
		//查询表单的所有字段，清除未填写的占位符
		System.out.println("-----------------------------------------");
		// Every form field's placeholder that is still present is blanked, so a "{f2}" with no
		// saved value shows as empty text.
		pageData = uService.getFormItemList(flowNumStr,0, 1, 7);
		if (pageData != null && content != null) {
			for (int i = 0; i < pageData.getList().size(); i++) {
				UserFormItem formItem = (UserFormItem) pageData.getList().get(i);
				String key = formItem.getNameStr();
				String value = "";//表单填写的内容
				content = content.replace("{" + key + "}", value);
				Log.i("webcontent", key+":     "+value);
			}
		}
		// The page is loaded on the UI thread. A null base URL means relative links in the
		// content have no origin to resolve against.
		final String page = content;
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadDataWithBaseURL(null, page, "text/html",
						"UTF-8", "");
			}
		});
	}
	
	/**
	 * 获取公章信息
	 */
	private void getSignetDetail(final long signetId)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// The same service call serves both seal and signature. The returned "filePath"
				// travels in msg.obj to case 1025.
				HashMap<String, String> map = uService.getSignetDetail(signetId, 3);
				Message msg= new Message();
				msg.obj = map.get("filePath");
				msg.what = 1025;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 获取签名信息
	 */
	private void getsignatureDetail(final long signatureId) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = uService.getSignetDetail(
						signatureId, 3);
				Message msg = new Message();
				msg.obj = map.get("filePath");
				msg.what = 1026;
				// Signature path goes to case 1026 the same way.
				Log.i("oggy", (String) msg.obj);
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		// The WebView comes from its own layout and is added to flowContent.
		View v = LayoutInflater.from(activity).inflate(R.layout.webview,	null);
		webView = (WebView) v.findViewById(R.id.wevView_content);
		// 设置背景色透明
		webView.setBackgroundColor(0);
		// 100 sets the initial scale to 100 percent.
		webView.setInitialScale(100);
		// 设置排版方式
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		// 设置是否支持缩放
		webSettings.setSupportZoom(true);

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load followed links itself instead of handing
				// them to another app.
				return false;
			}

		});
		flowContent.addView(v);
	}
	
	/**
	 * 填充表单内容
	 */
	private WebView webView;
	ArrayList<Map> list=new ArrayList<Map>();
	private List<Map<String, Object>> attachment = new ArrayList<Map<String, Object>>();
	/**
	 * 0 means no seal id was found, and case 1024 then skips the fetch. signatureId works the same
	 * way.
	 */
	private long signetId = 0;
	private long signatureId = 0;
	//接受工作的结果
	private int acceptResult = 0;
	//退回，催办
	private int urge_return = -999;
	//作废，删除，撤回
	private int invalid_delete_withdraw = -999;
	private String webViewData;
	private UserFlowItem flowItem;
	
	private String initWebViewData() {
		// Fills the workflow ids and flags as a side effect and returns the raw HTML template, or
		// null when nothing came back.
		flowItem = uService.getWorkflowInfo(flowNumStr, 63, 15);
		if(flowItem!=null){
			flowId = flowItem.getFlowId();
			String content=flowItem.getFlowContent();
			formId = flowItem.getFormId();
			formVersionNum = flowItem.getFormVersionNum();	
			invalid_delete_withdraw = flowItem.getFlag2();
			return content;
		}else{
			return null;
		}
	}
	
	/**
	 * 获取当前节点信息
	 */
	private void getnodeInfo() {
		// The node's flag becomes urge_return for the return button, and flag2 drives the accept
		// step.
		UserWorkflowNode item = uService.getWorkflowNodeInfo(flowNumStr, stepNum, nodeId, 2048, 2);
		if (item != null) {
			urge_return = item.getFlag();
			acceptWork(item.getFlag2());
		}
	}
	
	/**
	 * 接受工作：未接受时，多人办理则询问，否则直接接受
	 */
	private void acceptWork(int flag) {
		// Bit 1 clear means the work is not yet accepted. If bit 2 is also set, several people
		// handle this step, so the user is asked; otherwise it is accepted at once.
		if ((flag & 1) == 0) {
			if ((flag & 2) != 0) {
				// This is reached from UpdateThread, so the Dialog is built and shown on the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						acceptWorkDialog();
					}
				});
			} else {
				// Runs on UpdateThread, so the blocking service call stays off the UI thread.
				acceptResult = uService.acceptWork(flowNumStr, stepNum, nodeId);
			}
		}
	}
	
	/**
	 * 是否接受工作对话框
	 */
	private Dialog acceptWorkDialog() {
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.error_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		TextView reason = (TextView) layout.findViewById(R.id.reason);
		title.setText("提示");
		reason.setText("此步骤存在多人办理，请仔细查看并决定是否需要接受此工作。");
		Button confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button cancel = (Button) layout.findViewById(R.id.album_cancel);
		confirm.setText("接  受");
		cancel.setText("不接受");

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server is called off the UI thread.
				new Thread() {
					public void run() {
						acceptResult = uService.acceptWork(flowNumStr, stepNum, nodeId);
					}
				}.start();
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining leaves acceptResult at 0, which createForm passes to the factory.
				acceptResult = 0;
				dialog.cancel();
			}
		});
		// Reuses an existing dialog object; setContentView replaces whatever content it held.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.NewTheme);
		}
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so every case runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				webView.reload();
				break;
			case 100:
				// v is the factory's drawn form, placed into the container inflated in createForm.
				layout.addView(v);
				transact_content.removeAllViews();
				transact_content.addView(layout);
				break;
			case 101:
				createForm();
				break;
			case 111:
				lookattachment.setVisibility(0);
				break;
			case 996:
				// Submission runs on a worker with its own Looper so service code needing one can
				// run. Looper.loop() keeps this thread alive after 1005 is posted.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();						
						// The service returns the next nodes; an empty list means the flow is
						// complete.
						nodes = uService.summit(flowNumStr,stepNum,nodeId,factory.getValue());
						Util.dismissDialogProgress();
						handler.sendEmptyMessage(1005);
						Looper.loop();
					}
				}.start();				
				break;
			case 999:
				Utils.showToast(activity, "必填项不能为空...");
				break;
			case 998:				
				webView.reload();
				break;
			case 1005:
				Util.dismissDialogProgress();
				nextStep();				
				break;
			case 1024:
				if(signetId!=0){
					getSignetDetail(signetId);
				}
				if (signatureId != 0) {
					getsignatureDetail(signatureId);
				}
				break;
			case 1025:
				// The path from getSignetDetail replaces every "gongzhang" marker with a file
				// image, and the page is reloaded.
				String srcPath=msg.obj+"";
				String value = "<img src=\" file://"+srcPath+"\"/>";
				content = content.replace("gongzhang", value);
				webView.loadDataWithBaseURL(null, content, "text/html",
						"UTF-8", "");
				break;
			case 1026:
				String signaturePath = msg.obj + "";
				String signatureValue = "<img src=\" file://" + signaturePath
						+ "\"/>";
				content = content.replace("qianming", signatureValue);
				webView.loadDataWithBaseURL(null, content, "text/html",
						"UTF-8", "");
				break;
			}
		}

	};

	/**
	 * Builds one map per next node for the completion screen. Transactor names and ids are joined
	 * with commas, and each id is "transactorId_departmentId_jobId". For example, A (1,2,3) and B
	 * (4,5,6) give "A,B" and "1_2_3,4_5_6" once the trailing comma is cut off.
	 */
	private void nextStep() {
		if (nodes != null) {
			final int nodeCount = nodes.size();
			final List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < nodeCount; i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodes.get(i);

				String transactorName = "";
				String transctrorId = "";
				node.getFlag();

				List<Map<String, Object>> transactorList = node.getTransactorList();
				for (int j = 0; j < transactorList.size(); j++) {
					transactorName += transactorList.get(j).get("displayName")+ ",";
					transctrorId += transactorList.get(j).get("transactorId")
							+ "_" + transactorList.get(j).get("departmentId")
							+ "_" + transactorList.get(j).get("jobId") + ",";
				}

				if (!"".equals(transactorName)) {
					transactorName = transactorName.substring(0,
							transactorName.lastIndexOf(","));				
					transctrorId = transctrorId.substring(0,
							transctrorId.lastIndexOf(","));
				}
				
				map.put("transactorCount", node.getTransactorCount());
				map.put("nodeId", node.getNodeId());
				map.put("nodeName", node.getNodeName());
				map.put("transactor", transactorName);
				map.put("transactorId", transctrorId);
				map.put("flag", node.getFlag());
				map.put("isChangeTransactor", node.getIsChangeTransactor());
				item.add(map);
			}
			// With no next node the flow is done: the list screen opens with index 1 and the
			// transact screens in app.transactList are removed.
			if (nodeCount==0) {
				Utils.showToast(activity, "完成办理");
				Intent intent = new Intent(activity,UserWorkFlowActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				FlowUtil.deleteActivity(app.transactList);
			} else {
				Intent intent = new Intent(activity,UserWorkFlowPendingCompleteActivity.class);
				intent.putExtra("title", "工作办理");
				intent.putExtra("flowNumStr", flowNumStr);
				intent.putExtra("stepNum", stepNum);
				intent.putExtra("nodeId", nodeId);
				intent.putExtra("nodes", listToString(item));
				startActivity(intent);
			}

		}
	}

	
	/**
	 * 转换成json类型
	 * 
	 * @param outputList
	 * @return String 返回类型
	 */
	private String listToString(List<Map<String, Object>> outputList) {
		Gson gson = new Gson();
		// The TypeToken keeps the generic list type so Gson writes each map's entries.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		String json = gson.toJson(outputList, listType);
		return json;
	}
	

	/**
	 * For 204, 205 and 206 the value must contain ':', and may have a "days." prefix. For example,
	 * "2.03:15" gives "2天03小时15分钟" for 205, while "03:15" gives "03小时15分钟" for 204 and "03时15分"
	 * for 206. Other types return the text unchanged.
	 */
	public String String2Time(int Type,String timeString){
		String dataString="";
		//204小时, 205天, 206时分
		if(Type==204 || Type==205 || Type==206){
			if("".equals(timeString)){
				dataString="";
			}else {
				String dd="0",hh=null,mm=null;
				if(timeString.contains(".")){
					String [] array=timeString.split("\\.");
					dd=array[0];
					String [] arr=array[1].split(":") ;
					hh=arr[0];
					mm=arr[1];
				}else {
					String [] arr=timeString.split(":") ;
					hh=arr[0];
					mm=arr[1];
				}
				
				if(Type==205){
					dataString=dd+"天"+hh+"小时"+mm+"分钟";
				}
				if(Type==204){
					dataString=hh+"小时"+mm+"分钟";
				}
				
				if(Type==206){
					dataString=hh+"时"+mm+"分";
				}
			}
			
		}else{
			dataString=timeString;
		}
		return dataString;
	}
	@Override
	protected void onResume() {
		// Registered in both shared lists on every resume, so FlowUtil can later close this screen
		// along with the others.
		FlowUtil.addActivity(app.transactList, activity);
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
