/*
 * When run, scrolls the activity's view pager to the first page with smooth animation.
 */
package com.alribex.bquick;

class FirstPageRunnable implements Runnable {

	final BqGestureActivity activity;

	FirstPageRunnable(BqGestureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.viewPager.setCurrentItem(0, true);
	}

}
