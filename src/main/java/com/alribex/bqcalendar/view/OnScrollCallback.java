/*
 * Callback contract that lets a MonthScrollView host follow its scrolling.
 */
package com.alribex.bqcalendar.view;

/**
 * MonthScrollView's scroll events: every scroll position, and the touch point where a scroll
 * gesture started.
 */
public interface OnScrollCallback {
    void onScroll(int l, int t);

    void onScrollStarted(int x, int y);
}
