/*
 * A ViewGroup that lays adapter pages side by side and scrolls among them. items holds one entry
 * per kept page, with its offset and width in page widths, and is sorted by position after each
 * populate. populate rebuilds that list around currentItem whenever the item, the adapter or its
 * data change, and onMeasure and onLayout size and place the children from it. Touches pass
 * through onInterceptTouchEvent and onTouchEvent into startDrag, performDrag and settle. settle
 * picks a target, and setCurrentItemInternal then either jumps or starts a Scroller slide that
 * scrollStep advances once per animation frame. scrollState goes IDLE, DRAGGING, SETTLING and is
 * reported to the PageChangeListener along with the scroll positions.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Horizontal pager over a support PagerAdapter. Pages are turned by dragging, by a fling and by
 * setCurrentItem; the adapter's pages are kept for the current item and one on each side.
 */
public class BqViewPager extends ViewGroup {

    /**
     * Reported through onPageScrollStateChanged; setScrollState reports only real changes.
     */
    static final int SCROLL_STATE_IDLE = 0;
    static final int SCROLL_STATE_DRAGGING = 1;
    static final int SCROLL_STATE_SETTLING = 2;

    PagerAdapter adapter;
    int currentItem;

    /**
     * Kept pages, each holding the object the adapter instantiated for its position. Because it is
     * sorted by position, its first and last entries are the outermost pages that performDrag and
     * settle clamp to.
     */
    private final ArrayList<PageItemInfo> items = new ArrayList<PageItemInfo>();
    private final PageItemComparator itemComparator = new PageItemComparator();
    private final Runnable endScrollRunnable = new PagerEndScrollRunnable(this);
    /**
     * Posted once per animation frame while a slide runs; scrollStep posts it again until the
     * Scroller finishes.
     */
    private final Runnable scrollStepRunnable = new Runnable() {
        @Override
        public void run() {
            scrollStep();
        }
    };
    private final Scroller scroller;
    private PagerDataObserver observer;
    private PageChangeListener pageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;
    /** Time a slide across one whole page takes, in tenths of a second. */
    private int scrollDuration = 3;

    /**
     * Paging slop in pixels: the finger must move further than this before a drag starts.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * beingDragged means this view owns the gesture; unableToDrag means the gesture was left to
     * the children until the next down event.
     */
    private boolean beingDragged;
    private boolean unableToDrag;
    /**
     * initialX and initialY are where the gesture began; lastX is the last x applied to the
     * scroll, plus any carried fraction.
     */
    private float initialX, initialY, lastX;
    /**
     * The pointer that started the gesture; moves and the release velocity are read for this
     * pointer only.
     */
    private int activePointerId;
    private VelocityTracker velocityTracker;

    public BqViewPager(Context context) {
        this(context, null);
    }

    public BqViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new QuintOutInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // A flick faster than 400 dp a second turns the page whatever the distance.
        minFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
        ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
    }

    public void setAdapter(PagerAdapter newAdapter) {
        PagerAdapter oldAdapter = adapter;
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(observer);
            // The old adapter's pages are destroyed inside one startUpdate/finishUpdate pair, and
            // the scroll is reset so the new adapter starts at page 0.
            oldAdapter.startUpdate(this);
            for (PageItemInfo ii : items) {
                oldAdapter.destroyItem(this, ii.position, ii.object);
            }
            oldAdapter.finishUpdate(this);
            items.clear();
            currentItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            // One observer is created on first need and reused for every later adapter.
            if (observer == null) {
                observer = new PagerDataObserver(this);
            }
            newAdapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Sets how slowly smooth scrolls run: a slide across one whole page takes the given number of
     * tenths of a second (6: 0.6 s); shorter distances take proportionally less.
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Clamps into range: with 5 pages, 7 becomes 4 and -2 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // always forces a run for the same item, which settle, a cancelled touch and restore use
        // to slide or jump back onto the current page. An empty items list also lets the call
        // through, so the pages get populated.
        if (!always && item == currentItem && !items.isEmpty()) {
            return;
        }
        boolean selected = item != currentItem;
        // For a slide, the pages on screen stay until it ends, even if they leave the kept range.
        int sx = getScrollX(), w = clientWidth();
        for (PageItemInfo ii : items) {
            // A page counts as on screen when its span overlaps [sx, sx + w). With w 1000 and sx
            // 1400, the pages at offsets 1 and 2 are marked and the one at 0 is not; a jump marks
            // none.
            ii.scrolling = smoothScroll && ii.offset * w < sx + w && (ii.offset + ii.widthFactor) * w > sx;
        }
        currentItem = item;
        populate();
        // Computed after populate, because only then does the new item have an entry with an
        // offset; an item with no entry gives 0.
        int x = scrollTarget(item);
        if (smoothScroll) {
            smoothScrollTo(x);
        } else {
            // Stopping the Scroller before going idle means a queued frame of an earlier slide
            // cannot move the page again.
            scroller.abortAnimation();
            scrollTo(x, 0);
            pageScrolled(x);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // Fires only when the item really changed, after the slide has started or the jump has
        // finished.
        if (selected && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    /**
     * Always ends in SCROLL_STATE_IDLE, also when there is no distance to cover.
     */
    private void smoothScrollTo(int x) {
        int w = clientWidth();
        int dx = x - getScrollX();
        setScrollState(SCROLL_STATE_SETTLING);
        // Duration scales with distance: w 1000, dx 500 and scrollDuration 3 give 500 * 3 * 100 /
        // 1000 = 150 ms. A zero width skips the division and the pager jumps.
        int duration = w == 0 ? 0 : Math.abs(dx) * scrollDuration * 100 / w;
        if (duration == 0) {
            scroller.abortAnimation();
            scrollTo(x, 0);
            pageScrolled(x);
            // Removing any pending copy first leaves at most one endScrollRunnable queued.
            removeCallbacks(endScrollRunnable);
            post(endScrollRunnable);
            return;
        }
        // Starts from the current scroll, so a slide that begins mid-drag continues from where the
        // finger left the page.
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        removeCallbacks(scrollStepRunnable);
        ViewCompat.postOnAnimation(this, scrollStepRunnable);
    }

    /** One frame of a slide; the last one ends it. */
    private void scrollStep() {
        // Once a drag or a jump has changed the state, a frame that is still queued stops here.
        if (scrollState != SCROLL_STATE_SETTLING) {
            return;
        }
        // Advances the Scroller to the current time; it returns false once the Scroller has
        // finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            pageScrolled(getScrollX());
        }
        if (scroller.isFinished()) {
            removeCallbacks(endScrollRunnable);
            post(endScrollRunnable);
        } else {
            ViewCompat.postOnAnimation(this, scrollStepRunnable);
        }
    }

    void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        // Scrolling marks matter only during a slide; clearing them at rest lets the next populate
        // destroy pages that have left the kept range.
        if (state == SCROLL_STATE_IDLE) {
            for (PageItemInfo ii : items) {
                ii.scrolling = false;
            }
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Makes the adapter's pages match the kept range around currentItem and works out where each
     * one sits (its offset, in page widths from the first page).
     */
    void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // The kept range is currentItem plus one neighbour on each side, clipped to the adapter.
        // With 5 pages, current 0 keeps 0..1 and current 4 keeps 3..4; with 0 pages, last is -1
        // and nothing is created.
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(count - 1, currentItem + 1);
        adapter.startUpdate(this);
        for (Iterator<PageItemInfo> it = items.iterator(); it.hasNext();) {
            PageItemInfo ii = it.next();
            // Pages still marked as scrolling survive until the slide ends, even when they are
            // outside the range.
            if (!ii.scrolling && (ii.position < first || ii.position > last)) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                PageItemInfo ii = new PageItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        // New entries were appended at the end, so the list is sorted again before offsets are
        // summed in position order.
        Collections.sort(items, itemComparator);
        float offset = 0;
        int position = 0;
        // An offset is the sum of getPageWidth over every earlier position, kept or not: with
        // widths 1, 0.5 and 1, page 2 sits at 1.5.
        for (PageItemInfo ii : items) {
            while (position < ii.position) {
                offset += adapter.getPageWidth(position++);
            }
            ii.offset = offset;
            ii.widthFactor = adapter.getPageWidth(ii.position);
        }
        PageItemInfo current = infoForPosition(currentItem);
        // Runs on every populate, passing null when the current page has no entry.
        adapter.setPrimaryItem(this, currentItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
        // Children are measured and laid out again with the new offsets and widths.
        requestLayout();
    }

    /**
     * The adapter's data changed: pages follow their new positions, dropped ones are destroyed.
     */
    void dataSetChanged() {
        int count = adapter.getCount();
        int newCurrent = currentItem;
        adapter.startUpdate(this);
        for (Iterator<PageItemInfo> it = items.iterator(); it.hasNext();) {
            PageItemInfo ii = it.next();
            // Every kept object is checked; POSITION_UNCHANGED leaves its entry as it is.
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == PagerAdapter.POSITION_NONE) {
                it.remove();
                // The page is destroyed with the position it had before the change, since
                // ii.position has not been updated yet.
                adapter.destroyItem(this, ii.position, ii.object);
                continue;
            }
            // If the current page moved, the current item follows it to the new position.
            if (ii.position == currentItem) {
                newCurrent = newPosition;
            }
            ii.position = newPosition;
        }
        adapter.finishUpdate(this);
        // Pages that no longer exist go; the kept range is rebuilt around the current item.
        for (Iterator<PageItemInfo> it = items.iterator(); it.hasNext();) {
            PageItemInfo ii = it.next();
            // These are the new positions, so any page at or past the new count is dropped.
            if (ii.position >= count) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        boolean selected = newCurrent != currentItem;
        // Clamps into the new count; with 0 pages, min gives -1 and max lifts it to 0.
        currentItem = Math.max(0, Math.min(newCurrent, count - 1));
        populate();
        if (selected && pageChangeListener != null) {
            // Reported only when the current page moved, using the clamped index.
            pageChangeListener.onPageSelected(currentItem);
        }
    }

    private PageItemInfo infoForPosition(int position) {
        for (PageItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private PageItemInfo infoForChild(View child) {
        for (PageItemInfo ii : items) {
            // Matching goes through the adapter, because the object instantiateItem returned need
            // not be the child view itself.
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** The last kept page whose left edge is at or left of the scroll position (in page widths). */
    private PageItemInfo infoAtScroll(float pos) {
        // items must not be empty, or get(0) throws. With offsets 0, 1 and 2 and pos 1.4, the page
        // at 1 wins; a pos before every offset falls back to the first entry.
        PageItemInfo result = items.get(0);
        for (PageItemInfo ii : items) {
            if (ii.offset <= pos) {
                result = ii;
            }
        }
        return result;
    }

    private int clientWidth() {
        // Page width in pixels: measured width minus horizontal padding, which is 0 before the
        // first measure.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int scrollTarget(int position) {
        PageItemInfo ii = infoForPosition(position);
        // offset is in page widths, so with a width of 1000 the page at offset 2 scrolls to 2000.
        return ii == null ? 0 : (int) (ii.offset * clientWidth());
    }

    /**
     * Reports the scroll to the change listener and keeps decor views in place.
     */
    private void pageScrolled(int x) {
        int w = clientWidth();
        if (w <= 0 || items.isEmpty()) {
            return;
        }
        float pos = (float) x / w;
        PageItemInfo ii = infoAtScroll(pos);
        // The fraction of page ii scrolled past: w 1000, x 1400 and pages of width 1 give page 1,
        // offset 0.4 and 400 px.
        float pageOffset = ii.widthFactor > 0 ? (pos - ii.offset) / ii.widthFactor : 0;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(ii.position, pageOffset, (int) (pageOffset * ii.widthFactor * w));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                // Moves each decor child so its left edge is paddingLeft + x, which holds it still
                // on screen while the content scrolls.
                child.offsetLeftAndRight(getPaddingLeft() + x - child.getLeft());
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of any other type are replaced, and generateLayoutParams copies nothing from
        // them, so such a child gets MATCH_PARENT both ways.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        ((LayoutParams) params).isDecor |= child instanceof DecorMarker;
        // The OR keeps a decor flag that was already set in the params.
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers; the children do not affect it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = clientWidth();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Decor views and views with no matching entry get the full client width; pages get
            // widthFactor of it, so 0.5 of 1000 is 500 px.
            PageItemInfo ii = ((LayoutParams) child.getLayoutParams()).isDecor ? null : infoForChild(child);
            int childWidth = ii == null ? w : (int) (w * ii.widthFactor);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = clientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft();
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                // Decor children are placed at the current scroll so they are in view, and
                // pageScrolled keeps them there afterwards.
                left += getScrollX();
            } else {
                PageItemInfo ii = infoForChild(child);
                // Pages sit side by side at offset * width in scroll space.
                left += ii == null ? 0 : (int) (ii.offset * w);
            }
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // At rest the current page is the one shown, also after a resize or a data change.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(scrollTarget(currentItem), 0);
        }
        // Reports the position and places the decor children once layout is done.
        pageScrolled(getScrollX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The gesture is over: drag state is reset and the touch is not taken.
            endDrag();
            return false;
        }
        // Once the gesture is decided, later events are answered from that decision without
        // further checks.
        if (action != MotionEvent.ACTION_DOWN && (beingDragged || unableToDrag)) {
            return beingDragged;
        }
        trackVelocity(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int index = ev.findPointerIndex(activePointerId);
            if (index >= 0) {
                float x = ev.getX(index), y = ev.getY(index);
                float dx = x - initialX;
                float xDiff = Math.abs(dx), yDiff = Math.abs(y - initialY);
                // Checked first, so a nested horizontal scroller wins whenever it can move with
                // the finger.
                if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
                    // A child that scrolls sideways itself keeps this gesture.
                    unableToDrag = true;
                } else if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    // Horizontal travel must pass the slop and be more than twice the vertical:
                    // xDiff 30 and yDiff 10 give 15 > 10, which starts a drag.
                    startDrag(x);
                } else if (yDiff > touchSlop) {
                    // A mostly vertical move past the slop leaves the rest of the gesture to the
                    // children.
                    unableToDrag = true;
                }
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With nothing to show, the pager does not consume touches.
        if (adapter == null || adapter.getCount() == 0 || items.isEmpty()) {
            return false;
        }
        trackVelocity(ev);
        // A negative index means the tracked pointer is not in this event: moves are then ignored,
        // and a release falls back to lastX.
        int index = ev.findPointerIndex(activePointerId);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                // A drag starts here as soon as horizontal travel beats vertical past the slop.
                // This is a looser test than in onInterceptTouchEvent and covers touches that
                // reach the pager directly.
                if (!beingDragged && Math.abs(x - initialX) > touchSlop
                        && Math.abs(x - initialX) > Math.abs(ev.getY(index) - initialY)) {
                    startDrag(x);
                }
                if (beingDragged) {
                    performDrag(x);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    // Velocity is in pixels per second, capped at the maximum fling velocity;
                    // distance is the total travel since the down event.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    settle((int) velocityTracker.getXVelocity(activePointerId),
                            (index >= 0 ? ev.getX(index) : lastX) - initialX);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    // A cancelled drag slides back to the current page.
                    setCurrentItemInternal(currentItem, true, true);
                }
                endDrag();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // One tracker per gesture: endDrag recycles it, and the next event obtains a new one.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startTouch(MotionEvent ev) {
        lastX = initialX = ev.getX();
        initialY = ev.getY();
        activePointerId = ev.getPointerId(0);
        unableToDrag = false;
        if (scrollState == SCROLL_STATE_SETTLING) {
            // A finger on a sliding page catches it.
            scroller.abortAnimation();
            removeCallbacks(endScrollRunnable);
            // Starting the drag at once makes onInterceptTouchEvent claim the gesture from the
            // down event itself.
            startDrag(initialX);
        }
    }

    private void startDrag(float x) {
        beingDragged = true;
        lastX = x;
        if (getParent() != null) {
            // Stops ancestors from taking the gesture during the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        beingDragged = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Moves with the finger, no further than the first and last kept pages. */
    private void performDrag(float x) {
        int w = clientWidth();
        // Moving the finger right scrolls left: lastX 500 to x 520 lowers scrollX by 20.
        float scrollX = getScrollX() + lastX - x;
        float min = items.get(0).offset * w;
        float max = items.get(items.size() - 1).offset * w;
        // Clamped to the first and last kept pages, so a drag shows at most the current page's
        // neighbours.
        scrollX = Math.max(min, Math.min(max, scrollX));
        // The fraction dropped by the int cast is carried in lastX so slow drags still add up:
        // 100.6 scrolls to 100, and lastX becomes x + 0.6.
        lastX = x + (scrollX - (int) scrollX);
        scrollTo((int) scrollX, 0);
        pageScrolled((int) scrollX);
    }

    /**
     * On release: a fling turns to the page it points at, otherwise the page that shows more than
     * half wins.
     */
    private void settle(int velocity, float distance) {
        int w = clientWidth();
        float pos = w == 0 ? 0 : (float) getScrollX() / w;
        PageItemInfo ii = infoAtScroll(pos);
        float pageOffset = ii.widthFactor > 0 ? (pos - ii.offset) / ii.widthFactor : 0;
        int target;
        // A fling needs both speed and travel beyond the slop, so a quick tap does not turn the
        // page.
        if (Math.abs(velocity) > minFlingVelocity && Math.abs(distance) > touchSlop) {
            // Positive velocity means the finger moved right, towards earlier pages, so the page
            // at or left of the scroll position wins; otherwise the next page wins.
            target = velocity > 0 ? ii.position : ii.position + 1;
        } else {
            // Without a fling, the page showing more than half wins: pageOffset 0.6 on page 2
            // picks 3, and 0.4 keeps 2.
            target = pageOffset >= 0.5f ? ii.position + 1 : ii.position;
        }
        // The target cannot leave the kept pages, and always=true makes even the same page slide
        // back into place.
        target = Math.max(items.get(0).position, Math.min(items.get(items.size() - 1).position, target));
        setCurrentItemInternal(target, true, true);
    }

    /** True if a view under (x, y) inside v can itself scroll sideways against dx. */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Coordinates move into the group's content space, and into each child's own space on
            // recursion.
            int sx = x + v.getScrollX(), sy = y + v.getScrollY();
            // Topmost children are tried first, since later children draw over earlier ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop()
                        && sy < child.getBottom()
                        && canScroll(child, true, dx, sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        // checkV is false for the pager itself, so only views inside it count; -dx is the
        // direction the finger pulls the content.
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.position = currentItem;
        if (adapter != null) {
            // Adapter state is saved only when an adapter is set.
            ss.adapterState = adapter.saveState();
        }
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // With no adapter set, the saved position and adapter state are not applied. Otherwise the
        // adapter restores first, and the saved item is then applied without animation.
        if (adapter != null) {
            adapter.restoreState(ss.adapterState, ss.loader);
            setCurrentItemInternal(ss.position, false, true);
        }
    }

    /**
     * Every child carries these: isDecor for a view that stays in place over the pages (a
     * DecorMarker); position is the field ChildDrawOrderComparator orders by.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public boolean isDecor;
        int position;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * The current item and the adapter's own state.
     */
    public static class SavedState extends View.BaseSavedState {
        int position;
        Parcelable adapterState;
        ClassLoader loader;

        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // With no loader given, SavedState's own class loader unparcels the adapter state; the
            // loader is kept so restoreState receives the same one.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            position = in.readInt();
            adapterState = in.readParcelable(loader);
            this.loader = loader;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written in the order the Parcel constructor reads them: position, then adapter
            // state.
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }
    }
}
