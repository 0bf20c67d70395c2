/*
 * Lists official documents for forwarding, with pending and handled tabs, send and receive type
 * buttons, and a flow-state spinner that only appears on the handled tab. Every control resets
 * pageNum to 1, clears the shared pageData and calls initData. UpdateThread then queries
 * YdDocumentService with the current listType, docState and docType, merges the page into
 * pageData, fills list and signals handler with message 0. ListAdapter renders rows straight from
 * pageData, and tapping a row opens YdDocNoDealTabActivity with the document id, list type and
 * document type.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.service.yangdongdocument.YdDocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阳东公文-公文转发控制器
 */
public class YdDocumentTranspondActivity extends BaseActivity implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private YdDocumentService service;
	private RadioGroup mRadioGroup;
	private RadioButton btn_fawen, btn_shouwen;
	private Spinner sp_docState;
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * docType 2 is 发文 and 1 is 收文, as set by the two type buttons; listType 0 is the pending tab
	 * and 1 the handled tab.
	 */
	private int docType = 2, listType = 0;
	private long docId = 0;
	private LinearLayout ll_docState;
	/**
	 * Holds the two list-type buttons, which share this activity's onClick.
	 */
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * 0 queries all flow states; the spinner sets 1 for in progress and 2 for finished.
	 */
	private int docState = 0;
	/**
	 * Entries map to docState by position: position 0 gives 1, position 1 gives 2 and position 2
	 * gives 0.
	 */
	private String[] spinner_docState = { "流转中", "流转结束", "所有" };
	/**
	 * Passed unchanged to every list query.
	 */
	private int flag = 1023;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		this.setContentView(R.layout.yangdong_document_list);
		activity = this;
		service = new YdDocumentService(activity);
		initAppContext();
		initAllView();
		initView();
	}

	private void initAllView() {
		// The adapter falls back to the system inflater service if this is still null when a row
		// is drawn.
		inflater = LayoutInflater.from(this);
		radioButtons.add((RadioButton) findViewById(R.id.rb_daichuli));
		radioButtons.add((RadioButton) findViewById(R.id.rb_yichuli));
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		sp_docState = (Spinner) findViewById(R.id.sp_docState);
		ll_docState = (LinearLayout) findViewById(R.id.ll_docState);
		for (RadioButton rb : radioButtons) {
			rb.setOnClickListener(this);
		}
		btn_fawen = (RadioButton) findViewById(R.id.rb_fawen);
		btn_shouwen = (RadioButton) findViewById(R.id.rb_shouwen);
		btn_fawen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecks the other type button by hand so only one type stays marked.
				btn_shouwen.setChecked(false);
				docType = 2;
				// Clearing the list and restarting at page 1 keeps pages of the old type from
				// mixing with the new query.
				pageData.getList().clear();
				pageNum = 1;
				initData();
				initView();
				Log.d("公文办理--发文", "列表类型:" + listType + ",公文状态:" + docState
						+ ",收文or发文:" + docType);
			}
		});
		btn_shouwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_fawen.setChecked(false);
				docType = 1;
				pageData.getList().clear();
				pageNum = 1;
				initData();
				initView();
				Log.d("公文办理--收文", "列表类型:" + listType + ",公文状态:" + docState
						+ ",收文or发文:" + docType);
			}
		});
	}

	// 初始化listView
	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		this.setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes a return from the detail screen reload page 1 with the current
		// filters instead of appending.
		pageNum = 1;
		pageData.getList().clear();
		initData();
	}

	// 初始化AppContext
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// Global.districtName must not be null; the Sichuan district gets the notice-style top bar
		// binding.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources when no theme resources were loaded globally.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		// Looks up a drawable named bg in pkgName; if none exists, getIdentifier returns 0 and
		// getDrawable throws Resources.NotFoundException.
		this.findViewById(R.id.yangdong_document_list)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The document comes from pageData because the adapter's getItem only returns the
		// position.
		YdDocument doc = (YdDocument) pageData.getList().get(position);
		if (null != doc) {
			docId = doc.getDocId();
			Log.d("阳东公文", "YdDocumentTranspondActivity--docId:" + docId);
			Intent intent = new Intent();
			intent.putExtra("docId", docId);
			// The current tab and document type are sent to the detail screen along with the id.
			intent.putExtra("listType", listType);
			intent.putExtra("docType", docType);
			intent.setClass(activity, YdDocNoDealTabActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Pending tab: docState goes back to 0, meaning all states, and the spinner is hidden
		// before the reload.
		if (v.getId() == R.id.rb_daichuli) {
			listType = 0;
			docState = 0;
			hideDocStateSpinner();
			pageData.getList().clear();
			pageNum = 1;
			initData();
			initView();
		}
		// Handled tab: no load starts here and pageData is not cleared. It is left to the
		// spinner's selection callback, which, once showDocStateSpinner sets a new adapter,
		// selects the first entry and reloads with docState 1.
		if (v.getId() == R.id.rb_yichuli) {
			listType = 1;
			pageNum = 1;
			showDocStateSpinner();
		}
	}

	private void hideDocStateSpinner() {
		// A short-lived background thread only posts the visibility change back to the main
		// looper, because views may only be changed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ll_docState.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	private void showDocStateSpinner() {
		// Posted to the main looper. The adapter and listener are rebuilt every time the handled
		// tab is chosen, so the first entry is selected again.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ll_docState.setVisibility(View.VISIBLE);
				ArrayAdapter<String> docStateAdapter = new ArrayAdapter<String>(
						activity, R.layout.spinner, spinner_docState);
				docStateAdapter.setDropDownViewResource(R.layout.dropdownlist);
				sp_docState.setAdapter(docStateAdapter);
				sp_docState
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								pageNum = 1;
								// Example: choosing 流转结束 (position 1) sets docState 2, and 所有
								// (position 2) sets 0.
								if (position == 0) {
									docState = 1;
								} else if (position == 1) {
									docState = 2;
								} else {
									docState = 0;
								}
								pageData.getList().clear();
								initData();
								initView();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		});
	}

	@Override
	protected Thread getThread() {
		// A new thread is returned on every call because a Java Thread can be started only once.
		return new UpdateThread();
	}

	private class UpdateThread extends Thread {
		@Override
		public void run() {
			Log.d("公文办理--UpdateThread", "列表类型:" + listType + ",公文状态:"
					+ docState + ",收文or发文:" + docType + ",pageNum:" + pageNum);
			// The seventh argument is fixed at 0, while listType, docState and docType come from
			// the current controls.
			PageData requestData = service.getDocumentList(Global.pageSize,
					pageNum, "", listType, docState, docType, 0, flag);
			if (requestData != null) {
				pageData.addPageData(requestData);
				if (pageData != null) {
					// Every item of the merged pageData becomes a row map, with docType stored as
					// text and step holding the document's state.
					for (int i = 0; i < pageData.getList().size(); i++) {
						YdDocument document = (YdDocument) pageData.getList()
								.get(i);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("title", document.getTitle());
						item.put("docType", document.getDocType() + "");
						item.put("step", document.getState());
						item.put("sender", document.getSender());
						item.put("sendTime", document.getSendTime());
						list.add(item);
					}
				}
				// The handler notice and dismissing the progress dialog only happen when a page
				// came back.
				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count comes straight from pageData, so it changes as soon as a page is
			// merged or the list is cleared.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// Recycled rows are reused and only their five texts are reset.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.yangdongdocument_list_item, null);
			}
			TextView txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			TextView txt_type = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_type);
			TextView txt_step = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_step);
			TextView txt_sender = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_sender);
			TextView txt_sendTime = (TextView) convertView
					.findViewById(R.id.mydocument_pending_item_sendTime);
			YdDocument document = (YdDocument) pageData.getList().get(position);
			if (document != null) {
				if (docType == 2) {// 标记为发文
					// Both branches fill the same five columns from the document.
					txt_title.setText(document.getTitle());
					txt_type.setText(document.getDocType());
					txt_step.setText(document.getState());
					txt_sender.setText(document.getSender());
					txt_sendTime.setText(document.getSendTime());
				} else {
					txt_title.setText(document.getTitle());
					txt_type.setText(document.getDocType());
					txt_step.setText(document.getState());
					txt_sender.setText(document.getSender());
					txt_sendTime.setText(document.getSendTime());
				}
			}
			return convertView;
		}
	}
}
