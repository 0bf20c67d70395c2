/*
 * Serializable pair of an int type id and its display name, used to classify parents; the id is an
 * int, unlike the long ids of Group and Patriarch.
 */
package com.selritia.oa_school.datamodel.patriarchContact;

import java.io.Serializable;

/**
 * 家长类型
 */
public class Type implements Serializable {
	private static final long serialVersionUID = 1L;
	private int typeId;
	private String typeName;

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
