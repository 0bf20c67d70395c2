/*
 * Shows the attachments of a workflow item, and downloads and opens the one tapped. The list
 * arrives as a JSON array in the "attachment" extra. UpdateThread hands parsing to the UI thread,
 * where StringToList turns the array into maps whose name and path fill list for the
 * SimpleAdapter. A tap starts a DownloadThread that stores the file under "selritia/" on external
 * storage, records its local path in attachmentName, and reports a result code to WarnHandler.
 * WarnHandler shows a toast and, on code 0, opens the file.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.io.Download;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 附件列表
 */
public class WorkFlowTransactAttachmentActivity extends ListActivity {
	
	private SimpleAdapter adapter;
	/**
	 * Each row holds "personName" (the attachment's display name, also used as the local file
	 * name) and "fileName" (the attachment's remote path).
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ProgressDialog progressDialog;
	private Activity activity = this;
	private DispatchService service = new DispatchService(activity);

	private PageData pageData = new PageData();

	/**
	 * Both handlers are created while the activity object is constructed, so their messages run on
	 * the looper of the thread that constructs it.
	 */
	private UpdateHandler handler = new UpdateHandler(); // 更新表格处理
	private WarnHandler wHandler = new WarnHandler(); // 信息处理 
	private int pageNum = Global.pageNum;

	private String attachmentName = "";
	
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	
    private  String attachmentsStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_transact_attachment);
		
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		
		// Expected to be a JSON array of objects with attachmentName and attachmentPath.
		// StringToList parses it later, not here.
		attachmentsStr = getIntent().getStringExtra("attachment");

		initView();
		initData();
	}

	/** 初始化视图 */
	private void initView() {

		adapter = new SimpleAdapter(this, list, R.layout.workflow_transact_attachment_item,
				new String[] { "personName" },
				new int[] { R.id.workflow_transact_attachment_item_personname });
		setListAdapter(adapter);

	}

	/** 初始化数据 */
	private void initData() {
		Util.showDialogProgress(activity ,"请稍侯","数据加载中...");
		UpdateThread updateThread = new UpdateThread();
		updateThread.start();
	}

	/** 更新表格数据 */
	class UpdateThread extends Thread {

		@Override
		public void run() {
			// Parsing and filling list happen on the UI thread because list is the adapter's
			// backing data. The worker only schedules that work and then signals the handler.
			runOnUiThread(new Runnable() {
				public void run() {
					initAttachmentData();
				}
			});
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}

	}

	/** 更新表格数据 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initAttachmentData() {
		// Each JSON object becomes one row: attachmentName is shown and attachmentPath is kept for
		// the download. Rows are appended, so a second run would list each attachment twice.
		List<Map<String, Object>> attList = StringToList(attachmentsStr); //转换为list  
		for (int i = 0 ; i < attList.size(); i ++) {  
			Map<String, Object> attMap =  attList.get(i); 
			Map map = new HashMap<String, String>();
			map.put("personName", attMap.get("attachmentName"));
			map.put("fileName", attMap.get("attachmentPath"));
			list.add(map);
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The keys are named unlike their contents: personName holds the attachment name and
		// fileName holds its path.
		String fileName = list.get(position).get("personName"); // 文件名
		String path = list.get(position).get("fileName"); // 文件路径
		Util.showDialogProgress(activity ,"请稍侯","附件下载中...");
		DownloadThread downloadThread = new DownloadThread(path, fileName);
		downloadThread.start();

	}
	
	private void openFile(){
		openFile.openFile(activity, new File(attachmentName));
	}

	/** 取附件名的最后一段作为本地文件名 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String last = new File(name.replace('\\', '/')).getName();
		if (last.length() == 0 || ".".equals(last) || "..".equals(last)) {
			return null;
		}
		return last;
	}
	
	/**
	 * 下载子线程
	 */
	class DownloadThread extends Thread {
		String path; // 文件路径
		String name; // 文件名

		public DownloadThread(String path, String name) {
			this.path = path;
			this.name = name;
		}

		public void run() {
			// 下载附件
			Download download = new Download();
			int result = 0;
			// A name with no usable last segment is reported as code -1, the same toast as a
			// failed download, and nothing is fetched.
			String localName = localFileName(name);
			if (localName == null) {
				Util.dismissDialogProgress();
				wHandler.sendEmptyMessage(-1);
				return;
			}
			// This must be set before the download so that openFile opens the same file that
			// DownFile writes under "selritia/".
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + localName; //attachmentName为下载后的文件的全名。
			// The remote address is Global.fileRoot followed by the stored path, and the file is
			// saved under the name checked above.
			result = download.DownFile(Global.fileRoot + path, "selritia/", localName); //附件路径+附件名
			Util.dismissDialogProgress();
			// The code returned by DownFile is passed on unchanged as the message's what value.
			wHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * 处理器 Handler - 更新表格。
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 处理器 Handler -信息提示
	 */
	class WarnHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Only 0 opens the file. 1 says the file already exists without opening it, -1 and -2
			// report failure, and any other code shows nothing.
			switch (msg.what) {
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG).show();
				openFile();
				break;
			case 1:
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();

				break;
			}
		}

	}
	
    /**
     * A TypeToken keeps the generic list-of-maps element type that a plain class literal would
     * lose, so Gson builds maps from the JSON objects.
     */
    private ArrayList<Map<String, Object>> StringToList(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
        ArrayList<Map<String, Object>> list = gson.fromJson(json, listType);
        return list;
}
}
