/*
 * Serializable sign record of a received document: sender, receiver, send and receive times,
 * content and department, all strings set through setters.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.io.Serializable;

/**
 * 收文签收记录
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sender;// 发送人
	private String receiver;// 接收人
	/**
	 * Send and receive times are separate strings, and nothing checks their order.
	 */
	private String sendTime;// 发送时间
	private String recvTime;// 接收时间
	private String content;// 内容
	private String department;// 部门

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
