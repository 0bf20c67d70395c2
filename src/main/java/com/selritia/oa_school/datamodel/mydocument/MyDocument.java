/*
 * A serializable holder for one document entry: an id, a ShouWen flag, title, creation time,
 * department, urgency level and current step, plus further text fields, a content name and path,
 * and a list of Attachment objects. The second constructor fills only the seven list-level values,
 * and every other field keeps its Java default (0, false or null) until its setter runs. Accessors
 * read and write the fields directly, with no checks and no copies.
 */
package com.selritia.oa_school.datamodel.mydocument;

import com.selritia.oa_school.datamodel.document.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * 我的待办数据模型
 * 
 */
public class MyDocument implements Serializable {
	/**
	 * Kept fixed so that Java serialization still reads copies written before later field changes;
	 * changing it makes those earlier copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private int listType;            //我的待办 或者 我的收件
	private int checkDoc;            //是否查看公文页面的紧急程度等级，公文类型等信息
	private int flag;
	private long documentId;
	private boolean isShouWen;
	private String title;
	private String docCreateTime;
	private String docDepartment;
	private String level;            //紧急程度
	private String currentTranstorStep;
	
	private String docNum;            //收文号
	private String shouWenNum;     
	private String shouWenTime;
	private String docType;          //公文类型
	private String flowNum;          //流水号
	private String secretLevel;      //密级程度
	private String secretDeadLine;   //密级期限
	private String theme;
	private String fawenDepartment;      //发文机构
	private String mainSendDepartment;   //主送机构
	private String copySendDepartment;   //抄送机构
	private String readRound;            //阅读范围
	private String opinion;              //审批意见

	private String contentName;       //正文附件名称
	private String contentPath; // 公文附件
	/**
	 * Java serialization writes this list with the rest of the object, so the List object and its
	 * elements must be serializable, or writing fails with NotSerializableException.
	 */
	private List<Attachment> attachments; // 公文附件

	/**
	 * Leaves every field at its default: the ints and documentId at 0, isShouWen false, and all
	 * strings and attachments null.
	 */
	public MyDocument(){}
	
	/**
	 * Sets only these seven values; listType, checkDoc, flag, the detail strings, content name and
	 * path, and attachments stay at their defaults until set separately.
	 */
	public MyDocument(long documentId, boolean isShouWen, String title,
			String docCreateTime, String docDepartment, String level,
			String currentTranstorStep) {
		this.documentId = documentId;
		this.isShouWen = isShouWen;
		this.title = title;
		this.docCreateTime = docCreateTime;
		this.docDepartment = docDepartment;
		this.level = level;
		this.currentTranstorStep = currentTranstorStep;
	}
	public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	public int getCheckDoc() {
		return checkDoc;
	}
	public void setCheckDoc(int checkDoc) {
		this.checkDoc = checkDoc;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * Boxes the primitive field, so the result is never null; an id that was never set comes back
	 * as 0.
	 */
	public Long getDocumentId() {
		return documentId;
	}
	/**
	 * The Long is unboxed on assignment, so passing null throws NullPointerException rather than
	 * clearing the id.
	 */
	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}
	/**
	 * Bean-style readers take the property name isShouWen from this getter; the value is boxed
	 * from a primitive and is never null.
	 */
	public Boolean getIsShouWen() {
		return isShouWen;
	}
	/**
	 * Unboxes on assignment, so a null argument throws NullPointerException.
	 */
	public void setIsShouWen(Boolean isShouWen) {
		this.isShouWen = isShouWen;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	public String getDocDepartment() {
		return docDepartment;
	}
	public void setDocDepartment(String docDepartment) {
		this.docDepartment = docDepartment;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getCurrentTranstorStep() {
		return currentTranstorStep;
	}
	public void setCurrentTranstorStep(String currentTranstorStep) {
		this.currentTranstorStep = currentTranstorStep;
	}
	public String getDocNum() {
		return docNum;
	}
	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}
	public String getShouWenNum() {
		return shouWenNum;
	}
	public void setShouWenNum(String shouWenNum) {
		this.shouWenNum = shouWenNum;
	}
	public String getShouWenTime() {
		return shouWenTime;
	}
	public void setShouWenTime(String shouWenTime) {
		this.shouWenTime = shouWenTime;
	}

	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getFlowNum() {
		return flowNum;
	}
	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}
	public String getSecretLevel() {
		return secretLevel;
	}
	public void setSecretLevel(String secretLevel) {
		this.secretLevel = secretLevel;
	}
	public String getSecretDeadLine() {
		return secretDeadLine;
	}
	public void setSecretDeadLine(String secretDeadLine) {
		this.secretDeadLine = secretDeadLine;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getFawenDepartment() {
		return fawenDepartment;
	}
	public void setFawenDepartment(String fawenDepartment) {
		this.fawenDepartment = fawenDepartment;
	}
	public String getMainSendDepartment() {
		return mainSendDepartment;
	}
	public void setMainSendDepartment(String mainSendDepartment) {
		this.mainSendDepartment = mainSendDepartment;
	}
	public String getCopySendDepartment() {
		return copySendDepartment;
	}
	public void setCopySendDepartment(String copySendDepartment) {
		this.copySendDepartment = copySendDepartment;
	}
	public String getReadRound() {
		return readRound;
	}
	public void setReadRound(String readRound) {
		this.readRound = readRound;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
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

}
