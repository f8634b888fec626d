/*
 * Shows an image while it loads. It has a full-size image view, a small inset at the top-left that
 * holds a second image view and starts hidden, and a progress ring with a percent label drawn on
 * this layout's own canvas. As a LoadListener it gets onProgress and onLoaded with a cache entry,
 * reads the blurred and thumbnail bitmaps from it, and posts to the UI thread a runnable chosen by
 * the bitmap's width. onProgress also stores a percent that onDraw reads, and the ring is drawn
 * only while that percent is between 1 and 99.
 */
package com.alribex.bquick.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alribex.bquick.DrawableIds;
import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.LoadListener;
import com.alribex.bquick.util.DensityUtil;

/**
 * @desc 模糊原图的imageView(需要感知进度)
 */

public class BqGaussImageView extends RelativeLayout implements LoadListener {
    // 用于显示普通原图
    ImageView backgroundImage;
    // 模糊原图
    ImageView blurredImage;
    // 图片加载动画容器
    FrameLayout progressContainer;
    // 进度画笔
    private Paint trackPaint, progressPaint, ghostPaint, percentPaint;
    // 颜色
    private int trackColor, progressColor, ghostColor;
    // size
    private float ringSize, ringRadius, ringStrokeWidth;
    // 圆心坐标
    private int centerX, centerY;
    // 描述文字的基线
    private float textBaseline;
    // 最大值
    private int maxProgress = 100;
    // 当前进度
    private int progress;
    /**
     * Display width in pixels, read once at construction; the load callbacks compare half of it
     * with the bitmap width.
     */
    private int screenWidth = 0;

    public BqGaussImageView(Context context) {
        super(context);
        initViews();
    }

    public BqGaussImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BqGaussImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setShowDefaultNoTip(boolean show) {
        postInvalidate();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        backgroundImage.setScaleType(scaleType);
    }

    private void initViews() {
        // A RelativeLayout skips onDraw unless this flag is cleared, and onDraw draws the ring.
        setWillNotDraw(false);
        // getContext() is cast to Activity, so the view must be built with an Activity context, or
        // construction throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        backgroundImage = new ImageView(getContext());
        blurredImage = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImage.setLayoutParams(layoutParams);

        // The inset is 112 by 77 dp, placed 16 dp from the top and left of this layout.
        layoutParams = new LayoutParams(DensityUtil.dpToPx(getContext(), 112), DensityUtil.dpToPx(getContext(), 77));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = layoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 16);

        progressContainer = new FrameLayout(getContext());
        progressContainer.setVisibility(View.INVISIBLE);
        progressContainer.setBackgroundResource(DrawableIds.gauss_image_background);
        progressContainer.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        blurredImage.setLayoutParams(layoutParams);
        progressContainer.addView(blurredImage);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurredImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In this order, the full-size image is drawn first and the inset on top of it.
        addView(backgroundImage);
        addView(progressContainer);

        // 相关动画参数
        ringSize = DensityUtil.dpToPx(getContext(), 40);
        ringRadius = ringSize + ringStrokeWidth / 2;
        ringStrokeWidth = DensityUtil.dpToPx(getContext(), 4);
        trackColor = 0x999999;
        progressColor = 0xff0099cc;
        ghostColor = 0x330099cc;

        // 初始化paint
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringStrokeWidth);

        ghostPaint = new Paint();
        ghostPaint.setAntiAlias(true);
        ghostPaint.setColor(ghostColor);
        ghostPaint.setStyle(Paint.Style.STROKE);
        ghostPaint.setStrokeWidth(ringStrokeWidth);

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setColor(0xff0099cc);
        // Label size is half the ring size; onDraw resets both from the view width each frame.
        percentPaint.setTextSize(ringSize / 2);
        percentPaint.setFakeBoldText(true);
        percentPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = percentPaint.getFontMetrics();
        // Text height from ascent to descent, rounded up; onDraw lowers the label by a quarter of
        // it so the digits sit near the ring's center.
        textBaseline = (int) Math.ceil(fontMetrics.descent
                - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        if (progress < maxProgress) {  // 绘制progress和显示相关进度
            // Example: a width of 720 gives 60, and with a 12 px stroke the radius is 66, so the
            // stroke's inner edge lies at ringSize.
            ringSize = getWidth() / 12;
            ringRadius = ringSize + ringStrokeWidth / 2;

            percentPaint.setTextSize(ringSize / 2);

            if (progress > 0) {
                // The oval is a square of side 2 * ringRadius centered on the view, which makes
                // both arcs circles.
                RectF oval = new RectF();
                oval.left = (centerX - ringRadius);
                oval.top = (centerY - ringRadius);
                oval.right = ringRadius * 2
                        + (centerX - ringRadius);
                oval.bottom = ringRadius * 2
                        + (centerY - ringRadius);

                // A full faint ring goes down first, then the progress arc over it, starting at 12
                // o'clock and sweeping clockwise; progress 25 sweeps 90 degrees to 3 o'clock.
                canvas.drawArc(oval, -90, 360, false, ghostPaint);
                canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, progressPaint);

                canvas.drawText(progress + "%", centerX, centerY + textBaseline / 4, percentPaint);

            } // 进度为0时不画
        }
    }

    @Override
    public void onProgress(ImageCacheEntry cacheEntry, float percent) {
        // A null blurred bitmap counts as width 0, so it takes the first branch.
        Bitmap blurredBitmap = cacheEntry.getBitmapReference().get();
        Bitmap originBitmap = cacheEntry.getThumbnailReference().get();
        int bitmapWidth = blurredBitmap == null ? 0 : blurredBitmap.getWidth();
        // 图片宽度小于半个屏幕宽度时同时传入缩略图
        if (screenWidth / 2 > bitmapWidth) {
            // Example: on a 1080 px screen the threshold is 540, so a 400 px bitmap posts both
            // bitmaps and a 600 px one posts only the blurred bitmap; post runs the runnable on
            // the UI thread.
            post(new GaussImageSwapRunnable(this, originBitmap, blurredBitmap));
        } else {
            post(new GaussImageSetRunnable(this, blurredBitmap));
        }

        // percent is a fraction: 0.457 gives 45 after truncation, and 1.0 gives 100, which hides
        // the ring.
        progress = (int) (100 * percent);
        postInvalidate();
    }

    @Override
    public void onLoaded(ImageCacheEntry cacheEntry) {
        // With progress at maxProgress, onDraw skips the ring on its next pass.
        progress = maxProgress;
        Bitmap blurredBitmap = cacheEntry.getBitmapReference().get();
        Bitmap originBitmap = cacheEntry.getThumbnailReference().get();
        int bitmapWidth = blurredBitmap == null ? 0 : blurredBitmap.getWidth();
        // 图片宽度小于半个屏幕宽度时同时传入缩略图
        boolean showGau = screenWidth / 2 > bitmapWidth;
        if (showGau) {
            // Uses the same width test as onProgress, but posts different runnables for the final
            // bitmaps.
            post(new GaussImageUpdateRunnable(this, originBitmap, blurredBitmap));
        } else {
            post(new GaussImageSetter(this, blurredBitmap));
        }
    }
}
