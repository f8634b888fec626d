/*
 * Moves vertically between months using three FinalCardMonthPageView children. The shown month
 * sits in contentLayout, and drags, flings and a Scroller move that layout's scroll offset. The
 * previous and next months lie beneath it and are uncovered as it moves. A positive contentLayout
 * scrollY uncovers nextPage and a negative one uncovers prevPage, and updatePageVisibility applies
 * that rule during drags and animation frames. On release, either onFling or the drag length
 * chooses the next, previous or current month and starts a 250 ms Scroller animation;
 * computeScroll posts FinalCardMonthSnapTask when the animation ends. selectMonth fills all three
 * pages from CalendarUtil.getMonths() and reports the choice to the listener.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Scroller;

import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bquick.util.DensityUtil;

/**
 * 实现月之间的自由切换---核心ScrollView
 */
@RemoteViews.RemoteView
public class FinalCardMonthListScrollView extends ViewGroup implements GestureDetector.OnGestureListener {
    /**
     * Set once a move passes touchSlop in onInterceptTouchEvent; while it is true, later moves are
     * taken away from the children.
     */
    private boolean isDragging = false;
    private Scroller scroller;
    private OnPageSelectListener pageSelectListener;
    // touch cache
    private float downY = 0f;
    /**
     * Y of the last handled touch point; each move scrolls by the gap between it and the new Y.
     * downY, above, holds the Y where the gesture started and is compared with the release Y in
     * onTouchEvent.
     */
    private int lastTouchY;
    private int touchSlop;
    // page margin
    private int topMargin = 0;
    private int bottomMargin = 0;
    // RelativeLayout
    RelativeLayout contentLayout;
    /**
     * Drawn under contentLayout because they are added before it; they stay INVISIBLE until the
     * scroll offset uncovers them.
     */
    private FinalCardMonthPageView nextPage;
    private FinalCardMonthPageView prevPage;
    // 中间那一页
    private FinalCardMonthPageView moverPage;
    /**
     * Whether a later or earlier month exists. Only selectMonth with updateRange true recomputes
     * these flags. They decide whether a drag may leave zero offset and which targets a fling or
     * release may pick.
     */
    private boolean hasNext = true;
    private boolean hasPrevious = true;
    // 手势
    private GestureDetector gestureDetector;
    /**
     * Index of the shown month in CalendarUtil.getMonths(); it starts at 0 and only selectMonth
     * changes it, and only to an in-range value.
     */
    int currentIndex;
    /**
     * Records how the last gesture settled: -1 for next, 1 for previous, 0 for back to current, or
     * the raw velocity given to onFling.
     */
    float flingVelocity = 0;
    /**
     * Set when onFling fires during the current gesture, so the ACTION_UP distance check does not
     * start a second animation; ACTION_DOWN in onInterceptTouchEvent clears it.
     */
    private boolean isFlinging = false;

    /**
     * Last measured height; the release threshold in onTouchEvent is a third of it.
     */
    private int viewHeight = 0;

    /**
     * 初始化
     *
     * @param context context
     */
    public FinalCardMonthListScrollView(Context context) {
        super(context);
        init();
    }

    public FinalCardMonthListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FinalCardMonthListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Child order matters: nextPage and prevPage are added first and contentLayout last, so the
     * moving page is drawn on top of them. Inside contentLayout the mover gets the same top and
     * bottom margins that onMeasure and onLayout give the two neighbours, so all three cards line
     * up when the offset is zero.
     */
    private void init() {
        setClipChildren(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Large screens get a 65 dp top gap and others get 40 dp; the bottom margin is 0 in both
        // cases.
        if (DensityUtil.isLargeScreen()) {
            topMargin = DensityUtil.dpToPx(getContext(), 65.0F);
            bottomMargin = 0;
        } else {
            topMargin = DensityUtil.dpToPx(getContext(), 40.0F);
            bottomMargin = 0;
        }
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        nextPage = new FinalCardMonthPageView(getContext());
        nextPage.setIsMoverPage(false);
        addView(nextPage);

        prevPage = new FinalCardMonthPageView(getContext());
        prevPage.setIsMoverPage(false);
        addView(prevPage);

        contentLayout = new RelativeLayout(getContext());
        moverPage = new FinalCardMonthPageView(getContext());
        moverPage.setIsMoverPage(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        contentLayout.addView(moverPage, params);
        addView(contentLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the specs whatever their mode, so the view fills the size it is offered.
        // The neighbours lose the top and bottom margins: a 1000 px view with a 120 px top margin
        // gives them 880 px. contentLayout gets the full height and applies the margins to its own
        // child.
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        nextPage.measure(
                MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(specHeight - topMargin - bottomMargin, MeasureSpec.EXACTLY)
        );

        prevPage.measure(
                MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(specHeight - topMargin - bottomMargin, MeasureSpec.EXACTLY)
        );

        contentLayout.measure(
                MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY)
        );
        // Kept for the one-third release threshold in onTouchEvent.
        viewHeight = specHeight;
        setMeasuredDimension(specWidth, specHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed in this view's own coordinates, from 0,0.
        nextPage.layout(0, topMargin, right - left, bottom - top - bottomMargin);
        prevPage.layout(0, topMargin, right - left, bottom - top - bottomMargin);
        contentLayout.layout(0, 0, right - left, bottom - top);
    }

    /**
     * The show and hide helpers call setVisibility only when the state really changes. Hidden
     * pages use INVISIBLE, so they keep their layout.
     */
    private void showNextPage() {
        if (nextPage.getVisibility() != View.VISIBLE) {
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    private void hideNextPage() {
        if (nextPage.getVisibility() == View.VISIBLE) {
            nextPage.setVisibility(View.INVISIBLE);
        }
    }

    private void showPrevPage() {
        if (prevPage.getVisibility() != View.VISIBLE) {
            prevPage.setVisibility(View.VISIBLE);
        }
    }

    private void hidePrevPage() {
        if (prevPage.getVisibility() == View.VISIBLE) {
            prevPage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates contentLayout's scrollY from where it is now to the full measured height, so the
     * mover slides up by one page. Example: height 1000 and scrollY 200 give dy 800, ending at
     * 1000 after 250 ms. invalidate makes the framework call computeScroll, which drives each
     * frame.
     */
    public void scrollToNext() {
        scroller.startScroll(0, contentLayout.getScrollY(), 0, getMeasuredHeight() - contentLayout.getScrollY(), 250);
        invalidate();
    }

    /**
     * Animates scrollY back to 0 from any offset; resetScroll below does exactly the same.
     */
    public void scrollToCurrent() {
        scroller.startScroll(0, contentLayout.getScrollY(), 0, -contentLayout.getScrollY(), 250);
        invalidate();
    }

    /**
     * Ends at scrollY equal to minus the measured height, sliding the mover down by one page; from
     * scrollY -200 with height 1000, dy is -800.
     */
    public void scrollToPrevious() {
        scroller.startScroll(0, contentLayout.getScrollY(), 0, -getMeasuredHeight() - contentLayout.getScrollY(), 250);
        invalidate();
    }

    public void resetScroll() {
        scroller.startScroll(0, contentLayout.getScrollY(), 0, -contentLayout.getScrollY(), 250);
        invalidate();
    }

    /**
     * Returns true only for a move that arrives after isDragging was set. The move that first
     * crosses touchSlop therefore still reaches the children, and the moves after it are taken
     * over. Crossing the slop also asks the parent to stop intercepting, so the vertical gesture
     * stays here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && isDragging) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int y = (int) ev.getY();
                final int yDiff = Math.abs(y - lastTouchY);
                // lastTouchY moves only when the slop is crossed, so the next diff is measured
                // from that point; a smaller move clears isDragging again.
                if (yDiff > touchSlop) {
                    lastTouchY = y;
                    isDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    isDragging = false;
                }
                downY = ev.getY();
                break;
            }

            // A new gesture clears the drag and fling state and records its start point.
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = (int) ev.getY();
                downY = ev.getY();
                isDragging = false;
                isFlinging = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Drags scroll contentLayout directly. On release, the drag direction and length choose where
     * to settle, unless onFling has already done so.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed first so that, on ACTION_UP, onFling runs and sets isFlinging before
        // the release checks below read it.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) event.getY();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updatePageVisibility();
            // Positive when the finger moves up: last 500 and now 480 give 20, which raises
            // scrollY and uncovers nextPage.
            int scrollByDistance = lastTouchY - (int) event.getY();
            // A drag may always move once the content is already off zero in either direction, so
            // it can be brought back. From zero it may only start towards a side that has a month.
            if (contentLayout.getScrollY() < 0 || (hasNext && scrollByDistance > 0) || contentLayout.getScrollY() > 0 ||
                    (hasPrevious && scrollByDistance < 0)) {
                contentLayout.scrollBy(0, scrollByDistance);
            }
            lastTouchY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release where the finger ended lower than it started goes to the previous month if
            // it travelled at least a third of the height, for example 300 px of a 900 px view;
            // otherwise the page snaps back. When there is no previous month, prevPage is hidden
            // instead.
            if (hasPrevious) {
                if (!isFlinging && event.getY() >= downY) {
                    if (Math.abs(event.getY() - downY) < viewHeight / 3) {
                        flingVelocity = 0f;
                        scrollToCurrent();
                    } else {
                        flingVelocity = 1f;
                        scrollToPrevious();
                    }
                }
            } else {
                hidePrevPage();
            }

            // The mirror case: an upward release moves to the next month under the same one-third
            // threshold.
            if (hasNext) {
                if (!isFlinging && event.getY() < downY) {
                    if (Math.abs(event.getY() - downY) < viewHeight / 3) {
                        flingVelocity = 0f;
                        resetScroll();
                    } else {
                        flingVelocity = -1f;
                        scrollToNext();
                    }
                }
            } else {
                hideNextPage();
            }
            // Zeroed after each release; the next ACTION_DOWN sets it again.
            downY = 0f;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each frame copies the Scroller's position into contentLayout, updates which neighbour shows
     * and invalidates to get another frame. computeScrollOffset still returns true on the frame
     * where the animation completes, so FinalCardMonthSnapTask is posted once per animation, on
     * that last frame.
     */
    @Override
    public void computeScroll() {
        Scroller scroller = this.scroller;
        if (scroller.computeScrollOffset()) {
            contentLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            updatePageVisibility();
            invalidate();
            if (scroller.isFinished() && contentLayout.getChildCount() > 0) {
                contentLayout.post(new FinalCardMonthSnapTask(this));
            }
        }
        super.computeScroll();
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The vertical velocity picks the target: a negative value (finger moving up) goes to the next
     * month and a positive one to the previous month. If that side has no month, the page returns
     * to zero only when it was pulled the other way. A zero velocity counts as a move to next when
     * a next month exists. isFlinging is set first so the ACTION_UP checks skip their own choice.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        flingVelocity = velocityY;
        isFlinging = true;
        if (flingVelocity < 0) {
            if (hasNext) {
                scrollToNext();
            } else {
                if (contentLayout.getScrollY() < 0) {
                    flingVelocity = 0f;
                    scrollToCurrent();
                }
            }
        } else if (flingVelocity > 0) {
            if (hasPrevious) {
                scrollToPrevious();
            } else {
                if (contentLayout.getScrollY() > 0) {
                    flingVelocity = 0f;
                    resetScroll();
                }
            }
        } else {
            if (hasNext) {
                scrollToNext();
            }
        }
        return false;
    }

    /**
     * 设置更新监听器
     *
     * @param listener 月份切换监听
     */
    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    public void setPageColor(int color) {
        if (moverPage != null) {
            moverPage.setTheme(color);
        }
        if (nextPage != null) {
            nextPage.setTheme(color);
        }
        if (prevPage != null) {
            prevPage.setTheme(color);
        }
    }

    /**
     * 重新选中当前
     */
    public void reselectCurrent() {
        // Recomputes hasNext and hasPrevious for the current index before refreshing all three
        // pages.
        selectMonth(currentIndex, true);
        refreshPages();
    }

    /**
     * 设置到今天
     */
    public void goToToday() {
        // The value from getTodayIndex is used as an index into CalendarUtil.getMonths(), and
        // updateRange true resets the edge flags for it.
        selectMonth(CalendarUtil.getTodayIndex(), true);
        refreshPages();
    }

    /**
     * 刷新页面
     */
    public void refreshPages() {
        if (moverPage != null) {
            moverPage.refresh();
        }
        if (nextPage != null) {
            nextPage.refresh();
        }
        if (prevPage != null) {
            prevPage.refresh();
        }
    }

    /**
     * 加载各页的头图
     */
    public void loadHeaderImages() {
        if (moverPage != null) {
            moverPage.loadHeaderImage();
        }
        if (nextPage != null) {
            nextPage.loadHeaderImage();
        }
        if (prevPage != null) {
            prevPage.loadHeaderImage();
        }
    }

    public MonthItem getCurrentMonthItem() {
        // Before any selectMonth call, currentIndex is still 0.
        return CalendarUtil.getMonths().get(currentIndex);
    }

    public void updateAllPages() {
        if (moverPage != null) {
            moverPage.reload();
        }
        if (nextPage != null) {
            nextPage.reload();
        }
        if (prevPage != null) {
            prevPage.reload();
        }
    }

    /**
     * Passes updateRange false, so hasNext and hasPrevious keep their old values.
     */
    public void setCurrentMonth(int index) {
        selectMonth(index, false);
    }

    /**
     * 设置月份
     *
     * @param index 月份的id值
     */
    public void selectMonth(int index, boolean updateRange) {
        // Example: with 24 months, index 0 gives hasPrevious false and hasNext true. The flags are
        // updated even for an out-of-range index, although the rest of the method is skipped for
        // that index.
        if (updateRange) {
            hasNext = index < CalendarUtil.getMonths().size() - 1;
            hasPrevious = index > 0;
        }
        if (index >= 0 && index < CalendarUtil.getMonths().size()) {
            currentIndex = index;
            // The neighbours are filled before the mover and then hidden until a scroll uncovers
            // them.
            loadNextPage();
            loadPrevPage();

            MonthItem monthItem = CalendarUtil.getMonths().get(currentIndex);
            moverPage.setMonthItem(monthItem);
            moverPage.resetRemindTip();
            hideNextPage();
            hidePrevPage();
            // The bitmap cache is trimmed using the shown year and a 1-based month, while the
            // listener below gets the month as stored, without the +1.
            SrlApplication.trimBitmapCache(monthItem.getYear(), monthItem.getMonth() + 1);
            if (pageSelectListener != null) {
                MonthItem item = CalendarUtil.getMonths().get(index);
                pageSelectListener.onPageSelected(item.getYear(), item.getMonth());
            }
        }
    }

    private void updatePageVisibility() {// 界面滑动，页面显示的控制
        if (contentLayout.getScrollY() < 0) {
            hideNextPage();
            showPrevPage();
        } else if (contentLayout.getScrollY() > 0) {
            showNextPage();
            hidePrevPage();
        } else {
            hideNextPage();
            hidePrevPage();
        }
    }

    /**
     * At the last index, nextPage keeps whatever month it held before.
     */
    private void loadNextPage() {// 加载下页
        int nextIndex = currentIndex + 1;
        if (nextIndex < CalendarUtil.getMonths().size()) {
            MonthItem item = CalendarUtil.getMonths().get(nextIndex);
            nextPage.setMonthItem(item);
            nextPage.resetRemindTip();
        }
    }

    private void loadPrevPage() {// 加载上一页
        int prevIndex = currentIndex - 1;
        if (prevIndex >= 0) {
            MonthItem item = CalendarUtil.getMonths().get(prevIndex);
            prevPage.setMonthItem(item);
            prevPage.resetRemindTip();
        }
    }
}
