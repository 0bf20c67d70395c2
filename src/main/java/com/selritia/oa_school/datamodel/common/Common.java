/*
 * Plain holder for a start flag, a start-time string and a data-collection cycle; the fields match
 * Global's systemFlag, systemStartTime and dataCycle in type.
 */
package com.selritia.oa_school.datamodel.common;

/** 系统启动和数据采集周期 **/
public class Common {
	private int flag;
	private String systemStartTime;
	private int dataCycle;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSystemStartTime() {
		return systemStartTime;
	}

	public void setSystemStartTime(String systemStartTime) {
		this.systemStartTime = systemStartTime;
	}

	public int getDataCycle() {
		return dataCycle;
	}

	public void setDataCycle(int dataCycle) {
		this.dataCycle = dataCycle;
	}
	
	
}
