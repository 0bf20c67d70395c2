/*
 * Holds one row of workflow list data as a mutable bean. Each private field has a getter and
 * setter that store and return the value unchanged, with no validation. Unset fields keep Java
 * defaults: null for the String and Boolean fields, 0 for flag, nodeId and workflowId.
 */
package com.selritia.oa_school.datamodel.workflow;

public class FlowProcessInformation {
    
    private String applyUser; //申请者
    private String title; //标题
    private String transactNode; //经办.订货 就是指传阅 下发 或者按照流程执行 流转的下一步
    private String flowNum; //流程编号
    private String nextNode; //下一节点
    /**
     * The time fields are raw strings; no date format is parsed or checked here.
     */
    private String applayTime; // 申请时间
    private String receiverTime; //接收时间
    private String transactTime; //经办 订货 时间
    private String transactor; //经办人 接待人
    /**
     * urge and change are boxed Booleans, so they stay null until set; unboxing a null one into a
     * boolean throws NullPointerException.
     */
    private Boolean urge; //催办   自己申请的流程中，选中才能催办
    private Boolean change; //变动   自己申请的流程中，选中才能变动自己申请的流程
    
    //在工作流程表中，1指经办，2指传阅 3指 下发
    private int flag;

    private long nodeId;// 用于点击 记录当前 流程的nodeId
    private long workflowId; //用于记录点击 流程id

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTransactNode() {
        return transactNode;
    }

    public void setTransactNode(String transactNode) {
        this.transactNode = transactNode;
    }

    public String getFlowNum() {
        return flowNum;
    }

    public void setFlowNum(String flowNum) {
        this.flowNum = flowNum;
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setNextNode(String nextNode) {
        this.nextNode = nextNode;
    }

    public String getApplayTime() {
        return applayTime;
    }

    public void setApplayTime(String applayTime) {
        this.applayTime = applayTime;
    }

    public String getReceiverTime() {
        return receiverTime;
    }

    public void setReceiverTime(String receiverTime) {
        this.receiverTime = receiverTime;
    }

    public String getTransactTime() {
        return transactTime;
    }

    public void setTransactTime(String transactTime) {
        this.transactTime = transactTime;
    }

    public String getTransactor() {
        return transactor;
    }

    public void setTransactor(String transactor) {
        this.transactor = transactor;
    }

    public Boolean getUrge() {
        return urge;
    }

    public void setUrge(Boolean urge) {
        this.urge = urge;
    }

    public Boolean getChange() {
        return change;
    }

    public void setChange(Boolean change) {
        this.change = change;
    }

    /**
     * Returns 0 until setNodeId is called, because long fields default to zero.
     */
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Likewise 0 until setWorkflowId is called.
     */
    public long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Stores any int; nothing here limits flag to the listed codes.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
    
}
