/*
 * A serializable holder for one document entry. It groups processing state (docState, isPass,
 * isSendMsg, dealOpinion), list and read markers, sender, timing and classification strings,
 * further text fields, a content path with a list of Attachment objects, and a currentNodeId next
 * to a list of Node values. Accessors read and write fields directly, with no checks, and list
 * references are shared with callers rather than copied.
 */
package com.selritia.oa_school.datamodel.yangdongDocument;

import com.selritia.oa_school.datamodel.document.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * 阳东我的待办数据模型
 * 
 */
public class YdDocument implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class layout; any change to
     * the fields alters it, and copies serialized before the change no longer read back.
     */
    private int docState;
    /**
     * Because the accessors are isPass() and setPass(), bean-style tools see a property named
     * pass, not isPass; likewise isSendMsg appears as sendMsg.
     */
    private boolean isPass;
    private boolean isSendMsg;
    private String  dealOpinion;

    private int listType;  //我的待办 或者 我的收件
    private int docTypeId;  //0、我的公文；1、待办；2、待阅
    private int readState; // 阅读状态 0表示已读 1表示未读
    private int flag;
    /**
     * Primitive, so an id that was never set reads as 0 rather than null.
     */
    private long docId;
    /**
     * Exposed through isShouWen() and setShouWen(), so bean-style readers name this property
     * shouWen.
     */
    private boolean isShouWen;
    private String title;
    private String docType;
    private String state;
    private String sender;// 发件人
    private String sendTime;// 发件时间
    private String flowNum;
    private String readTime; // 阅读时间
    private String sendDocDep; // 发件来源
    private String docNum; // 发件收文号
    private String docCode;
    private String shouWenTime;
    private String emergencyLevel;//紧急程度
    private String secretLevel;  //密级
    private String securityLimit;
    /**
     * The field name starts with a capital, but the accessors follow bean form, so the property is
     * seen as distributionScopeAndCopyNum. The setter can assign without this because its
     * parameter name differs in case.
     */
    private String DistributionScopeAndCopyNum;

    private String department;  //阅读时用到
    private String fawenDanwei; //阅读时用到
    private String read;//阅读范围 时用到
    private String opinion;//审批意见  时用到
    private String laiwenDanwei; //来文单位 时用到

    private String contentPath; // 公文附件地址
    /**
     * Java serialization writes this list with the object, so the list and its elements must be
     * serializable, or writing fails with NotSerializableException.
     */
    private List<Attachment> attachments; // 公文附件
    /**
     * Set independently of nodeList; nothing in this class checks that the id matches an entry in
     * that list, and it reads as 0 when never set.
     */
    private long currentNodeId;
    private List<Node> nodeList;
    
    public int getDocState() {
		return docState;
	}

	public void setDocState(int docState) {
		this.docState = docState;
	}

	public boolean isPass() {
		return isPass;
	}

	public void setPass(boolean pass) {
		isPass = pass;
	}

	public boolean isSendMsg() {
		return isSendMsg;
	}

	public void setSendMsg(boolean sendMsg) {
		isSendMsg = sendMsg;
	}

	public String getDealOpinion() {
		return dealOpinion;
	}

	public void setDealOpinion(String dealOpinion) {
		this.dealOpinion = dealOpinion;
	}

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId(int docTypeId) {
        this.docTypeId = docTypeId;
    }

    public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getDocId() {
		return docId;
	}

	public void setDocId(long docId) {
		this.docId = docId;
	}

	public boolean isShouWen() {
		return isShouWen;
	}

	public void setShouWen(boolean isShouWen) {
		this.isShouWen = isShouWen;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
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

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getSendDocDep() {
		return sendDocDep;
	}

	public void setSendDocDep(String sendDocDep) {
		this.sendDocDep = sendDocDep;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getDocCode() {
		return docCode;
	}

	public void setDocCode(String docCode) {
		this.docCode = docCode;
	}

	public String getShouWenTime() {
		return shouWenTime;
	}

	public void setShouWenTime(String shouWenTime) {
		this.shouWenTime = shouWenTime;
	}
	
	public String getEmergencyLevel() {
		return emergencyLevel;
	}

	public void setEmergencyLevel(String emergencyLevel) {
		this.emergencyLevel = emergencyLevel;
	}

	public String getSecretLevel() {
		return secretLevel;
	}

	public void setSecretLevel(String secretLevel) {
		this.secretLevel = secretLevel;
	}

	public String getSecurityLimit() {
		return securityLimit;
	}

	public void setSecurityLimit(String securityLimit) {
		this.securityLimit = securityLimit;
	}

	public String getDistributionScopeAndCopyNum() {
		return DistributionScopeAndCopyNum;
	}

	public void setDistributionScopeAndCopyNum(String distributionScopeAndCopyNum) {
		DistributionScopeAndCopyNum = distributionScopeAndCopyNum;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getFawenDanwei() {
		return fawenDanwei;
	}

	public void setFawenDanwei(String fawenDanwei) {
		this.fawenDanwei = fawenDanwei;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getLaiwenDanwei() {
		return laiwenDanwei;
	}

	public void setLaiwenDanwei(String laiwenDanwei) {
		this.laiwenDanwei = laiwenDanwei;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	/**
	 * Returns the same list the setter stored, so changes made through either reference show in
	 * this object; null if never set.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public long getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	public List<Node> getNodeList() {
		return nodeList;
	}

	/**
	 * Stores the caller's list reference as it is, so later changes to that list are visible
	 * through getNodeList.
	 */
	public void setNodeList(List<Node> nodeList) {
		this.nodeList = nodeList;
	}
}
