/*
 * Shared steps for the people tests: panel reaches the home grid, module opens a grid screen,
 * loaded waits for a reply, and rows and text read a list's rows. Each step returns the activity
 * the next one acts on.
 */
package com.selritia.oa_school.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Login to the home grid, and the list and result steps the people screens share. */
public class PeoplePath {

	/** Chooses 香洲区第一中学, logs in as zhangsan and returns the home grid. */
	public static PanelActivity panel(StartPath app) throws Exception {
		final LoginActivity login = app.launch();
		// A fresh launch has no system saved, so the screen it started is the picker.
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, "zhangsan", "123456");
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	/** Taps the module at the grid position and opens its screen. */
	public static Activity module(PanelActivity panel, int position) throws Exception {
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(position);
		return StartPath.follow(panel);
	}

	/** Waits until the screen's progress dialog ("数据加载中...") is gone, i.e. its reply is in. */
	public static void loaded() throws InterruptedException {
		// Also true when no dialog has been shown at all.
		StartPath.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The text of the view with the id inside the row. */
	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** One text per row of the list, read from the row view. */
	public static List<String> rows(ListView list, Function<View, String> text) {
		// Runs the main looper's pending tasks first, so adapter changes posted by replies are in
		// before rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Each row is drawn with a null convertView, so every position is read even though the
		// list is never laid out.
		for (int i = 0; i < a.getCount(); i++)
			out.add(text.apply(a.getView(i, null, list)));
		return out;
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	public static void deliver(Activity from, Activity to) {
		ShadowActivity started = shadowOf(from);
		// The finished screen's own intent is passed as the request intent, with the code and data
		// it set as its result.
		shadowOf(to).receiveResult(from.getIntent(), started.getResultCode(), started.getResultIntent());
	}
}
