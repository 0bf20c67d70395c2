/*
 * One name and value pair, both strings, forming one line item in a salary's content list.
 */
package com.selritia.oa_school.datamodel.salary;


public class Content {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
