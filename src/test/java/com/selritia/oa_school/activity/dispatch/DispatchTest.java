package com.selritia.oa_school.activity.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Incoming documents (收文, menu 4) from the panel, against the stand-in; stubs/oa-data.json
 *  "receipts": document 1 (registered by 李四) is pending for 张三 with one attachment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class DispatchTest {
	private final StartPath app = new StartPath();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	private PanelActivity login(String user, String password) throws Exception {
		final LoginActivity login = app.launch();
		Intent next = shadowOf(login).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(SysSetActivityNew2.class.getName())) {
			StartPath.chooseSystem((SysSetActivityNew2) StartPath.follow(login), "广东珠海", "第一中学");
			StartPath.resume(login);
		}
		StartPath.login(login, user, password);
		StartPath.await(() -> login.isFinishing());
		return (PanelActivity) StartPath.follow(login);
	}

	/** Taps 收文 on the panel. */
	private static DispatchActivity open(PanelActivity panel) throws Exception {
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(3);
		return (DispatchActivity) StartPath.follow(panel);
	}

	private static Activity tab(Activity host) {
		return TabShadows.current(host);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void applyTabListsTheReceiptTypes() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		d.findViewById(R.id.dispatch_rb_apply).performClick();
		final DispatchApplyActivity apply = (DispatchApplyActivity) tab(d);
		StartPath.await(() -> apply.getListView().getAdapter().getCount() == 2);
		assertEquals("上级来文", text(row(apply.getListView(), 0), R.id.dispatch_apply_item_name));
		assertEquals("兄弟单位来文", text(row(apply.getListView(), 1), R.id.dispatch_apply_item_name));
	}

	@Test
	public void openingAPendingDocumentShowsItsInfoAttachmentsWithTheirCountAndProcess() throws Exception {
		DispatchActivity d = open(login("zhangsan", "123456"));
		((View) d.findViewById(R.id.dispatch_rb_pending)).performClick();
		final DispatchPendingActivity pending = (DispatchPendingActivity) tab(d);
		StartPath.await(() -> pending.getListView().getAdapter().getCount() == 1);
		View r = row(pending.getListView(), 0);
		assertEquals("区教育局关于校园安全检查的通知", text(r, R.id.dispatch_pending_item_title));
		assertEquals("急件", text(r, R.id.dispatch_pending_item_type_text));
		assertEquals(View.VISIBLE, r.findViewById(R.id.img_icon).getVisibility());

		shadowOf(pending.getListView()).performItemClick(0);
		final DispatchTransactTab t = (DispatchTransactTab) StartPath.follow(pending);
		final DispatchTransactInfoActivity info = (DispatchTransactInfoActivity) tab(t);
		StartPath.await(() -> text(info.getWindow().getDecorView(), R.id.dispatch_content_detail_file_num).length() > 0);
		assertEquals("区教育局关于校园安全检查的通知", text(info.getWindow().getDecorView(), R.id.dispatch_content_title));
		assertEquals("香洲区教育局", text(info.getWindow().getDecorView(), R.id.dispatch_content_detail_send_department));
		assertEquals("校长室,教务处", text(info.getWindow().getDecorView(), R.id.dispatch_content_detail_receive_dep));
		assertTrue(((ViewGroup) info.findViewById(R.id.dispatch_content_text)).getChildCount() == 1);
	}
}
