/*
 * Builds the widget's RemoteViews and pushes them through AppWidgetManager. position is a cursor
 * over the to-do list: 0 to size-1 shows that item, and -1 or size shows an end-of-list hint.
 * Header, prev, next and item clicks send service intents to WidgetService, stop-ringing goes to
 * NotificationServive, and settings opens an activity. Moving the cursor does not redraw anything;
 * the change only shows after updateWidget runs.
 */
package com.selritia.oa_school.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selritia.oa_school.R;

import java.util.List;

/**
 * @用户界面处理
 * 
 */

public class WidgetUI {
	private Context mContext;
	private int mWidgetId;
	private int mCount = 2;
	private static final String PREFS_OAWIDGET = "OaWidgetPreferences";
	private static final String POSITION = "widgetPosition";
	private SharedPreferences mSettings;
	public int position;

	WidgetUI(Context context) {
		mContext = context;
		position = 0;
	}

	/**
	 * position keeps the int default of 0 here too, so both constructors start on the first item.
	 */
	WidgetUI(Context context, int widgetId) {
		mContext = context;
		mWidgetId = widgetId;
	}

	private void setPosition(int position) {
		this.position = position;
		Log.i("WidgetService", "|||||||||||||||||||||||||||||||||||=position::"
				+ this.position);
	}

	/**
	 * Nothing clamps the value; outside -1..size, updateWidget binds no prev or next click.
	 */
	public void addPosition() {
		setPosition(++position);
	}

	public void reducePosition() {
		setPosition(--position);
	}

	/**
	 * 更新WIDGET
	 * 
	 * @param actionLists
	 */
	public void updateWidget(List<EventHandler.ToDoListCache> actionLists) {

		// 挂件UI
		RemoteViews views;
		PendingIntent pIntent;
		Intent intent;

		// 自己
		intent = new Intent(mContext, WidgetService.class);
		intent.setAction("com.selritia.oa_school.widget.GO_TO_HOME");
		// Every service PendingIntent uses request code 0, but their actions differ, so each
		// action gets its own PendingIntent.
		pIntent = PendingIntent.getService(mContext, 0, intent, 0);
		// 获得widget的UI
		views = new RemoteViews(mContext.getPackageName(), R.layout.oa_appwidget);
		views.setOnClickPendingIntent(R.id.widgetSelftHeadImage, pIntent);

		// 停止铃声
		intent = new Intent(mContext, NotificationServive.class);
		intent.setAction("com.selritia.oa_school.widget.STOP_RINGING");
		pIntent = PendingIntent.getService(mContext, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.oa_widget_id, pIntent);

		Intent settings = new Intent(mContext, WidgetOptionsActivity.class);
		PendingIntent pSetting = PendingIntent.getActivity(mContext, 0,
				settings, 0);
		views.setOnClickPendingIntent(R.id.btnSetting, pSetting);

		int size = actionLists.size();

		// Prev and next clicks are bound for every position from -1 to size, so the visible
		// button at either end can still step back.
		if (position >= -1 && position <= size) {
			// 下一条按钮
			intent = new Intent(mContext, WidgetService.class);
			intent.setAction("com.selritia.oa_school.widget.SHOW_NEXT");
			pIntent = PendingIntent.getService(mContext, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.btnNext, pIntent);

			// 上一条按钮
			intent = new Intent(mContext, WidgetService.class);
			intent.setAction("com.selritia.oa_school.widget.SHOW_PREV");
			pIntent = PendingIntent.getService(mContext, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.btnPrev, pIntent);
		}

		// 下一条光标效果
		if (position == size) {
			views.setViewVisibility(R.id.btnNext, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.btnNext, View.VISIBLE);
		}
		// 上一条光标效果
		if (position == -1) {
			views.setViewVisibility(R.id.btnPrev, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.btnPrev, View.VISIBLE);
		}

		setView(actionLists, views);
	}

	/**
	 * 设置WIDGET数据
	 * 
	 * @param actionLists
	 * @param views
	 */
	private void setView(List<EventHandler.ToDoListCache> actionLists, RemoteViews views) {
		PendingIntent pIntent;
		Intent intent;
		// 获取小部件管理器
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext);

		// 设置UI
		int size = actionLists.size();
		// With no items only the label changes; msgBody and nocachedata visibility are not set
		// here.
		if (size == 0) {
			views.setTextViewText(R.id.btnEdit, "没有新消息");
			manager.updateAppWidget(new // 性能需优化
					ComponentName(mContext, WidgetProvider.class), views);

		} else {
			size = actionLists.size();
			if (position > -1 && position < size) {
				views.setTextViewText(R.id.btnEdit, "你有新消息");
				views.setViewVisibility(R.id.msgBody, View.VISIBLE);
				views.setTextViewText(R.id.Content, actionLists.get(position).content);
				intent = new Intent(mContext, WidgetService.class);
				// FLAG_UPDATE_CURRENT puts the current item's id in "witch_one" on the existing
				// PendingIntent for this action, instead of the id from an earlier update.
				intent.setAction("com.selritia.oa_school.widget.OPEN_OPERATION");
				intent.putExtra("witch_one", actionLists.get(position).id);
				pIntent = PendingIntent.getService(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.Content, pIntent);
			}

			// At size the hint points back toward earlier items, and at -1 it points forward.
			if (position == -1 || position == size) {
				views.setViewVisibility(R.id.msgBody, View.INVISIBLE);
				views.setViewVisibility(R.id.nocachedata, View.VISIBLE);
				if (position == size) {
					views.setTextViewText(R.id.nocachedata, "已经没有了,向前试试...");
				} else
					views.setTextViewText(R.id.nocachedata, "已经没有了,向后试试...");
			} else {
				views.setViewVisibility(R.id.nocachedata, View.INVISIBLE);
				views.setViewVisibility(R.id.msgBody, View.VISIBLE);
			}
			// Updating by ComponentName redraws every WidgetProvider instance, not just mWidgetId.
			manager.updateAppWidget(new // 性能需优化
					ComponentName(mContext, WidgetProvider.class), views);
		}
	}


}
