/*
 * Forwards each page-selection event to the owning activity's onIndexSelected, passing the index
 * unchanged.
 */
package com.alribex.bquick;

class BqActivityPageListener implements PageIndexListener {

	final BqActivity activity;

	BqActivityPageListener(BqActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int index) {
		activity.onIndexSelected(index);
	}

}
