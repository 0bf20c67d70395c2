/*
 * Keeps WidgetService running while any widget is placed. Every update broadcast starts it again,
 * which reaches the already running service, and onDisabled, sent when the last widget goes, stops
 * it.
 */
package com.selritia.oa_school.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面挂件：放上桌面时启动挂件服务，全部移除时停止
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, WidgetService.class));
	}

	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, WidgetService.class));
	}
}
