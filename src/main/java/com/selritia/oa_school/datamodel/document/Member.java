package com.selritia.oa_school.datamodel.document;

/**
 * Plain holder for one transactor's id and name; the accessors keep the transcator spelling.
 */
public class Member {// 成员
	private int transcatorId;// 办理人ID
	private String transcatorName;// 办理人用户名
	public int getTranscatorId() {
		return transcatorId;
	}
	public void setTranscatorId(int transcatorId) {
		this.transcatorId = transcatorId;
	}
	public String getTranscatorName() {
		return transcatorName;
	}
	public void setTranscatorName(String transcatorName) {
		this.transcatorName = transcatorName;
	}
	
	
	}
