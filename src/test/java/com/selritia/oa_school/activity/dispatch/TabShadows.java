package com.selritia.oa_school.activity.dispatch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/** Robolectric's TabHost and TabActivity shadows only record tab specs, and its ActivityThread
 *  launches no embedded activities, so a TabActivity's tabs stay empty. With these the real
 *  TabHost and TabActivity run, and each tab's activity is built from its intent and shown in
 *  the tab. */
public class TabShadows {
	/** The real TabHost. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** The real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** The real TabActivity. */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/** Builds each tab's activity from its intent; its window goes into the tab. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = tabs.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.create().start().postCreate(null).resume();
				tabs.put(id, c);
			}
			current = c.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}
	}

	/** The tab shown in a TabActivity. */
	static Activity current(Activity host) {
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Back on the shown tab after a screen above it closed. */
	static void resume(Activity host) {
		Manager m = Shadow.extract(((ActivityGroup) host).getLocalActivityManager());
		for (ActivityController<? extends Activity> c : m.tabs.values())
			if (c.get() == m.current) c.pause().resume();
	}
}
