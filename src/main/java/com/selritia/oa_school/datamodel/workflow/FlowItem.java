/*
 * Serializable bean for one workflow entry. It serves both as a row in pending and query lists and
 * as the detail record that carries the form template, the form type and the attachments. Every
 * field starts non-null (empty strings, zeros, an empty list), so code can read values that were
 * never set without null checks. Setters store whatever they are given, including null, which
 * removes that guarantee for the field.
 */
package com.selritia.oa_school.datamodel.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一条流程：待办、查询列表中的行，以及流程信息（模板、附件、表单类型）
 */
public class FlowItem implements Serializable {

	/**
	 * Keep this value stable; changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private long flowId = 0;
	private String flowNumStr = ""; // 文号
	private String workflowName = "";
	private long nodeId = 0;
	private String title = ""; // 标题
	private String transactNodeName = ""; // 步骤名称
	private String applyUser = ""; // 申请人
	private String transactor = ""; // 当前办理人
	private String applyTime = "";
	private String summitTime = "";
	/**
	 * Stored and returned as given; nothing in this class interprets it.
	 */
	private int state = 0; // 状态位
	private int formType = 0; // 表单类型，2为填写表单
	/**
	 * Values are filled in where the template has {key} placeholders; the default empty string
	 * means there is no template.
	 */
	private String content = ""; // 表单模板（HTML，{key}处填值）
	/**
	 * Each map is expected to hold attachmentName and attachmentPath. getAttachments returns this
	 * same list, so a caller that adds to it changes this item.
	 */
	private List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>(); // 附件：attachmentName, attachmentPath

	public long getFlowId() {
		return flowId;
	}

	public void setFlowId(long flowId) {
		this.flowId = flowId;
	}

	public String getFlowNumStr() {
		return flowNumStr;
	}

	public void setFlowNumStr(String flowNumStr) {
		this.flowNumStr = flowNumStr;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTransactNodeName() {
		return transactNodeName;
	}

	public void setTransactNodeName(String transactNodeName) {
		this.transactNodeName = transactNodeName;
	}

	public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getSummitTime() {
		return summitTime;
	}

	public void setSummitTime(String summitTime) {
		this.summitTime = summitTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Map<String, Object>> getAttachments() {
		return attachments;
	}

	/**
	 * This replaces the list reference, and passing null drops the empty-list default that readers
	 * otherwise rely on.
	 */
	public void setAttachments(List<Map<String, Object>> attachments) {
		this.attachments = attachments;
	}

}
