/*
 * ListView meant for use inside a scrolling page; with setHaveScrollbar(false) it grows to the
 * full height of all rows.
 */
package com.selritia.oa_school.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在滚动页面里的列表：不带滚动条时按全部内容的高度展开
 */
public class MyListView extends ListView {
	private boolean haveScrollbar = true;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (haveScrollbar) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// AT_MOST with a huge limit makes the list measure every row and take their total
			// height. The shift by 2 keeps the size inside the bits MeasureSpec leaves for it,
			// since the top two bits hold the mode.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
