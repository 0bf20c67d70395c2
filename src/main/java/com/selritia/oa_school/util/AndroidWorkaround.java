/*
 * Keeps an activity's content above the on-screen navigation bar by resizing the first child of
 * the content view whenever a layout pass changes the visible window frame. assistActivity creates
 * the object, and the global layout listener is what keeps it reachable.
 * checkDeviceHasNavigationBar is a separate query that callers can use to decide whether to attach
 * at all.
 */
package com.selritia.oa_school.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 有虚拟按键的设备上，内容区高度随可见区域调整，不被虚拟按键遮挡
 */
public class AndroidWorkaround {

	private View mChildOfContent;
	private int usableHeightPrevious;
	private ViewGroup.LayoutParams frameLayoutParams;

	public static void assistActivity(View content) {
		new AndroidWorkaround(content);
	}

	private AndroidWorkaround(View content) {
		// content must be a ViewGroup that has at least one child, otherwise the cast or the later
		// listener registration fails.
		mChildOfContent = ((ViewGroup) content).getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// The bottom of the visible frame becomes the child's height; for example, a frame bottom
		// of 1794 sets the height to 1794. Comparing against the previous value keeps
		// requestLayout from firing again inside the layout pass it triggered.
		int usableHeightNow = r.bottom;
		if (usableHeightNow != usableHeightPrevious) {
			frameLayoutParams.height = usableHeightNow;
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	/**
	 * 是否有虚拟按键（导航栏）
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources rs = context.getResources();
		// A missing system resource yields id 0, which is treated as having no navigation bar.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && rs.getBoolean(id);
	}
}
