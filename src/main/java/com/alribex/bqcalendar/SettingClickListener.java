/*
 * Opens the settings screen for the month the calendar shows. It first clears the action bar's
 * light flag and refreshes the action bar. The current year and month are used when the fragment
 * or its month item is null.
 */
package com.alribex.bqcalendar;

import android.view.View;

import com.alribex.bqcalendar.util.MonthItem;

import java.util.Calendar;

class SettingClickListener implements android.view.View.OnClickListener
{
	final MainActivity activity;
	SettingClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// 保存状态
		if (activity.actionBarLight)
		{
			activity.actionBarLight= false;
			activity.updateActionBarItems();
		}

		// 获取年月
		Calendar mCalendar= Calendar.getInstance();
		int year= mCalendar.get(Calendar.YEAR);
		int month= mCalendar.get(Calendar.MONTH);
		if (activity.calendarFragment!=null)
		{
			MonthItem item= activity.calendarFragment.getCurrentMonthItem();
			if (item!=null)
			{
				year= item.getYear();
				month= item.getMonth();
			}
		}

		// 进入设置界面
		SettingActivity.start(activity, year, month);
	}
}
