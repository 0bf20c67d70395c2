/*
 * Holds one cooperation member's status, times, opinion and attachments as plain fields with
 * unchecked accessors.
 */
package com.selritia.oa_school.datamodel.cooperation;

import java.util.List;

public class Member {
	private String name;
	private String memberStatus;
	/**
	 * Accept and finish times are strings, each set independently.
	 */
	private String memberAcceptTime;
	private String memberFinishTime;
	private String memberOpinion;
	/**
	 * attachmentNum is stored separately from attachments, and the setters never keep it equal to
	 * the list size.
	 */
	private int attachmentNum;
	/**
	 * List of this package's Attachment type, returned as the stored reference and null until set.
	 */
	private List<Attachment> attachments;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberAcceptTime() {
		return memberAcceptTime;
	}

	public void setMemberAcceptTime(String memberAcceptTime) {
		this.memberAcceptTime = memberAcceptTime;
	}

	public String getMemberFinishTime() {
		return memberFinishTime;
	}

	public void setMemberFinishTime(String memberFinishTime) {
		this.memberFinishTime = memberFinishTime;
	}

	public String getMemberOpinion() {
		return memberOpinion;
	}

	public void setMemberOpinion(String memberOpinion) {
		this.memberOpinion = memberOpinion;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

}
