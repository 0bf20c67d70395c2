/*
 * Lazily created singleton that tracks open activities in a stack and mirrors them in
 * App.activities. It reports the top activity that is still running and finishes every tracked one
 * on exit.
 */
package com.selritia.oa_school.util.workflow;

import android.app.Activity;

import com.selritia.oa_school.config.App;

import java.util.Stack;

/**
 * 界面栈管理：记录打开的界面，退出时全部关闭
 */
public class ActivityOperate {
	private static ActivityOperate instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityOperate() {
	}

	public static synchronized ActivityOperate getAppManager() {
		if (instance == null)
			instance = new ActivityOperate();
		return instance;
	}

	public void addActivity(Activity activity) {
		// Removing before adding moves an already tracked activity to the top instead of storing
		// it twice.
		activityStack.remove(activity);
		activityStack.add(activity);
		App.activities.remove(activity);
		App.activities.add(activity);
	}

	/** 栈顶仍在运行的界面 */
	public Activity currentActivity() {
		// Finishing activities are popped only here, so the stack may still hold them until the
		// next query. An empty stack yields null.
		while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing())
			activityStack.pop();
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 关闭所有界面 */
	public void AppExit(Activity activity) {
		for (Activity a : activityStack)
			if (!a.isFinishing())
				a.finish();
		activityStack.clear();
		// The activity passed in is finished even if it was never added.
		if (activity != null && !activity.isFinishing())
			activity.finish();
	}
}
