/*
 * Serializable pair of a job rank's int id and name; User refers to a rank through rankId and
 * rankName.
 */
package com.selritia.oa_school.datamodel.user;

import java.io.Serializable;

/**
 * 职级
 */
public class JobRank implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
