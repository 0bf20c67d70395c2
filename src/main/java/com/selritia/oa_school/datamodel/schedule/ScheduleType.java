/*
 * Pairs a schedule type's int id with its name; Schedule carries the same id as typeId.
 */
package com.selritia.oa_school.datamodel.schedule;

/**
 * 日程类型
 */
public class ScheduleType {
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
