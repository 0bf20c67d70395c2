/*
 * Drives the schedule screens end to end under Robolectric. Each test logs in through StartPath,
 * opens the schedule module from the panel grid, and works the list, add, detail and edit screens
 * by tapping views and answering dialogs. The app works on its own threads against a server
 * started in setUp, so every check after an action waits through StartPath.await until the screen
 * shows the outcome. Results are checked in three places: what the screens display, what
 * ScheduleService reads back from the server, and what AlarmControler and the shadow AlarmManager
 * hold as the local reminder.
 */
package com.selritia.oa_school.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.StartPath;
import com.selritia.oa_school.activity.system.SysSetActivityNew2;
import com.selritia.oa_school.datamodel.schedule.Schedule;
import com.selritia.oa_school.db.alarm.AlarmControler;
import com.selritia.oa_school.service.schedule.ScheduleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Schedule (menu 8) from the panel as zhangsan, against the stand-in's seeded schedules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * JUnit builds a new test instance for each test, so each test has its own StartPath; setUp
	 * gives it a server and tearDown stops that server.
	 */
	private final StartPath app = new StartPath();
	/**
	 * Set by open and read by tapSchedule, so tapSchedule works only after open has run in the
	 * same test.
	 */
	private PanelActivity panel;

	@Before
	public void setUp() throws Exception {
		// Must run before open, because the login and every screen after it read from the server
		// started here.
		app.setUp();
	}

	@After
	public void tearDown() {
		app.tearDown();
	}

	/** Logs in and taps 日程安排 (menu 8) on the home grid. */
	private ScheduleActivity open(String user, String password) throws Exception {
		// launch builds MainActivity and follows it to the login screen, which first starts the
		// system chooser.
		final LoginActivity login = app.launch();
		// The chooser is the activity that login started; the region and the school name pick the
		// first matching system.
		SysSetActivityNew2 set = (SysSetActivityNew2) StartPath.follow(login);
		StartPath.chooseSystem(set, "广东珠海", "第一中学");
		// Pausing and resuming login stands for the return from the closed chooser, before the
		// credentials are typed.
		StartPath.resume(login);
		StartPath.login(login, user, password);
		// The panel is followed only once login is finishing, by which time login has started the
		// panel.
		StartPath.await(() -> login.isFinishing());
		panel = (PanelActivity) StartPath.follow(login);
		return tapSchedule();
	}

	private ScheduleActivity tapSchedule() throws Exception {
		// Grid positions are zero-based, so position 7 is the eighth item, menu 8.
		shadowOf((GridView) panel.findViewById(R.id.gridview1)).performItemClick(7);
		// follow builds whatever the panel started; the cast fails at once if the tap opened some
		// other screen.
		return (ScheduleActivity) StartPath.follow(panel);
	}

	/** The current tab's screen: Robolectric's TabHost keeps the tab's intent but starts nothing, so it is started here. */
	private static Activity tab(ScheduleActivity s) throws Exception {
		TabHost host = (TabHost) s.findViewById(android.R.id.tabhost);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getCurrentTabSpec());
		// The tab spec keeps an intent naming the screen's class; it is loaded by name and built
		// with that same intent, so the screen gets the tab's extras.
		Intent in = spec.getContentAsIntent();
		return StartPath.start((Class<? extends Activity>) Class.forName(in.getComponent().getClassName()), in);
	}

	/** The list tab, once its first page is in. */
	private static Schedule4ListActivity list(ScheduleActivity s, int rows) throws Exception {
		Schedule4ListActivity list = (Schedule4ListActivity) tab(s);
		// Waits for exactly this many rows; any other count ends in "timed out" after
		// StartPath.await's 3000 rounds of at least 20 ms each, about a minute.
		await(list, rows);
		return list;
	}

	private static void await(final Schedule4ListActivity list, final int rows) throws Exception {
		// Equality rather than at-least, so a page with more rows than expected fails instead of
		// passing.
		StartPath.await(() -> list.getListView().getAdapter().getCount() == rows);
	}

	private static View row(Schedule4ListActivity list, int i) {
		ListView lv = list.getListView();
		// Asks the adapter for a new row view instead of a ListView child, so a row can be read
		// whether or not it has been laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		// Every field read here must be a TextView; any other view type throws ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The add tab, once the schedule types are in. */
	private static ScheduleAddActivity addTab(ScheduleActivity s) throws Exception {
		((RadioButton) s.findViewById(R.id.schedule_rb_add)).setChecked(true);
		// Checking the add radio button has switched the host's current tab, so tab(s) now starts
		// the add screen.
		final ScheduleAddActivity add = (ScheduleAddActivity) tab(s);
		// The types arrive from a worker, and the spinner has no adapter until then;
		// addWithReminder selects a type by position, so it needs them first.
		StartPath.await(() -> ((Spinner) add.findViewById(R.id.schedule_add_spinner_style)).getAdapter() != null);
		return add;
	}

	/** Taps a date field and sets the picker that opens. */
	private static void pickDate(Activity a, int id, Calendar c) {
		a.findViewById(id).performClick();
		// The tap has opened a DatePickerDialog, which is the latest dialog.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, like Calendar's, so the month passes straight through.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the date to the screen's listener, and idling runs whatever
		// that listener posts.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(Activity a, int id, int hour, int minute) {
		a.findViewById(id).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hours run from 0 to 23; for example, 17 and 0 later come back from the server as
		// 17:00:00.
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes straight into the field; the search test uses this for the end-date field too,
	 * instead of its picker.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		// Calendar rolls the month and year over as needed, so the last day of a month becomes the
		// first of the next; the time of day is kept but only the day is used.
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	private static String day(Calendar c) {
		// The same date pattern as the saved times, so day(...) + " 10:00:00" compares equal to
		// what the server returns.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static ShadowAlarmManager alarms() {
		// The shadow records the alarms the app sets rather than scheduling them, so tests can
		// read, fire and count them.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Fills the add form for tomorrow 10:00-11:00, type 个人, reminding 1 h 30 min before, and sends it. */
	private static void addWithReminder(ScheduleAddActivity add, String topic) throws Exception {
		type(add, R.id.schedule_add_edit_title, topic);
		type(add, R.id.schedule_add_edit_addr, "区教育局");
		type(add, R.id.schedule_add_edit_content, "带上盖章的申请表");
		// Each date is picked before its time, and each pick sets its own field.
		pickDate(add, R.id.schedule_add_edit_start, tomorrow());
		pickTime(add, R.id.schedule_add_edit_startT, 10, 0);
		pickDate(add, R.id.schedule_add_edit_end, tomorrow());
		pickTime(add, R.id.schedule_add_edit_endT, 11, 0);
		((Spinner) add.findViewById(R.id.schedule_add_spinner_style)).setSelection(2);
		((CheckBox) add.findViewById(R.id.schedule_add_checkbox)).setChecked(true);
		((Spinner) add.findViewById(R.id.schedule_add_sp_hour)).setSelection(1);
		((Spinner) add.findViewById(R.id.schedule_add_sp_minute)).setSelection(6);
		// The add test reads back type 个人 from style position 2, and a reminder of 5400 seconds
		// from hour position 1 and minute position 6.
		add.findViewById(R.id.schedule_add_btn_submit).performClick();
		// The save runs off the main thread; the 新建成功 toast is the sign that it finished.
		StartPath.await(() -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listShowsOwnSchedulesOfTheChosenDateRange() throws Exception {
		ScheduleActivity s = open("zhangsan", "123456");
		// Only the logged-in user's two schedules appear.
		final Schedule4ListActivity list = list(s, 2);
		// lisi's schedule is not among zhangsan's; earliest start first
		assertEquals("初三年级家长会", text(row(list, 0), R.id.tv_schedule_item_topic));
		// The time column shows only the date, and the start column shows the clock time.
		assertEquals("2026-11-20", text(row(list, 0), R.id.tv_schedule_item_time));
		assertEquals("14:30:00", text(row(list, 0), R.id.tv_schedule_start_time));
		assertEquals("公开课：二次函数", text(row(list, 1), R.id.tv_schedule_item_topic));

		Calendar dec1 = Calendar.getInstance();
		dec1.set(2026, Calendar.DECEMBER, 1);
		// The picked start date becomes the lower bound of the next search.
		pickDate(list, R.id.tv_schedule_view_startDate, dec1);
		assertEquals("2026-12-01", ((TextView) list.findViewById(R.id.tv_schedule_view_startDate)).getText().toString());
		list.findViewById(R.id.sed_search_bt).performClick();
		// One row remains: the schedule that starts on or after the new bound.
		await(list, 1);
		assertEquals("公开课：二次函数", text(row(list, 0), R.id.tv_schedule_item_topic));

		// the start cleared, the end bounded instead
		list.findViewById(R.id.schedule_btn_reset_begin).performClick();
		// An end date typed by hand is also taken as a bound.
		type(list, R.id.tv_schedule_view_endDate, "2026-11-30");
		list.findViewById(R.id.sed_search_bt).performClick();
		// The count is 1 both before and after this reload, so the topic is checked too; otherwise
		// the old list would pass.
		StartPath.await(() -> list.getListView().getAdapter().getCount() == 1
				&& "初三年级家长会".equals(text(row(list, 0), R.id.tv_schedule_item_topic)));
	}

	/** Taps a row of the list and waits for the schedule it opens. */
	private static ScheduleContentActivity openRow(Schedule4ListActivity list, int i) throws Exception {
		// Clicks the row view itself, so it relies on a click listener that the adapter sets on
		// each row, not on the ListView's item click.
		row(list, i).performClick();
		final ScheduleContentActivity c = (ScheduleContentActivity) StartPath.follow(list);
		// The title stays empty until the detail load has shown its result.
		StartPath.await(() -> !((TextView) c.findViewById(R.id.tv_item_title)).getText().toString().isEmpty());
		return c;
	}

	/**
	 * A linear scan by topic; the first match wins, and the delete test uses -1 to prove the row
	 * is gone.
	 */
	private static int rowOf(Schedule4ListActivity list, String topic) {
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++)
			if (topic.equals(text(row(list, i), R.id.tv_schedule_item_topic)))
				return i;
		return -1;
	}

	private static long millis(String time) throws Exception {
		// The same pattern as the saved times; for example, a 10:00:00 start less 5400 s gives the
		// expected 08:30 trigger.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}

	@Test
	public void addedScheduleIsSavedListedAndArmsARepeatingLocalAlarm() throws Exception {
		ScheduleActivity s = open("zhangsan", "123456");
		ScheduleAddActivity add = addTab(s);
		addWithReminder(add, "去区教育局送材料");
		// The add screen finishes itself after a successful save.
		assertTrue(add.isFinishing());

		// a local alarm row, and an alarm 1 h 30 min before the start that repeats every 5 minutes
		String start = day(tomorrow()) + " 10:00:00", end = day(tomorrow()) + " 11:00:00";
		// Looks up by topic, place, start and end; exactly one id means exactly one local reminder
		// row.
		List<Integer> rows = new AlarmControler(add).getRecordId("去区教育局送材料", "区教育局", start, end);
		assertEquals(1, rows.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// 5400 s is 1 h 30 min, so a start at 10:00 triggers at 08:30 on the same day.
		assertEquals(millis(start) - 5400 * 1000L, alarm.triggerAtTime);
		// The interval is in milliseconds: 300000 is five minutes.
		assertEquals(300000, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyAlarmActivity.class.getName(), fired.getComponent().getClassName());
		// The alarm's intent carries the local row id, which ties the alarm to its record.
		assertEquals((int) rows.get(0), fired.getIntExtra("id", -1));

		// it lists, and the server has what the form said (type 个人, public, reminder in seconds)
		Schedule4ListActivity list = list(tapSchedule(), 3);
		assertTrue(rowOf(list, "去区教育局送材料") >= 0);
		// Stays 0 if no schedule has this topic; if several do, the last one wins.
		long id = 0;
		for (Object o : new ScheduleService().getScheduleList(20, 1, "", "").getList())
			if (((Schedule) o).getTheme().equals("去区教育局送材料"))
				id = ((Schedule) o).getId();
		Schedule saved = new ScheduleService().getScheduleItem(id);
		assertEquals("区教育局", saved.getPlace());
		assertEquals("带上盖章的申请表", saved.getNote());
		assertEquals(end, saved.getEndTime());
		assertEquals("个人", saved.getTypeName());
		assertTrue(saved.getPrivacy());
		assertTrue(saved.getIsRemind());
		// The server keeps the reminder lead in seconds, not minutes.
		assertEquals(5400, saved.getRemindTime());
	}

	@Test
	public void openingAScheduleShowsItWithTodaysSolarAndLunarDate() throws Exception {
		// Row 0 is the earliest-starting schedule.
		ScheduleContentActivity c = openRow(list(open("zhangsan", "123456"), 2), 0);
		View v = c.getWindow().getDecorView();
		assertEquals("初三年级家长会", text(v, R.id.tv_item_title));
		assertEquals("初三(2)班教室", text(v, R.id.tv_item_addr));
		assertEquals("2026-11-20 14:30:00", text(v, R.id.tv_item_start));
		assertEquals("2026-11-20 16:30:00", text(v, R.id.tv_item_end));
		assertEquals("准备期中成绩单", text(v, R.id.tv_item_sign));
		assertEquals("会议", text(v, R.id.tv_item_type));
		assertEquals("是", text(v, R.id.tv_item_remind));
		// The one-hour reminder is shown split into days, hours and minutes.
		assertEquals("0天1时0分", text(v, R.id.tv_item_remindTime));
		Calendar today = Calendar.getInstance();
		// The solar and lunar fields show today, not the schedule's day; the month has 1 added
		// because Calendar months are zero-based.
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日", text(v, R.id.tv_item_solar));
		// Compared with LunarDate's own output; the conversion itself is tested separately by
		// lunarDateOfKnownSolarDates.
		assertEquals(new LunarDate(today).toString(), text(v, R.id.tv_item_lunar));
	}

	private static String lunar(String solar) throws Exception {
		Calendar c = Calendar.getInstance();
		// The format reads strings like 2024年2月10日, and the parsed time is midnight of that day.
		c.setTime(LunarDate.chineseDateFormat.parse(solar));
		return new LunarDate(c).toString();
	}

	@Test
	public void lunarDateOfKnownSolarDates() throws Exception {
		// The first two dates sit on either side of a lunar new year.
		assertEquals("甲辰年正月初一", lunar("2024年2月10日"));
		assertEquals("癸卯年腊月三十", lunar("2024年2月9日"));
		// This case and the 2033 case fall in leap months.
		assertEquals("癸卯年闰二月初一", lunar("2023年3月22日"));
		assertEquals("甲辰年八月十五", lunar("2024年9月17日"));
		assertEquals("癸丑年闰冬月初一", lunar("2033年12月22日"));
		// A date in 1900.
		assertEquals("庚子年正月初一", lunar("1900年1月31日"));
	}

	@Test
	public void editingAScheduleSavesItAndArmsItsReminder() throws Exception {
		final ScheduleContentActivity c = openRow(list(open("zhangsan", "123456"), 2), 0);
		c.findViewById(R.id.btn_item_update).performClick();
		// Peeking leaves the intent queued, so follow still finds it; the request is kept so a
		// result can be delivered to it later.
		Intent request = shadowOf(c).peekNextStartedActivityForResult().intent;
		final ScheduleUpdateActivity u = (ScheduleUpdateActivity) StartPath.follow(c);
		final Spinner types = (Spinner) u.findViewById(R.id.schedule_add_spinner_style);
		StartPath.await(() -> types.getAdapter() != null);
		assertEquals("初三年级家长会", ((TextView) u.findViewById(R.id.schedule_add_edit_title)).getText().toString());
		// The form is filled from the saved schedule: its type and its one-hour reminder.
		assertEquals("会议", types.getSelectedItem());
		assertEquals("1", ((Spinner) u.findViewById(R.id.schedule_add_sp_hour)).getSelectedItem());

		type(u, R.id.schedule_add_edit_title, "初三年级家长会（改期）");
		// The start time is left at its old 14:30; only the dates and the end time change.
		pickDate(u, R.id.schedule_add_edit_start, tomorrow());
		pickDate(u, R.id.schedule_add_edit_end, tomorrow());
		pickTime(u, R.id.schedule_add_edit_endT, 17, 0);
		u.findViewById(R.id.schedule_add_btn_submit).performClick();
		StartPath.await(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(u.isFinishing());
		// The server and the alarms are read below only after these threads have ended, so those
		// reads see the finished writes.
		StartPath.awaitThreadsEnd(ScheduleUpdateActivity.class); // the type and send threads end

		String start = day(tomorrow()) + " 14:30:00", end = day(tomorrow()) + " 17:00:00";
		// Id 1 is the schedule edited here, as the theme check confirms.
		Schedule saved = new ScheduleService().getScheduleItem(1);
		assertEquals("初三年级家长会（改期）", saved.getTheme());
		assertEquals(start, saved.getStartTime());
		assertEquals(end, saved.getEndTime());
		// its reminder: a local row under the new values, an alarm 1 h before the new start
		List<Integer> rows = new AlarmControler(u).getRecordId("初三年级家长会（改期）", "初三(2)班教室", start, end);
		assertEquals(1, rows.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The reminder is still 3600 s, so the alarm moves with the start to one hour before it.
		assertEquals(millis(start) - 3600 * 1000L, alarm.triggerAtTime);
		assertEquals((int) rows.get(0), shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));

		// back on the schedule, which loads again
		shadowOf(c).receiveResult(request, Activity.RESULT_CANCELED, null);
		StartPath.await(() -> "初三年级家长会（改期）".equals(((TextView) c.findViewById(R.id.tv_item_title)).getText().toString()));
		StartPath.awaitThreadsEnd(ScheduleContentActivity.class); // both loads end
	}

	@Test
	public void aScheduleThatFailedToLoadIsNeitherEditedNorDeleted() throws Exception {
		Schedule4ListActivity list = list(open("zhangsan", "123456"), 2);
		// The server is stopped only after the list has loaded, so only the detail load fails.
		app.server.stop();
		row(list, 0).performClick();
		final ScheduleContentActivity c = (ScheduleContentActivity) StartPath.follow(list);
		StartPath.await(() -> "数据加载出错，请重试".equals(ShadowToast.getTextOfLatestToast()));
		c.findViewById(R.id.btn_item_update).performClick();
		c.findViewById(R.id.btn_item_delete).performClick();
		// Neither button did anything: no screen was started and no confirmation was shown.
		assertNull(shadowOf(c).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deletingAScheduleRemovesItAndCancelsItsAlarm() throws Exception {
		addWithReminder(addTab(open("zhangsan", "123456")), "去区教育局送材料");
		// Adding with a reminder leaves exactly one alarm, so the empty check after the delete
		// means that alarm was cancelled.
		assertEquals(1, alarms().getScheduledAlarms().size());
		final Schedule4ListActivity list = list(tapSchedule(), 3);
		int position = rowOf(list, "去区教育局送材料");
		row(list, position).performClick();
		// The request is kept so the detail screen's result can be delivered to the list by hand.
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		final ScheduleContentActivity c = (ScheduleContentActivity) StartPath.follow(list);
		StartPath.await(() -> "去区教育局送材料".equals(((TextView) c.findViewById(R.id.tv_item_title)).getText().toString()));

		c.findViewById(R.id.btn_item_delete).performClick();
		// The delete asks for confirmation first; the positive button carries it out.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartPath.await(() -> c.isFinishing());
		StartPath.awaitThreadsEnd(ScheduleContentActivity.class); // the load and delete threads end
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// The server is back to the user's two original schedules.
		assertEquals(2, new ScheduleService().getScheduleList(20, 1, "", "").getList().size());

		// the list drops the row it was opened from (the position comes back as the result code)
		assertEquals(position, shadowOf(c).getResultCode());
		// Robolectric does not route results by itself, so the result code and intent are handed
		// to the list as the system would.
		shadowOf(list).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals(-1, rowOf(list, "去区教育局送材料"));
	}

	@Test
	public void theAlarmFiringOpensTheReminderWhoseCloseStopsIt() throws Exception {
		addWithReminder(addTab(open("zhangsan", "123456")), "去区教育局送材料");
		ShadowAlarmManager am = alarms();
		// Firing sends the alarm's PendingIntent, and the activity it starts is recorded on the
		// application.
		am.fireAlarm(am.peekNextScheduledAlarm());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Built with the fired intent, so the reminder screen gets the local row id.
		MyAlarmActivity ring = StartPath.start(MyAlarmActivity.class, started);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("主题：去区教育局送材料"));
		// Closing the dialog both finishes the reminder screen and cancels its repeating alarm.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ring.isFinishing());
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void addRefusesAnEmptyTopicAndAnEndBeforeTheStart() throws Exception {
		ScheduleAddActivity add = addTab(open("zhangsan", "123456"));
		// A topic of only spaces counts as empty, so the topic is trimmed before the check.
		type(add, R.id.schedule_add_edit_title, "  ");
		type(add, R.id.schedule_add_edit_addr, "区教育局");
		pickDate(add, R.id.schedule_add_edit_start, tomorrow());
		pickTime(add, R.id.schedule_add_edit_startT, 10, 0);
		pickDate(add, R.id.schedule_add_edit_end, tomorrow());
		pickTime(add, R.id.schedule_add_edit_endT, 11, 0);
		add.findViewById(R.id.schedule_add_btn_submit).performClick();
		assertEquals("请填写主题", ShadowToast.getTextOfLatestToast());

		// same day, earlier time; then an earlier day with a later time
		type(add, R.id.schedule_add_edit_title, "去区教育局送材料");
		// The same day, one minute before the start.
		pickTime(add, R.id.schedule_add_edit_endT, 9, 59);
		add.findViewById(R.id.schedule_add_btn_submit).performClick();
		assertEquals("结束时间不能比开始时间早", ShadowToast.getTextOfLatestToast());
		// Reset so that the next assertion sees a new toast, not the identical earlier one.
		ShadowToast.reset();
		// Today at 23:00 is still earlier than tomorrow at 10:00.
		pickDate(add, R.id.schedule_add_edit_end, Calendar.getInstance());
		pickTime(add, R.id.schedule_add_edit_endT, 23, 0);
		add.findViewById(R.id.schedule_add_btn_submit).performClick();
		assertEquals("结束时间不能比开始时间早", ShadowToast.getTextOfLatestToast());

		// A refused form stays open, and nothing reaches the server or the alarms.
		assertFalse(add.isFinishing());
		assertEquals(2, new ScheduleService().getScheduleList(20, 1, "", "").getList().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void withoutTheRightToAddTheFormHasNoSubmit() throws Exception {
		// This user lacks the right to add schedules.
		final ScheduleAddActivity add = addTab(open("wangwu", "abc123"));
		// The note becoming visible marks that the rights check has run; only then is the hidden
		// submit meaningful.
		StartPath.await(() -> add.findViewById(R.id.schedule_write_text_note).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, add.findViewById(R.id.schedule_add_btn_submit).getVisibility());
	}

	/**
	 * Set by addedAndEdited, so a test can later deliver the edit screen's result to the detail
	 * screen.
	 */
	private Intent editRequest;

	/** Adds a schedule with a reminder, opens it from the list and moves it to 15:00-16:00 under a new topic. */
	private ScheduleContentActivity addedAndEdited() throws Exception {
		addWithReminder(addTab(open("zhangsan", "123456")), "去区教育局送材料");
		Schedule4ListActivity list = list(tapSchedule(), 3);
		// The row is found by topic, because the new schedule's position depends on its start.
		final ScheduleContentActivity c = openRow(list, rowOf(list, "去区教育局送材料"));
		c.findViewById(R.id.btn_item_update).performClick();
		editRequest = shadowOf(c).peekNextStartedActivityForResult().intent;
		final ScheduleUpdateActivity u = (ScheduleUpdateActivity) StartPath.follow(c);
		StartPath.await(() -> ((Spinner) u.findViewById(R.id.schedule_add_spinner_style)).getAdapter() != null);
		type(u, R.id.schedule_add_edit_title, "去区教育局送材料（下午）");
		// Only the times change; both dates stay tomorrow's.
		pickTime(u, R.id.schedule_add_edit_startT, 15, 0);
		pickTime(u, R.id.schedule_add_edit_endT, 16, 0);
		u.findViewById(R.id.schedule_add_btn_submit).performClick();
		StartPath.await(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		return c;
	}

	@Test
	public void anEditedScheduleStillCancelsItsAlarmWhenDeleted() throws Exception {
		final ScheduleContentActivity c = addedAndEdited();
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Reloading first means the detail screen holds the edited values when delete is pressed.
		shadowOf(c).receiveResult(editRequest, Activity.RESULT_CANCELED, null);
		StartPath.await(() -> "去区教育局送材料（下午）".equals(((TextView) c.findViewById(R.id.tv_item_title)).getText().toString()));
		c.findViewById(R.id.btn_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartPath.await(() -> c.isFinishing());
		// The alarm is cancelled even though the topic and times it was set under have changed.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theReminderOfAnEditedScheduleTellsItsNewTimeAndTopic() throws Exception {
		addedAndEdited();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		StartPath.start(MyAlarmActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String told = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message is passed as the failure text, so a failing run shows what the reminder
		// actually said.
		assertTrue(told, told.contains(" 15:00:00 至") && told.contains("主题：去区教育局送材料（下午）"));
	}
}
