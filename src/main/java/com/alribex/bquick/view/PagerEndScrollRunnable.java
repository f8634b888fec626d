package com.alribex.bquick.view;

class PagerEndScrollRunnable implements Runnable {

    final BqViewPager pager;

    PagerEndScrollRunnable(BqViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // Sets the idle scroll state before repopulating pages.
        pager.setScrollState(BqViewPager.SCROLL_STATE_IDLE);
        pager.populate();
    }
}
