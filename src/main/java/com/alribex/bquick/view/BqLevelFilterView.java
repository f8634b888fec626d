/*
 * Hosts a ViewPager that fills the layout, with one FilterColumnsView page built from each
 * FilterData. setPagerItems rebuilds the page list and installs a new LevelPagerAdapter created
 * with this view. filterItems and filterListener are package-visible, so other classes in the
 * package can reach them. When a draw finds that the size differs from the one last recorded,
 * every page is asked to resize its columns.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class BqLevelFilterView extends RelativeLayout {	
	
	public BqLevelFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BqLevelFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BqLevelFilterView(Context context) {
		super(context);
		initView(context);
	}
	
	private ViewPager pager;
	ArrayList<FilterColumnsView> filterItems;
	
	private LevelPagerAdapter adapter;
	FilterCallback filterListener;	
	
	int viewWidth = 0;
	int viewHeight = 0;
	
	public void setOnFilterSelectedListener(FilterCallback listener) {
		filterListener = listener;
	}
	
	public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if(pager != null) {
			pager.setOnPageChangeListener(listener);
		}
	}
	
	public void setCurrentItem(int position, boolean smoothScroll) {
		if(pager != null) {
			pager.setCurrentItem(position, smoothScroll);
		}
	}
	
	public int getCurrentItem() {
		if(pager != null) {
			return pager.getCurrentItem();
		}
		// Returns -1 when there is no pager to ask.
		return -1;
	}
	
	public void setPagerItems(FilterData... datas) {
		FilterColumnsView filterItem;
		// Old pages are dropped first. A null or empty argument leaves no pages, and an adapter is
		// still installed.
		filterItems.clear();
		
		if(datas!=null && datas.length > 0) {
			for(FilterData data : datas) {
				filterItem = new FilterColumnsView(this, getContext());
				filterItem.setFilterData(data);	
				filterItems.add(filterItem);
			}
		}
		
		// A new adapter is created on each call instead of the old one being notified.
		adapter = new LevelPagerAdapter(this);
		pager.setAdapter(adapter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Records the size from the last layout, which onDraw compares against.
		viewWidth = getWidth();
		viewHeight = getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A size that differs from the recorded one resizes every page's columns and updates the
		// record, so this runs once per change.
		if(viewWidth != getWidth() || viewHeight != getHeight()) {
			//size changed
			viewWidth = getWidth();
			viewHeight = getHeight();
			for(FilterColumnsView fv : filterItems) {
				fv.resizeColumns();
			}
		}
	}
	
	private void initView(Context context) {
		setBackgroundColor(0xffffff);
		
		filterItems = new ArrayList<FilterColumnsView>();
		
		pager = new ViewPager(context);
		pager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(pager);
	}
}
