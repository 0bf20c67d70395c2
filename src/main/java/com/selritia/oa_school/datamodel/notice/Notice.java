/*
 * Serializable notice record with title, time, author, content, an attachment path, type,
 * priority, an int display-format code and a read flag. Type and priority are free strings, while
 * the format is a numeric code.
 */
package com.selritia.oa_school.datamodel.notice;

import java.io.Serializable;

/**
 * 公告
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A long, so ids beyond the int range are kept whole.
	 */
	private long noticeId;
	private String noticeTitle;
	private String noticeTime;
	private String noticeAuthor;
	private String noticeAttachmentPath;
	private String noticeContent;
	private String noticeType;
	private String noticePriority;
	private int noticeFormat;// 0 文本，1 HTML，2 文件
	/**
	 * Accessed through getIsRead and setIsRead instead of the usual isX form, so bean tools see a
	 * boolean property named isRead.
	 */
	private boolean isRead;

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public void setNoticeAuthor(String noticeAuthor) {
		this.noticeAuthor = noticeAuthor;
	}

	public String getNoticeAttachmentPath() {
		return noticeAttachmentPath;
	}

	public void setNoticeAttachmentPath(String noticeAttachmentPath) {
		this.noticeAttachmentPath = noticeAttachmentPath;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public void setNoticePriority(String noticePriority) {
		this.noticePriority = noticePriority;
	}

	public int getNoticeFormat() {
		return noticeFormat;
	}

	public void setNoticeFormat(int noticeFormat) {
		this.noticeFormat = noticeFormat;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
