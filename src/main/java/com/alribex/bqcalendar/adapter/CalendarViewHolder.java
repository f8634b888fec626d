/*
 * Caches one month row's views for CalendarAdapter: title, subTitle, weekTitle and monthView serve
 * calendar mode, flowPage the other layout.
 */
package com.alribex.bqcalendar.adapter;

import android.widget.TextView;

import com.alribex.bqcalendar.view.FlowMonthPageView;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bqcalendar.view.MonthWeekTitleView;

public final class CalendarViewHolder {
	public TextView title = null;
	public TextView subTitle = null;
	public MonthWeekTitleView weekTitle = null;
	public MonthView monthView = null;
	
	/**
	 * 非日历模式使用
	 */
	public FlowMonthPageView flowPage = null;
}
