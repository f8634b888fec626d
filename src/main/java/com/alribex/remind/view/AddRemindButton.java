/*
 * A Button that paints itself: init clears the platform background and builds three shared paints,
 * onTouchEvent records whether a finger is down and requests a redraw, and onDraw paints the ring,
 * the fill, the pressed overlay and the plus, all sized from the view's current width and height.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The round "+" button of the remind lists: a circle filled with the colour given to
 * setRemindBackgroundColor, with a white plus on it and a grey overlay while pressed.
 */
public class AddRemindButton extends Button {

    private Paint fillPaint, overlayPaint, plusPaint;

    private boolean pressed;

    public AddRemindButton(Context context) {
        super(context);
        init();
    }

    public AddRemindButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddRemindButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setRemindBackgroundColor(int color) {
        fillPaint.setColor(color);
        postInvalidate();
    }

    private void init() {
        super.setBackgroundColor(Color.TRANSPARENT);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFF4444);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(0x80999999);

        plusPaint = new Paint();
        plusPaint.setAntiAlias(true);
        plusPaint.setColor(Color.WHITE);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True for ACTION_DOWN and ACTION_MOVE; UP, CANCEL and any other action clear it.
        pressed = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
        postInvalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side sets the radius so the circle fits: a 120 by 80 view gives r = 40,
        // centred at (60, 40).
        final float r = Math.min(getWidth(), getHeight()) / 2f;
        final float x = getWidth() / 2f;
        final float y = getHeight() / 2f;

        // A white ring keeps the button visible on a background of the same theme colour.
        canvas.drawCircle(x, y, r, plusPaint);
        // The fill stops at 0.92 r, leaving a ring 0.08 r wide, which is 3.2 px when r is 40.
        canvas.drawCircle(x, y, r * 0.92f, fillPaint);
        if (pressed)
            canvas.drawCircle(x, y, r, overlayPaint);

        final float arm = r * 0.45f;
        // Set on every draw because it follows r; the ring above is a filled circle, so the stroke
        // width does not affect it.
        plusPaint.setStrokeWidth(r * 0.12f);
        canvas.drawLine(x - arm, y, x + arm, y, plusPaint);
        canvas.drawLine(x, y - arm, x, y + arm, plusPaint);
    }
}
