package com.selritia.oa_school.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.config.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** 短信 (menu 3) from the panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private final StartPath app = new StartPath();
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		app.setUp();
	}

	@After
	public void tearDown() {
		Global.districtName = "";
		app.tearDown();
	}

	/** Logs in, waits for the panel's counts and taps 短信. */
	private MessageActivity openSms(String user, String password) throws Exception {
		LoginActivity login = app.launch();
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, user, password);
		StartPath.await(() -> login.isFinishing());
		PanelActivity panel = (PanelActivity) StartPath.follow(login);
		final ListView toDo = (ListView) panel.findViewById(R.id.to_do_list_lv);
		StartPath.await(() -> toDo.getAdapter().getCount() > 0);
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		shadowOf(grid).performItemClick(2);
		return (MessageActivity) StartPath.follow(panel);
	}

	/** Taps a radio of the tab host (0: none) and shows the activity of the tab it selects, as the
	 *  TabHost does; before any tap that is the first tab. */
	private Activity tab(MessageActivity sms, int radio) throws Exception {
		if (radio != 0)
			((RadioButton) sms.findViewById(radio)).performClick();
		TabHost host = (TabHost) sms.findViewById(android.R.id.tabhost);
		ShadowTabHost shadow = Shadow.extract(host);
		TabHost.TabSpec spec = host.getCurrentTab() < 0 ? shadow.getSpecByTag("msg_recv") : shadow.getCurrentTabSpec();
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		return show(content);
	}

	private Activity show(Intent intent) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		screens.put(c.get(), c);
		return c.get();
	}

	/** The screen the given one started. */
	private Activity next(Activity from) throws Exception {
		return show(shadowOf(from).getNextStartedActivity());
	}

	private static ListView loaded(Activity list, int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		StartPath.await(() -> lv.getAdapter().getCount() >= rows);
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void receivedListShowsBothKinds() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageRecvListActivity recv = (MessageRecvListActivity) tab(sms, 0);
		ListView lv = loaded(recv, 1);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("王五", text(r, R.id.message_send_user));
		assertEquals("明早8点在会议室开会", text(r, R.id.message_item_content));
		assertEquals("未读", text(r, R.id.txt_msg_state));

		// replies from phones: no sender name, so the number stands for it
		recv.findViewById(R.id.report_type_week).performClick();
		StartPath.await(() -> "13912345678".equals(text(row(lv, 0), R.id.message_send_user)));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("收到，明天按时到校。", text(row(lv, 0), R.id.message_item_content));
	}
}
