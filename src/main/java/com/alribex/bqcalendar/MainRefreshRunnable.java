/*
 * Reaches MainActivity through the panel listener that created it and resets the calendar to
 * today.
 */
package com.alribex.bqcalendar;

class MainRefreshRunnable implements Runnable
{
	final MainPanelClickListener parentListener;

	MainRefreshRunnable(MainPanelClickListener listener)
	{
		this.parentListener = listener;
	}

	public void run()
	{
		this.parentListener.activity.resetToToday();
	}
}
