/*
 * Builds an a_2 from MainActivity and passes the activity's feedbackReplyListener through the
 * b().a call chain.
 */
package com.alribex.bqcalendar;

import com.umeng.fb.a_2;

class FeedbackStartRunnable implements Runnable
{
	final MainActivity activity;
	FeedbackStartRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		(new a_2(activity)).b().a(activity.feedbackReplyListener);
	}
}
