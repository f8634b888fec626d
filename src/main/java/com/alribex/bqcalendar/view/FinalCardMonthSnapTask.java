/*
 * Commits a finished snap. The sign of flingVelocity picks the month step, then the pages are
 * refreshed and the content scroll is set back to zero.
 */
package com.alribex.bqcalendar.view;

/**
 * Runs after each snap of the final card list. A negative flingVelocity moved the mover page up
 * onto the next month, a positive one down onto the previous month, 0 back to the same month.
 */
final class FinalCardMonthSnapTask implements Runnable {

    private final FinalCardMonthListScrollView view;

    FinalCardMonthSnapTask(FinalCardMonthListScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.flingVelocity < 0) {
            // E.g. flingVelocity -1200 at currentIndex 5 selects index 6.
            view.selectMonth(view.currentIndex + 1, true);
        } else if (view.flingVelocity > 0) {
            view.selectMonth(view.currentIndex - 1, true);
        }
        view.refreshPages();
        view.contentLayout.scrollTo(0, 0);
    }
}
