/*
 * Checks 我的公文 for zhangsan against the seeded documents. setUp reaches the panel through
 * PeoplePath, starts MyDocumentActivity directly from it and waits for its first load. Tests
 * switch to the 发文 tab, open rows into MyDocumentDetailActivity and read its fields. documents()
 * turns each row into one title/level/department string, so a whole list is compared as a single
 * value.
 */
package com.selritia.oa_school.activity.mydocument;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * 我的公文 as zhangsan (nothing in the program starts it, so it is started after login). Seeded:
 * 收文 1 (to zhangsan and lisi) with a body and an attachment, 发文 2 (zhangsan's), 收文 3 (lisi's only).
 */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentTest {
	private final StartPath app = new StartPath();
	/**
	 * Made anew in setUp for every test.
	 */
	private MyDocumentActivity list;

	@Before
	public void setUp() throws Exception {
		app.setUp();
		PanelActivity panel = PeoplePath.panel(app);
		list = StartPath.start(MyDocumentActivity.class, new Intent(panel, MyDocumentActivity.class));
		// Every test then starts from a loaded 收文 list.
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** "title/level/department" of each row. */
	private List<String> documents() {
		return rows(list.getListView(), v -> text(v, R.id.mydocument_pending_item_title) + "/"
				+ text(v, R.id.mydocument_pending_item_type_text) + "/" + text(v, R.id.mydocument_pending_item_department));
	}

	private static String field(MyDocumentDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void listsReceivedAndSentDocuments() throws Exception {
		// Only 收文 1 is shown, since 收文 3 is addressed to lisi alone.
		assertEquals(Collections.singletonList("关于开展冬季消防演练的通知/急件/区教育局"), documents());
		list.findViewById(R.id.rb_fawen).performClick();
		loaded();
		assertEquals(Collections.singletonList("关于调整冬季作息时间的通知/平件/校办公室"), documents());
	}

	@Test
	public void opensADocumentAndDownloadsItsBody() throws Exception {
		// Storage is marked mounted so the downloaded body can be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(list.getListView()).performItemClick(0);
		final MyDocumentDetailActivity detail = (MyDocumentDetailActivity) StartPath.follow(list);
		StartPath.await(() -> field(detail, R.id.mydoc_title).length() > 0);
		assertEquals("关于开展冬季消防演练的通知", field(detail, R.id.mydoc_title));
		assertEquals("SW-2026-120", field(detail, R.id.mydoc_shouwenNum));
		assertEquals("来文单位:", field(detail, R.id.txt_mydoc_dep));
		assertEquals("各中小学", field(detail, R.id.mydoc_mainsend_department));
		assertEquals("请总务处组织", field(detail, R.id.mydoc_opinion));
		// The detail lists the document's one attachment by its file name.
		assertEquals(Collections.singletonList("演练方案.txt"),
				rows((ListView) detail.findViewById(android.R.id.list), v -> ((TextView) v).getText().toString()));
		// Tapping the body starts its download, which reports back with the 下载成功 toast.
		detail.findViewById(R.id.mydoc_content).performClick();
		StartPath.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The body is saved under selritia_download, named by the document title with .txt added.
		File body = new File(Environment.getExternalStorageDirectory(), "selritia_download/关于开展冬季消防演练的通知.txt");
		assertEquals("冬季消防演练定于12月18日下午举行。\n", new String(Files.readAllBytes(body.toPath()), "UTF-8"));

		// back on the list, which loads again: a layout before the reply is in finds the list told
		StartPath.resume(list);
		ListView lv = list.getListView();
		// Laying the list out one pixel wider forces a layout pass while the reload is still
		// pending.
		lv.layout(0, 0, lv.getWidth() + 1, lv.getHeight());
		loaded();
		assertEquals(Collections.singletonList("关于开展冬季消防演练的通知/急件/区教育局"), documents());
	}

	@Test
	public void aSentDocumentHidesTheReceivedRows() throws Exception {
		list.findViewById(R.id.rb_fawen).performClick();
		loaded();
		shadowOf(list.getListView()).performItemClick(0);
		final MyDocumentDetailActivity detail = (MyDocumentDetailActivity) StartPath.follow(list);
		StartPath.await(() -> field(detail, R.id.mydoc_title).length() > 0);
		// A sent document hides both the 收文 number row and the body control.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_mydoc_shouwenNum).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.mydoc_content).getVisibility());
	}
}
