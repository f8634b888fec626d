/*
 * Stacks three reminder pages in the same bounds and turns between them like a leaf flipped about
 * the vertical centre line. onInterceptTouchEvent claims a horizontal drag from the children and
 * feeds it to a GestureDetector. Its onScroll fixes the turn direction and accumulates
 * scrollOffset, which updateFlipAngle maps to a 0 to 180 degree flipAngle that dispatchDraw
 * renders. On release or fling, startFlip has the Scroller return the offset to zero or carry it
 * to the full width. computeScroll drives that animation, and onFlipFinished commits the new
 * pageIndex, wrapping round the three pages. The starting page comes from shared preferences held
 * in static fields shared by all instances.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager.Remind;

import java.util.LinkedList;

public class RemindsFlipView extends ViewGroup implements GestureDetector.OnGestureListener {
	/**
	 * Chooses drawFlipSimple, which turns the whole page, rather than drawFlip, which turns one
	 * half over a split page.
	 */
	private static boolean useModernFlip = CalendarHelper.isJellyBeanMr2();
    /**
     * Static and shared by every instance; each new instance calls deleteObservers on it in init.
     */
    static PickerObservable stateObservable;
    static SharedPreferences prefs;
	private RemindPage pageFirst;
	private RemindPage pageSecond;
	private RemindPage pageThird;
	
	private int viewWidth;
	private int viewHeight;
    private static final int ANIMATION_DURATION = 600;
    private static final int DIR_PREV = 0;
    private static final int DIR_NEXT = 1;
    private static final int PAGE_FIRST = 0;
    private static final int PAGE_SECOND = 1;
    private static final int PAGE_THIRD = 2;
    
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Drag distance in px along the turn; only values from 0 to viewWidth affect the angle.
     */
    private int scrollOffset;
    private int pageIndex;
    private boolean isScrolling;
    private boolean isFlinging;
    /**
     * DIR_PREV when the gesture began on the left half, DIR_NEXT when it began on the right half.
     */
    private int direction;
    /**
     * At 0 the current page is flat, at 90 it is edge-on, and at 180 the target page is flat.
     */
    private float flipAngle;
    private Camera camera;
    private Matrix matrix;
    private RectF leftRect;
    private RectF rightRect;
    /**
     * Set by startFlip and read by onFlipFinished; true means the turn is undone and pageIndex is
     * kept.
     */
    private boolean springBack;
    private boolean interceptingTouch = false;
    private int touchSlop;
    private int downX;

	public RemindsFlipView(Context context) {
		super(context);
		init();
	}
	
	public RemindsFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RemindsFlipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		if (prefs == null) {
			prefs = getContext().getSharedPreferences("DefaultShowReminds", Context.MODE_PRIVATE);
		}
		if (stateObservable == null) {
			stateObservable = new PickerObservable();
		}
		stateObservable.deleteObservers();
		camera = new Camera();
		matrix = new Matrix();
		leftRect = new RectF();
		rightRect = new RectF();
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		gestureDetector = new GestureDetector(getContext(), this);

		pageFirst = new RemindPage(getContext(), PAGE_FIRST);
		pageSecond = new RemindPage(getContext(), PAGE_SECOND);
		pageThird = new RemindPage(getContext(), PAGE_THIRD);
		
		addView(pageFirst.getView());
		addView(pageSecond.getView());
		addView(pageThird.getView());
		
		// The restored index must be set before updatePageVisibility, so that only that page
		// starts visible.
		restorePageIndex();
		updatePageVisibility();
	}

	public void setReminds(LinkedList<Remind> pageFirstReminds,
			LinkedList<Remind> pageSecondReminds,
			LinkedList<Remind> pageThirdReminds,
			int year) {
		pageFirst.setYear(year);
		pageSecond.setYear(year);
		pageThird.setYear(year);
		pageFirst.setReminds(pageFirstReminds);
		pageSecond.setReminds(pageSecondReminds);
		pageThird.setReminds(pageThirdReminds);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Each page is measured to fill this view exactly, because all three are laid out on top
		// of each other.
		pageFirst.getView().measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
		pageSecond.getView().measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
		pageThird.getView().measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(maxWidth, maxHeight);
		
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		pageFirst.getView().layout(0, 0, viewWidth, viewHeight);
		pageSecond.getView().layout(0, 0, viewWidth, viewHeight);
		pageThird.getView().layout(0, 0, viewWidth, viewHeight);
		// The two halves split at the vertical centre line; drawFlip clips each page piece to one
		// of them.
		leftRect.set(0, 0, viewWidth / 2.0f, viewHeight);
		rightRect.set(viewWidth / 2.0f, 0, viewWidth, viewHeight);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn only by a flip routine, never by super.dispatchDraw. Both routines
		// choose pages from pageIndex, so at flipAngle 0 only the current page is drawn, flat.
		if (useModernFlip) {
			drawFlipSimple(canvas, flipAngle, direction);
		} else {
			drawFlip(canvas, flipAngle, direction);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean intercept = true;
		// Once a drag has been claimed, later MOVE events return true at once. Children then
		// receive a cancel, and this view's onTouchEvent gets the rest of the gesture.
		if(action != MotionEvent.ACTION_MOVE || !interceptingTouch){
			switch(action & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					downX = (int) ev.getX();
					interceptingTouch = false;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					interceptingTouch = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) ev.getX();
					int xDiff = Math.abs(x - downX);
					// The MOVE that first crosses the touch slop still returns super's answer, so
					// the claim takes effect from the next MOVE. Meanwhile the parent is told not
					// to take the gesture.
					if(xDiff > touchSlop){
						downX = x;
						interceptingTouch = true;
						if(getParent() != null){
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
					break;
			}
			intercept = super.onInterceptTouchEvent(ev);
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so onScroll and onFling run before the state below
		// is updated.
		gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	downX = (int) event.getX();
            isScrolling = false;
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE){
        	downX = (int) event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isScrolling = false;
            if (!isFlinging) {
                // Without a fling the turn completes only from half way: at flipAngle 72 the page
                // springs back, while at 90 or 120 it finishes.
                startFlip(flipAngle < 90.0f);
            }
        }
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
        // The first scroll of a gesture only sets the direction from the touched half and resets
        // the offset. A turn still animating is first finished on the page it was heading for.
        if (!isScrolling) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                onFlipFinished();
            }
            scrollOffset = 0;
            if ((int)e2.getX() < viewWidth / 2) {
                direction = DIR_PREV;
            } else {
                direction = DIR_NEXT;
            }
            isFlinging = false;
            isScrolling = true;
        } else {
            // At the starting edge, movement that would push the offset below zero is ignored.
            if (scrollOffset == 0 &&
                    ((direction == DIR_PREV && distanceX >= 0) || (direction == DIR_NEXT && distanceX <= 0))) {
                return false;
            }
            if (direction == DIR_PREV) {
                // GestureDetector reports distanceX as previous x minus current x. The offset
                // therefore grows as the finger drags toward the opposite side: leftward from the
                // right half for DIR_NEXT, rightward from the left half for DIR_PREV.
                scrollOffset += -distanceX;
            } else {
                scrollOffset += distanceX;
            }
            updateFlipAngle();
            invalidate();
        }
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        isFlinging = true;
        // A fling back toward the half where the drag started undoes the turn. Any other fling
        // completes it, including one with zero horizontal velocity.
        startFlip((direction == DIR_PREV && velocityX < 0) || (direction == DIR_NEXT && velocityX > 0));
		return false;
	}

	@Override
	public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            updateFlipAngle();
            // Because of the 1.25 factor the angle reaches 180 at 80% of the width, so the
            // animation is cut short there.
            if (flipAngle == 180) {
                scroller.forceFinished(true);
            }
            invalidate();
            if (scroller.isFinished()) {
                onFlipFinished();
            }
        }
		super.computeScroll();
	}

	private void updateFlipAngle() {
        int offset = scrollOffset < 0 ? 0 : scrollOffset;
        offset = offset > viewWidth ? viewWidth : offset;
        // With viewWidth 1000, offset 400 gives 72 degrees, and 90 after the factor; offset 800
        // already reaches the 180 cap.
        flipAngle = (float) offset / viewWidth * 180.0f;
        flipAngle = flipAngle * 1.25f;
        if (flipAngle > 180) {
            flipAngle = 180;
        }
	}
	
	private View getCurrentView() {
		View v;
		switch (pageIndex) {
		case PAGE_SECOND:
			v = pageSecond.getView();
			break;
		case PAGE_THIRD:
			v = pageThird.getView();
			break;
		default:
			v = pageFirst.getView();
			break;
		}
		return v;
	}
	
	/**
	 * The pages form a ring: the page before the first is the third, and getNextView wraps from
	 * the third to the first.
	 */
	private View getPrevView() {
		View v;
		switch (pageIndex) {
		case PAGE_SECOND:
			v = pageFirst.getView();
			break;
		case PAGE_THIRD:
			v = pageSecond.getView();
			break;
		default:
			v = pageThird.getView();
			break;
		}
		return v;
	}
	
	private View getNextView() {
		View v;
		switch (pageIndex) {
		case PAGE_SECOND:
			v = pageThird.getView();
			break;
		case PAGE_THIRD:
			v = pageFirst.getView();
			break;
		default:
			v = pageSecond.getView();
			break;
		}
		return v;
	}

    private void restorePageIndex() {
        // A stored 1 or 2 selects the second or third page. Any other value selects the first,
        // including the -1 default when nothing is stored.
        switch (prefs.getInt("DefaultState", -1)) {
        case 1:
            pageIndex = PAGE_SECOND;
            break;
        case 2:
            pageIndex = PAGE_THIRD;
            break;
        default:
            pageIndex = PAGE_FIRST;
            break;
        }
    }

    private void updatePageVisibility() {
    	switch (pageIndex) {
		case PAGE_SECOND:
			// INVISIBLE rather than GONE keeps every page measured and laid out at full size.
			pageFirst.getView().setVisibility(View.INVISIBLE);
			pageSecond.getView().setVisibility(View.VISIBLE);
			pageThird.getView().setVisibility(View.INVISIBLE);
			break;
		case PAGE_THIRD:
			pageFirst.getView().setVisibility(View.INVISIBLE);
			pageSecond.getView().setVisibility(View.INVISIBLE);
			pageThird.getView().setVisibility(View.VISIBLE);
			break;
		default:
			pageFirst.getView().setVisibility(View.VISIBLE);
			pageSecond.getView().setVisibility(View.INVISIBLE);
			pageThird.getView().setVisibility(View.INVISIBLE);
			break;
		}
    }
	
	private void drawFlip(Canvas canvas, float angle, int direction) {
		angle = Math.abs(angle);
        // While turning, the target page's half on the turning side is drawn first, so it is
        // revealed beneath the leaf.
        if (angle != 0) {
            canvas.save();
            camera.save();
            canvas.clipRect(direction == DIR_PREV ? leftRect : rightRect);
            camera.rotateY(0);
            camera.getMatrix(matrix);
            applyFlipMatrix(angle > 90 ? (180 - angle) : angle);
            canvas.concat(matrix);
            View view = direction == DIR_PREV ? getPrevView() : getNextView();
            setLayerForView(view, true);
            drawChild(canvas, view, 0);
            camera.restore();
            canvas.restore();
        }

        canvas.save();
        camera.save();
        // The other half of the current page stays in place. rotateY(0) leaves the camera matrix
        // flat, so applyFlipMatrix only shrinks it slightly with the turn.
        canvas.clipRect(direction == DIR_PREV ? rightRect : leftRect);
        camera.rotateY(0);
        camera.getMatrix(matrix);
        applyFlipMatrix(angle > 90 ? (180 - angle) : angle);
        canvas.concat(matrix);
        View view = getCurrentView();
        setLayerForView(view, true);
        drawChild(canvas, view, 0);
        camera.restore();
        canvas.restore();

        // Past 90 degrees the leaf shows the target page on the far half, rotated by 180 - angle:
        // at 120 it sits at 60 degrees and flattens as the angle nears 180. Before 90, the current
        // page's near half rotates by the angle itself.
        if (angle > 90) {
            canvas.save();
            camera.save();
            canvas.clipRect(direction == DIR_NEXT ? leftRect : rightRect);
            camera.rotateY((direction == DIR_NEXT ? 1 : -1) * (180 - angle));
            camera.getMatrix(matrix);
            applyFlipMatrix(180 - angle);
            canvas.concat(matrix);
            view = direction == DIR_PREV ? getPrevView() : getNextView();
            setLayerForView(view, true);
            drawChild(canvas, view, 0);
            camera.restore();
            canvas.restore();
        } else {
            canvas.save();
            camera.save();
            canvas.clipRect(direction == DIR_PREV ? leftRect : rightRect);
            camera.rotateY((direction == DIR_PREV ? 1 : -1) * angle);
            camera.getMatrix(matrix);
            applyFlipMatrix(angle);
            canvas.concat(matrix);
            view = getCurrentView();
            setLayerForView(view, true);
            drawChild(canvas, view, 0);
            camera.restore();
            canvas.restore();
        }
	}

	private void drawFlipSimple(Canvas canvas, float angle, int direction) {
        angle = Math.abs(angle);

        // With no clipping the whole page turns. Up to 90 degrees the current page rotates away;
        // beyond that the target page rotates in at the mirrored angle.
        if (angle > 90) {
            canvas.save();
            camera.save();
            camera.rotateY((direction == DIR_NEXT ? 1 : -1) * (180 - angle));
            camera.getMatrix(matrix);
            applyFlipMatrixDeep(180 - angle);
            canvas.concat(matrix);
            View view = direction == DIR_PREV ? getPrevView() : getNextView();
            setLayerForView(view, true);
            drawChild(canvas, view, 0);
            camera.restore();
            canvas.restore();
        } else {
            canvas.save();
            camera.save();
            camera.rotateY((direction == DIR_PREV ? 1 : -1) * angle);
            camera.getMatrix(matrix);
            applyFlipMatrixDeep(angle);
            canvas.concat(matrix);
            View view = getCurrentView();
            setLayerForView(view, true);
            drawChild(canvas, view, 0);
            camera.restore();
            canvas.restore();
        }
	}
	
	private void applyFlipMatrix(float angle) {
        // Shrinks the page as it turns. offset runs from 1 at 0 degrees to 0 at 90, giving a scale
        // from 1.0 down to 0.9, so 45 degrees gives 0.95.
        float offset = 1.0f - (angle / 90.0f);
        float scale = (0.9f + offset * 0.1f) / 8.0f;
        // Scaling by scale/8 before the camera matrix and by 8 after it divides the matrix's
        // perspective term by 8, which softens the foreshortening. The overall size change is
        // still scale.
        matrix.preScale(scale, scale);
        matrix.postScale(8f, 8f);
        // preTranslate acts on points first and postTranslate last, so scaling and rotation happen
        // about the view centre.
        matrix.preTranslate(-viewWidth / 2.0f, -viewHeight / 2.0f);
        matrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
	}
    private void applyFlipMatrixDeep(float angle) {
        float offset = 1.0f - (angle / 90.0f);
        // Same as applyFlipMatrix with a factor of 12, which flattens the perspective further for
        // drawFlipSimple.
        float scale = (0.9f + offset * 0.1f) / 12.0f;
        matrix.preScale(scale, scale);
        matrix.postScale(12f, 12f);
        matrix.preTranslate(-viewWidth / 2.0f, -viewHeight / 2.0f);
        matrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
    }
	
	private void setLayerForView(View view, boolean enabled) {
		// The page is switched to a hardware layer only when this view is hardware-accelerated,
		// and only if it is not one already.
		if (isHardwareAccelerated()) {
			if (view.getLayerType() != View.LAYER_TYPE_HARDWARE && enabled) {
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else if (view.getLayerType() != View.LAYER_TYPE_NONE && !enabled) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}
	
	private void startFlip(boolean springBack) {
        this.springBack = springBack;
        // With no offset nothing is animated, so onFlipFinished does not run from here and the
        // page stays.
        if (scrollOffset != 0) {
            // With width 1000 and offset 300, the animation moves by -300 to undo the turn or by
            // 700 to complete it, over 600 ms.
            scroller.startScroll(
                    scrollOffset, 0,
                    springBack ? (-scrollOffset) : (viewWidth - scrollOffset), 0,
                    ANIMATION_DURATION);
            invalidate();
        }
	}
	
    private void onFlipFinished() {
        if (!springBack) {
            if (direction == DIR_PREV) {
               pageIndex--;
            } else {
               pageIndex++;
            }
            // Wraps the index round the three pages: 0 minus one becomes 2, and 2 plus one becomes
            // 0.
            if (pageIndex < 0) pageIndex = 2;
            if (pageIndex > 2) pageIndex = 0;
        }
        // Resetting to 0 makes the next frame draw the current page, new or unchanged, flat.
        flipAngle = 0;
        updatePageVisibility();
        invalidate();
    }
}
