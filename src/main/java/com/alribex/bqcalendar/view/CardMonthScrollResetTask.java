/*
 * Counterpart of CardMonthNextPageTask that keeps the same index. It has no scroll reset, since
 * the container is already back at the top.
 */
package com.alribex.bqcalendar.view;

/**
 * Runs when the card container has come back up: the current month stays, and is set again so the
 * side pages and the range flags match it.
 */
final class CardMonthScrollResetTask implements Runnable {

    private final CardMonthListScrollView view;

    CardMonthScrollResetTask(CardMonthListScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setCurrentMonth(view.currentIndex, true);
        view.refreshPages();
    }
}
