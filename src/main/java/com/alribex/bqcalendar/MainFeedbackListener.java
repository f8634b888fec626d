/*
 * Saves field a of the first reply from callback b into MainActivity, stores it under
 * FeedbackReply, sets the flag and refreshes the action bar. A null or empty list changes nothing,
 * and callback a does nothing.
 */
package com.alribex.bqcalendar;

import com.umeng.fb.c_2;

import java.util.List;

class MainFeedbackListener implements c_2
{
	final MainActivity activity;
	MainFeedbackListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(List<com.umeng.fb.c.m> list)
	{
	}

	@Override
	public void b(final List<com.umeng.fb.c.m> replies)
	{
		if (replies==null || replies.size()<=0)
		{
			return;
		}

		// 保存反馈的意见
		activity.feedbackReply= replies.get(0).a;
		activity.prefs.edit().putString("FeedbackReply", activity.feedbackReply).apply();

		// 标记有回复
		activity.hasFeedbackReply= true;
		// 更新Action Bar的显示
		activity.updateActionBarItems();
	}
}
