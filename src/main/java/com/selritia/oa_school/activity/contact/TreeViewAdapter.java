/*
 * Binds tree nodes to rows. Each row shows an expand icon indented by level and the node's name,
 * and the row whose id equals the selected id gets a highlight background. The adapter reads the
 * list it was given, so TreeView's edits to that list appear after notifyDataSetChanged.
 */
package com.selritia.oa_school.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;

import java.util.List;

/**
 * 树的行：展开/收起图标、名称，被选中的项加底色
 */
public class TreeViewAdapter extends BaseAdapter {
	Context context;
	List<TreeElement> elements;
	LayoutInflater inflater;

	// 被选中项的 id
	private String selectedItem = "";
	private int selectedPosition = -1;

	public TreeViewAdapter(Context context, List<TreeElement> elements) {
		this.context = context;
		this.elements = elements;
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
		return position;
	}

	/**
	 * Highlights whichever node has this id. Matching by id still works after inserts and removals
	 * shift positions.
	 */
	public void setSelectedItem(String id) {
		selectedItem = id;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflater is created once, on the first row that needs inflating.
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tree_view_item_layout, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.tree_view_ll_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tree_view_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TreeElement element = elements.get(position);
		// Collapsed parents show the close icon; expanded parents and leaves show the open icon.
		if (element.isHasChild() && !element.isFold()) {
			holder.icon.setImageResource(R.drawable.close);
		} else {
			holder.icon.setImageResource(R.drawable.open);
		}
		// The indent grows by 20 pixels per level. Example: level 1 gets 0 and level 3 gets 40.
		holder.icon.setPadding(20 * (element.getLevel() - 1), 0, 0, 0);
		holder.title.setText(element.getData().getName());

		// The background is set on every bind, so a recycled row never keeps an old highlight.
		if (element.getId().equals(selectedItem)) {
			holder.itemLayout.setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB));
		} else {
			holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout itemLayout;
		ImageView icon;
		TextView title;
	}
}
