/*
 * Serializable bean naming a workflow the user can apply for. After a new flow is created, the
 * same type also carries back the workflow id and its node id. Numbers default to 0 and the name
 * to null.
 */
package com.selritia.oa_school.datamodel.workflow;

import java.io.Serializable;

/**
 * 可申请的流程（表单），以及新建流程后返回的流程与节点编号
 */
public class WorkflowItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long workflowId;			// 工作流Id

	private String workflowName;		// 工作流名称

	private long nodeId;				// 工作流节点Id

	public long getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(long workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}
}
