/*
 * Holds one message-box entry as plain mutable fields with getters and setters and no logic of its
 * own.
 */
package com.selritia.oa_school.datamodel.infoBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言箱：一条留言（收到的、发出的或一条回复）
 */
public class InfoBack {
	private long infoBackId;
	private int type;// 0 个人，其他 部门
	private int senderId;
	private String senderName;
	private String topic;
	private String content;
	private String sendTime;
	private String state;
	private String receiverList;
	private String departmentList;
	/**
	 * Starts as an empty ArrayList, so a new entry reports no attachments, and getAttachments
	 * returns null only after setAttachments(null). The getter returns the live list, so adding to
	 * it changes this entry.
	 */
	private List<InfobackAttachment> attachments = new ArrayList<InfobackAttachment>();
	private boolean open;// 回复是否公开
	/**
	 * Like open, this defaults to false until it is set.
	 */
	private boolean read;

	public long getInfoBackId() {
		return infoBackId;
	}

	public void setInfoBackId(long infoBackId) {
		this.infoBackId = infoBackId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(String receiverList) {
		this.receiverList = receiverList;
	}

	public String getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(String departmentList) {
		this.departmentList = departmentList;
	}

	public List<InfobackAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * The list passed in is stored as is, not copied.
	 */
	public void setAttachments(List<InfobackAttachment> attachments) {
		this.attachments = attachments;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
