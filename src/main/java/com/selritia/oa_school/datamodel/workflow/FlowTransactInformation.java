/*
 * Carries one handling step of a workflow: the next node, handler name and id, opinion, attachment
 * path and state. The class constants give the numeric codes for the state.
 */
package com.selritia.oa_school.datamodel.workflow;

public class FlowTransactInformation {

    /**
     * These are the codes for transactState; for example, setTransactState(daiban) stores 2.
     */
    public static final int  niban = 1 ,daiban = 2 , cuiban = 3, weituo = 4;

    private String nextNode;     //下一节点
    private String transactor; //经办人
    private String transactOpinion;     //经办意见
    private String attachmentPath;      //经办附带文件路径
    private int transactorId; //经办人id，用于记录操作以那个人的身份经办

    private int transactState; //经办状态，1指呢办，2待办，3催办，4委托

    public String getTransactOpinion() {
        return transactOpinion;
    }

    public void setTransactOpinion(String transactOpinion) {
        this.transactOpinion = transactOpinion;
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setNextNode(String nextNode) {
        this.nextNode = nextNode;
    }

    public String getTransactor() {
        return transactor;
    }

    public void setTransactor(String transactor) {
        this.transactor = transactor;
    }

    public int getTransactorId() {
        return transactorId;
    }

    public void setTransactorId(int transactorId) {
        this.transactorId = transactorId;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public int getTransactState() {
        return transactState;
    }

    /**
     * Accepts any int, including values outside the four constants.
     */
    public void setTransactState(int transactState) {
        this.transactState = transactState;
    }

    
}
