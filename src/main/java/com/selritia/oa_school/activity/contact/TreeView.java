/*
 * Shows an expandable tree as a flat list. currentElements is the visible list and is shared by
 * reference with TreeViewAdapter; initData fills it with the level-1 nodes. Tapping a parent
 * toggles its fold flag. On expand, the row position is recorded and the parent-click callback
 * lets the calling screen load the children, which that screen then posts to mHandler with what
 * 13, 14 or 15 for insertion. Collapsing removes every visible descendant at once, and tapping a
 * node without children goes to the last-level callback.
 */
package com.selritia.oa_school.activity.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritia.oa_school.activity.patriarchContact.ClassGroupTreeActivity;
import com.selritia.oa_school.activity.user.DepartmentActivity;
import com.selritia.oa_school.activity.user.UnitActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐级展开的树（单位、部门、班级分组），子项由调用的界面加载后经 mHandler 插入
 */
public class TreeView extends ListView implements AdapterView.OnItemClickListener {
	String TAG = "TreeView";

	// 原有数据
	List<TreeElement> treeElements = null;
	// 当前显示的数据
	List<TreeElement> currentElements = null;

	/**
	 * Holds the same currentElements list, so edits to that list appear after
	 * notifyDataSetChanged.
	 */
	TreeViewAdapter adapter = null;

	// 被点击展开的项
	private int witchOne;

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		treeElements = new ArrayList<TreeElement>();
		currentElements = new ArrayList<TreeElement>();
		adapter = new TreeViewAdapter(context, currentElements);
		this.setAdapter(adapter);

		// The default callback does nothing, so taps on leaves have no effect until a listener is
		// set.
		itemClickCallBack = new LastLevelItemClickListener() {

			@Override
			public void onLastLevelItemClick(int position,
					TreeViewAdapter adapter, View convertView) {
			}
		};

		this.setOnItemClickListener(this);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param TreeElements
	 *            结构化后的数据
	 */
	public void initData(Context context, List<TreeElement> TreeElements) {
		this.treeElements = TreeElements;
		getFirstLevelElements(context);
		adapter.notifyDataSetChanged();
	}

	LastLevelItemClickListener itemClickCallBack;

	/**
	 * 末级列表项点击监听回调函数
	 */
	public void setLastLevelItemClickCallBack(
			LastLevelItemClickListener mListener) {
		this.itemClickCallBack = mListener;
	}

	/**
	 * 末级列表项点击监听接口
	 */
	public interface LastLevelItemClickListener {
		void onLastLevelItemClick(int position, TreeViewAdapter adapter,
				View convertView);
	}

	/**
	 * This callback has no default, so setParentItemClickCallBack must be called before any parent
	 * node is tapped.
	 */
	ParentItemClickListener parentItemClickCallBack;

	/**
	 * 非末级列表项点击监听回调函数，展开时由调用者加载其子项
	 */
	public void setParentItemClickCallBack(ParentItemClickListener mListener) {
		this.parentItemClickCallBack = mListener;
	}

	/**
	 * 非末级列表项点击监听接口，fold 为 true 表示该项正被展开
	 */
	public interface ParentItemClickListener {
		void onParentItemClick(int position, TreeViewAdapter adapter,
				View convertView, boolean fold);
	}

	/**
	 * 获取第一层的元素
	 */
	public void getFirstLevelElements(Context context) {
		// Rebuilds the visible list in place, which keeps the adapter's reference valid. The fold
		// flags of nodes are not reset here.
		currentElements.clear();
		for (int i = 0; i < treeElements.size(); i++) {
			if (treeElements.get(i).getLevel() == 1) {
				currentElements.add(treeElements.get(i));
			}
		}
	}

	/**
	 * 当前显示的项中父项为 parentId 的子项
	 */
	private List<TreeElement> getChildElementsFromAllById(String parentId) {
		List<TreeElement> tempElements = new ArrayList<TreeElement>();
		for (int i = 0; i < currentElements.size(); i++) {
			if (currentElements.get(i).getParentId().equalsIgnoreCase(parentId)) {
				tempElements.add(currentElements.get(i));
			}
		}
		return tempElements;
	}

	/**
	 * 删除与该项有父项关系的全部子项
	 */
	private void delAllChild(String parentId) {
		List<TreeElement> childElments = getChildElementsFromAllById(parentId);
		for (int j = 0; j < childElments.size(); j++) {
			// Expanded children are collapsed recursively first, so their own children are removed
			// too and show as folded when reopened.
			if (childElments.get(j).fold) {
				childElments.get(j).fold = false;
				delAllChild(childElments.get(j).getId());
			}
		}
		// Example: collapsing A, whose visible children are B (expanded, with child C) and D,
		// removes C first and then B and D.
		currentElements.removeAll(childElments);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加子项目到被点击项的下面
	 */
	private void addChildView(List<TreeElement> childElements) {
		if (childElements == null) {
			return;
		}
		// Children are placed right after the expanded row. Example: expanding the row at position
		// 2 with three children puts them at positions 3, 4 and 5.
		currentElements.addAll(witchOne + 1, childElements);
		adapter.notifyDataSetChanged();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each code takes the static childElements list of the screen that loaded the
			// children, so that screen must fill the list before it sends the message.
			switch (msg.what) {
			case 13:
				addChildView(DepartmentActivity.childElements);
				break;
			case 14:
				addChildView(UnitActivity.childElements);
				break;
			case 15:
				addChildView(ClassGroupTreeActivity.childElements);
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View convertView, int position,
			long id) {
		TreeElement element = (TreeElement) currentElements.get(position);
		if (element.isHasChild()) {
			// fold true means the node is being expanded. witchOne is set before the callback so
			// that the later insert lands under this row. On collapse, descendants are removed
			// before the callback runs.
			boolean fold = !element.isFold();
			if (fold) {
				witchOne = position;
			} else {
				delAllChild(element.getId());
			}
			element.setFold(fold);
			this.parentItemClickCallBack.onParentItemClick(position, adapter,
					convertView, fold);
			adapter.notifyDataSetChanged();
		} else {
			this.itemClickCallBack.onLastLevelItemClick(position, adapter,
					convertView);
		}
	}

}
