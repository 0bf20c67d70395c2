/*
 * Hooks Robolectric's shadow of AppWidgetManager so that updateAppWidget(ComponentName,
 * RemoteViews) looks up the ids bound to that provider and passes the views to the id-array
 * update, which stores them for each widget that getViewFor then returns.
 */
package com.selritia.oa_school.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric's widget manager lacks the by-provider update that WidgetUI uses: it goes to each widget of the provider. */
@Implements(AppWidgetManager.class)
public class ProviderWidgetManagerShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
