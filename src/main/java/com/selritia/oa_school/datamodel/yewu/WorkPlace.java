/*
 * Serializable bean for a workplace's numeric id, name and phone; the phone is a String, so
 * leading zeros and separators are kept.
 */
package com.selritia.oa_school.datamodel.yewu;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape.
 */
public class WorkPlace implements Serializable {
	private long id;
	private String name;
	private String phone;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
