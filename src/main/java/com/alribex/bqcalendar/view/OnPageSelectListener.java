/*
 * Single callback that reports the month a page change settled on.
 */
package com.alribex.bqcalendar.view;

/**
 * Told by FinalCardMonthListScrollView which month its current page shows; month is zero-based.
 */
public interface OnPageSelectListener {
    void onPageSelected(int year, int month);
}
