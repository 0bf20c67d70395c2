/*
 * Serializable holder for pending counts for notices, mail, messages, dispatches, user workflows,
 * workflows, info back and im items, plus a PageData. Each counter is an independent int that
 * starts at 0 and changes only through its setter. No total is computed here.
 */
package com.selritia.oa_school.datamodel.system;

import com.selritia.oa_school.datamodel.PageData;

import java.io.Serializable;

public class Pending implements Serializable {

    /**
     * Fixed at 1. Changing it stops older serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;
    private int noticeNum;
    private int mailNum;
    private int messageNum;
    private int dispatchNum;
    /**
     * Kept separate from workFlowNum, so setting one leaves the other unchanged.
     */
    private int userWorkFlowNum;
    /**
     * Created eagerly so getPageData() is non-null on a new instance unless setPageData(null) is
     * called.
     */
    private PageData pageData = new PageData();
    private int infoBackNum;
    private int workFlowNum;
    private int imNum;


    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public int getMailNum() {
        return mailNum;
    }

    public void setMailNum(int mailNum) {
        this.mailNum = mailNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getDispatchNum() {
        return dispatchNum;
    }

    public void setDispatchNum(int dispatchNum) {
        this.dispatchNum = dispatchNum;
    }

    public PageData getPageData() {
        return pageData;
    }

    public void setPageData(PageData pageData) {
        this.pageData = pageData;
    }

    public int getInfoBackNum() {
        return infoBackNum;
    }

    public void setInfoBackNum(int infoBackNum) {
        this.infoBackNum = infoBackNum;
    }

    public int getWorkFlowNum() {
        return workFlowNum;
    }

    public void setWorkFlowNum(int workFlowNum) {
        this.workFlowNum = workFlowNum;
    }

    public int getImNum() {
        return imNum;
    }

    public void setImNum(int imNum) {
        this.imNum = imNum;
    }

    public int getUserWorkFlowNum() {
        return userWorkFlowNum;
    }

    public void setUserWorkFlowNum(int userWorkFlowNum) {
        this.userWorkFlowNum = userWorkFlowNum;
    }

}
