package com.alribex.bqcalendar.view;

/**
 * Day events of a MonthView; month is zero-based. onPageScrolled is a tap on a day,
 * onPageSettled a long press.
 */
public interface OnPageCallback {
    void onPageScrolled(int year, int month, int day);

    void onPageSettled(int year, int month, int day);
}
