/*
 * Implemented by the host of a MonthView, which gets the touched day as separate year, month and
 * day ints.
 */
package com.alribex.bqcalendar.view;

/**
 * Day events of a MonthView; month is zero-based. onDayClick is a tap on a day,
 * onDayLongClick a long press.
 */
public interface OnPageCallback {
    void onDayClick(int year, int month, int day);

    void onDayLongClick(int year, int month, int day);
}
