/*
 * Serializable record for one user workflow instance: ids and names of the applying user and
 * department, the current node and transactor, the receiving parties, the form id and version,
 * several time strings, flags and a list of node rows. Every string starts as an empty string and
 * every int as 0, so a fresh item has no null strings. nodeList alone starts null. Accessors only
 * copy values in and out, and no field is derived from another.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserFlowItem implements Serializable {

    /**
     * Fixed at 1. Changing it stops older serialized instances from loading.
     */
    private static final long serialVersionUID = 1L;
    private int flowId = 0;
    private String flowContent = ""; // 详情内容
    private String flowNumStr = ""; // 文号
    /**
     * stepNum and nodeId are separate ints, so setting one does not change the other.
     */
    private int stepNum = 0; // 步数，节点号
    private int nodeId = 0;
    private String fileNumStr = ""; // 文件号
    private String workflowName = "";
    private String fileName = ""; // 文件名
    private String transactNodeName = ""; // 步骤名称
    private int applyDepartmentId = 0;
    private String applyDepartmentName = "";
    private int applyUserId = 0;
    private String applyUserName = "";
    /**
     * transactorId and transactorName are set independently. Nothing here looks up one from the
     * other.
     */
    private int transactorId = 0;
    private String transactorName = ""; // 当前转交人id或用户名
    /**
     * Holds party ids as one string. It is not parsed here, and partiesName is stored separately
     * rather than derived from it.
     */
    private String partiesId = ""; // 所发送的单位或部门id 字符串
    private String partiesName = ""; // 单位名称或部门名称
    /**
     * All time fields are strings with no format enforced here. An unset time reads as an empty
     * string rather than null.
     */
    private String applyTime = "";
    private String cancelTime = "";
    private String cancelReason = "";
    private String completeTime = "";
    private String summitTime = "";
    /**
     * Starts at 0 explicitly. Its values carry no meaning inside this class.
     */
    private int flag = 0;
    private int transactType = 0;
    /**
     * formId and formVersionNum are independent ints, both 0 until set.
     */
    private int formId = 0;
    private int formVersionNum = 0;
    /**
     * Unlike flag, flag2 has no initializer, but as an int it still starts at 0.
     */
    private int flag2;
    /**
     * Holds node rows as maps. It is null until setNodeList is called.
     */
    private List<Map<String, Object>> nodeList;

    /**
     * super() runs only Object's constructor, so every field keeps the initial value from its
     * declaration.
     */
    public UserFlowItem() {
        super();
    }

    public int getFormId() {
        return formId;
    }

    /**
     * Returns the stored list reference itself, so a caller that modifies it changes this item's
     * list.
     */
    public List<Map<String, Object>> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<Map<String, Object>> nodeList) {
        this.nodeList = nodeList;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public int getFormVersionNum() {
        return formVersionNum;
    }

    public void setFormVersionNum(int formVersionNum) {
        this.formVersionNum = formVersionNum;
    }

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public String getFlowContent() {
        return flowContent;
    }

    public void setFlowContent(String flowContent) {
        this.flowContent = flowContent;
    }

    public String getFileNumStr() {
        return fileNumStr;
    }

    public void setFileNumStr(String fileNumStr) {
        this.fileNumStr = fileNumStr;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getApplyDepartmentId() {
        return applyDepartmentId;
    }

    public void setApplyDepartmentId(int applyDepartmentId) {
        this.applyDepartmentId = applyDepartmentId;
    }

    public String getApplyDepartmentName() {
        return applyDepartmentName;
    }

    public void setApplyDepartmentName(String applyDepartmentName) {
        this.applyDepartmentName = applyDepartmentName;
    }

    public int getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(int applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public String getPartiesId() {
        return partiesId;
    }

    public void setPartiesId(String partiesId) {
        this.partiesId = partiesId;
    }

    public String getPartiesName() {
        return partiesName;
    }

    public void setPartiesName(String partiesName) {
        this.partiesName = partiesName;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    // flowNumStr
    public String getFlowNumStr() {
        return flowNumStr;
    }

    public void setFlowNumStr(String flowNumStr) {
        this.flowNumStr = flowNumStr;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * Alias of getApplyUserName. Both read the same applyUserName field, so the value is visible
     * under two property names.
     */
    public String getApplyUser() {
        return applyUserName;
    }

    /**
     * Alias of setApplyUserName that writes the same field. Whichever setter runs last decides the
     * value.
     */
    public void setApplyUser(String applyUser) {
        this.applyUserName = applyUser;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getTransactNodeName() {
        return transactNodeName;
    }

    public void setTransactNodeName(String transactNodeName) {
        this.transactNodeName = transactNodeName;
    }

    public int getTransactorId() {
        return transactorId;
    }

    public void setTransactorId(int transactorId) {
        this.transactorId = transactorId;
    }

    public String getTransactorName() {
        return transactorName;
    }

    public void setTransactorName(String transactorName) {
        this.transactorName = transactorName;
    }

    public String getSummitTime() {
        return summitTime;
    }

    public void setSummitTime(String summitTime) {
        this.summitTime = summitTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public int getTransactType() {
        return transactType;
    }

    public void setTransactType(int transactType) {
        this.transactType = transactType;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

}
