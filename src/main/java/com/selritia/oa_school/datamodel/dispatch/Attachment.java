/*
 * Serializable name and path of one received-document attachment, plus a serial number that has
 * only a setter.
 */
package com.selritia.oa_school.datamodel.dispatch;

import java.io.Serializable;

/**
 * 收文附件
 */
public class Attachment implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the class stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String name;// 附件名
	private String path;// 服务器上的路径
	private int serialNum;// 序号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}
}
