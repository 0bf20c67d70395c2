/*
 * Serializable mail record that moves a message's header, body and recipients as flat strings.
 * Receivers are kept twice, as names in receiverList and as ids in receiverListId, so code that
 * edits one must update the other to match. Copy and blind-copy recipients get one string each.
 * Two separate long ids, mailId and id, are kept side by side and set independently.
 */
package com.selritia.oa_school.datamodel.mail;

import java.io.Serializable;

/**
 * 邮件
 */
public class Mail implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the field layout is unchanged; change it
	 * only when old serialized forms must no longer load.
	 */
	private static final long serialVersionUID = 1L;
	private long mailId;
	private long id;
	private int senderId;
	/**
	 * A plain int code for how content is to be treated; this class defines no values for it.
	 */
	private int contentType;
	private String senderName;
	private String title;
	private String state;
	private String sendTime;
	private String receiverList;
	private String receiverListId;
	private String content;
	private String attachmentPath;
	private String copyTo;
	private String secretCopyTo;

	public long getMailId() {
		return mailId;
	}

	public void setMailId(long mailId) {
		this.mailId = mailId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getReceiverListId() {
		return receiverListId;
	}

	public void setReceiverListId(String receiverListId) {
		this.receiverListId = receiverListId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public String getCopyTo() {
		return copyTo;
	}

	public void setCopyTo(String copyTo) {
		this.copyTo = copyTo;
	}

	public String getSecretCopyTo() {
		return secretCopyTo;
	}

	public void setSecretCopyTo(String secretCopyTo) {
		this.secretCopyTo = secretCopyTo;
	}
}
