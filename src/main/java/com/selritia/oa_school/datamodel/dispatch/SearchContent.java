/*
 * Serializable result of a received-document search, combining title, content and a PageData of
 * sign records, filled through setters only.
 */
package com.selritia.oa_school.datamodel.dispatch;

import com.selritia.oa_school.datamodel.PageData;

import java.io.Serializable;

/**
 * 收文查询-公文信息：标题、内容与签收记录
 */
public class SearchContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;// 标题
	private String content;// 内容
	/**
	 * Stored as the given reference.
	 */
	private PageData pageData;// 签收记录

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}
}
