/*
 * Lists pending documents page by page. Each onResume resets to page 1, clears pageData and calls
 * initData, so the list reloads whenever the screen returns, for example after a document is
 * handled in DocumentDetailTab. UpdateThread fetches one page of Global.pageSize items for pageNum
 * and posts it with what 0. ListAdapter draws its rows straight from pageData's list, and a tap
 * opens DocumentDetailTab with the Document at that position.
 */
package com.selritia.oa_school.activity.document;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

/**
 * 待处理公文
 */
public class DocumentPendingActivity extends BaseActivity {  
    /**
     * Used by the adapter to inflate row layouts.
     */
    private Context mContext = this; 
    /** 公文service */
	private DocumentService documentService = new DocumentService(this);
	
    private Resources themeResources = null;
    private String pkgName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.document_list);		
		activity = this;	  
		
		initAppContext();
		initView();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before initData makes a reload start from an empty list rather than adding page
		// 1 again after what was shown.
		pageNum = 1;
		pageData.getList().clear();
		initData();		
	}	
	
    private void initAppContext(){
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;
        TopBar topbar = new TopBar(this, themeResources, pkgName);
        if(Global.districtName.equals("四川")){
    	   topbar.noticeBindData();
        }else{ 
 	       topbar.bindData();
        }
        // initTheme runs here, after setContentView in onCreate, because it needs
        // R.id.document_list to exist.
        initTheme();
      }  
    
	private void initTheme(){
		if (themeResources == null)
			themeResources = getResources();
		
		findViewById(R.id.document_list).setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}
	
	
	
	@Override
	protected void initView() {
		super.initView();		
		 adapter = new ListAdapter();
		 setListAdapter(adapter);		
	}
	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();   
		Document document = (Document)pageData.getList().get(position);
		intent.putExtra("document", document);
		intent.setClass(this, DocumentDetailTab.class);
		startActivity(intent);	
	}
    
	
	class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// The count follows pageData's list directly, so it is zero after onResume clears the
			// list.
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
			
		    // A new row view is inflated on each call and convertView is not used, so the red text
		    // set below never carries over to another row and needs no reset.
		    View view = LayoutInflater.from(mContext).inflate(R.layout.document_pending_item, null);
		    TextView documentName = (TextView)view.findViewById(R.id.document_pending_item_title);
		    TextView documentNum = (TextView) view.findViewById(R.id.document_pending_document_num);
		    TextView documentState = (TextView) view.findViewById(R.id.document_pending_transaction_state);
		    TextView sendTime = (TextView) view.findViewById(R.id.document_pending_send_time);
		    Document document = (Document)pageData.getList().get(position);
		    
		    String priority = document.getPriorityStr();
		    documentName.setText(document.getDocumentName());
		    // getPriorityStr must be non-null. Any priority other than "一般" is shown in red, for
		    // example an urgent one.
		    if(!priority.equals("一般")){
		    	documentNum.setTextColor(Color.RED );
		    }
		    documentNum.setText(document.getPriorityStr());
		    documentState.setText(document.getState());
		    sendTime.setText(document.getApplyTime());
		    return view;
		}
	}
	
	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}		
    
    /** 
     * 更新线程
     */
    class UpdateThread extends Thread {
		public void run() {			
			
			// Fetches the page for the current pageNum, which is added to pageData on the main
			// thread; pageData is never set to null, so the null check never stops here.
			PageData page = documentService.getPendingList(Global.pageSize,pageNum);
			if (pageData == null) 
				Util.dismissDialogProgress();		
			else {
				handler.obtainMessage(0, page).sendToTarget();
				Util.dismissDialogProgress();
			}
		}  		
	}

}
