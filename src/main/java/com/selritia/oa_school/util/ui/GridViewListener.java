/*
 * Callback contract for GridViewHelper: supplies the data, fills a cell view for a position, and
 * receives item clicks.
 */
package com.selritia.oa_school.util.ui;

import android.view.View;
import android.widget.AdapterView;

import com.selritia.oa_school.datamodel.PageData;

public interface GridViewListener
{
	PageData getPageData(int pageSize, int pageNum);
	
	void setItemView(View view, int position);
	
	void onItemClick(AdapterView<?> parent, View view,
			int position, long id);
}
