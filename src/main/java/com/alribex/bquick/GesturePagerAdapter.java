/*
 * Supplies the gesture activity's view pager with pages taken from the activity's pageViews list.
 * The page object returned for each position is the view itself, so isViewFromObject compares by
 * identity.
 */
package com.alribex.bquick;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GesturePagerAdapter extends PagerAdapter {

	final BqGestureActivity activity;

	GesturePagerAdapter(BqGestureActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every page title is empty.
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pageViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found at the same position in the list, so the list must not change
		// while its pages are shown.
		container.removeView(activity.pageViews.get(position));
	}

}
