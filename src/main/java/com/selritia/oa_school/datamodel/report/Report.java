/*
 * Carries one work report or one reply to a report, with sender, receivers, timing, title,
 * content, state and attachment flags. Attachments are not a list but two strings, attachmentName
 * and attachmentPath, both split on ':' and meant to be split the same way. Because type means
 * different things in list and detail use, code must know which request filled the object before
 * reading that field.
 */
package com.selritia.oa_school.datamodel.report;

/**
 * 工作报告（日报、周报、月报）及其回复
 */
public class Report {
	/**
	 * A long separate from replyId, so one object can name both a report and a reply to it.
	 */
	private long reportId;// 报告ID
	private long replyId;// 回复ID
	private int senderId;// 发送人ID
	private String senderName;// 发送人名字
	private String receiverID;// 接收人ID（逗号分隔）
	private String receiverName;// 接收人名字
	private int type;// 0日报，1周报，2月报；详情里为内容类型（0文本，其它为超文本）
	private String time;// 报告时间
	private String title;// 标题
	private String secondTitle;// 小标题
	private String content;// 内容
	private String state;// 状态
	private String attachmentName;// 附件名称（以:分隔）
	private String attachmentPath;// 附件路径（以:分隔）
	/**
	 * Set on its own, not derived from attachmentName, so it must be updated whenever the two
	 * attachment strings change.
	 */
	private boolean haveAtt;// 是否有附件
	private boolean reply;// 是否回复
	private boolean islate;// 是否迟到
	/**
	 * Accessed through isPublic and setPublic, so bean tools see a boolean property named public,
	 * not isPublic.
	 */
	private boolean isPublic;// 回复是否公开

	public long getReportId() {
		return reportId;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public boolean isHaveAtt() {
		return haveAtt;
	}

	public void setHaveAtt(boolean haveAtt) {
		this.haveAtt = haveAtt;
	}

	public boolean isReply() {
		return reply;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public boolean isIslate() {
		return islate;
	}

	public void setIslate(boolean islate) {
		this.islate = islate;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
