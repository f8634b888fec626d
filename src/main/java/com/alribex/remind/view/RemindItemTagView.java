/*
 * Draws a round coloured tag for one reminder: a filled circle in a colour picked at random from a
 * fixed palette, with centre content chosen by the reminder's type and a numeric state. setRemind
 * derives a one-letter label and the state from a BqRemindManager.Remind and the year used to
 * compute its trigger time. setState then loads the shared check-mark bitmap and schedules a
 * redraw. onMeasure must run before drawing, since every shape is placed from the centre and
 * radius it stores. Countdown text and the spinning hand call invalidate while drawing, so those
 * states redraw continuously.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.util.DensityUtil;

import java.util.Calendar;
import java.util.Random;

public class RemindItemTagView extends ImageView  {
	/**
	 * Shared by all tags; it seeds both the starting position of the clock hand and the palette
	 * pick.
	 */
	private static final Random random = new Random();
	private static final int[] stateColors = new int[] {
		0xFFF17D18,
		0xFFDF5948, 
		0xFFB17EC3, 
		0xFFF4A3A3, 
		0xFF547BCA, 
		0xFF1BA9BA, 
		0xFF00C9B8, 
		0xFF33B679
	};
	/**
	 * Decoded once and shared by every instance; see loadTagBitmap.
	 */
	private static Bitmap tagBitmap;
	
	private Paint bgPaint;
	private Paint textPaint;
	private Paint dotPaint;
	
	/**
	 * 0 counts down or spins the hand, 1 marks a reminder whose trigger time has passed, and 2 is
	 * set for reminders of type 0; see drawStateContent.
	 */
	private int state;
	private float centerX;
	private float centerY;
	private String label;
	
	private float radius;
	/**
	 * Position of the idle clock hand in minutes of a day, 0 to 1439; drawClockHand steps it back
	 * by one on every frame.
	 */
	private int minuteOfDay;
	private int bgColor;
	private int year;
	private BqRemindManager.Remind remind;
	public RemindItemTagView(Context context) {
		super(context);
		init();
	}
	
	public RemindItemTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RemindItemTagView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		state = 0;
		minuteOfDay = 0;
		year = 0;
		// nextInt(1439) returns 0 to 1438, so the hand starts at a random minute.
		minuteOfDay = random.nextInt(1439);
		bgColor = pickRandomColor();
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(bgColor);
        
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(Color.WHITE);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dpToPx(getContext(),21));
		
		// Default year for computeTriggerTime until setYear or setRemind replaces it.
		year = Calendar.getInstance().get(Calendar.YEAR);
	}
	
	private int pickRandomColor() {
		int i = random.nextInt(stateColors.length);
		return stateColors[i];
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		centerX = getMeasuredWidth() / 2.0f;
		centerY = getMeasuredHeight() / 2.0f;
		// The radius is 30% of the width, so the circle spans 60% of it: a view 100 px wide gets
		// radius 30. Height plays no part in this.
		radius = getMeasuredWidth() / 10.0f * 6.0f / 2.0f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, bgPaint);
		// remind types 2 and 3 show a calendar icon
		if (remind != null
				&& (remind.type == 2
				|| remind.type == 3)) {
			drawCalendarIcon(canvas);
		} else {
			drawStateContent(canvas);
		}
	}
	
	private void drawCalendarIcon(Canvas canvas){
		// Path coordinates below are dp units in a box about 22 wide. calMatrix scales them by
		// screen density, then shifts them so the box starts 11 dp left of centre and 10 dp (16 /
		// 1.6) above it.
		float dp = getResources().getDisplayMetrics().density;
		Paint calPaint = new Paint();
		calPaint.setAntiAlias(true);
		calPaint.setStyle(Paint.Style.FILL);
		calPaint.setColor(Color.WHITE);
		Matrix calMatrix = new Matrix();
		calMatrix.reset();
		calMatrix.preScale(dp, dp);
		float left = centerX - (22.0f * dp / 2);
		float top = centerY - (16.0f * dp / 1.6f);
		calMatrix.postTranslate(left, top);
		
		Path pathCalLeftClip = new Path();
		pathCalLeftClip.moveTo(11f, 0f);
		pathCalLeftClip.lineTo(12f, 1f);
		pathCalLeftClip.arcTo(new RectF(10f, 1f, 12f, 3f), -60, 240);
		pathCalLeftClip.close();
		pathCalLeftClip.transform(calMatrix);
		canvas.save();
		canvas.drawPath(pathCalLeftClip, calPaint);
		canvas.restore();
		
		Path pathCalInverse = new Path();
		pathCalInverse.moveTo(4f, 8f);
		pathCalInverse.lineTo(18f, 8f);
		pathCalInverse.arcTo(new RectF(16f, 8f, 20f, 12f), -90, 210);
		pathCalInverse.lineTo(15f, 10f);
		pathCalInverse.lineTo(14f, 10f);
		pathCalInverse.arcTo(new RectF(9f, 10f, 12f, 12f), 30, 150);
		pathCalInverse.lineTo(7f, 10f);
		pathCalInverse.lineTo(6f, 10f);
		pathCalInverse.arcTo(new RectF(2f, 8f, 6f, 12f), 60, 270);
		pathCalInverse.close();
		pathCalInverse.transform(calMatrix);
		

		Path pathCalOutside = new Path();
		pathCalOutside.moveTo(4f, 6f);
		pathCalOutside.lineTo(10f, 6f);
		pathCalOutside.lineTo(10f, 4f);
		pathCalOutside.lineTo(12f, 4f);
		pathCalOutside.lineTo(12f, 6f);
		pathCalOutside.lineTo(18f, 6f);
		pathCalOutside.arcTo(new RectF(14f, 6f, 22f, 14f), -90, 180);
		pathCalOutside.lineTo(18f, 14f);
		pathCalOutside.lineTo(4f, 14f);
		pathCalOutside.arcTo(new RectF(0f, 6f, 8f, 14f), 90, 270);
		pathCalOutside.close();
		pathCalOutside.transform(calMatrix);
		canvas.save();
		// The DIFFERENCE clip leaves the area of pathCalInverse unpainted, so the background
		// circle shows through inside the outline; pathCalInverse itself is never drawn.
		canvas.clipPath(pathCalInverse, Region.Op.DIFFERENCE);
		canvas.drawPath(pathCalOutside, calPaint);
		canvas.restore();
		
		Path pathCalHead = new Path();
		pathCalHead.moveTo(2f, 13f);
		pathCalHead.lineTo(20f, 13f);
		pathCalHead.lineTo(20f, 16f);
		pathCalHead.lineTo(2f, 16f);
		pathCalHead.close();
		pathCalHead.transform(calMatrix);
		canvas.save();
		canvas.drawPath(pathCalHead, calPaint);
		canvas.restore();
	}
	
	/**
	 * State 1 shows the label, or the check mark when no remind is set; state 2 shows the label;
	 * state 0 counts down with a remind and spins the clock hand without one.
	 */
	private void drawStateContent(Canvas canvas) {
		switch (state) {
		case 1:
			if (remind != null) {
				drawLabelOrDots(canvas);
			} else {
				drawTagBitmap(canvas);
			}
			break;
		case 2:
			drawLabelOrDots(canvas);
			break;
		default:
			if (remind != null) {
				long nowTime = System.currentTimeMillis();
				long remindTime = BqRemindManager.computeTriggerTime(year, remind);
				
				// Remaining time in ms. A remind 125 000 ms away becomes 125 s and shows as 2'. At
				// 45 s it shows 45", and an hour or more falls back to the label.
				long elap = remindTime - nowTime;
				if (elap > 0) {
					elap /= 1000;
					if (elap < 60) {
						String text = elap + "\"";
						drawCenteredText(canvas, text);
					} else if (elap >= 60 && elap < 3600) {
						String text = elap / 60 + "'";
						drawCenteredText(canvas, text);
					} else {
						drawLabelOrDots(canvas);
					}
				} else {
					// Once the trigger time has passed, the check mark replaces the countdown even
					// while state is still 0.
					drawTagBitmap(canvas);
				}
			} else {
				drawClockHand(canvas);
			}
			break;
		}
	}
	
	public int getStateBgColor() {
		return bgColor;
	}

	public void setYear(int year){
		this.year = year;
	}
	
	/**
	 * Expects a non-null remind, since its content and type are read directly. The label is the
	 * first character of content, or empty, in which case drawLabelOrDots draws three dots.
	 */
	public void setRemind(int year, BqRemindManager.Remind remind) {
		this.year = year;
		this.remind = remind;
		loadTagBitmap();
		if (TextUtils.isEmpty(remind.content)) {
			label = "";
		} else {
			label = String.valueOf(remind.content.charAt(0));
		}
		// Type 0 gives state 2. Any other type gives 1 once its trigger time for this.year is not
		// later than now, and 0 otherwise.
		int state = 0;
		if (remind.type != 0) {
			if (BqRemindManager.computeTriggerTime(this.year, remind) <= System.currentTimeMillis()) {
				state = 1;
			}
		} else {
			state = 2;
		}
		setState(state);
	}
	
	public void setState(int state) {
		this.state = state;
		loadTagBitmap();
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	public int getState(){
		return this.state;
	}
	
	private void loadTagBitmap() {
		// Only the first call across all instances decodes; later calls reuse the scaled bitmap.
		if (tagBitmap == null) {
			tagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting_ok);
			Bitmap bitmap = Bitmap.createScaledBitmap(tagBitmap, DensityUtil.dpToPx(getContext(),38), DensityUtil.dpToPx(getContext(),38), true);
			// createScaledBitmap can return the source itself when the size already matches. Only
			// a distinct copy lets the unscaled original go to SrlApplication.recycleBitmap.
			if (bitmap != tagBitmap) {
				SrlApplication.recycleBitmap(tagBitmap);
				tagBitmap = bitmap;
			}
		}
	}
	
	private void drawCenteredText(Canvas canvas, String text) {
		// Moving the baseline down by a third of the text size puts the glyphs near mid-height.
		// The invalidate makes the next frame recompute the countdown.
		canvas.drawText(text, centerX, centerY + textPaint.getTextSize() / 3, textPaint);
		invalidate();
	}
	
	private void drawClockHand(Canvas canvas) {
		// The hand moves back one minute of the dial per frame, wrapping from 0 to 1439.
		minuteOfDay --;
		if (minuteOfDay < 0) minuteOfDay = 1439;
		
		// The hand is 5/7 of the circle's radius long.
		float length = radius / 7.0f * 5.0f;
		// A 1440-minute day makes one full turn. Minute 360 gives angle π/2, so sin is 1 and the
		// hand points right; minute 0 points straight up because dy is minus the length.
		float angle = minuteOfDay / 720.0f * (float)Math.PI;
		
		float dx = (float)Math.sin(angle) * length;
		float dy = (float)-Math.cos(angle) * length;
		
		dotPaint.setStrokeWidth(2);
		canvas.drawLine(centerX, centerY, centerX + dx, centerY + dy, dotPaint);
		canvas.drawCircle(centerX, centerY, 3, dotPaint);
		invalidate();
	}
	
	private void drawTagBitmap(Canvas canvas) {
		// Relies on loadTagBitmap having run, which setRemind and setState both do; the bitmap is
		// centred on the circle.
		canvas.drawBitmap(tagBitmap, centerX - tagBitmap.getWidth() / 2, centerY - tagBitmap.getHeight() / 2, null);
	}
	
	private void drawLabelOrDots(Canvas canvas) {
		// An empty label shows three 3 px dots spaced 5 dp apart.
		if (TextUtils.isEmpty(label)) {
			int dx = DensityUtil.dpToPx(getContext(),5);
			canvas.drawCircle(centerX - dx, centerY, 3, dotPaint);
			canvas.drawCircle(centerX, centerY, 3, dotPaint);
			canvas.drawCircle(centerX + dx, centerY, 3, dotPaint);
		} else {
			canvas.drawText(label, centerX, centerY + textPaint.getTextSize() / 3, textPaint);
		}
	}
}
