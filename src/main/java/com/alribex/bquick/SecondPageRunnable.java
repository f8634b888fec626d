/*
 * When run, smoothly scrolls the activity's view pager to the second page, at index 1.
 */
package com.alribex.bquick;

class SecondPageRunnable implements Runnable {

	final BqGestureActivity activity;

	SecondPageRunnable(BqGestureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.viewPager.setCurrentItem(1, true);
	}

}
