/*
 * Abstract activity that shows one page of data in a grid. onCreate inflates the layout, finds the
 * grid and calls initData. initData fetches a page on a worker thread through loadGridData, then
 * signals the UI thread through updateHandler, which builds the adapter from the result the first
 * time it arrives. Subclasses supply the layout ids, the fetch, the per-cell binding in
 * setItemView and the click action in onGridClick.
 */
package com.selritia.oa_school.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;

public abstract class BaseGridActivity extends Activity {
	protected int layout_id;
	protected int gridview_id;
	protected int gridview_item_id;
	protected GridView gridview;
	protected GridViewAdapter adapter;
	protected PageData pageData;
	protected int pageSize = 11;
	protected int pageNum = 0;
	protected View viewPageBar;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * the grid may be touched. It does nothing when pageData is still null or an adapter already
	 * exists.
	 */
	protected Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(pageData!=null){
				if(adapter==null){
					adapter = new GridViewAdapter(pageData);
					gridview.setAdapter(adapter);
				}
        	}
        }
    };
	
	
	@Override
	protected void onResume() {  
	    super.onResume();
	}  
	   
	@Override
	protected void onPause() {  
	    super.onPause();	   
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout_id and gridview_id are read here, so a subclass must assign them before calling
		// super.onCreate; otherwise both are 0.
		setContentView(layout_id);
		gridview = (GridView)findViewById(gridview_id);
		initData();
	}
	
	public void initData(){
		Util.showDialogProgress(BaseGridActivity.this, "请稍侯", "数据加载中...");		
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Requests one page using the current fields, which are pageSize 11 and pageNum 0
				// unless a subclass changes them.
				pageData = loadGridData(pageSize,pageNum);
				// The message is sent after pageData is assigned, so the handler sees the fetched
				// page.
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}
	
	public class GridViewAdapter extends BaseAdapter {
		PageData pageData;
		public GridViewAdapter(PageData pageData){
			this.pageData = pageData;
		}
		public void bindData(PageData pageData){
			this.pageData = pageData;
		}
		public int getCount() {
			// Assumes a non-null pageData; the handler only builds this adapter once pageData is
			// set.
			return pageData.getList().size();
		}
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}

		private View makeItemView(int position){
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = li.inflate(gridview_item_id, null);	
			setItemView(item,position);
			return item;
		}
		
		/**
		 * A fresh cell is inflated from gridview_item_id, while a recycled one is only rebound
		 * through setItemView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = makeItemView(position);				
			}else{
				setItemView(convertView,position);
			}
			return convertView;
		}
	}
	
	class ItemClickListener implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
			try{
				onGridClick(position);
			}catch(Exception e){
				Log.e("BaseGridActivity",e.getMessage(),e);
				e.printStackTrace();
			}
		}
	}
	
	 protected abstract PageData loadGridData(int pageSize,int pageNum);
	 protected abstract void setItemView(View itemView,int position);
	 protected abstract void onGridClick(int position);
}
