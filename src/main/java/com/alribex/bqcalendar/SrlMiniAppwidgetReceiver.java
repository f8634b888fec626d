/*
 * App widget provider for a small widget that shows the next remind still due today, or today's
 * date with its lunar month and day when none remains. Two buttons open the main activity and the
 * new-note activity. Any broadcast first redraws every instance, then the base class dispatches
 * it. Remind update broadcasts reload the remind manager, and boot, update and note add or delete
 * broadcasts start the shared widget service.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.MonthDay;
import com.alribex.remind.AppWidgetNewNoteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SrlMiniAppwidgetReceiver extends AppWidgetProvider {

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
		ComponentName compName = new ComponentName(context, SrlMiniAppwidgetReceiver.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_mini_appwidget);
		bindViews(context, remoteView);
		appWidgetManager.updateAppWidget(compName, remoteView);
		super.onReceive(context, intent);

		String action = intent.getAction();
		// The reload happens after the redraw above, so reloaded reminds appear on the following
		// redraw.
		if ("com.alribex.bqcalendar.UPDATE_REMIND".equals(action)) {
			BqRemindManager.getInstance().reload();
		}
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
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_mini_appwidget);
			bindViews(context, remoteView);
			appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void bindViews(Context context, RemoteViews remoteView) {
		Intent openIntent = new Intent(context, MainActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent openPendingIntent = PendingIntent.getActivity(context, 868, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.open, openPendingIntent);

		Intent addIntent = new Intent(context, AppWidgetNewNoteActivity.class);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent addPendingIntent = PendingIntent.getActivity(context, 869, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.add, addPendingIntent);

		Calendar today = Calendar.getInstance();
		// Both loaders get the current year and the 0-based Calendar month. Their results are
		// merged into one list and sorted.
		List<Remind> notifyRemindList = new ArrayList<>();
		notifyRemindList.addAll(BqRemindManager.getInstance().loadMonthReminds(today.get(Calendar.YEAR), today.get(Calendar.MONTH)));
		notifyRemindList.addAll(BqRemindManager.getInstance().loadMonthAllReminds(today.get(Calendar.YEAR), today.get(Calendar.MONTH)));
		BqRemindManager.sortReminds(today.get(Calendar.YEAR), notifyRemindList);
		// triggerCal is reused for each candidate, so after a match it still holds that remind's
		// trigger time, which the time text formats below.
		Calendar triggerCal = Calendar.getInstance();
		// first remind that is still to come today
		Remind remind = null;
		// The list is sorted by trigger time, so the first match is the earliest.
		for (Remind item : notifyRemindList) {
			triggerCal.setTimeInMillis(BqRemindManager.getTriggerTime(item));
			// A remind matches only if its trigger falls on today's date and is strictly later
			// than now. Earlier triggers today and triggers on other days are skipped.
			if (
				today.get(Calendar.YEAR) == triggerCal.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == triggerCal.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) == triggerCal.get(Calendar.DAY_OF_MONTH)
				&& today.getTimeInMillis() < triggerCal.getTimeInMillis()) {
				remind = item;
				break;
			}
		}

		// With nothing left today, the title shows a fixed tip, the subtitle is hidden and the
		// time line shows the date with the lunar text.
		if (remind == null) {
			MonthDay todayLunar = new MonthDay(today.getTime());
			// The lunar text becomes part of the SimpleDateFormat pattern, where only ASCII
			// letters act as date fields. "yyyy.M.d" gives the full year and the unpadded month
			// and day, separated by dots.
			String lunarDesc = " (" + todayLunar.getMonthText() + "月" + todayLunar.getDayText() + ")";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d " + lunarDesc);
			remoteView.setTextViewText(R.id.title, context.getString(R.string.note_list_null_tip1));
			remoteView.setViewVisibility(R.id.sub_title, View.GONE);
			remoteView.setTextViewText(R.id.time, sdf.format(today.getTime()));
			// padding_left is visible only in this no-remind layout.
			remoteView.setViewVisibility(R.id.padding_left, View.VISIBLE);
		} else {
			MonthDay todayLunar = new MonthDay(today.getTime());
			String lunarDesc = "(" + todayLunar.getMonthText() + "月" + todayLunar.getDayText() + ")";
			// This pattern ends in HH:mm and formats triggerCal, so the line shows the matched
			// remind's 24-hour trigger time.
			SimpleDateFormat sdf = new SimpleDateFormat("今天" + lunarDesc + " HH:mm");
			remoteView.setTextViewText(R.id.title, remind.title);
			// Null or empty content hides the subtitle instead of leaving a blank line.
			if (TextUtils.isEmpty(remind.content)) {
				remoteView.setViewVisibility(R.id.sub_title, View.GONE);
			} else {
				remoteView.setViewVisibility(R.id.sub_title, View.VISIBLE);
				remoteView.setTextViewText(R.id.sub_title, remind.content);
			}
			remoteView.setTextViewText(R.id.time, sdf.format(triggerCal.getTime()));
			remoteView.setViewVisibility(R.id.padding_left, View.GONE);
		}
	}
}
