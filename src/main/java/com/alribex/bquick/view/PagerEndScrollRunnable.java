package com.alribex.bquick.view;

class PagerEndScrollRunnable implements Runnable {

    final BqViewPager pager;

    PagerEndScrollRunnable(BqViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // Sets scroll state 0 before repopulating pages.
        pager.setScrollState(0);
        pager.populate();
    }
}
