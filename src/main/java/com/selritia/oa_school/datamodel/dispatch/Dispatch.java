/*
 * Serializable bag of fields for one received document. Every accessor only stores or returns a
 * value, and nothing validates or links related fields, so codes and their text forms must be set
 * together by the caller.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.io.Serializable;

/**
 * 收文：登记、待办、查询、监控的收文信息
 */
public class Dispatch implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Held as a long, while departmentId, jobId and transactorId are ints.
	 */
	private long typeId;// 业务类型
	/**
	 * Stored as given; this class attaches no meaning to the value.
	 */
	private int mode;// 模式
	private String typeName;// 类型名称
	private long dispatchId;// 收文ID
	/**
	 * A long node id, the same type as the id of the Node class in this package.
	 */
	private long node;// 当前办理节点
	/**
	 * The setter accepts any int, not only the three listed codes.
	 */
	private int transactType;// 办理类型 1:正常 2:会签 3:签收
	private int priority;// 紧急程度
	private String dispatchName;// 标题
	/**
	 * Times are stored as strings, so callers parse or compare them themselves.
	 */
	private String applyTime;// 申请时间
	private String content;// 内容
	private String sendDepartment;// 来文单位
	private String fileNum;// 文号
	private String receiveDep;// 接收部门
	private String transactor;// 办理人
	private String state;// 状态
	/**
	 * Text form of priority. setPriority does not update it, so both must be set together.
	 */
	private String priorityStr;// 紧急程度（中文）
	private String endTime;// 结束时间
	private String applicantName;// 申请人
	private String sender;// 拟稿人
	private int departmentId;// 单位ID
	private int jobId;// 职位ID
	private int transactorId;// 办理人ID
	/**
	 * Several ids kept in one string, unlike the single int transactorId.
	 */
	private String transactorIdList;// 办理人ID集合
	/**
	 * Stored as given; nothing here acts on the action value.
	 */
	private int execAction;// 执行动作
	private String opinion;// 意见
	/**
	 * Set independently of transactor and transactorId; no setter updates the others.
	 */
	private int transactorView;// 办理人类型
	/**
	 * Kept apart from opinion, and the two strings are set independently.
	 */
	private String auditing;// 审核意见
	/**
	 * setIsRecall and getIsMessageHint carry the is prefix in their names, so bean introspection
	 * sees properties named isRecall and isMessageHint.
	 */
	private boolean isRecall;// 是否撤回
	private boolean isMessageHint;// 是否短信提醒
	/**
	 * Only a yes/no flag read through isAttachment(); the files themselves are not held in this
	 * class.
	 */
	private boolean attachment;// 是否有附件

	public void setIsRecall(boolean isRecall) {
		this.isRecall = isRecall;
	}

	public boolean getIsMessageHint() {
		return isMessageHint;
	}

	public void setIsMessageHint(boolean isMessageHint) {
		this.isMessageHint = isMessageHint;
	}

	public boolean isAttachment() {
		return attachment;
	}

	public void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public long getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(long dispatchId) {
		this.dispatchId = dispatchId;
	}

	public long getNode() {
		return node;
	}

	public void setNode(long node) {
		this.node = node;
	}

	public int getTransactType() {
		return transactType;
	}

	public void setTransactType(int transactType) {
		this.transactType = transactType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDispatchName() {
		return dispatchName;
	}

	public void setDispatchName(String dispatchName) {
		this.dispatchName = dispatchName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendDepartment() {
		return sendDepartment;
	}

	public void setSendDepartment(String sendDepartment) {
		this.sendDepartment = sendDepartment;
	}

	public String getFileNum() {
		return fileNum;
	}

	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}

	public String getReceiveDep() {
		return receiveDep;
	}

	public void setReceiveDep(String receiveDep) {
		this.receiveDep = receiveDep;
	}

	public String getTransactor() {
		return transactor;
	}

	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPriorityStr() {
		return priorityStr;
	}

	public void setPriorityStr(String priorityStr) {
		this.priorityStr = priorityStr;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getTransactorId() {
		return transactorId;
	}

	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}

	public String getTransactorIdList() {
		return transactorIdList;
	}

	public void setTransactorIdList(String transactorIdList) {
		this.transactorIdList = transactorIdList;
	}

	public int getExecAction() {
		return execAction;
	}

	public void setExecAction(int execAction) {
		this.execAction = execAction;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public int getTransactorView() {
		return transactorView;
	}

	public void setTransactorView(int transactorView) {
		this.transactorView = transactorView;
	}

	public String getAuditing() {
		return auditing;
	}

	public void setAuditing(String auditing) {
		this.auditing = auditing;
	}
}
