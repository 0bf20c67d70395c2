/*
 * Serializable bean describing one workflow node in full: form field list, node list, applicant,
 * linked parties, current transactor and job, string timestamps, priority, step, node id and two
 * int flags. No field is checked or derived; ints default to 0, and strings and lists default to
 * null until set.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.io.Serializable;
import java.util.List;

public class UserWorkflowNode implements Serializable{
	/**
	 * Java serialization of a node succeeds only if both lists and all of their elements are
	 * serializable too; keep the UID fixed across compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private List<UserFormItem> elementList;					// 流程字段集合

	
	private List<Node> nodes;								// 流程节点集合

	
	private String nodeName;								// 流程名称
			
	
	private int applyUserId;								// 申请人Id

	
	private String applyUserName;							// 申请人姓名
			
	
	private String partiesId;								// 关联串Id

	
	private String partiesName;								// 关联串名称

	
	/**
	 * The accessors keep this spelling (getTranscatorId/setTranscatorId), which differs from
	 * transactorName; bean-based mapping sees the property under this exact name.
	 */
	private int transcatorId;								// 办理人Id

	
	private String transactorName;							// 办理人姓名
			
	
	/**
	 * Times are kept as strings exactly as set; nothing here parses or orders them.
	 */
	private String applyTime;								// 申请日期

	
	private String summitTime;								// 提交日期

	
	private String priority;								// 优先级

	
	private int flag;
	
	
	private int flag2;										// 其他人办理

	private String transactorJob;							// 当前节点职位
	
	/**
	 * This is separate from the step held by UserWorkflowItem; nothing here copies or syncs
	 * between them.
	 */
	private int step;										// 当前节点样式
	
	private int nodeId;
	
	
	private String transactTime;							// 实际办理完成日期
	
	
	
	public int getFlag2() {
		return flag2;
	}

	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}

	public List<UserFormItem> getElementList() {
		return elementList;
	}
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Stores the caller's list by reference, and getElementList returns that same instance, so
	 * edits on either side show in this node; setNodes and getNodes behave the same way.
	 */
	public void setElementList(List<UserFormItem> elementList) {
		this.elementList = elementList;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public int getApplyUserId() {
		return applyUserId;
	}
	
	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}
	
	public String getApplyUserName() {
		return applyUserName;
	}
	
	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
	
	public String getPartiesId() {
		return partiesId;
	}
	
	public void setPartiesId(String partiesId) {
		this.partiesId = partiesId;
	}
	
	public String getPartiesName() {
		return partiesName;
	}
	
	public void setPartiesName(String partiesName) {
		this.partiesName = partiesName;
	}
	
	public int getTranscatorId() {
		return transcatorId;
	}
	
	public void setTranscatorId(int transcatorId) {
		this.transcatorId = transcatorId;
	}
	
	public String getTransactorName() {
		return transactorName;
	}
	
	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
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
	
	public String getPriority() {
		return priority;
	}
	
	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getTransactorJob() {
		return transactorJob;
	}

	public void setTransactorJob(String transactorJob) {
		this.transactorJob = transactorJob;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	
}
