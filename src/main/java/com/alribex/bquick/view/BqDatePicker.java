/*
 * Combines two wheel views into a year.month picker: the year wheel sits on the left and the month
 * wheel on the right, each at half the measured width. A dot is drawn between them, and a frame
 * holding only a background is laid over both. getDate joins the two selected values with a dot,
 * and setDate splits such a string and scrolls each wheel to its part.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alribex.bquick.DrawableIds;
import com.alribex.bquick.util.DensityUtil;

/**
 * 日期拾取控件
 */

public class BqDatePicker extends RelativeLayout {

    private DatePickerScrollView yearWheel, monthWheel;
    /**
     * Paint for the separator dot that setTextColor recolors.
     */
    Paint textPaint;
    float textBaseline;

    public BqDatePicker(Context context) {
        super(context);
        initViews(context);
    }

    public BqDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BqDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        if (textPaint != null) {
            textPaint.setColor(color);
        }

        if (yearWheel != null) {
            yearWheel.postInvalidate();
        }
        if (monthWheel != null) {
            monthWheel.postInvalidate();
        }
        postInvalidate();
    }

    /**
     * Builds count consecutive labels starting at start, so (2000, 3) gives 2000, 2001, 2002;
     * count 0 gives an empty list, and a negative count throws NegativeArraySizeException.
     */
    public void setYearRange(int start, int count) {
        String[] years = new String[count];
        for (int i = 0; i < count; i++) {
            years[i] = String.valueOf(start + i);
        }

        yearWheel.setItems(years);
    }

    // xxxx.xx
    public String getDate() {
        // Example: selected values 1903 and 04 give 1903.04.
        return String.format("%s.%s", yearWheel.getSelectedValue(), monthWheel.getSelectedValue());
    }

    // xxxx.xx
    public void setDate(String date) {
        // Null, a string with no dot, or one with two dots such as 2020.05.01 leaves both wheels
        // as they are; the dot is escaped because split takes a regular expression.
        if (date != null) {
            String[] datePieces = date.split("\\.");
            if (datePieces.length == 2) {
                yearWheel.scrollToValue(datePieces[0]);
                monthWheel.scrollToValue(datePieces[1]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first pass yields the parent's width; 721 gives 360 per wheel, because integer
        // division drops the odd pixel.
        int w = getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) yearWheel.getLayoutParams();
        lp.width = w;
        yearWheel.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) monthWheel.getLayoutParams();
        lp.width = w;
        monthWheel.setLayoutParams(lp);
        // Measures the wheels again at their new width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Align.CENTER centers the dot horizontally, and the baseline sits textBaseline / 3.5
        // below the middle, which is 8 px for a 28 px text height.
        canvas.drawText(".", getWidth() / 2,
                getHeight() / 2 + textBaseline / 3.5f, textPaint);
    }

    private void initViews(Context context) {
        setWillNotDraw(false);
        // One 60 dp height serves as this view's minimum height and as the height of both wheels
        // and the mask, so all three line up.
        int wh = DensityUtil.dpToPx(context, 60);
        setMinimumHeight(wh);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 21));
        textPaint.setColor(0xffff4444);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textBaseline = (float) Math.ceil(fontMetrics.descent
                - fontMetrics.ascent);

        RelativeLayout.LayoutParams yearParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, wh);
        yearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        yearWheel = new DatePickerScrollView(this, context);
        // These years stay until setYearRange replaces them; the months are fixed two-digit
        // labels.
        yearWheel.setItems(new String[]{"1900", "1901", "1902",
                "1903", "1904", "1905"});
        yearWheel.setLayoutParams(yearParams);
        addView(yearWheel);

        RelativeLayout.LayoutParams monthParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, wh);
        monthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        monthWheel = new DatePickerScrollView(this, context);
        monthWheel.setItems(new String[]{"01", "02", "03",
                "04", "05", "06", "07", "08", "09", "10", "11", "12"});
        monthWheel.setLayoutParams(monthParams);
        addView(monthWheel);

        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, wh);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(maskParams);
        // Added last, the frame is drawn above both wheels; it is not made clickable, so touches
        // fall through to the wheels.
        frameLayout.setBackgroundResource(DrawableIds.ic_time_mask);
        addView(frameLayout);
    }
}
