/*
 * Plain data holder for a workflow form type, pairing an int id with its name; setters store
 * values as given.
 */
package com.selritia.oa_school.datamodel.userworkflow;

/**
 * 工作流程表单类型
 */
public class UserWorkflowType {
	private int typeId;				// 类型Id
	private String typeName;		// 类型名称

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
