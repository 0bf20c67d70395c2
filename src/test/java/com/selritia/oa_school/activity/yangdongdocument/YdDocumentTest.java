/*
 * Drives the document-circulation screens end to end under Robolectric, with tab hosting replaced
 * by the TabShadows shadows. Each test sets up the StartPath app, gets the panel through
 * PeoplePath and launches YdDocumentActivity from it. The test filters the current tab's list with
 * radio buttons and spinners, taps a row to open YdDocNoDealTabActivity, and reaches nested
 * screens by chaining TabShadows.current. Every action that reloads data is followed by loaded()
 * or an await on a visible condition before rows are read. Two tests change the seeded data and
 * then resume the home screen to check that the lists reflect it.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import static com.selritia.oa_school.activity.user.PeoplePath.loaded;
import static com.selritia.oa_school.activity.user.PeoplePath.rows;
import static com.selritia.oa_school.activity.user.PeoplePath.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.TabShadows;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.user.PeoplePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 阳东公文 as zhangsan (nothing in the program starts it, so it is started after login). Seeded:
 * 发文 1 at zhangsan's step 核稿 (next 签发/王五); 收文 2 handled by him (拟办), now at 批办, his to read;
 * 发文 3 handled by him, flow over, read by him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Tabs.class, TabShadows.Manager.class})
public class YdDocumentTest {
	// JUnit makes a new test instance for each test, so each test gets its own StartPath, set up
	// and torn down around it.
	private final StartPath app = new StartPath();
	// The launched screen; its current tab is read through TabShadows.current.
	private YdDocumentActivity home;

	@Before
	public void setUp() throws Exception {
		// Runs before the panel is obtained, because the panel is built from this app.
		app.setUp();
		PanelActivity panel = PeoplePath.panel(app);
		// The Intent uses the panel as its context, so the screen is started the way it would be
		// from the logged-in panel.
		home = StartPath.start(YdDocumentActivity.class, new Intent(panel, YdDocumentActivity.class));
		// Waits for the first list load so that every test can read rows straight away.
		loaded();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** "title/state" of each row of the 转文/转阅 list. */
	private static List<String> documents(YdDocumentTranspondActivity list) {
		// A row reads as, for example, "关于做好寒假安全工作的通知/核稿". The step column holds the state on
		// every tab of this list.
		return rows(list.getListView(), v -> text(v, R.id.txt_title) + "/" + text(v, R.id.mydocument_pending_item_step));
	}

	/** Picks the spinner item (the first one is picked by the spinner itself when it is shown). */
	private static void select(Spinner spinner, int position) throws Exception {
		spinner.setSelection(position);
		// Waits until the spinner reports the new position, then loaded() waits for the reload
		// that the selection sets off.
		StartPath.await(() -> spinner.getSelectedItemPosition() == position);
		loaded();
	}

	/** Taps the row and returns the document's tab screen. */
	private static YdDocNoDealTabActivity open(ListView list, int row) throws Exception {
		// Invokes the list's item click listener for that row, which starts the document's screen.
		shadowOf(list).performItemClick(row);
		// The list's context is its hosting Activity, and StartPath.follow takes the screen that
		// this Activity started.
		YdDocNoDealTabActivity tabs = (YdDocNoDealTabActivity) StartPath.follow((Activity) list.getContext());
		loaded();
		return tabs;
	}

	@Test
	public void listsDocumentsToHandleAndHandled() throws Exception {
		// The default tab of the home screen is the pending list for passing documents on.
		YdDocumentTranspondActivity list = (YdDocumentTranspondActivity) TabShadows.current(home);
		assertEquals(Collections.singletonList("关于做好寒假安全工作的通知/核稿"), documents(list));
		// Switches the list to the incoming type. The only incoming document was already handled,
		// so nothing is pending.
		list.findViewById(R.id.rb_shouwen).performClick();
		loaded();
		assertTrue(documents(list).isEmpty());
		list.findViewById(R.id.rb_yichuli).performClick();
		// The state filter row appears only on the handled tab, so the test waits for it before
		// using its spinner.
		StartPath.await(() -> list.findViewById(R.id.ll_docState).getVisibility() == View.VISIBLE);
		// Position 0 is already chosen when the spinner is shown. Going through select still makes
		// the test wait for the filtered load.
		select((Spinner) list.findViewById(R.id.sp_docState), 0);
		assertEquals(Collections.singletonList("区教育局关于期末考试工作的通知/批办"), documents(list));
		list.findViewById(R.id.rb_fawen).performClick();
		loaded();
		// The handled tab stays selected after the switch to outgoing, and state position 1 lists
		// the flow that has ended.
		select((Spinner) list.findViewById(R.id.sp_docState), 1);
		assertEquals(Collections.singletonList("2026年秋季运动会总结/流转结束"), documents(list));
	}

	@Test
	public void passesTheDocumentToTheNextStep() throws Exception {
		YdDocumentTranspondActivity list = (YdDocumentTranspondActivity) TabShadows.current(home);
		loaded();
		YdDocNoDealTabActivity tabs = open(list.getListView(), 0);
		YdDocInfoAndDealTabActivity deal = (YdDocInfoAndDealTabActivity) TabShadows.current(tabs);
		// On the deal tab this button opens the screen that passes the document on to the next
		// step.
		deal.findViewById(R.id.rb_fawenTranspond).performClick();
		final YdSendDocTranspondActivity send = (YdSendDocTranspondActivity) TabShadows.current(deal);
		loaded();
		// Each row reads as step/opinion/person, and only the first step carries an opinion so
		// far.
		assertEquals(Arrays.asList("拟稿/请审核/李四", "核稿//张三", "签发//王五"), rows(send.getListView(),
				v -> text(v, R.id.txt_step) + "/" + text(v, R.id.txt_pizhu) + "/" + text(v, R.id.txt_fuzeren)));
		assertEquals("签发/王五", ((TextView) send.findViewById(R.id.txt_nextStep)).getText().toString());
		((TextView) send.findViewById(R.id.edit_opinion)).setText("核稿无误");
		send.findViewById(R.id.btn_submit).performClick();
		// The only sign that the submit worked is the toast, so the test waits for its text.
		StartPath.await(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));

		// Resumes the activity and then its tab so that the list reloads after the submit.
		StartPath.resume(home);
		TabShadows.resume(home);
		loaded();
		// Once passed on, the document leaves the pending list and shows under handled at its new
		// step.
		assertTrue(documents(list).isEmpty());
		list.findViewById(R.id.rb_yichuli).performClick();
		StartPath.await(() -> list.findViewById(R.id.ll_docState).getVisibility() == View.VISIBLE);
		select((Spinner) list.findViewById(R.id.sp_docState), 0);
		assertEquals(Collections.singletonList("关于做好寒假安全工作的通知/签发"), documents(list));
	}

	@Test
	public void showsTheDocumentAndDownloadsItsAttachment() throws Exception {
		// Marks external storage as mounted so that the download path under
		// getExternalStorageDirectory can be checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YdDocumentTranspondActivity list = (YdDocumentTranspondActivity) TabShadows.current(home);
		YdDocNoDealTabActivity tabs = open(list.getListView(), 0);
		// The detail screen is two tab levels down: the current tab of the document's current tab.
		final YdDocumentDetailActivity detail = (YdDocumentDetailActivity) TabShadows.current(TabShadows.current(tabs));
		// The fields fill after a load, so the test waits for a non-empty title.
		StartPath.await(() -> ((TextView) detail.findViewById(R.id.mydoc_title)).getText().length() > 0);
		assertEquals("关于做好寒假安全工作的通知", ((TextView) detail.findViewById(R.id.mydoc_title)).getText().toString());
		assertEquals("FW2026-031", ((TextView) detail.findViewById(R.id.mydoc_flowNum)).getText().toString());
		assertEquals("香洲区第一中学", ((TextView) detail.findViewById(R.id.mydoc_document_department)).getText().toString());
		// The content field shows the body file's name, not its text.
		assertEquals("hanjia-anquan.txt", ((TextView) detail.findViewById(R.id.mydoc_content)).getText().toString());
		ListView atts = detail.getListView();
		assertEquals(Collections.singletonList("安全责任书.txt"), rows(atts, v -> ((TextView) v).getText().toString()));
		shadowOf(atts).performItemClick(0);
		StartPath.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		File got = new File(Environment.getExternalStorageDirectory(), "selritia_download/安全责任书.txt");
		// Compares the downloaded bytes as UTF-8, including the trailing newline.
		assertEquals("学生寒假安全责任书\n", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void readingADocumentSignsIt() throws Exception {
		home.findViewById(R.id.rb_document_read).performClick();
		final YdDocumentReadActivity read = (YdDocumentReadActivity) TabShadows.current(home);
		loaded();
		// Each row reads as title/send time. Only the finished outgoing document is listed under
		// the default filters.
		assertEquals(Collections.singletonList("2026年秋季运动会总结/2026-11-28 16:00"), rows(read.getListView(),
				v -> text(v, R.id.txt_title) + "/" + text(v, R.id.txt_sendTime)));
		// Type position 1 and then state position 1 narrow the list to the incoming document that
		// is waiting to be read. Each select waits for its own reload.
		select((Spinner) read.findViewById(R.id.sp_doc_type), 1);
		select((Spinner) read.findViewById(R.id.sp_doc_state), 1);
		assertEquals(Collections.singletonList("区教育局关于期末考试工作的通知"), rows(read.getListView(), v -> text(v, R.id.txt_title)));

		YdDocNoDealTabActivity tabs = open(read.getListView(), 0);
		YdDocInfoAndDealTabActivity deal = (YdDocInfoAndDealTabActivity) TabShadows.current(tabs);
		final YdDocumentDetailActivity detail = (YdDocumentDetailActivity) TabShadows.current(deal);
		StartPath.await(() -> ((TextView) detail.findViewById(R.id.mydoc_title)).getText().length() > 0);
		assertEquals("香教〔2026〕88号", ((TextView) detail.findViewById(R.id.mydoc_docNum)).getText().toString());
		// For this document the tab button reads 办理过程 and opens the processing history instead of
		// the pass-on screen.
		assertEquals("办理过程", ((TextView) deal.findViewById(R.id.rb_fawenTranspond)).getText().toString());
		deal.findViewById(R.id.rb_fawenTranspond).performClick();
		YdDocDealProcessActivity process = (YdDocDealProcessActivity) TabShadows.current(deal);
		// The history loads after the screen appears, so the test waits for an adapter with all
		// three steps.
		StartPath.await(() -> process.getListView().getAdapter() != null && process.getListView().getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("登记/王五", "拟办/张三", "批办/李四"), rows(process.getListView(),
				v -> text(v, R.id.txt_step) + "/" + text(v, R.id.txt_fuzeren)));

		StartPath.resume(home);
		TabShadows.resume(home);
		loaded();
		// Opening the document signed it as read, so under the same filters the to-read list is
		// now empty.
		assertTrue(rows(read.getListView(), v -> text(v, R.id.txt_title)).isEmpty());
	}
}
