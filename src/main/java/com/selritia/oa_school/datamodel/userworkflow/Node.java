/*
 * Represents one workflow step: its id, name and flag, a list of transactor rows as maps, a
 * transactor count, a change flag, a transactor string and a return reason. Strings start empty
 * and ints start at 0, so a fresh node has no null strings. Only transactorList starts null.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Node implements Serializable {

    private int nodeId = 0;
    private String nodeName = "";
    private int flag;
    /**
     * Null until setTransactorList is called, so callers reading it must handle null.
     */
    private List<Map<String, Object>> transactorList;
    /**
     * Stored separately from transactorList. Setting the list does not update this count, and
     * setting the count does not change the list.
     */
    private int transactorCount = 0;
    /**
     * An int rather than a boolean. Any meaning of its values comes from callers.
     */
    private int isChangeTransactor = 0;
    private String transactor = "";
    private String returnReason = "";

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public List<Map<String, Object>> getTransactorList() {
        return transactorList;
    }

    public void setTransactorList(List<Map<String, Object>> transactorList) {
        this.transactorList = transactorList;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getTransactorCount() {
        return transactorCount;
    }

    public void setTransactorCount(int transactorCount) {
        this.transactorCount = transactorCount;
    }

    public int getIsChangeTransactor() {
        return isChangeTransactor;
    }

    public void setIsChangeTransactor(int isChangeTransactor) {
        this.isChangeTransactor = isChangeTransactor;
    }

    public String getTransactor() {
        return transactor;
    }

    public void setTransactor(String transactor) {
        this.transactor = transactor;
    }

}
