/*
 * Supplies list rows from a list of maps, each row showing one map's "type", "title" and
 * "priority" values. The first two text colours are looked up by name in the theme resources and
 * package name that the constructor reads from Global.
 */
package com.selritia.oa_school.activity.system;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;

import java.util.List;
import java.util.Map;

public class SystemListAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * Global is read only here, so a later change to Global.themeResources or Global.pkgName does
	 * not reach an adapter that already exists.
	 */
	public SystemListAdapter(Context context, List<Map<String, Object>> lstImageItem) {
		this.list = lstImageItem;
		this.context = context;
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflates a new row on every call and does not use convertView.
		View v = inflater.inflate(R.layout.panel_item2, null);
		TextView sign = (TextView) v.findViewById(R.id.to_do_list_type); 
		TextView title = (TextView) v.findViewById(R.id.title); 
		TextView priority = (TextView) v.findViewById(R.id.to_do_list_priority); 

		// getIdentifier gives 0 when no colour of that name exists in pkgName, and getColor(0)
		// then throws Resources.NotFoundException.
		sign.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color2", Global.COLOR, pkgName)));
		title.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color", Global.COLOR, pkgName)));
		
		Map<String, Object> item = list.get(position);
		
		// Each map must hold non-null "type", "title" and "priority" values, because toString is
		// called on each of them.
		sign.setText(item.get("type").toString());
		 
		title.setText(item.get("title").toString());
		
		priority.setText(item.get("priority").toString());
		return v;
	}

}
