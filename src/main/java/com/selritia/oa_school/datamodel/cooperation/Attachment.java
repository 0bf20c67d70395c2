/*
 * Pairs an attachment's name with its path and has no logic. Unlike the document package's
 * Attachment, it is not Serializable, so it cannot be carried inside serialized objects.
 */
package com.selritia.oa_school.datamodel.cooperation;

// 知识附件
public class Attachment {
	private String AttachmentName;// 附件名称
	private String AttachmentPath;// 附件路径

	public String getAttachmentName() {
		return AttachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		AttachmentName = attachmentName;
	}

	public String getAttachmentPath() {
		return AttachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		AttachmentPath = attachmentPath;
	}

}
