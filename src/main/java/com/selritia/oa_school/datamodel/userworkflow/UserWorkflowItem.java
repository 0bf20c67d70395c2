/*
 * Serializable value holder for one workflow entry: id, name, number, step value and node id, each
 * read and written through plain getter/setter pairs with no checks; unset ints read as 0 and
 * unset strings as null.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.io.Serializable;

public class UserWorkflowItem implements Serializable {
	/**
	 * The fixed UID keeps previously serialized items readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private int workflowId;				// 工作流Id
	
	
	private String workflowName;		// 工作流名称
	
	
	private String workflowNum;			// 工作流编号
	
	
	private int step;					// 步骤样式
	
	
	private int nodeId;					// 工作流节点Id

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public String getWorkflowNum() {
		return workflowNum;
	}

	public void setWorkflowNum(String workflowNum) {
		this.workflowNum = workflowNum;
	}
	
	public int getStep() {
		return step;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public int getNodeId() {
		return nodeId;
	}
	
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
}
