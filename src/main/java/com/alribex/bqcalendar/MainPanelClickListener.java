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
			// While refreshing, null is passed instead of a MainRefreshRunnable, so no refresh
			// callback is handed over.
			this.activity.calendarFragment.update(this.activity.refreshing ? null : new MainRefreshRunnable(this));
		}
	}
}
