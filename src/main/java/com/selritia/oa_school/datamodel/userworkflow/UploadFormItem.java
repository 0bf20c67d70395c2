/*
 * One field of a form being submitted: a type code, a key and a value, plus a count and two name
 * lists for file fields. Key and value start as empty strings and the lists start empty, so a new
 * item's getters return no null until a setter passes one in.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交表单时的一个字段：类型、键、值，附件类字段另带文件名和保存名
 */
public class UploadFormItem {
	private int type;
	private String key = "";
	private String value = "";
	private int count = 0;
	/**
	 * Original file names, while saveName holds the stored names. count is set on its own and is
	 * not taken from either list's size.
	 */
	private List<String> name = new ArrayList<String>();
	private List<String> saveName = new ArrayList<String>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getSaveName() {
		return saveName;
	}

	public void setSaveName(List<String> saveName) {
		this.saveName = saveName;
	}
}
