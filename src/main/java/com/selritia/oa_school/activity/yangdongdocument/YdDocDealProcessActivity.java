/*
 * Shows the handling steps of one document as a list. UpdateThread, handed out by getThread, runs
 * initListData off the main thread: it loads the document named by the docId extra through
 * YdDocumentService.getNode and turns each node into a row map. It then posts those rows to the
 * handler, where they are appended to list and the adapter is told to refresh. The adapter draws
 * the step, note and principal text of each row, greys rows that are not the current node, and
 * opens a dialog with a field's full text when a non-empty field is tapped.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.datamodel.yangdongDocument.Node;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.service.yangdongdocument.YdDocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公文办理过程
 * 
 */
public class YdDocDealProcessActivity extends BaseActivity {

	/**
	 * Fetched lazily on the first getView call and reused for every later row.
	 */
	private LayoutInflater inflater;
	/**
	 * Filled on the main thread with the rows initListData builds, and read by the adapter; each
	 * entry holds the keys currentNodeId, nodeId, step, pizhu and fuzeren.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Reassigned to a fresh map for each node in initListData, so every row added to rows is its
	 * own map.
	 */
	private Map<String, Object> hashMap;
	private long docId = 0;
	/**
	 * Copied from the loaded document and stored in every row, so the adapter can compare it with
	 * each row's nodeId.
	 */
	private long currentNodeId = 0;
	private YdDocumentService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.yangdong_doc_process);
		// Must be created before UpdateThread runs initListData, which calls getNode on it.
		service = new YdDocumentService(activity);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; callers wanting row data must index
			// list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 选择布局
			}

			// A recycled row view is reused as is, and only its text, colour and listeners are set
			// again below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yangdong_flow_detail_item, null);
			}
			
			TextView txt_step = (TextView) convertView.findViewById(R.id.txt_step);
			TextView txt_pizhu = (TextView) convertView.findViewById(R.id.txt_pizhu);
			TextView txt_fuzeren = (TextView) convertView.findViewById(R.id.txt_fuzeren);
			
			txt_step.setSelected(true);
			txt_pizhu.setSelected(true);
			txt_fuzeren.setSelected(true);
			
			// New listeners are attached on every bind and capture the final position, so a
			// recycled view always acts on the row it now shows; getParent() supplies the context,
			// and the dialog's Runnable does nothing.
			txt_step.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(!list.get(position).get("step").toString().equals("")){
						Util.showDialog3(getParent(), list.get(position).get("step").toString(),
								"步骤", new Runnable() {
									
									@Override
									public void run() {
									}
								});
					}
				}
			});
			
			txt_pizhu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!list.get(position).get("pizhu").toString().equals("")){
						Util.showDialog3(getParent(), list.get(position).get("pizhu").toString(),
								"批注", new Runnable() {
									
									@Override
									public void run() {
									}
								});
					}
				}
			});
			
			txt_fuzeren.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!list.get(position).get("fuzeren").toString().equals("")){
						Util.showDialog3(getParent(), list.get(position).get("fuzeren").toString(),
								"负责人", new Runnable() {
									
									@Override
									public void run() {
									}
								});
					}
				}
			});
			
			// Rows whose node id differs from the document's current node are drawn in dark grey;
			// the current node keeps the layout's colour.
			if(!(list.get(position).get("nodeId").equals(list.get(position).get("currentNodeId")))){
				txt_step.setTextColor(Color.parseColor("#ff444444"));
				txt_pizhu.setTextColor(Color.parseColor("#ff444444"));
				txt_fuzeren.setTextColor(Color.parseColor("#ff444444"));
			}
			
			txt_step.setText(list.get(position).get("step").toString());
			txt_pizhu.setText(list.get(position).get("pizhu").toString());
			txt_fuzeren.setText(list.get(position).get("fuzeren").toString());
			return convertView;
		}
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	/**
	 * 初始化服务器端数据
	 * 
	 */
	private void initListData() {
		// With no docId extra this is 0, and that value is passed to getNode as is.
		docId = getIntent().getLongExtra("docId", 0);

		Log.d("阳东公文", "办理过程docId:"+docId);
		YdDocument doc = service.getNode(docId);
		// A null document or an empty node list posts nothing, so list stays empty and the screen
		// shows no rows.
		if (null != doc) {
			currentNodeId = doc.getCurrentNodeId();
			Log.d("阳东公文", "办理过程currentNodeId:"+currentNodeId);
			List<Node>nodeList = doc.getNodeList();
			if(null!=nodeList && nodeList.size()>0){
				// Rows are built in a local list off the main thread; only the posted Runnable
				// touches list, so the adapter never sees a half-built list.
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < nodeList.size(); j++) {
					hashMap = new HashMap<String, Object>();
					Log.d("阳东公文", "办理过程nodeId:"+nodeList.get(j).getNodeId()+",step:"+nodeList.get(j).getNodeName());
					hashMap.put("currentNodeId", currentNodeId);
					hashMap.put("nodeId", nodeList.get(j).getNodeId());
					hashMap.put("step", nodeList.get(j).getNodeName());
					hashMap.put("pizhu", nodeList.get(j).getNote());
					hashMap.put("fuzeren", nodeList.get(j).getPrincipal());					
					rows.add(hashMap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Appends rather than replaces, so a second run of initListData would show
						// each node twice.
						list.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			// The new rows are posted to list before the handler message is sent, so the UI
			// refresh sees them; the progress dialog is closed only after both steps.
			initListData();
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}

}
