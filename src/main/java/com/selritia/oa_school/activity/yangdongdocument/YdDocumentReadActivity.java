/*
 * Shows a paged list of received documents that can be filtered by read state and document type,
 * and opens a tapped document in YdDocNoDealTabActivity. Each load resets to page 1, clears
 * pageData, and calls initData, which runs getDataThread; that thread calls the service with the
 * current filters, appends the result, and signals the handler. ListAdapter reads pageData
 * directly, so the list and the filter fields are shared between the UI thread and the loader
 * thread. The counter i stops the spinners' first automatic selections from loading the same data
 * that onResume already loads.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import java.util.HashMap;

/**
 * 阳东公文-公文收阅控制器
 */
public class YdDocumentReadActivity extends BaseActivity {
	Context mContext;
	private YdDocumentService service;
	private LayoutInflater inflater;
	private Spinner sp_state, sp_type;
	private Resources themeResources = null;
	/**
	 * Package used by initTheme to look up the background drawable; it is overwritten from Global
	 * in initAppContext.
	 */
	private String pkgName = "";
	private String[] spinner_doc_state = { "所有", "未签收", "已签收", "急件" };
	private String[] spinner_doc_type = { "发文", "收文", "所有" };
	/**
	 * Id of the most recently tapped document, passed on in the launch Intent.
	 */
	private long docId = 0;
	/**
	 * docType is set from the type spinner, and readState is the state spinner position (0 to 3);
	 * listType is never reassigned in this class.
	 */
	private int docType = 2, readState = 0, listType = 2, flag = 1023;
	/**
	 * Counts spinner selection callbacks; onCreate raises it to 1 before the spinners are set up.
	 */
	private int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		this.setContentView(R.layout.yangdong_document_readlist);
		mContext = this;
		activity = this;
		service = new YdDocumentService(activity);
		initAppContext();
		// The spinners must be found before initDocStateSpinner and initDocTypeSpinner attach
		// adapters to them.
		initAllView2();
		// With i at 1, the state spinner's first callback sees 1 and the type spinner's sees 2, so
		// neither reloads. This relies on the state spinner firing first.
		i++;
		initDocStateSpinner();
		initDocTypeSpinner();
		initView();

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
		// Every return to this screen reloads from the first page, and this is also the first load
		// after onCreate.
		pageNum = 1;
		pageData.getList().clear();
		initData();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes pageData directly, which matches the order getView uses.
		YdDocument doc = (YdDocument) pageData.getList().get(position);
		if (null != doc) {
			docId = doc.getDocId();
			Log.d("阳东公文", "YdDocumentReadActivity--docId:" + docId);
			Intent intent = new Intent();
			intent.putExtra("docId", docId);
			intent.putExtra("listType", listType);
			intent.setClass(activity, YdDocNoDealTabActivity.class);
			startActivity(intent);
		}
	}

	private void initDocStateSpinner() {
		ArrayAdapter<String> docStateAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, spinner_doc_state);
		docStateAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_state.setAdapter(docStateAdapter);

		sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is sent as the state filter, so 1 means "未签收" and 3 means
				// "急件".
				readState = position;
				// 首次自动选中时不重复加载
				if (i != 1) {
					// A new filter discards loaded pages and restarts paging at 1.
					pageNum = 1;
					pageData.getList().clear();
					initData();
					initView();
				}
				i++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initDocTypeSpinner() {
		ArrayAdapter<String> docTypeAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner, spinner_doc_type);
		docTypeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sp_type.setAdapter(docTypeAdapter);

		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The labels map to filter codes: "发文" at 0 sends 2, "收文" at 1 sends 1, and "所有"
				// at 2 sends 0.
				if (position == 0) {
					docType = 2;
				} else if (position == 1) {
					docType = 1;
				} else {
					docType = 0;
				}
				// 首次自动选中时不重复加载
				if (i != 2) {
					pageNum = 1;
					pageData.getList().clear();
					initData();
					initView();
				}
				i++;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initAllView2() {
		sp_state = (Spinner) findViewById(R.id.sp_doc_state);
		sp_type = (Spinner) findViewById(R.id.sp_doc_type);
	}

	// 初始化AppContext
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The Sichuan district gets the notice variant of the top bar binding.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}

		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources when no theme resources were set globally.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		// Looks up a drawable named "bg" by name in pkgName's resources.
		this.findViewById(R.id.yangdong_document_readlist)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	@Override
	protected Thread getThread() {
		// The base class is given a new thread for each load, because a Thread instance can be
		// started only once.
		return new getDataThread();
	}

	// 取得数据
	private class getDataThread extends Thread {

		@Override
		public void run() {
			Log.d("公文收阅", "列表类型:" + listType + ",公文状态:" + readState
					+ ",公文类型:" + docType + ",pageNum:" + pageNum);
			// Page size comes from Global. The current page and both spinner filters are sent with
			// fixed arguments and flag.
			PageData requestData = service.getDocumentList(Global.pageSize,
					pageNum, "", 2, 0, docType, readState, flag);
			if (requestData != null) {
				// The new page is appended to the data already loaded, which supports paging.
				pageData.addPageData(requestData);
				if (pageData != null) {
					// This loop walks every item accumulated in pageData so far, not just the page
					// just received. Each item is copied into the list as a map of title, flow
					// number, department and read time.
					for (int i = 0; i < pageData.getList().size(); i++) {
						YdDocument document = (YdDocument) pageData.getList()
								.get(i);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("title", document.getTitle());
						item.put("flowNum", document.getFlowNum());
						item.put("sender", document.getSendDocDep());
						item.put("sendTime", document.getReadTime());
						list.add(item);
					}
				}
				// The handler is signalled only when the request returned data.
				handler.sendEmptyMessage(0);
			}
			// Dismissed also when the request fails or returns nothing.
			Util.dismissDialogProgress();
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the document; callers get the document from
			// pageData.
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
			// Recycled rows are reused, and each field is rewritten below so no stale text
			// remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yangdong_readlist_item,
						null);
			}
			TextView txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			TextView txt_time = (TextView) convertView
					.findViewById(R.id.txt_sendTime);
			TextView txt_department = (TextView) convertView
					.findViewById(R.id.txt_sendDep);
			TextView txt_flowNum = (TextView) convertView
					.findViewById(R.id.txt_flowNum);

			YdDocument document = (YdDocument) pageData.getList().get(position);
			if (document != null) {
				// Because listType stays 2 in this class, rows show the send time; the read time
				// appears only for listType 1.
				if (listType == 1) {// 已收阅
					txt_title.setText(document.getTitle());
					txt_time.setText(document.getReadTime());
					txt_department.setText(document.getSendDocDep());
					txt_flowNum.setText(document.getFlowNum());
				} else {
					txt_title.setText(document.getTitle());
					txt_time.setText(document.getSendTime());
					txt_department.setText(document.getSendDocDep());
					txt_flowNum.setText(document.getFlowNum());
				}
			}
			return convertView;
		}
	}
}
