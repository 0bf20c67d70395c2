/*
 * Pages a list through a ViewFlipper, one list view per loaded page, with horizontal flings moving
 * between pages. loadData calls listener.getPageData on a worker thread, stores the result in the
 * shared pageData field and computes totalPage. updateHandler then wraps the page in a DataAdapter
 * on the UI thread, adds its list view and flips forward; errorHandler reports a failed load
 * instead. Call setViewFlipper, setListener and setItemLayoutId before bindData. Pages already
 * added are revisited without reloading.
 */
package com.selritia.oa_school.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.selritia.oa_school.R;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;

public class FlipperHelper implements View.OnTouchListener,AdapterView.OnItemClickListener{
	
	protected Activity activity;
	
	protected ViewFlipper flipper;
	
	protected GestureDetector detector;
	
	//当前的视图号
	int indexView=1;
	
	/**
	 * One list view per loaded page, in load order.
	 */
	protected ArrayList<AbsListView> listViewArray=new ArrayList<AbsListView>();
	
	protected ArrayList<PageData> dataList=new ArrayList<PageData>();
	
	/**
	 * Hands the loaded page from the worker thread to updateHandler, which clears it after use.
	 */
	protected PageData pageData;
	
	/**
	 * 页面大小
	 */
	protected int pageSize=11;
	
	/**
	 * 当前页码
	 */
	protected int pageNum=1;
	
	
	/**
	 * 总的页码
	 */
	protected int totalPage=0;
	
	protected FlipperHelper.FlipperListener listener;
	
	/**
	 * Layout inflated for each row that has no recycled view.
	 */
	protected int itemLayoutId;
	
	/**
	 * getPageData runs off the UI thread; setItemView receives the page's 0-based index in the
	 * flipper.
	 */
	public interface FlipperListener{
		public PageData getPageData(int pageSize,int pageNum);
		
		public void setItemView(View view,int index,int position,PageData pageData);

		public AbsListView getView();
		
		public void onItemClick(PageData pageData,View paramView, int paramInt, long paramLong);
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public ArrayList<PageData> getPageData(){
		return dataList;
	}
	
	public void setItemLayoutId(int value){
		itemLayoutId=value;
	}
	
	public FlipperHelper(Activity activityValue){
		activity=activityValue;
	}
	
	//读取失败时提示错误
	protected Handler errorHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.error(activity);
		}
	};
	
	/**
	 * A Handler made without a Looper binds to the constructing thread, so FlipperHelper must be
	 * built on the UI thread.
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){				
				//有数据才添加
				if(pageData!=null){
					// Child count before adding, so the first page gets index 0.
					int index=flipper.getChildCount();
					AbsListView listView=listener.getView();
					DataAdapter adapter=new DataAdapter(index,pageData);
					listView.setAdapter(adapter);
					//设置手势监听
					listView.setOnTouchListener(FlipperHelper.this);
					listView.setOnItemClickListener(FlipperHelper.this);
					
					listViewArray.add(listView);	
					
					flipper.addView(listView);
					
					// 1-based number of the page now shown, e.g. 3 after the third page is added.
					indexView=flipper.getChildCount();
					
					// Cleared so a later message with no new page only flips.
					pageData=null;
				}
				
				flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out)); 
				flipper.showNext();
			}
		}
	};
	
	public void setViewFlipper(ViewFlipper view){
		flipper=view;
	}
	
	public void setListener(FlipperHelper.FlipperListener value){
		listener=value;
	}
	
	private void loadData(final int pageNum){
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				pageData=listener.getPageData(pageSize,pageNum);

				if(pageData==null)
				{
					// 读取失败对话框
					errorHandler.sendEmptyMessage(0);
					Util.dismissDialogProgress();
					return;
				}
				
				// Ceiling division: 23 records, size 11 gives (23+10)/11 = 3 pages; 0 records
				// gives 0.
				totalPage=(pageData.getRecordCount()+pageSize-1)/pageSize;
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}
	
	public void bindData() {
		// onTouch uses this detector, so bindData must run before any touch reaches a list.
		detector = new GestureDetector(new MyOnGestureListener());

		loadData(1);
	}
	
	public void refreshData(){
		listViewArray=new ArrayList<AbsListView>();
		
		dataList=new ArrayList<PageData>();
		
		// Removing the views drops the old pages before page 1 is reloaded.
		flipper.removeAllViews();
		
		// indexView is reset to the first page.
		indexView=1;
		
		loadData(1);
	}

	class MyOnGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			
			// A leftward swipe of more than 120 pixels moves forward; more than 120 rightward
			// moves back.
			if(e1.getX()-e2.getX()>120){
				
				// Already on the last page, so nothing happens.
				if(indexView>=totalPage){
					return true;
				}
				
				//向左划
				if(indexView<flipper.getChildCount()){
					flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
					flipper.showNext();
					indexView++;
				}else{
					// indexView is increased once the loaded page has been added.
					loadData(indexView+1);
				}

			}else if(e1.getX()-e2.getX()<-120){
				//向右划
				if(indexView<=1){
					return true;
				}
				
				// At page 1 a right swipe returns above, so this never goes below 1.
				indexView--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_right_out));
				flipper.showPrevious();
			}
			
			Log.i("Fling", "Fling Happened!"+indexView);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	}

	class DataAdapter extends BaseAdapter{
		PageData pageData;
		int index;
		
		public DataAdapter(int index,PageData pageData){
			this.pageData=pageData;
			this.index=index;
		}

		public PageData getPageData(){
			return pageData;
		}
		
		public void bindData(PageData value) {
			pageData = value;
		}

		@Override
		public int getCount() {
			// Row count is the size of this page's list.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View makeItemView(int position) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(itemLayoutId, null);
	
			if(listener!=null){
				listener.setItemView(itemView,index, position,pageData);
			}
			
			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound through setItemView instead of being inflated again.
			if (convertView == null) {
				convertView = makeItemView(position);
			}else{
				if(listener!=null){
					listener.setItemView(convertView,index,position,pageData);
				}
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		if(listener!=null){
			// Takes the page from the flipper's current list, not from the clicked AdapterView, so
			// the listener gets the visible page's data.
			ListAdapter baseAdapter=((AbsListView)flipper.getCurrentView()).getAdapter();
			DataAdapter adapter=(DataAdapter)baseAdapter;
			PageData pageData= adapter.getPageData();	
			listener.onItemClick(pageData, paramView, paramInt, paramLong);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning false lets the list still scroll and handle clicks after the detector sees the
		// event.
		return false;
	}
}
