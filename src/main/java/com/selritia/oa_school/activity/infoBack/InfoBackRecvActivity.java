/*
 * Shows one info-back record and lets the user download and open its attachments. onCreate reads
 * the record id from the intent, shows a progress dialog and starts InfoBackThread, which fetches
 * the record through InfoBackService and posts code 0 or 1 to InfoBackHandler. On 0, bindData
 * fills the text views and the attachment list. Tapping an attachment stores its name and path in
 * fields and starts DownLoadThread, which checks the name, downloads the file and posts 11 or -1.
 * On 11 the handler opens the local path that DownLoadThread left in attachmentName.
 */
package com.selritia.oa_school.activity.infoBack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.datamodel.infoBack.InfobackAttachment;
import com.selritia.oa_school.service.infoBack.InfoBackService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoBackRecvActivity extends Activity {
	
	private Activity activity = this;
	/**
	 * Created along with the activity, so handleMessage runs on that thread and may update views;
	 * the worker threads reach the screen only by posting codes to it.
	 */
	InfoBackHandler handler = new InfoBackHandler();
	InfoBackService infoBackService = new InfoBackService(activity);
	private TextView tv_topic, tv_content, tv_sender, tv_sendDate; // 主题 内容 信息回复人 信息回复时间
	InfoBack infoBack;
	long backinfo_id;
	int type;
	List<Map<String, String>> list = null;
	ListView attLV;
	LinearLayout attLayout;
	/**
	 * attachmentName is the full local path set by DownLoadThread and read by openFile; attachName
	 * and attPath are the tapped row's name and download source.
	 */
	private String attachmentName = "";
	private String attachName = "";
	private String attPath = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback_recv);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		initViews();
		initData();
	}
	
	/**
	 * 获取控件
	 */
	public void initViews() {
		tv_topic = (TextView) findViewById(R.id.tv_infoback_topic);
		tv_content = (TextView) findViewById(R.id.tv_infoback_content);
		tv_sender = (TextView) findViewById(R.id.tv_infoback_sender);
		tv_sendDate = (TextView) findViewById(R.id.tv_infoback_sendDate);
		
		attLayout = (LinearLayout) findViewById(R.id.infoback_att_layout);
		attLV = (ListView) findViewById(android.R.id.list);
		
		// getExtras() is used without a null check, so the activity must be started with these
		// extras; getLong and getInt give 0 for a missing key.
		Bundle bundle = activity.getIntent().getExtras();
		backinfo_id = bundle.getLong("infoback_id");
		type = bundle.getInt("infoback_type");
		if (type == 0) {
		
		}
	}
	
	/**
	 * 查询信息回复查询详情
	 */
	public void initData() {
		// 显示等待对话框...
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		// 获取详情信息
		new InfoBackThread().start();
	}
	
	private void bindData() {
		tv_topic.setText(infoBack.getTopic());
		tv_content.setText(infoBack.getContent());
		tv_sender.setText(infoBack.getSenderName());
		tv_sendDate.setText(infoBack.getSendTime());
		// Each attachment becomes a map with keys "name" and "attPath", added in getAttachments
		// order, so a list position leads straight back to its attachment; only "name" is bound to
		// the row view.
		list = new ArrayList<Map<String, String>>();
		List<InfobackAttachment> atts = infoBack.getAttachments();
		for (int i = 0; i < atts.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", atts.get(i).getAttName());
			item.put("attPath", atts.get(i).getAttPaht());
			list.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.attachment_item, new String[] { "name" },
				new int[] { R.id.att_item_tv_attachment });
		attLV.setAdapter(adapter);
		
		// 设置附件点击事件
		attLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Copied into fields because DownLoadThread takes no arguments and reads the
				// tapped row from there.
				attachName = list.get(position).get("name");
				attPath = list.get(position).get("attPath");
				Util.showDialogProgress(activity, "请稍侯", "附件下载中...");
				new DownLoadThread().start();
			}
		});
		
	}
	
	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
	 * Appending the separator stops a sibling such as "selritiaX" from passing as inside
	 * "selritia". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	class DownLoadThread extends Thread {
		
		@Override
		public void run() {
			// 下载附件
			
			File downloadDir = new File(Environment.getExternalStorageDirectory(), "selritia");
			// A name that resolves outside the folder is refused with code -1 before any download,
			// e.g. "../x.pdf" resolves to the storage root itself; a null name is refused too.
			if (attachName == null || !isInsideFolder(downloadDir, new File(downloadDir, attachName))) {
				handler.sendEmptyMessage(-1);
				Util.dismissDialogProgress();
				return;
			}
			Download download = new Download();
			// Built from the same folder and name passed to DownFile, so openFile opens the file
			// just written.
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + attachName;
			int result = download.DownFile(attPath, "selritia/", attachName);
			// A DownFile result of 0 is taken as success and sends 11, which opens the file; any
			// other value sends -1.
			if (result == 0) {
				handler.sendEmptyMessage(11);
			} else {
				handler.sendEmptyMessage(-1);
			}
			Util.dismissDialogProgress();
			
		}
	}
	
	class InfoBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 come from InfoBackThread, 11 and -1 from DownLoadThread.
			switch (msg.what) {
			case 0:
				bindData();
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			case 11:
				Utils.showToast(activity, "下载成功，正在打开，请稍候...");
				openFile();
				break;
			case -1:
				Utils.showToast(activity, "下载失败");
				break;
			default:
				break;
			}
		}
		
	}
	
	class InfoBackThread extends Thread {
		
		@Override
		public void run() {
			// Prepares a Looper on this worker thread; it is quit before Looper.loop below, so run()
			// returns after posting the result.
			Looper.prepare();
			// infoBack is assigned before message 0 is sent, so bindData sees the loaded record; a
			// null result takes the error branch.
			infoBack = infoBackService.getInfoBack(backinfo_id);
			if (infoBack != null) {
				handler.sendEmptyMessage(0);
				// 关闭等待对话框
				Util.dismissDialogProgress();
			} else {
				// 数据加载失败
				handler.sendEmptyMessage(1);
				// 关闭等待进度框
				Util.dismissDialogProgress();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
}
