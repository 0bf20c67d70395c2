/*
 * Loads one data set on a background thread and shows it in a GridView, handing fetching, cell
 * filling and click handling to a GridViewListener. bindData starts a worker thread that stores
 * the listener's result in pageData and then posts to updateHandler, whose handler builds the
 * adapter and attaches it to the grid. The grid, the item layout id and the listener must all be
 * set before bindData, because the worker and the handler read them. A null result is reported
 * through errorHandler instead, and the grid is left as it was.
 */
package com.selritia.oa_school.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

public class GridViewHelper implements OnItemClickListener
{
	public GridViewHelper(Activity activity)
	{
		this.activity = activity;
	}

	protected GridView gridview;
	protected GridViewAdapter adapter;
	protected PageData pageData;
	protected GridViewListener listener;
	
	protected int itemLayoutId;
	protected int gridViewId;
	protected Activity activity;

	public PageData getPageData() {
		return pageData;
	}

	public void setGridView(GridView gridview) {
		this.gridview = gridview;
		// Zero is a fully transparent cache color hint.
		this.gridview.setCacheColorHint(0);
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public void setListener(GridViewListener listener) {
		this.listener = listener;
	}

	public void bindData() {
		initData();
	}

	/**
	 * Both handlers use the no-argument constructor, so they run on the looper of the thread that
	 * built the helper; the worker thread posts here rather than touching the UI itself.
	 */
	protected Handler errorHandler = new Handler() {
		public void handleMessage(final Message msg) {
			Utils.error(activity);
		}
	};

	private void initData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		final Thread thread = new Thread(new Runnable() {
			public void run() {

				if (listener != null) {
					// Asks for everything in one call, with Integer.MAX_VALUE as the page size and
					// page 0, so this helper does no paging.
					pageData = listener.getPageData(Integer.MAX_VALUE, 0);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Util.dismissDialogProgress();
						return;
					}
				}

				// Also reached when no listener is set; pageData then keeps its old value, and the
				// handler does nothing if that value is null.
				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}

	protected Handler updateHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (pageData != null) {
				adapter = new GridViewAdapter(pageData);
				gridview.setAdapter(adapter);

				if (listener != null)
					gridview.setOnItemClickListener(GridViewHelper.this);
			}
		}
	};

	/**
	 * Adapter over pageData's list; getView reuses convertView when it is given and lets the
	 * listener fill it for the new position.
	 */
	public class GridViewAdapter extends BaseAdapter {
		PageData pageData;

		public GridViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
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

			if (listener != null)
				listener.setItemView(itemView, position);

			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.makeItemView(position);
			} else {
				if (listener != null)
					listener.setItemView(convertView, position);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There is no null check here; this listener is registered only when listener was non-null
		// at update time.
		listener.onItemClick(parent, view, position, id);
	}

}
