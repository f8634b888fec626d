/*
 * Clock widget provider that shows the hour and minute, a date line with weekday and lunar date,
 * four tap targets, and the next remind due later today. bindViews builds all of this into a
 * RemoteViews. onReceive applies it to every instance for any broadcast before normal dispatch,
 * and onUpdate applies it per widget id. Boot, widget update and note add or delete broadcasts
 * start SrlAppwidgetService, as does enabling the first instance.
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

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.MonthDay;
import com.alribex.remind.AllRemindsActivity;
import com.alribex.remind.AppWidgetNewNoteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SrlClockAppwidgetReceiver extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Called when the first instance of this widget is placed.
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
		// The widget is redrawn on every broadcast, whatever its action, and before
		// super.onReceive routes it to onUpdate and the other callbacks.
		ComponentName comp=new ComponentName(context,SrlClockAppwidgetReceiver.class);
		AppWidgetManager mgr=AppWidgetManager.getInstance(context);
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.view_clock_appwidget);
		
		bindViews(context, rView);
		mgr.updateAppWidget(comp, rView);
		
		super.onReceive(context, intent);
		String action = intent.getAction();
		// Only these four actions start the service; any other broadcast just causes the redraw
		// above.
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| "BqRemindManager.APPEND_NOTE_BROADCAST".equals(action)
				|| "BqRemindManager.DELETED_NOTE_BROADCAST".equals(action)){
			SrlAppwidgetService.start(context);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id gets its own RemoteViews, built fresh by bindViews.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++){
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_clock_appwidget);
			bindViews(context, views);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	private void bindViews(Context context, RemoteViews views){
		// The clock is read once here, so hour, minute and date all come from the same instant and
		// stay shown until the next update.
		Date date = new Date();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat(":mm");
		views.setTextViewText(R.id.hour, hourFormat.format(date));
		views.setTextViewText(R.id.minute, minuteFormat.format(date));
		
		//日期信息
		MonthDay lunar = new MonthDay(date);
		String lunarDate = lunar.getMonthText() + context.getString(R.string.month_label) + lunar.getDayText();
		String weekName = CalendarHelper.getWeekName(lunar.getDayOfWeek() - 1);
		// The labels, weekday name and lunar date are placed into the SimpleDateFormat pattern
		// itself, around M and d, so formatting fills in unpadded month and day numbers.
		String datePattern = "M"+context.getString(R.string.month_label)+"d"+context.getString(R.string.day_label)+"  "+weekName+"    "+lunarDate;
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
		views.setTextViewText(R.id.date, dateFormat.format(date));
		Intent dateIntent = new Intent(context,MainActivity.class);
		dateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each PendingIntent has its own request code (887, 888, 889, 891). Date and info open
		// MainActivity with equal intents, and the distinct codes keep one from replacing the
		// other.
		PendingIntent pi = PendingIntent.getActivity(context, 887,dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.date, pi);
		
		Intent infoIntent = new Intent(context,MainActivity.class);
		infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pi = PendingIntent.getActivity(context, 888,infoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.info, pi);
		//新建
		Intent addIntent = new Intent(context,AppWidgetNewNoteActivity.class);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pi = PendingIntent.getActivity(context, 889,addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.add, pi);
		//列表
		Intent listIntent = new Intent(context,AllRemindsActivity.class);
		listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pi = PendingIntent.getActivity(context, 891,listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.list, pi);
		
		// load recent remind
		Calendar now = Calendar.getInstance();
		BqRemindManager.getInstance();

		List<Remind> cmpReminds = new ArrayList<Remind>();
		// Only the current month's reminds are loaded. sortReminds puts them in order so the scan
		// below meets the earliest one first.
		cmpReminds.addAll( BqRemindManager.getInstance().loadMonthReminds(now.get(Calendar.YEAR), now.get(Calendar.MONTH)));	
		cmpReminds.addAll( BqRemindManager.getInstance().loadMonthAllReminds(now.get(Calendar.YEAR), now.get(Calendar.MONTH)));
		BqRemindManager.sortReminds(now.get(Calendar.YEAR), cmpReminds);
		
		Remind recentRemind = null;
		Calendar recentCal = Calendar.getInstance();
		// Takes the first remind in time order that fires later today.
		for(Remind remind: cmpReminds){
			// After the break, recentCal still holds the chosen remind's trigger time, which the
			// time text below formats as HH:mm.
			recentCal.setTimeInMillis(BqRemindManager.getTriggerTime(remind));
			if(now.get(Calendar.YEAR) == recentCal.get(Calendar.YEAR) && 
					now.get(Calendar.MONTH) == recentCal.get(Calendar.MONTH) &&
					now.get(Calendar.DAY_OF_MONTH) == recentCal.get(Calendar.DAY_OF_MONTH)){
				// later then now
				if(now.getTimeInMillis() < recentCal.getTimeInMillis()){
					recentRemind = remind;
					break;
				}
			}
		}
		
		if(null == recentRemind){
			// With no remind due, the remind group is hidden and its texts are cleared, so values
			// from an earlier update are not left behind.
			views.setTextViewText(R.id.no_tip, context.getString(R.string.note_list_null_tip1));
			views.setViewVisibility(R.id.remind, View.GONE);
			views.setTextViewText(R.id.title,"");
			views.setTextViewText(R.id.sub_title,"");
			views.setTextViewText(R.id.time,"");
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			
			views.setTextViewText(R.id.no_tip, "");
			views.setViewVisibility(R.id.remind, View.VISIBLE);
			
			views.setTextViewText(R.id.title,recentRemind.title);
			// Empty content hides the subtitle instead of showing a blank line.
			if(TextUtils.isEmpty(recentRemind.content)){
				views.setViewVisibility(R.id.sub_title, View.GONE);
			}else{
				views.setViewVisibility(R.id.sub_title, View.VISIBLE);
				views.setTextViewText(R.id.sub_title,recentRemind.content);
			}
			views.setTextViewText(R.id.time,sdf.format(recentCal.getTime()));
		}
	}
}
