/*
 * Runs the SMS screens the way a user reaches them, under Robolectric. Each test logs in through
 * StartPath, waits for the panel's to-do list, taps the third grid item and then drives the tab
 * host, the pickers and the writer screens by hand. It checks list rows, toasts and the shadow
 * SmsManager. Screens the helpers build are kept in a map so tearDown can pause, stop and destroy
 * them. pick covers the writer with a picker and brings the writer back afterwards, and closed
 * drops a screen that finished itself. setUp clears the static receiver selections and registers
 * an SMS service before any screen opens.
 */
package com.selritia.oa_school.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.patriarchContact.PatriarchContactActivity;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.config.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 短信 (menu 3) from the panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Set up before and torn down after each test; its launch gives the login screen that every
	 * test starts from.
	 */
	private final StartPath app = new StartPath();
	/**
	 * Holds the controllers of the activities built by show, keyed by their activity. tearDown
	 * walks them to destruction, and closed removes an entry once its screen has finished, so no
	 * screen goes through destroy twice.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		app.setUp();
		// a fresh start: no receivers left in the shared selection by screens of other tests
		UserSelectActivity.initUser();
		// Both static selections are cleared, the user one and the parent one, because pick fills
		// them and they outlive a test.
		PatriarchContactActivity.initUser();
		// Registered before any screen opens, since sending by phone makes SmsManager split the
		// text and ask this service for its subscription.
		smsService();
	}

	/** The device's SMS service, which Robolectric lacks and SmsManager.divideMessage asks for its
	 *  subscription: subscription 1, no IMS, so a text is split as plain SMS. */
	private static void smsService() {
		// attachInterface below makes queryLocalInterface on this binder return the proxy, so code
		// that turns the looked-up binder back into ISms gets this same object.
		final android.os.Binder binder = new android.os.Binder();
		// Every ISms method is answered by its return type alone: asBinder gives the binder, any
		// int method gives 1, any boolean method false, and all others null.
		ISms sms = (ISms) java.lang.reflect.Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null);
		binder.attachInterface(sms, ISms.class.getName());
		// Registered under the service name "isms", which is the name SMS code looks the service
		// up by.
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	@After
	public void tearDown() {
		// openSms writes this static field, so it is reset here or its value would carry into the
		// next test.
		Global.districtName = "";
		// Screens already closed were removed by closed, so only the ones still open are destroyed
		// here.
		for (ActivityController<?> c : screens.values())
			c.pause().stop().destroy();
		// Runs only after the screens are destroyed, so no screen outlives the app's teardown.
		app.tearDown();
	}

	/** Logs in, waits for the panel's counts and taps 短信 (with the district set as given). */
	private MessageActivity openSms(String user, String password) throws Exception {
		// An empty district keeps the panel on its default writer.
		return openSms(user, password, "");
	}

	private MessageActivity openSms(String user, String password, String district) throws Exception {
		LoginActivity login = app.launch();
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		StartPath.resume(login);
		StartPath.login(login, user, password);
		// Login finishes itself once the reply is in, so the panel is followed only after that.
		StartPath.await(() -> login.isFinishing());
		PanelActivity panel = (PanelActivity) StartPath.follow(login);
		final ListView toDo = (ListView) panel.findViewById(R.id.to_do_list_lv);
		// Tapping the grid is held back until the to-do list has rows, which the doc comment reads
		// as the panel's counts being in.
		StartPath.await(() -> toDo.getAdapter().getCount() > 0);
		GridView grid = (GridView) panel.findViewById(R.id.gridview1);
		// Set just before the tap that opens the SMS screen, after login and the panel load;
		// tearDown clears it again.
		Global.districtName = district;
		// Position 2 is the third grid item, 短信.
		shadowOf(grid).performItemClick(2);
		return (MessageActivity) StartPath.follow(panel);
	}

	/** Taps a radio of the tab host (0: none) and shows the activity of the tab it selects, as the
	 *  TabHost does. */
	private Activity tab(MessageActivity sms, int radio) throws Exception {
		// With 0 no radio is tapped, so the tab the screen chose for itself on opening is shown.
		if (radio != 0)
			((RadioButton) sms.findViewById(radio)).performClick();
		TabHost host = (TabHost) sms.findViewById(android.R.id.tabhost);
		ShadowTabHost shadow = Shadow.extract(host);
		// Robolectric does not start a tab's content activity. The intent of the current spec is
		// read from its shadow and built by show.
		Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getCurrentTabSpec())).getContentAsIntent();
		return show(content);
	}

	private Activity show(Intent intent) throws Exception {
		// The activity class is loaded from the intent's component name, so the intent must name
		// its component. setup takes the screen through create, start, resume and visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Tracked so tearDown destroys it, or so closed can once it finishes.
		screens.put(c.get(), c);
		return c.get();
	}

	/** The screen the given one started. */
	private Activity next(Activity from) throws Exception {
		// getNextStartedActivity takes the oldest intent the screen started that has not been
		// taken yet, so each started screen is shown only once.
		return show(shadowOf(from).getNextStartedActivity());
	}

	/** A screen that finished itself goes away. */
	private void closed(Activity a) throws Exception {
		StartPath.await(() -> a.isFinishing());
		// The screen must have come from show or next, since its controller is taken out of the
		// map here.
		screens.remove(a).pause().stop().destroy();
	}

	/** Taps a receiver field, finds and ticks the named rows in the picker it opens (users by the
	 *  picker's name search, parents in its list), confirms, and is back. */
	private void pick(Activity writer, int field, String... names) throws Exception {
		writer.findViewById(field).performClick();
		// The writer is paused and stopped as if the picker covered it. It is restarted and
		// resumed at the end, so its own resume code sees the picked names.
		screens.get(writer).pause().stop();
		Activity picker = next(writer);
		final ListView lv = (ListView) picker.findViewById(android.R.id.list);
		View bar = null;
		// Only the user picker has a search bar. For the parent picker bar stays null and each
		// name is looked for in the full list.
		if (picker instanceof UserSelectActivity) {
			picker.findViewById(R.id.user_select_search).performClick();
			bar = picker.findViewById(R.id.user_select_search_bar_lay);
		}
		for (final String name : names) {
			if (bar != null) {
				((EditText) bar.findViewById(R.id.user_select_search_bar_edit2)).setText(name);
				// Each name is typed and searched for on its own, so the list is filtered again
				// before that name's row is looked for.
				bar.findViewById(R.id.user_select_search).performClick();
			}
			// The row must be both in the adapter and laid out as a child, since performItemClick
			// clicks the child view at that position.
			StartPath.await(() -> position(lv, name) >= 0 && lv.getChildCount() > position(lv, name));
			shadowOf(lv).performItemClick(position(lv, name));
		}
		// Confirming sends the picker away; closed waits for it to finish before the writer comes
		// back.
		picker.findViewById(R.id.user_select_summit).performClick();
		closed(picker);
		screens.get(writer).restart().resume();
	}

	/**
	 * Scans the adapter row by row, building each row view, and compares the name field. The first
	 * match wins, and it returns -1 when no row has the name.
	 */
	private static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(text(row(lv, i), R.id.user_select_item_name)))
				return i;
		return -1;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps 发送 and waits for the toast the screen answers with. */
	private static void send(Activity writer, String toast) throws Exception {
		writer.findViewById(R.id.message_write_button2).performClick();
		// Only a toast with exactly this text ends the wait; an earlier toast with other text
		// keeps it going.
		StartPath.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView loaded(Activity list, int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		// At least rows, not exactly, so a list that has more rows than asked for passes as well.
		StartPath.await(() -> lv.getAdapter().getCount() >= rows);
		return lv;
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view so an id anywhere in the window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view with no recycled view, so rows that are not on screen can be
		// read too.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void receivedListShowsBothKinds() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageRecvListActivity recv = (MessageRecvListActivity) tab(sms, 0);
		final ListView lv = loaded(recv, 1);
		// zhangsan has one received message from a user, still unread.
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("王五", text(r, R.id.message_send_user));
		assertEquals("明早8点在会议室开会", text(r, R.id.message_item_content));
		assertEquals("未读", text(r, R.id.txt_msg_state));

		// replies from phones: no sender name, so the number stands for it
		recv.findViewById(R.id.report_type_week).performClick();
		// Waits for the number in row 0, not just for any rows, because the list can still show
		// the rows of the previous kind.
		StartPath.await(() -> lv.getAdapter().getCount() > 0
				&& "13912345678".equals(text(row(lv, 0), R.id.message_send_user)));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("收到，明天按时到校。", text(row(lv, 0), R.id.message_item_content));
	}

	@Test
	public void withNoUnreadMessageItOpensOnTheWriteTab() throws Exception {
		MessageActivity sms = openSms("wangwu", "abc123");
		assertTrue(((RadioButton) sms.findViewById(R.id.message_rb_write)).isChecked());
		// Radio 0 leaves the tab as the screen chose it, which here is the writer.
		assertTrue(tab(sms, 0) instanceof MessageWriteActivityNew);
	}

	@Test
	public void sentListShowsWhatTheUserSent() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		// The sent row names every receiver, joined with commas.
		ListView lv = loaded(tab(sms, R.id.message_rb_send), 1);
		View r = row(lv, 0);
		assertEquals("李四,王五", text(r, R.id.message_send_user));
		assertEquals("请各位老师周五前提交学期总结", text(r, R.id.message_item_content));
		assertEquals("已发送", text(r, R.id.txt_msg_state));
	}

	@Test
	public void openingAMessageShowsItAndReplyGoesToItsSender() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageRecvListActivity recv = (MessageRecvListActivity) tab(sms, 0);
		ListView lv = loaded(recv, 1);
		// getChildAt(0) clicks the laid-out first row, which opens the detail screen.
		lv.getChildAt(0).performClick();
		MessageRecvActivity detail = (MessageRecvActivity) next(recv);
		assertEquals("王五", text(detail, R.id.message_recv_tel));
		// the stored unread count, at 0 here, does not go below zero
		assertEquals(0, recv.getSharedPreferences("com.selritia.oa.widget.ringsetting", 0).getInt("newNum", -1));
		assertEquals("2024-11-21 17:30:00", text(detail, R.id.message_recv_time));
		assertEquals("明早8点在会议室开会", text(detail, R.id.message_recv_content));

		detail.findViewById(R.id.message_recv_button1).performClick();
		MessageWriteActivityNew reply = (MessageWriteActivityNew) next(detail);
		// A reply arrives with the sender already filled in as its receiver.
		assertEquals("王五", text(reply, R.id.message_write_edit1));
		type(reply, R.id.message_write_edit4, "好的，准时到");
		send(reply, "提交成功");
		closed(reply);

		// Two rows now: the seeded one and the reply, which is on top at row 0. startsWith is used
		// because a sent text can end with an added signature, as the platform test below shows.
		ListView sent = loaded(tab(sms, R.id.message_rb_send), 2);
		assertEquals("王五", text(row(sent, 0), R.id.message_send_user));
		assertTrue(text(row(sent, 0), R.id.message_item_content).startsWith("好的，准时到"));
	}

	@Test
	public void forwardCarriesTheTextToPickedUsers() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageRecvListActivity recv = (MessageRecvListActivity) tab(sms, 0);
		loaded(recv, 1).getChildAt(0).performClick();
		MessageRecvActivity detail = (MessageRecvActivity) next(recv);
		detail.findViewById(R.id.message_recv_button2).performClick();
		MessageWriteActivityNew forward = (MessageWriteActivityNew) next(detail);
		// A forward fills the text field on its own, so the test waits for it; the receiver field
		// stays empty.
		StartPath.await(() -> "明早8点在会议室开会".equals(text(forward, R.id.message_write_edit4)));
		assertEquals("", text(forward, R.id.message_write_edit1));

		// Pick names 李四 in the user picker, which fills the empty receiver field.
		pick(forward, R.id.message_write_edit1, "李四");
		assertEquals("李四", text(forward, R.id.message_write_edit1));
		send(forward, "提交成功");
		closed(forward);

		ListView sent = loaded(tab(sms, R.id.message_rb_send), 2);
		assertEquals("李四", text(row(sent, 0), R.id.message_send_user));
		assertTrue(text(row(sent, 0), R.id.message_item_content).startsWith("明早8点在会议室开会"));
	}

	@Test
	public void writeToUsersAndParentsWithAChosenSignatureByThePlatform() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageWriteActivityNew write = (MessageWriteActivityNew) tab(sms, R.id.message_rb_write);
		// Users and parents go in separate fields, and each pick call opens its own picker.
		pick(write, R.id.message_write_edit1, "李四", "王五");
		pick(write, R.id.message_write_edit_parent, "陈大明");
		assertEquals("李四,王五", text(write, R.id.message_write_edit1));
		assertEquals("陈大明", text(write, R.id.message_write_edit_parent));

		// the signatures of 2114; the popup offers them and the chosen one fills the signature text
		StartPath.await(() -> !text(write, R.id.message_write_edit5).isEmpty());
		// Waits first, since the field has text only once the signatures have loaded; the tap then
		// opens the popup.
		write.findViewById(R.id.message_write_edit5).performClick();
		ListView signs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		assertEquals(2, signs.getAdapter().getCount());
		// The order of the two entries is not assumed. If item 0's key is 学校签名 the index is 0,
		// otherwise it is 1.
		int school = "学校签名".equals(((Map<String, String>) signs.getAdapter().getItem(0)).get("key")) ? 0 : 1;
		shadowOf(signs).performItemClick(school);
		assertEquals("学校签名", text(write, R.id.message_write_edit5));
		// Choosing an entry fills both the signature name and the bracketed signature text.
		assertEquals("【香洲区第一中学】", text(write, R.id.edit_signature));

		type(write, R.id.message_write_edit4, "周五下午家长会");
		send(write, "提交成功");
		closed(write);

		ListView sent = loaded(tab(sms, R.id.message_rb_send), 2);
		assertEquals("李四,王五,陈大明", text(row(sent, 0), R.id.message_send_user));
		// The sent row lists users and then parents, and the content is the text, one space, and
		// then the signature.
		assertEquals("周五下午家长会 【香洲区第一中学】", text(row(sent, 0), R.id.message_item_content));
	}

	@Test
	public void aScheduledMessageWaitsUntilItsTime() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageWriteActivityNew write = (MessageWriteActivityNew) tab(sms, R.id.message_rb_write);
		pick(write, R.id.message_write_edit1, "李四");
		type(write, R.id.message_write_edit4, "下周一升旗仪式");
		// Ticking the box makes the message scheduled; tapping the date field then opens the date
		// dialog.
		write.findViewById(R.id.message_write_checkbox).performClick();
		write.findViewById(R.id.message_write_edit3).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Next year, so the date lies in the future whatever day the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// The date picker counts months from 0, so 8 is September and the field shows year-09-01.
		date.updateDate(year, 8, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the dialog's listener update the date field before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(year + "-09-01", text(write, R.id.message_write_edit3));
		send(write, "提交成功");
		closed(write);

		// The scheduled message is listed among those waiting to be sent.
		ListView waiting = loaded(tab(sms, R.id.message_rb_send_wait), 1);
		assertEquals("待发送", text(row(waiting, 0), R.id.txt_msg_state));
		assertTrue(text(row(waiting, 0), R.id.message_receive_time).startsWith(year + "-09-01 "));
		ListView sent = loaded(tab(sms, R.id.message_rb_send), 1);
		// The sent list still holds only the seeded message.
		assertEquals(1, sent.getAdapter().getCount());
	}

	@Test
	public void sendingByPhoneGoesThroughTheSmsManager() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageWriteActivityNew write = (MessageWriteActivityNew) tab(sms, R.id.message_rb_write);
		// Choosing to send by phone shows the note about ordinary SMS charges.
		write.findViewById(R.id.message_send_way_one).performClick();
		assertEquals("(需收取普通短信费用)", text(write, R.id.send_way_note_text2));
		pick(write, R.id.message_write_edit1, "李四");
		write.findViewById(R.id.message_write_checkbox2).performClick();
		type(write, R.id.message_write_edit4, "请回电话");
		send(write, "提交成功");

		ShadowSmsManager phone = Shadow.extract(SmsManager.getDefault());
		// Sending by phone resolves the picked user to a number, and that number is where the text
		// goes.
		assertEquals("13800000002", phone.getLastSentTextMessageParams().getDestinationAddress());
		// The text that reaches the SmsManager is exactly what was typed, with nothing added to
		// it.
		assertEquals("请回电话", phone.getLastSentTextMessageParams().getText());
		closed(write);
		// not through the platform: the sent list keeps only what was there
		assertEquals(1, loaded(tab(sms, R.id.message_rb_send), 1).getAdapter().getCount());
	}

	@Test
	public void theDistrictWriterOpensOnItsPath() throws Exception {
		// The district 四川 switches the writer to MessageWriteActivity. Its signature is the user's
		// name in brackets, and the tab divider is hidden.
		MessageActivity sms = openSms("zhangsan", "123456", "四川");
		Activity write = tab(sms, R.id.message_rb_write);
		assertTrue(write instanceof MessageWriteActivity);
		assertEquals("[张三]", text(write, R.id.message_write_edit5));
		assertEquals(View.GONE, sms.findViewById(R.id.tab_divider_1).getVisibility());
		assertTrue(write.findViewById(R.id.message_receiver_two) != null);
	}

	@Test
	public void theDistrictWriterSendsByPhoneToEachReceiverAndCloses() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456", "四川");
		Activity write = tab(sms, R.id.message_rb_write);
		write.findViewById(R.id.message_send_way_one).performClick();
		pick(write, R.id.message_write_edit1, "李四", "王五");
		type(write, R.id.message_write_edit4, "请回电话");
		send(write, "提交成功");
		ShadowSmsManager phone = Shadow.extract(SmsManager.getDefault());
		// With two receivers the last send goes to 王五's number, the second receiver. The text with
		// [张三] appended fits in one part.
		assertEquals("13800000003", phone.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(List.of("请回电话[张三]"), phone.getLastSentMultipartTextMessageParams().getParts());
		closed(write);
	}

	@Test
	public void sendingWithoutReceiverOrContentIsRefused() throws Exception {
		MessageActivity sms = openSms("zhangsan", "123456");
		MessageWriteActivityNew write = (MessageWriteActivityNew) tab(sms, R.id.message_rb_write);
		type(write, R.id.message_write_edit4, "没有接收人");
		send(write, "请选择接收人");
		// A refused send leaves the writer open.
		assertFalse(write.isFinishing());

		// with the signature ticked (the default) the text alone is checked
		pick(write, R.id.message_write_edit1, "李四");
		// Text made only of spaces counts as no content.
		type(write, R.id.message_write_edit4, "  ");
		send(write, "请填写短信内容");
		assertFalse(write.isFinishing());
		// Neither refused send added a row to the sent list.
		assertEquals(1, loaded(tab(sms, R.id.message_rb_send), 1).getAdapter().getCount());
	}
}
