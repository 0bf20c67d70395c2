/*
 * Holds a handling process: a detail string, a binding flag, the current node id and its option
 * nodes.
 */
package com.selritia.oa_school.datamodel.document;

import java.util.ArrayList;

public class Process {// 办理流程
	private String optionDetail;// 处理选择项详情
	private boolean isbindProcess;// 工单是否重业务流程
	private long currentNodeId;// 当前节点Id
	/**
	 * Starts empty. setOptionNode replaces the whole list, unlike Document.setOptionNode, which
	 * appends one node per call.
	 */
	private ArrayList<OptionNode> optionNode = new ArrayList<OptionNode>();// 子项

	public ArrayList<OptionNode> getOptionNode() {
		return optionNode;
	}

	public String getOptionDetail() {
		return optionDetail;
	}

	public void setOptionNode(ArrayList<OptionNode> optionNode) {
		this.optionNode = optionNode;
	}

	
	

	public void setOptionDetail(String optionDetail) {
		this.optionDetail = optionDetail;
	}

	public boolean isIsbindProcess() {
		return isbindProcess;
	}

	public void setIsbindProcess(boolean isbindProcess) {
		this.isbindProcess = isbindProcess;
	}

	public long getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

}
