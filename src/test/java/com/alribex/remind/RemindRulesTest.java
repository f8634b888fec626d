/*
 * Checks the rules the reminder features rest on, each test driving the real activity that owns
 * the dialog or sending the receiver's broadcast, then reading BqRemindManager's store, the
 * dialog's views or the posted notifications. It covers every way into NewRemindDialog and the day
 * its subtitle shows, when a save writes a type-0 note and when blank text is refused, how
 * DayRemindsActivity splits one day over its three pages, and the receiver's sound and its look-up
 * by exact time. The reset, press and date helpers come from RemindJobsTest.
 */
package com.alribex.remind;

import static com.alribex.bqcalendar.TestHelpers.findShown;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static com.alribex.bqcalendar.TestHelpers.remind;
import static com.alribex.bqcalendar.TestHelpers.settle;
import static com.alribex.bqcalendar.TestHelpers.titles;
import static com.alribex.remind.RemindJobsTest.HOUR;
import static com.alribex.remind.RemindJobsTest.lastMinuteOfMonth;
import static com.alribex.remind.RemindJobsTest.press;
import static com.alribex.remind.RemindJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alribex.bqcalendar.MainActivity;
import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the reminder jobs rest on: the entries of the new-reminder dialog, when it writes a
 * note, the day list's choice and split, and the receiver's sound and look-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemindRulesTest {

	@Before
	@After
	public void freshStore() throws Exception {
		RemindJobsTest.resetStore();
	}

	@Test
	public void everyEntryOpensTheDialogOnItsDay() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		Calendar last = lastMinuteOfMonth();
		// A long press on the month's last day opens the dialog on that day without the
		// date-search button.
		press((MonthView) findShown(main.getWindow().getDecorView(), v -> v instanceof MonthView), last.get(Calendar.DAY_OF_MONTH), true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewRemindDialog);
		assertTrue(text(dialog, R.id.sub_title).startsWith(shown(last)));
		assertEquals(View.GONE, dialog.findViewById(R.id.search).getVisibility());
		dialog.cancel();

		// The day list's button writes on its own day.
		DayRemindsActivity day = Robolectric.buildActivity(DayRemindsActivity.class,
				new Intent().putExtra("year", 2030).putExtra("month", 4).putExtra("day", 9)).setup().get();
		// Calendar months start at 0, so month 4 is May and the subtitle begins 2030.5.9.
		day.findViewById(R.id.add).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog, R.id.sub_title).startsWith("2030.5.9 "));
		dialog.cancel();

		// The widgets' add writes on today, with the date screen at hand, and closes with the dialog.
		AppWidgetNewNoteActivity widgetAdd = Robolectric.buildActivity(AppWidgetNewNoteActivity.class).setup().get();
		// This activity opens the dialog while it starts; cancelling the dialog finishes the
		// activity.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog, R.id.sub_title).startsWith("今天 "));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.search).getVisibility());
		dialog.cancel();
		idle(100);
		assertTrue(widgetAdd.isFinishing());
	}

	@Test
	public void aPastDayOrTheSwitchOffWritesANoteAndEmptyTextOnlyGivesTheTip() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A day already past gives the note dialog at once, with neither switch nor time picker.
		Dialog dialog = dayDialog(yesterday);
		assertEquals("新建记事", text(dialog, R.id.title));
		assertEquals(View.GONE, dialog.findViewById(R.id.remind_switch).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.remind_time_picker).getVisibility());
		// One line of more than eight characters: the first eight are the title.
		save(dialog, "买牛奶和鸡蛋回家做饭");
		Remind note = BqRemindManager.getInstance().loadAllReminds().get(0);
		// The ten-character line splits at eight, leaving its last two characters as the content;
		// dateText is year-month-day with no padding.
		assertEquals(Arrays.<Object>asList(0, "买牛奶和鸡蛋回家", "做饭", dateText(yesterday)),
				Arrays.<Object>asList(note.type, note.title, note.content, note.getDateText()));

		Calendar today = Calendar.getInstance();
		dialog = dayDialog(today);
		assertEquals("新建提醒", text(dialog, R.id.title));
		assertEquals("到时提醒", text(dialog, R.id.remind_tip));
		// Turning the switch off makes today's dialog a note dialog and hides the time picker.
		dialog.findViewById(R.id.remind_switch).performClick();
		assertEquals("新建记事", text(dialog, R.id.title));
		assertEquals("不提醒，只记事", text(dialog, R.id.remind_tip));
		assertEquals(View.GONE, dialog.findViewById(R.id.remind_time_picker).getVisibility());
		save(dialog, "记一笔");
		// The second note is read as the last item of today's month.
		note = BqRemindManager.getInstance().loadMonthReminds(today.get(Calendar.YEAR), today.get(Calendar.MONTH)).getLast();
		assertEquals(Arrays.<Object>asList(0, "记一笔", dateText(today)), Arrays.<Object>asList(note.type, note.title, note.getDateText()));

		dialog = dayDialog(today);
		// Blank text, spaces and a newline, is refused with a toast; the dialog stays open and the
		// store still holds the two notes.
		save(dialog, " \n ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(2, BqRemindManager.getInstance().loadAllReminds().size());
	}

	@Test
	public void theDayListKeepsItsDayAndPlacesOneOffYearlyAndLunarReminders() {
		Calendar day = Calendar.getInstance();
		long now = day.getTimeInMillis();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// fired stays within today even just after midnight: at 00:00:30, now minus a minute falls
		// yesterday, so midnight is used.
		long fired = Math.max(day.getTimeInMillis(), now - 60 * 1000L);
		// pending likewise never passes today's last millisecond, midnight plus 24 hours minus 1.
		long pending = Math.min(day.getTimeInMillis() + 24 * HOUR - 1, now + 60 * 1000L);
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(fired);
		// Type 2 dated 28 years back and type 3 at the pending time cover the yearly and lunar
		// cases; the item a day later checks that the list keeps to its own day.
		birthday.add(Calendar.YEAR, -28);
		BqRemindManager store = BqRemindManager.getInstance();
		store.addRemind(remind(1, pending, "到点"));
		store.addRemind(remind(1, fired, "过了"));
		store.addRemind(remind(0, fired, "记"));
		store.addRemind(remind(2, birthday.getTimeInMillis(), "生日"));
		store.addRemind(remind(3, pending, "农历"));
		store.addRemind(remind(1, pending + 24 * HOUR, "明天"));

		DayRemindsActivity list = Robolectric.buildActivity(DayRemindsActivity.class, new Intent()
				.putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH))
				.putExtra("day", day.get(Calendar.DAY_OF_MONTH))).setup().get();
		settle();
		ViewGroup pages = (ViewGroup) list.findViewById(R.id.reminds);
		// Sets, because only which page holds which titles is checked, not their order.
		assertEquals(new HashSet<String>(Arrays.asList("到点", "农历")), new HashSet<String>(titles(pages.getChildAt(0))));
		assertEquals(new HashSet<String>(Arrays.asList("过了", "生日")), new HashSet<String>(titles(pages.getChildAt(1))));
		assertEquals(Arrays.asList("记"), titles(pages.getChildAt(2)));
	}

	@Test
	public void withNoChosenSoundTheReceiverUsesTheDefaultAndATimeWithNoReminderPostsNothing() {
		Remind parcel = remind(1, System.currentTimeMillis() + HOUR, "取快递");
		BqRemindManager.getInstance().addRemind(parcel);
		Context app = RuntimeEnvironment.getApplication();
		// One millisecond past the stored time must match no reminder and post nothing; the exact
		// time posts one notification.
		app.sendBroadcast(new Intent("com.alribex.remind.RemindReceiver").putExtra("BQuick.RemindBroadcast.Time", parcel.time + 1));
		app.sendBroadcast(new Intent("com.alribex.remind.RemindReceiver").putExtra("BQuick.RemindBroadcast.Time", parcel.time));
		idle(100);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		// With no sound chosen, sound stays null and the DEFAULT_SOUND bit is set.
		assertNull(posted.get(0).sound);
		assertEquals(Notification.DEFAULT_SOUND, posted.get(0).defaults & Notification.DEFAULT_SOUND);
	}

	/** The new-reminder dialog of the day list's button, on that day. */
	private static Dialog dayDialog(Calendar day) {
		DayRemindsActivity list = Robolectric.buildActivity(DayRemindsActivity.class, new Intent()
				.putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH))
				.putExtra("day", day.get(Calendar.DAY_OF_MONTH))).setup().get();
		list.findViewById(R.id.add).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The day as the dialog's subtitle begins: "2030.5.9 ", or "今天 " and the like near today. */
	static String shown(Calendar day) {
		// The trailing space stops startsWith from matching a longer day number, so 2030.5.1 does
		// not pass against 2030.5.19.
		return CalendarHelper.formatDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) + " ";
	}

	private static void save(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.input)).setText(text);
		// idle runs the save's posted work before the caller reads the store or the toast.
		dialog.findViewById(R.id.complete).performClick();
		idle(100);
	}

	private static String dateText(Calendar day) {
		// Month is 0-based in Calendar, hence the + 1: 9 May 2030 reads 2030-5-9.
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}
}
