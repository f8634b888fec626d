/*
 * Single callback that reports the month of the card now current.
 */
package com.alribex.bqcalendar.view;

/**
 * Told by CardMonthListScrollView which month its current card shows; month is zero-based.
 */
public interface OnUpdateMonthCardListener {
    void onScrollChanged(int year, int month);
}
