/*
 * Serializable record of one text message: who sent it and from which phone, who received it and
 * at which phone, its text, send time and state. The sender is known by both an int id and a name,
 * while the receiver is known only by name and phone number.
 */
package com.selritia.oa_school.datamodel.message;

import java.io.Serializable;

/**
 * 短信
 */
public class Message implements Serializable {
	/**
	 * Fixed version id for Java serialization; change it only when the stored form must stop
	 * matching older copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A String, unlike senderId, so it is stored exactly as given with no numeric parsing.
	 */
	private String messageId;
	private int senderId;
	private String senderName;
	private String senderPhone;
	private String messageContent;
	private String sendTime;
	private String state;
	private String recvPhone;
	private String receiverName;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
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

	public String getRecvPhone() {
		return recvPhone;
	}

	public void setRecvPhone(String recvPhone) {
		this.recvPhone = recvPhone;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
