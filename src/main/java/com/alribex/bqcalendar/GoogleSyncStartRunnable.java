/*
 * Wraps the start of a Google Calendar sync through the SyncManager singleton in a Runnable, so it
 * can be posted to a handler or a thread.
 */
package com.alribex.bqcalendar;

import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

class GoogleSyncStartRunnable implements Runnable
{
	final MainActivity activity;
	GoogleSyncStartRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		// Starts a GoogleCalendar sync on whatever thread runs this.
		SyncManager.getInstance().startSync(SyncProxyType.GoogleCalendar);
	}
}
