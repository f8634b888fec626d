/*
 * Implements both c_2 callbacks with empty bodies, so any lists passed to it are ignored.
 */
package com.alribex.bqcalendar;

import com.umeng.fb.c_2;

import java.util.List;

class FeedbackSyncListener implements c_2
{
	final FeedbackActivity activity;
	FeedbackSyncListener(FeedbackActivity activity)
	{
		this.activity = activity;
	}

	public void a(List<com.umeng.fb.c.m> list)
	{
	}

	public void b(List<com.umeng.fb.c.m> list)
	{
	}
}
