/*
 * Drives the home-screen widget's to-do list. getList pulls pending items from the service and
 * flattens them into display entries. initWidget shows the list from its first entry, and
 * eventHandler turns the widget's button intents into paging or into opening the main screen or
 * the panel. The current position lives in WidgetUI, so paging moves through whatever list is
 * passed in on each call.
 */
package com.selritia.oa_school.widget;

import android.content.Context;
import android.content.Intent;

import com.selritia.oa_school.activity.system.MainActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.datamodel.system.Pending;
import com.selritia.oa_school.service.system.PendingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 挂件事件处理：取待办事项，响应挂件上的按钮
 */
public class EventHandler {
	private WidgetUI mWidgetUI;

	public EventHandler(Context context) {
		mWidgetUI = new WidgetUI(context);
	}

	/** 处理挂件按钮发来的动作 */
	public void eventHandler(Context context, Intent intent, List<ToDoListCache> list) {
		String action = intent == null ? null : intent.getAction();
		// A null intent or an unknown action is ignored.
		if ("com.selritia.oa_school.widget.SHOW_NEXT".equals(action)) {
			mWidgetUI.addPosition();
			mWidgetUI.updateWidget(list);
		} else if ("com.selritia.oa_school.widget.SHOW_PREV".equals(action)) {
			mWidgetUI.reducePosition();
			mWidgetUI.updateWidget(list);
		} else if ("com.selritia.oa_school.widget.GO_TO_HOME".equals(action)) {
			// NEW_TASK is needed because context here need not be an activity.
			context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("com.selritia.oa_school.widget.OPEN_OPERATION".equals(action)) {
			Intent open = new Intent(context, PanelActivity.class);
			// Passes on the witch_one extra, defaulting to 0 when the intent lacks it.
			open.putExtra("witch_one", intent.getIntExtra("witch_one", 0));
			context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/** 从服务器取待办事项（1009） */
	public List<ToDoListCache> getList() {
		List<ToDoListCache> list = new ArrayList<ToDoListCache>();
		Pending pending = new PendingService(null).getPending();
		// A null pending or missing page data gives an empty list.
		if (pending != null && pending.getPageData() != null) {
			for (Object o : pending.getPageData().getList()) {
				Map<?, ?> item = (Map<?, ?>) o;
				ToDoListCache cache = new ToDoListCache();
				// Each item must be a map whose id is an Integer, or the cast throws.
				cache.id = (Integer) item.get("id");
				// Type notice with title Meeting shows as [notice]Meeting.
				cache.content = "[" + item.get("type") + "]" + item.get("title");
				list.add(cache);
			}
		}
		return list;
	}

	/** 从第一条开始显示 */
	public void initWidget(Context context, List<ToDoListCache> list) {
		mWidgetUI.position = 0;
		mWidgetUI.updateWidget(list);
	}

	/** 挂件上显示的一条待办 */
	public static class ToDoListCache {
		public String content;
		public int id;
	}
}
