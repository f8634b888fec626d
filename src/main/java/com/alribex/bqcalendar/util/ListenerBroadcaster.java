/*
 * Forwards day clicks and long clicks to each callback in CalendarUtil.listeners whose soft
 * reference is still live, and skips cleared ones. CalendarUtil.getListenerBroadcaster hands out
 * an instance of it.
 */
package com.alribex.bqcalendar.util;

import com.alribex.bqcalendar.view.OnPageCallback;

import java.lang.ref.SoftReference;

final class ListenerBroadcaster implements OnPageCallback {
    @Override
    public void onDayClick(int year, int month, int day) {
        for (SoftReference<OnPageCallback> r : CalendarUtil.listeners) {
            if (r.get() != null)
                r.get().onDayClick(year, month, day);
        }
    }

    @Override
    public void onDayLongClick(int year, int month, int day) {
        for (SoftReference<OnPageCallback> r : CalendarUtil.listeners) {
            if (r.get() != null)
                r.get().onDayLongClick(year, month, day);
        }
    }
}
