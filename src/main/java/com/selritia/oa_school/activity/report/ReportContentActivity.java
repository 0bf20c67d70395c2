/*
 * Shows one report and its attachments, and lets the user move to the previous or next report. A
 * report is fetched by id on a background thread, then message 1000 to mHandler fills the title,
 * the receiver, the body (a TextView for plain text, a WebView for HTML) and the attachment list
 * on the main thread. Picking an attachment starts DownLoadThread, which saves the file under the
 * selritia directory of external storage and posts 0 to open it, or an error code. A timer posts
 * 9999 after each resume to build the previous/next popup, which walks the id list from the intent
 * using the index in where.
 */
package com.selritia.oa_school.activity.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.report.Report;
import com.selritia.oa_school.service.report.ReportService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReportContentActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
	private long reportId;
	private String[] attPaths;
	private String attName = null;
	private Report report;
	private TextView title, receiver, content;
	private RelativeLayout contentLayout;
	private GestureDetector gestureDetector;
	private static final int FLEEP_DISTANCE = 120;
	private ReportService service;
	private LinearLayout ll;
	private TextView attachment, download;
	private Activity activity = this;
	private Button last,next;
	private PopupWindow pop;
	private ListView attList;
	/**
	 * Each map holds an "attName" and a "path" entry; the list adapter reads this same list
	 * object, so it is cleared and refilled in place for every loaded report.
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	/**
	 * attPath and attachName are set on the main thread by a list click and read by
	 * DownLoadThread, so they must be set before that thread starts.
	 */
	private String attPath = "";
	private String attachName = "";
	private ReportHandler mHandler;
	private ProgressDialog progressDialog;
	private WebView web_content;
	/**
	 * Full local path of the last downloaded file, written by DownLoadThread before it posts 0 and
	 * read by openFile when the handler gets 0.
	 */
	private String attachmentName = "";
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	private int tag;
	private Timer timer; 
	private ArrayList<String> reportIds = null;
	/**
	 * Position of reportId inside reportIds, used by the previous/next buttons; it stays -1 if the
	 * id is not in the list.
	 */
	private int where = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.report_content);
		// 将activity加到进程里
		ActivityOperate.getAppManager().addActivity(this);
		TopBar topbar = new TopBar(this);
		service = new ReportService(this);
		topbar.bindData();
		// The handler is created on the main thread before initView, because initView calls
		// bindData, whose thread posts 1000 to it.
		mHandler = new ReportHandler();
		initView();
		// The timer must exist before onResume, which schedules the popup task on it.
		timer = new Timer();
		gestureDetector = new GestureDetector(this);
		
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer drops a pending popup task, so no 9999 message reaches a destroyed
		// activity.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The popup is dismissed here because onResume builds a new one each time.
		if (pop != null) {
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A TimerTask runs on the timer thread, so it only sends 9999 and lets mHandler call
		// initPopButton on the main thread about 100 ms later.
		timer.schedule(new initPopupWindow(), 100);
		super.onResume();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.report_title);
		receiver = (TextView) findViewById(R.id.report_receiver);
		content = (TextView) findViewById(R.id.report_content);
		contentLayout = (RelativeLayout) findViewById(R.id.report_content_rl);
		// The WebView comes from its own layout and is added into contentLayout below; it is shown
		// instead of the TextView only for editor-type reports.
		View view = LayoutInflater.from(this).inflate(R.layout.webview, null); 
		web_content = (WebView)view.findViewById(R.id.wevView_content);
		if (App.isSDK4_4_More()) {
			android.webkit.WebSettings webSettings = web_content.getSettings();
			webSettings.setBuiltInZoomControls(true);
		} else {
			// A color of 0 makes the WebView background transparent.
			web_content.setBackgroundColor(0);
			web_content.setInitialScale(100);
			android.webkit.WebSettings webSettings = web_content.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSupportZoom(true);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		contentLayout.addView(view);
		ll = (LinearLayout) findViewById(R.id.report_attachment_down);
		attachment = (TextView) findViewById(R.id.report_attachment);
		download = (TextView) findViewById(R.id.report_attachment_download);
		attachment.setOnClickListener(this);
		download.setOnClickListener(this);
		attList = (ListView) findViewById(android.R.id.list);
		bindData();
	}

	private void initAttLayout() {
		// The adapter binds only the "attName" entry of each map to the item text; the "path"
		// entry is read back on click.
		SimpleAdapter m_Adapter = new SimpleAdapter(
				getApplicationContext(), attNames,
				R.layout.attachment_item, new String[] { "attName" },
				new int[] { R.id.att_item_tv_attachment });

		attList.setAdapter(m_Adapter);
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// position indexes attNames directly, so the path and name come from the same
				// item.
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");
				Util.showDialogProgress(activity, "请稍侯", "下载附件中...");
				new DownLoadThread().start();
			}
		});
	}

    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_attachment:
			// attachName stays empty until an item in the attachment list is picked, and
			// DownLoadThread reads it, so no download starts before that.
			if (!"".equals(attachName)) {
				Util.showDialogProgress(activity, "请稍侯", "下载附件中...");
				new DownLoadThread().start();
			}
			break;
		case R.id.report_attachment_download:
			if (!"".equals(attachName)) {
				Util.showDialogProgress(activity, "请稍侯", "下载附件中...");
				new DownLoadThread().start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads tag, reportId and report_ids from the intent, then loads the report off the main
	 * thread. The index search compares strings, so reportId 42 matches "42". The loop does not
	 * stop early, so if an id appears twice, the last match is kept.
	 */
	private void bindData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			tag = extras.getInt("tag");
			reportId = extras.getLong("reportId");
			reportIds = extras.getStringArrayList("report_ids");
			if(reportIds!=null){
				for(int i=0;i<reportIds.size();i++){
					String idStr = reportIds.get(i);
					if(idStr.equals(reportId+"")){
						where = i;
					}
				}
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					report = service.getReport(reportId);
					// The report is only shown by the handler, since views may not be changed from
					// this thread.
					mHandler.sendEmptyMessage(1000);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
	}

	private void openFile() {
		openFile.openFile(activity,new File(attachmentName));
	}
	
    private void initPopButton(){
    	
    	//创建上一条/下一条按钮弹窗的view
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flew_button,null);
   	 	last = (Button) v.findViewById(R.id.notice_left);
   	 	next = (Button) v.findViewById(R.id.notice_right);
   	 	
   	 	pop = new PopupWindow(v, LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT); 
		// Bottom offset of the popup in pixels; with density 2.0 it is (int)(48.0 * 2.5) = 120.
		int marginButtom = (int) (48.0 * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5)); 

   	 	
	   	pop.setOutsideTouchable(true);
	   	pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, marginButtom);
        
     	//点击打开上一条报告
        last.setOnClickListener(new View.OnClickListener() {  
        	@Override  
        	public void onClick(View v) {  
        		openLastReport();
        	}  
        });
        
       //点击打开下一条报告
        next.setOnClickListener(new View.OnClickListener() {  
       	 @Override  
       	 public void onClick(View v) {  
       		openNextReport();
       	 }  
       });
     	
    } 
    private void openNextReport(){
    	
		// At the last index a toast is shown. Otherwise where is pre-incremented before the
		// lookup, so it always names the report being loaded.
		if(where==reportIds.size()-1){
			Utils.showToast(activity, "没有下一条了");
		}else{
			reportId = Long.parseLong(reportIds.get(++where));
			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					report = service.getReport(reportId);
					mHandler.sendEmptyMessage(1000);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
    }
    private void openLastReport(){
    	// Mirrors openNextReport: index 0 has no earlier report, and otherwise where is
    	// decremented first.
    	if(where==0){
    		Utils.showToast(activity, "没有上一条了");
		}else{
			reportId = Long.parseLong(reportIds.get(--where));
			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					report = service.getReport(reportId);
					mHandler.sendEmptyMessage(1000);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
    	}
    }
	/*
	 * 表示在所触发的MotionEvent事件中触犯的全集down
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/*
	 * 分发事件，手势识别器处理了该事件时将其改为取消
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first; if it reports the event as handled, the
		// event is passed on as a cancel, so child views drop their current gesture.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 用户在触摸屏上迅速移动，并松开的动作。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/*
	 * 长按触摸屏，超过一定时长，就会触发这个事件。
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	/*
	 * 按住并拖动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/*
	 * 手指按下但尚未移动或松开时触发
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/*
	 * 轻击触摸屏后松开
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private class initPopupWindow extends TimerTask {
        public void run() {             
            mHandler.sendEmptyMessage(9999); 
        } 
	}

	/**
	 * Message codes: -1 and -2 are download errors, 0 opens the downloaded file, 1000 shows the
	 * loaded report, and 9999 builds the previous/next popup.
	 */
	protected class ReportHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG).show();
				openFile();
				break;
			case 1000:
				// The attachment row is hidden and the old list is cleared before refilling, so
				// moving between reports does not add to the previous attachments.
				ll.setVisibility(View.GONE);
				attNames.clear();
				if (report != null) {
					// A new adapter over attNames is set for each loaded report.
					initAttLayout();
					title.setText(report.getTitle());
					title.setSelected(true);
					receiver.setText(report.getReceiverName());
					// 0是textarea，1是文本编辑器
					if(report.getType()==0){
						content.setText(report.getContent());
						web_content.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);
					}else{
						content.setVisibility(View.GONE);
						web_content.setVisibility(View.VISIBLE);
						 web_content.loadDataWithBaseURL(null, report.getContent(), "text/html", "utf-8", null);
					}
					Log.i("webString",report.getContent());

					attName = report.getAttachmentName();
					if (attName != null && !("".equals(attName))) {
						// Names and paths are both colon-separated and paired by index, for
						// example "a.doc:b.pdf" with "/f/a:/f/b" gives two items; the path string
						// needs at least as many parts as the name string.
						String[] atts = attName.split(":");
						attPaths = report.getAttachmentPath().split(":");
						for (int i = 0; i < atts.length; i++) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("attName", atts[i]);
							item.put("path", attPaths[i]);
							attNames.add(item);
						}
					}
				}
				// notifyDataSetChanged makes the list show the entries added above.
				if (attList.getAdapter() != null) {
					((SimpleAdapter) attList.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 9999:
				initPopButton();
				break;
			}

		}
	}

	class DownLoadThread extends Thread {
		public void run() {
			Download download = new Download();
			// Only the last path segment is kept, so "dir/a.doc" gives "a.doc".
			String fileName = new File(attachName).getName();
			// Only the last path segment is kept, and "." or "..", which would not name a file,
			// are rejected before the name is used under the selritia directory.
			if (".".equals(fileName) || "..".equals(fileName)) {
				mHandler.sendEmptyMessage(-1);
				Util.dismissDialogProgress();
				return;
			}
			attachmentName = Environment.getExternalStorageDirectory() + "/selritia/" + fileName;
			// A result of 0 becomes message 0, which opens the file; any other result is passed on
			// as the message code, and only -1 and -2 have toasts.
			int result = download.DownFile(Global.fileRoot + attPath,
					"selritia/", fileName);
			if (result == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			// 关闭等待进度条
			Util.dismissDialogProgress();
		}
	}
}
