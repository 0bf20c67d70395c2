/*
 * Serializable bean for one step of a document flow: its id, name, order number, annotation and
 * responsible person. Nothing here orders or validates steps, since step is kept exactly as set.
 * The string fields stay null until they are assigned.
 */
package com.selritia.oa_school.datamodel.yangdongDocument;

import java.io.Serializable;

/**
 * 阳东公文流程步骤
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;
	private long nodeId;// 步骤id
	private String nodeName;// 步骤名
	private int step;// 步骤序号
	private String note;// 批注
	private String principal;// 步骤负责人

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}
}
