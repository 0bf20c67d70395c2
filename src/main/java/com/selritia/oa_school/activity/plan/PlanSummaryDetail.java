/*
 * Shows one plan or summary record, whose id arrives as the "id" intent extra, and lets the user
 * switch its enabled state. onCreate binds the views and calls getData, which fetches the record
 * on a worker thread and posts message 0 so that setView fills the screen on the main thread. Body
 * text appears either as HTML in a WebView or as a link that downloads and opens a document.
 * Attachment rows download through DownLoadThread, which posts message 1 to open the saved file.
 * The toggle button runs summitData, and its success message 10 reloads the record through
 * getData.
 */
package com.selritia.oa_school.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.plan.Attachment;
import com.selritia.oa_school.datamodel.plan.PlanSummary;
import com.selritia.oa_school.service.plan.PlanSummaryService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.ui.MyListView;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划总结明细界面
 * 
 */
public class PlanSummaryDetail extends Activity {

	private Context mContext;
	/**
	 * Holds the views found once in initView; setView and the content methods write into them.
	 */
	private ViewHolder holder = new ViewHolder();
	private PlanSummaryService service = new PlanSummaryService();
	private PlanSummary item = null;
	/**
	 * Record id from the intent; it stays 0 when the extra is absent.
	 */
	private long id = 0;
	/**
	 * Only CONTENT_TYPE_DOC is compared in setView; any other content type is rendered as HTML.
	 */
	private final int CONTENT_TYPE_TXT = 0;// 内容类型:文本
	private final int CONTENT_TYPE_HTML = 1;// 内容类型:文本框
	private final int CONTENT_TYPE_DOC = 2;// 内容类型:文档
	
	/**
	 * Brings worker-thread results onto the main thread: 0 means the record is loaded, 1 means an
	 * attachment is saved, 10 means the toggle succeeded. Other codes are ignored.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				if(item != null)
				{
					setView();
				}
				break;
			case 1:
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(mContext, "正在打开，请稍侯...", 1).show();
				openFile();
				break;
			case 10: //设定启用/停用成功
				getData();
				break;
			}
		}
	};
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	
	/**
	 * Rows for the attachment list adapter, with "attName" shown and "path" kept. setView clears
	 * and refills it on each load, in the same order as the attachment list.
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	/**
	 * attPath and attachName are set by the row click before DownLoadThread starts and are read by
	 * that thread.
	 */
	private String attPath = "";
	private String attachName = "";
	/**
	 * Local path of the last downloaded attachment, written by DownLoadThread and read by
	 * openFile.
	 */
	private String attachmentName = "";
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_summary_page_btn_active:
				summitData(isActive);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * True when the record is not enabled yet, so the button will enable it. showButtons sets it
	 * on each load.
	 */
	private boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.plan_summary_page_detail);
		ActivityOperate.getAppManager().addActivity(this);
		mContext = this;
		// The id must be read before getData, which sends it to the service.
		loadDataExtra();
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initView();
		// initView must run first, because setView writes into the holder's views.
		getData();
	}

	/**
	 * 获取页面间参数
	 */
	private void loadDataExtra() {
		id = getIntent().getLongExtra("id", 0);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				// The second argument, 2047, is passed through to the service unchanged.
				item = service.getDetail(id, 2047);
				// When the fetch returns null, no message is sent and the screen keeps its
				// previous content; the dialog is still dismissed.
				if (item != null) {
					Utils.showLog("AAA", "item.getTitle():--" + item.getTitle());
					Utils.showLog("AAA", "item.getContent():--" + item.getContent());
					mHandler.sendEmptyMessage(0);
				}
				Util.dismissDialogProgress();
			}
		}.start();

	}
	
	private void openFile() {
		Utils.showLog("AAA", "打开文件");
		openFile.openFile(mContext, new File(attachmentName));
	}

	/*
	 * 用于界面数据加载
	 */
	private void setView() {
		holder.txt_title.setText(item.getTitle());
		holder.txt_department.setText(item.getDepartment());
		holder.txt_creater.setText(item.getCreateUserName());
		holder.txt_activity_state.setText(item.getActivityState());
		holder.txt_category.setText(item.getCategory());
		holder.txt_share_state.setText(item.getShareState());
		holder.txt_type.setText(getTypeString(item.getType()));
		if (item.getContentType() == CONTENT_TYPE_DOC) {
			setContentDoc(item.getContent());
		} else {
			setContentWebView(item.getContent());
		}
		// Clearing first keeps rows from a previous load from piling up when getData runs again
		// after a toggle.
		attNames.clear();
		final ArrayList<Attachment> attList = item.getAttachmentList();
		if(attList != null && attList.size() > 0)
		{
			Utils.showLog("AAA", "ATTACHMENT:SIZE:" + attList.size());
			for (int i = 0; i < attList.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("attName", attList.get(i).getOldPath());
				item.put("path", attList.get(i).getNewPath());
				attNames.add(item);
			}
			initAttLayout(attList);
		} else if (holder.list_attachment.getAdapter() != null) {
			((SimpleAdapter) holder.list_attachment.getAdapter()).notifyDataSetChanged();
		}
		showButtons();
	}

	private String getActivityState(String state) {
		String str = "";
		Utils.showLog("AAA", "s----------------------tate:" + state);
		if (state.equals("NotEnabled")) {
			str = "未启用";
		} else if (state.equals("Active")) {
			str = "正在使用";
		} else if (state.equals("End")) {
			str = "已结束";
		}
		return str;
	}

	/**
	 * Shows a clickable label instead of the body. For content ".../plan.docx" the suffix is
	 * ".docx" and the label reads "详细内容文档.docx"; with no dot the suffix is empty.
	 */
	private void setContentDoc(final String content) {
		holder.layout_content.removeAllViews();

		TextView tv = new TextView(mContext);
		String suffix = content.lastIndexOf(".") >= 0 ? content.substring(content.lastIndexOf(".")) : "";
		tv.setText("详细内容文档" + suffix);
		tv.setTextColor(getResources().getColor(R.color.bright_blue));
		tv.setTextSize(18);
		holder.layout_content.addView(tv);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadFile(content);
			}
		});
	}

	private void downloadFile(final String url) {
		Util.showDialogProgress(mContext, "请稍候", "正在下载中...");
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a message queue, which Android requires before a Toast
				// or Handler can be created on a non-main thread.
				Looper.prepare();
				String name = url.substring(url.lastIndexOf("/") + 1);
				Download download = new Download();
				String filepath = Environment.getExternalStorageDirectory()
						+ "/selritia/" + name;
				int result = download.DownFile(url, "selritia/", name);
				Utils.showLog("AAA", "filepath:" + filepath);
				Utils.showLog("AAA", "RESULT:" + result);
				// A download result of 0 means success; any other value shows the failure toast.
				if (result == 0) {
					openFile.openFile(mContext, new File(filepath));
				} else {
					Utils.showToast(PlanSummaryDetail.this, "下载失败");
				}
				Util.dismissDialogProgress();
				// Calling quitSafely before loop lets loop handle the messages already queued,
				// such as the toast, and then return, so the thread ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}

	private void setContentWebView(String content) {
		// Each call inflates a fresh WebView and replaces whatever content view was there before.
		holder.layout_content.removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.webview,
				null);
		holder.contentWebView = (WebView) view.findViewById(R.id.wevView_content);
		if (App.isSDK4_4_More()) {
			WebSettings webSettings = holder.contentWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
		} else {
			holder.contentWebView.setBackgroundColor(0);// 设置背景色
			holder.contentWebView.setInitialScale(100);
			WebSettings webSettings = holder.contentWebView.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}

		Utils.showLog("wf", "公告内容" + content);
		// The server base URL lets relative links and images in the HTML resolve against the web
		// server.
		holder.contentWebView.loadDataWithBaseURL(Global.WebServerPath, content,"text/html", "UTF-8", "about:blank");
		holder.layout_content.addView(holder.contentWebView);
	}

	/**
	 * 获取计划/总结类别
	 */
	private String getTypeString(int typeId) {
		String str;
		// Plan types index the plan array directly, and summary types are offset by 10. For
		// example, typeId 3 reads plan_time_type[3] and typeId 12 reads summary_time_type[2].
		if (typeId <= 5) {
			str = getResources().getStringArray(R.array.plan_time_type)[typeId];
		} else {
			str = getResources().getStringArray(R.array.summary_time_type)[typeId - 10];
		}
		return str;
	}
	
	/**
	 * A new adapter is built on every load. Click positions index attList, which lines up with
	 * attNames because both come from the same list in the same order.
	 */
	private void initAttLayout(final ArrayList<Attachment> attList) {
		// 初始化附件列表
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				attNames, R.layout.attachment_item, new String[] { "attName" },
				new int[] { R.id.att_item_tv_attachment });// 创建Adapter
		holder.list_attachment.setAdapter(adapter);

		holder.list_attachment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				attPath = attList.get(position).getNewPath();
				attachName = attList.get(position).getOldPath();
				Utils.showLog("AAA", "attachName:" + attachName);
				Utils.showLog("AAA", "attPath:" + attPath);
				Util.showDialogProgress(mContext, "请稍候", "下载附件中...");
				new DownLoadThread().start();
			}
		});
	}

	/**
	 * 下载附件线程
	 */
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			Download download = new Download();
			String fileName = lastSegment(attachName);
			// The path is stored before the download so the handler's openFile can find the same
			// file once message 1 arrives.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			int result = download.DownFile(attPath, "selritia/", fileName);
			Utils.showLog("AAA", "RESULT:" + result);
			if (result == 0) {
				mHandler.sendEmptyMessage(1);
			} else {
				// A nonzero result is posted as the message code. Codes other than 0, 1 and 10
				// have no case in the handler, so nothing further happens.
				mHandler.sendEmptyMessage(result);
			}
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Keeps only the part after the last '/' or '\\', so "docs\\a\\b.txt" becomes "b.txt", and a
	 * name with no separator stays whole. "." and ".." become "_" and "__", so the saved path
	 * cannot move out of the selritia folder. null is returned unchanged.
	 */
	private static String lastSegment(String name) {
		if (name == null) {
			return name;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = name.substring(index + 1);
		if (segment.equals("..") || segment.equals(".")) {
			segment = segment.replace('.', '_');
		}
		return segment;
	}

	private void showButtons() {
		// Compares against the displayed state text, not a code, so the button label follows what
		// setView shows.
		if (item.getActivityState().equals("未启用")) {
			holder.btn_active.setText("启用");
			isActive = true;
		} else {
			holder.btn_active.setText("禁用");
			isActive = false;
		}
	}

	/**
	 * 设定该计划/总结启用/禁用状态
	 */
	private void summitData(final boolean isActive) {
		Util.showDialogProgress(mContext, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				Looper.prepare();
				
				Utils.showLog("AAA","id--:" + id+"======isActive:"+isActive);
				long result = service.setActive(id,isActive);
				Utils.showLog("AAA", "计划add:result:" + result);
				Util.dismissDialogProgress();
				// The service results -1 and -5 count as failure. Any other value counts as
				// success and posts message 10, which reloads the record so the state and button
				// label refresh.
				if (result != -1 && result != -5) {
					Utils.showToast((Activity)mContext, "设置成功");
					mHandler.sendEmptyMessage(10);
				} else {
					Utils.showToast((Activity)mContext, "设置失败");
				}
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}
	private void initView() {
		holder.txt_title = (TextView) findViewById(R.id.plan_summary_content_title);
		holder.txt_department = (TextView) findViewById(R.id.txt_plan_summary_page_department);
		holder.txt_creater = (TextView) findViewById(R.id.txt_plan_summary_page_create_user);
		holder.txt_activity_state = (TextView) findViewById(R.id.txt_plan_summary_page_activity);
		holder.txt_category = (TextView) findViewById(R.id.txt_plan_summary_page_categroy);
		holder.txt_share_state = (TextView) findViewById(R.id.txt_plan_summary_page_share_state);
		holder.txt_type = (TextView) findViewById(R.id.txt_plan_summary_page_type);
		// The attachment list is looked up under the platform id android.R.id.list.
		holder.list_attachment = (MyListView) findViewById(android.R.id.list);
		holder.layout_content = (LinearLayout) findViewById(R.id.layout_plan_summary_content);
		holder.btn_active = (Button) findViewById(R.id.plan_summary_page_btn_active);
		holder.btn_active.setOnClickListener(onClickListener);
		holder.list_attachment.setHaveScrollbar(false);
	}

	class ViewHolder {
		public TextView txt_title;
		public TextView txt_department;
		public TextView txt_creater;
		public TextView txt_activity_state;
		public TextView txt_category;
		public TextView txt_share_state;
		public TextView txt_type;
		public MyListView list_attachment;
		public LinearLayout layout_content;
		public WebView contentWebView;
		public Button btn_active;
	}

}
