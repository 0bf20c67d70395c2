/*
 * Shows a department tree as a flat ListView. The visible rows (currentElements) start as the
 * level-1 entries of the full treeElements list. Each visible row has a checked-state map at the
 * same index in elementsState. Tapping a collapsed parent calls the parent listener and marks the
 * row expanded; its children arrive later through message 15 on aHandler and are inserted right
 * below it. Tapping an expanded parent removes its visible descendants, and tapping a leaf goes to
 * the last-level listener.
 */
package com.selritia.oa_school.activity.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.contact.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDepTreeView extends ListView implements AdapterView.OnItemClickListener {
	String TAG = "TreeView";

	// 声明返回的原有数据的集合
	List<TreeElement> treeElements = null;
	// 声明返回数据中具有层次感关系的结合，用于页面根据这个问题显示
	List<TreeElement> currentElements = null;
	// 界面数据更改需要的集合
	public List<Map<String, Boolean>> elementsState = null;

	// 用于存放需要改变的元素
	List<TreeElement> tempElements = null;
	// 用于要删除的元素地址
	List<TreeElement> treeElementsToDel;

	// 声明TreeViewAdapter对象
	UnitDepTreeViewAdapter adapter = null;

	TreeViewOnScrollListener treeViewOnScrollListenerCallBack;

	public UnitDepTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The adapter is handed these very list objects, so later code must change them in place
		// (clear, add, remove) rather than assign new lists, or the adapter would keep showing the
		// old ones.
		treeElements = new ArrayList<TreeElement>();
		currentElements = new ArrayList<TreeElement>();
		elementsState = new ArrayList<Map<String, Boolean>>();
		adapter = new UnitDepTreeViewAdapter(context, currentElements,
				elementsState);
		this.setAdapter(adapter);

		// A no-op default, so leaf taps do nothing until setLastLevelItemClickCallBack supplies a
		// listener.
		itemClickCallBack = new LastLevelItemClickListener() {

			@Override
			public void onLastLevelItemClick(int position,
					UnitDepTreeViewAdapter adapter, View convertView) {
			}
		};

		this.setOnItemClickListener(this);
	}

	/**
	 * 用于初始化数据，传入的参数是要转换的
	 * 
	 * @param context
	 *            上下文环境
	 * @param TreeElements
	 *            ：结构化后的数据
	 */
	List<TreeElement> treeElements2;
	private int tag;

	public void initData(Context context, List<TreeElement> TreeElements,
			int tag) {
		// treeElements2 is created only here, so initData must run before any row is expanded or
		// collapsed.
		treeElements2 = new ArrayList<TreeElement>();
		this.treeElements = TreeElements;
		this.tag = tag;

		getFirstLevelElements(context);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加一个回调函数，用于监听未包含子项的列表项 即treeViewAdapter为包含该项的mlist
	 */
	LastLevelItemClickListener itemClickCallBack;

	/**
	 * 末级列表项点击监听回调函数
	 * 
	 * @param mListener
	 */
	public void setLastLevelItemClickCallBack(
			LastLevelItemClickListener mListener) {
		this.itemClickCallBack = mListener;
	}

	/**
	 * 末级列表项点击监听接口
	 * 
	 */
	public interface LastLevelItemClickListener {
		void onLastLevelItemClick(int position, UnitDepTreeViewAdapter adapter,
				View convertView);
	}

	public interface TreeViewOnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	ParentItemClickListener parentItemClickCallBack;

	/**
	 * 非末级列表项点击监听回调函数，用于第一层具有子项时点击先加载其子项
	 * 
	 * @param mListener
	 */
	public void setParentItemClickCallBack(ParentItemClickListener mListener) {
		this.parentItemClickCallBack = mListener;
	}

	/**
	 * 非末级列表项点击监听接口，用于第一层具有子项时点击先加载其子项
	 * 
	 */
	public interface ParentItemClickListener {
		void onParentItemClick(int position, UnitDepTreeViewAdapter adapter,
				View convertView);
	}

	public void setOnScrollListenerCallBack(
			TreeViewOnScrollListener mListener) {
		this.treeViewOnScrollListenerCallBack = mListener;
	}

	// 判断一个唯一的id是否存在部门数据库返回的列表中，若存在则返回true，否则返回false
	private boolean contain(int id, int tag) {
		// Tag 1 searches Variable.departmentList and tag 2 searches Variable.copyDepartmentList,
		// comparing each depId parsed as an int. Any other tag gives false, and a non-numeric
		// depId throws NumberFormatException.
		int index = 0;
		if (tag == 1) {
			index = Variable.departmentList.size();
			for (int i = 0; i < index; i++) {
				if (Integer.parseInt(Variable.departmentList.get(i).get("depId")) == id) {
					return true;
				}
			}
		} else if (tag == 2) {
			index = Variable.copyDepartmentList.size();
			for (int i = 0; i < index; i++) {
				if (Integer.parseInt(Variable.copyDepartmentList.get(i).get(
						"depId")) == id) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 获取第一层的元素
	 * 
	 * @param context
	 */
	public void getFirstLevelElements(Context context) {
		int i = 0;
		int index = treeElements.size();
		if (currentElements == null) {
			currentElements = new ArrayList<TreeElement>();
		}
		if (elementsState == null) {
			elementsState = new ArrayList<Map<String, Boolean>>();
		}
		// Clearing instead of reallocating keeps the lists shared with the adapter.
		currentElements.clear();
		elementsState.clear();
		for (i = 0; i < index; i++) {
			if (treeElements.get(i).getLevel() == 1) {//判读该部门是不是第一级
				currentElements.add(treeElements.get(i));

				Map<String, Boolean> map = new HashMap<String, Boolean>();
				boolean isExist = contain(treeElements.get(i).getData().getId(), tag);
				if (isExist) {
					map.put("isChecked", true);
				} else {
					map.put("isChecked", false);
				}
				// Adding the state together with its element keeps elementsState index-aligned
				// with currentElements, which the adapter reads by row position.
				elementsState.add(map);
			}
		}
	}

	/**
	 * 用于获得与该项有父项关系的子项
	 * 
	 * @param parentId
	 * @return
	 */
	private List<TreeElement> getChildElementsFromAllById(String parentId) {
		tempElements = new ArrayList<TreeElement>();
		int i = 0;
		// Only visible rows are searched, and the id match ignores case. The result is also kept
		// in tempElements.
		int index = currentElements.size();
		for (i = 0; i < index; i++) {// 从当前显示的数据中查找其子项
			if (currentElements.get(i).getParentId()
					.equalsIgnoreCase(parentId)) {
				tempElements.add(currentElements.get(i));
			}
		}
		return tempElements;
	}

	/**
	 * 删除与该项有父项关系的全部子项
	 * 
	 * @param parentId
	 */
	private boolean delAllChild(String parentId) {
		int i = 0;
		int j = 0;

		// 用于存放要删除的集合
		List<TreeElement> childElments = null;

		childElments = getChildElementsFromAllById(parentId);

		// Removal is depth-first: each expanded child is marked collapsed and its own visible
		// children are removed first, so no grandchild rows are left behind.
		for (j = 0; j < childElments.size(); j++) {// 遍历要删除的所有项目中是否存在被打开的项目，若存在则要
														// 删除其自身的子项目
			if (childElments.get(j).fold) {
				childElments.get(j).fold = false;// 先将该项目设为false
				// 再删除其子项，递归到最后子项为空时,删除已经循环完成,跳到列表项循环从跳出
				delAllChild(childElments.get(j).getId());
			}
		}

		for (i = 0; i < currentElements.size(); i++) {// 遍历呈现出的所有项目是否有要删除的，若有则删除，此为删除要删除的项
			for (j = 0; j < childElments.size(); j++) {
				if (currentElements.get(i).getId() == childElments.get(j)
						.getId()) {
					// 删除与该项有关联的项
					currentElements.remove(i);
					elementsState.remove(i);
				}
			}
		}

		treeElements2.clear();
		adapter.notifyDataSetChanged();
		return true;
	}

	// 该集合用于存放新增子项的选中状态
	private List<Map<String, Boolean>> stateTmp = null;

	/**
	 * 添加子项目到当前的项目list中
	 * 
	 * @param childElements
	 */
	private void addChildView(List<TreeElement> childElements) {
		int i = 0;

		if (childElements.isEmpty()) {
			return;
		}
		// The insert point is recomputed from the first child's parentId, so all children in the
		// list are taken to share one parent.
		witchOne = indexOfElement(childElements.get(0).getParentId());
		// The insert is skipped when the parent is not visible, not marked expanded, or already
		// shows children, so a repeated message 15 does not add the same rows twice.
		if (witchOne < 0 || !currentElements.get(witchOne).isFold()
				|| !getChildElementsFromAllById(currentElements.get(witchOne).getId()).isEmpty()) {
			return;
		}

		if (stateTmp == null) {
			stateTmp = new ArrayList<Map<String, Boolean>>();
		}

		stateTmp.clear();
		for (i = 0; i < childElements.size(); i++) {
			treeElements2.add(childElements.get(i));

			Map<String, Boolean> map = new HashMap<String, Boolean>();
			boolean isExist = contain(childElements.get(i).getData().getId(), tag);
			if (isExist) {
				map.put("isChecked", true);
			} else {
				map.put("isChecked", false);
			}
			stateTmp.add(map);
		}
		// Children go directly below the parent. With the parent at row 2 and three children, they
		// become rows 3 to 5 and the old row 3 moves to row 6. Their states go in at the same
		// offset.
		currentElements.addAll(witchOne + 1, childElements);
		elementsState.addAll(witchOne + 1, stateTmp);
		adapter.notifyDataSetChanged();
	}

	private int indexOfElement(String id) {
		for (int i = 0; i < currentElements.size(); i++) {
			if (currentElements.get(i).getId().equalsIgnoreCase(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A message queued during onParentItemClick is handled only after onItemClick returns, by
	 * which time the parent is marked expanded, as addChildView requires.
	 */
	public Handler aHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 15:
				// Reads the children from a static field of UnitDepActivity, which must be filled
				// before message 15 is sent.
				addChildView(UnitDepActivity.childElements);
				break;
			}

		}

	};

	private int witchOne;

	@Override
	public void onItemClick(AdapterView<?> arg0, View convertView, int position,
			long id) {
		// 获得点击的位置是那个项
		TreeElement element = (TreeElement) currentElements.get(position);
		if (element.isHasChild()) {
			if (!element.isFold()) {
				// This listener is called without a null check, so setParentItemClickCallBack must
				// be called before any collapsed parent is tapped.
				this.parentItemClickCallBack.onParentItemClick(position,
						adapter, convertView);
				// 获取该项的位置
				witchOne = position;
			} else {
				// 当该项已经显示时，点击则会删除其的所有子项
				if (element.fold) {
					boolean success = delAllChild(element.getId());
					if (!success) {
						return;
					}
				}
			}
			// The toggle runs on both branches. A collapsed parent becomes expanded before its
			// children arrive, and an expanded one becomes collapsed after its descendants are
			// removed.
			element.setFold(!element.isFold());
			adapter.notifyDataSetChanged();

		} else {

			this.itemClickCallBack.onLastLevelItemClick(position, adapter,
					convertView);
		}

	}

}
