/*
 * Draws the weekday header as text on the canvas instead of using child views. The names are
 * loaded once from CalendarHelper. Colour and week start come from SettingsPrefs through
 * refreshColors. The wanted height is twice one text line.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.SettingsPrefs;

/**
 * The seven weekday names over a MonthView, one per column as MonthView lays them out, starting on
 * Sunday or on Monday as the week style says (258 Monday first, like fillCalendar).
 */
public class MonthWeekTitleView extends View {

    private Paint textPaint;
    private Paint linePaint;
    private boolean showBottomLine = true;
    private boolean mondayFirst;
    /**
     * Shown in index order, or shifted by one when Monday comes first, so index 0 then lands in
     * the last column.
     */
    private String[] names = new String[7];

    public MonthWeekTitleView(Context context) {
        super(context);
        initView();
    }

    public MonthWeekTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MonthWeekTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        for (int i = 0; i < 7; i++) {
            names[i] = CalendarHelper.getWeekName(i);
        }
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the column's middle.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_month_item_lunar_text));
        linePaint = new Paint();
        linePaint.setStrokeWidth(1.0f);
        // Called last because it sets the colour of both paints, which must exist by then.
        refreshColors();
    }

    /**
     * Takes the theme colour and the week style again, for a theme or week-start change.
     */
    public void refreshColors() {
        int color = SettingsPrefs.getThemeColor();
        textPaint.setColor(color);
        linePaint.setColor(color);
        mondayFirst = SettingsPrefs.getWeekShowStyle() == 258;
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void setShowBottomLine(boolean show) {
        showBottomLine = show;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // E.g. ascent -28 and descent 7 give 35 * 2 = 70 px.
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) * 2;
        // The width is whatever the parent allows. The height is 70 unless the spec is exact or
        // smaller.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same columns as MonthView: width / 7 each, the remainder split on both sides.
        int cellWidth = getWidth() / 7;
        // E.g. a width of 1000 gives cellWidth 142 and xOffset (1000 - 994) / 2 = 3.
        int xOffset = (getWidth() - cellWidth * 7) / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically: height 70, ascent -28 and descent 7 give (70 + 28 - 7) / 2
        // = 45.5.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
        for (int j = 0; j < 7; j++) {
            // Monday first maps column j to (j + 1) % 7, so column 6 shows names[0].
            String name = names[mondayFirst ? (j + 1) % 7 : j];
            canvas.drawText(name, xOffset + cellWidth * j + cellWidth / 2, baseline, textPaint);
        }
        if (showBottomLine) {
            // Drawn at height - 1 so the line stays inside the view's bounds.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
        }
    }
}
