/*
 * Serializable profile of one user, filled field by field from server data. Unit, department, job
 * and rank are each stored twice, as an int id and as a display name, so updating one half without
 * the other leaves the record inconsistent. Additional jobs live in otherJobList as loosely typed
 * maps instead of objects, and every field stays null or zero until its setter runs.
 */
package com.selritia.oa_school.datamodel.user;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用户
 */
public class User implements Serializable {
	/**
	 * An int, while Salary holds userId as a long, so convert when matching the two.
	 */
	private int userId;
	private int unitId;
	private int departmentId;
	private int jobId;
	private int rankId;
	private String userName;
	private String userAccount;
	private String sex;
	private String unitName;
	private String departmentName;
	/**
	 * A string code for the department, kept alongside departmentId and departmentName and set
	 * separately from both.
	 */
	private String departmentEncoding;
	private String jobName;
	private String rankName;
	private String userNumber;
	private String telephone;
	private String telephone2;
	private String phone;
	/**
	 * Held next to phone as its own string; nothing here derives one from the other, so each must
	 * be set.
	 */
	private String phoneHide;
	private String mail;
	/**
	 * A plain string in whatever format the source sent, so parse it before comparing dates.
	 */
	private String employDate;
	/**
	 * Two separate image paths, each stored as given and null until set.
	 */
	private String photoPath;
	private String iconPath;
	/**
	 * Each map describes one extra job with untyped values, so readers must cast each value and
	 * expect null for absent keys. The list itself is null until set.
	 */
	private List<Map<String, Object>> otherJobList;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentEncoding() {
		return departmentEncoding;
	}

	public void setDepartmentEncoding(String departmentEncoding) {
		this.departmentEncoding = departmentEncoding;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoneHide() {
		return phoneHide;
	}

	public void setPhoneHide(String phoneHide) {
		this.phoneHide = phoneHide;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getEmployDate() {
		return employDate;
	}

	public void setEmployDate(String employDate) {
		this.employDate = employDate;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public List<Map<String, Object>> getOtherJobList() {
		return otherJobList;
	}

	public void setOtherJobList(List<Map<String, Object>> otherJobList) {
		this.otherJobList = otherJobList;
	}
}
