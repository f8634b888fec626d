/*
 * App widget provider for a small widget showing today's day of month, weekday name and lunar day.
 * Tapping the background opens the main activity. Every broadcast it receives rebuilds the views
 * and pushes them to all its instances before the base class dispatches it. Boot, widget update
 * and note add or delete broadcasts also start the shared widget service, and so does enabling the
 * widget.
 */
package com.alribex.bqcalendar;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.MonthDay;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SrlMicroAppwidgetReceiver extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		SrlAppwidgetService.start(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Because this refresh comes ahead of super.onReceive, any received action redraws the
		// date, not only update requests.
		ComponentName compName = new ComponentName(context, SrlMicroAppwidgetReceiver.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_micro_appwidget);
		bindViews(context, remoteView);
		appWidgetManager.updateAppWidget(compName, remoteView);
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (
			Intent.ACTION_BOOT_COMPLETED.equals(action) ||
			AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) ||
			"BqRemindManager.APPEND_NOTE_BROADCAST".equals(action) ||
			"BqRemindManager.DELETED_NOTE_BROADCAST".equals(action)) {
			SrlAppwidgetService.start(context);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_micro_appwidget);
			bindViews(context, remoteView);
			appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void bindViews(Context context, RemoteViews remoteView) {
		Intent bgClickIntent = new Intent(context, MainActivity.class);
		bgClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent for this click
		// target and refreshes its extras each time.
		PendingIntent bgPendingIntent = PendingIntent.getActivity(context, 888, bgClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.bg, bgPendingIntent);

		Calendar today = Calendar.getInstance();
		MonthDay todayLunar = new MonthDay(today.getTime());
		int day = today.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week is 0 for Sunday through 6 for Saturday.
		int week = today.get(Calendar.DAY_OF_WEEK) - 1;
		String weekName = CalendarHelper.getWeekName(week);
		String lunarStr = todayLunar.getDayText();
		remoteView.setTextViewText(R.id.day, String.valueOf(day));
		// Example: on a Tuesday the 5th, the day view shows 5 and the lunar view shows the weekday
		// name, " . ", then the lunar day text.
		remoteView.setTextViewText(R.id.lunar, weekName + " . " + lunarStr);
	}
}
