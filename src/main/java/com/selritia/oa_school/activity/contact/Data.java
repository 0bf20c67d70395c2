/*
 * Immutable value held by each tree node: a numeric id, the display name that TreeViewAdapter
 * shows, and a tip string.
 */
package com.selritia.oa_school.activity.contact;

/**
 * 树节点携带的数据（"id,name,tip"，第三项未知时为 "0"）
 */
public class Data {
	private int id;
	private String name;
	private String tip;

	public Data(int id, String name, String tip) {
		this.id = id;
		this.name = name;
		this.tip = tip;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTip() {
		return tip;
	}
}
