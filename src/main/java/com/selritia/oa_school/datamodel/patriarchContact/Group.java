/*
 * Serializable record of one parent group, holding a long id, its name and a second long id,
 * parentId.
 */
package com.selritia.oa_school.datamodel.patriarchContact;

import java.io.Serializable;

/**
 * 家长分组（班级）
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private long groupId;
	private String groupName;
	/**
	 * A long, like groupId, and 0 when never set.
	 */
	private long parentId;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
