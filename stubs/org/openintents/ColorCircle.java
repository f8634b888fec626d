/*
 * Stand-in for the OpenIntents colour picker's ColorCircle (org.openintents), which no registry
 * serves. Own code, written from ColorPickerDialog's use of it.
 */
package org.openintents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring around a disc that shows the current colour. Touching the ring sets the colour to
 * the hue under the finger and reports it with a(); a tap on the disc reports the colour as picked
 * with b().
 */
public class ColorCircle extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a listener;
    private int color;
    private boolean centerPressed;

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(0, 0, hues, null));
        ringPaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF888888);
    }

    public void setOnColorChangedListener(a listener) {
        this.listener = listener;
    }

    /** Shows the colour in the centre; does not notify the listener. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float centerRadius() {
        return outerRadius() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float outer = outerRadius();
        float ringWidth = outer - centerRadius() * 1.5f;
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        ringPaint.setStrokeWidth(ringWidth);
        canvas.drawCircle(0, 0, outer - ringWidth / 2, ringPaint);
        centerPaint.setColor(color);
        canvas.drawCircle(0, 0, centerRadius(), centerPaint);
        // A thick outline while the centre is held down, a thin one otherwise.
        outlinePaint.setStrokeWidth(centerPressed ? centerRadius() / 6 : 1);
        canvas.drawCircle(0, 0, centerRadius(), outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        boolean inCenter = Math.hypot(dx, dy) <= centerRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                centerPressed = inCenter;
                if (!inCenter) {
                    pickHue(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!centerPressed) {
                    pickHue(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (centerPressed && inCenter && listener != null) {
                    listener.b(this, color);
                }
                centerPressed = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                centerPressed = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The hue is the angle from 3 o'clock, clockwise, as the ring's sweep draws it. */
    private void pickHue(float dx, float dy) {
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360f;
        }
        setColor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
        if (listener != null) {
            listener.a(this, color);
        }
    }
}
