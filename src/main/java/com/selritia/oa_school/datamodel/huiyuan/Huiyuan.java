/*
 * Holds one unit's registration record as a serializable bean: unit name, legal representative,
 * district and town, dates, payment and status fields. Every field has a plain getter and setter,
 * and most fields are also public, so callers can read or write them directly and both routes
 * touch the same value. No method derives one field from another. Dates, amounts and registered
 * capital are all kept as strings, and any parsing or formatting happens outside this class.
 */
package com.selritia.oa_school.datamodel.huiyuan;

import java.io.Serializable;

public class Huiyuan implements Serializable {

    /**
     * Fixed at 1. Serialized forms only load into a class declaring the same value, so changing it
     * breaks reading older data.
     */
    private static final long serialVersionUID = 1L;
    public long id;
    public String danwei; // 单位名称 danwei
    public String cardNo;
    public String regDate; // 注册日期
    public String worker; // 法定代表人姓名
    /**
     * Created eagerly so getOrganic() returns a usable object on a fresh record. It becomes null
     * only if setOrganic(null) is called.
     */
    public Organic organic = new Organic(); // 所在区
    /**
     * Created eagerly in the same way as organic, so getTown() is non-null unless setTown(null) is
     * called.
     */
    public Town town = new Town(); // 所在镇街
    public String workStatus; // 目前状态
    public String workArea; // 行业 业务
    public String danganhao;
    public String buildDate; // 成立日期 buildDate
    /**
     * Numeric code kept alongside the text field sex. Neither setter updates the other, so callers
     * must set both to keep them matching.
     */
    public int sexType; // 性别 id sexType
    /**
     * Code paired with the text zhengzhi in the same independent way as sexType and sex.
     */
    public int zhengzhiType; // 政治面貌 id zhengzhiType
    public String zhengzhi; // 政治面貌
    public String place; // 办公场所 place
    public String homephone;
    public String telphone; // 联系电话 telphone
    public String addTime; // addTime
    public String expDate; // 到期日期 expDate
    /**
     * False on a new record. isNeedPay() is the matching accessor, following the boolean getter
     * convention.
     */
    public boolean needPay; // 未缴费 needPay
    public String payAmount;
    public String adder; // adder
    public String updater; // updater
    public String idCard; // 法定代表人身份证号 idCard
    public String payDate; // 缴费日期 payDate
    public String zhucehao; // 营业执照注册号
    /**
     * Both capital fields are strings with no conversion between them here. Whatever form each one
     * carries is up to the caller that fills it.
     */
    public String zhuceziben; // 注册资本（万元）
    public String zhucezibenlong; // 注册资本（万元）
    public String sex; // 性别
    public String updateTime; // updateTime
    public String checkStatus; // checkStatus
    public String chuanzhen; // 传真 chuanzhen
    public String note; // 备注
    /**
     * Defaults to 0 and only changes through setFlag or direct assignment.
     */
    public int flag;// 用于注销标示

    /**
     * Private id and name copies for the district and town, reachable only through accessors. They
     * are separate from the organic and town objects, so setting one side never updates the other.
     */
    private long organicId;
    private String organicName;
    private long townId;
    private String townName;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getWorker() {
        return worker;
    }

    public void setWorker(String worker) {
        this.worker = worker;
    }

    public String getZhucehao() {
        return zhucehao;
    }

    public void setZhucehao(String zhucehao) {
        this.zhucehao = zhucehao;
    }

    public String getZhuceziben() {
        return zhuceziben;
    }

    public void setZhuceziben(String zhuceziben) {
        this.zhuceziben = zhuceziben;
    }

    public String getZhucezibenlong() {
        return zhucezibenlong;
    }

    public void setZhucezibenlong(String zhucezibenlong) {
        this.zhucezibenlong = zhucezibenlong;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getDanganhao() {
        return danganhao;
    }

    public void setDanganhao(String danganhao) {
        this.danganhao = danganhao;
    }

    public String getHomephone() {
        return homephone;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public Organic getOrganic() {
        return organic;
    }

    public void setOrganic(Organic organic) {
        this.organic = organic;
    }

    /**
     * Returns the shared Town instance itself, so changes made through it show up on this record.
     */
    public Town getTown() {
        return town;
    }

    public void setTown(Town town) {
        this.town = town;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getChuanzhen() {
        return chuanzhen;
    }

    public void setChuanzhen(String chuanzhen) {
        this.chuanzhen = chuanzhen;
    }

    public int getSexType() {
        return sexType;
    }

    public void setSexType(int sexType) {
        this.sexType = sexType;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getZhengzhiType() {
        return zhengzhiType;
    }

    public void setZhengzhiType(int zhengzhiType) {
        this.zhengzhiType = zhengzhiType;
    }

    public String getZhengzhi() {
        return zhengzhi;
    }

    public void setZhengzhi(String zhengzhi) {
        this.zhengzhi = zhengzhi;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAdder() {
        return adder;
    }

    public void setAdder(String adder) {
        this.adder = adder;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * Bean tools see this under the property name needPay because of the is prefix.
     */
    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    /**
     * Returns the private organicId field, not an id read from the organic object.
     */
    public long getOrganicId() {
        return organicId;
    }

    public void setOrganicId(long organicId) {
        this.organicId = organicId;
    }

    public long getTownId() {
        return townId;
    }

    public void setTownId(long townId) {
        this.townId = townId;
    }

    /**
     * Returns only the value last set by setOrganicName, or null if it was never set.
     */
    public String getOrganicName() {
        return organicName;
    }

    public void setOrganicName(String organicName) {
        this.organicName = organicName;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }


}
