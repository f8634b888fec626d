/*
 * Hosts a MonthScrollContentView that is measured and laid out at twice this view's width. The
 * scroll range therefore equals one view width, and the two children passed to setChildViews each
 * fill one screen. Every constructor runs initView, which adds the content child, creates a
 * GestureDetector that reports to this class's gesture callbacks, and installs a
 * MonthScrollTouchListener through the superclass. That superclass call is needed because the
 * overridden setOnTouchListener only stores the caller's listener. The gesture callbacks record
 * scroll direction and report the first scroll through OnScrollCallback, and onScrollChanged
 * forwards every scroll-position change to the same callback.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RemoteViews;

/**
 *
 * 内容由2个高度相同的月历组成，可水平滚动，1屏切换显示
 *
 */
@RemoteViews.RemoteView
public class MonthScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener {

    // region Member Variables

    private MonthScrollContentView contentView;

    /**
     * Package-private, like the fields below, so other classes in this package can read or reset
     * them; onScroll and onFling both set 1 when the finger moves rightward and -1 when it moves
     * leftward.
     */
    int scrollDirection = 0; // 0 - stoped, 1 - toward left, -1 - toward right
    /**
     * Inside this class startX and startY are only read, as the coordinates handed to
     * onScrollStarted, and scrollStarted is set true on the first scroll but never cleared here.
     */
    float startX = 0, startY = 0;
    boolean scrollStarted = false;

    OnScrollCallback scrollListener;
    OnTouchListener touchListener;
    GestureDetector gestureDetector;

    // endregion Member Variables

    // region Constructors

    public MonthScrollView(Context context) {
        super(context);
        initView();
    }

    public MonthScrollView(Context context, AttributeSet attrset) {
        super(context, attrset);
        initView();
    }

    public MonthScrollView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
        initView();
    }

    // endregion Constructors

    // region Public Methods

    public void setOnScrollListener(OnScrollCallback listener) {
        this.scrollListener = listener;
    }

    /**
     * Only stores the listener instead of installing it, so the MonthScrollTouchListener set in
     * initView stays the view's real touch listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Set the child views of the scrolled content
     *
     * @param left the left child view
     * @param right the right child view
     */
    public void setChildViews(View left, View right) {
        contentView.setChildViews(left, right);
    }

    // endregion Public Methods

    // region Override Methods

    private void initView() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        contentView = new MonthScrollContentView(getContext());
        addView(contentView);
        gestureDetector = new GestureDetector(getContext(), this);
        // Calls super directly because this class's own setOnTouchListener would only store the
        // listener.
        super.setOnTouchListener(new MonthScrollTouchListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // set width for children
        if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED) {
            // The content is always twice this view's width, e.g. a 1080 px wide view gives 2160
            // px of content and a 1080 px scroll range; with AT_MOST or UNSPECIFIED height the
            // content sizes its own height, with EXACTLY it gets hSize.
            contentView.measure(MeasureSpec.makeMeasureSpec(wSize * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST));
        } else if (hMode == MeasureSpec.EXACTLY) {
            contentView.measure(MeasureSpec.makeMeasureSpec(wSize * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.EXACTLY));
        }
        // This view's height follows the content's measured height rather than the parent's height
        // spec.
        setMeasuredDimension(wSize, contentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Does not call super: the single child is placed at the origin, spanning both screens.
        contentView.layout(0, 0, getMeasuredWidth() * 2, getMeasuredHeight());
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each new touch resets the direction before any scroll or fling sets it again.
        scrollDirection = 0;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        scrollDirection = 0;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // onScrollStarted is reported only on the first scroll event while scrollStarted is false.
        if (!scrollStarted) {
            scrollStarted = true;
            if (scrollListener != null) {
                scrollListener.onScrollStarted((int) startX, (int) startY);
            }
        }
        // distanceX is the previous X minus the current X, so a negative value means the finger
        // moved right.
        if (distanceX < 0) {
            scrollDirection = 1;
        } else if (distanceX > 0) {
            scrollDirection = -1;
        } else {
            scrollDirection = 0;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Unlike distanceX, a positive velocityX means rightward motion, so both methods map the
        // same finger direction to the same value.
        if (velocityX < 0) {
            scrollDirection = -1;
        } else if (velocityX > 0) {
            scrollDirection = 1;
        } else {
            scrollDirection = 0;
        }
        return false;
    }

    // endregion Override Methods
}
