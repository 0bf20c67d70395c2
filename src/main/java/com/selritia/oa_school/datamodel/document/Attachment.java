/*
 * Serializable pair of an attachment's name and path, used as the element type of Document's
 * attachments list.
 */
package com.selritia.oa_school.datamodel.document;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape, and changing its
 * fields makes earlier serialized copies fail to load.
 */
public class Attachment implements Serializable {// 附件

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
