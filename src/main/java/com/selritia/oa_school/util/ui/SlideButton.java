/*
 * A three-tab slider: a moving TextView (between) is dragged sideways over three tab labels (game,
 * app, theme) by changing its left margin. onFinishInflate finds the child views and reads the
 * slider's width from the layout, and each tab is one such width further right. move repositions
 * the slider during a drag and picks the current tab from its left edge. setCurrentDrayTab hides
 * the covered label and copies its text onto the slider. On release, onTouchEvent snaps the slider
 * to the current tab's margin and reports the tab (1 to 3) to the hosting Context, which must
 * implement CallDragTab.
 */
package com.selritia.oa_school.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;

public class SlideButton extends FrameLayout {
	private int firstX;
	private CallDragTab callTab;
	private TextView game;
	private TextView app;
	private TextView theme;
	private TextView between;
	private int betweenLeft;
	private boolean right;
	private boolean center;
	private int currentTab = -1;
	private int widgetWidth;
	private int width;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Context is cast, so a Context that does not implement CallDragTab throws
		// ClassCastException here.
		callTab = (CallDragTab) context;
	}

	public SlideButton(Context context) {
		super(context);
		callTab = (CallDragTab) context;
	}

	public void setGameText(String text) {
		game.setText(text);
		game.setTextColor(getResources().getColor(android.R.color.white));
	}

	public void setAppText(String text) {
		app.setText(text);
		app.setTextColor(getResources().getColor(android.R.color.white));
	}

	public void setThemeText(String text) {
		theme.setText(text);
		theme.setTextColor(getResources().getColor(android.R.color.white));
	}

	public void setBetweenText(String text) {
		between.setText(text);
		between.setTextColor(getResources().getColor(android.R.color.white));
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int moveX = (int) event.getX();
		// Measured from the ACTION_DOWN position, so each move event gives the total drag so far,
		// not the step since the last event.
		int dlta = moveX - firstX;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Tab 1 snaps to margin 0, tab 2 to width and tab 3 to width*2, and the animation is
			// skipped when the slider is already there; while currentTab is still -1 a release
			// reports nothing.
			if (currentTab == 1) {
				if (betweenLeft != 0) {
					animationStart(0 - betweenLeft, 0);
				}
				callTab.getData(1);

			} else if (currentTab == 2) {
				if (betweenLeft != width) {
					if (betweenLeft < width) {
						animationStart(betweenLeft, width);
					} else if (betweenLeft > width) {
						animationStart(width - betweenLeft, width);
					}
				}
				callTab.getData(2);

			} else if (currentTab == 3) {
				if (betweenLeft != width * 2) {
					animationStart(betweenLeft, width * 2);
				}
				callTab.getData(3);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move(dlta);
			break;
		}
		return true;
	}

	public void move(int space) {
		Log.i("tr", "************move:" + space);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// This is the slider's laid-out left edge from before this event's margin takes effect.
		betweenLeft = between.getLeft();
		Log.i("tr", "************betweenLeft:" + betweenLeft);
		// A drag of width*2 or more pins the slider to the last tab.
		if (width * 2 <= space) {
			lp.leftMargin = width * 2;
		} else if (space <= 0) {
			if (betweenLeft == width * 2) {
				right = true;
				center = false;
			} else if (betweenLeft == 0) {
				right = false;
				center = false;
			} else if (betweenLeft == width) {
				center = true;
				right = false;
			}
			if (right) {
				lp.leftMargin = width * 2 + space;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			} else {
				if (betweenLeft == 100) {
					center = true;
					right = false;
				} else if (betweenLeft == 0 || betweenLeft == width * 2) {
					center = false;
				} else if (betweenLeft == (width * 2)) {
					right = true;
					center = false;
				}
				if (center) {
					Log.i("tr", "-------------center:");
					lp.leftMargin = width + space;
					if (lp.leftMargin <= 0) {
						lp.leftMargin = 0;
					}
				} else {
					lp.leftMargin = space;
					if (lp.leftMargin <= 0) {
						lp.leftMargin = 0;
					}
				}
			}
		} else if (space > 0) {
			// A rightward drag from the middle adds to width and is clamped to 0 through width*2;
			// for example, with width 120 and a drag of 40 the margin is 160. From the left end
			// the drag itself becomes the margin.
			if (width * 2 > space) {
				if (betweenLeft == width) {
					center = true;
				} else if (betweenLeft == 0 || betweenLeft == (width * 2)) {
					center = false;
				}
				if (center) {
					Log.i("tr", "-------------center22:");
					lp.leftMargin = width + space;
					if (lp.leftMargin <= 0) {
						lp.leftMargin = 0;
					} else if (lp.leftMargin >= width * 2) {
						lp.leftMargin = width * 2;
					}
				} else {
					lp.leftMargin = space;
					if (betweenLeft == (width * 2)) {
						lp.leftMargin = width * 2;
					}
				}
			}
		}
		Log.i("tr", "-------------widgetWidth:" + widgetWidth);
		// Picks the tab by half widths: with widgetWidth 120, a left edge of 60 or less gives tab
		// 1, 61 to 179 gives tab 2, and 180 or more gives tab 3.
		if (betweenLeft >= (widgetWidth * 3 / 2)) {
			setCurrentDrayTab(3);
		} else if (betweenLeft > (widgetWidth / 2)
				&& betweenLeft < (widgetWidth * 3 / 2)) {
			setCurrentDrayTab(2);
		} else if (betweenLeft <= (widgetWidth / 2)) {
			setCurrentDrayTab(1);
		}

		between.setLayoutParams(lp);

	}

	public void setCurrentDrayTab(int curTab) {
		setCurrentDrayTab(curTab, false);
	}

	public void setCurrentDrayTab(int curTab, boolean isSetLayoutParams) {
		// Does nothing when the tab is unchanged, so repeated move events do not reset the labels.
		if (currentTab != curTab) {
			currentTab = curTab;
			if (currentTab == 1) {
				game.setVisibility(TextView.INVISIBLE);
				app.setVisibility(TextView.VISIBLE);
				theme.setVisibility(TextView.VISIBLE);
				// The label under the slider is hidden and its text is shown on the slider
				// instead.
				between.setText(game.getText());
				// Only the two-argument form with true moves the slider to the tab's margin;
				// during a drag move does the positioning.
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
			} else if (currentTab == 2) {
				game.setVisibility(TextView.VISIBLE);
				app.setVisibility(TextView.INVISIBLE);
				theme.setVisibility(TextView.VISIBLE);
				between.setText(app.getText());
				if (isSetLayoutParams) {
					setLayoutParams(width);
				}
			} else if (currentTab == 3) {
				game.setVisibility(TextView.VISIBLE);
				app.setVisibility(TextView.VISIBLE);
				theme.setVisibility(TextView.INVISIBLE);
				between.setText(theme.getText());
				if (isSetLayoutParams) {
					setLayoutParams(width * 2);
				}
			}
		}
	}

	protected void onFinishInflate() {
		game = (TextView) findViewById(R.id.game);
		app = (TextView) findViewById(R.id.app);
		theme = (TextView) findViewById(R.id.theme);
		between = (TextView) findViewById(R.id.betweens);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		Log.i("tr", "----------------lp:" + lp.width);
		// Needs a fixed slider width in the layout, since tab positions are whole multiples of
		// this declared width.
		widgetWidth = lp.width;
		width = (int) (widgetWidth / 1);
	}

	/**
	 * Plays a 100 ms translation on the slider, then sets the target margin at once.
	 */
	private void animationStart(int left, int leftMargin) {
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, left
						/ width, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		setLayoutParams(leftMargin);
	}

	private void setLayoutParams(int leftMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}

	public interface CallDragTab {
		public void getData(int tab);
	}

	private OnClickListener gameOnClickListener;

	private OnClickListener appOnClickListener;

	private OnClickListener themeOnClickListener;

	/**
	 * 监听
	 */
	public void setGameClickListener(OnClickListener listener) {
		// A null listener is ignored, so any earlier listener on the label stays; these setters
		// and the text setters need onFinishInflate to have run first.
		if (listener != null) {
			gameOnClickListener = listener;
			game.setOnClickListener(gameOnClickListener);
		}
	}

	/**
	 * 监听
	 */
	public void setAppClickListener(OnClickListener listener) {
		if (listener != null) {
			appOnClickListener = listener;
			app.setOnClickListener(appOnClickListener);
		}
	}

	/**
	 * 监听
	 */
	public void setThemeClickListener(OnClickListener listener) {
		if (listener != null) {
			themeOnClickListener = listener;
			theme.setOnClickListener(themeOnClickListener);
		}
	}
}
