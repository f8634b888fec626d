/*
 * An ImageView that draws a circular progress ring over its image while loading, and hands image
 * entries to BqImageSetTask on the UI thread. As a LoadListener it turns the fractional progress
 * it receives into a value out of maxProgress and redraws. onDraw shows the ring only while
 * progress is above 0 and below maxProgress, so onLoaded setting it to the maximum removes the
 * ring.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.LoadListener;
import com.alribex.bquick.util.DensityUtil;

public class BqImageView extends ImageView implements LoadListener {
	private int maxProgress;
	private int progress;
	private float strokeWidth;
	private float radius;
	private float arcRadius;
	private int trackColor;
	private int blueColor;
	private int grayColor;
	private int centerX, centerY;
	private float textHeight;
	
	private Paint fillPaint, textPaint, progressPaint, trackPaint;	

	public BqImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Progress is kept on a 0 to 100 scale, matching the conversion in onProgress.
		maxProgress = 100;
		initPaints();
	}

	public BqImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxProgress = 100;
		initPaints();
	}

	public BqImageView(Context context) {
		super(context);
		maxProgress = 100;		
		initPaints();
	}
	
	public void setShowDefaultNoTip(boolean show) {
		postInvalidate();
	}

	/**
	 * Takes a value on the same scale as maxProgress; postInvalidate allows calls from outside the
	 * UI thread.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
	
	private void initPaints() {
		setScaleType(ScaleType.CENTER_CROP);
		radius = DensityUtil.dpToPx(getContext(), 40);
		arcRadius = radius + (strokeWidth / 2);
		strokeWidth = DensityUtil.dpToPx(getContext(), 4);		
		grayColor = 0x999999;
		blueColor = 0xff0099cc;
		trackColor = 0x330099cc;
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(grayColor);
		fillPaint.setStyle(Paint.Style.FILL);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(blueColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(blueColor);
		textPaint.setTextSize(radius / 2);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		if (progress < maxProgress) { 
			// The radius is a quarter of the smaller side, by integer division, capped at 200 px.
			// A 600 by 402 view gives a radius of 100, a text size of 50, and an arc radius of 100
			// plus half the stroke.
			radius = Math.min(this.getWidth(), this.getHeight()) / 4;		
			radius = radius > 200 ? 200 : radius;
			arcRadius = radius + (strokeWidth / 2);	
			textPaint.setTextSize(radius / 2);
			if (progress > 0) {
				
				RectF rectF = new RectF();
				rectF.left = centerX - arcRadius;
				rectF.top = centerY - arcRadius;
				// Right and bottom work out to centerX + arcRadius and centerY + arcRadius, so the
				// bounds form a square centred on the view.
				rectF.right = centerX + arcRadius - arcRadius + arcRadius;
				rectF.bottom = centerY + arcRadius - arcRadius + arcRadius;
				// The full faint track is drawn first, then the progress arc clockwise from 12
				// o'clock; a progress of 25 out of 100 sweeps 90 degrees.
				canvas.drawArc(rectF, -90, 360, false, trackPaint);
				canvas.drawArc(rectF, -90, 360 * ((float) progress / maxProgress), false, progressPaint);
			}
		}
	}

	@Override
	public void onProgress(ImageCacheEntry entry, float progress) {
		// Every progress report also posts a BqImageSetTask for the entry, which runs later on the
		// UI thread.
		post(new BqImageSetTask(this, entry));
		// A fraction of 0.42 becomes 42. The cast truncates, so 0.999 gives 99 and the ring stays
		// visible.
		this.progress = (int) (progress * 100);
		postInvalidate();
	}

	@Override
	public void onLoaded(ImageCacheEntry entry) {
		// Setting progress to the maximum before posting the task means the next draw skips the
		// ring.
		this.progress = maxProgress;		
		post(new BqImageSetTask(this, entry));
	}
}
