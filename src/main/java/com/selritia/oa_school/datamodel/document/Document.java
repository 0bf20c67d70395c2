/*
 * Carries one official document through dispatch, receipt and drafts: its identity, current
 * workflow node, chosen next step and handlers, priority, departments, content and attachment
 * files, opinions and flags. It is a Serializable bean with paired accessors. The only logic is in
 * setOptionNode, which appends to a list it creates on first use instead of replacing the list.
 * The element types of its OptionNode and Attachment lists are Serializable too.
 */
package com.selritia.oa_school.datamodel.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Document类 Info: 发文、收文、草稿箱相关信息
 */
public class Document implements Serializable {
	/**
	 * The explicit version id keeps serialized Documents readable across compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A boxed Long is null until set, and unboxing an unset value into a long throws
	 * NullPointerException; curNode and typeId behave the same way.
	 */
	private Long documentId;
	/**
	 * A plain int that nothing here checks against the listed codes; an unset Document reads 0.
	 */
	private int executeAction;// 1：同意 2：拒绝 3：签收 4:转发 5:退回 6:返回 7:签批 0：正常操作（唯一通过查询操作）
	private int departmentId;// 单位ID
	private int jobId;// 职位ID
	private String mainTopic;// 发文主题名称
	private int userId;
	private boolean isSendStraight; // 是否允许中间环节直接发送
	/**
	 * Stays null until setOptionNode first runs, and getOptionNode returns null before that.
	 */
	private ArrayList<OptionNode> optionNode;// 处理流程
	private String optionDetail;//详情、及详情对应内容
	private String documentNum;// 文件编号（发文字号）
	private String nextStep;// 下一步
	/**
	 * Stored apart from nextStep; setting one does not update the other.
	 */
	private long nextStepId;// 下一步ID
	private String checkPeople;// 核稿人
	private String transactTime;// 给核稿人的落款时间

	// 当前办理中节点信息
	private Long curNode;// 当前办理节点
	private String userJob;// 用户账号

	// 发文登记 T_YG_DISPATCH_LOG
	private Long typeId;// 业务类型
	private String typeName;// 类型
	/**
	 * Set independently of the numeric priority field, and nothing here keeps the two in step.
	 */
	private String priorityStr;// 紧急程度（中文解释）
	private int copySendDepartmentId;// 抄送单位
	private String copySendDepartmentName;// 抄送单位可以多个

	// 发文
	private String documentName;// 文件名称T_YG_DISPATCH:DispatchName
	private int priority;// 紧急程度T_YG_DISPATCH:Priority
	private String sendDepartmentName;
	private int sendDepartmentId;// 发文单位(可多个）
	private int transactorId;// 办理人默认ID
	private int transactType; // 办理人类型
	/**
	 * A single string kept separately from transactorId; this class neither splits it nor checks
	 * it against transactorId.
	 */
	private String transactorIds;// 给定办理人ID集合
	private String transactorName;// 给定办理人姓名
	private String applyTime;// T_YG_DISPATCH:ApplyTime
	private String state;// T_YG_DISPATCH:state

	// 草稿
	// 发文处理
	private String contentName;// 内容附件的名字
	private String contentPath;// 内容附件本地路径
	/**
	 * Null until setAttachments runs. The setter stores the list it is given, so later changes to
	 * that list show here.
	 */
	private List<Attachment> attachments;// 附件

	private String sender;// 收文发送方名称

	private String auditingOpinion;// 审批意见
	private String transactOpinion;// 返回发起人的办理意见
	/**
	 * Like the other boolean flags, this defaults to false until set.
	 */
	private boolean isSendMessage;// 是否短信提醒
	private boolean isAllowTranspond;// 是否允许转发
	private boolean isRecall;// 是否撤回

	public boolean isAllowTranspond() {
		return isAllowTranspond;
	}

	public void setAllowTranspond(boolean isAllowTranspond) {
		this.isAllowTranspond = isAllowTranspond;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityStr() {
		return priorityStr;
	}

	public void setPriorityStr(String priorityStr) {
		this.priorityStr = priorityStr;
	}

	public int getSendDepartmentId() {
		return sendDepartmentId;
	}

	public void setSendDepartmentId(int sendDepartmentId) {
		this.sendDepartmentId = sendDepartmentId;
	}

	public String getSendDepartmentName() {
		return sendDepartmentName;
	}

	public void setSendDepartmentName(String sendDepartmentName) {
		this.sendDepartmentName = sendDepartmentName;
	}

	public int getTransactorId() {
		return transactorId;
	}

	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}

	public String getTransactorIds() {
		return transactorIds;
	}

	public void setTransactorIds(String transactorIds) {
		this.transactorIds = transactorIds;
	}

	public String getTransactorName() {
		return transactorName;
	}

	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}

	public String getNextStep() {
		return nextStep;
	}

	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Long getCurNode() {
		return curNode;
	}

	public void setCurNode(Long curNode) {
		this.curNode = curNode;
	}

	/**
	 * curNodeStr is kept separately from the numeric curNode; setting one leaves the other
	 * unchanged.
	 */
	public String getCurNodeStr() {
		return curNodeStr;
	}

	public void setCurNodeStr(String curNodeStr) {
		this.curNodeStr = curNodeStr;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserJob() {
		return userJob;
	}

	public void setUserJob(String userJob) {
		this.userJob = userJob;
	}

	public int getCopySendDepartmentId() {
		return copySendDepartmentId;
	}

	public void setCopySendDepartmentId(int copySendDepartmentId) {
		this.copySendDepartmentId = copySendDepartmentId;
	}

	public String getCopySendDepartmentName() {
		return copySendDepartmentName;
	}

	public void setCopySendDepartmentName(String copySendDepartmentName) {
		this.copySendDepartmentName = copySendDepartmentName;
	}

	public long getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(long nextStepId) {
		this.nextStepId = nextStepId;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	/**
	 * Declared after its accessors; field order has no effect in Java.
	 */
	private String curNodeStr;// 当前节点

	public String getMainTopic() {
		return mainTopic;
	}

	public void setMainTopic(String mainTopic) {
		this.mainTopic = mainTopic;
	}

	public String getDocumentNum() {
		return documentNum;
	}

	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}

	public String getCheckPeople() {
		return checkPeople;
	}

	public void setCheckPeople(String checkPeople) {
		this.checkPeople = checkPeople;
	}

	/**
	 * Returns the live list, or null before the first setOptionNode call; adding to the returned
	 * list changes this Document.
	 */
	public ArrayList<OptionNode> getOptionNode() {
		return optionNode;
	}

	/**
	 * Despite its setter name, each call appends one node. Two calls on a new Document give a list
	 * of two, with the first node at index 0, and a null argument is added as a null element.
	 */
	public void setOptionNode(OptionNode member) {
		// 列表未初始化时先创建
		if (this.optionNode == null) {
			this.optionNode = new ArrayList<OptionNode>();
		}
		this.optionNode.add(member);
	}

	public String getOptionDetail() {
		return optionDetail;
	}

	public void setOptionDetail(String optionDetail) {
		this.optionDetail = optionDetail;
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public boolean isSendStraight() {
		return isSendStraight;
	}

	public void setSendStraight(boolean isSendStraight) {
		this.isSendStraight = isSendStraight;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	// 获得审批意见（返回发起人 选项卡）
	public String getAuditingOpinion() {
		return auditingOpinion;
	}

	// 设置审批意见（返回发起人 选项卡）
	public void setAuditingOpinion(String auditingOpinion) {
		this.auditingOpinion = auditingOpinion;
	}

	// 获得办理意见 (返回直接上级 选项卡)
	public String getTransactOpinion() {
		return transactOpinion;
	}

	// 设置办理意见（返回直接上级 选项卡）
	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}

	public boolean isRecall() {
		return isRecall;
	}

	public void setRecall(boolean isRecall) {
		this.isRecall = isRecall;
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

	public int getExecuteAction() {
		return executeAction;
	}

	public void setExecuteAction(int executeAction) {
		this.executeAction = executeAction;
	}

	public int getTransactType() {
		return transactType;
	}

	public void setTransactType(int transactType) {
		this.transactType = transactType;
	}
}
