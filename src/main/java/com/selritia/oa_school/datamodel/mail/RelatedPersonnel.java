/*
 * Groups every party of a mail. The sender is a single person with an int id, while receivers,
 * copy and blind-copy recipients can be many, so each of those is held as a pair of strings, one
 * for ids and one for names, instead of as lists. Splitting and joining those strings is left to
 * whatever reads and writes this bean.
 */
package com.selritia.oa_school.datamodel.mail;

/**
 * 邮件的相关人员：发件人、收件人、抄送人、密送人（id、姓名均以逗号分隔）
 */
public class RelatedPersonnel {
	/**
	 * An int, unlike the string id fields below, because it names exactly one person.
	 */
	private int senderId;
	private String senderName;
	private String receiverId;
	private String receiverName;
	/**
	 * Ids of the copy recipients, read together with copySenderName.
	 */
	private String copySenderId;
	private String copySenderName;
	private String secretSenderId;
	private String secretSenderName;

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

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getCopySenderId() {
		return copySenderId;
	}

	public void setCopySenderId(String copySenderId) {
		this.copySenderId = copySenderId;
	}

	public String getCopySenderName() {
		return copySenderName;
	}

	public void setCopySenderName(String copySenderName) {
		this.copySenderName = copySenderName;
	}

	public String getSecretSenderId() {
		return secretSenderId;
	}

	public void setSecretSenderId(String secretSenderId) {
		this.secretSenderId = secretSenderId;
	}

	public String getSecretSenderName() {
		return secretSenderName;
	}

	public void setSecretSenderName(String secretSenderName) {
		this.secretSenderName = secretSenderName;
	}
}
