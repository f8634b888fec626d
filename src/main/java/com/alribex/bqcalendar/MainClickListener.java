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
		// Ignored while a refresh is in progress, so a second refresh never starts from here.
		if (!this.activity.refreshing)
		{
			this.activity.refresh();
		}
	}
}
