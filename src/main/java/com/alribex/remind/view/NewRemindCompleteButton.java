/*
 * Draws a round button: a filled circle in a settable colour, a translucent grey overlay while a
 * finger is down or moving, and an icon scaled to nine tenths of the view's size. The touch
 * handler only records the pressed flag and requests a redraw. onDraw does all painting and swaps
 * in a rescaled icon whenever the view's size changes.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;

/**
 * This annotation lets RemoteViews layouts, such as app widgets, inflate this class.
 */
@RemoteViews.RemoteView
public class NewRemindCompleteButton extends Button {

    private Paint fillPaint, overlayPaint;

    /**
     * Fully opaque by default. setColor replaces it and updates fillPaint, which is what onDraw
     * actually uses.
     */
    private int color = 0xFFFF4444;

    /**
     * True from an ACTION_DOWN or ACTION_MOVE until any other action, such as UP or CANCEL.
     */
    private boolean pressed;

    private Bitmap icon;

    public NewRemindCompleteButton(Context context) {
        super(context);
        init();
    }

    public NewRemindCompleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewRemindCompleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        postInvalidate();
    }

    private void init() {
        // A transparent background leaves the circle as the only filled shape, so the corners
        // around it stay see-through.
        super.setBackgroundColor(Color.TRANSPARENT);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(0x80999999);

        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting_ok);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pressed = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;

        postInvalidate();
        // Passing the event on keeps Button's normal click handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Radius is half the shorter side, e.g. a 100 × 80 view gives r = 40 centered at (50, 40).
        final float r = Math.min(getWidth(), getHeight()) / 2f;
        final int x = getWidth() / 2;
        final int y = getHeight() / 2;

        canvas.drawCircle(x, y, r, fillPaint);

        if (pressed)
            canvas.drawCircle(x, y, r, overlayPaint);

        // Scales to 90% of each side, e.g. 90 × 72 for a 100 × 80 view. createScaledBitmap returns
        // the source itself when the size already matches, so no new bitmap is made until the
        // view's size changes.
        final Bitmap scaled = Bitmap.createScaledBitmap(icon, (int) (getWidth() / 10f * 9f), (int) (getHeight() / 10f * 9f), true);

        if (scaled != icon) {
            // The replaced bitmap goes to SrlApplication.recycleBitmap and icon keeps the scaled
            // one, so the next resize scales from this copy.
            SrlApplication.recycleBitmap(icon);
            icon = scaled;
        }

        // Subtracting half the icon's size from the center, in integer pixels, centers the icon on
        // the circle.
        canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
    }
}
