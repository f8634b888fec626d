/*
 * Keeps the large month widget up to date. Broadcasts about day clicks, month changes and reminder
 * changes become messages to a LargeWidgetHandler: what 101 from requestUpdate and what 102 from
 * requestRebuild, each carrying the widget id and context. onUpdate asks for a rebuild of every
 * widget id. bindWidgetHeader and bindItemsAdapter fill RemoteViews with the title, background,
 * week labels, list adapter and click templates from the year and month fields. ensureWorker must
 * run before any request, which is why onReceive and onUpdate call it first.
 */
package com.alribex.bqcalendar;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.DayRemindsActivity;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Draws the large month widget. year and month give the shown month, with month 1-based, and
 * broadcasts become messages on one worker thread shared by all instances.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SrlLargeAppwidgetReceiver extends AppWidgetProvider {
    /**
     * Cleared by onDisabled and recreated on demand by ensureWorker.
     */
    private static HandlerThread workerThread;
    /**
     * Belongs to each receiver instance; every new receiver builds its own handler on the shared
     * looper.
     */
    private LargeWidgetHandler workerHandler;

    int year;
    int month;

    public SrlLargeAppwidgetReceiver() {
        // Both fields are still 0 in the constructor, so this branch always runs and picks the
        // current month. Calendar.MONTH is 0-based, hence the +1: March gives 3.
        if (year == 0 && month == 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
        }
    }

    /**
     * URLs whose header image load has been started. bindBackground checks and adds to it while
     * locking the list itself, so a listed URL is not requested again.
     */
    final static List<String> pendingUrls = new LinkedList<String>();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Runs when the first large widget is placed and starts SrlAppwidgetService.
        SrlAppwidgetService.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // The last large widget is gone. Quitting the worker drops any messages still queued.
        if (workerThread != null) workerThread.quit();
        workerThread = null;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs before super.onReceive, which dispatches to onUpdate and the other callbacks, so
        // the handler already exists for them.
        ensureWorker();

        super.onReceive(context, intent);

        // A missing id yields INVALID_APPWIDGET_ID, which is still passed on in update requests.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Tapping the day that is already selected opens its reminders, while tapping another day
        // selects it and redraws. Year 0 or day 0 means the extras were missing, so the click is
        // ignored; month is not checked.
        if ("SrlLargeAppwidgetReceiver.DayClickAction".equals(intent.getAction())) {
            int year = intent.getIntExtra("Year", 0);
            int month = intent.getIntExtra("Month", 0);
            int day = intent.getIntExtra("Day", 0);

            if (year != 0 && day != 0) {
                if(CalendarUtil.getSelectedYear()==year && CalendarUtil.getSelectedMonth()==month && CalendarUtil.getSelectedDay()==day){
                    openDayReminds(context, year, month, day);
                }else{
                    CalendarUtil.setSelected(year,month,day);
                    requestUpdate(context, appWidgetId);
                }
            }
        }

        if ("SrlAppwidgetReceiver.UpdateSelectedDay".equals(intent.getAction())) {
            int year = intent.getIntExtra("Year", 0);
            int day = intent.getIntExtra("Day", 0);

            // Only year and day are checked here; no month is read.
            if (year != 0 && day != 0) {
                requestUpdate(context, appWidgetId);
            }
        }

        if ("com.alribex.bqcalendar.ACTION_UPDATE_LARGE_APPWIDGET".equals(intent.getAction())) {

            // Force redraws unconditionally. Otherwise only Year and Month extras equal to
            // this.year and this.month, with month 1-based, trigger a redraw.
            if (intent.getBooleanExtra("Force", false)) {
                // 强制更新
                requestUpdate(context, appWidgetId);
            } else {
                // 更新月历
                int year = intent.getIntExtra("Year", 0);
                int month = intent.getIntExtra("Month", 0);

                if (year == this.year && month == this.month) {
                    requestUpdate(context, appWidgetId);
                }
            }
        }

        String action = intent.getAction();
        // A change from any of these four reminder actions redraws the widget.
        if("BqRemindManager.APPEND_NOTE_BROADCAST".equals(action) ||
                "BqRemindManager.DELETED_NOTE_BROADCAST".equals(action) ||
                "com.alribex.remind.RemindReceiver".equals(action)||
                "com.alribex.bqcalendar.UPDATE_REMIND".equals(action)) {
            requestUpdate(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ensureWorker();

        // Each id gets a rebuild request (102) rather than an update (101).
        for (int appWidgetId : appWidgetIds) {
            requestRebuild(context, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void requestUpdate(Context context, int appWidgetId) {
        Message message = workerHandler.obtainMessage(101);
        message.arg1 = appWidgetId;
        message.obj = context;
        // The context travels in message.obj and is used on the worker thread, not the main
        // thread.
        workerHandler.sendMessage(message);
    }

    private void requestRebuild(Context context, int appWidgetId) {
        Message message = workerHandler.obtainMessage(102);
        message.arg1 = appWidgetId;
        message.obj = context;
        workerHandler.sendMessage(message);
    }

    /**
     * Starts the shared worker on first use. getLooper blocks until the thread's looper is
     * ready.
     */
    private void ensureWorker() {
        if (workerThread == null) {
            workerThread = new HandlerThread(getClass().getName());
            workerThread.start();
        }

        if (workerHandler == null) {
            workerHandler = new LargeWidgetHandler(this, workerThread.getLooper());
        }
    }

    void bindWidgetHeader(Context context, RemoteViews views) {
        // Title shows the month number and subtitle the year.
        views.setTextViewText(R.id.title, String.valueOf(month));
        views.setTextViewText(R.id.sub_title, String.valueOf(year));

        Intent settingIntent = new Intent(context, SrlHandlerActivity.class);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingIntent.putExtra("Type", 1);
        settingIntent.putExtra("Year", year);
        settingIntent.putExtra("Month", month);
        // Request code 101 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent, so
        // its extras are replaced by the latest call.
        PendingIntent helpIntent =
                PendingIntent.getActivity(context, 101, settingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.help, helpIntent);

        bindBackground(views);

        bindWeekLabels(context, views);
    }

    /**
     * A header URL that is not file, http or https gets a solid color and no image. For such URLs
     * a cached bitmap is shown over a transparent background; without one, a load starts once per
     * URL and the background is left as it was.
     */
    private void bindBackground(RemoteViews views) {

        String url = CalendarHelper.getCardHeaderBackgroundUrl(year, month);

        Uri uri = Uri.parse(url);

        boolean bindToFinalCard = false;

        if (!"file".equals(uri.getScheme()) && !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            int themeColor = SettingsPrefs.getThemeColor();
            CalendarFragment.Style calendarMonthStyle = SettingsPrefs.getCalendarMonthStyle();

            bindToFinalCard = SettingsPrefs.isBindThemeColorToFindCard();
            // With the FINAL_CARD style and the binding enabled, the day color is used, fetched
            // with month - 1 as bindItemsAdapter also sends it; otherwise the theme color is used.
            views.setInt(R.id.bg, "setBackgroundColor", calendarMonthStyle == CalendarFragment.Style.FINAL_CARD && bindToFinalCard ?
                    SettingsPrefs.getDayColor(year, month - 1) :
                    themeColor);
            views.setImageViewBitmap(R.id.bg, null);
        } else {

            Bitmap bitmap = SrlApplication.getCachedBitmap(year, month);
            if (bitmap == null) {
                // 尝试获取图片
                boolean hasPending;
                // The check and the add happen under one lock, so two threads cannot both start a
                // load for the same URL.
                synchronized (pendingUrls) {
                    hasPending = pendingUrls.contains(url);
                    if (!hasPending) {
                        pendingUrls.add(url);
                    }
                }
                if (!hasPending) {
                    SrlApplication.getInstance().getImageCacheManager().loadImage(url, new HeaderImageLoadCallback(this));
                }
            } else {
                views.setInt(R.id.bg, "setBackgroundColor", Color.TRANSPARENT);
                views.setImageViewBitmap(R.id.bg, bitmap);
            }
        }
    }

    /**
     * Style 258 starts the row with week1_short, ends it with week0_short and highlights the last
     * two cells. Every other value keeps week0_short first and highlights the first and last
     * cells.
     */
    private void bindWeekLabels(Context context, RemoteViews views) {
        int themeColor = SettingsPrefs.getThemeColor();
        int defaultColor = SrlApplication.getInstance().getResources().getColor(R.color.main_month_item_week_text_color);

        CalendarFragment.Style calendarMonthStyle = SettingsPrefs.getCalendarMonthStyle();
        boolean bindToFinalCard = SettingsPrefs.isBindThemeColorToFindCard();

        // Same color choice as bindBackground: the day color under a bound FINAL_CARD style,
        // otherwise the theme color.
        int weekHighColor = calendarMonthStyle == CalendarFragment.Style.FINAL_CARD && bindToFinalCard ?
                SettingsPrefs.getDayColor(year, month - 1) : themeColor;

        int weekNormalColor = defaultColor;

        int weekShowStyle = SettingsPrefs.getWeekShowStyle();
        switch (weekShowStyle) {
            default:
                views.setTextColor(R.id.week0, weekHighColor);
                views.setTextColor(R.id.week1, weekNormalColor);
                views.setTextColor(R.id.week2, weekNormalColor);
                views.setTextColor(R.id.week3, weekNormalColor);
                views.setTextColor(R.id.week4, weekNormalColor);
                views.setTextColor(R.id.week5, weekNormalColor);
                views.setTextColor(R.id.week6, weekHighColor);

                views.setTextViewText(R.id.week0, context.getString(R.string.week0_short));
                views.setTextViewText(R.id.week1, context.getString(R.string.week1_short));
                views.setTextViewText(R.id.week2, context.getString(R.string.week2_short));
                views.setTextViewText(R.id.week3, context.getString(R.string.week3_short));
                views.setTextViewText(R.id.week4, context.getString(R.string.week4_short));
                views.setTextViewText(R.id.week5, context.getString(R.string.week5_short));
                views.setTextViewText(R.id.week6, context.getString(R.string.week6_short));
                break;
            case 258:
                views.setTextColor(R.id.week0, weekNormalColor);
                views.setTextColor(R.id.week1, weekNormalColor);
                views.setTextColor(R.id.week2, weekNormalColor);
                views.setTextColor(R.id.week3, weekNormalColor);
                views.setTextColor(R.id.week4, weekNormalColor);
                views.setTextColor(R.id.week5, weekHighColor);
                views.setTextColor(R.id.week6, weekHighColor);

                views.setTextViewText(R.id.week0, context.getString(R.string.week1_short));
                views.setTextViewText(R.id.week1, context.getString(R.string.week2_short));
                views.setTextViewText(R.id.week2, context.getString(R.string.week3_short));
                views.setTextViewText(R.id.week3, context.getString(R.string.week4_short));
                views.setTextViewText(R.id.week4, context.getString(R.string.week5_short));
                views.setTextViewText(R.id.week5, context.getString(R.string.week6_short));
                views.setTextViewText(R.id.week6, context.getString(R.string.week0_short));
                break;
        }
    }


    final void bindItemsAdapter(Context context, int appWidgetId, RemoteViews views) {
        Intent serviceIntent = new Intent(context, SrlLargeAppwidgetService.class);
        serviceIntent.putExtra("Year", year);
        // The list service receives the month 0-based while this receiver keeps it 1-based.
        serviceIntent.putExtra("Month", month - 1);

        views.setRemoteAdapter(R.id.items, serviceIntent);

        Intent clickIntent = new Intent("SrlLargeAppwidgetReceiver.DayClickAction");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id serves as the request code, so each widget keeps its own click template
        // rather than sharing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.items, pendingIntent);
    }


    private void openDayReminds(Context context, int year, int month, int day){
        Intent newIntent = new Intent(context, DayRemindsActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context, not from
        // an activity. The extras use lowercase keys, unlike the capitalized keys of the
        // broadcasts.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("year",year);
        newIntent.putExtra("month",month);
        newIntent.putExtra("day",day);
        context.startActivity(newIntent);
    }
}
