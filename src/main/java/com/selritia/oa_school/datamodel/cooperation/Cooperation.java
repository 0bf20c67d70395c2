/*
 * Serializable holder for one cooperation record, filled and read through plain accessors with no
 * checks.
 */
package com.selritia.oa_school.datamodel.cooperation;

import java.io.Serializable;
import java.util.List;

public class Cooperation implements Serializable {
	/**
	 * The id is the only numeric field; type, statuses, times and priority are all held as
	 * strings.
	 */
	private long cooperationId;
	private String title;
	private String type;
	private String chief;
	private String actor;
	/**
	 * cooperationStatus and memberStatus are set independently, and nothing keeps them consistent.
	 */
	private String cooperationStatus;
	private String memberStatus;
	/**
	 * Start and end times are plain strings, with no parsing or ordering check here.
	 */
	private String startTime;
	private String endTime;
	private String priority;
	private String content;
	/**
	 * Refers to this package's Attachment type. The getter hands back the stored list itself,
	 * which stays null until set.
	 */
	private List<Attachment> attachments;

	public long getCooperationId() {
		return cooperationId;
	}

	public void setCooperationId(long cooperationId) {
		this.cooperationId = cooperationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChief() {
		return chief;
	}

	public void setChief(String chief) {
		this.chief = chief;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getCooperationStatus() {
		return cooperationStatus;
	}

	public void setCooperationStatus(String cooperationStatus) {
		this.cooperationStatus = cooperationStatus;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

}
