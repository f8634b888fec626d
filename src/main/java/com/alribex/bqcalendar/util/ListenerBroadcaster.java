package com.alribex.bqcalendar.util;

import com.alribex.bqcalendar.view.OnPageCallback;

import java.lang.ref.SoftReference;

/**
 * Forwards each page callback to every registered listener still reachable, in registration order.
 */
final class ListenerBroadcaster implements OnPageCallback {
    @Override
    public void onPageScrolled(int year, int month, int day) {
        for (SoftReference<OnPageCallback> r : CalendarUtil.listeners) {
            if (r.get() != null)
                r.get().onPageScrolled(year, month, day);
        }
    }

    @Override
    public void onPageSettled(int year, int month, int day) {
        for (SoftReference<OnPageCallback> r : CalendarUtil.listeners) {
            if (r.get() != null)
                r.get().onPageSettled(year, month, day);
        }
    }
}
