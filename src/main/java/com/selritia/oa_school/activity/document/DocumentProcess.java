/*
 * Shows the processing steps of one document. The id arrives as the long extra "docId".
 * UpdateThread fetches the step list from DocumentService and posts a Runnable that swaps the
 * nodes list and refreshes the adapter. It then sends what 0 and dismisses the progress dialog,
 * whether or not data arrived.
 */
package com.selritia.oa_school.activity.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文流程
 */
public class DocumentProcess extends BaseActivity {
    private Context mContext = this; 
    /** 公文service */
	private DocumentService documentService = new DocumentService(this);
	/**
	 * Replaced by the service result in UpdateThread.
	 */
	private PageData pageData = new PageData();	
	/**
	 * Read by the adapter and replaced only inside the posted Runnable, so the list changes on the
	 * handler's thread together with notifyDataSetChanged.
	 */
	private List<OptionNode> nodes = new ArrayList<OptionNode>();
	private long docId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		
		ActivityOperate.getAppManager().addActivity(this);
		
		
		this.setContentView(R.layout.process_list);	
		System.out.println("--------------------DocumentProcess--------------------");
		
		activity = this;
		
		// -1 when the extra is missing, and UpdateThread then skips the fetch.
		docId = getIntent().getLongExtra("docId", -1);
		
		initData();
		
		initView();
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		
		adapter = new ListAdapter();
		
		
		setListAdapter(adapter);
		
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}	
	
	
	class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return nodes.size();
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
			
		    // A fresh row view is inflated for each position; convertView is not reused.
		    View view = LayoutInflater.from(mContext).inflate(R.layout.document_transact_process_item, null);
		    TextView nodeName = (TextView)view.findViewById(R.id.document_transact_process_item_name);
		    TextView transactorTime = (TextView) view.findViewById(R.id.document_transact_process_item_time);
		    TextView transactorName = (TextView) view.findViewById(R.id.document_transact_process_item_user);
		    OptionNode node = nodes.get(position);		    
		    nodeName.setText(node.getNodeName());
		    transactorTime.setText(node.getTransactTime());
		    transactorName.setText(node.getTransactor());
		    return view;
		}

	}
	
	class UpdateThread extends Thread {
		public void run() {
			if (docId != -1) {				
				pageData = documentService.getProcressList(docId);				
				if (pageData != null) {
					// Captured as final so the posted Runnable can use it after run() moves on.
					final List<OptionNode> rows = pageData.getList();
					handler.post(new Runnable() {
						@Override
						public void run() {
							nodes = rows;
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
			// Sent even when docId is -1 or the fetch returns null, so the handler is always told
			// the load has ended.
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();					
		}  
			
	}


}
