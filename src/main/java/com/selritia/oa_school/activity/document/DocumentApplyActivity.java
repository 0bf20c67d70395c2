/*
 * Lists the document types that can be drafted. A background UpdateThread fetches the apply list
 * from DocumentService, turns each Document into a "name" row and hands the rows to the
 * BaseActivity handler with what 0. Tapping a row opens DocumentWriteActivity for that document
 * with request code 11.
 */
package com.selritia.oa_school.activity.document;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.service.document.DocumentService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公文起草
 */
public class DocumentApplyActivity extends BaseActivity {	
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
		initData();		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
    }
	
	@Override
	protected void initView() {
		super.initView();	
		
		// The "name" key in each row map is bound to document_apply_item_name, and UpdateThread
		// must fill the same key.
		adapter = new SimpleAdapter(this, 
				list,
				R.layout.document_apply_item,
				new String[] { "name" },
				new int[] { R.id.document_apply_item_name });
		setListAdapter(adapter);		
	}
	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();   
		// The position indexes pageData's list, so the rows must be built from that list in the
		// same order, as UpdateThread does.
		Document document = (Document)pageData.getList().get(position);
		intent.putExtra("document", document);
		intent.setClass(activity, DocumentWriteActivity.class);
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.scale_rotate, R.anim.my_alpha_action);	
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
			
			// Nothing is posted when the service returns null; the progress dialog is still
			// dismissed afterwards.
			if(documentService.getApplyList() != null)
			{
				pageData.addPageData(documentService.getApplyList());
				ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
				// Rows are rebuilt from all of pageData, not just the new page, so the handler
				// always receives the full list.
				for(int i = 0;i < pageData.getList().size();i++)
				{
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("name",((Document)pageData.getList().get(i)).getTypeName());
					rows.add(map);
				}	
				handler.obtainMessage(0, rows).sendToTarget();
			}    
		    Util.dismissDialogProgress();
		}  		
	}
    
    /** 初始化主题 */
    private void initAppContext(){
      themeResources = Global.themeResources;
      pkgName = Global.pkgName;
      TopBar topbar = new TopBar(this, themeResources, pkgName);
      // Districts named "四川" bind the notice variant of the top bar; all others use the default.
      if(Global.districtName.equals("四川")){
    	  topbar.noticeBindData();
      }else{ 
    	  topbar.bindData();
      }
    }	
    
}
