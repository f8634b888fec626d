/*
 * Immutable year and month pair, one for each month page in CalendarUtil's list.
 */
package com.alribex.bqcalendar.util;

/**
 * One entry of CalendarUtil's month list. month is zero-based, as Calendar.MONTH.
 */
public class MonthItem {
    private final int year;
    private final int month;

    public MonthItem(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
