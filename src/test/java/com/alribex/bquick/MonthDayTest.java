/*
 * Checks MonthDay's lunar month and day texts for fixed Gregorian dates, its day of week, and its
 * list of 24 solar terms. The test runs as plain JUnit, without Robolectric.
 */
package com.alribex.bquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class MonthDayTest {

    @Test
    public void knownLunarDates() {
        // Spring Festival 2024, its eve in 2023, a leap fourth month (2020), the winter solstice 2024.
        assertLunar(2024, 1, 10, "正", "初一");
        assertLunar(2023, 0, 21, "腊", "三十");
        // A leap month carries the 闰 prefix before the month's number.
        assertLunar(2020, 4, 23, "闰四", "初一");
        assertLunar(2024, 11, 21, "冬", "廿一");
        assertLunar(2024, 8, 17, "八", "十五");
        assertLunar(2024, 1, 29, "正", "二十");
        assertEquals(Calendar.SATURDAY, new MonthDay(date(2024, 1, 10)).getDayOfWeek());
        assertEquals(24, MonthDay.solarTerms.size());
        assertTrue(MonthDay.solarTerms.containsAll(Arrays.asList("清明", "冬至", "立春")));
    }

    private static void assertLunar(int year, int month, int day, String monthText, String dayText) {
        MonthDay monthDay = new MonthDay(date(year, month, day));
        // Compared as one string so a failure shows both parts at once.
        assertEquals(monthText + "-" + dayText, monthDay.getMonthText() + "-" + monthDay.getDayText());
    }

    private static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Noon keeps the instant well inside the intended day.
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }
}
