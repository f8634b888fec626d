/*
 * App widget provider for a month widget: a header with the month number and weekday titles, plus
 * a collection view backed by SrlMiddleAppwidgetService. A tapped day cell broadcasts
 * DayClickAction. The first tap on a day selects it and redraws; tapping the already selected day
 * opens that day's reminds. Selection updates, forced or same-month update requests, and remind
 * broadcasts rebuild the views. The year and month fields hold the month current when the instance
 * was built and drive the header colours and the service intent extras.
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

import com.alribex.bqcalendar.fragment.CalendarFragment.Style;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.DayRemindsActivity;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SrlMiddleAppwidgetReceiver extends AppWidgetProvider {
	/**
	 * month is 1-based (1 to 12). Places that need a Calendar-style month subtract one.
	 */
	private int year;
	private int month;

	public SrlMiddleAppwidgetReceiver() {
		// In a new instance both fields are still zero at this point, so this branch always runs.
		if (year == 0 && month == 0) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
		}
	}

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
		super.onReceive(context, intent);
		// A broadcast without a widget id gives INVALID_APPWIDGET_ID, which refreshWidgets treats
		// as "refresh every instance".
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		if ("SrlMiddleAppwidgetReceiver.DayClickAction".equals(intent.getAction())) {
			int year = intent.getIntExtra("Year", 0);
			int month = intent.getIntExtra("Month", 0);
			int day = intent.getIntExtra("Day", 0);
			// A zero year or day means the extra was absent, so the click is ignored. Month is not
			// checked.
			if (year != 0 && day != 0) {
				// Tapping the selected day opens its reminds. Tapping any other day only moves the
				// selection and redraws, so a new day takes two taps to reach its reminds.
				if (CalendarUtil.getSelectedYear() == year && CalendarUtil.getSelectedMonth() == month && CalendarUtil.getSelectedDay() == day) {
					openDayReminds(context, year, month, day);
				} else {
					CalendarUtil.setSelected(year, month, day);
					refreshWidgets(context, widgetId);
				}
			}
		}

		// Only year and day are checked; month plays no part in the test or the refresh.
		if ("SrlAppwidgetReceiver.UpdateSelectedDay".equals(intent.getAction())) {
			int year = intent.getIntExtra("Year", 0);
			int day = intent.getIntExtra("Day", 0);
			if (year != 0 && day != 0) {
				refreshWidgets(context, widgetId);
			}
		}

		if ("com.alribex.bqcalendar.ACTION_UPDATE_LARGE_APPWIDGET".equals(intent.getAction())) {
			// Without Force, the refresh happens only when the requested Year and Month equal this
			// instance's fields, which hold the month current when the receiver object was built.
			boolean isForce = intent.getBooleanExtra("Force", false);
			if (isForce) {
				refreshWidgets(context, widgetId);
			} else {
				int year = intent.getIntExtra("Year", 0);
				int month = intent.getIntExtra("Month", 0);
				if (year == this.year && month == this.month) {
					refreshWidgets(context, widgetId);
				}
			}
		}

		String action = intent.getAction();
		if (
			"BqRemindManager.APPEND_NOTE_BROADCAST".equals(action) ||
			"BqRemindManager.DELETED_NOTE_BROADCAST".equals(action) ||
			"com.alribex.remind.RemindReceiver".equals(action) ||
			"com.alribex.bqcalendar.UPDATE_REMIND".equals(action)) {
			refreshWidgets(context, widgetId);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id is redrawn on its own, and the redraw also makes its list reload its data.
		for (int widgetId : appWidgetIds) {
			refreshWidget(context, widgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void refreshWidgets(Context context, int widgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// With no specific id, one set of views is built and applied to every instance of this
		// provider. Its click template then carries the invalid id as both extra and request code.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, SrlMiddleAppwidgetReceiver.class));
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_middle_appwidget);
			bindHeader(context, remoteView);
			bindList(context, widgetId, remoteView);
			// The data-changed call makes each list re-query its factory; updateAppWidget then
			// replaces the header and the click wiring.
			appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.items);
			appWidgetManager.updateAppWidget(ids, remoteView);
		} else {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_middle_appwidget);
			bindHeader(context, remoteView);
			bindList(context, widgetId, remoteView);
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.items);
			appWidgetManager.updateAppWidget(widgetId, remoteView);
		}
	}

	/**
	 * Same steps as the single-id branch of refreshWidgets.
	 */
	private void refreshWidget(Context context, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_middle_appwidget);
		bindHeader(context, remoteView);
		bindList(context, appWidgetId, remoteView);
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.items);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	}

	private void bindHeader(Context context, RemoteViews contentView) {
		Style style = SettingsPrefs.getCalendarMonthStyle();
		boolean bindToFinalCard = SettingsPrefs.isBindThemeColorToFindCard();
		// With the final-card style and theme binding both on, the title uses the colour stored
		// for this month, passed as month - 1; otherwise it uses the theme colour.
		int textColor = style == Style.FINAL_CARD && bindToFinalCard ? SettingsPrefs.getDayColor(year, month - 1) : SettingsPrefs.getThemeColor();
		// The AND keeps the RGB but lowers an opaque colour's alpha to 0x30, so the month number
		// is drawn faint.
		contentView.setTextColor(R.id.title, textColor & 0x30ffffff);
		contentView.setTextViewText(R.id.title, String.valueOf(month));

		bindWeekTitles(context, contentView);
	}

	private void bindWeekTitles(Context context, RemoteViews contentView) {
		int weekColor = SettingsPrefs.getThemeColor();
		// normalColor is a fixed resource colour; weekColor goes to the columns labelled
		// week0_short and week6_short.
		int normalColor = SrlApplication.getInstance().getResources().getColor(R.color.main_month_item_week_text_color);
		Style style = SettingsPrefs.getCalendarMonthStyle();
		boolean bindToFinalCard = SettingsPrefs.isBindThemeColorToFindCard();
		if (style == Style.FINAL_CARD && bindToFinalCard) weekColor = SettingsPrefs.getDayColor(year, month - 1);
		// Value 258 shifts the labels so the row runs from week1_short to week0_short. Any other
		// value runs from week0_short to week6_short. In both layouts the week0 and week6 labels
		// get weekColor.
		switch (SettingsPrefs.getWeekShowStyle()) {
			// week starts on Monday
			case 258:
				contentView.setTextColor(R.id.week0, normalColor);
				contentView.setTextColor(R.id.week1, normalColor);
				contentView.setTextColor(R.id.week2, normalColor);
				contentView.setTextColor(R.id.week3, normalColor);
				contentView.setTextColor(R.id.week4, normalColor);
				contentView.setTextColor(R.id.week5, weekColor);
				contentView.setTextColor(R.id.week6, weekColor);
				contentView.setTextViewText(R.id.week0, context.getString(R.string.week1_short));
				contentView.setTextViewText(R.id.week1, context.getString(R.string.week2_short));
				contentView.setTextViewText(R.id.week2, context.getString(R.string.week3_short));
				contentView.setTextViewText(R.id.week3, context.getString(R.string.week4_short));
				contentView.setTextViewText(R.id.week4, context.getString(R.string.week5_short));
				contentView.setTextViewText(R.id.week5, context.getString(R.string.week6_short));
				contentView.setTextViewText(R.id.week6, context.getString(R.string.week0_short));
				break;
			default:
				contentView.setTextColor(R.id.week0, weekColor);
				contentView.setTextColor(R.id.week1, normalColor);
				contentView.setTextColor(R.id.week2, normalColor);
				contentView.setTextColor(R.id.week3, normalColor);
				contentView.setTextColor(R.id.week4, normalColor);
				contentView.setTextColor(R.id.week5, normalColor);
				contentView.setTextColor(R.id.week6, weekColor);
				contentView.setTextViewText(R.id.week0, context.getString(R.string.week0_short));
				contentView.setTextViewText(R.id.week1, context.getString(R.string.week1_short));
				contentView.setTextViewText(R.id.week2, context.getString(R.string.week2_short));
				contentView.setTextViewText(R.id.week3, context.getString(R.string.week3_short));
				contentView.setTextViewText(R.id.week4, context.getString(R.string.week4_short));
				contentView.setTextViewText(R.id.week5, context.getString(R.string.week5_short));
				contentView.setTextViewText(R.id.week6, context.getString(R.string.week6_short));
				break;
		}

	}

	private void bindList(Context context, int appWidgetId, RemoteViews contentView) {
		// The service intent carries Year and a 0-based Month.
		Intent remoteIntent = new Intent(context, SrlMiddleAppwidgetService.class);
		remoteIntent.putExtra("Year", year);
		remoteIntent.putExtra("Month", month - 1);
		contentView.setRemoteAdapter(R.id.items, remoteIntent);

		// The list items' fill-in intents are merged into this template on click, so the Year,
		// Month and Day extras read in onReceive have to come from those fill-ins.
		Intent clickIntent = new Intent("SrlMiddleAppwidgetReceiver.DayClickAction");
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as the request code gives each instance its own pending intent, so
		// FLAG_UPDATE_CURRENT does not overwrite another instance's id extra.
		PendingIntent listClickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setPendingIntentTemplate(R.id.items, listClickPendingIntent);
	}

	private void openDayReminds(Context context, int year, int month, int day) {
		Intent intent = new Intent(context, DayRemindsActivity.class);
		// NEW_TASK is required because the context here is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		context.startActivity(intent);
	}
}
