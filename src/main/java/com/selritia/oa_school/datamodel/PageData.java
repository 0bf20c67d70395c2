/*
 * Holds one page of list results plus a total record count, and grows as later pages are appended
 * through addPageData.
 */
package com.selritia.oa_school.datamodel;

import java.util.ArrayList;

// 分页信息
public class PageData {
	// 当前分页数据
	private ArrayList list = new ArrayList();
	// 总记录数
	private int recordCount;
	private int superId;
	private long superAreaId;// 父节点所在地址的ID

	/**
	 * Returns the live list, so changes made through it alter this object.
	 */
	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	// 追加下一页数据
	public void addPageData(PageData pageDataAdd) {
		// A null page is ignored. Otherwise the page's items are appended and recordCount is
		// overwritten, not summed: 20 items with a total of 45, plus a 20-item page reporting 45,
		// gives 40 items and a total of 45.
		if (pageDataAdd != null) {
			list.addAll(pageDataAdd.getList());
			recordCount = pageDataAdd.getRecordCount();
		}
	}

	public int getSuperId() {
		return superId;
	}

	public void setSuperId(int superId) {
		this.superId = superId;
	}

	public long getSuperAreaId() {
		return superAreaId;
	}

	public void setSuperAreaId(long superAreaId) {
		this.superAreaId = superAreaId;
	}
}
