/*
 * Serializable pair of a sending unit's number and name, used for draft dispatches; the accessors
 * keep the field's snedDepartmentNum spelling.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.io.Serializable;

/*发文存放称草稿箱时的发文单位*/
public class SendDepartment implements Serializable {

	/**
	 * An explicit version id keeps serialized copies readable after compatible class changes;
	 * changing it makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private long snedDepartmentNum;//单位编号
	private String sendDepartmentName;//单位名称
	public long getSnedDepartmentNum() {
		return snedDepartmentNum;
	}
	public void setSnedDepartmentNum(long snedDepartmentNum) {
		this.snedDepartmentNum = snedDepartmentNum;
	}
	public String getSendDepartmentName() {
		return sendDepartmentName;
	}
	public void setSendDepartmentName(String sendDepartmentName) {
		this.sendDepartmentName = sendDepartmentName;
	}
	
}
