package com.alribex.bqcalendar;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class GuideClickListener implements android.view.View.OnClickListener
{
	final GuideActivity activity;
	GuideClickListener(GuideActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Once versionClicks reaches 6, the next click shows the channel and resets the
		// count. Counting from 0, that is the seventh click.
		if (this.activity.versionClicks>=6)
		{
			this.activity.versionClicks= 0;
			String message= SrlApplication.getChannel();
			if (!TextUtils.isEmpty(message))
			{
				Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this.activity, "No Channel", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			this.activity.versionClicks++;
		}
	}
}
