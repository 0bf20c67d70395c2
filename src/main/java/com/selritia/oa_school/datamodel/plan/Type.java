/*
 * Pairs a plan or summary category's long id with its name. PlanSummary refers to a category
 * through categoryId and category.
 */
package com.selritia.oa_school.datamodel.plan;

/**
 * 计划/总结分类
 */
public class Type {
	private long typeId;// 分类ID
	private String typeName;// 分类名称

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
