/*
 * Holds one attachment as two strings: following the field comments, oldPath carries the name
 * shown to users and newPath the stored location.
 */
package com.selritia.oa_school.datamodel.plan;

/**
 * 计划/总结附件：原文件名与服务器上的路径
 */
public class Attachment {
	private String oldPath;// 附件名称
	private String newPath;// 附件路径

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}
}
