package com.alribex.bqcalendar;

import android.view.View;

class MainClickListener implements android.view.View.OnClickListener
{
	final MainActivity activity;
	MainClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		// Ignored while today is already shown; otherwise jumps back to today.
		if (!this.activity.showingToday)
		{
			this.activity.resetToToday();
		}
	}
}
