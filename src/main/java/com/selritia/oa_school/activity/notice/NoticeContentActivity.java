/*
 * Shows one notice fetched by id through NoticeService, lets the user step back and forth through
 * the ids passed in the intent, and downloads and opens its attachments. onCreate reads the id
 * list, initView finds the current position, and initData loads the notice on a worker thread that
 * posts to handler. handler rebuilds the content area and attachment list on the UI thread,
 * choosing a text, web or single-file view by the notice format. Download threads send a result
 * code to WarnHandler, which opens the file named by attachmentName when the code is 0.
 */
package com.selritia.oa_school.activity.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.notice.Notice;
import com.selritia.oa_school.service.notice.NoticeService;
import com.selritia.oa_school.util.CallOtherOpeanFile;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.io.Download;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeContentActivity extends Activity implements
		View.OnClickListener {
	private ListView attList;
	private Notice item;
	public Button last;
	public Button next;
	private ProgressDialog progressDialog;
	private NoticeService noticeService = new NoticeService(this);
	private Activity activity = this;
	private WarnHandler wHandler = new WarnHandler();
	/**
	 * Set by handler from the notice's attachment path string, or for format 2 from its content,
	 * split on ":".
	 */
	private String[] attPaths = null;
	/**
	 * Notice ids as strings, in the order that previous and next step through using the index
	 * where.
	 */
	private ArrayList<String> noticeIds = null;
	/**
	 * Stays -1 until initView finds the opened notice's id in noticeIds.
	 */
	private int where = -1;
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * Each map holds "attName", the last path segment, and "path", the raw path. The adapter reads
	 * this list in place, so handler clears and refills it on every load.
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	private String attPath = "";
	private String attachName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.notice_content);
		// Must be read before initView, which searches it, and before the navigation buttons use
		// it.
		this.noticeIds = this.getIntent().getStringArrayListExtra("notice_ids");
		// initAppContext sets themeResources and pkgName, which initTheme, initPopButton and
		// handler need, so it must run first.
		this.initAppContext();
		this.initView();
		this.initData();
		this.initPopButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initAppContext() {
		// Global.themeResources may be null; initTheme then falls back to this activity's own
		// resources.
		this.themeResources = Global.themeResources;
		this.pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, this.themeResources, this.pkgName);
		topbar.bindData();
		this.initTheme();
	}

	private void initTheme() {
		if (this.themeResources == null) {
			themeResources = getResources();
		}
		View rootView = this.findViewById(R.id.notice_content);
		rootView.setBackgroundDrawable(this.themeResources.getDrawable(
				this.themeResources.getIdentifier("bg", Global.DRAWABLE,
						this.pkgName)));
		((TextView) this.findViewById(R.id.notice_content_title))
				.setTextColor(this.themeResources.getColor(this.themeResources
						.getIdentifier("normal_text_color", Global.COLOR,
								this.pkgName)));
		((TextView) this.findViewById(R.id.notice_content_time))
		.setTextColor(this.themeResources.getColor(this.themeResources
				.getIdentifier("panel_text_color", Global.COLOR,
						this.pkgName)));
		((ImageView) this.findViewById(R.id.notice_content_divider_img))
				.setImageDrawable(this.themeResources.getDrawable(this.themeResources
						.getIdentifier("divider", Global.DRAWABLE,
								this.pkgName)));
	}

	/**
	 * Puts the previous and next buttons in the top bar's right area and hides its back button,
	 * wiring them to the same actions as initPopButton.
	 */
	private void initTopButton() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.zl_topright);
		this.findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.flew_button2, null);
		layout.addView(v);
		last = (Button) v.findViewById(R.id.notice_left_2);
		next = (Button) v.findViewById(R.id.notice_right_2);
		last.setBackgroundDrawable(this.themeResources.getDrawable(
				this.themeResources.getIdentifier("notice_last", Global.DRAWABLE,
						this.pkgName)));
		next.setBackgroundDrawable(this.themeResources.getDrawable(
				this.themeResources.getIdentifier("notice_next", Global.DRAWABLE,
						this.pkgName)));

		last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLastNotice();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openNextNotice();
			}
		});
	}

	private void initPopButton() {
		last = (Button) findViewById(R.id.notice_left);
		next = (Button) findViewById(R.id.notice_right);
		last.setBackgroundDrawable(this.themeResources.getDrawable(
				this.themeResources.getIdentifier("notice_last", Global.DRAWABLE,
						this.pkgName)));
		next.setBackgroundDrawable(this.themeResources.getDrawable(
				this.themeResources.getIdentifier("notice_next", Global.DRAWABLE,
						this.pkgName)));

		last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLastNotice();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openNextNotice();
			}
		});
	}

	private void openNextNotice() {
		// With 5 ids and where at 4 this shows the "no next" toast. Otherwise where is
		// pre-incremented, so position 2 becomes 3 before the lookup.
		if (this.where == (this.noticeIds.size() - 1)) {
			Utils.showToast(this.activity, "没有下一条了");
		} else {
			// id is written on the UI thread before the worker thread starts and reads it.
			this.id = Long.parseLong(this.noticeIds.get(++this.where));
			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					item = noticeService.getNotice(id);
					// The message goes out before the dialog is dismissed, so the view refresh is
					// queued first.
					handler.sendEmptyMessage(0);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
	}

	private void openLastNotice() {
		// Position 0 is the first id, so there is nothing earlier to open.
		if (this.where == 0) {
			Utils.showToast(this.activity, "没有上一条了");
		} else {
			this.id = Long.parseLong(this.noticeIds.get(--this.where));
			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					item = noticeService.getNotice(id);
					handler.sendEmptyMessage(0);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
	}

	private Long id;

	private void initView() {
		Notice notice = (Notice) this.getIntent().getSerializableExtra(
				"notice");
		if (notice != null) {
			id = notice.getNoticeId();
			// Compares text because noticeIds holds strings; an id of 42 becomes "42". If the id
			// occurs more than once, the last match sets where.
			for (int i = 0; i < this.noticeIds.size(); i++) {
			  String idStr = this.noticeIds.get(i) ;
			  if(idStr.equals(""+id)){
				  this.where = i ;
			  }
			}
		}
		
		titleText = (TextView) this.findViewById(R.id.notice_content_title);
		tvTime = (TextView) this.findViewById(R.id.notice_content_time);
		contentLayout = (LinearLayout) this
				.findViewById(R.id.notice_content_content);
		attList = (ListView) this.findViewById(android.R.id.list);
	}

	/**
	 * Called on every load that has a notice, so a fresh adapter over attNames replaces the old
	 * one each time.
	 */
	private void initAttLayout() {
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				attNames, R.layout.attachment_item, new String[] { "attName" },
				new int[] { R.id.att_item_tv_attachment });
		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Both values are saved in fields because DownLoadThread reads them after this
				// handler returns.
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");
				Util.showDialogProgress(activity, "请稍侯", "下载附件中...");
				new DownLoadThread().start();
			}

		});

	}

	/**
	 * Uses the id found by initView; if the intent carried no notice, id is still null here.
	 */
	protected void initData() {
		Util.showDialogProgress(this, "请稍侯", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				item = noticeService.getNotice(id);
				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}

	/**
	 * Downloads the selected attachment into "selritia/" on external storage. attachmentName is
	 * set before the download, so openFile later finds the file at the same path.
	 */
	class DownLoadThread extends Thread {
		@Override
		public void run() {
			Download d = new Download();
			// Set before the download so that openFile, called later from WarnHandler, finds the
			// file at this path.
			attachmentName = Environment.getExternalStorageDirectory()
					+ "/selritia/" + attachName;
			// WarnHandler handles codes 0, -2, -1 and 1; any other code shows no message.
			int result = d.DownFile(Global.fileRoot + attPath, "selritia/",
					attachName);
			if (result == 0) {
				wHandler.sendEmptyMessage(0);
			} else {
				wHandler.sendEmptyMessage(result);
			}
			Util.dismissDialogProgress();
		}
	}

	// 从后台方法中给控件赋值
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Cleared first, so a null item leaves an empty content area and an empty attachment
			// list.
			contentLayout.removeAllViews();
			attNames.clear();
			if (item != null) {
				initAttLayout();
				titleText.setText(item.getNoticeTitle());
				tvTime.setText(item.getNoticeTime());
				if (!"".equals(item.getNoticeAttachmentPath())
						&& item.getNoticeAttachmentPath() != null) {
					// Several attachments share one string separated by ":". For example
					// "a/b/x.doc:a/c/y.pdf" yields the names "x.doc" and "y.pdf".
					attPaths = item.getNoticeAttachmentPath().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i]
								.lastIndexOf("/") + 1);
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", tmp);
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}
				String content = Line.fromServer(item.getNoticeContent());
				LayoutInflater li = getLayoutInflater();
				View view;
				// Format 0 is plain text in a scroll view, 1 is HTML in a WebView and 2 is one
				// file name taken from the content. Any other value leaves the content area empty.
				if (item.getNoticeFormat() == 0) {
					view = li.inflate(R.layout.text1, null);
					textView = (TextView) view.findViewById(R.id.text_content);
					textView.setText(content);
					textView.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR,pkgName)));
					textView.setTextSize(16);
					ScrollView sv = new ScrollView(activity);
					contentLayout.addView(sv);

					sv.addView(textView);

				} else if (item.getNoticeFormat() == 1) {
					view = li.inflate(R.layout.webview, null);
					webView = (WebView) view.findViewById(R.id.wevView_content);
					// On 4.4 and later only the zoom controls are enabled. Older releases also get
					// a transparent background, a scale of 100, narrow-column layout and far zoom.
					if (App.isSDK4_4_More()) {
						webView.getSettings().setBuiltInZoomControls(true);
					} else {
						webView.setBackgroundColor(0); // 设置背景色 // 使用当前透明背景
						webView.setInitialScale(100);

						WebSettings webSettings = webView.getSettings();
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						webSettings.setSupportZoom(true); // 设置是否可缩放
						webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					}

					Utils.showLog("wf", "公告内容" + content);
					// Relative links in the notice HTML resolve against Global.WebServerPath.
					webView.loadDataWithBaseURL(Global.WebServerPath, content,
							"text/html", "UTF-8", "about:blank");

					contentLayout.addView(webView);

				} else if (item.getNoticeFormat() == 2) {
					// "docs\\plan.doc" gives an index just after the backslash, so the label is
					// "plan.doc". With no backslash lastIndexOf returns -1, the index becomes 0
					// and the whole string is kept.
					int index = item.getNoticeContent().lastIndexOf("\\") + 1;
					view = li.inflate(R.layout.office_content_notice, null);
					textView = (TextView) view
							.findViewById(R.id.notice_content_patch);
					contentLayout.addView(view);
					textView.setText(item.getNoticeContent().substring(index));
					// 附件名称、路径
					attPaths = item.getNoticeContent().split(":");
					textView.setOnClickListener(clickListener);
				}
			}
			// Refreshes the list so the rows refilled above are shown.
			if (attList.getAdapter() != null) {
				((SimpleAdapter) attList.getAdapter()).notifyDataSetChanged();
			}
		}

	};
	private TextView titleText;
	private TextView tvTime;
	private LinearLayout contentLayout;
	private TextView textView;
	private WebView webView;
	/**
	 * Downloads the file named in a format 2 notice's content and saves it under the label shown
	 * in textView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Util.showDialogProgress(NoticeContentActivity.this, "请稍侯",
					"数据加载中...");
			new Thread() {
				public void run() {
					Download d = new Download();
					// Must match the name passed to DownFile below, or openFile would look for a
					// different file.
					attachmentName = Environment.getExternalStorageDirectory()
							+ "/selritia/" + textView.getText().toString();
					int result = d.DownFile(
							Global.fileRoot + item.getNoticeContent(),
							"selritia/", textView.getText().toString());
					if (result == 0) {
						wHandler.sendEmptyMessage(0);
					} else {
						wHandler.sendEmptyMessage(result);
					}
					Util.dismissDialogProgress();
				};
			}.start();

		}
	};

	/**
	 * Created during construction on the UI thread, so its toasts and openFile run on that thread.
	 */
	class WarnHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Opens the file at the path the download thread stored in attachmentName before
			// sending this code.
			case 0:// 成功下载
				Toast.makeText(activity, "正在打开，请稍侯...", Toast.LENGTH_LONG)
						.show();
				openFile();
				break;
			case -2:
				Toast.makeText(activity, "没有sdcard,下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, "文件已存在", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private String attachmentName = "";
	/**
	 * Opens the downloaded file in another app; the openFile method below delegates to it.
	 */
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();

	// 打开文件
	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));

	}

	@Override
	public void onClick(View v) {
		int view = v.getId();
		
	}

}
