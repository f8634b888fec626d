/*
 * Ties the end of a page's header animation to the large widget. Only the mover page broadcasts,
 * so the other pages' animations never change the widget's month.
 */
package com.alribex.bqcalendar.view;

import android.view.animation.Animation;

import com.alribex.bqcalendar.SrlApplication;

/**
 * When the header fade-in of the mover page ends, the large widget is told to show that month, as
 * FinalCardMonthPageView.setHeaderFromCache does for a cached header.
 */
final class CardAnimationEndListener implements Animation.AnimationListener {

    private final FinalCardMonthPageView page;

    CardAnimationEndListener(FinalCardMonthPageView page) {
        this.page = page;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (page.isMoverPage) {
            // Adds one to the zero-based month, so a March page (month 2) broadcasts 3.
            SrlApplication.broadcastMonthUpdate(page.monthItem.getYear(), page.monthItem.getMonth() + 1);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
