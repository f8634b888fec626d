/*
 * A RelativeLayout holding two TimePickerColumn wheels, hours on the left and minutes on the
 * right, each half the layout's width. A FrameLayout mask covers the full width on top of both,
 * and a colon is painted at the centre in onDraw. Every constructor runs initViews, which builds
 * the children and the paint and baseline that onDraw uses; onMeasure then resizes the wheels.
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
 * 时间拾取控件: the time twin of BqDatePicker, an hour wheel ("00".."23") and a minute wheel
 * ("00".."59") with a ":" drawn between them.
 */
public class BqTimePicker extends RelativeLayout {

    private TimePickerColumn hourWheel, minuteWheel;
    Paint textPaint;
    /**
     * The height of a text line (descent minus ascent, rounded up), not a y coordinate; onDraw
     * uses a fraction of it to push the colon below the vertical centre.
     */
    float textBaseline;

    public BqTimePicker(Context context) {
        super(context);
        initViews(context);
    }

    public BqTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BqTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getWidth is the width from the previous layout pass, so each wheel gets half of it;
        // setLayoutParams then requests a new layout with those widths.
        int w = getWidth() / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hourWheel.getLayoutParams();
        lp.width = w;
        hourWheel.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) minuteWheel.getLayoutParams();
        lp.width = w;
        minuteWheel.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With CENTER alignment, x is the middle of the colon; y is its baseline, moved down by
        // textBaseline / 3.5 so the glyph sits near the vertical middle.
        canvas.drawText(":", getWidth() / 2, getHeight() / 2 + textBaseline / 3.5f, textPaint);
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Zero-padded two-digit labels: numbers(3) gives "00", "01", "02".
            values[i] = String.format("%02d", i);
        }
        return values;
    }

    private void initViews(Context context) {
        // A ViewGroup skips onDraw by default; without this line the colon is never painted.
        setWillNotDraw(false);
        // 60 dp is both the minimum height and the exact height of each wheel and of the mask.
        int wh = DensityUtil.dpToPx(context, 60);
        setMinimumHeight(wh);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 21));
        textPaint.setColor(0xffff4444);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textBaseline = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, wh);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hourWheel = new TimePickerColumn(this, context);
        hourWheel.setValues(numbers(24));
        hourWheel.setLayoutParams(lp);
        addView(hourWheel);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, wh);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        minuteWheel = new TimePickerColumn(this, context);
        minuteWheel.setValues(numbers(60));
        minuteWheel.setLayoutParams(lp);
        addView(minuteWheel);

        // Added last, so it draws over both wheels.
        FrameLayout mask = new FrameLayout(context);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, wh));
        mask.setBackgroundResource(DrawableIds.ic_time_mask);
        addView(mask);
    }
}
