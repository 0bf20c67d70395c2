/*
 * Serializable unit record with an int id and a name, plus a sign field that travels with one
 * request type and otherwise stays at its default of 0.
 */
package com.selritia.oa_school.datamodel.user;

import java.io.Serializable;

/**
 * 单位（sign 只在请求 1013 时用）
 */
public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;
	private int unitId;
	private String unitName;
	private int sign;

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}
}
