/*
 * Draws a vertical wheel of strings: the entry at currentIndex sits in the middle, shifted by a
 * pixel offset, with two neighbours above and below taken from the list as if it were circular.
 * Callers such as the time pickers move it through setOffset, which turns whole item heights into
 * index steps through setCurrent, and setCurrent tells the PickerEventListener about wraps and
 * selections. A Scroller drives fling, settle and smoothScrollTo animations, and onDraw advances
 * it each frame, so motion only progresses while the view is being redrawn.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alribex.bqcalendar.R;

import java.util.LinkedList;
import java.util.List;

public class WheelPicker extends ViewGroup {

	public WheelPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelPicker(Context context) {
		super(context);
		init();
	}

	private Paint paint;
	/**
	 * Child filling the whole wheel with the ic_time_mask background; children draw after onDraw,
	 * so it lies over the text.
	 */
	private FrameLayout mask;

	private void init() {
		// Needed because a ViewGroup skips onDraw by default, and all text drawing and animation
		// stepping happen there.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dpToPx(24));
		// The textColor initializer has already run, so the paint starts with that default color.
		paint.setColor(textColor);
		updateMetrics();
		mask = new FrameLayout(getContext());
		mask.setBackgroundResource(R.drawable.ic_time_mask);
		addView(mask);
	}

	private int dpToPx(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private Scroller scroller;
	/**
	 * Scroller y seen in the previous frame, used to turn fling and smoothScrollTo positions into
	 * deltas.
	 */
	private int lastScrollY = 0;
	/**
	 * True while a settle animation runs; its scroller y is then used directly as the offset
	 * rather than as a delta.
	 */
	private boolean settling = false;
	/**
	 * Index drawn at the center and moved by setOffset; current normally matches it, but
	 * smoothScrollTo sets current to the target before the animation gets there.
	 */
	private int currentIndex = 0;
	private int offset = 0;
	private int lastOffset = 0;
	private int current = 0;
	/**
	 * Row spacing in pixels, equal to the text line height plus 2, set by updateMetrics.
	 */
	private int itemHeight = 0;
	private int textHeight = 0;
	private List<String> texts = new LinkedList<String>();
	private PickerEventListener pickerListener;

	public void setPickerListener(PickerEventListener listener) {
		this.pickerListener = listener;
	}

	/**
	 * While settling, the value is the settle scroll's position, and repeating the last one does
	 * nothing; any other value is a moved offset. Each full item height steps one item and the
	 * remainder is kept. With itemHeight 60, offset 65 moves to the previous item and leaves offset
	 * 5; offset 125 moves two items.
	 */
	public void setOffset(int offset) {
		if (offset != lastOffset || !settling) {
			lastOffset = offset;
			this.offset = offset;
			while (this.offset >= itemHeight) {
				currentIndex--;
				this.offset -= itemHeight;
				setCurrent(currentIndex);
			}
			while (this.offset <= -itemHeight) {
				currentIndex++;
				this.offset += itemHeight;
				setCurrent(currentIndex);
			}
			invalidate();
		}
	}

	public int getOffset() {
		return offset;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Wraps only one step past either end: any negative value becomes the last index with
	 * onScroll(-1), and texts.size() or more becomes 0 with onScroll(1); on a 24-entry wheel,
	 * index 24 becomes 0. onSelected fires on every call, even if the index did not change.
	 */
	public void setCurrent(int current) {
		currentIndex = current;
		int direction = 0;
		if (currentIndex < 0) {
			currentIndex = texts.size() - 1;
			direction = -1;
		}
		if (currentIndex >= texts.size()) {
			currentIndex = 0;
			direction = 1;
		}
		this.current = currentIndex;
		if (direction != 0 && pickerListener != null) {
			pickerListener.onScroll(direction);
		}
		if (pickerListener != null) {
			pickerListener.onSelected(currentIndex, getCurrentText());
		}
		invalidate();
	}

	/**
	 * Wraps like setCurrent but clears the offset and calls no listener, so it suits setting a
	 * value from code.
	 */
	public void resetCurrent(int current) {
		currentIndex = current;
		if (currentIndex < 0) {
			currentIndex = texts.size() - 1;
		}
		if (currentIndex >= texts.size()) {
			currentIndex = 0;
		}
		this.offset = 0;
		this.current = currentIndex;
		invalidate();
	}

	/**
	 * Shows "-" when the list is empty or the index is out of range.
	 */
	public String getCurrentText() {
		return currentIndex >= 0 && currentIndex < texts.size() ? texts
				.get(currentIndex) : "-";
	}

	/**
	 * Any running animation is aborted and the wheel snapped to current first. The scroll length
	 * is (currentIndex - target) item heights: from index 3 to 5 with itemHeight 60 it moves -120
	 * px over 250 ms, which onDraw applies as deltas that step the index up twice.
	 */
	public void smoothScrollTo(int target) {
		if (scroller != null) {
			scroller.abortAnimation();
			scroller = null;
			resetCurrent(current);
		}
		current = target;
		if (current < 0) {
			current = texts.size() - 1;
		}
		if (current >= texts.size()) {
			current = 0;
		}
		int currentYOffset = 0;
		{
			int distance = currentIndex - target;
			currentYOffset = distance * itemHeight;
		}
		settling = false;
		lastScrollY = 0;
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		scroller.startScroll(0, 0, 0, currentYOffset, 250);
		invalidate();
	}

	public void fling(int velocity) {
		if (scroller != null) {
			scroller.abortAnimation();
			scroller = null;
		}
		lastScrollY = 0;
		settling = false;
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		// Starts at y 1 and is bounded to twelve item heights either way, e.g. -720 to 720 px at
		// itemHeight 60; onDraw applies the change each frame.
		scroller.fling(0, 1, 0, velocity, 0, 0, -itemHeight * 12,
				itemHeight * 12);
		invalidate();
	}

	/**
	 * Snaps the offset to the nearer item boundary over 250 ms. With itemHeight 60, offset 20
	 * returns to 0, offset 40 runs to 60, where setOffset steps to the previous item and leaves 0,
	 * and -40 runs to -60. An offset of 0 starts no scroll.
	 */
	public void settle() {
		if (scroller != null) {
			scroller.abortAnimation();
			scroller = null;
		}
		settling = true;
		lastScrollY = 0;
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		if (offset > 0) {
			if (offset < (itemHeight / 2)) {
				scroller.startScroll(0, offset, 0, -offset, 250);
			} else {
				scroller.startScroll(0, offset, 0, itemHeight - offset, 250);
			}
		} else if (offset < 0) {
			if (-offset < (itemHeight / 2)) {
				scroller.startScroll(0, offset, 0, -offset, 250);
			} else {
				scroller.startScroll(0, offset, 0, -itemHeight - offset, 250);
			}
		}
		invalidate();
	}

	/**
	 * Copies the entries into this wheel's own list; null or empty leaves it empty. The index is
	 * not reset.
	 */
	public void setTexts(List<String> texts) {
		this.texts.clear();
		if (texts != null && texts.size() > 0) {
			this.texts.addAll(texts);
		}
		postInvalidate();
	}

	public int getTextsCount() {
		return texts.size();
	}

	private int textColor = 0xff333333;

	public void setTextColor(int color) {
		textColor = color;
		paint.setColor(color);
		postInvalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(dpToPx(size));
		updateMetrics();
		postInvalidate();
	}

	private void updateMetrics() {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Rows are one text line tall plus 2 px, rounded up, so changing the text size also
		// changes the row spacing and the scroll step.
		textHeight = (int) (Math.ceil(metrics.descent - metrics.ascent) + 2);
		itemHeight = textHeight;
	}

	private int width;
	private int height;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mask.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
		this.width = getMeasuredWidth();
		this.height = getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mask.layout(0, 0, width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Five rows are drawn: the center one shifted by offset, and the others one and two item
		// heights above and below it.
		float x = width / 2;
		float centerY = height / 2 + textHeight / 4 + offset;
		float upY = centerY - itemHeight;
		float downY = centerY + itemHeight;
		float up2Y = centerY - itemHeight * 2;
		float down2Y = centerY + itemHeight * 2;
		int centerIndex = currentIndex;
		String text = (centerIndex >= 0 && centerIndex < texts.size()) ? texts
				.get(centerIndex) : "-";
		canvas.drawText(text, x, centerY, paint);
		// Neighbour indexes wrap by one step, so on a three-entry wheel at index 0 the rows read
		// indexes 1, 2, 0, 1, 2 from top to bottom.
		int upIndex = centerIndex - 1;
		if (upIndex < 0) {
			upIndex = texts.size() - 1;
		}
		String upText = (upIndex >= 0 && upIndex < texts.size()) ? texts
				.get(upIndex) : "-";
		canvas.drawText(upText, x, upY, paint);// up
		int downIndex = centerIndex + 1;
		if (downIndex >= texts.size()) {
			downIndex = 0;
		}
		String downText = (downIndex >= 0 && downIndex < texts.size()) ? texts
				.get(downIndex) : "-";
		canvas.drawText(downText, x, downY, paint);// down
		int up2Index = upIndex - 1;
		if (up2Index < 0) {
			up2Index = texts.size() - 1;
		}
		String up2Text = (up2Index >= 0 && up2Index < texts.size()) ? texts
				.get(up2Index) : "-";
		canvas.drawText(up2Text, x, up2Y, paint);
		int down2Index = downIndex + 1;
		if (down2Index >= texts.size()) {
			down2Index = 0;
		}
		String down2Text = (down2Index >= 0 && down2Index < texts.size()) ? texts
				.get(down2Index) : "-";
		canvas.drawText(down2Text, x, down2Y, paint);
		// Each frame advances the animation: a settle's y is the offset itself, while fling and
		// smoothScrollTo y changes are added to the offset, and invalidate asks for the next
		// frame.
		if (scroller != null) {
			if (scroller.computeScrollOffset()) {
				if (settling) {
					setOffset(scroller.getCurrY());
				} else {
					int delta = scroller.getCurrY() - lastScrollY;
					setOffset(getOffset() + delta);
				}
				lastScrollY = scroller.getCurrY();
				invalidate();
			} else {
				// When the animation ends between items and it was not a settle, a settle is
				// started; otherwise the scroller is dropped and onScrollStopped is reported.
				if (offset != 0 && offset % itemHeight != 0
						&& offset % -itemHeight != 0 && !settling) {
					settle();
				} else {
					scroller = null;
					if (pickerListener != null) {
						pickerListener.onScrollStopped();
					}
				}
			}
		}
	}

}
