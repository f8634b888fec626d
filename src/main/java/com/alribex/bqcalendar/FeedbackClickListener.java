/*
 * Forwards each click, whichever view it came from, to sendFeedback on the FeedbackActivity given
 * at construction.
 */
package com.alribex.bqcalendar;

import android.view.View;

class FeedbackClickListener implements android.view.View.OnClickListener
{
	final FeedbackActivity activity;
	FeedbackClickListener(FeedbackActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		this.activity.sendFeedback();
	}
}
