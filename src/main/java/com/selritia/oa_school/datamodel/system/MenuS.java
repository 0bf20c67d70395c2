/*
 * One menu entry from menu XML: a label, an icon string and the class name of the screen to open,
 * all kept as plain strings.
 */
package com.selritia.oa_school.datamodel.system;

/**
 * 菜单项（menu.xml / MenuT.xml 中的 Menu 节点）
 */
public class MenuS {

	private String name;
	private String icon;
	// 点击后打开的 Activity 类名
	private String activity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
