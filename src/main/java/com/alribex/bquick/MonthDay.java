/*
 * Converts a solar date to lunar month and day texts. It scans the months of the lunar library's
 * year with the solar date's year number and picks the first month whose span contains the date.
 * Only the two texts and the day of week are kept. If no month matches, both texts stay empty.
 */
package com.alribex.bquick;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * The Chinese lunar month and day of a solar date, in the texts the lunar pickers list: months
 * 正 二 三 ... 十 冬 腊 (a leap month is prefixed 闰, e.g. 闰四), days 初一 ... 初十, 十一 ... 二十,
 * 廿一 ... 三十.
 */
public class MonthDay {

    /**
     * The 24 solar terms, by name.
     */
    public static final Collection<String> solarTerms = Collections.unmodifiableList(Arrays.asList(
            "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑",
            "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒"));

    /**
     * Index is the month number minus one.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "冬", "腊"};

    /**
     * Indexed by (day - 1) / 10: 0 for days 1 to 10, 1 for 11 to 20, 2 for 21 to 30.
     */
    private static final String[] TENS = {"初", "十", "廿", "三"};

    private static final String[] ONES = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private String monthText = "";

    private String dayText = "";

    private final int dayOfWeek;

    public MonthDay(long millis) {
        this(new Date(millis));
    }

    public MonthDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The lunar year's months (cn.6tail) hold the local solar date: its month and the days
        // since that month began give the texts; a negative month number marks a leap month.
        Solar solar = Solar.fromCalendar(calendar);
        for (LunarMonth month : LunarYear.fromYear(solar.getYear()).getMonths()) {
            // Days from the month's first day to the date; 0 on the first day.
            int days = solar.subtract(Solar.fromJulianDay(month.getFirstJulianDay()));
            if (days >= 0 && days < month.getDayCount()) {
                // A leap month has a negative number, so -4 becomes 4 and then "闰四".
                int number = Math.abs(month.getMonth());
                monthText = (month.getMonth() < 0 ? "闰" : "") + MONTHS[number - 1];
                int day = days + 1;
                // Day 10 gives 初十 and day 21 gives 廿一. Days 20 and 30 are special-cased, since the
                // table would give 十十 and 廿十.
                dayText = day == 20 ? "二十" : day == 30 ? "三十" : TENS[(day - 1) / 10] + ONES[(day - 1) % 10];
                break;
            }
        }
        // Taken from the solar calendar, so it is set even when no lunar month matched.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    }

    public String getMonthText() {
        return monthText;
    }

    public String getDayText() {
        return dayText;
    }

    /**
     * 1 = Sunday ... 7 = Saturday, as Calendar.DAY_OF_WEEK.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }
}
