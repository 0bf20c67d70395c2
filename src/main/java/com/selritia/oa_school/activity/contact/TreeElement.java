/*
 * Mutable node of the expandable tree. TreeView filters nodes by level and parentId, and
 * TreeViewAdapter draws them using level, fold and hasChild.
 */
package com.selritia.oa_school.activity.contact;

/**
 * 树节点（由 TreeElementParser 从 id▕→level▕→data▕→fold▕→hasChild▕→hasParent▕→parentId 生成）
 */
public class TreeElement {
	private String id;
	/**
	 * Level 1 marks a top-level node, and each deeper level adds 20 pixels of icon indent.
	 */
	private int level;
	private Data data;
	// 是否已展开
	public boolean fold;
	private boolean hasChild;
	private boolean hasParent;
	/**
	 * Compared case-insensitively with the id of a collapsing node to find its visible children,
	 * so it must be non-null on every displayed node.
	 */
	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
