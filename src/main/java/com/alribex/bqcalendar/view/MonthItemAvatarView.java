/*
 * Draws a round badge with a month number above a year on a Button whose own background is made
 * transparent. The constructors build the four paints. Each setter stores the date, recomputes the
 * ring width and text sizes from resources and then posts a redraw. onDraw paints a ring, a filled
 * disc inside it and the two centred lines of text. Until a setter runs, the text sizes are the
 * Paint defaults and the ring width is the initial 2 pixels.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.R;
import com.alribex.bquick.util.DensityUtil;

/**
 * @Package com.alribex.bqcalendar.view
 * @Description: 用作显示主界面上年月表头头像的视图
 *
 */
@RemoteViews.RemoteView
public class MonthItemAvatarView extends Button {

    private Paint monthPaint, yearPaint;
    private Paint headerBackgroundPaint, headerStrokePaint;

    /**
     * 月份年份及主界面头像边框宽度
     */
    private int year = 2014, month = 5, strokeWidth = 2;
    

    public MonthItemAvatarView(final Context context) {
        super(context);
        initPaints(context);
    }

    public MonthItemAvatarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MonthItemAvatarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public int getYear() {
        return year;
    }

    public void setYear(final int year) {
        this.year = year;
        updateTextSizes();
        postInvalidate();
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(final int month) {
        this.month = month;
        updateTextSizes();
        postInvalidate();
    }

    public void setDate(final int year, final int month) {
        this.year = year;
        this.month = month;
        updateTextSizes();
        postInvalidate();
    }

    /**
     * Sets the ring to 0.5dp and both text sizes from dimension resources. Only the setters call
     * it, so a view whose date is never set keeps its initial sizes.
     */
    private void updateTextSizes() {
        strokeWidth = DensityUtil.dpToPx(getContext(), 0.5F);
        monthPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_month_item_avatar_month_text));
        yearPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_month_item_avatar_year_text));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The radius fits the shorter side, so a 120 by 80 pixel view gets r = 40 and a disc
        // centred at (60, 40).
        int r = Math.min(getWidth(), getHeight()) / 2;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // 绘制月份年份及主界面头像
        canvas.drawCircle(centerX, centerY, r, headerStrokePaint);
        // The background disc is strokeWidth pixels smaller and is drawn over the full
        // stroke-coloured disc, which leaves a visible ring of that width.
        canvas.drawCircle(centerX, centerY, r - strokeWidth, headerBackgroundPaint);
        // Baselines are measured from the top. The month's baseline sits one month text size plus
        // 3dp down, and the year's sits one year text size plus 3dp below that. x is the centre
        // because both paints use centre alignment. The month is printed exactly as stored.
        float monthY = monthPaint.getTextSize() + DensityUtil.dpToPx(getContext(), 3.0F);
        canvas.drawText("" + month, centerX, monthY, monthPaint);
        canvas.drawText("" + year, centerX, monthY + yearPaint.getTextSize() + DensityUtil.dpToPx(getContext(), 3.0F), yearPaint);
    }

    private void initPaints(final Context context) {
        // A transparent colour removes the Button background so only the drawn circle
        // shows.
        setBackgroundColor(Color.TRANSPARENT);
        headerBackgroundPaint = new Paint();
        headerBackgroundPaint.setAntiAlias(true);
        headerBackgroundPaint.setColor(context.getResources().getColor(R.color.main_month_item_header_background_color));

        headerStrokePaint = new Paint();
        headerStrokePaint.setAntiAlias(true);
        headerStrokePaint.setColor(context.getResources().getColor(R.color.main_month_item_header_stroke_color));

        monthPaint = new Paint();
        monthPaint.setAntiAlias(true);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setColor(context.getResources().getColor(R.color.main_month_item_title_text_color));

        yearPaint = new Paint();
        yearPaint.setAntiAlias(true);
        yearPaint.setTextAlign(Paint.Align.CENTER);
        yearPaint.setColor(context.getResources().getColor(R.color.main_month_item_title_text_color));
    }

}
