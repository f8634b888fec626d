/*
 * Stand-in for the OpenIntents colour picker's ColorSlider (org.openintents), which no registry
 * serves. Own code, written from ColorPickerDialog's use of it.
 */
package org.openintents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar shading from one colour (left) to another (right). Touching it reports the
 * colour under the finger with a().
 */
public class ColorSlider extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a listener;
    private int startColor = 0xFFFFFFFF;
    private int endColor = 0xFF000000;
    private float position;

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        thumbPaint.setColor(0xFF888888);
    }

    public void setOnColorChangedListener(a listener) {
        this.listener = listener;
    }

    /** Sets the two ends and puts the thumb on the first; does not notify the listener. */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        position = 0;
        barPaint.setShader(null);
        invalidate();
    }

    /** The colour at the thumb: each ARGB channel blended between the two ends. */
    public int getColor() {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (startColor >>> shift) & 0xFF;
            int end = (endColor >>> shift) & 0xFF;
            result |= Math.round(start + (end - start) * position) << shift;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barPaint.getShader() == null) {
            barPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor,
                    Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        float x = position * getWidth();
        canvas.drawRect(x - thumbPaint.getStrokeWidth(), 0, x + thumbPaint.getStrokeWidth(),
                getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (getWidth() > 0) {
            position = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            invalidate();
            if (listener != null) {
                listener.a(this, getColor());
            }
        }
        return true;
    }
}
