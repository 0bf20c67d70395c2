/*
 * Feeds a grid of menu entries, one per map in the list, read through the keys "ItemImage",
 * "ItemText" and "ItemNum". The theme resources and package name are copied from Global when the
 * adapter is built, and every cell's text colour comes from that theme package. getView inflates a
 * fresh cell for each position and fills its icon, label and unread badge.
 */
package com.selritia.oa_school.activity.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜单适配器
 */
public class GridAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 资源管理器 */
	private Resources themeResources = null;
	/** package name */
	private String pkgName = "";
	/** 菜单列表 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	
	/**
	 * <p><b>功能描述:</b><br>
	 * 构造方法
	 * @param context 上下文
	 * @param lstImageItem 菜单列表
	 */
	public GridAdapter(Context context, ArrayList<HashMap<String, Object>> lstImageItem) {
		this.lstImageItem = lstImageItem;
		this.context = context;
		// The theme is captured once, so a later change to Global.themeResources is not seen by
		// this adapter.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	@Override
	public int getCount() {
		return lstImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the menu map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, so the badge only ever needs to be made visible,
		// never hidden again.
		View v = LayoutInflater
				.from(context)
				.inflate(R.layout.panel_item1, null);
		ImageView si = (ImageView) v.findViewById(R.id.menu_icon_img);
		LinearLayout numLay=(LinearLayout)v.findViewById(R.id.unread_num_layout);
		TextView numText=(TextView)v.findViewById(R.id.unread_num_text);
		TextView st = (TextView) v.findViewById(R.id.menu_icon_text);
		
		// Looks up the colour by name in the theme package, so that package must define
		// panel_text_color.
		st.setTextColor(themeResources.getColor(themeResources.getIdentifier(
				"panel_text_color", Global.COLOR, pkgName)));

		Drawable drawable=(Drawable)lstImageItem.get(position).get("ItemImage");
		// ItemNum may be any object, but its toString must parse as an int, or
		// NumberFormatException is thrown.
		int num=Integer.parseInt(lstImageItem.get(position).get("ItemNum").toString());
		// A zero or negative count leaves the badge as the layout defines it.
		if(num>0){
			numLay.setVisibility(View.VISIBLE);
			numText.setText(num+"");
		}
		si.setImageDrawable(drawable);
		st.setText(lstImageItem.get(position).get("ItemText").toString());
		return v;
	}
}
