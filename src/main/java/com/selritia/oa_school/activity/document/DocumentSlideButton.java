/*
 * A two-position slider: a FrameLayout holding two fixed labels, game and app, and a label named
 * between that is dragged sideways by changing its leftMargin from 0 up to width. While the finger
 * moves, move() clamps the margin and switches currentTab when the left edge crosses a third of
 * the width. On release, onTouchEvent snaps between to the end for that tab with a short animation
 * and reports the tab to the host through CallDragTab.getData. The child views and sizes are read
 * in onFinishInflate, so the view must come from an XML layout with those ids before any setter is
 * called.
 */
package com.selritia.oa_school.activity.document;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;

public class DocumentSlideButton extends FrameLayout {
	private TextView game;
	private TextView app;
	/**
	 * The label that slides; it always shows the text of whichever fixed label is currently
	 * hidden.
	 */
	private TextView between;
	// 判断当前显示的是app还是game
	// =1 game ;= 2 app
	private int currentTab = -1;
	// controll的宽度
	private int widgetWidth;
	// 点击before 的x坐标
	private int firstX;
	/**
	 * The left edge of between as last laid out, taken by move() and reused on ACTION_UP.
	 */
	private int betweenLeft;
	// 最大的位移值(从右向左移动)
	private int width;
	// 标识between向左还是向右改变
	private boolean right;
	/**
	 * Both constructors cast the Context, so the hosting Context must implement CallDragTab or
	 * construction throws ClassCastException.
	 */
	private CallDragTab callTab;

	public DocumentSlideButton(Context context) {
		super(context);
		this.callTab = (CallDragTab) context;
	}

	public DocumentSlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.callTab = (CallDragTab) context;
	}

	/**
	 * Passes false, so a drag-driven switch leaves the margin that move() set untouched.
	 */
	public void setCurrentDrayTab(int curTab) {
		setCurrentDrayTab(curTab, false);
	}

	/**
	 * Resource ids of 0 or less are ignored, and unlike the String overload the text colour stays
	 * as it was.
	 */
	public void setGameText(int redId) {
		if (redId > 0) {
			game.setText(redId);
		}
	}

	public void setGameText(String text) {
		if (text != null && text.length() != 0) {
			game.setText(text);
			game.setTextColor(Color.WHITE);
		}
	}

	public void setAppText(int redId) {
		if (redId > 0) {
			app.setText(redId);
		}
	}

	public void setAppText(String text) {
		if (text != null && text.length() != 0) {
			app.setText(text);
			app.setTextColor(Color.WHITE);
		}
	}

	public void setBetweenText(int redId) {

	}

	/**
	 * setCurrentDrayTab overwrites this text with game's or app's text on each tab change.
	 */
	public void setBetweenText(String text) {
		if (text != null && text.length() != 0) {
			between.setText(text);
			between.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 处理down和移动约束
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		// getAction is not masked, so actions from a second finger match no case and are ignored.
		int action = ev.getAction();
		int moveX = (int) ev.getX();
		int scape;
		// The offset from the DOWN point, e.g. firstX 50 and moveX 130 give 80; on ACTION_DOWN
		// itself it is computed but not used.
		scape = moveX - firstX;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) ev.getX();
			break;
		// Release snaps to 0 for tab 1 or width for tab 2, and it reports the tab even when
		// between is already there.
		case MotionEvent.ACTION_UP:
			if (currentTab == 1) {
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
				callTab.getData(1);
			} else if (currentTab == 2) {
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
				callTab.getData(2);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move(scape);
			break;
		}
		// Returning true for every event keeps MOVE and UP coming to this view after DOWN.
		return true;
	}

	/**
	 * 动画显示 从当前的位置到0 or width
	 * 
	 * @param left
	 *            动画开始位置
	 * @param leftMargin
	 *            当前between位于的位置 为0 or width
	 */
	private void animationStart(int left, int leftMargin) {
		// The animation runs for 100 ms, and setLayoutParams right after it puts between at its
		// final margin at once.
		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, (float) 0,
				TranslateAnimation.ABSOLUTE, left / width,
				TranslateAnimation.RELATIVE_TO_SELF, (float) 0,
				TranslateAnimation.RELATIVE_TO_SELF, (float) 0);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		setLayoutParams(leftMargin);

	}

	/**
	 * 处理between移动位移
	 * 
	 * @param scape
	 *            从最开始位置开始算 所移动的位移值
	 */
	private void move(int scape) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		// getLeft reflects the last layout pass, so within this call it lags one step behind the
		// margin being set.
		betweenLeft = between.getLeft();
		// 当前between的位移(左padding) ≥ 其in所能位移的最大值 赋between的leftPadding按最大值
		if (width <= scape) {
			lp.leftMargin = width;
		} else if (scape <= 0) {
			// The direction flag changes only at the two ends; between them it keeps its last
			// value.
			if (betweenLeft == width) {
				right = true;
			} else if (betweenLeft == 0) {
				right = false;
			}
			if (right) {
				// Dragging left from the right end: scape -100 gives margin 140, and drags past
				// -240 clamp to 0.
				lp.leftMargin = width + scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			} else {
				// Here scape is 0 or less, so after the clamp the margin is always 0.
				lp.leftMargin = scape;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			}

		} else if (scape > 0 && width > scape) {
			lp.leftMargin = scape;
			// Once at the right end, a rightward drag leaves it there.
			if (betweenLeft == width) {
				lp.leftMargin = width;
			}
		}

		// 按between的位移是否达到宽度的三分之一切换当前显示
		if (widgetWidth / 3 <= betweenLeft) {
			setCurrentDrayTab(2);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentDrayTab(1);
		}
		between.setLayoutParams(lp);
	}

	/**
	 * 设置当前显示
	 * 
	 * @param curTab
	 *            当前的显示状态
	 * @param isSetLayoutParams
	 *            是否设置leftMargin
	 */
	public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
		// Acts only on a change; values other than 1 or 2 are stored but alter no view, and
		// ACTION_UP then neither snaps nor calls back.
		if (currentTab != curTab) {
			currentTab = curTab;
			if (curTab == 1) {
				game.setVisibility(View.INVISIBLE);
				app.setVisibility(View.VISIBLE);
				// Tab 1 hides game and lets between carry its text in its place; tab 2 does the
				// same for app.
				between.setText(game.getText());
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
			} else if (curTab == 2) {
				app.setVisibility(View.INVISIBLE);
				game.setVisibility(View.VISIBLE);
				between.setText(app.getText());
				if (isSetLayoutParams) {
					setLayoutParams(width);
				}
			}
		}
	}

	public interface CallDragTab {
		void getData(int tab);
	}

	/**
	 * 当完成inflate以后回调
	 */
	@Override
	protected void onFinishInflate() {
		// Runs only when the view is inflated from XML; built in code without inflation, these
		// stay null and every setter throws.
		game = (TextView) findViewById(R.id.game);
		app = (TextView) findViewById(R.id.app);
		between = (TextView) findViewById(R.id.between);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// between's layout width must be a fixed pixel size; match_parent or wrap_content would
		// give a negative value here.
		widgetWidth = lp.width;
		// Dividing by 1.0 and casting back leaves width equal to widgetWidth, e.g. 240 stays 240.
		width = (int) (widgetWidth / 1.0);
	}

	/**
	 * 设置leftMargin
	 * 
	 * @param leftMargin
	 *            关左边的距离
	 */
	private void setLayoutParams(int leftMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}

	private OnClickListener gameOnClickListener, appOnClickListener;

	/**
	 * A null listener is ignored and any earlier one stays attached.
	 */
	public void setGameClickListener(OnClickListener listener) {
		if (listener != null) {
			gameOnClickListener = listener;
			game.setOnClickListener(gameOnClickListener);
		}
	}

	public void setAppClickListener(OnClickListener listener) {
		if (listener != null) {
			appOnClickListener = listener;
			app.setOnClickListener(appOnClickListener);
		}
	}

}
