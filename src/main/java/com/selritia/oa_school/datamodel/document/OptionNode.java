/*
 * Describes one selectable node in a handling process: its id and name, the role that handles it,
 * a handling date, three permission flags and its members. It is Serializable along with its
 * Member list, so it can be carried inside a serialized Document's optionNode list.
 */
package com.selritia.oa_school.datamodel.document;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private long nodeId;// 处理选择流程中节点id
	private String nodeName;// 处理选择流程中节点名称
	private String transactor;// 给定一定角色来办理
	private String transactTime;// 办理日期
	/**
	 * All three permission flags default to false until set.
	 */
	private boolean isAllowMultiTransactor;// 是否允许多人办理
	private boolean isAllowReturn;// 是否允许退回
	private boolean isAllowOtherTransactor;// 是否允许突破角色办理
	/**
	 * Starts as an empty list, so getListMember is non-null unless setListMember is given null.
	 * The getter returns the live list, so members can be added through it.
	 */
	private ArrayList<Member> listMember = new ArrayList<Member>();// 成员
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
	public ArrayList<Member> getListMember() {
		return listMember;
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
	public boolean isAllowMultiTransactor() {
		return isAllowMultiTransactor;
	}
	public void setAllowMultiTransactor(boolean isAllowMultiTransactor) {
		this.isAllowMultiTransactor = isAllowMultiTransactor;
	}
	public boolean isAllowOtherTransactor() {
		return isAllowOtherTransactor;
	}
	public void setAllowOtherTransactor(boolean isAllowOtherTransactor) {
		this.isAllowOtherTransactor = isAllowOtherTransactor;
	}
	public void setListMember(ArrayList<Member> listMember) {
		this.listMember = listMember;
	}
	public boolean isAllowReturn() {
		return isAllowReturn;
	}
	public void setAllowReturn(boolean isAllowReturn) {
		this.isAllowReturn = isAllowReturn;
	}
}
