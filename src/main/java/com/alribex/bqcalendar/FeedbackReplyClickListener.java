/*
 * Shows a saved feedback reply once. When MainActivity holds a non-empty reply, this opens
 * FeedbackReplyDialog with it, then clears the field, the stored FeedbackReply preference and the
 * flag, and refreshes the action bar.
 */
package com.alribex.bqcalendar;

import android.text.TextUtils;
import android.view.View;

class FeedbackReplyClickListener implements android.view.View.OnClickListener
{
	final MainActivity activity;
	FeedbackReplyClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if (!TextUtils.isEmpty(activity.feedbackReply))
		{
			// 显示弹出窗口
			new FeedbackReplyDialog(activity, activity.feedbackReply, null).show();
			// 清理Action Bar
			activity.feedbackReply= "";
			// 清理保存的回复
			activity.prefs.edit().remove("FeedbackReply").apply();
			// 清理标志
			activity.hasFeedbackReply= false;
			// 更新Action Bar的显示
			activity.updateActionBarItems();
		}
	}
}
