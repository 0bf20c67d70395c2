/*
 * Lists the attachments passed as a JSON string in the intent extra "attachment" and downloads one
 * when it is tapped. onCreate binds a SimpleAdapter to list. UpdateThread then has
 * initAttachmentData parse the string with Gson and fill list on the main thread, after which
 * UpdateHandler refreshes the view. A tap starts DownloadThread, which saves the file under
 * selritia/ in external storage, records its local path in attachmentName and sends the result
 * code to WarnHandler. WarnHandler shows a message and opens the file on code 0.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowTransactAttachmentActivity extends ListActivity {

	/**
	 * Each row maps personName to the attachment's display name, the only key the adapter shows,
	 * and fileName to its server path.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Activity activity = this;
	private DispatchService service = new DispatchService(activity);
	private PageData pageData = new PageData();
	private UpdateHandler handler = new UpdateHandler();
	private WarnHandler wHandler = new WarnHandler();
	private int pageNum = Global.pageNum;
	private String attachmentsStr;
	private ProgressDialog progressDialog;
	/**
	 * Local path of the latest download, written by DownloadThread before downloading and read by
	 * openFile when WarnHandler gets code 0.
	 */
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);// 添加到堆栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_attachment);

		// 获取界面导航
		TopBar t = new TopBar(this);
		t.bindData();

		Intent intent = getIntent();
		attachmentsStr = intent.getStringExtra("attachment");

		Log.d("att", "attachmentsStr:" + attachmentsStr);
		initView();
		initData();

	}

	private void initView() {

		adapter = new SimpleAdapter(this, list,
				R.layout.userworkflow_transact_attachment_item,
				new String[] { "personName" },
				new int[] { R.id.workflow_transact_attachment_item_personname });
		this.setListAdapter(adapter);

	}

	private void initData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		
		new UpdateThread().start();

	}

	@SuppressWarnings("unchecked")
	private void initAttachmentData() {

		// attachmentsStr must be a JSON array of objects; each object's attachmentName and
		// attachmentPath become one row.
		List<Map<String, Object>> attList = StringToList(attachmentsStr);

		for (int i = 0; i < attList.size(); i++) {
			Map<String, Object> map = (Map<String, Object>) attList.get(i);
			Map maps = new HashMap<String, String>();
			maps.put("personName", map.get("attachmentName"));
			
			// Concatenation gives a String whatever type Gson produced for the path, such as a
			// Double for a JSON number.
			String path =  "" + map.get("attachmentPath");
			Log.d("attach", "path:" + path);
			maps.put("fileName", path);
			
			list.add(maps);
		}

		handler.sendEmptyMessage(0);
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String fileName = list.get(position).get("personName");
		String path = list.get(position).get("fileName");
		Util.showDialogProgress(activity, "请稍侯", "附件下载中...");
		
		// The download runs off the main thread, and the display name becomes the local file name.
		DownloadThread thread = new DownloadThread(path, fileName);
		thread.start();
	}

	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Adds to list on the main thread; notifying the adapter is left to the main-thread
			// handler.
			runOnUiThread(new Runnable() {
				public void run() {
					initAttachmentData();
				}
			});
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

	class DownloadThread extends Thread {
		String path = "";
		String name = "";

		public DownloadThread(String path, String name) {
			this.path = path;
			this.name = name;
		}

		public void run() {
			Download download = new Download();
			// Only the last path segment of the display name is kept, so 'docs/a.pdf' is saved as
			// 'a.pdf' in selritia/.
			String localName = new File(String.valueOf(name)).getName();
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + localName;
			int result = download.DownFile(Global.fileRoot + path, "selritia/",
					localName);
			Util.dismissDialogProgress();
			// WarnHandler reads the result codes as: -1 failure, -2 no sdcard, 0 downloaded, 1
			// file already exists.
			wHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; any message just
	 * refreshes the list.
	 */
	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	class WarnHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				// Only code 0 opens the file; code 1 reports the existing file without opening it.
				openFile();
				break;
			case 1:
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	}

	private List<Map<String, Object>> StringToList(String data) {

		List<Map<String, Object>> result = null;

		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the generic type, so Gson returns a list of
		// string-keyed maps.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();

		result = gson.fromJson(data, listType);
		return result;
	}
}
