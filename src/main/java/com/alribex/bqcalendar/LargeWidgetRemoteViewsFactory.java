/*
 * Supplies the day cells of the large calendar widget for the current month. onCreate allocates a
 * 6 by 7 DayItem grid, fills it through fillCalendar, indexes the month's reminds by date and
 * paints the selector and remind-dot bitmaps. onDataSetChanged repeats the fill, the color choice,
 * the painting and the indexing for the month current at that moment. getCount exposes weekCount
 * rows of seven cells, and getViewAt builds one cell from the grid, the date index and the
 * bitmaps, so onCreate must run before these calls.
 */
package com.alribex.bqcalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alribex.bqcalendar.fragment.CalendarFragment.Style;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.util.DensityUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

class LargeWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private SrlLargeAppwidgetService service;
    /**
     * Six weeks of seven days, allocated once in onCreate and refilled in place on each refresh;
     * only the first weekCount rows are shown.
     */
    private DayItem[][] dayItems;
    /**
     * This is the number of rows in use, as returned by fillCalendar; getCount multiplies it by
     * seven, so 5 weeks give 35 cells.
     */
    private int weekCount;
    private int textColor;
    private int selectedTextColor;
    /**
     * Read at construction, again in onCreate, and on each refresh. On a refresh, the final-card
     * style bound to the theme replaces it with the month's day color.
     */
    private int themeColor = SettingsPrefs.getThemeColor();
    private int todayColor;
    private int remindBackgroundColor;
    private int remindMiniBackgroundColor;
    /**
     * These four bitmaps are replaced, never edited, whenever the colors are applied; the previous
     * ones are recycled only after the fields hold the new ones.
     */
    private Bitmap selectorBitmap;
    private Bitmap selectorSelectedBitmap;
    private Bitmap remindDotBitmap;
    private Bitmap remindDotSelectedBitmap;
    /**
     * Passed back into loadTexts on each load along with the year and month.
     */
    private DayTexts calendarData;
    private int year;
    private int month;
    private HashMap<Integer, Remind> remindsByDate;

    /**
     * Takes the month current at construction; onCreate builds the grid for it, and
     * onDataSetChanged reads the clock again.
     */
    public LargeWidgetRemoteViewsFactory(SrlLargeAppwidgetService s) {
        this.service = s;
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
    }

    // Reminds are keyed by year * 10000 + month * 100 + day
    private void indexReminds(LinkedList<Remind> reminds) {
        // Clearing first drops the reminds of the previous month; a null list leaves the map
        // empty.
        this.remindsByDate.clear();
        if (reminds != null) {
            Calendar calendar = Calendar.getInstance();
            for (Remind remind : reminds) {
                calendar.setTime(new Date(BqRemindManager
                        .getTriggerTime(remind)));
                // Calendar.MONTH is zero-based, so a remind on the 7th day of the third month of
                // year Y gets the key Y*10000 + 207. With one key per day, a later remind on the
                // same day replaces an earlier one.
                this.remindsByDate.put(Integer.valueOf((((calendar
                        .get(Calendar.YEAR) * 10000) + (calendar
                        .get(Calendar.MONTH) * 100)) + calendar
                        .get(Calendar.DAY_OF_MONTH))),
                        remind);
            }
        }
    }

    /**
     * Draws two 38dp circles in the theme color: an outline for current-month days and a filled
     * disc for the selected day. The radius is half the size less one pixel, so the 2px stroke
     * ends at the edge; at 76px the center is 38 and the radius 37.
     */
    private void createSelectorBitmaps() {
        Bitmap oldSelectorBitmap = this.selectorBitmap;
        Bitmap oldSelectorSelectedBitmap = this.selectorSelectedBitmap;
        int size = DensityUtil.dpToPx(this.service, 38.0f);
        this.selectorBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.selectorSelectedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(this.themeColor);
        Canvas canvas = new Canvas(this.selectorBitmap);
        canvas.drawCircle(size / 2, size / 2, (size / 2) - 1,
                paint);
        paint.setStyle(Paint.Style.FILL);
        new Canvas(this.selectorSelectedBitmap).drawCircle(size / 2,
                size / 2, (size / 2) - 1, paint);
        if (!(oldSelectorBitmap == null || oldSelectorBitmap.isRecycled())) {
            SrlApplication.recycleBitmap(oldSelectorBitmap);
        }
        if (!(oldSelectorSelectedBitmap == null || oldSelectorSelectedBitmap.isRecycled())) {
            SrlApplication.recycleBitmap(oldSelectorSelectedBitmap);
        }
    }

    /**
     * Draws two 8dp dots as rings: a full disc in the remind background color, covered by a disc
     * 1dp smaller. The smaller disc is in the mini background color for the normal dot and in the
     * theme color for the selected dot. At 16px with a 2px stroke the radius is 8 and the inner
     * disc 6.
     */
    private void createRemindDotBitmaps() {
        Bitmap oldRemindDotBitmap = this.remindDotBitmap;
        Bitmap oldRemindDotSelectedBitmap = this.remindDotSelectedBitmap;
        int size = DensityUtil.dpToPx(this.service, 8.0f);
        int stroke = DensityUtil.dpToPx(this.service, 1.0f);
        int radius = size / 2;
        this.remindDotBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.remindDotSelectedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.remindBackgroundColor);
        Canvas canvas = new Canvas(this.remindDotBitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(this.remindMiniBackgroundColor);
        canvas.drawCircle(radius, radius, radius - stroke, paint);
        Canvas selectedCanvas = new Canvas(this.remindDotSelectedBitmap);
        paint.setColor(this.remindBackgroundColor);
        selectedCanvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(this.themeColor);
        selectedCanvas.drawCircle(radius, radius, radius - stroke, paint);
        if (!(oldRemindDotBitmap == null || oldRemindDotBitmap.isRecycled())) {
            SrlApplication.recycleBitmap(oldRemindDotBitmap);
        }
        if (!(oldRemindDotSelectedBitmap == null || oldRemindDotSelectedBitmap
                .isRecycled())) {
            SrlApplication.recycleBitmap(oldRemindDotSelectedBitmap);
        }
    }

    public void onCreate() {
        // All 42 cells are created here once, so later fills never meet a null cell.
        this.dayItems = new DayItem[6][7];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                this.dayItems[i][j] = new DayItem();
            }
        }
        this.calendarData = CalendarUtil.loadTexts(this.year, this.month, this.calendarData);
        this.weekCount = SrlApplication.fillCalendar(this.year, this.month, this.dayItems,
                this.calendarData, CalendarUtil.getSelectedYear(),
                CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
        this.remindsByDate = new HashMap<Integer, Remind>();
        // Both loaders' results are merged before indexing; entries from the second list come
        // later, so they take a day key that both lists share.
        LinkedList<Remind> monthReminds = new LinkedList<Remind>();
        monthReminds.addAll(BqRemindManager.getInstance().loadMonthReminds(
                this.year, this.month));
        monthReminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(
                this.year, this.month));
        indexReminds(monthReminds);
        // The colors must be set before the two bitmap builders run, since those paint with
        // themeColor and the remind colors.
        this.themeColor = SettingsPrefs.getThemeColor();
        this.textColor = this.service.getResources().getColor(
                R.color.main_month_item_text_color);
        this.selectedTextColor = this.service.getResources().getColor(
                R.color.main_month_item_text_selected_color);
        this.todayColor = SettingsPrefs.getThemeColor();
        this.remindBackgroundColor = this.service.getResources().getColor(
                R.color.main_month_item_remind_background_color);
        this.remindMiniBackgroundColor = this.service.getResources().getColor(
                R.color.main_month_item_remind_mini_background_color);
        createSelectorBitmaps();
        createRemindDotBitmaps();
    }

    /**
     * Reads the clock again, so the widget moves on when the month changes. The text colors and
     * remind colors are not read here and keep their onCreate values.
     */
    public void onDataSetChanged() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        Style style = SettingsPrefs.getCalendarMonthStyle();
        boolean bindToFinalCard = SettingsPrefs.isBindThemeColorToFindCard();
        // The month's day color is used only when the final-card style is active and the binding
        // setting is on. Otherwise the plain theme color is used, and todayColor follows either
        // choice.
        if (style == Style.FINAL_CARD && bindToFinalCard) {
            this.themeColor = SettingsPrefs.getDayColor(this.year, this.month);
        } else {
            this.themeColor = SettingsPrefs.getThemeColor();
        }
        this.todayColor = this.themeColor;
        createSelectorBitmaps();
        createRemindDotBitmaps();
        this.calendarData = CalendarUtil.loadTexts(this.year, this.month, this.calendarData);
        this.weekCount = SrlApplication.fillCalendar(this.year, this.month, this.dayItems,
                this.calendarData, CalendarUtil.getSelectedYear(),
                CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
        LinkedList<Remind> monthReminds = new LinkedList<Remind>();
        monthReminds.addAll(BqRemindManager.getInstance().loadMonthReminds(
                this.year, this.month));
        monthReminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(
                this.year, this.month));
        indexReminds(monthReminds);
    }

    public void onDestroy() {
    }

    public int getCount() {
        return this.weekCount * 7;
    }

    public RemoteViews getViewAt(int position) {
        // Positions run row by row: position 16 is week 2, weekday index 2.
        int weekIndex = position / 7;
        int weekItemIndex = position % 7;
        // This marks today's cell; it changes the color only in the last branch below.
        boolean current = this.dayItems[weekIndex][weekItemIndex].today;
        // The key is built from the cell's date in the same year*10000 + month*100 + day form as
        // indexReminds.
        Remind remind = this.remindsByDate
                .get(Integer
                        .valueOf(this.dayItems[weekIndex][weekItemIndex].year * 10000 + this.dayItems[weekIndex][weekItemIndex].month * 100 + this.dayItems[weekIndex][weekItemIndex].day));
        RemoteViews remoteViews = new RemoteViews(this.service.getPackageName(),
                R.layout.view_large_appwidget_day_item);
        // Shown cells get the day, the extra text and a click fill-in intent with the cell's year,
        // month and day. Hidden cells hide the background and carry zeros instead of a date.
        if (this.dayItems[weekIndex][weekItemIndex].shown) {
            Intent itemIntent;
            // INVISIBLE keeps the cell's space.
            remoteViews.setViewVisibility(R.id.bg, View.VISIBLE);
            remoteViews.setTextViewText(R.id.day,
                    String.valueOf(this.dayItems[weekIndex][weekItemIndex].day));
            remoteViews.setTextViewText(R.id.lunar,
                    this.dayItems[weekIndex][weekItemIndex].extraText);
            itemIntent = new Intent();
            itemIntent.putExtra("Year",
                    this.dayItems[weekIndex][weekItemIndex].year);
            itemIntent.putExtra("Month",
                    this.dayItems[weekIndex][weekItemIndex].month);
            itemIntent.putExtra("Day",
                    this.dayItems[weekIndex][weekItemIndex].day);
            remoteViews.setOnClickFillInIntent(R.id.container, itemIntent);
            // Each cell takes one look, checked in this order: selected, then in the current
            // month, then any other day. Each branch sets the selector, both text colors and the
            // dot.
            if (this.dayItems[weekIndex][weekItemIndex].selected) {
                remoteViews.setImageViewBitmap(R.id.selector,
                        this.selectorSelectedBitmap);
                remoteViews.setTextColor(R.id.day, this.selectedTextColor);
                remoteViews.setTextColor(R.id.lunar, this.selectedTextColor);
                if (remind == null) {
                    remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.reminds,
                            this.remindDotSelectedBitmap);
                }
            } else if (this.dayItems[weekIndex][weekItemIndex].inCurrentMonth) {
                // Current-month days use the outline selector and theme-colored text, and their
                // dot is the same selected-dot bitmap that the selected cell uses.
                remoteViews.setImageViewBitmap(R.id.selector, this.selectorBitmap);
                remoteViews.setTextColor(R.id.day, this.themeColor);
                remoteViews.setTextColor(R.id.lunar, this.themeColor);
                if (remind == null) {
                    remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.reminds,
                            this.remindDotSelectedBitmap);
                }
            } else {
                // Days outside the current month get no selector and the plain text color. The
                // color becomes todayColor only for today on a workday, and these days use the
                // normal remind dot.
                remoteViews.setImageViewBitmap(R.id.selector, null);
                int color = this.textColor;
                if (current && this.dayItems[weekIndex][weekItemIndex].workday) {
                    color = this.todayColor;
                }
                remoteViews.setTextColor(R.id.day, color);
                remoteViews.setTextColor(R.id.lunar, color);
                if (remind == null) {
                    remoteViews.setViewVisibility(R.id.reminds, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.reminds, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.reminds,
                            this.remindDotBitmap);
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.bg, View.INVISIBLE);
            // Every cell sets a fill-in intent, so hidden cells get one with zeros in place of a
            // date.
            Intent emptyIntent = new Intent();
            emptyIntent.putExtra("Year", 0);
            emptyIntent.putExtra("Month", 0);
            emptyIntent.putExtra("Day", 0);
            remoteViews.setOnClickFillInIntent(R.id.container, emptyIntent);
        }
        return remoteViews;
    }

    public RemoteViews getLoadingView() {
        return new RemoteViews(this.service.getPackageName(),
                R.layout.view_large_appwidget_loading);
    }

    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }
}
