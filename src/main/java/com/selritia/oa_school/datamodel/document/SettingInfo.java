/*
 * Holds per-document settings: whether the initiator may recall, the default for SMS reminders,
 * the current sign-in opinion and the opinion returned to the initiator.
 */
package com.selritia.oa_school.datamodel.document;

public class SettingInfo {
	/**
	 * Both flags default to false, and both opinions stay null until their setters run.
	 */
	private boolean isAllowRecall;//允许发起人撤回
	private boolean isSendMessageDefault;//短信提醒发起设置值
	
	 private String signInOpioion;// 当前意见（签收页面）
	 /**
	  * Separate from Document's transactOpinion; nothing here copies a value between the two.
	  */
	 private String transactOpinion;//给发起人返回意见
	public boolean isAllowRecall() {
		return isAllowRecall;
	}
	public void setAllowRecall(boolean isAllowRecall) {
		this.isAllowRecall = isAllowRecall;
	}
	public boolean isSendMessageDefault() {
		return isSendMessageDefault;
	}
	public void setSendMessageDefault(boolean isSendMessageDefault) {
		this.isSendMessageDefault = isSendMessageDefault;
	}
	public String getTransactOpinion() {
		return transactOpinion;
	}
	public void setTransactOpinion(String transactOpinion) {
		this.transactOpinion = transactOpinion;
	}
	public String getSignInOpioion() {
		return signInOpioion;
	}
	public void setSignInOpioion(String signInOpioion) {
		this.signInOpioion = signInOpioion;
	}
}
