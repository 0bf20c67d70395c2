/*
 * Binds each visible tree row from two index-aligned lists shared with the tree view: the elements
 * and their checked-state maps. A row's arrow icon shows whether it is expanded, and its indent
 * comes from its level. Taps on its checkbox image go to the listener set with
 * setOnItemClickCallBack.
 */
package com.selritia.oa_school.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.contact.TreeElement;

import java.util.List;
import java.util.Map;

public class UnitDepTreeViewAdapter extends BaseAdapter {
	Context context;
	List<TreeElement> elements;
	List<Map<String, Boolean>> elementsState;
	ViewHolder holder;
	LayoutInflater inflater;

	// 添加点击事件接口
	onItemClickListener onItemClick;
	// 添加选择项
	private int selectedPosition = -1;

	LinearLayout itemLayout = null;

	/**
	 * Keeps the caller's lists rather than copies, so in-place changes made by the tree view show
	 * up after notifyDataSetChanged.
	 */
	public UnitDepTreeViewAdapter(Context context, List<TreeElement> elements,
			List<Map<String, Boolean>> state) {
		this.context = context;
		this.elements = elements;
		this.elementsState = state;
	}

	public void setOnItemClickCallBack(onItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	@Override
	public int getCount() {

		return elements.size();
	}

	@Override
	public Object getItem(int position) {

		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row positions double as ids, so an id names a row slot, not a department.
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows are inflated and their child views looked up once; recycled rows reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.unit_dep_tree_view_item_layout, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.unit_dep_tree_view_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.unit_dep_tree_view_item_title);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.unit_dep_tree_view_item__checkbox);
			holder.cbLayout = (LinearLayout) convertView
					.findViewById(R.id.unit_dep_tree_view_item_lay_cb);
			holder.cbImg = (ImageView) convertView
					.findViewById(R.id.unit_dep_tree_view_item_cb_img);
			holder.cb.setTag(position);
			holder.isChecked = false;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取itemLayout
		itemLayout = holder.itemLayout;

		// 通过将map转换为CheckBoy复选框的点击选择
		Map<String, Boolean> map = elementsState.get(position);
		// Every row's map must hold an isChecked entry, because a missing one unboxes null and
		// throws.
		holder.cb.setChecked(map.get("isChecked"));

		// Collapsed parents get the close arrow; expanded parents and leaves both get the open
		// one.
		if (elements.get(position).isHasChild()) {
			if (elements.get(position).isFold()) {
				// 判断如果是否已经展开，当展开时用open作为箭头
				holder.icon.setImageResource(R.drawable.open);

			} else {
				// 未展开时用close作为箭头
				if (elements.get(position).isFold() == false) {
					holder.icon.setImageResource(R.drawable.close);
				}

			}
		} else {

			holder.icon.setImageResource(R.drawable.open);// 不含有子项时也用open图标
		}
		// The indent is 20 pixels per level below the first, so level 1 gets 0 and level 3 gets
		// 40.
		holder.icon.setPadding(20 * (elements.get(position).getLevel() - 1),//通过设置部门等级来确定显示空格位置
				0, 0, 0);
		holder.title.setText(elements.get(position).getData().getName());
		final View vv = convertView;

		holder.cbImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the position captured when this row was bound. The listener is called
				// without a null check, so it must be set before the image can be tapped.
				onItemClick.onMyItemClickListener(position,
						elements.get(position), vv);

			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout cbLayout;
		ImageView cbImg;
		CheckBox cb;
		ImageView icon;
		TextView title;
		boolean isChecked;
		LinearLayout itemLayout;
	}

	public interface onItemClickListener {
		void onMyItemClickListener(int position, TreeElement element, View v);
	}

}
