/*
 * A thin pull-to-refresh strip for a list. updateHeight grows the row up to a small fixed maximum,
 * and setLoadProgress widens a line out from the centre as the pull grows. Once the line spans the
 * width, the strip is marked ready and five points start sliding across it. updateHeight returns
 * true only when the row is at its maximum and the ready state is set. onMeasure lays out the
 * geometry, and each onDraw pulses the line colour and, while ready, moves the points.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alribex.bquick.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BqListGoogleHeaderView extends LinearLayout {
	private int headerWidth;
	private int headerHeight;
	private int maxHeaderHeight;
	private Paint linePaint, pointPaint;
	private Rect lineRect;
	private List<Rect> points;
	private int loadLineWidth;
	private boolean refreshReady;
	private int lineColor;
	private int pointColor;
	private int pointSpacing;
	private int pointStep;
	private int alpha;
	private int alphaStep;

	public BqListGoogleHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerWidth = 0;
		headerHeight = 0;
		maxHeaderHeight = 0;
		loadLineWidth = 0;
		refreshReady = false;
		lineColor = 0xff33b5e5;
		pointColor = 0xffffffff;
		pointSpacing = 0;
		pointStep = 0;
		alpha = 0;
		alphaStep = 1;
		initView(context);
	}

	public BqListGoogleHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerWidth = 0;
		headerHeight = 0;
		maxHeaderHeight = 0;
		loadLineWidth = 0;
		refreshReady = false;
		lineColor = 0xff33b5e5;
		pointColor = 0xffffffff;
		pointSpacing = 0;
		pointStep = 0;
		alpha = 0;
		alphaStep = 1;
		initView(context);
	}

	public BqListGoogleHeaderView(Context context) {
		super(context);
		headerWidth = 0;
		headerHeight = 0;
		maxHeaderHeight = 0;
		loadLineWidth = 0;
		refreshReady = false;
		lineColor = 0xff33b5e5;
		pointColor = 0xffffffff;
		pointSpacing = 0;
		pointStep = 0;
		alpha = 0;
		alphaStep = 1;
		initView(context);
	}
	
	public void setLinePaintColor(int color) {
		lineColor = color;
		linePaint.setColor(lineColor);
	}
	
	public void setLinePointPaintColor(int color) {
		pointColor = color;
		pointPaint.setColor(pointColor);
	}
	
	/**
	 * Values above maxHeaderHeight are clamped to it, so the layout height never exceeds it.
	 */
	public boolean updateHeight(int value) {
		headerHeight = value;
		if(headerHeight > maxHeaderHeight) {
			headerHeight = maxHeaderHeight;
		}
		
		if(headerHeight <= maxHeaderHeight) {
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
			layoutParams.height = headerHeight;
			setLayoutParams(layoutParams);
		}
		
		return (headerHeight >= maxHeaderHeight) 
				&& refreshReady;
	}
	
	public void resetHeight() {
		// Skips the layout request when the row is already collapsed.
		if(headerHeight != 0) {
			headerHeight = 0;
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
			layoutParams.height = headerHeight;
			setLayoutParams(layoutParams);
		}
	}
	
	public int getMaxHeaderHeight() {
		return maxHeaderHeight;
	}
	
	public int getHeaderHeight() {
		return headerHeight;
	}
	
	public void setLoadProgress(int progress) {
		// Progress beyond the maximum height sets the line's half-width. With a width of 1080 and
		// a maximum of 12, a progress of 552 gives 540, and 540 times 2 reaches 1080, so the strip
		// becomes ready; anything less clears readiness.
		loadLineWidth = progress - maxHeaderHeight;
		if(loadLineWidth * 2 >= headerWidth) {
			startLoadAnimation();
		} else {
			stopLoadAnimation();
		}
		
		// The line is centred, so a half-width of 540 spans from 0 to 1080.
		int cx = headerWidth / 2;
		lineRect.left = cx - loadLineWidth;
		lineRect.right = cx + loadLineWidth;
		lineRect.top = 0;
		lineRect.bottom = maxHeaderHeight;
		
		invalidate();
	}
	
	public int getLoadLineWidth() {
		return loadLineWidth;
	}
	
	public void startLoadAnimation() {
		refreshReady = true;
		invalidate();
	}
	
	public void stopLoadAnimation() {
		refreshReady = false;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth and getHeight report the last layout, so these values follow the size from the
		// previous pass.
		headerWidth = getWidth();
		headerHeight = getHeight();
		maxHeaderHeight = DensityUtil.dpToPx(getContext(), 4);
		pointSpacing = headerWidth / 5;
		pointStep = DensityUtil.dpToPx(getContext(), 3);
		Rect rect;
		int width;
		// The five 3 dp points start one fifth of the width apart, all at or left of x = 0, so
		// they enter from the left edge one after another.
		for(int i=0; i<5; i++) {
			rect = points.get(i);
			width = DensityUtil.dpToPx(getContext(), 3);
			rect.left = -i * pointSpacing;
			rect.right = rect.left + width;
			rect.top = 0;
			rect.bottom = maxHeaderHeight;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Alpha moves 3 per frame between 0 and 255 and reverses at each end. It is used as the
		// red channel with green 136 and blue 0, which replaces any colour set through
		// setLinePaintColor on every frame.
		alpha += alphaStep * 3;
		if(alpha >= 255) {
			alphaStep = -1;
			alpha = 255;
		}
		if(alpha <= 0) {
			alphaStep = 1;
			alpha = 0;
		}
		
		linePaint.setARGB(255, alpha, 136, 0);
		canvas.drawRect(lineRect, linePaint);
		
		if(refreshReady) {
			Rect rect;
			int width;
			for(int i=0; i<5; i++) {
				rect = points.get(i);
				width = rect.right - rect.left;
				// Each point moves pointStep to the right, and once its left edge passes the width
				// it restarts one point-width before 0. Invalidating only while ready keeps the
				// points moving until readiness is cleared.
				rect.left += pointStep;
				if(rect.left >= headerWidth) {
					rect.left = -width;
				}
				rect.right = rect.left + width;
				canvas.drawRect(rect, pointPaint);			
			}	
			invalidate();
		}		
	}
	
	private void initView(final Context context) {
		// LinearLayout would otherwise skip onDraw.
		setWillNotDraw(false);
		setClickable(true);
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				0));
		lineRect = new Rect();
		points = new ArrayList<Rect>();
		for(int i=0; i<5; i++) {
			points.add(new Rect());
		}
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(pointColor);		
	}
}
