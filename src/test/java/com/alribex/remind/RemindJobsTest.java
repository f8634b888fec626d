/*
 * Runs the reminder features end to end on the real activities: writing a reminder from the
 * month's back, listing on three flip pages, deleting by long press, and the alarm that fires into
 * a notification and a shaking dialog. Each test seeds or drives the single BqRemindManager store,
 * follows each started intent by building the next activity from it, then checks the store, the
 * views, the shadow AlarmManager's alarms and the broadcasts sent. The store, RemindsFlipView's
 * prefs and armed alarms outlive a test, so resetStore runs around every one; it and several other
 * static helpers also serve RemindRulesTest.
 */
package com.alribex.remind;

import static com.alribex.bqcalendar.TestHelpers.findAll;
import static com.alribex.bqcalendar.TestHelpers.findShown;
import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static com.alribex.bqcalendar.TestHelpers.pageOf;
import static com.alribex.bqcalendar.TestHelpers.remind;
import static com.alribex.bqcalendar.TestHelpers.settle;
import static com.alribex.bqcalendar.TestHelpers.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alribex.bqcalendar.MainActivity;
import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SelectDateActivity;
import com.alribex.bqcalendar.SrlHandlerActivity;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.remind.view.RemindsFlipView;
import com.alribex.remind.view.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reminder jobs as a person runs them on the started app: J4 write, J6 list, J7 delete and
 * J8 the alarm firing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemindJobsTest {

	@Before
	@After
	public void freshStore() throws Exception {
		resetStore();
	}

	/**
	 * The store and the lists' preferences are static: each test starts (and leaves the next) on
	 * its own files, with no alarm that an earlier test's store armed when this application started.
	 */
	static void resetStore() {
		freshRemindStore();
		// Clearing the static field drops the preferences object an earlier test's files backed.
		ReflectionHelpers.setStaticField(RemindsFlipView.class, "prefs", null);
		// Each alarm still in the shadow AlarmManager is cancelled through its own PendingIntent,
		// which empties getScheduledAlarms for the checks on armed alarms.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			alarmManager().cancel(alarm.operation);
		}
	}

	@Test
	public void j4TheMonthBacksInputWritesAReminderOnThePickedDayThatTheCalendarShows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second of idle time lets the main activity's posted start-up work run before its views
		// are searched.
		idle(1000);
		View page = pageOf(findShown(main.getWindow().getDecorView(), v -> v instanceof MonthView));
		TextView tip = (TextView) page.findViewById(R.id.remind_tip);
		assertEquals(View.GONE, tip.getVisibility());
		// Both the day pressed and the time typed come from this value: 23:59 on the month's last
		// day.
		Calendar last = lastMinuteOfMonth();

		// The back's input opens the dialog on the 1st and the date screen over it.
		page.findViewById(R.id.remind_input).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewRemindDialog);
		// Robolectric only records the started date screen; the test builds it from that intent to
		// act on it.
		Intent dateScreen = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectDateActivity.class.getName(), dateScreen.getComponent().getClassName());
		SelectDateActivity dates = Robolectric.buildActivity(SelectDateActivity.class, dateScreen).setup().get();
		idle(500);
		// The filter keeps the press on the MonthView of the target month among those shown.
		MonthView shown = (MonthView) findShown(dates.getWindow().getDecorView(), v -> v instanceof MonthView
				&& ((MonthView) v).getMonth() == last.get(Calendar.MONTH));
		press(shown, last.get(Calendar.DAY_OF_MONTH), false);
		// A tap on the day finishes the date screen, and the dialog's subtitle then begins with
		// that day.
		assertTrue(dates.isFinishing());
		assertTrue(text(dialog, R.id.sub_title), text(dialog, R.id.sub_title).startsWith(RemindRulesTest.shown(last)));

		((EditText) dialog.findViewById(R.id.input)).setText("开会\n带上报告");
		((TimePicker) dialog.findViewById(R.id.remind_time_picker)).setTime("23:59");
		// The input's first line becomes the title and its second the content, and the time set
		// matches last's 23:59.
		dialog.findViewById(R.id.complete).performClick();
		idle(100);
		assertTrue(!dialog.isShowing());

		List<Remind> stored = BqRemindManager.getInstance().loadAllReminds();
		assertEquals(1, stored.size());
		Remind remind = stored.get(0);
		// last has zero seconds and milliseconds, so the stored time must equal its millisecond
		// value exactly; type 1 is what this path writes.
		assertEquals(Arrays.<Object>asList(1, "开会", "带上报告", last.getTimeInMillis()),
				Arrays.<Object>asList(remind.type, remind.title, remind.content, remind.time));
		// The calendar heard it: the month's back now counts the coming reminder.
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The spaces around 1 keep a count such as 11 or 21 from passing; the tip's text is the
		// failure message.
		assertTrue(tip.getText().toString(), tip.getText().toString().contains(" 1 "));
		assertWidgetsHear("BqRemindManager.APPEND_NOTE_BROADCAST");
	}

	@Test
	public void j6TheListItemShowsPendingFiredAndNotesOnThreeFlipPages() {
		long now = System.currentTimeMillis();
		BqRemindManager store = BqRemindManager.getInstance();
		// One item an hour ahead, one an hour past and one type-0 item, expected on pages 0, 1 and
		// 2 in that order.
		store.addRemind(remind(1, now + HOUR, "待办"));
		store.addRemind(remind(1, now - HOUR, "已办"));
		Remind note = remind(0, now - HOUR, "随记");
		store.addRemind(note);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		// The action bar's second item is the reminder list.
		List<View> items = findAll(main.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView);
		items.get(1).performClick();
		// The list screen is built from the intent the click started, so the same intent can open
		// it a second time below.
		Intent open = shadowOf(main).getNextStartedActivity();
		AllRemindsActivity list = Robolectric.buildActivity(AllRemindsActivity.class, open).setup().get();
		settle();
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.reminds);
		assertEquals(Arrays.asList("待办"), titles(pages.getChildAt(0)));
		assertEquals(Arrays.asList("已办"), titles(pages.getChildAt(1)));
		assertEquals(Arrays.asList("随记"), titles(pages.getChildAt(2)));
		// A note is dated by the time it was written for.
		View noteRow = ((ListView) pages.getChildAt(2).findViewById(R.id.list)).getChildAt(1);
		// Expected text: formatRelativeDate of the note's time, then a space and that time as
		// 24-hour HH:mm.
		assertEquals(CalendarHelper.formatRelativeDate(note.time) + new SimpleDateFormat(" HH:mm").format(new Date(note.time)),
				((TextView) noteRow.findViewById(R.id.date)).getText().toString());
		// shownPage gives the first visible child, so the list opens on page 0 by default.
		assertEquals(0, shownPage(pages));

		// A drag from the right half to the left turns to the next page.
		drag(pages, 0.8f, 0.1f);
		// The drag from 0.8 to 0.1 of the width moved left by 70% and turned forward; 0.2 to 0.9
		// turns back.
		assertEquals(1, shownPage(pages));
		drag(pages, 0.2f, 0.9f);
		assertEquals(0, shownPage(pages));

		// The notes page's check box makes it the page the list opens on.
		pages.getChildAt(2).findViewById(R.id.default_show_switch).performClick();
		// A new activity from the same intent opening on page 2 shows the switch's choice was
		// stored, not just shown.
		AllRemindsActivity again = Robolectric.buildActivity(AllRemindsActivity.class, open).setup().get();
		settle();
		assertEquals(2, shownPage((ViewGroup) again.findViewById(R.id.reminds)));

		again.findViewById(R.id.add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewRemindDialog);
		// The add button's dialog shows the date-search button, which the month's long-press entry
		// hides.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.search).getVisibility());
		((EditText) dialog.findViewById(R.id.input)).setText("新事");
		// Only the text is filled; the time the dialog offers is kept.
		dialog.findViewById(R.id.complete).performClick();
		settle();
		// Saved at five minutes from now (the time the dialog offers), it is pending; just before
		// midnight that time falls early today and it is listed as fired.
		pages = (ViewGroup) again.findViewById(R.id.reminds);
		// titles returns a list that takes addAll, so page 1's titles join page 0's and the new
		// item may be on either.
		List<String> listed = titles(pages.getChildAt(0));
		listed.addAll(titles(pages.getChildAt(1)));
		assertTrue(listed.toString(), listed.contains("新事"));
	}

	@Test
	public void j6ADragStartedWhileTheLastTurnRunsTurnsFromThePageItLandsOn() {
		AllRemindsActivity list = Robolectric.buildActivity(AllRemindsActivity.class).setup().get();
		settle();
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.reminds);
		// Turned to the next page, and at once back from the left half.
		drag(pages, 0.8f, 0.1f, 5);
		// With only 5 frames after the first release the turn is still running when the second
		// drag starts, and the list must still end on page 0.
		drag(pages, 0.2f, 0.9f, 50);
		assertEquals(0, shownPage(pages));
	}

	@Test
	public void j7ALongPressOnAListedReminderDeletesItEverywhereAndReArmsTheAlarm() {
		Calendar last = lastMinuteOfMonth();
		BqRemindManager store = BqRemindManager.getInstance();
		// Two reminders a minute apart, the later added first; the first alarm still goes to the
		// sooner one, so alarms follow time, not the order of adding.
		Remind sooner = remind(1, last.getTimeInMillis() - 60 * 1000L, "先");
		Remind later = remind(1, last.getTimeInMillis(), "后");
		store.addRemind(later);
		store.addRemind(sooner);
		assertEquals(sooner.time, nextAlarm());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		View page = pageOf(findShown(main.getWindow().getDecorView(), v -> v instanceof MonthView));
		TextView tip = (TextView) page.findViewById(R.id.remind_tip);
		// The tip is hidden here although both reminders are stored; after the delete it shows and
		// counts one.
		assertEquals(View.GONE, tip.getVisibility());
		AllRemindsActivity list = Robolectric.buildActivity(AllRemindsActivity.class).setup().get();
		settle();
		ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.reminds)).getChildAt(0).findViewById(R.id.list);
		// The first flip page lists the pending reminders, and its child at index 1 is expected to
		// be the sooner one.
		View row = rows.getChildAt(1);
		assertEquals("先", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// A long press: a down, the looper idled 200 ms past the long-press timeout so the pending
		// long-press check runs, then an up at the same point with the same down time.
		long down = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(ViewConfiguration.getLongPressTimeout() + 200);
		rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(100);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeleteRemindDialog);
		assertEquals("删除提醒", text(dialog, R.id.title));
		dialog.findViewById(R.id.delete).performClick();
		settle();

		// The deletion must reach the store, the shown list and the alarms: only the later
		// reminder's alarm is left.
		assertEquals(Arrays.asList("后"), titles(store.loadAllReminds()));
		assertEquals(Arrays.asList("后"), titles(rows));
		assertEquals(Arrays.asList(later.time), alarmTimes());
		// The calendar heard it: the month's back counts the one left.
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(tip.getText().toString(), tip.getText().toString().contains(" 1 "));
		assertWidgetsHear("BqRemindManager.DELETED_NOTE_BROADCAST");
	}

	@Test
	public void j8TheAlarmPostsTheNotificationAndShowsTheShakingDialogThatRemindsAgain() throws Exception {
		// A chosen sound URI, checked below as the notification's sound with the DEFAULT_SOUND bit
		// clear.
		CalendarHelper.setNotificationSoundUrl("content://media/internal/audio/media/7");
		long now = System.currentTimeMillis();
		BqRemindManager store = BqRemindManager.getInstance();
		// Due one second ahead so the alarm can be fired after a short real sleep; the reminder a
		// day on becomes the next alarm.
		Remind pill = remind(1, now + 1000, "吃药");
		pill.content = "饭后";
		Remind visit = remind(1, now + 24 * HOUR, "复诊");
		store.addRemind(pill);
		store.addRemind(visit);
		// The armed alarm is found by the time extra of its PendingIntent and must trigger at
		// exactly that time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(pill.time);
		assertEquals(pill.time, alarm.getTriggerAtMs());

		// At the reminder's time the alarm's broadcast reaches RemindReceiver by its manifest action.
		Thread.sleep(Math.max(0, pill.time - System.currentTimeMillis()) + 50);
		// The sleep above puts the wall clock 50 ms past the reminder time, and Math.max keeps it
		// from being negative, before the alarm's PendingIntent is sent.
		shadowOf(alarmManager()).fireAlarm(alarm);
		idle(100);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("吃药", shadowOf(notification).getContentTitle().toString());
		assertEquals("饭后", shadowOf(notification).getContentText().toString());
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification.sound);
		// With the bit clear, the default sound is not used in place of the chosen one.
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
		// The next alarm is the next reminder.
		assertEquals(Arrays.asList(visit.time), alarmTimes());

		// Firing also started an activity from the application; building SrlHandlerActivity from
		// that intent shows the detail dialog.
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SrlHandlerActivity handler = Robolectric.buildActivity(SrlHandlerActivity.class, show).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RemindDetailDialog);
		assertTrue(text(dialog, R.id.content).startsWith("吃药"));
		// Five seconds on, the dialog shakes and the phone vibrates with each shake.
		idle(5100);
		// idle(5100) is the five seconds plus 100 ms of slack; the vibrator must have been asked
		// for 1200 ms.
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1200, shadowOf(vibrator).getMilliseconds());
		assertTrue(((RemindDetailDialog) dialog).shakeCount > 0);

		// Tapping the notification shows the same dialog.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's contentIntent holds the intent sent on a tap; a second
		// SrlHandlerActivity built from it must show a new dialog instance.
		Robolectric.buildActivity(SrlHandlerActivity.class, tap).setup();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof RemindDetailDialog && again != dialog);
		assertTrue(text(again, R.id.content).startsWith("吃药"));

		// "Remind again" moves it five minutes on and arms the alarm for it.
		long before = System.currentTimeMillis();
		// The button is pressed on the first dialog; it must close, finish its activity and cancel
		// the notification.
		dialog.findViewById(R.id.reRemind).performClick();
		idle(100);
		assertTrue(!dialog.isShowing() && handler.isFinishing());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		Remind moved = store.findNextRemind();
		assertEquals("吃药", moved.title);
		// The new time lies between the click's start and the check, each plus five minutes,
		// 300000 ms.
		assertTrue(moved.time >= before + 5 * 60 * 1000L && moved.time <= System.currentTimeMillis() + 5 * 60 * 1000L);
		assertEquals(moved.time, nextAlarm());
	}

	/** A tap or a long press on the day's cell of a month grid. */
	static void press(MonthView month, int day, boolean longPress) {
		// The month is drawn once onto a throwaway bitmap before its days and sizes are read.
		month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
		// Integer division: a width of 723 gives cells of 103 px with 2 px left over.
		int cellW = month.getWidth() / 7;
		int cellH = month.getResources().getDimensionPixelSize(R.dimen.main_month_item_height);
		DayItem[][] days = month.getDays();
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				// The 6 by 7 grid also holds days of the neighbouring months, so a match needs the
				// shown flag and this month as well as the day number.
				if (days[i][j].shown && days[i][j].month == month.getMonth() && days[i][j].day == day) {
					// The leftover is split on both sides: with width 723, column 3's centre is 1
					// + 309 + 51.5 = 361.5.
					float x = (month.getWidth() - cellW * 7) / 2 + cellW * j + cellW / 2f;
					float y = cellH * i + cellH / 2f;
					long down = SystemClock.uptimeMillis();
					month.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
					// A tap holds for 50 ms; a long press holds 200 ms past the long-press timeout
					// so that check fires.
					idle(longPress ? ViewConfiguration.getLongPressTimeout() + 200 : 50);
					month.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
					idle(100);
					return;
				}
			}
		}
		throw new AssertionError("day " + day + " not shown");
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static final long HOUR = 3600 * 1000L;

	/**
	 * The last minute of this month: a time still to come (TestSrlApplication keeps the tests two
	 * hours off midnight), in the month the calendar shows.
	 */
	static Calendar lastMinuteOfMonth() {
		Calendar last = Calendar.getInstance();
		// getActualMaximum gives this month's length, 28 to 31, so February of a non-leap year
		// ends on the 28th.
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		last.set(Calendar.HOUR_OF_DAY, 23);
		last.set(Calendar.MINUTE, 59);
		last.set(Calendar.SECOND, 0);
		last.set(Calendar.MILLISECOND, 0);
		return last;
	}

	/** The home-screen widgets are among the receivers of the broadcast that the job sent. */
	private static void assertWidgetsHear(String action) {
		// Looks at the first sent intent with the action and at the receivers registered for it;
		// containsAll lets other receivers be there too.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent sent : app.getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				List<String> names = new ArrayList<String>();
				for (BroadcastReceiver receiver : app.getReceiversForIntent(sent)) {
					names.add(receiver.getClass().getSimpleName());
				}
				assertTrue(names.toString(), names.containsAll(Arrays.asList("SrlMicroAppwidgetReceiver",
						"SrlMiniAppwidgetReceiver", "SrlClockAppwidgetReceiver", "SrlMiddleAppwidgetReceiver",
						"SrlLargeAppwidgetReceiver")));
				return;
			}
		}
		throw new AssertionError(action + " not sent");
	}

	/** The reminder times of the alarms armed now. */
	private static List<Long> alarmTimes() {
		// The time each alarm's PendingIntent carries in its extra, 0 when it has none, in the
		// shadow's order.
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			times.add(shadowOf(alarm.operation).getSavedIntent().getLongExtra("BQuick.RemindBroadcast.Time", 0));
		}
		return times;
	}

	/** The reminder time of the alarm that goes off first. */
	private static long nextAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
		return shadowOf(alarm.operation).getSavedIntent().getLongExtra("BQuick.RemindBroadcast.Time", 0);
	}

	/**
	 * The first armed alarm whose time extra equals the reminder time exactly; when none does the
	 * test fails.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(long remindTime) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("BQuick.RemindBroadcast.Time", 0) == remindTime) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm for " + remindTime);
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** A horizontal drag across the flip view, from one fraction of its width to another. */
	private static void drag(ViewGroup flip, float from, float to) {
		// Fifty frames of 20 ms after the release give the turn a second to finish.
		drag(flip, from, to, 50);
	}

	/** The same, with this many frames of the turn drawn after the release. */
	private static void drag(ViewGroup flip, float from, float to, int frames) {
		// The turn runs in computeScroll, which the parent's drawing calls.
		View parent = (View) flip.getParent();
		// Ten moves 30 ms apart step evenly: from 0.8 to 0.1, move i is at 0.8 - 0.07 × i of the
		// width, 0.73 first and 0.1 last; the parent is drawn after each so the turn can advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
		float y = flip.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		flip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, flip.getWidth() * from, y, 0));
		for (int i = 1; i <= 10; i++) {
			idle(30);
			float x = flip.getWidth() * (from + (to - from) * i / 10);
			flip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			parent.draw(canvas);
		}
		flip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, flip.getWidth() * to, y, 0));
		for (int i = 0; i < frames; i++) {
			idle(20);
			parent.draw(canvas);
		}
	}

	private static int shownPage(ViewGroup flip) {
		for (int i = 0; i < flip.getChildCount(); i++) {
			if (flip.getChildAt(i).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}
}
