/*
 * Serializable holder for the single field a version check returns, the download URL of a newer
 * install package.
 */
package com.selritia.oa_school.datamodel.system;

import java.io.Serializable;

/**
 * 客户端版本：新版本安装包的下载地址
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
