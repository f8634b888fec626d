/*
 * Opens AllRemindsActivity on each click, using the MainActivity given at construction both as the
 * Intent's context and to start it.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.view.View;

import com.alribex.remind.AllRemindsActivity;

class AllRemindsClickListener implements android.view.View.OnClickListener
{
	final MainActivity activity;
	AllRemindsClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent(activity, AllRemindsActivity.class);
		activity.startActivity(intent);
	}
}
