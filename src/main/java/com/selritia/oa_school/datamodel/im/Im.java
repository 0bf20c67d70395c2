/*
 * Holds one chat contact along with the messages exchanged with them. setContent and setTime
 * append instead of replacing, so each message's text and its time sit at the same index in two
 * parallel lists. Call each setter once per message, in the same order, to keep that pairing.
 */
package com.selritia.oa_school.datamodel.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时聊天：一个联系人及与其往来的消息，setContent/setTime 依次追加
 */
public class Im {
	private int id;
	private int receiverId;
	private String receiverName;
	private String position;
	private String dept;
	private int isRead;
	/**
	 * Starts empty and only grows, with entry i matching entry i of time.
	 */
	private List<String> content = new ArrayList<String>();
	private List<String> time = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content.add(content);
	}

	public List<String> getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time.add(time);
	}
}
