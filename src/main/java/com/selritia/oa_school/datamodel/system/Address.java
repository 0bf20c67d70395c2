/*
 * Holds one server entry from configuration: its display name, host address and port, an
 * update-message URL and three platform-key strings. Every field starts null or zero until set, so
 * a port of 0 means the port was never filled.
 */
package com.selritia.oa_school.datamodel.system;

/**
 * address.xml 中的一个服务器（Sys 节点）
 */
public class Address {

	private String name;
	private String address;
	/**
	 * Stored apart from address, and nothing in this class combines the two.
	 */
	private int port;
	private String updateMessageUrl;
	private String yxtPlatformKeys;
	private String oaPlatformKeys;
	private String platformKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUpdateMessageUrl() {
		return updateMessageUrl;
	}

	public void setUpdateMessageUrl(String updateMessageUrl) {
		this.updateMessageUrl = updateMessageUrl;
	}

	public String getYxtPlatformKeys() {
		return yxtPlatformKeys;
	}

	public void setYxtPlatformKeys(String yxtPlatformKeys) {
		this.yxtPlatformKeys = yxtPlatformKeys;
	}

	public String getOaPlatformKeys() {
		return oaPlatformKeys;
	}

	public void setOaPlatformKeys(String oaPlatformKeys) {
		this.oaPlatformKeys = oaPlatformKeys;
	}

	public String getPlatformKey() {
		return platformKey;
	}

	public void setPlatformKey(String platformKey) {
		this.platformKey = platformKey;
	}
}
