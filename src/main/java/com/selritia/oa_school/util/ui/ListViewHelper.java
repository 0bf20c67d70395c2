/*
 * Pages data into a ListView, fetching pages from a ListViewListener on background threads and
 * showing them through ListViewAdapter. bindData loads the page numbered by pageNum, which starts
 * at 1, and stores it as pageData. When scrolling stops with the footer in view and fewer rows are
 * held than the record count, loadMoreData fetches the next page and appends it. Both loaders
 * advance pageNum after a non-null page and post to updateHandler, which creates or rebinds the
 * adapter and adds or removes the loading footer. setListView, setLayoutItemId and setListener
 * must be called before bindData.
 */
package com.selritia.oa_school.util.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

/**
 * # ListView 辅助实现类
 **/
public class ListViewHelper implements OnItemClickListener, OnScrollListener {
	public ListViewHelper(Activity activity) {
		this.activity = activity;
	}

	protected ListView listView;
	protected ListViewAdapter adapter;
	protected ProgressBar progressBar;
	protected PageData pageData;
	protected ListViewListener listener;

	/**
	 * Rows per request; updateHandler also uses this value to place the selection after an append.
	 */
	protected int pageSize = 17; // 每页个数
	protected int pageNum = 1; // 页码
	/**
	 * Index of the last visible row; onScroll writes it and onScrollStateChanged reads it.
	 */
	protected int lastItem = 0;
	protected LinearLayout loadingLayout; // 底部布局
	protected View viewPageBar;
	protected int layoutItemId;
	protected Activity activity;

	/**
	 * # 绑定ListView
	 **/
	public void setListView(ListView listview) {
		this.listView = listview;
		listView.setDivider(activity.getResources()
				.getDrawable(R.drawable.divider));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
	}

	/**
	 * # 设置item layout Id
	 **/
	public void setLayoutItemId(int inViewId) {
		layoutItemId = inViewId;
	}

	/**
	 * 获取PageData对象
	 */
	public PageData getPageData() {
		return pageData;
	}

	/**
	 * # 设置监听器
	 **/
	public void setListener(ListViewListener listener) {
		this.listener = listener;
	}

	// 加载更多数据
	protected void loadMoreData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		final Thread thread = new Thread(new Runnable() {
			public void run() {

				if (listener != null) {
					// This local shadows the field, so the field stays unchanged until the merge
					// below.
					PageData pageData = listener.getPageData(pageSize, pageNum);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Util.dismissDialogProgress();
						return;
					}

					final PageData page = pageData;
					// Appends the new rows to the list already held and takes the record count
					// from the latest page.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							ListViewHelper.this.pageData.getList().addAll(
									page.getList());
							ListViewHelper.this.pageData.setRecordCount(page
									.getRecordCount());
						}
					});
					// pageNum advances only after a non-null page, so a failed request is retried
					// with the same number on the next load.
					pageNum++;
				}

				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}

	protected Handler errorHandler = new Handler() {
		public void handleMessage(final Message msg) {
			Utils.error(activity);
		}
	};

	/**
	 * # 初始化底部搜索控件
	 **/
	public void initSearchControl() {
		// Builds the footer, a spinner beside loading text centered in loadingLayout, and
		// registers the scroll listener, so paging by scroll starts only once a footer has been
		// needed.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(activity);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textViewSearch = new TextView(activity);
		textViewSearch.setText("加载中...");
		textViewSearch.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textViewSearch, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(activity);

		loadingLayout.addView(layout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);

		// The footer sits one row past the data, so its position equals the list size, which is
		// the index onScrollStateChanged compares lastItem against.
		listView.addFooterView(loadingLayout);
		activity.registerForContextMenu(listView);
		listView.setOnScrollListener(this);
	}

	/**
	 * # 绑定数据
	 **/
	public void bindData() {
		initBaseData();
	}

	public void refreshData() {
		// Empties the shared list in place; the adapter holds this same object and shows no rows
		// until the new first page is bound.
		pageData.getList().removeAll(pageData.getList());
		pageNum = 1;
		initBaseData();
	}

	// 加载第一页数据
	protected void initBaseData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		final Thread thread = new Thread(new Runnable() {
			public void run() {

				if (listener != null) {
					PageData pageData = listener.getPageData(pageSize, pageNum);
					if (pageData == null) {
						errorHandler.sendEmptyMessage(0);
						Util.dismissDialogProgress();
						return;
					}

					// On refresh this replaces the object, and updateHandler then rebinds the
					// existing adapter to it.
					ListViewHelper.this.pageData = pageData;

					pageNum++;
				}

				updateHandler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
			}
		});
		thread.start();
	}

	protected Handler updateHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (pageData != null) {
				// First bind: the footer is added only when more records exist, and before
				// setAdapter, so it is in place when the adapter is attached.
				if (adapter == null) {
					adapter = new ListViewAdapter(pageData);
					if (adapter.getCount() < pageData.getRecordCount()) {
						initSearchControl();
					}

					listView.setOnItemClickListener(ListViewHelper.this);
					listView.setAdapter(adapter);
				} else {
					// Later binds: the footer is added back only if rows remain and none is
					// attached, and loadingLayout is reused once it has been built.
					adapter.bindData(pageData);
					if (adapter.getCount() < pageData.getRecordCount()
							&& listView.getFooterViewsCount() == 0) {
						if (loadingLayout == null) {
							initSearchControl();
						} else {
							listView.addFooterView(loadingLayout);
						}
					}
					listView.setAdapter(adapter);
					// Keeps the earlier rows in view: with 34 rows and pageSize 17 the selection
					// is row 16, the last row of the first page.
					listView.setSelection(adapter.getCount() - 1 - pageSize);
					// Once all records are held the footer is removed; lastItem then can reach at
					// most size - 1, so no further load starts.
					if (adapter.getCount() >= pageData.getRecordCount()) {
						listView.removeFooterView(loadingLayout);
					}
				}

			}
		}
	};

	public class ListViewAdapter extends BaseAdapter {
		PageData pageData;

		public ListViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null pageData; getItem has no such guard.
			return pageData == null ? 0 : pageData.getList().size();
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
			View itemView = inflater.inflate(layoutItemId, null);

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
		if (listener != null)
			listener.onItemClick(parent, view, position, id);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 8 rows visible gives 17, which is the
		// footer's position when 17 rows are loaded.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		System.out.println("lastItem:" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		// More data is loaded only when scrolling comes to rest (IDLE), not during a touch scroll
		// or a fling.
		if (lastItem == pageData.getList().size()) {// 底部加载视图可见时
			if (pageData.getList().size() < pageData.getRecordCount()) {
				switch (state) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					loadMoreData();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}
		}
	}
}
