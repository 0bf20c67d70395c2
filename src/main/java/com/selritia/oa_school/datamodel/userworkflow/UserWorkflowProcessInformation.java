/*
 * Bean gathering one workflow process as shown to a user: title, applicant, linked parties, flow
 * number and state, current node, transactor and step as both int and string, return reason and
 * time, apply, receive and transact times, two permission booleans, the transacting node and a
 * list of return records as maps. Unlike the other two beans, it does not implement Serializable.
 * Accessors only store and return values and references, without checks.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.util.List;
import java.util.Map;

public class UserWorkflowProcessInformation {
	private String title;						// 标题
	private int applyUserId;					// 申请人Id
	private String applyUserName;				// 申请人姓名
	private String partiesId;					// 关联串
	private String partiesName;
	private String flowNumStr;					// 工作流编号
	/**
	 * State is a free string; no set of values is enforced here.
	 */
	private String state;						// 工作流状态
	/**
	 * nodeId stays 0 until set, as do applyUserId, transactorId, step and flag.
	 */
	private int nodeId;							// 工作流节点Id
	private int transactorId;					// 工作流当前步骤处理人
	private String transactorName;
	/**
	 * step and stepStr are set independently; nothing here keeps them consistent with each other.
	 */
	private int step;							// 工作流步骤
	private String stepStr;
	private int flag;
	private String returnReason;				// 退回原因
	private String returnTime;					// 退回时间

	/**
	 * The field is spelled applayTime, and its accessors follow that spelling (getApplayTime), so
	 * lookups by property name must use it.
	 */
	private String applayTime;					// 申请时间
	private String receiverTime;				// 接单时间
	private String transactTime;				// 办理时间
	/**
	 * The accessors drop the is prefix (isAllowChangeTransactor/setAllowChangeTransactor), so bean
	 * introspection names the property allowChangeTransactor; isAllowUrge follows the same
	 * pattern.
	 */
	private boolean isAllowChangeTransactor;	// 是否允许更换办理人
	private boolean isAllowUrge;				// 是否允许催办
	private String transactNode;				// 经办节点
	/**
	 * This field is package-private, unlike the others, so classes in this package can reach it
	 * without the accessors; each map is keyed by strings and holds untyped values.
	 */
	List<Map<String,Object>> returnList;		// 退回工作队列
	
	public boolean isAllowChangeTransactor() {
		return isAllowChangeTransactor;
	}

	public void setAllowChangeTransactor(boolean isAllowChangeTransactor) {
		this.isAllowChangeTransactor = isAllowChangeTransactor;
	}

	public String getTransactNode() {
		return transactNode;
	}

	public boolean isAllowUrge() {
		return isAllowUrge;
	}

	public void setAllowUrge(boolean isAllowUrge) {
		this.isAllowUrge = isAllowUrge;
	}

	public void setTransactNode(String transactNode) {
		this.transactNode = transactNode;
	}

	public String getApplayTime() {
		return applayTime;
	}

	public void setApplayTime(String applayTime) {
		this.applayTime = applayTime;
	}

	public String getReceiverTime() {
		return receiverTime;
	}

	public void setReceiverTime(String receiverTime) {
		this.receiverTime = receiverTime;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getTransactorId() {
		return transactorId;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller change this object.
	 */
	public List<Map<String, Object>> getReturnList() {
		return returnList;
	}

	public void setReturnList(List<Map<String, Object>> returnList) {
		this.returnList = returnList;
	}

	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}

	public String getTransactorName() {
		return transactorName;
	}

	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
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
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getFlowNumStr() {
		return flowNumStr;
	}
	
	public void setFlowNumStr(String flowNumStr) {
		this.flowNumStr = flowNumStr;
	}
	
	public String getStepStr() {
		return stepStr;
	}
	
	public void setStepStr(String stepStr) {
		this.stepStr = stepStr;
	}
	
	public int getNodeId() {
		return nodeId;
	}
	
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	
}
