/*
 * Shows a count in a red box over another view and stays GONE until show(). The first show() puts
 * a FrameLayout where the target was, using the target's index and layout params. It then places
 * the target inside that frame and adds the badge on top of it.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：在目标控件的一角显示数字（位置 1 左上、2 右上、3 左下、4 右下，其他居中）
 */
public class BadgeView extends TextView {

	private View target;
	private int position;
	private int margin;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
	}

	/**
	 * Read only by the first show(), so set position and margin before calling it.
	 */
	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void setBadgeMargin(int margin) {
		this.margin = margin;
	}

	public void show() {
		// The badge has no parent only before its first show(), so the wrapping happens once.
		// Later calls only make it visible.
		if (getParent() == null) {
			// 目标控件换成一个 FrameLayout，目标和角标都放在里面
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// Index and params are read before removal, because the target must leave its old
			// parent before the container can take it.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, lp);
			container.addView(target);
			int[] gravity = { Gravity.CENTER, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
					Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };
			// Positions 1 to 4 pick their corner from the array. Anything else, including the
			// default 0, picks index 0, CENTER.
			FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, gravity[position >= 1 && position <= 4 ? position : 0]);
			blp.setMargins(margin, margin, margin, margin);
			container.addView(this, blp);
		}
		setVisibility(View.VISIBLE);
	}
}
