/*
 * A pull-to-refresh header row for a list, whose height is driven from outside through
 * setHeaderHeight. It draws an arc whose sweep is the header height as a fraction of the refresh
 * height set by setCanRefreshHeaderHeight. While loading, it adds a short spinning arc that
 * redraws itself every frame until stopLoading. onMeasure supplies the width and arc sizes, and
 * the arc is placed when the height changes.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alribex.bquick.util.DensityUtil;

public class BqListBaseHeaderView extends LinearLayout {
	private int headerWidth;
	private int headerHeight;
	private int refreshHeight;	
	private Paint arcPaint, loadingPaint;
	private RectF arcRect, loadingRect;
	private float arcRadius;
	private float loadingAngle;
	private float loadingSweep;
	private boolean loading;
	private boolean showBaseTip;

	public BqListBaseHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerWidth = 0;
		headerHeight = 0;
		refreshHeight = 0;
		showBaseTip = true;
		arcRect = new RectF();
		loadingRect = new RectF();
		loading = false;
		loadingAngle = 0;
		loadingSweep = 0;
		initView(context);
	}

	public BqListBaseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerWidth = 0;
		headerHeight = 0;
		refreshHeight = 0;
		showBaseTip = true;
		arcRect = new RectF();
		loadingRect = new RectF();
		loading = false;
		loadingAngle = 0;
		loadingSweep = 0;
		initView(context);
	}

	public BqListBaseHeaderView(Context context) {
		super(context);
		headerWidth = 0;
		headerHeight = 0;
		refreshHeight = 0;
		showBaseTip = true;
		arcRect = new RectF();
		loadingRect = new RectF();
		loading = false;
		loadingAngle = 0;
		loadingSweep = 0;
		initView(context);
	}
	
	public void setShowBaseTip(boolean show) {
		showBaseTip = show;
	}
	
	public int getHeaderWidth() {
		return headerWidth;
	}
	
	/**
	 * Requires the AbsListView.LayoutParams set in initView. The arc is centred, but when the
	 * half-height is less than the radius the negative top is doubled: a half-height of 10 and a
	 * radius of 30 give a top of -40, so the arc sits above the visible area while the header is
	 * short.
	 */
	public void setHeaderHeight(int value) {
		headerHeight = value;
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
		layoutParams.height = headerHeight;
		setLayoutParams(layoutParams);
		
		int cx = headerWidth / 2;
		int cy = headerHeight / 2;
		arcRect.left = cx - arcRadius;
		arcRect.top = (cy - arcRadius) * (cy < arcRadius ? 2 : 1);
		arcRect.right = arcRect.left + arcRadius * 2;
		arcRect.bottom = arcRect.top + arcRadius * 2;
		loadingRect.set(arcRect);
	}
	
	public int getHeaderHeight() {
		return headerHeight;
	}
	
	public void setCanRefreshHeaderHeight(int value) {
		refreshHeight = value;
	}
	
	/**
	 * Repeat calls while loading keep the current angle instead of restarting from 0.
	 */
	public void startLoading() {
		if(!loading) {
			loading = true;
			loadingAngle = 0;
			invalidate();
		}
	}
	
	public void stopLoading() {
		loading = false;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		headerWidth = getWidth();
		// These sizes depend on screen density and are recomputed on every measure. The 10 dp
		// radius feeds setHeaderHeight, and the 2 dp spinner length feeds onDraw.
		arcRadius = DensityUtil.dpToPx(getContext(), 10);
		loadingSweep = DensityUtil.dpToPx(getContext(), 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(showBaseTip) {
			// The sweep is height over refresh height times 360, starting at the bottom (90
			// degrees): 60 over 120 draws half a circle. refreshHeight must be set first, because
			// at 0 the float division gives an infinite or NaN sweep.
			canvas.drawArc(arcRect, 90, (float)headerHeight / refreshHeight * 360, false, arcPaint);
			if(loading) {
				// The spinner's sweep scales the same way; at density 3, 6 px over 120 gives 18
				// degrees. It advances 3 degrees per frame, one turn per 120 frames, and
				// invalidating here keeps it drawing until loading is cleared.
				canvas.drawArc(loadingRect, 90 + loadingAngle, loadingSweep / refreshHeight * 360, false, loadingPaint);
				loadingAngle += 3;
				if(loadingAngle >= 360) {
					loadingAngle = 0;
				}
				invalidate();
			}
		}		
	}
	
	private void initView(final Context context) {
		// LinearLayout skips onDraw by default, so drawing is turned on here. The zero-height
		// params keep the header collapsed until setHeaderHeight is called.
		setWillNotDraw(false);
		setClickable(true);
		
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				0));
		
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(0xff33b5e5);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4);
		
		loadingPaint = new Paint();
		loadingPaint.setAntiAlias(true);
		loadingPaint.setColor(0xffffffff);
		loadingPaint.setStyle(Paint.Style.STROKE);
		loadingPaint.setStrokeWidth(4);
	}
}
