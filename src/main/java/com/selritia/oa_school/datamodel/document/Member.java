/*
 * Serializable pair of a handler's id and user name, used as the element type of OptionNode's
 * member list; the accessors keep the transcator spelling of the fields.
 */
package com.selritia.oa_school.datamodel.document;

import java.io.Serializable;

public class Member implements Serializable {// 成员
	/**
	 * A fixed version id, so serialized members read back while it stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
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
