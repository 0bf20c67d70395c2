/*
 * Carries one plan or summary entry with its department, sharing, category, content and attachment
 * data. Several facts come twice, as a display string and an id, as in department with
 * departmentId and category with categoryId. Code that changes one of a pair must set the other as
 * well. Every field is set independently, and nothing here checks that type, contentType or the
 * pairs agree.
 */
package com.selritia.oa_school.datamodel.plan;

import java.util.ArrayList;

/**
 * 计划/总结
 */
public class PlanSummary {
	/**
	 * A long, the same width as categoryId and the plan Type's typeId.
	 */
	private long id;// 计划总结ID
	private String title;// 标题
	private int type;// 时间类型：计划0-5，总结10-15
	private String department;// 所属部门
	private int departmentId;// 所属部门ID
	private String shareState;// 分享范围
	private String shareUserName;// 分享人
	private boolean replay;// 是否回复
	private String createUserName;// 创建人姓名
	private String activityState;// 活动状态
	private String category;// 分类
	/**
	 * Refers to a plan Type by its typeId, which is also a long, while category carries that
	 * type's name.
	 */
	private long categoryId;// 分类ID
	private int contentType;// 内容类型（0：文本，1：超文本，2：文档）
	private String content;// 内容
	private boolean activity;// 是否启用
	/**
	 * Starts null, not empty, until setAttachmentList is called, so check for null before
	 * iterating. The setter keeps the caller's list object itself, so later edits to that list
	 * show here.
	 */
	private ArrayList<Attachment> attachmentList;// 附件

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getShareState() {
		return shareState;
	}

	public void setShareState(String shareState) {
		this.shareState = shareState;
	}

	public void setShareUserName(String shareUserName) {
		this.shareUserName = shareUserName;
	}

	public void setReplay(boolean replay) {
		this.replay = replay;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getActivityState() {
		return activityState;
	}

	public void setActivityState(String activityState) {
		this.activityState = activityState;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public ArrayList<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(ArrayList<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}
}
