/*
 * TabHost that animates the outgoing and incoming tab contents whenever the current tab changes.
 */
package com.selritia.oa_school.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.selritia.oa_school.R;

/**
 * 切换时带滑动动画的 TabHost
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		int old = getCurrentTab();
		View oldView = getCurrentView();
		super.setCurrentTab(index);
		View newView = getCurrentView();
		// No animation on the first selection (old index below 0), on reselecting the same tab, or
		// when either content view is missing.
		if (old < 0 || old == index || oldView == null || newView == null)
			return;
		// Going from tab 0 to 2, the old view slides out to the left and the new one slides in
		// from the right; a lower index reverses both.
		boolean forward = index > old;
		oldView.startAnimation(AnimationUtils.loadAnimation(getContext(),
				forward ? R.anim.slide_left_out : R.anim.slide_right_out));
		newView.startAnimation(AnimationUtils.loadAnimation(getContext(),
				forward ? R.anim.slide_right_in : R.anim.slide_left_in));
	}
}
