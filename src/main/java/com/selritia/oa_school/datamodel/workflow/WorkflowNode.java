/*
 * Holds one workflow node's parameters as a Serializable bean: ids, name, description, sign and
 * nature codes, handling method, handler names and id, opinions, times, a candidate handler list
 * and two flags. Every field has a plain getter and setter with no validation. Strings and the
 * list stay null and the numeric fields 0 until set.
 */
package com.selritia.oa_school.datamodel.workflow;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WorkflowNode implements Serializable {
    
    /**
     * Kept fixed so stored serialized data stays readable; changing it makes earlier serialized
     * instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 流程节点参数   nodeId 用于从前一个界面跳到此界面时传输 服务器的服务字段 nodeId参数
    private long nodeId; //节点Id
    private String nodeName; //节点名称   上一步判断后存放的地方
    private String nodeDescribe; //节点描述
    /**
     * setNodeSign stores any int, so codes outside 1 to 5 pass unchecked.
     */
    private int nodeSign; //节点标识  1,起草 2，中间节点 3，汇办节点 4草稿节点 5，转发节点
    private int nodeNature; //节点性质
    private int transactionMethod; // 经办方式
    private String transactorName;  //默认经办人姓名 ， 自己指定时是点击第二个界面 的 “当前经办人”，自动选择时 在第一个界面
    private String transactOpinion; //经办意见  便于回退的再次填写 第二个界面上
    private String transactOpinionType;    //经办意见内容  同上   第二个界面上
    private String currentTransactorName;   //当前经办人姓名
    private String applyTime;   //申请时间
    private String receiveTime;  //接收时间  第一个界面
    private String transactTime;  //经办时间    第一个界面
    /**
     * The default handler id is a String, unlike the long nodeId, and is stored as text.
     */
    private String  transcatorId; //默认经办的Id  用于服务器传输是哪个字段 执行操作
    /**
     * For serialization to succeed, the list and every map and value in it must be Serializable at
     * runtime, or writeObject throws NotSerializableException.
     */
    private List<Map<String,Object>> transactorList; //自动经办时经办人列表

    /**
     * Defaults to 0, so a node is unmarked until setFlag(1) is called.
     */
    private int flag; //1表示重新经办

    /**
     * Stored and returned unchanged by setFlag2 and getFlag2; defaults to 0.
     */
    private int flag2;
    
    
    /**
     * Returns the stored list itself, so edits through it change this node.
     */
    public List<Map<String, Object>> getTransactorList() {
        return transactorList;
    }

    public void setTransactorList(List<Map<String, Object>> transactorList) {
        this.transactorList = transactorList;
    }


    public String getTransactorName() {
        return transactorName;
    }

    public void setTransactorName(String transactorName) {
        this.transactorName = transactorName;
    }


    public String getTransactOpinionType() {
        return transactOpinionType;
    }

    public void setTransactOpinionType(String transactOpinionType) {
        this.transactOpinionType = transactOpinionType;
    }

    public String getTransactOpinion() {
        return transactOpinion;
    }

    public void setTransactOpinion(String transactOpinion) {
        this.transactOpinion = transactOpinion;
    }

    public String getCurrentTransactorName() {
        return currentTransactorName;
    }

    public void setCurrentTransactorName(String currentTransactorName) {
        this.currentTransactorName = currentTransactorName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getTransactTime() {
        return transactTime;
    }

    public void setTransactTime(String transactTime) {
        this.transactTime = transactTime;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }

    /**
     * Returns 0 until setNodeId is called.
     */
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeDescribe() {
        return nodeDescribe;
    }

    public void setNodeDescribe(String nodeDescribe) {
        this.nodeDescribe = nodeDescribe;
    }

    public int getNodeSign() {
        return nodeSign;
    }

    public void setNodeSign(int nodeSign) {
        this.nodeSign = nodeSign;
    }

    public int getNodeNature() {
        return nodeNature;
    }

    public void setNodeNature(int nodeNature) {
        this.nodeNature = nodeNature;
    }

    public int getTransactionMethod() {
        return transactionMethod;
    }

    public void setTransactionMethod(int transactionMethod) {
        this.transactionMethod = transactionMethod;
    }

    /**
     * Returns null when no default handler id has been set.
     */
    public String getTranscatorId() {
        return transcatorId;
    }

    public void setTranscatorId(String transcatorId) {
        this.transcatorId = transcatorId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
