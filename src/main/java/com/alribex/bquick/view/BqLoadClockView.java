/*
 * Draws a loading clock: a background bitmap with a pointer bitmap on top, both centred, with the
 * pointer turning once every two seconds. Both bitmaps are decoded once, in the constructor.
 * Attaching to a window creates a fresh repeating rotation and sets running. Each onDraw samples
 * the rotation at the current time and invalidates again, so the view redraws every frame until
 * detaching clears running.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.alribex.bquick.DrawableIds;

public class BqLoadClockView extends ImageView {
    private boolean running;
    private Bitmap backgroundBitmap;
    private Bitmap pointBitmap;
    private RotateAnimation rotateAnimation;
    /**
     * Reused on every draw to receive the rotation matrix. It keeps its initial identity matrix
     * until an animation exists, so a pointer drawn before attaching is unrotated.
     */
    private Transformation transformation = new Transformation();
    private float[] matrixValues = new float[9];

    public BqLoadClockView(Context context) {
        super(context);
        loadBitmaps();
    }

    public BqLoadClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public BqLoadClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    private void loadBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_load_clock_background);
        pointBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_load_clock_point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long currentTime = System.currentTimeMillis();
        boolean hasAnimation = false;
        if (rotateAnimation != null)
            hasAnimation = rotateAnimation.getTransformation(currentTime, transformation);
        Matrix pointMatrix = transformation.getMatrix();

        int backgroundLeft = (getWidth() - backgroundBitmap.getWidth()) / 2;
        int backgroundTop = (getHeight() - backgroundBitmap.getHeight()) / 2;
        canvas.drawBitmap(backgroundBitmap, backgroundLeft, backgroundTop, null);
        // The pointer is centred like the background. The rotation is about the pointer's own
        // centre.
        canvas.save();
        canvas.translate((getWidth() - pointBitmap.getWidth()) / 2, (getHeight() - pointBitmap.getHeight()) / 2);
        canvas.drawBitmap(pointBitmap, pointMatrix, null);
        canvas.restore();

        // The infinite repeat keeps hasAnimation true, so the redraw loop ends only when running
        // turns false.
        if (hasAnimation && running)
            invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        running = true;
        rotateAnimation = new RotateAnimation(0, 360, pointBitmap.getWidth() / 2, pointBitmap.getHeight() / 2);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // START_ON_FIRST_FRAME makes the rotation begin at the first draw after attaching, not at
        // the moment this method runs.
        rotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        running = false;
    }
}
