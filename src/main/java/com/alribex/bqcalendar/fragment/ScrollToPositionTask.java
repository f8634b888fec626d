package com.alribex.bqcalendar.fragment;

/**
 * position is fixed when the task is built, not when it runs.
 */
class ScrollToPositionTask implements Runnable {

	final FlowCalendarFragment owner;
	final int position;

	ScrollToPositionTask(final FlowCalendarFragment owner, final int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run() {
        owner.listView.setSelection(position);
	}
}
