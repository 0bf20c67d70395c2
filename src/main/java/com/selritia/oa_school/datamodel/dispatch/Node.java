/*
 * Serializable step of a received-document flow, holding an id, the transactor, a time and opinion
 * text.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.io.Serializable;

/**
 * 收文流程中的一步
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;// 节点ID
	private String transactor;// 办理人
	/**
	 * Held as a string, and no date parsing happens in this class.
	 */
	private String time;// 办理时间
	private String content;// 办理意见

	public void setId(long id) {
		this.id = id;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
