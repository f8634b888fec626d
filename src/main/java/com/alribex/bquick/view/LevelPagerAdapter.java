/*
 * Pager adapter whose pages are views already held in the level view's filterItems list. Each page
 * view doubles as its key object, so isViewFromObject is an identity check.
 */
package com.alribex.bquick.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class LevelPagerAdapter extends PagerAdapter {

	final BqLevelFilterView levelView;
	
	LevelPagerAdapter(BqLevelFilterView levelView) {
		this.levelView = levelView;
	}
	
	@Override
	public int getCount() {
		return this.levelView.filterItems.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = levelView.filterItems.get(position);
		view.setLayoutParams(new ViewPager.LayoutParams());
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page by looking up the same view again by position, rather than using
		// object.
		container.removeView(levelView.filterItems.get(position));
	}
	
}
