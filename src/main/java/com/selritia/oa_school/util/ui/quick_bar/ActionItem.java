/*
 * Holds one popup menu entry's icon, title and click listener. Any of them may stay null;
 * QuickActionBar checks only the listener before calling it.
 */
package com.selritia.oa_school.util.ui.quick_bar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * QuickActionBar 中的一个菜单项：图标、标题、点击事件
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	private View.OnClickListener clickListener;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
