/*
 * Shows one mail that MailService loads by id. The body appears as plain text, as HTML in a
 * WebView, or as a single attachment entry, depending on its content type, and the attachments
 * listed can be downloaded and opened. onCreate reads the intent extras and picks the Sichuan
 * layout (reply, forward and delete buttons plus top prev/next buttons) or the other layout (a
 * prev/next popup shown 400 ms later). It then loads the mail on a worker thread and posts to
 * updateHandler to render it. Prev/next walk two parallel id lists through the index where. A
 * second tab, open only to the sender, lists each receiver's read state and lets the sender urge
 * unread receivers; worker threads report back through WarnHandler message codes.
 */
package com.selritia.oa_school.activity.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.service.mail.MailService;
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
import java.util.Timer;
import java.util.TimerTask;

public class MailDetailActivity extends Activity implements OnClickListener, OnGestureListener {

	/**
	 * Log tag used when DownLoadThread logs the attachment path.
	 */
	private final String tag = "mail";
	private Activity activity = this;
	/**
	 * Id of the mail on screen. initData sets it from app.mailItem, prev/next replace it, and the
	 * delete button removes the mail with this id.
	 */
	private long id;
	private TextView topic, send_date;
	private TextView textView;
	private TextView tv_sender, tv_attachment;
	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Written by worker threads and read by updateHandler on the main thread; while it is null an
	 * update only clears the content and attachment list.
	 */
	private Mail item = null;
	private MailService service = new MailService(this);
	private WarnHandler mHandler = new WarnHandler();
	private ListView attList;
	private App app;
	/**
	 * Comes from the intent extra "flag". A value of 1 shows the sender name, and any other value
	 * shows the receiver list.
	 */
	private int flag = -1;
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * Read from the intent only in the Sichuan layout; when true the top prev/next buttons are not
	 * added.
	 */
	private boolean backlog = false;
	/**
	 * Mail key for the receiver-detail query. Prev/next update it together with id, taking it from
	 * id4receiveDetail at the same index.
	 */
	private long id4receiveDetailId = -1;
	/**
	 * A value of 0 hides both tab radio buttons, so only the content view can be seen.
	 */
	private int whereComeWith = -1;
	/**
	 * Page passed to the receiver-detail query. The receiver tab fetches only while this is 1, and
	 * initReaciverInfoList sets it back to 1.
	 */
	private int pageNum = 1;
	/**
	 * Last receiver-detail result. bandData reads its count, name-detail and "userPageData" keys.
	 */
	private HashMap<String, Object> hashMap = null;
	/**
	 * Each element is a HashMap row copied from pageData by bandData; ListAdapter reads
	 * receiverName, state, readedTime, isUrge and userMailId from it.
	 */
	private ArrayList pageList = new ArrayList<Object>();// 已告诉发信人的数据信息
	/**
	 * Horizontal distance in pixels that onFling compares against.
	 */
	private static final int FLEEP_DISTANCE = 120;
	/**
	 * Each map holds "attName", the text shown, and "path", the server path to download. It backs
	 * the SimpleAdapter that initLayout builds and is cleared on every update.
	 */
	List<Map<String, String>> attNames = new ArrayList<Map<String, String>>();
	private StringBuffer attName;
	/**
	 * Split on ':' from the attachment path string, or from the content when the content type is
	 * 2.
	 */
	private String[] attPaths;
	/**
	 * attPath and attachName are set by the attachment click just before DownLoadThread starts,
	 * and that thread reads them.
	 */
	private String attPath = "";
	private String attachName = "";
	private Button last, next;// 上一封下一封邮件
	/**
	 * Created during construction on the main thread, so handleMessage can touch views. The
	 * message content is ignored and the whole mail view is rebuilt from item.
	 */
	protected Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both are cleared first because prev/next reuse this handler; without this the old
			// body view and old attachments would pile up.
			contentLayout.removeAllViews();
			attNames.clear();
			if (item != null) {
				topic.setText(item.getTitle().trim());
				// initLayout sets a new adapter over attNames while it is still empty; the entries
				// added below appear once the adapter is notified at the end.
				initLayout();
				if (flag == 1) {// 发送
					tv_sender.setText(item.getSenderName().trim());
				} else {// 收件角色
					tv_sender.setText(item.getReceiverList().trim());
				}

				// Example: "up\a.doc:up\b.pdf" splits into two paths, and the text after the last
				// backslash gives the names a.doc and b.pdf.
				if (item.getAttachmentPath() != null && !"".equals(item.getAttachmentPath())) {
					attPaths = item.getAttachmentPath().split(":");
					for (int i = 0; i < attPaths.length; i++) {
						String tmp = attPaths[i].substring(attPaths[i].lastIndexOf("\\") + 1);
						Map<String, String> att = new HashMap<String, String>();
						att.put("attName", tmp);
						att.put("path", attPaths[i]);
						attNames.add(att);
					}
				}

				send_date.setText(item.getSendTime().trim());
				String content = Line.fromServer(item.getContent());
				LayoutInflater li = getLayoutInflater();
				// Content type 0 is plain text, shown in a TextView wrapped in a new ScrollView.
				if (item.getContentType() == 0) {
					View view = li.inflate(R.layout.text, null);
					textView = (TextView) view.findViewById(R.id.text_content);
					textView.setText(content);
					ScrollView sv = new ScrollView(activity);
					sv.addView(textView);
					contentLayout.addView(sv);
				} else if (item.getContentType() == 1) {// html内容
					View view = li.inflate(R.layout.webview, null);
					webView = ((WebView) view.findViewById(R.id.wevView_content));
					// Newer SDKs only get zoom controls. Older ones also get a transparent
					// background, narrow columns, far zoom, normal text size and a fixed user
					// agent string.
					if (App.isSDK4_4_More()) {
						WebSettings webSettings = webView.getSettings();
						webSettings.setBuiltInZoomControls(true);
					} else {
						webView.setBackgroundColor(0);
						WebSettings webSettings = webView.getSettings();
						webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
						webSettings.setSupportZoom(true);
						webSettings.setDefaultZoom(ZoomDensity.FAR);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setTextSize(WebSettings.TextSize.NORMAL);
						webSettings.setUserAgentString("0");
					}
					// Global.WebServerPath is the base URL, so relative links and images in the
					// HTML resolve against the server; about:blank is the history URL.
					webView.loadDataWithBaseURL(Global.WebServerPath, content, "text/html", "UTF-8", "about:blank");
					contentLayout.addView(webView);
				} else if (item.getContentType() == 2) {
					// The file name is the part after the last '/'. attName is a StringBuffer
					// created once in onCreate, so this appends to whatever it already holds.
					// The name is shown as the attachment list's entry for the content path.
					int index = item.getContent().lastIndexOf("/") + 1;
					attName.append(item.getContent().substring(index));

					Map<String, String> att = new HashMap<String, String>();
					att.put("attName", item.getContent().substring(index));
					att.put("path", item.getContent());
					attNames.add(att);
					// attPaths is kept consistent with the single entry built from the content.
					attPaths = item.getContent().split(":");
				}
			}
			// After a non-null item this is the adapter initLayout just set. Notifying it makes
			// the list draw the entries added above.
			if (attList.getAdapter() != null) {
				((SimpleAdapter) attList.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this comes before
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		app = (App) getApplication();
		attName = new StringBuffer();
		Intent intent = getIntent();
		// The district decides the layout; the other init methods check the same string to pick
		// matching view ids.
		if (Global.districtName.equals("四川")) {
			setContentView(R.layout.mail_detail);
			backlog = intent.getBooleanExtra("backlog", false);
		} else {
			setContentView(R.layout.mail_item_view);
		}
		System.out.println("--------------------MailDetailActivity--------------------");
		// mail_ids and id4receiveDetail are parallel lists, and where indexes both.
		mailIds = intent.getStringArrayListExtra("mail_ids");
		id4receiveDetail = intent.getStringArrayListExtra("id4receiveDetail");
		flag = intent.getIntExtra("flag", -1);
		whereComeWith = intent.getIntExtra("whereComeWith", -1);
		// Views such as contentLayout and attList are looked up here and must exist before
		// initData posts the first update.
		initAppContext();
		// This must be set before any receiver-detail request, because getReceiveDetail reads it.
		// MailReceiveDetailTab passes it as a long, the lists (Sichuan path) as a String.
		id4receiveDetailId = Long.parseLong(String.valueOf(intent.getExtras().get("id4receiveDetailId")));
		// Needs app.mailItem, which the launching screen sets.
		initData();
		// This activity is its own gesture listener; dispatchTouchEvent feeds every touch to this
		// detector.
		gestureDetector = new GestureDetector(this);

		OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		// Adds the shared bottom_tools bar into the layout's bottom container.
		initBottomTools();
	};

	private Timer timer = null;

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops the popup task if it has not fired yet, so it cannot post
		// after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The popup window is anchored to this activity's window, so it is closed whenever the
		// activity pauses.
		if (pop != null) {
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the top bar for the district, then sets up prev/next (top buttons now, or a popup
	 * after 400 ms), and finally the themed views.
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// 判断是否是四川邮件
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
			// 判断是否为待办
			if (!backlog) {
				initTopButton();
			}
		} else {
			topbar.bindData();

			timer = new Timer();
			// Timer runs on its own thread, so the task only posts 9999 and WarnHandler shows the
			// popup on the main thread. The delay gives contentLayout time to be attached before
			// the popup is anchored to it.
			timer.schedule(new initPopupWindow(), 400);
		}

		initTheme();
	}

	private void initTheme() {
		topic = (TextView) findViewById(R.id.TextView_mail_topic);
		send_date = (TextView) findViewById(R.id.TextView_mail_sendDate);
		tv_sender = (TextView) findViewById(R.id.mail_recv_sender_name);
		contentLayout = (LinearLayout) findViewById(R.id.mail_recv_content);

		// Theme resources belong to another package and are looked up by name through
		// getIdentifier with pkgName; without a theme the layout's own look stays.
		if (themeResources != null) {
			findViewById(R.id.mail_detail).setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
			((ImageView) findViewById(R.id.divider_img)).setImageDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("divider", Global.DRAWABLE, pkgName)));

			topic.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR,
					pkgName)));
			tv_sender.setTextColor(themeResources.getColor(themeResources.getIdentifier("light_blue", Global.COLOR,
					pkgName)));
			send_date.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color",
					Global.COLOR, pkgName)));
		}
		if (Global.districtName.equals("四川")) {
			initBottomButton();
		}
		initView();
	}

	/**
	 * Wires the reply, forward and delete buttons to onClick and gives them themed top icons and
	 * backgrounds.
	 */
	private void initBottomButton() {
		Button replyBt = (Button) findViewById(R.id.mail_detail_reply);
		Button transpandBt = (Button) findViewById(R.id.mail_detail_transpand);
		Button deleteBt = (Button) findViewById(R.id.mail_detail_delete);
		replyBt.setOnClickListener(this);
		transpandBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		Drawable topDrawable = themeResources.getDrawable(themeResources.getIdentifier("mail_content_reply",
				Global.DRAWABLE, pkgName));
		Drawable topDrawable2 = themeResources.getDrawable(themeResources.getIdentifier("mail_content_transpond",
				Global.DRAWABLE, pkgName));
		Drawable topDrawable3 = themeResources
				.getDrawable(themeResources.getIdentifier("delete", Global.DRAWABLE, pkgName));
		// setCompoundDrawables draws nothing without bounds. All three icons are sized to the
		// forward icon's minimum size so the buttons line up.
		topDrawable.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
		topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
		topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight());
		replyBt.setCompoundDrawables(null, topDrawable, null, null);
		transpandBt.setCompoundDrawables(null, topDrawable2, null, null);
		deleteBt.setCompoundDrawables(null, topDrawable3, null, null);
		replyBt.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",
				Global.DRAWABLE, pkgName)));
		transpandBt.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",
				Global.DRAWABLE, pkgName)));
		deleteBt.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",
				Global.DRAWABLE, pkgName)));

	}

	private void initTopButton() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.zl_topright);
		// The back button is hidden and the flew_button2 prev/next pair is added to the top-right
		// container.
		findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flew_button2, null);
		layout.addView(v);
		last = (Button) v.findViewById(R.id.notice_left_2);
		next = (Button) v.findViewById(R.id.notice_right_2);
		if (themeResources != null) {
			last.setBackgroundDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("notice_last", Global.DRAWABLE, pkgName)));
			next.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("notice_next",
					Global.DRAWABLE, pkgName)));
		}
		last.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clearing the receiver data before moving makes the receiver tab fetch page 1
				// again for the new mail.
				initReaciverInfoList();
				openLastMail();
			}
		});
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				initReaciverInfoList();
				openNextMail();
			}
		});
	}

	private RadioButton contentDetailRb, receiveDetailRb;
	private LinearLayout contentDetailLayout, receiveDetailLayout;
	protected ListView lv;
	protected ListAdapter adapter;

	/**
	 * Sets up the two tabs: content detail and receiver detail. The receiver list adapter is
	 * attached here, once.
	 */
	private void initContentView() {
		contentDetailRb = (RadioButton) findViewById(R.id.mail_content_detail);
		receiveDetailRb = (RadioButton) findViewById(R.id.mail_receive_detail);
		if (whereComeWith == 0) {
			contentDetailRb.setVisibility(View.GONE);
			receiveDetailRb.setVisibility(View.GONE);
		} else {
			contentDetailRb.setVisibility(View.VISIBLE);
			receiveDetailRb.setVisibility(View.VISIBLE);
		}
		contentDetailLayout = (LinearLayout) findViewById(R.id.content_view_one);
		receiveDetailLayout = (LinearLayout) findViewById(R.id.content_view_two);
		lv = (ListView) findViewById(R.id.list_view_2);
		adapter = new ListAdapter();
		lv.setAdapter(adapter);

		contentDetailRb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				contentDetailRb.setChecked(true);
				receiveDetailRb.setChecked(false);
				contentDetailLayout.setVisibility(View.VISIBLE);
				receiveDetailLayout.setVisibility(View.GONE);
				// The popup is missing in the Sichuan layout and for its first 400 ms elsewhere.
				if (popView != null) {
					popView.setVisibility(View.VISIBLE);
				}
			}
		});
		receiveDetailRb.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				contentDetailRb.setChecked(false);
				receiveDetailRb.setChecked(true);
				contentDetailLayout.setVisibility(View.GONE);
				receiveDetailLayout.setVisibility(View.VISIBLE);
				if (popView != null) {
					popView.setVisibility(View.INVISIBLE);
				}
				// Only the sender may see the receiver detail. For anyone else the click is undone
				// by switching back to the content tab and showing a toast.
				if (app.mailItem.getSenderName().equals(UserInfo.userName)) {// 判断该邮件是否是此账号发送，看其发送者是否是用户，是则可查告诉发信人，否则不可查
					// Existing rows are dropped before the fetch so a repeated tab click does not
					// show stale rows.
					if (pageNum == 1) {
						pageData.getList().clear();
						pageList.clear();
						getReceiveDetail();
					}
				} else {
					contentDetailRb.setChecked(true);
					receiveDetailRb.setChecked(false);
					contentDetailLayout.setVisibility(View.VISIBLE);
					receiveDetailLayout.setVisibility(View.GONE);
					if (popView != null) {
						popView.setVisibility(View.VISIBLE);
					}
					Utils.showToast(activity, "您不是此邮件发送者,所以无权限查看");
				}
			}
		});
	}

	/**
	 * Resets the receiver paging: empties both lists and returns to page 1.
	 */
	private void initReaciverInfoList() {
		pageData.getList().clear();
		pageList.clear();
		pageNum = 1;
	}

	/**
	 * Runs the receiver-detail query on a worker thread and stores it in hashMap before posting
	 * 1022, so bandData on the main thread reads the finished result.
	 */
	private void getReceiveDetail() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new Thread() {
			@Override
			public void run() {
				hashMap = service.getReceiverDtail(100, pageNum, id4receiveDetailId, 1023);
				mHandler.sendEmptyMessage(1022);
				Util.dismissDialogProgress();
			};
		}.start();
	}

	/**
	 * Holds the four text views of one receiver row so recycled rows skip findViewById.
	 */
	protected static class ViewHolder {

		public TextView tvName;
		public TextView tvState;
		public TextView tvTime;
		public TextView tvUrge;
	}

	/**
	 * Starts empty; bandData replaces it with the server's page and copies its list into pageList.
	 */
	protected PageData pageData = new PageData();

	// 收信与读信的状态
	// 未阅读 0
	// 部分阅读 1
	// 已阅读 2
	// 已回复 4
	// 已转发 8
	// 回复并转发 16
	// 已经删除 32
	class ListAdapter extends BaseAdapter {

		/**
		 * The row count follows pageList, not pageData, so rows change only after bandData copies
		 * them and notifies.
		 */
		public int getCount() {
			return pageList.size();
		}

		/**
		 * Returns the position itself rather than the row map; getView reads rows from pageList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through ViewHolder when one is passed in, then fills the name, state
		 * label, read time and urge link from the row map.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.mail_receive_detail_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvState = (TextView) convertView.findViewById(R.id.state);
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
				holder.tvUrge = (TextView) convertView.findViewById(R.id.urge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = (HashMap<String, Object>) pageList.get(position);
			holder.tvName.setText(map.get("receiverName").toString());
			holder.tvState.setText(getState(map.get("state").toString()));
			holder.tvTime.setText(map.get("readedTime").toString());
			// Concatenating with "" turns a missing value into "null", which parses as false, so
			// such a row shows the urge link.
			boolean isUrge = Boolean.parseBoolean("" + map.get("isUrge"));
			if (isUrge) {
				holder.tvUrge.setTextColor(getResources().getColor(R.color.panel_text_color));
				holder.tvUrge.setText("已催看");
				// A recycled row may still carry an unurged row's listener.
				holder.tvUrge.setOnClickListener(null);
			} else {
				holder.tvUrge.setTextColor(0xffff0000);
				holder.tvUrge.setText("催看");
				holder.tvUrge.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Util.showDialog(MailDetailActivity.this, "确定要催一催么", "提示", new Runnable() {

							public void run() {
								// The worker thread and server call are left to WarnHandler case
								// 1021; the message carries this row's userMailId as its obj.
								mHandler.sendMessage(mHandler.obtainMessage(1021,
										String.valueOf(map.get("userMailId"))));
								Util.dismissDialogProgress();
							}
						}, null);
					}
				});
			}
			return convertView;
		}

		/**
		 * Maps the server state code to its label; an unlisted code such as "3" yields an empty
		 * string.
		 */
		private String getState(String Text) {
			String state = "";
			if (Text.equals("0")) {
				state = "未阅读";
			} else if (Text.equals("1")) {
				state = "部分阅读";

			} else if (Text.equals("2")) {
				state = "已阅读";

			} else if (Text.equals("4")) {
				state = "已回复";

			} else if (Text.equals("8")) {
				state = "已转发";
			} else if (Text.equals("16")) {
				state = "回复并转发";
			} else if (Text.equals("32")) {
				state = "已删除";
			}
			return state;
		}
	}

	/**
	 * Fills the read and unread counts and names from hashMap, then refreshes the rows. A null
	 * hashMap leaves every view as it was.
	 */
	private void bandData() {
		TextView tvReadedCount = (TextView) findViewById(R.id.readed_count_text);
		TextView tvReadedName = (TextView) findViewById(R.id.readed_name_text);
		TextView tvUnReadCount = (TextView) findViewById(R.id.unread_count_text);
		TextView tvUnReadName = (TextView) findViewById(R.id.unread_name_text);
		if (hashMap != null) {
			String readedCountStr = "已阅读（" + hashMap.get("readedUserCount").toString() + "人）：";
			String unReadCountStr = "未阅读（" + hashMap.get("unreadUserCount").toString() + "人）：";
			tvReadedCount.setText(readedCountStr);
			tvReadedName.setText(hashMap.get("readedUserDetail").toString());
			tvUnReadCount.setText(unReadCountStr);
			tvUnReadName.setText(hashMap.get("unreadUserDeatil").toString());
			// When the result has no "userPageData", pageList keeps its rows and the adapter is
			// still notified.
			pageData = (PageData) hashMap.get("userPageData");
			if (pageData != null) {
				pageList.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					pageList.add(pageData.getList().get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets up the tabs, then finds attList, which initLayout and updateHandler both need.
	 */
	private void initView() {
		initContentView();
		attList = (ListView) findViewById(android.R.id.list);

	}

	/*
	 * 初始化附件列表
	 */
	private void initLayout() {
		// Picks the attachment row layout for the district and sets a new adapter over attNames on
		// every update.
		SimpleAdapter adapter;
		if (Global.districtName.equals("四川")) {
			adapter = new SimpleAdapter(getApplicationContext(), attNames, R.layout.attachment_item2,
					new String[] { "attName" }, new int[] { R.id.document_item_tv_attachment_2 });
		} else {
			adapter = new SimpleAdapter(getApplicationContext(), attNames, R.layout.attachment_item,
					new String[] { "attName" }, new int[] { R.id.att_item_tv_attachment });
		}

		attList.setAdapter(adapter);
		attList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// The chosen path and name are stored in fields before the thread starts, because
				// DownLoadThread reads them from there.
				attPath = attNames.get(position).get("path");
				attachName = attNames.get(position).get("attName");

				Util.showDialogProgress(activity, "请稍侯", "下载附件中...");
				new DownLoadThread().start();
			}
		});
	}

	/**
	 * 初始化传进来的数据
	 */
	private void initData() {
		// Starts from the mail the launching screen put in app.mailItem. Its id is also looked up
		// in mailIds to set where.
		Mail mail = app.mailItem;
		id = mail.getMailId();

		if (mailIds != null) {
			for (int i = 0; i < mailIds.size(); i++) {
				String idStr = mailIds.get(i);
				// Ids are compared as strings: id 57 matches the entry "57". If nothing matches,
				// where stays -1.
				if (idStr.equals("" + id)) {
					where = i;
				}
			}
		}

		Util.showDialogProgress(activity, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading_data));
		// service.get blocks, so it runs on a thread and hands the result to the main thread
		// through updateHandler.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				item = service.get(id);
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Reply and forward both open MailWriteActivity with app.mailItem; only the flag extra
		// tells them apart.
		case R.id.mail_detail_reply:
			Intent intent = new Intent();
			intent.setClass(activity, MailWriteActivity.class);
			intent.putExtra("flag", Global.MAIL_REPLY);
			intent.putExtra("mail", app.mailItem);
			startActivity(intent);
			break;
		case R.id.mail_detail_transpand:
			Intent intent2 = new Intent();
			intent2.setClass(activity, MailWriteActivity.class);
			intent2.putExtra("flag", Global.MAIL_TRANSPOND);
			intent2.putExtra("mail", app.mailItem);
			startActivity(intent2);
			break;
		case R.id.mail_detail_delete:

			// The delete runs on a worker thread, and the screen closes whatever the result.
			new Thread() {
				public void run() {
					service.delete(id);
				}
			}.start();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a downloaded file by handing it to CallOtherOpeanFile.
	 */
	CallOtherOpeanFile openFile = new CallOtherOpeanFile();
	/**
	 * Full local path of the last downloaded attachment; DownLoadThread sets it and openFile reads
	 * it.
	 */
	private String attachmentName = "";
	private LinearLayout contentLayout;
	/**
	 * Prev/next popup, created only on the non-Sichuan path by initPopButton; onPause closes it.
	 */
	private PopupWindow pop = null;
	private View popView;
	/**
	 * Null when the intent has no "mail_ids" extra; in that case where stays -1.
	 */
	private ArrayList<String> mailIds = null;
	private ArrayList<String> id4receiveDetail = null;
	/**
	 * Index of the shown mail in mailIds and id4receiveDetail.
	 */
	private int where = -1;

	/**
	 * Downloads attPath from Global.fileRoot to selritia/attachName on a worker thread and passes
	 * the result to WarnHandler.
	 */
	class DownLoadThread extends Thread {

		public void run() {
			Download download = new Download();
			// The file is saved as selritia/<name> under external storage. openFile later opens
			// this same path.
			attachmentName = Environment.getExternalStorageDirectory() + "/" + "selritia/" + attachName;

			Utils.showLog(tag, "附件路径:" + Global.fileRoot + attPath);
			// The result becomes the message code: 0 opens the file, -1 and -2 show failure
			// toasts, and any other code reaches the default case.
			int result = download.DownFile(Global.fileRoot + attPath, "selritia/", attachName);
			if (result == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(result);
			}
			Util.dismissDialogProgress();
		}
	}

	/**
	 * Runs on the main thread and handles download results (0, -1, -2), the receiver-detail
	 * refresh (1022), urge requests (1021) and the popup timer (9999).
	 */
	class WarnHandler extends Handler {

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
			case 1022:// 收件详情
				bandData();
				break;
			case 1021:// 催一催
				// Appending "" turns the obj string into a plain String copy for the inner thread.
				final String userMailId = msg.obj + "";
				Util.showDialogProgress(activity, "请稍侯", "数据操作中...");
				// The urge call runs on a worker thread. On success the receiver list is reloaded.
				new Thread() {
					public void run() {
						final boolean opResult = service.mailUrge(userMailId);
						// The reload shows a progress dialog and the toast needs a Looper, so both
						// are moved back to the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (opResult) {
									getReceiveDetail();
								} else {
									Utils.showToast(activity, "操作失败,请重试");
								}
							}
						});
					}
				}.start();
				break;
			case 9999:
				initPopButton();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the file at attachmentName, which is the path DownLoadThread saved to.
	 */
	private void openFile() {
		openFile.openFile(activity, new File(attachmentName));
	}

	protected LinearLayout linearLayout;
	protected Button goToFirstBt;
	protected TextView bottomToolsTv;
	protected RelativeLayout relativeLayout = null;

	/**
	 * 底部工具栏
	 */
	private void initBottomTools() {
		// The bar's button and text view are kept in fields; nothing else in this activity wires
		// them.
		linearLayout = (LinearLayout) findViewById(R.id.workflow_bottom_tools_pending_list);
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_tools, null);
		relativeLayout = (RelativeLayout) v.findViewById(R.id.bottom_tools_rel);
		goToFirstBt = (Button) v.findViewById(R.id.bottom_tools_bt);
		bottomToolsTv = (TextView) v.findViewById(R.id.bottom_tools_text);
		linearLayout.addView(v);
	}

	/**
	 * Fires once, 400 ms after initAppContext schedules it, and only posts 9999 so the popup is
	 * built on the main thread.
	 */
	private class initPopupWindow extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(9999);
		}
	}

	/**
	 * Builds the full-width prev/next popup, shows it near the bottom of contentLayout, and points
	 * last and next at its buttons.
	 */
	private void initPopButton() {
		popView = LayoutInflater.from(this).inflate(R.layout.flew_button, null);
		last = (Button) popView.findViewById(R.id.notice_left);
		next = (Button) popView.findViewById(R.id.notice_right);
		// popWindow 充满width
		pop = new PopupWindow(popView, -1, -2);
		pop.setOutsideTouchable(true);
		int tmpDis = 48;
		// 48 is scaled by density plus 0.5. At density 2.0 the offset is 48 × 2.5 = 120 px above
		// the bottom; at 1.5 it is 96 px.
		int height = (int) (tmpDis * (getApplicationContext().getResources().getDisplayMetrics().density + 0.5));
		pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, height);
		last.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				openLastMail();
			}
		});
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				openNextMail();
			}
		});
	}

	/**
	 * Moves to the following entry unless where is the last index; the shown mail, receiver key
	 * and shared app.mailItem all move together.
	 */
	private void openNextMail() {
		if (where == mailIds.size() - 1) {
			Utils.showToast(activity, "没有下一条了");
		} else {
			where += 1;
			id = Long.parseLong(mailIds.get(where));
			id4receiveDetailId = Long.parseLong(id4receiveDetail.get(where));

			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {

				public void run() {
					app.mailItem = service.get(id);
					// The fetched mail's id is set to the requested id, so reply, forward and the
					// sender check use this mail.
					app.mailItem.setMailId(id);
					item = app.mailItem;
					updateHandler.sendEmptyMessage(0);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
	}

	/**
	 * Same as openNextMail, moving one step back; index 0 shows a toast instead.
	 */
	private void openLastMail() {
		if (where == 0) {
			Utils.showToast(activity, "没有上一条了");
		} else {
			where -= 1;
			id = Long.parseLong(mailIds.get(where));
			id4receiveDetailId = Long.parseLong(id4receiveDetail.get(where));
			Util.showDialogProgress(this, "请稍侯", "数据加载中...");
			Thread thread = new Thread(new Runnable() {

				public void run() {
					app.mailItem = service.get(id);
					app.mailItem.setMailId(id);
					item = app.mailItem;
					updateHandler.sendEmptyMessage(0);
					Util.dismissDialogProgress();
				}
			});
			thread.start();
		}
	}

	/*******************************************************************************************************
	 * 左右滑动手势
	 */
	private GestureDetector gestureDetector;

	/**
	 * Every touch goes to the gesture detector first. When the detector reports it handled the
	 * event, the event is turned into a cancel before views see it.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((e1.getX() - e2.getX() > FLEEP_DISTANCE) && (e1.getX() - e2.getX() < -FLEEP_DISTANCE)) {

		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
}
