/*
 * A single bean used both for requests and for results, so a query object and a result object
 * share one type. Fields that do not apply to a given use stay at their defaults. toString covers
 * the area, system, hasYXT and module fields but leaves out sign, pageSize and pageNum, so a
 * logged request does not show its paging.
 */
package com.selritia.oa_school.datamodel.system;

/**
 * 区域/系统信息：既作区域、系统列表的查询条件（areaId、sign、分页），也作列表项和系统信息（205）的结果
 */
public class Login {

	private long areaId;
	private String areaName;
	private int sign;
	private int pageSize;
	private int pageNum;
	private long sysId;
	private String sysName;
	private String sysSite;
	private boolean hasYXT;
	// 开通的模块编号，逗号分隔，如 "1,2,3"
	private String functionModule;

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getSysSite() {
		return sysSite;
	}

	public void setSysSite(String sysSite) {
		this.sysSite = sysSite;
	}

	public boolean isHasYXT() {
		return hasYXT;
	}

	public void setHasYXT(boolean hasYXT) {
		this.hasYXT = hasYXT;
	}

	/**
	 * Returns the raw string. To test for module 2, split on commas, since a plain contains("2")
	 * would also match "12".
	 */
	public String getFunctionModule() {
		return functionModule;
	}

	public void setFunctionModule(String functionModule) {
		this.functionModule = functionModule;
	}

	@Override
	public String toString() {
		return "Login [areaId=" + areaId + ", areaName=" + areaName
				+ ", sysId=" + sysId + ", sysName=" + sysName + ", sysSite="
				+ sysSite + ", hasYXT=" + hasYXT + ", functionModule="
				+ functionModule + "]";
	}
}
