/*
 * A card pager for months. It stacks a previous and a next month page behind a scrollable
 * container that holds the current page, plus a transparent button across the bottom strip.
 * setCurrentMonth binds the months at index-1, index and index+1 from CalendarUtil.getMonths() and
 * reports the shown month to the listener. Vertical drags move the container's scrollY between 0
 * and -collapsedOffset. On release, fling or button tap, a Scroller animates it to one end, and
 * computeScroll then posts a follow-up task chosen by the sign of flingDirection. canGoPrev and
 * canGoNext block moves past the list ends. gestureEnabled is off while an animation runs.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Scroller;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bquick.util.DensityUtil;

@RemoteViews.RemoteView
public class CardMonthListScrollView extends ViewGroup implements GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * 页面的高度
     */
    private int pageHeight = 0;
    /**
     * 按钮的高度
     */
    private int buttonHeight = 0;
    /**
     * 收缩时下移的高度
     */
    private int collapsedOffset = 0;

    /**
     * 日历页面
     */
    RelativeLayout pageContainer;

    /**
     * 下一个,当前,上一个月页面
     */
    private MonthPageView nextPage, currentPage, prevPage;
    /**
     * 月份切换按钮
     */
    private Button actionButton;
    /**
     * 当前显示的月份
     */
    int currentIndex;

    /**
     * Pixels a finger must move before a touch counts as a vertical drag.
     */
    private int touchSlop;
    /**
     * Index last bound by setCurrentMonth. onTouchEvent compares it with currentIndex to rebind
     * the pages after the intercept code has stepped currentIndex back.
     */
    private int lastIndex;

    /**
     * Gets the year and month each time setCurrentMonth binds an index that is in range.
     */
    private OnUpdateMonthCardListener monthChangeListener;

    /**
     * 收缩与展开动画
     */
    private Scroller collapseScroller;
    /**
     * 月份切换动画
     */
    private Scroller pageScroller;

    /**
     * 手势检测
     */
    private GestureDetector gestureDetector;

    /**
     * Makes computeScroll read pageScroller instead of collapseScroller. snapPageWithDuration sets
     * it, and it is cleared when the scroll finishes.
     */
    private boolean pageAnimating;

    public CardMonthListScrollView(Context context) {
        super(context);
        initView();
    }

    public CardMonthListScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public CardMonthListScrollView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView();
    }

    private void initView() {
        // Lets children draw past their own bounds while the container is scrolled.
        setClipChildren(false);

        collapseScroller = new Scroller(getContext(), new DecelerateInterpolator());
        pageScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        gestureDetector = new GestureDetector(getContext(), this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 76 dp plus 6.7 rows of the month item height. For example, if 76 dp is 228 px and a row
        // is 40 px: 228 + 268 = 496 px.
        pageHeight = (int) (DensityUtil.dpToPx(getContext(), 76.0f) + getResources().getDimensionPixelSize(R.dimen.main_month_item_height) * 6.7f);

        // Add order matters. The next and previous pages come first, then the container, then the
        // button, so the container draws over both pages and the button sits on top and gets
        // touches first.
        nextPage = new CardMonthPageView(getContext());
        addView(nextPage, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        prevPage = new CardMonthPageView(getContext());
        addView(prevPage, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pageContainer = new RelativeLayout(getContext());
        currentPage = new CardMonthPageView(getContext());

        // The current page keeps the fixed pageHeight, while the container itself is measured to
        // the full view height in onMeasure.
        pageContainer.addView(currentPage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pageHeight));
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        buttonHeight = DensityUtil.dpToPx(getContext(), 56.0f);
        actionButton = new Button(getContext());
        actionButton.setBackgroundColor(Color.TRANSPARENT);
        actionButton.setOnClickListener(this);
        addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight));
    }

    public void setOnUpdateMonthCardListener(OnUpdateMonthCardListener listener) {
        monthChangeListener = listener;
    }

    public void setPagesTextColor(int textColor) {
        if (currentPage != null) {
            currentPage.setTheme(textColor);
        }
        if (nextPage != null) {
            nextPage.setTheme(textColor);
        }
        if (prevPage != null) {
            prevPage.setTheme(textColor);
        }
    }

    /**
     * Passes doChange true so canGoPrev and canGoNext are recomputed for the same index before the
     * pages refresh.
     */
    public void reloadCurrentMonth() {
        setCurrentMonth(currentIndex, true);
        refreshPages();
    }

    public void goToToday() {
        int index = CalendarUtil.getTodayIndex();
        setCurrentMonth(index, true);
        refreshPages();
    }

    public void refreshPages() {
        if (currentPage != null) {
            currentPage.refresh();
        }
        if (nextPage != null) {
            nextPage.refresh();
        }
        if (prevPage != null) {
            prevPage.refresh();
        }
    }

    public void redrawPages() {
        if (currentPage != null) {
            currentPage.reload();
        }
        if (nextPage != null) {
            nextPage.reload();
        }
        if (prevPage != null) {
            prevPage.reload();
        }
    }

    /**
     * Binds the pages but leaves canGoPrev and canGoNext as the touch code set them.
     */
    public void setMonthSilently(int index) {
        setCurrentMonth(index, false);
    }

    public void setCurrentMonth(int index, boolean doChange) {
        if (doChange) {
            // With a list of 12 months, index 0 gives canGoPrev false and canGoNext true, and
            // index 11 gives canGoPrev true and canGoNext false. The flags change even when the
            // index is out of range and nothing else is bound.
            canGoPrev = index > 0;
            canGoNext = index < CalendarUtil.getMonths().size() - 1;
        }
        if (index >= 0 && index < CalendarUtil.getMonths().size()) {
            currentIndex = index;
            lastIndex = currentIndex;
            MonthItem item = CalendarUtil.getMonths().get(index);
            currentPage.setMonthItem(item);
            currentPage.resetRemindTip();

            // The last month has no successor, so nextPage keeps whatever month it showed before.
            if (index + 1 < CalendarUtil.getMonths().size()) {
                MonthItem nextItem = CalendarUtil.getMonths().get(index + 1);
                nextPage.setMonthItem(nextItem);
                nextPage.resetRemindTip();
            }

            // The next page stays hidden after each bind until a drag or tap calls showNextPage.
            hideNextPage();

            if (index - 1 >= 0) {
                MonthItem prevItem = CalendarUtil.getMonths().get(index - 1);
                prevPage.setMonthItem(prevItem);
                prevPage.resetRemindTip();

                prevPage.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                // At the first month, the previous page and the button are hidden, so the bottom
                // strip cannot be tapped to go back.
                prevPage.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
            }

            if (monthChangeListener != null) {
                MonthItem shownItem = CalendarUtil.getMonths().get(index);
                monthChangeListener.onScrollChanged(shownItem.getYear(), shownItem.getMonth());
            }
        }
    }

    /**
     * 收缩
     */
    public void collapseAnimated() {
        collapseWithDuration(200);
    }

    public void collapseWithDuration(int duration) {
        gestureEnabled = false;
        // Animates scrollY from its current value to 0, using dy = -scrollY.
        collapseScroller.startScroll(0, pageContainer.getScrollY(), 0, -pageContainer.getScrollY(), duration);
        invalidate();
    }

    /**
     * 展开
     */
    public void expandAnimated() {
        expandWithDuration(300);
    }

    public void expandWithDuration(int duration) {
        gestureEnabled = false;
        // Target is -collapsedOffset. For example, scrollY -100 with offset 832 gives dy -732,
        // ending at -832, where the current page's top meets the bottom strip.
        collapseScroller.startScroll(0, pageContainer.getScrollY(), 0, -collapsedOffset - pageContainer.getScrollY(), duration);
        invalidate();
    }

    /**
     * Same target of 0 as a collapse, but it runs on pageScroller and sets pageAnimating so
     * computeScroll reads this scroller.
     */
    public void snapPageWithDuration(int duration) {
        pageAnimating = true;
        gestureEnabled = false;

        pageScroller.startScroll(0, pageContainer.getScrollY(), 0, -pageContainer.getScrollY(), duration);
        invalidate();
    }

    /**
     * Returns null when currentIndex is outside the month list.
     */
    public MonthItem getCurrentMonthItem() {
        if (currentIndex >= 0 && currentIndex < CalendarUtil.getMonths().size()) {
            return CalendarUtil.getMonths().get(currentIndex);
        } else {
            return null;
        }
    }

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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The container takes the full size, both side pages take pageHeight and the button takes
        // buttonHeight, all at full width.
        pageContainer.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));

        nextPage.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        prevPage.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));

        actionButton.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, heightSize);

        // The top of the bottom strip. For example, a 1000 px tall view with a 168 px button gives
        // 832.
        collapsedOffset = getMeasuredHeight() - buttonHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, from 0,0.
        pageContainer.layout(0, 0, r - l, b - t);
        nextPage.layout(0, 0, r - l, nextPage.getMeasuredHeight());
        // The previous page and the button both start at collapsedOffset. nextPage's measured
        // height is used because both pages are measured to pageHeight.
        prevPage.layout(0, collapsedOffset, r - l, collapsedOffset + nextPage.getMeasuredHeight());
        actionButton.layout(0, collapsedOffset, r - l, collapsedOffset + actionButton.getMeasuredHeight());
    }

    private boolean dragging = false;
    private int touchStartY;

    /**
     * Y recorded on down and by the intercept code. It picks a forward or backward drag against
     * collapsedOffset, and sets the release direction on ACTION_UP.
     */
    private float lastTouchY = 0.0f;
    private boolean flinged = false;
    /**
     * True when the down touch lands at or below collapsedOffset, in the strip where the previous
     * page and the button sit.
     */
    private boolean touchStartedBelow = false;

    private boolean canGoPrev = true;
    private boolean canGoNext = true;
    private boolean gestureEnabled = true;

    /**
     * Sign picks the follow-up in computeScroll: negative posts CardMonthScrollResetTask, zero or
     * positive posts CardMonthNextPageTask. It is set from the fling velocity, or to ±1 on a slow
     * release.
     */
    private float flingDirection = 0.0f;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;

        // Once the slop is crossed, the next move is taken from the children. If that drag began
        // in the bottom strip and a previous month exists, currentIndex steps back one;
        // onTouchEvent then sees it differ from lastIndex and rebinds.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            intercepted = true;
            if (touchStartedBelow && canGoPrev) {
                currentIndex--;
            }
            showNextPage();
        } else {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) ev.getY();
                    lastTouchY = ev.getY();
                    intercepted = dragging = flinged = false;

                    // Decides whether this gesture may step back a month.
                    touchStartedBelow = lastTouchY >= collapsedOffset;

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    intercepted = dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int y = (int) ev.getY();
                    // Resets touchStartY so later deltas count from the slop point. It also asks
                    // the parent not to intercept, so the vertical drag stays with this view.
                    if (Math.abs(y - touchStartY) > touchSlop) {
                        dragging = true;
                        touchStartY = y;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    lastTouchY = ev.getY();
                    break;
                }
            }

            if (!intercepted) {
                intercepted = super.onInterceptTouchEvent(ev);
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are ignored while a collapse, expand or snap is animating.
        if (!gestureEnabled) {
            return super.onTouchEvent(ev);
        }

        // Feeds the detector so onFling can set flinged before ACTION_UP is handled below.
        gestureDetector.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = (int) ev.getY();
            lastTouchY = ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag above the strip keeps scrollY at or below 0, with delta = touchStartY - y.
            // For example, at scrollY -50 a finger moving down 20 px gives -20, and it scrolls to
            // -70. Moving up 80 px would give +30, so it clamps to 0.
            if (lastTouchY < collapsedOffset) {
                if (canGoNext) {
                    if (pageContainer.getScrollY() <= 0) {
                        int y = touchStartY - (int) ev.getY();
                        if (pageContainer.getScrollY() + y <= 0) {
                            pageContainer.scrollBy(0, y);
                        } else {
                            pageContainer.scrollTo(0, 0);
                        }
                    } else {
                        pageContainer.scrollTo(0, 0);
                    }

                    showNextPage();
                }
            } else {
                if (canGoPrev) {
                    if (pageContainer.getScrollY() == 0) {
                        // A drag in the strip first jumps the container to -collapsedOffset, so
                        // the current page starts at the strip. It then follows the finger but
                        // never goes below -collapsedOffset.
                        pageContainer.scrollTo(0, -collapsedOffset);
                    }

                    if (pageContainer.getScrollY() >= -collapsedOffset) {
                        int y = touchStartY - (int) ev.getY();
                        if (pageContainer.getScrollY() + y > -collapsedOffset) {
                            pageContainer.scrollBy(0, y);
                        } else {
                            pageContainer.scrollTo(0, -collapsedOffset);
                        }
                    } else {
                        pageContainer.scrollTo(0, -collapsedOffset);
                    }

                    // Rebinds the pages for the index stepped back during interception.
                    if (lastIndex != currentIndex) {
                        setMonthSilently(currentIndex);
                        refreshPages();
                    }

                    showNextPage();

                    // After stepping back a month, a later month always exists.
                    canGoNext = true;
                }
            }

            // Each move's delta is measured from the previous event, not from the down point.
            touchStartY = (int) ev.getY();
        }

        // A slow release with no fling picks its direction by comparing the release Y with
        // lastTouchY. At or below it, the view expands with direction +1; above it, the view
        // collapses with -1.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (canGoNext) {
                if (!flinged && ev.getY() >= lastTouchY) {
                    flingDirection = 1.0f;
                    expandAnimated();
                }
            } else {
                hideNextPage();
            }
            if (canGoPrev) {
                if (!flinged && ev.getY() < lastTouchY) {
                    flingDirection = -1.0f;
                    collapseAnimated();
                }
            }
            // Cleared so the next gesture starts from its own down position.
            lastTouchY = 0.0f;
        }

        return super.onTouchEvent(ev);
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

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Setting flinged keeps the ACTION_UP code from starting a second animation. An upward
        // fling (negative velocity) or zero velocity collapses; a downward fling expands.
        flinged = true;
        flingDirection = velocityY;

        if (velocityY < 0.0f) {
            if (canGoPrev) {
                collapseAnimated();
            }
        } else if (velocityY > 0.0f) {
            if (canGoNext) {
                expandAnimated();
            }
        } else {
            if (canGoPrev) {
                collapseAnimated();
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Clearing gestureEnabled first makes further taps do nothing until the snap ends. The tap
        // steps back a month, puts the current page at the strip, then slides it up to 0 over 500
        // ms.
        if (gestureEnabled && canGoPrev) {
            gestureEnabled = false;
            currentIndex--;
            setCurrentMonth(currentIndex, true);
            refreshPages();
            pageContainer.scrollTo(0, -collapsedOffset);
            showNextPage();

            // The snap then ends in the reset task, which keeps the month just set.
            flingDirection = -1.0f;

            snapPageWithDuration(500);
        }
    }

    @Override
    public void computeScroll() {
        Scroller scroller;
        if (pageAnimating) {
            scroller = pageScroller;
        } else {
            scroller = collapseScroller;
        }

        // The pass that reaches the end still returns true and then reports isFinished, so the
        // flags are reset and a follow-up task is posted once per animation.
        if (scroller.computeScrollOffset()) {
            pageContainer.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();

            if (scroller.isFinished()) {
                pageAnimating = false;
                gestureEnabled = true;
                if (pageContainer.getChildCount() > 0) {
                    if (flingDirection < 0.0f) {
                        pageContainer.post(new CardMonthScrollResetTask(this));
                    } else {
                        pageContainer.post(new CardMonthNextPageTask(this));
                    }
                }
            }
        }

        super.computeScroll();
    }
}
