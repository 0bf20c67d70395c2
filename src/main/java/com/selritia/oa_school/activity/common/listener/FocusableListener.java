/*
 * Click listener that makes the given text view focusable, including in touch mode, and then moves
 * focus to it.
 */
package com.selritia.oa_school.activity.common.listener;

import android.view.View;
import android.widget.TextView;

/**
 * 点击后让文本框可获得焦点
 */
public class FocusableListener implements View.OnClickListener {
	private final TextView view;

	public FocusableListener(TextView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
