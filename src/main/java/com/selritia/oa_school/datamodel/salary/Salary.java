/*
 * Holds one user's salary record: a long userId, the release time, a raw content string and a list
 * of Content name and value pairs. The string and the list are set separately, and nothing here
 * builds one from the other.
 */
package com.selritia.oa_school.datamodel.salary;

import java.util.List;

public class Salary {
	private long userId;
	private String content;
	private String putOutTime;
	/**
	 * Null until setContentList stores the caller's list itself, not a copy.
	 */
	private List<Content> contentList;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPutOutTime() {
		return putOutTime;
	}

	public void setPutOutTime(String putOutTime) {
		this.putOutTime = putOutTime;
	}

	public List<Content> getContentList() {
		return contentList;
	}

	public void setContentList(List<Content> contentList) {
		this.contentList = contentList;
	}

}
