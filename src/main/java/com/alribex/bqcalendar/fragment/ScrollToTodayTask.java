package com.alribex.bqcalendar.fragment;

import com.alribex.bqcalendar.util.CalendarUtil;

/**
 * Reads today's index when it runs, not when it is posted. It uses the package-private listView,
 * so it must stay in this package.
 */
class ScrollToTodayTask implements Runnable {

	final FlowCalendarFragment owner;

	ScrollToTodayTask(final FlowCalendarFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listView.setSelection(CalendarUtil.getTodayIndex());
	}
}
