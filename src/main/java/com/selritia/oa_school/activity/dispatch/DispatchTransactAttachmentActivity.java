/*
 * Lists the attachments of the Dispatch passed in the intent, and downloads and opens one when it
 * is tapped. UpdateThread fetches the attachment list on a worker and turns each Attachment into a
 * map with the single key "name". It hands those rows to UpdateHandler, which appends them on the
 * main thread and refreshes the SimpleAdapter. A tap starts DownloadThread, which records the
 * local target path in attachmentName, downloads into external storage and posts the result code
 * to WarnHandler; code 0 opens the file from that recorded path.
 */
package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.dispatch.Attachment;
import com.selritia.oa_school.datamodel.dispatch.Dispatch;
import com.selritia.oa_school.service.dispatch.DispatchService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 功能：收文附件列表界面
 * 
 */
public class DispatchTransactAttachmentActivity extends ListActivity {

	SimpleAdapter adapter;
	ProgressDialog progressDialog;
	/**
	 * Backs the SimpleAdapter; only UpdateHandler changes it, on the main thread.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Activity activity = DispatchTransactAttachmentActivity.this;
	DispatchService service = new DispatchService(activity);
	/**
	 * Holds the Attachment objects in row order, so a tapped position indexes straight into it.
	 */
	PageData pageData = new PageData();
	/**
	 * Both handlers are created during construction on the main thread, so their messages are
	 * handled there.
	 */
	UpdateHandler handler = new UpdateHandler();
	WarnHandler wHandler = new WarnHandler();
	int pageNum = Global.pageNum;

	/**
	 * Full local path of the latest download; DownloadThread writes it before the download begins,
	 * and openFile reads it when code 0 arrives.
	 */
	private String attachmentName = "";

	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_transact_attachment);
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_transact_attachment_item, new String[] { "name" },
				new int[] { R.id.dispatch_transact_attachment_item_name });
		setListAdapter(adapter);
	}
	
	/**
	 * 初始化数据,开启线程
	 */
	private void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * 下载附件
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Attachment item = (Attachment) pageData.getList().get(position);
		// A null name or an empty path shows a toast instead of starting a download.
		if (item.getName() == null || "".equals(item.getPath())) {
			Toast.makeText(activity, "附件不存在!", Toast.LENGTH_SHORT).show();
		} else {
			Util.showDialogProgress(activity, "请稍候", "附件下载中...");
			new DownloadThread(item.getPath(), item.getName()).start();
		}
	}

	/**
	 * 打开已下载附件
	 */
	private void openFile() {
		File fp = new File(attachmentName);
		openFile.openFile(activity, fp);
	}

	/**
	 * 取附件名的最后一段作为本地文件名
	 */
	private String toFileName(String name) {
		// Keeps the text after the last slash or backslash; for example, "a/b\c.doc" gives max(1,
		// 3) + 1 = 4, so "c.doc", and a name with no separator gives max(-1, -1) + 1 = 0, the
		// whole name.
		String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// "." becomes "_" and ".." becomes "__", so the result cannot name the folder itself or
		// its parent.
		if (".".equals(fileName) || "..".equals(fileName)) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * 内部类UpdateHandler
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// An unchecked cast; msg.obj must be the row list built by UpdateThread.
			list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 内部类WarnHandler
	 */
	class WarnHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Result codes from DownFile: -1 means the download failed, 1 that the file exists, -2
			// that there is no SD card, and 0 that it finished; other codes are ignored.
			switch (msg.what) {
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG).show();
				// Relies on DownloadThread having set attachmentName before it posted code 0.
				openFile();
				break;
			}
		}
	}

	/**
	 * 附件获取线程
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Throws if the intent carries no "dispatch" extra.
			Dispatch dispatchIntent = (Dispatch) getIntent().getSerializableExtra("dispatch");
			pageData.addPageData(service.getAttachmentList(dispatchIntent.getDispatchId()));
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				HashMap<String, String> map;
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < pageData.getList().size(); i++) {
					map = new HashMap<String, String>();
					map.put("name", ((Attachment) pageData.getList().get(i)).getName());
					rows.add(map);
				}
				// The rows are built off the main thread and passed in the message; list itself is
				// not touched here.
				handler.obtainMessage(0, rows).sendToTarget();
				Util.dismissDialogProgress();
			}
		}
	}

	/**
	 * 附件下载线程
	 */
	class DownloadThread extends Thread {
		String path = "";
		String name = "";

		public DownloadThread(String path, String name) {
			this.path = path;
			this.name = name;
		}

		@Override
		public void run() {
			Download download = new Download();
			String fileName = toFileName(name);
			// Built from the same subfolder and file name passed to DownFile, so openFile finds
			// the file; it is set before the download starts.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			int result = download.DownFile(Global.fileRoot + path, "selritia/", fileName);
			Log.d("收文附件", "路径:" + Global.fileRoot + path);
			// The dialog is dismissed before the result is posted, so it is gone when the toast or
			// the open call runs.
			Util.dismissDialogProgress();
			wHandler.sendEmptyMessage(result);
		}
	}
}
