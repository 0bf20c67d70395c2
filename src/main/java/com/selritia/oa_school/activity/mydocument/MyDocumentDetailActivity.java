/*
 * Shows one document's full details and downloads its body or attachments for opening. onCreate
 * themes the screen, binds views and starts getDataThread, which reads the document passed in the
 * doc extra, fetches its content by id and sends message 22702. mHandler then runs setView on the
 * activity's main thread, filling fields and building the attachment list and popup. Tapping an
 * attachment or the body text starts a download thread that saves into selritia_download on
 * external storage and reports a status code to mHandler, which shows a toast and, on success,
 * opens the saved file. The threads set attachmentName and contentName before sending the message
 * that makes the handler read them.
 */
package com.selritia.oa_school.activity.mydocument;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.mydocument.MyDocument;
import com.selritia.oa_school.service.mydocument.MyDocumentService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDocumentDetailActivity extends Activity {

	private Activity activity;
	SimpleAdapter adapter;
	private View view;// pop视图
	private View attUploadView = null;
	private LinearLayout attachmentLayout;
	private TextView attachmentText;
	private SimpleAdapter attAdapter;// 附件列表Adapter
	private ListView attList;
	private ListView lv;// pop列表
	private Button spButton;
	private Button optionAttUploadBt;
	private TextView officeTitleText;
	private LinearLayout ll_mydoc_docNum;

	private LinearLayout ll_mydoc_shouwenNum;

	private LinearLayout ll_mydoc_shouwenTime;

	private Context mContext;
	private Resources themeResources = null;
	private String pkgName = "";

	// 公文id
	private long docId;

	MyDocument document;
	List<Map<String, String>> attachmentNames = new ArrayList<Map<String, String>>();
	private String attPath = "";
	private String attachName = "";
	private String attNames = "";
	private String attPaths = "";
	private String attachmentName = "";// 附件名

	private PopupWindow pop = null;
	private List<Map<String, String>> optionAttList = new ArrayList<Map<String, String>>();

	private MyDocumentService documentService = new MyDocumentService(this);
	private int what_22702 = 22702;
	private int what_1000 = 1000;
	/**
	 * Created with the no-argument constructor during field initialisation, so it handles messages
	 * on the thread that built the activity. Codes 0 and 1000 are the success codes of
	 * DownloadThread and ContentDownloadThread, and 22702 marks loaded data; any code without its
	 * own case, such as an unexpected download state, appears in the failure toast with its
	 * number.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				Toast.makeText(mContext, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
				openFile2();
				break;
			case 1:
				Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
				break;
			case 22702:
				setView();
				break;
			case 1000:
				Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
				openFile();
				break;
			default: {
				Toast.makeText(MyDocumentDetailActivity.this,
						"文件下载失败，状态码:" + msg.what, Toast.LENGTH_LONG)
						.show();
			}
			}
		}
	};

	private TextView txt_flowNum;
	private TextView txt_title;
	private TextView txt_type;
	private TextView txt_level;

	private TextView txt_shouwenNum;
	private TextView txt_docNum;
	private TextView txt_shouwen_time;
	private TextView txt_doc_department;
	private TextView txt_mydoc_dep;

	private TextView txt_document_department;
	private TextView txt_mainsend_department;
	private TextView txt_copysend_department;
	private TextView txt_readround;
	private TextView txt_mydoc_opinion;

	private TextView txt_opinion;
	private TextView txt_content; // 正文
	private TextView contentText;
	private TextView downloadText; // 附件列表下载按钮

	/**
	 * Separate opener instances serve the body file (openFile) and attachments (openFile2).
	 */
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	CallOtherOpeanFile openFile2 = new CallOtherOpeanFile();
	
	private String contentName = "";
	private String content_name = "";
	
	
	/**
	 * Opens the path last built by ContentDownloadThread; it is called only from the 1000 case of
	 * mHandler.
	 */
	private void openFile() {
		Log.i("openFile", "contentName:" + contentName);
		openFile.openFile_new(mContext, new File(contentName));
	}

	/**
	 * Opens the path last built by DownloadThread; it is called from the 0 case of mHandler.
	 */
	private void openFile2() {
		Log.i("openFile2", "attachmentName:" + attachmentName);
		openFile2.openFile_new(activity, new File(attachmentName));
	}
	
	/**
	 * In initView only txt_content is given this listener. The download case runs DownloadThread
	 * with whatever attPath and attachName were last set, and an empty attPath yields code 1.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.document_item_tv_download:
				Util.showDialogProgress(mContext, "请稍侯", "附件下载中...");
				new DownloadThread().start();
				break;
			case R.id.mydoc_content:
				Util.showDialogProgress(mContext, "请稍侯", "文件下载中...");
				new ContentDownloadThread().start();
				break;
			
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);

		this.setContentView(R.layout.mydocument_detail);
		this.activity = this;
		mContext = this;
		// 设置主题
		this.initAppContext();
		this.initView();
		this.initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the handler thread after getDataThread has stored document. When getIsShouWen is
	 * true, it shows the document number, receive number and receive time and relabels two
	 * captions; otherwise it hides those three rows.
	 */
	protected void setView() {
		if (document != null) {
			txt_flowNum.setText(document.getFlowNum());
			txt_title.setText(document.getTitle());
			txt_type.setText(document.getDocType());
			txt_level.setText(document.getLevel());

			if (document.getIsShouWen()) {
				txt_docNum.setText(document.getDocNum());

				txt_shouwenNum.setText(document.getShouWenNum());
				txt_shouwen_time.setText(document.getShouWenTime());
				txt_mydoc_dep.setText("来文单位:");
				txt_mydoc_opinion.setText("登记意见:");
			} else {
				ll_mydoc_docNum.setVisibility(View.GONE);
				ll_mydoc_shouwenNum.setVisibility(View.GONE);
				ll_mydoc_shouwenTime.setVisibility(View.GONE);

			}

			txt_doc_department.setText(document.getFawenDepartment());

			txt_document_department.setText(document.getDocDepartment());
			txt_mainsend_department.setText(document.getMainSendDepartment());
			txt_copysend_department.setText(document.getCopySendDepartment());

			txt_readround.setText(document.getReadRound());
			txt_opinion.setText(document.getOpinion());

			txt_content.setText("正文.doc");
			System.out.println("公文正文:" + document.getContentPath());

			// The body link is shown only when a content path exists; its label is fixed text, not
			// the real file name.
			if (document.getContentPath().equals("")) {
				txt_content.setVisibility(View.GONE);
			} else {
				txt_content.setVisibility(View.VISIBLE);
			}
			// 设置附件参数
			initAttView2();
		}
	}

	/**
	 * 线程加载数据
	 */
	private void initData() {

		// getDataThread dismisses this dialog once the fetch returns.
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new getDataThread().start();

	}

	private void initView() {

		txt_flowNum = (TextView) findViewById(R.id.mydoc_flowNum);
		txt_title = (TextView) findViewById(R.id.mydoc_title);
		txt_type = (TextView) findViewById(R.id.mydoc_type);
		txt_level = (TextView) findViewById(R.id.mydoc_level);

		txt_docNum = (TextView) findViewById(R.id.mydoc_docNum);
		txt_shouwenNum = (TextView) findViewById(R.id.mydoc_shouwenNum);
		txt_shouwen_time = (TextView) findViewById(R.id.mydoc_shouwen_time);

		txt_doc_department = (TextView) findViewById(R.id.mydoc_doc_department);

		txt_mydoc_dep = (TextView) findViewById(R.id.txt_mydoc_dep);
		txt_document_department = (TextView) findViewById(R.id.mydoc_document_department);
		txt_mainsend_department = (TextView) findViewById(R.id.mydoc_mainsend_department);
		txt_copysend_department = (TextView) findViewById(R.id.mydoc_copysend_department);

		txt_readround = (TextView) findViewById(R.id.mydoc_readround);
		txt_mydoc_opinion = (TextView) findViewById(R.id.txt_mydoc_opinion);
		txt_opinion = (TextView) findViewById(R.id.mydoc_opinion);

		txt_content = (TextView) findViewById(R.id.mydoc_content);
		downloadText = (TextView) findViewById(R.id.downloadText);
		
		txt_content.setOnClickListener(listener);
		
		// The attachment upload layout is inflated only to reach spText, whose text and width feed
		// the popup; it is not added to the screen here.
		attUploadView = LayoutInflater.from(mContext).inflate(
				R.layout.document_attachment_upload_layout, null);
		spText = (TextView) attUploadView.findViewById(R.id.document_att_text);

		ll_mydoc_docNum = (LinearLayout) findViewById(R.id.ll_mydoc_docNum);
		ll_mydoc_shouwenNum = (LinearLayout) findViewById(R.id.ll_mydoc_shouwenNum);
		ll_mydoc_shouwenTime = (LinearLayout) findViewById(R.id.ll_mydoc_shouwenTime);
	}
	
	/**
	 * Called from setView, so document is non-null here.
	 */
	private void initAttView2() {
		attList = (ListView) findViewById(android.R.id.list);

		// 获取公文中的附件
		List<Attachment> atts = document.getAttachments();
		// Each attachment becomes a map with the keys attName and path; attName is displayed and
		// path is read back on click. With no attachments, the download label is made invisible
		// but keeps its space.
		if (atts.size() != 0) {
			for (int i = 0; i < atts.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("attName", atts.get(i).getAttachmentName());
				item.put("path", atts.get(i).getAttachmentPath());

				Log.d("附件路径", "attName:" + atts.get(i).getAttachmentName()
						+ ",path:" + atts.get(i).getAttachmentPath());
				attachmentNames.add(item);
			}
		} else {
			downloadText.setVisibility(View.INVISIBLE);
		}

		// 列表绑定数据

		attAdapter = new SimpleAdapter(this.getApplicationContext(),
				attachmentNames, R.layout.attachment_item2,
				new String[] { "attName" },
				new int[] { R.id.document_item_tv_attachment_2 });

		attList.setAdapter(attAdapter);
		// 列表点击事件（点击下载附件）
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// 点击后获取公文中的附件路径
				attPath = attachmentNames.get(position).get("path");
				attachName = attachmentNames.get(position).get("attName");

				Util.showDialogProgress(mContext, "请稍侯", "下载附件中...");
				new DownloadThread().start();

			}
		});
		// spText shows the first attachment name as the default.
		if (atts.size() > 0) {
			spText.setText(atts.get(0).getAttachmentName());
		}

		initPopupWindow();

	}

	private TextView spText;// 默认附件名

	/**
	 * 加载PopupWindow.
	 */
	private void initPopupWindow() {

		// The popup width follows spText's layout width, and its height wraps the list.
		view = (View) this.getLayoutInflater().inflate(
				R.layout.dispatch_pop_win, null);
		/* 参数1：view对象；参数2：宽；参数3：高。 */
		pop = new PopupWindow(view, spText.getLayoutParams().width,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		pop.setOutsideTouchable(true);

		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new SimpleAdapter(this.getApplicationContext(),
				optionAttList, R.layout.dispatch_pop_win_list_item,
				new String[] { "attName" },
				new int[] { R.id.dispatch_pop_win_list_item_title });

		lv.setFocusable(false);
		// The popup list allows several items to be checked at once.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		getPopListData();

	}

	/**
	 * 加载PopupWindow里面的列表数据
	 */
	private void getPopListData() {
		// Clearing first keeps repeated calls from duplicating entries.
		optionAttList.clear();
		

		for (int i = 0; i < attachmentNames.size(); i++) { // 取出原文的附件名称和路径

			// The same map objects from attachmentNames are added, so a change to one of these
			// maps shows in both lists.
			optionAttList.add(attachmentNames.get(i));
		}

		// The first Variable.fileNum entries of Variable.fileArray are then appended with a name
		// only and no path key.
		for (int i = 0; i < Variable.fileNum; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("attName", Variable.fileArray[i].getName());
			optionAttList.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化样式
	 */
	private void initAppContext() {
		// The district name picks which TopBar binding runs.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		// 绑定样式
		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources when no theme resources were set, then looks up
		// the drawable named bg in package pkgName.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		findViewById(R.id.my_document_detail).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

	}

	/**
	 * 获取数据的线程
	 */
	class getDataThread extends Thread {

		public void run() {

			// Runs off the UI thread: the id comes from the list screen's serialized extra, and
			// the full record is fetched with the fixed flag value. setView reads document only
			// after message 22702 arrives.
			MyDocument doc = (MyDocument) getIntent().getSerializableExtra(
					"doc");
			docId = doc.getDocumentId();
			System.out.println("我的公文详情:公文编号:" + docId);
			int flag = 524287;
			document = documentService.getContent(docId, flag);
			mHandler.sendEmptyMessage(what_22702);
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Turns a display name into a single path segment: both slash kinds become underscores and a
	 * bare . or .. has its dots replaced. For example, a/b.doc gives a_b.doc and .. gives __,
	 * while null passes through as null.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		String base = name.replace('/', '_').replace('\\', '_');
		if (base.equals(".") || base.equals("..")) {
			base = base.replace('.', '_');
		}
		return base;
	}

	class DownloadThread extends Thread {

		public void run() {
			Download download = new Download();
			String fileName = fileNameOf(attachName);

			// attachmentName is set before the download, so the 0 case in mHandler opens this
			// exact path.
			attachmentName = Environment.getExternalStorageDirectory()
					+ "/selritia_download/" + fileName;

			Log.i("DownFile", "fileroot+attPath:" + Global.fileRoot + attPath);
			// A missing path skips the download and reports code 1, shown as file not found.
			if (attPath != null && !attPath.equals("")) {
				int state;
				state = download.DownFile(attPath, "/selritia_download/",
						fileName);
				
				// State 0 maps to the attachment success code; any other state is forwarded
				// unchanged to mHandler's cases or its default toast.
				if (state == 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(state);
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}
			Util.dismissDialogProgress();
		}
	}

	class ContentDownloadThread extends Thread {
		
		public void run(){
			// Does its work only once document has been loaded.
			if(document!=null){
				Download download = new Download();
				 String song = document.getContentPath().replace("\\", "/");
				 song.substring(song.lastIndexOf("/")+1);
				 // The extension is taken from the last "." onward. For example, "x/a.doc" gives
				 // ".doc", which is appended to the title to make the local file name. A path with
				 // no "." gives an empty extension.
				 String title_name = song.lastIndexOf(".") >= 0 ? song.substring(song.lastIndexOf(".")) : "";
				 
				 if(song != null && !song.equals("")){
					 
					 // The local name is the document title plus the extension found above. For
					 // example, title Plan with path x\a.doc gives song x/a.doc and the file
					 // Plan.doc.
					 String fileName = fileNameOf(document.getTitle()+title_name);
					 // contentName is stored before downloading, so the 1000 case in mHandler
					 // opens this file.
					 contentName = Environment.getExternalStorageDirectory() + "/selritia_download/"+fileName;
					 
					 Log.i("正文路径", "contentPath:" + song);
					 int state = download.DownFile(song, "/selritia_download/", fileName);
					 // Success uses code 1000 rather than 0, so the handler opens the body and not
					 // an attachment.
					 if(state == 0){
						 mHandler.sendEmptyMessage(1000);
					 }else{
						 mHandler.sendEmptyMessage(state);
					 }
				 }else{
					 mHandler.sendEmptyMessage(1);//没有路径
				 }
				 Util.dismissDialogProgress();
			}
			
			
		}
		
	}
	
	
	
}
