/*
 * Form type bean with a long id and a name. Because its id is a long, it cannot be swapped
 * directly with the int-based UserWorkflowType.
 */
package com.selritia.oa_school.datamodel.workflow;

/**
 * 表单类型
 */
public class WorkflowType {

	private long typeId;		// 类型Id

	private String typeName;	// 类型名称

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
