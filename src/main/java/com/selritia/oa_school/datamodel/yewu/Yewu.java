/*
 * Holds one business-handling record as a serializable bean. Every field except dealPayStr is
 * public and also has a getter and setter, and all the accessors read or write the field directly
 * with no checks or conversion. The fee is kept in three independent fields, dealPay, dealPayStr
 * and dealPaylong, and setting one leaves the others unchanged. workPlace starts as a new
 * WorkPlace, so getWorkPlace returns an object until setWorkPlace is given null.
 */
package com.selritia.oa_school.datamodel.yewu;

import java.io.Serializable;

public class Yewu  implements Serializable
{
	/**
	 * Fixed at 1 so serialized instances stay readable after compatible edits; changing it makes
	 * data serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive long, so an unset record reads 0 rather than null.
	 */
	public long id;//接待记录标识
	public String dealId;//办理编号（YW项目编号）
	public String customer;//客户姓名
	public String dealer;//办理人姓名
	public String connectPhone;//联系电话
	public String dealDate;//办理日期
	public String dealPay;//收费款项
	/**
	 * The only private field, reachable only through getDealPayStr and setDealPayStr.
	 */
	private String dealPayStr;
	/**
	 * A boxed Double, so it stays null until set and getDealPaylong can return null; unboxing that
	 * result into a double throws NullPointerException.
	 */
	public Double dealPaylong;
	/**
	 * Created eagerly so callers can fill in the place without a null check; when it is non-null,
	 * serializing this record also requires WorkPlace to be Serializable, or
	 * NotSerializableException is thrown.
	 */
	public WorkPlace workPlace=new WorkPlace();//办理地点
	public String status;//业务办理状态
	public String preDate;//业务预约时间
	public String jingbanren;//业务经办人
	public String dealItems;
	public String changeItem;//变更项
	public String otherItem;
	public String ziliao;//替办人(经办人)的办理材料
	public int jingbanrenId;//替办人(经办人)的id
	
	public int fazhengrenId;//业务发证人的id
	public String fazhengren;//业务发证人
	public String qianshouren;//业务签收人
	public String qianshouDate;//业务签收时间
	public String qianshouPhone;//业务签收电话
	public String note;//联系方式
	/**
	 * Defaults to 0 when never set, which the code list in its comment reads as a retiree, so an
	 * unset value can't be told apart from that choice.
	 */
	public int requestType;//业务申请人员类型（离退休人员（0）/离退休人员配偶（1）/本地（2）/外地（3））
	/**
	 * Also defaults to 0, which by its comment means application or appointment, so a new record
	 * starts in that state unless set.
	 */
	public int statusType;//业务办理状态(0:申请或预约，1：通过，2：审核，3：完成，)
	public int flag;
	public String daibandian; //代办点
	public long daibanId;//代办人ID
	public String dabanren;//大班人
	public String daibanPhone;//大班人电话
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDealId() {
		return dealId;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getDealer() {
		return dealer;
	}
	public void setDealer(String dealer) {
		this.dealer = dealer;
	}
	public String getConnectPhone() {
		return connectPhone;
	}
	public void setConnectPhone(String connectPhone) {
		this.connectPhone = connectPhone;
	}
	public String getDealDate() {
		return dealDate;
	}
	public void setDealDate(String dealDate) {
		this.dealDate = dealDate;
	}
	public String getDealPay() {
		return dealPay;
	}
	public void setDealPay(String dealPay) {
		this.dealPay = dealPay;
	}

	public WorkPlace getWorkPlace() {
		return workPlace;
	}
	/**
	 * Accepts null, after which getWorkPlace returns null and the eager default is lost.
	 */
	public void setWorkPlace(WorkPlace workPlace) {
		this.workPlace = workPlace;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPreDate() {
		return preDate;
	}
	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}

	public String getDealItems() {
		return dealItems;
	}
	public void setDealItems(String dealItems) {
		this.dealItems = dealItems;
	}
	public String getChangeItem() {
		return changeItem;
	}
	public void setChangeItem(String changeItem) {
		this.changeItem = changeItem;
	}
	public String getOtherItem() {
		return otherItem;
	}
	public void setOtherItem(String otherItem) {
		this.otherItem = otherItem;
	}
	public String getZiliao() {
		return ziliao;
	}
	public void setZiliao(String ziliao) {
		this.ziliao = ziliao;
	}
	public int getJingbanrenId() {
		return jingbanrenId;
	}
	public void setJingbanrenId(int jingbanrenId) {
		this.jingbanrenId = jingbanrenId;
	}


	public String getJingbanren() {
		return jingbanren;
	}
	public void setJingbanren(String jingbanren) {
		this.jingbanren = jingbanren;
	}	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public int getFazhengrenId() {
		return fazhengrenId;
	}
	public void setFazhengrenId(int fazhengrenId) {
		this.fazhengrenId = fazhengrenId;
	}
	public String  getFazhengren() {
		return fazhengren;
	}
	public void setFazhengren(String fazhengren) {
		this.fazhengren = fazhengren;
	}
	public String getQianshouren() {
		return qianshouren;
	}
	public void setQianshouren(String qianshouren) {
		this.qianshouren = qianshouren;
	}
	public String getQianshouPhone() {
		return qianshouPhone;
	}
	public void setQianshouPhone(String qianshouPhone) {
		this.qianshouPhone = qianshouPhone;
	}
	public String getQianshouDate() {
		return qianshouDate;
	}
	public void setQianshouDate(String qianshouDate) {
		this.qianshouDate = qianshouDate;
	}
	
	public int getStatusType() {
		return statusType;
	}
	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getDaibandian() {
		return daibandian;
	}
	public void setDaibandian(String daibandian) {
		this.daibandian = daibandian;
	}
	public long getDaibanId() {
		return daibanId;
	}
	public void setDaibanId(long daibanId) {
		this.daibanId = daibanId;
	}
	public String getDabanren() {
		return dabanren;
	}
	public void setDabanren(String dabanren) {
		this.dabanren = dabanren;
	}
	public String getDaibanPhone() {
		return daibanPhone;
	}
	public void setDaibanPhone(String daibanPhone) {
		this.daibanPhone = daibanPhone;
	}
	public Double getDealPaylong() {
		return dealPaylong;
	}
	/**
	 * Stores the value as given; nothing here updates dealPay or dealPayStr to match.
	 */
	public void setDealPaylong(Double dealPaylong) {
		this.dealPaylong = dealPaylong;
	}
	public String getDealPayStr() {
		return dealPayStr;
	}
	public void setDealPayStr(String dealPayStr) {
		this.dealPayStr = dealPayStr;
	}
	
}
