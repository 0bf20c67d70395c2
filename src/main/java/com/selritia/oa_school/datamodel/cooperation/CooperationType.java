/*
 * Plain pair of an int type id and its name, with no validation in the accessors.
 */
package com.selritia.oa_school.datamodel.cooperation;


public class CooperationType {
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
