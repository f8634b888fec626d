/*
 * Activity base that makes its content the second page of a two-page BqViewPager, with a
 * screen-wide mask page in front of it. Every setContentView variant ends in setContentView(View),
 * which builds both pages, fills pageViews and posts SecondPageRunnable. The pager's scroll-state
 * callback does the real work: resting on page 0 finishes the activity without animation, and the
 * first rest on page 1 calls onSecondPageOpened. finish() only posts FirstPageRunnable, so closing
 * goes through that same callback.
 */
package com.alribex.bquick;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alribex.bquick.view.BqViewPager;
import com.alribex.bquick.view.PageChangeListener;

import java.util.ArrayList;

public abstract class BqGestureActivity extends BqActivity implements PageChangeListener {
	/**
	 * Makes onSecondPageOpened fire only once per activity instance.
	 */
	private boolean secondPageOpened;
	/**
	 * Page list: index 0 is the mask container and index 1 the content layout. It is filled before
	 * setAdapter is called.
	 */
	ArrayList<View> pageViews;
	BqViewPager viewPager;
	private LinearLayout maskContainer;
	private GesturePagerAdapter pagerAdapter;
	private View contentView;
	
	public BqGestureActivity() {
		pageViews = new ArrayList<View>();
	}
	
	@Override
	public void setContentView(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent means layout_* attributes on the layout's root are not
		// applied; setContentView(View) sets its own params anyway.
		View view = inflater.inflate(layoutId, null);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view, LayoutParams params) {
		// These params are replaced inside setContentView(View) by screen-width RelativeLayout
		// params.
		view.setLayoutParams(params);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view) {
		contentView = view;
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager = new BqViewPager(this);
		viewPager.setLayoutParams(params);
		viewPager.setScrollDuration(6);
		viewPager.setOnPageChangeListener(this);
		
		pagerAdapter = new GesturePagerAdapter(this);
		
		// The mask page is exactly one screen wide, measured from the display metrics.
		params = new LinearLayout.LayoutParams(metrics.widthPixels, LayoutParams.MATCH_PARENT);
		maskContainer = new LinearLayout(this);
		maskContainer.setLayoutParams(params);
		maskContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout maskLayer = new FrameLayout(this);
		maskLayer.setLayoutParams(params);
		maskLayer.setBackgroundResource(DrawableIds.pager_mask);
		maskContainer.addView(maskLayer);
		
		params = new RelativeLayout.LayoutParams(metrics.widthPixels, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(params);
		layout.addView(contentView);
		
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(params);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(layout);
		
		pageViews.add(maskContainer);
		pageViews.add(contentLayout);
		viewPager.setAdapter(pagerAdapter);
		viewPager.post(new SecondPageRunnable(this));
		
		// The moves below run after super.setContentView. They take maskView and actionBar into
		// page 1, so both scroll with the content instead of staying fixed.
		super.setContentView(viewPager);
		
		contentContainer.removeView(maskView);
		layout.addView(maskView);
		
		rootLayout.removeView(actionBar);
		contentLayout.addView(actionBar, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		secondPageOpened = false;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Both branches react only to state 0. Settling on page 0 closes the screen with
		// overridePendingTransition(0, 0), so no extra exit animation plays.
		if (state == 0 && viewPager.getCurrentItem() == 0) {
			super.finish();
			overridePendingTransition(0, 0);
		} else if (state == 0 && viewPager.getCurrentItem() == 1
				&& !secondPageOpened) {
			secondPageOpened = true;
			onSecondPageOpened();
		}
	}
	
	@Override
	public void finish() {
		// Does not finish directly; super.finish() is only reached from onPageScrollStateChanged
		// once the pager rests on page 0.
		viewPager.post(new FirstPageRunnable(this));
	}
	
	@Override
	public View findViewById(int id) {
		// Searches only the content view, and contentView is null until setContentView runs.
		return contentView.findViewById(id);
	}
	
	protected void onSecondPageOpened() {
		
	}
	
}
