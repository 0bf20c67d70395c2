/*
 * Shows one document, fetched by id, and lets the user download and open its main content file and
 * its attachments. onCreate binds the views and reads the id, and getThread supplies the worker
 * that loads the document with documentService. That worker posts setViewWhat to mHandler, so
 * setView fills the fields on the main thread and builds the attachment list and popup list.
 * Tapping an attachment row or the content name starts a download thread, which writes the target
 * local path into a shared field before posting a result code. mHandler turns that code into a
 * toast and, on success, opens the file saved at that path.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.service.yangdongdocument.YdDocumentService;
import com.selritia.oa_school.util.AndroidWorkaround;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YdDocumentDetailActivity extends BaseActivity { 
	
	/**
	 * Null until getDataThread stores the fetched result; setView and ContentDownloadThread both
	 * check for null first.
	 */
	private YdDocument document;
	private YdDocumentService documentService;
	/**
	 * Read from the "docId" intent extra, which defaults to 0 when it is absent.
	 */
	private long docId;
	
	private TextView txt_flowNum;
	private TextView txt_secretLevel;
	private TextView txt_securityLimit;
	private TextView txt_title;
	private TextView txt_type;
	private TextView spText;
	private TextView txt_level;
	private TextView txt_docNum;
	private TextView txt_doc_department;
	private TextView txt_document_department;
	private TextView txt_mainsend_department;
	private TextView txt_copysend_department;
	private TextView txt_readround;
	private TextView txt_opinion;
	private TextView txt_fujian;
	private TextView txt_shouwen_time;
	private TextView txt_mydoc_opinion;
	private TextView txt_mydoc_dep;
	private TextView txt_docDep_label;
	private TextView txt_fileNumLabel;
	
	private ListView lv; 
	
    private ListView attList;
    private SimpleAdapter attAdapter;
    private SimpleAdapter adapter;

	private LinearLayout ll_attParent;
	private TextView  txt_content;
	private Context mContext;
	private Activity activity;
	/**
	 * Holds one map per attachment with keys "attName" and "path". It backs attList's adapter and
	 * is copied into optionAttList.
	 */
	private List<Map<String, String>> attachmentNames = new ArrayList<Map<String,String>>();
	/**
	 * The attachment row click sets attPath and attachName before it starts DownloadThread, which
	 * reads them on its worker thread.
	 */
	private String attPath = "";
	private String attachName = "";
	/**
	 * DownloadThread builds this local path and openFile2 opens it once the handler receives 0.
	 */
	private String attachmentName = "";
	private PopupWindow pop=null;
	private List<View> attachmentView;
	
	/**
	 * Data behind the popup list: every attachment map, followed by one row for each file in
	 * Variable.fileArray.
	 */
	private List<Map<String, String>> optionAttList = new ArrayList<Map<String,String>>();
	
	private View attUploadView=null;
	private LinearLayout ll_mydoc_shouwenNum;
	private LinearLayout ll_mydoc_shouwenTime;
	private LinearLayout ll_mydoc_docNum;
	private View view;
	private TextView downloadText;
	
	/**
	 * openFile opens the downloaded content, and openFile2 opens the downloaded attachments.
	 */
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	CallOtherOpeanFile openFile2 = new CallOtherOpeanFile();
	
	private List<String> attNameList = new ArrayList<String>();
	private List<String> attaPathList = new ArrayList<String>();
	private String attaName = "";
	private String attachPath = "";
	
    /**
     * ContentDownloadThread writes this local path of the content file, and openFile reads it when
     * the handler receives 1000.
     */
    private String contentName = "";

	/**
	 * Message code for "document loaded". The handler's literal case 22752 must stay equal to this
	 * value or setView never runs.
	 */
	private int setViewWhat = 22752;
	/**
	 * Passed unchanged to documentService.getContent along with docId.
	 */
	private int flag = 0x0003FFFF;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Android requires window features to be requested before setContentView adds content.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    ActivityOperate.getAppManager().addActivity(this);
	    
	    setContentView(R.layout.yangdong_doc_info);
	    // Dialogs, toasts and the file openers use the parent activity as their context, not this
	    // one.
	    activity = this.getParent();
		mContext = this.getParent();
		if(AndroidWorkaround.checkDeviceHasNavigationBar(this)){
		    AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
		}
		documentService = new YdDocumentService(this);
		
		// Views are bound before the id is read and the data is loaded, so setView finds every
		// field it writes.
		initAllView();
		docId = this.getIntent().getLongExtra("docId", 0);
		initData();
	}
	 /**
     * 打开下载的正文
     */
    private void openFile() {
    	// Runs from the handler on code 1000, after ContentDownloadThread has stored contentName.
    	Log.i("openFile", "contentName:" + contentName);
		openFile.openFile_new(mContext, new File(contentName));
	}
    /**
     * 打开下载的附件
     */
    private void openFile2() {
    	Log.i("openFile2", "attachmentName:" + attachmentName);
		openFile2.openFile_new(activity, new File(attachmentName));
	}


	
	/**
	 * 加载试图组建
	 */
	private void initAllView(){
		// Looks up every label and value view in yangdong_doc_info once, so later code can reuse
		// the references.
		txt_secretLevel = (TextView) findViewById(R.id.mydoc_secretLevel);
		txt_securityLimit = (TextView) findViewById(R.id.mydoc_securityLimit);
		txt_docDep_label = (TextView) findViewById(R.id.txt_docDep_label);
		txt_flowNum = (TextView) findViewById(R.id.mydoc_flowNum);
		txt_title = (TextView) findViewById(R.id.mydoc_title);
		txt_type = (TextView) findViewById(R.id.mydoc_type);
		txt_level = (TextView) findViewById(R.id.mydoc_level);
		txt_fileNumLabel = (TextView) findViewById(R.id.txt_fileNumLabel);
		txt_docNum = (TextView) findViewById(R.id.mydoc_docNum);
		txt_shouwen_time = (TextView) findViewById(R.id.mydoc_shouwen_time);
		txt_doc_department = (TextView) findViewById(R.id.mydoc_doc_department);
		txt_mydoc_dep = (TextView) findViewById(R.id.txt_mydoc_dep);
		txt_document_department = (TextView) findViewById(R.id.mydoc_document_department);
		txt_mainsend_department = (TextView) findViewById(R.id.mydoc_mainsend_department);
		txt_copysend_department = (TextView) findViewById(R.id.mydoc_copysend_department);
		txt_readround = (TextView) findViewById(R.id.mydoc_readround);
		txt_mydoc_opinion = (TextView) findViewById(R.id.txt_mydoc_opinion);
		txt_opinion = (TextView) findViewById(R.id.mydoc_opinion);
		//正文
		txt_content = (TextView) findViewById(R.id.mydoc_content);
		
		downloadText = (TextView) findViewById(R.id.downloadText);
		// Only the content name gets the click listener, and the listener's mydoc_content case
		// starts the content download.
		txt_content.setOnClickListener(listener);
		
		// Inflated without a parent. initPopupWindow takes the popup width from spText in this
		// layout.
		attUploadView = LayoutInflater.from(mContext).inflate(R.layout.document_attachment_upload_layout, null);
		spText = (TextView) attUploadView.findViewById(R.id.document_att_text);
		
		ll_mydoc_docNum = (LinearLayout) findViewById(R.id.ll_mydoc_docNum);
		ll_mydoc_shouwenNum = (LinearLayout) findViewById(R.id.ll_mydoc_shouwenNum);
		ll_mydoc_shouwenTime = (LinearLayout) findViewById(R.id.ll_mydoc_shouwenTime);
		
		// 装载附件的父类
		ll_attParent = (LinearLayout) findViewById(R.id.ll_parent);
	}
	
	/**
	 * 设置试图信息
	 */
	protected void setView() {
		
		// Runs on the main thread through mHandler and does nothing when no document was loaded.
		if(document != null){

			txt_flowNum.setText(document.getFlowNum());
			txt_title.setText(document.getTitle());
			txt_type.setText(document.getDocType());
			txt_level.setText(document.getEmergencyLevel());
			txt_secretLevel.setText(document.getSecretLevel());
			txt_securityLimit.setText(document.getSecurityLimit());

			// Received documents reuse the same fields under different labels and also show the
			// receipt time.
			if(document.isShouWen())
			{
				txt_docNum.setText(document.getDocNum());
				txt_docNum.setText(document.getDocCode());
				txt_shouwen_time.setText(document.getShouWenTime());
				txt_fileNumLabel.setText("文件编号:");
				txt_docDep_label.setText("收文部门:");
				txt_mydoc_dep.setText("来文单位:");
				txt_mydoc_opinion.setText("拟办意见:");
			}
			txt_doc_department.setText(document.getSendDocDep());
			
			txt_document_department.setText(document.getFawenDanwei());
			txt_opinion.setText(document.getOpinion());
			// Shows only the last path segment. For example, `docs\x\report.pdf` becomes
			// `docs/x/report.pdf`; its last "/" is at index 6, so the text is "report.pdf". A path
			// with no slash is shown whole.
			txt_content.setText((document.getContentPath().replace("\\", "/")).substring((document.getContentPath().replace("\\", "/")).lastIndexOf("/")+1 ));
			
			Log.d("阳东公文", "正文路径:" + document.getContentPath());
			
			// An empty path hides the content name, so it cannot be tapped to start a download.
			if(document.getContentPath().equals("")){
				txt_content.setVisibility(View.GONE);
			}else{
				txt_content.setVisibility(View.VISIBLE);
			}
			
			initAttView2();
		}
	}
	/**
	 * 附件列表
	 */
	private void initAttList() {
		
		// Adds one inflated row per attachment to ll_attParent. Each row's id and tag are its
		// index, and a click logs the name at that index.
		List<Attachment> attachmentList = document.getAttachments();
		if(attachmentList != null && attachmentList.size() != 0){
			
			for(int i = 0 ; i < attachmentList.size() ; i++){
				
				final View view  = LayoutInflater.from(mContext).inflate(R.layout.attachment_item2, null);
				txt_fujian = (TextView) view.findViewById(R.id.document_item_tv_attachment_2);
				// The index serves as the view id, so attNameList.get(view.getId()) finds the name
				// appended in the same loop pass.
				txt_fujian.setId(i);
				attaName = attachmentList.get(i).getAttachmentName();
				attachPath = attachmentList.get(i).getAttachmentPath();
				
				attNameList.add(attachmentList.get(i).getAttachmentName());
				attaPathList.add(attachmentList.get(i).getAttachmentName());

				txt_fujian.setText(attaName);
				
				view.setId(i);
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Log.d("附件列表", "标题:" + attNameList.get(view.getId()));
					}
				});
				
				ll_attParent.addView(view);
			}
		}
	}
	private void initAttView2() {
		
		// The ListView that uses the framework list id in this activity's layout.
		attList = (ListView) findViewById(android.R.id.list);
		
		List<Attachment> atts = document.getAttachments();
		// With no attachments the download hint becomes invisible, and the adapter below is bound
		// to an empty list.
		if(atts.size()  != 0)
		{
			for(int i =0;i<atts.size();i++)
			{
				Map<String, String> item = new HashMap<String, String>();
				item.put("attName", atts.get(i).getAttachmentName());
				item.put("path", atts.get(i).getAttachmentPath());
				attachmentNames.add(item);
			}
		}else
		{
			downloadText.setVisibility(View.INVISIBLE);
		}
		// Only "attName" is shown; "path" stays in each map for the click handler to read.
		attAdapter = new SimpleAdapter(getApplicationContext(), 
				attachmentNames, 
				R.layout.attachment_item2, 
				new String[] { "attName" }, 
				new int[] { R.id.document_item_tv_attachment_2 });
		
		attList.setAdapter(attAdapter);
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The adapter is backed by attachmentNames, so position indexes that list
				// directly.
				attPath = attachmentNames.get(position).get("path");
				attachName = attachmentNames.get(position).get("attName");
				Util.showDialogProgress(mContext, "请稍侯", "下载附件中...");
				new DownloadThread().start();
			}
		});
		if(atts.size()  > 0)
		{
			// spText shows the first attachment's name.
			spText.setText(atts.get(0).getAttachmentName());
		}
		initPopupWindow();
	}
	private void initPopupWindow(){
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		// The popup takes its width from spText's layout params and its height from its content.
		pop = new PopupWindow(view , spText.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		pop.setOutsideTouchable(true);
		lv = (ListView)view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new SimpleAdapter(getApplicationContext(), 
				optionAttList, 
				R.layout.dispatch_pop_win_list_item, 
				new String[] { "attName" }, 
				new int[] { R.id.dispatch_pop_win_list_item_title });
		lv.setFocusable(false);
		// Rows can be checked in multiple-choice mode.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		
		lv.setFocusableInTouchMode(true);
		getPopListData();
	}
	private void getPopListData(){
		// The list is cleared and rebuilt, with attachments first and then Variable.fileNum
		// entries from Variable.fileArray. For example, 2 attachments and fileNum 1 give 3 rows.
		// The extra rows carry only "attName", and fileNum must not exceed fileArray's length.
		optionAttList.clear();
		
		for(int i=0; i<attachmentNames.size(); i++)
			optionAttList.add(attachmentNames.get(i));
		for(int i=0; i<Variable.fileNum; i++)
		{
			Map<String, String> item = new HashMap<String, String>();
			item.put("attName", Variable.fileArray[i].getName());
			optionAttList.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected Thread getThread() {
		
		// Supplies the thread that loads this document for BaseActivity.
		return new getDataThread();
	}
	/**
	 * 请求任务类
	 *
	 */
	class getDataThread extends Thread {
		public void run(){
			// Runs off the main thread. The result reaches the UI only through mHandler, because
			// views may only be changed on the main thread.
			document = documentService.getContent(docId,flag);
			mHandler.sendEmptyMessage(setViewWhat);
			Util.dismissDialogProgress();
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: 22752 fills the view, 0 opens the downloaded attachment, and 1000 opens the
			// downloaded content. 1 means no path, -1 and -2 are download failures, and any other
			// code is shown as a number.
			switch (msg.what) {
			case 22752:
				setView();
				break;
			case 0:
				Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
				openFile2();
				break;

			case 1000:
				Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
				openFile();
				break;
			case -1:
				Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(mContext, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(YdDocumentDetailActivity.this, "文件下载失败，状态码:"+msg.what, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	

	class DownloadThread extends Thread {
		public void run(){
			Download download = new Download();
			String fileName = fileNameOf(attachName);
			// Mirrors the folder and name given to DownFile, so openFile2 opens the same file. For
			// example, attachName `x\y\a.doc` becomes `<external
			// storage>/selritia_download/a.doc`.
			attachmentName = Environment.getExternalStorageDirectory()+"/selritia_download/"+fileName;
			// The log shows Global.fileRoot prepended, but DownFile receives attPath alone.
			Log.i("DownFile", "fileroot+attPath:" + Global.fileRoot+attPath);
			if(attPath != null && !attPath.equals(""))
			{
				int result = 0;
				result = download.DownFile(attPath, "/selritia_download/", fileName);
				// A nonzero result is forwarded unchanged, so the handler's -1, -2 or default case
				// reports it.
				if(result == 0)
				{
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(result);
				}
			}else{
				// A null or empty path posts 1, which shows the "file does not exist" toast.
				mHandler.sendEmptyMessage(1);
			}
			
			// The progress dialog is dismissed on both branches once the result is posted.
			Util.dismissDialogProgress();
		}
	}
	
	
	/**
	 * 取名称中的文件名部分
	 */
	private static String fileNameOf(String name) {
		// A null name returns null. Otherwise the last segment after any slash or backslash is
		// kept, and "." or ".." becomes "" so the name cannot point at the current or parent
		// folder. For example, `a/..` becomes "".
		if (name == null)
			return null;
		String n = name.replace("\\", "/");
		n = n.substring(n.lastIndexOf("/") + 1);
		if (n.equals("..") || n.equals("."))
			return "";
		return n;
	}
	
	class ContentDownloadThread extends Thread {
		public void run(){
			// Returns before any download when no document has been loaded.
			if(document == null)
				return;
			Download download = new Download();
			String contentPath = document.getContentPath();
			Log.d("阳东公文详情", "正文路径:" + contentPath);
			// The path is normalized to forward slashes before fileNameOf takes its last segment.
			contentPath = contentPath.replace("\\", "/");
			String content_name = fileNameOf(contentPath);
			Log.d("阳东公文详情", "content_name:" + content_name);
			if(contentPath != null && !contentPath.equals(""))
			{
				// Set before the download, so openFile finds the file when the handler receives
				// 1000.
				contentName = Environment.getExternalStorageDirectory()+"/selritia_download/"+content_name;
				int result = 0;
				result = download.DownFile(contentPath, "/selritia_download/", content_name);
				if(result == 0)
				{
					mHandler.sendEmptyMessage(1000);
				}else{
					mHandler.sendEmptyMessage(result);
				}
			}else{
				mHandler.sendEmptyMessage(1);
			}
			
			Util.dismissDialogProgress();
		}
	}
	/**
	 * 正文下载
	 */
	private android.view.View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Downloads the attachment last stored in attPath and attachName.
			case R.id.document_item_tv_download:
				Util.showDialogProgress(mContext, "请稍侯", "附件下载中...");
				new DownloadThread().start();
				break;
				
			// The content name was tapped, so the document's main file is downloaded.
			case R.id.mydoc_content:
				Util.showDialogProgress(mContext, "请稍侯", "文件下载中...");
				new ContentDownloadThread().start();
				break;
			default:
				break;
			}
		}
	};

}
