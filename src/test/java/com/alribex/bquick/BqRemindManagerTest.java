/*
 * Exercises the BqRemindManager singleton against a fresh store in each test. The tests cover
 * adding, loading by month and by year, updating, removing, alarm arming seen through
 * Robolectric's ShadowAlarmManager, backup and restore, and the "_"-separated line format.
 * remind() builds each reminder with a numeric type. Type 2 is treated here as a yearly birthday
 * and type 3 as a lunar-dated reminder.
 */
package com.alribex.bquick;

import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Base64;

import com.alribex.bquick.BqRemindManager.Remind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BqRemindManagerTest {
    private static final long HOUR = 3600 * 1000L;
    private BqRemindManager manager;
    private int nextYear;

    @Before
    public void freshManager() throws Exception {
        freshRemindStore();
        manager = BqRemindManager.getInstance();
        // Dated reminders go in next year, so they are still in the future whenever the test runs.
        nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Test
    public void addsLoadsByMonthAndYearUpdatesAndRemoves() {
        Remind note = remind(0, at(nextYear, 2, 5), "笔记");
        Remind meeting = remind(1, at(nextYear, 2, 20), "开会");
        manager.addRemind(note);
        manager.addRemind(meeting);
        manager.addRemind(remind(2, at(1990, 6, 8), "生日"));

        assertEquals(Arrays.asList("笔记", "开会"), titles(manager.loadMonthReminds(nextYear, 2)));
        assertTrue(manager.loadMonthReminds(nextYear, 3).isEmpty());
        // The type 2 reminder is missing from loadAllReminds. loadMonthAllReminds finds the 1990
        // date under next year's July, so it matches by month and ignores the year.
        assertEquals(Arrays.asList("笔记", "开会"), titles(manager.loadAllReminds()));
        assertEquals(Arrays.asList("生日"), titles(manager.loadMonthAllReminds(nextYear, 6)));
        assertEquals(Arrays.asList("生日"), titles(manager.loadYearReminds()));

        // "Remind again": the same reminder, moved to another month.
        Remind moved = new Remind();
        // Copies through the line format so every field carries over before only the time changes.
        moved.parse(meeting.serialize());
        moved.setTime(at(nextYear, 3, 1));
        // Passing both old and new lets the manager drop the entry from March's store and add it
        // to April's.
        manager.updateRemind(meeting, moved);
        assertEquals(Arrays.asList("笔记"), titles(manager.loadMonthReminds(nextYear, 2)));
        assertEquals(Arrays.asList("开会"), titles(manager.loadMonthReminds(nextYear, 3)));

        manager.removeRemind(note);
        assertTrue(manager.loadMonthReminds(nextYear, 2).isEmpty());
        assertEquals(Arrays.asList("开会"), titles(manager.loadAllReminds()));
    }

    @Test
    public void armsTheAlarmForTheNextPendingReminder() {
        long now = System.currentTimeMillis();
        // Neither the past reminder nor the type 0 one an hour ahead gets armed. The next alarm is
        // the type 1 reminder a day ahead.
        manager.addRemind(remind(1, now - HOUR, "已过"));
        manager.addRemind(remind(0, now + HOUR, "笔记"));
        Remind later = remind(1, now + 72 * HOUR, "后");
        Remind sooner = remind(1, now + 24 * HOUR, "先");
        manager.addRemind(later);
        manager.addRemind(sooner);
        assertNextAlarm(sooner.time);

        manager.removeRemind(sooner);
        // Removing the armed reminder re-arms the alarm for the one after it.
        assertNextAlarm(later.time);
    }

    @Test
    public void backupThenRestoreBringsBackWhatWasRemoved() {
        Remind a = remind(1, at(nextYear, 4, 2), "甲");
        Remind b = remind(0, at(nextYear, 5, 9), "乙");
        manager.addRemind(a);
        manager.addRemind(b);
        // The returned string is what restoreReminds takes back.
        String backup = manager.backupReminds(RuntimeEnvironment.getApplication().getCacheDir().getPath());
        manager.removeRemind(a);
        manager.removeRemind(b);
        assertTrue(manager.loadAllReminds().isEmpty());

        // restoreReminds returns how many it added. A second restore adds 0 because both entries
        // are already present.
        assertEquals(2, manager.restoreReminds(backup));
        assertEquals(Arrays.asList("甲", "乙"), titles(manager.loadAllReminds()));
        assertEquals(0, manager.restoreReminds(backup));
    }

    @Test
    public void remindLineReadsBackBothForms() {
        Remind remind = remind(1, at(2024, 0, 15), "买菜");
        remind.tag = "家";
        String line = remind.serialize();
        assertTrue(line.startsWith("1_" + remind.time + "_"));
        // Seven "_"-separated fields, starting with type and time in millis.
        assertEquals(7, line.split("_").length);

        Remind back = new Remind();
        back.parse(line);
        assertEquals(remind, back);
        // dateText counts the month from 1: month index 0 becomes "2024-1-15".
        assertEquals(Arrays.asList(1, "买菜", "买菜内容", "", "家", "2024-1-15"),
                Arrays.<Object>asList(back.type, back.title, back.content, back.note, back.tag, back.dateText));

        Remind legacy = new Remind();
        // The older four-field form carries a Base64 title and content after type and time.
        legacy.parse("0_" + remind.time + "_" + b64("旧") + "_" + b64("内容"));
        assertEquals(Arrays.<Object>asList(0, remind.time, "旧", "内容"),
                Arrays.<Object>asList(legacy.type, legacy.time, legacy.title, legacy.content));
    }

    @Test
    public void removingABirthdayCancelsItsAlarm() {
        Remind birthday = remind(2, at(1990, 6, 8), "生日");
        manager.addRemind(birthday);
        manager.removeRemind(birthday);
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aBirthdayPastThisYearIsArmedForItsDateNextYear() {
        Calendar newYear = Calendar.getInstance();
        newYear.clear();
        newYear.set(1990, 0, 1);
        // Midnight on Jan 1, a date already past in the current year.
        Remind birthday = remind(2, newYear.getTimeInMillis(), "元旦生日");
        manager.addRemind(birthday);
        newYear.set(Calendar.YEAR, nextYear);
        // The alarm fires at next year's Jan 1, but its intent carries the stored 1990 time.
        assertNextAlarm(newYear.getTimeInMillis(), birthday.time);
    }

    @Test
    public void aLunarReminderIsDueOnItsDateInWhicheverSolarMonthThatFalls() {
        // Spring Festival (正月初一, February 10 in 2024) falls in January some years, February others.
        Remind festival = remind(3, at(2024, 1, 10), "春节");
        // computeTriggerTime(year, r) gives the solar time of r's lunar date in that year. Start
        // with this year, or next year if this year's date has passed.
        int year = nextYear - 1;
        long next = BqRemindManager.computeTriggerTime(year, festival);
        if (next < System.currentTimeMillis()) {
            next = BqRemindManager.computeTriggerTime(++year, festival);
        }
        // Steps back through the years until the festival falls in a solar month other than
        // next's. The reminder is stored on that date, so findNextRemind can only pick it by
        // matching the lunar date.
        while (month(BqRemindManager.computeTriggerTime(year, festival)) == month(next)) {
            year--;
        }
        festival.setTime(BqRemindManager.computeTriggerTime(year, festival));
        manager.addRemind(festival);
        // A competing reminder one day after the festival's next date.
        manager.addRemind(remind(1, next + 24 * HOUR, "次日"));
        assertEquals("春节", manager.findNextRemind().title);
    }

    @Test
    public void removingALunarReminderKeepsTheOthersOfItsLunarMonth() {
        // 三月初五 and 三月廿五 of 2024, on April 13 and May 3.
        Remind early = remind(3, at(2024, 3, 13), "初五");
        // Both dates are in the same lunar month but in different solar months. Removing one must
        // leave the other.
        Remind late = remind(3, at(2024, 4, 3), "廿五");
        manager.addRemind(early);
        manager.addRemind(late);
        manager.removeRemind(late);
        assertEquals(Arrays.asList("初五"), titles(manager.loadYearReminds()));
    }

    @Test
    public void theStoreWritesOneTextLinePerReminder() throws Exception {
        Remind remind = remind(1, at(nextYear, 2, 5), "笔记");
        manager.addRemind(remind);
        // The store file is named by year and two-digit month counted from 1: month index 2 of
        // next year gives "<year>03.remind.able".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), nextYear + "03.remind.able");
        assertEquals(remind.serialize() + "\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aLineWithNoIdNoteTagOrContentReadsBack() {
        Remind remind = remind(1, at(2024, 0, 15), "买菜");
        // Empty fields still keep their place in the line, so the title parses back.
        remind.id = "";
        remind.content = "";
        Remind back = new Remind();
        back.parse(remind.serialize());
        assertEquals("买菜", back.title);
    }

    private static void assertNextAlarm(long time) {
        assertNextAlarm(time, time);
    }

    private static void assertNextAlarm(long trigger, long time) {
        // peekNextScheduledAlarm gives the earliest scheduled alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(trigger, alarm.getTriggerAtMs());
        // The intent's time extra identifies which reminder the alarm is for.
        assertEquals(time, shadowOf(alarm.operation).getSavedIntent()
                .getLongExtra("BQuick.RemindBroadcast.Time", 0));
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static int month(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MONTH);
    }

    private static Remind remind(int type, long time, String title) {
        Remind remind = new Remind();
        remind.type = type;
        remind.setTime(time);
        remind.title = title;
        remind.content = title + "内容";
        return remind;
    }

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // 9:30 keeps each reminder clear of the day's edges.
        calendar.set(year, month, day, 9, 30);
        return calendar.getTimeInMillis();
    }

    private static String b64(String text) {
        // NO_WRAP keeps the encoded field free of line breaks inside the line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
