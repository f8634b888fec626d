/*
 * Posted once the slide ends. The order matters: it moves the index forward, rebuilds the pages,
 * and only then resets the scroll.
 */
package com.alribex.bqcalendar.view;

/**
 * Runs when the card container has slid down and uncovered the next month: that month becomes the
 * current card and the container goes back to the top.
 */
final class CardMonthNextPageTask implements Runnable {

    private final CardMonthListScrollView view;

    CardMonthNextPageTask(CardMonthListScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setCurrentMonth(view.currentIndex + 1, true);
        view.refreshPages();
        // Reset last, after the pages already show the new month, so the jump back to 0 does not
        // bring the old month into view.
        view.pageContainer.scrollTo(0, 0);
    }
}
