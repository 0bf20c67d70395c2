/*
 * Serializable record of one parent: a long id, a name and two phone numbers held as strings.
 */
package com.selritia.oa_school.datamodel.patriarchContact;

import java.io.Serializable;

/**
 * 家长
 */
public class Patriarch implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String phone;
	/**
	 * Kept apart from phone and null unless set, so check it before use.
	 */
	private String phone2;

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

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}
}
