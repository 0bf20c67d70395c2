/*
 * Callback contract for ListViewHelper: fetches a page by size and number, fills a row view for a
 * position, and receives row clicks.
 */
package com.selritia.oa_school.util.ui;

import android.view.View;
import android.widget.AdapterView;

import com.selritia.oa_school.datamodel.PageData;

public interface ListViewListener
{
	PageData getPageData(int pageSize, int pageNum);
	
	void setItemView(View view, int position);
	
	void onItemClick(AdapterView<?> parent, View view,
			int position, long id);
}
