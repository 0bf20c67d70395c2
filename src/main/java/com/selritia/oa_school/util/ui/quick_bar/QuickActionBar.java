/*
 * Popup menu anchored below a view. Items are collected with addActionItem and only turned into
 * views when show runs. show clears and rebuilds the rows each time, so items added between calls
 * appear on the next showing. Clicking a row closes the popup before running that item's listener,
 * and animStyle sets the horizontal alignment.
 */
package com.selritia.oa_school.util.ui.quick_bar;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selritia.oa_school.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚定在一个控件上的弹出菜单（布局 quickbar，菜单项 action_item），点击一项后关闭
 */
public class QuickActionBar {
	private final View anchor;
	private final PopupWindow window;
	private final View root;
	private final ViewGroup tracks;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	/** 弹出位置：1 左，2 右，其他 居中 */
	private int animStyle = 3;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.quickbar, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// Focusable popup; with the transparent background and outside touch set below, taps
		// outside it close it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
		// Clearing first prevents rows from doubling when show is called more than once.
		tracks.removeAllViews();
		for (final ActionItem action : actionItems) {
			View item = inflater.inflate(R.layout.action_item, tracks, false);
			((ImageView) item.findViewById(R.id.icon)).setImageDrawable(action.getIcon());
			((TextView) item.findViewById(R.id.title)).setText(action.getTitle());
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissal comes first, so the popup is already closed when the item's
					// listener runs.
					window.dismiss();
					if (action.getClickListener() != null) {
						action.getClickListener().onClick(v);
					}
				}
			});
			tracks.addView(item);
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// 菜单出现在锚点下方
		int gravity = animStyle == 1 ? Gravity.LEFT : animStyle == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		// y is measured from the top of the screen, so an anchor at y 200 with height 48 puts the
		// popup's top at 248. x is 0, so with LEFT or RIGHT the popup sits against that screen
		// edge.
		window.showAtLocation(anchor, Gravity.TOP | gravity, 0, location[1] + anchor.getHeight());
	}
}
