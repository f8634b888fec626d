package com.alribex.bqcalendar;

import android.view.View;

class MainPanelClickListener implements android.view.View.OnClickListener
{
	final MainActivity activity;
	MainPanelClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		if (this.activity.calendarFragment!=null)
		{
			// While today is shown, null is passed instead of a MainRefreshRunnable, so the dialog
			// offers no jump back to today.
			this.activity.calendarFragment.showNoteDialog(this.activity.showingToday ? null : new MainRefreshRunnable(this));
		}
	}
}
