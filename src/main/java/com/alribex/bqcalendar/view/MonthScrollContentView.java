/*
 * Lays out two containers side by side, each half the width, with the left one deciding the height
 * of both. setChildViews puts one page into each container. onMeasure measures the left container
 * and forces the right one to the same height, and onLayout places the two at the halves of the
 * measured width.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

/**
 * @Package com.alribex.bqcalendar.view
 * @Description: 月滚动的布局视图,左右各容纳一个子视图
 *
 */
@RemoteViews.RemoteView
public class MonthScrollContentView extends ViewGroup {

	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;

	public MonthScrollContentView(final Context context) {
		super(context);
		initLayouts();
	}

	public MonthScrollContentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initLayouts();
	}

	public MonthScrollContentView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initLayouts();
	}

	private void initLayouts() {
		leftLayout = new RelativeLayout(getContext());
		// The layout params given here are not read by onMeasure, which sizes both containers
		// itself.
		addView(leftLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rightLayout = new RelativeLayout(getContext());
		addView(rightLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setChildViews(View leftMonthPage, View rightMonthPage) {
		leftLayout.addView(leftMonthPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rightLayout.addView(rightMonthPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		int mh = 0;

		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode == MeasureSpec.AT_MOST) {
			leftLayout.measure(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST));
		} else if (mode == MeasureSpec.EXACTLY) {
			leftLayout.measure(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		mh = leftLayout.getMeasuredHeight();

		// The right container copies the left one's height so both pages end level.
		rightLayout.measure(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));

		this.setMeasuredDimension(w, mh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both are measured at w / 2 but laid out against the full width, so with w = 1081 each is
		// measured 540 wide and the right one spans 540 to 1081.
		leftLayout.layout(0, 0, getMeasuredWidth() / 2, getMeasuredHeight());
		rightLayout.layout(getMeasuredWidth() / 2, 0, getMeasuredWidth(), getMeasuredHeight());
	}

}
