/*
 * Abstract activity that loads a paged list on worker threads and grows it on request.
 * initBaseData fetches the first page into pageData, and loadMoreData fetches the next page and
 * appends its items to that same object. Both advance pageNum and wake updateHandler. On the UI
 * thread, the handler creates the adapter and a footer button the first time, or rebinds and
 * scrolls on later loads, and removes the footer once the row count reaches recordCount.
 * Subclasses set the layout ids and implement loading, row binding and click handling.
 */
package com.selritia.oa_school.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;

public abstract class BaseListActivity extends Activity {
	protected int layout_id;
	protected int listview_id;
	protected int listiew_item_id;
	protected ListView listView;
	protected ListViewAdapter adapter;
	protected PageData pageData;
	protected int pageSize = 11;
	protected int pageNum = 0;
	protected View viewPageBar;
	protected Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(pageData!=null){
				if(adapter==null){
					adapter = new ListViewAdapter(pageData);
					//如果总条数大于当前条数，加载下一页按钮
					if(adapter.getCount()<pageData.getRecordCount()){
						// Worked case: with pageSize 11 and recordCount 25, the first page gives
						// 11 < 25, so the button appears. If later pages bring 11 and 3 items, the
						// counts go to 22 and then 25, and at 25 >= 25 the footer is removed.
						Button btnFooter = new Button(BaseListActivity.this);
						btnFooter.setText(BaseListActivity.this.getString(R.string.lblGetMore));
						viewPageBar = (View)btnFooter;
						// The footer is added before setAdapter, so it is already in place when
						// the list takes the adapter.
						listView.addFooterView(viewPageBar);
						btnFooter.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								loadMoreData();
							}			
						});
					}	
					listView.setAdapter(adapter);		
				}else{
					adapter.bindData(pageData);
					listView.setAdapter(adapter);
					// Moves the selection to the last row after each load.
					listView.setSelection(adapter.getCount() - 1);
					//当前条数大于等于总条数
					if(adapter.getCount()>=pageData.getRecordCount()){
						//移除加载下一页按钮
						listView.removeFooterView(viewPageBar);
					}
				}
			}
        }
    };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout_id and listview_id are read here, so a subclass must set them before calling
		// super.onCreate.
		setContentView(layout_id);
		listView = (ListView)findViewById(listview_id);
		listView.setOnItemClickListener(new ListViewClick());
		initBaseData();
	}
	
	@Override
	protected void onResume() {  
	    super.onResume();
	}  
	   
	@Override
	protected void onPause() {  
	    super.onPause();	   
	}  
	
	protected void loadMoreData(){
		Util.showDialogProgress(this, "请稍侯", "数据加载中...");
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread, and a null result throws here. The list is appended on
				// the UI thread before the handler refreshes the view.
				final PageData pageDataNext = loadListData(pageSize,pageNum);
				updateHandler.post(new Runnable(){
					@Override
					public void run() {
						pageData.getList().addAll(pageDataNext.getList());
						pageData.setRecordCount(pageDataNext.getRecordCount());
					}
				});
				// Advanced after each fetch, so the next call asks for the following page.
				// initBaseData requests page 0 and leaves pageNum at 1, and the first loadMoreData
				// then requests page 1 and leaves 2.
				pageNum++;
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}		
		});
		thread.start();
	}
	
	protected void initBaseData(){
		Util.showDialogProgress(this, "请稍侯", "数据加载中...");
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				PageData pagedata = loadListData(pageSize,pageNum);
				// Replaces pageData outright; later pages are appended to this object rather than
				// replacing it.
				pageData = pagedata;
				pageNum++;
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}
	
	public class ListViewAdapter extends BaseAdapter {
		PageData pageData;
		public ListViewAdapter(PageData pageData){
			this.pageData = pageData;
		}
		public void bindData(PageData pageData){
			this.pageData = pageData;
		}
		public int getCount() {
			// A null pageData counts as an empty list.
			return pageData == null ? 0 : pageData.getList().size();
		}
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		private View makeItemView(int position){
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = li.inflate(listiew_item_id, null);	
			setListItemView(item,position);
			return item;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = makeItemView(position);				
			}else{
				setListItemView(convertView,position);
			}
			return convertView;
		}
	}
	
	public class ListViewClick implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
			onListClick(position);
		}
	}

	
	 protected abstract PageData loadListData(int pageSize,int pageNum);
	 protected abstract void setListItemView(View itemView,int position);
	 protected abstract void onListClick(int position);
}
