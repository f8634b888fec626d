/*
 * A ListView with an optional pull-to-refresh header in one of two styles, chosen by
 * setHeaderType. onTouchEvent runs a small state machine in headerStatus and reuses the type
 * constants as states: NONE is idle, BASE_HEADER means a pull is under way, and GOOGLE_HEADER
 * means a refresh has begun. Finger travel is summed into nowY and pushed to the active header.
 * The Scroller animates settling and collapsing through computeScroll. Starting a refresh calls
 * onReset on the listener. Both headers are built once in initViews, and setHeaderType attaches at
 * most one of them at a time.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import com.alribex.bquick.util.DensityUtil;

import java.util.Dictionary;
import java.util.Hashtable;

public class BqListView extends ListView {
    /**
     * Length in milliseconds of every settle and collapse animation started on the scroller.
     */
    private static final int REFRESH_DURATION = 100;
    /**
     * Serves both as the no-header type and as the idle header status.
     */
    private static final int NONE = 0;
    public static final int BASE_HEADER = 1;
    public static final int GOOGLE_HEADER = 2;

    private int headerType = NONE;
    /**
     * Reset to NONE when the type changes; onTouchEvent only moves it out of NONE on ACTION_DOWN.
     */
    private int headerStatus = NONE;
    private Scroller scroller;
    /**
     * Raw screen Y of the last handled touch, so each move adds only the travel since the previous
     * event.
     */
    private float pointY = 0;
    /**
     * Current header height in pixels, built up from finger travel and overwritten by the scroller
     * while it animates.
     */
    private float nowY = 0;
    /**
     * Height a base pull must reach to arm a refresh. It is set to 80 dp on each new pull, and it
     * is also the height the header settles at while refreshing.
     */
    private int canRefreshHeaderHeight = 0;
    private boolean canRefresh = false;
    private BqListBaseHeaderView baseHeaderView;
    private BqListGoogleHeaderView googleHeaderView;
    private ResetCallback onRefreshListener;
    /**
     * Heights of rows already seen, keyed by list position and filled by getScrolly.
     */
    private Dictionary<Integer, Integer> rowHeights = new Hashtable<>();

    public int getHeaderType() {
        return headerType;
    }

    /**
     * Clears the pull offset, both header heights and the loading spinner first, so the new header
     * starts collapsed.
     * Relies on initViews having run, which every constructor does.
     */
    public void setHeaderType(int headerType) {
        this.headerType = headerType;

        nowY = 0;
        baseHeaderView.setHeaderHeight(0);
        baseHeaderView.stopLoading();
        googleHeaderView.resetHeight();

        // Both headers are removed before one is added, so switching types never leaves the old
        // header in the list.
        removeHeaderView(baseHeaderView);
        removeHeaderView(googleHeaderView);
        setHeaderStatus(NONE);

        switch (this.headerType) {
            case BASE_HEADER:
                addHeaderView(baseHeaderView);
                break;
            case GOOGLE_HEADER:
                addHeaderView(googleHeaderView);
                break;
            case NONE:
                break;
        }
    }

    public BqListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public BqListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BqListView(Context context) {
        super(context);
        initViews(context);
    }

    public int getHeaderStatus() {
        return headerStatus;
    }

    public void setHeaderStatus(int headerStatus) {
        this.headerStatus = headerStatus;
    }

    public void setOnRefreshListener(ResetCallback onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Estimates how far the list has scrolled: the hidden part of the first visible row plus the
     * cached heights of earlier positions. Positions never seen on screen add nothing, so the
     * result can fall short. Example: first visible position 2 with top -30 and cached heights 100
     * and 120 gives 30 + 220 = 250.
     */
    public int getScrolly() {
        int height = 0;
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view == null) {
                return height;
            }
            height = -view.getTop();
            // Caches the first visible row's height so that later calls can still count it after
            // it scrolls away.
            rowHeights.put(getFirstVisiblePosition(), view.getHeight());
            for (int i = 0; i < getFirstVisiblePosition(); i++) {
                if (rowHeights.get(i) != null) {
                    height = height + rowHeights.get(i);
                }
            }
        }
        return height;
    }

    /**
     * Shifts the position by the header count so the listener sees adapter positions: with one
     * header, list position 3 arrives as 2. With no listener, no sound plays and false is
     * returned.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        if (this.getOnItemClickListener() != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            if (view != null) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
            this.getOnItemClickListener().onItemClick(this, view, position - this.getHeaderViewsCount(), id);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press records its start point, even while a refresh is running.
                pointY = ev.getRawY();
                if (headerType == BASE_HEADER) {
                    if (headerStatus == NONE) {
                        // The threshold is recomputed from screen density on each new pull.
                        canRefreshHeaderHeight = DensityUtil.dpToPx(getContext(), 80);
                        // A new pull is not armed until it reaches the threshold.
                        canRefresh = false;
                        setHeaderStatus(BASE_HEADER);
                    }
                } else if (headerType == GOOGLE_HEADER) {
                    if (headerStatus == NONE) {
                        // A new pull starts from nothing, whatever an earlier refresh left armed.
                        nowY = 0;
                        canRefresh = false;
                        // Stops any load animation left over from the previous refresh.
                        googleHeaderView.stopLoadAnimation();
                        setHeaderStatus(BASE_HEADER);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerType == BASE_HEADER) {
                    if (headerStatus == BASE_HEADER || headerStatus == GOOGLE_HEADER) {
                        if (getFirstVisiblePosition() == 0) {
                            // Base pulls move the header by half the finger travel, so 60 px of
                            // drag adds 30 px.
                            nowY += (ev.getRawY() - pointY) / 2;
                            if (nowY < 0)
                                nowY = 0;
                            // While refreshing, a drag can make the header taller but cannot push
                            // it below its current height.
                            if (headerStatus == GOOGLE_HEADER) {
                                int headerHeight = baseHeaderView.getHeaderHeight();
                                if (nowY < headerHeight)
                                    nowY = headerHeight;
                            }
                            pointY = ev.getRawY();
                            updateHeaderHeight();

                            // canRefresh only tracks the threshold during a pull; once a refresh
                            // starts it keeps its value.
                            if (headerStatus == BASE_HEADER) {
                                canRefresh = baseHeaderView.getHeaderHeight() >= canRefreshHeaderHeight;
                            }
                        } else {
                            // The list has scrolled away from the top, so a pull in progress is
                            // dropped and the header drops to zero at once, without animation.
                            if (headerStatus == BASE_HEADER) {
                                setHeaderStatus(NONE);
                                nowY = 0;
                                updateHeaderHeight();
                            }
                        }
                    }
                } else if (headerType == GOOGLE_HEADER) {
                    if (headerStatus == BASE_HEADER) {
                        if (getFirstVisiblePosition() == 0) {
                            // Google-style pulls follow the finger one to one.
                            nowY += ev.getRawY() - pointY;
                            if (nowY < 0)
                                nowY = 0;
                            // updateHeight reports whether the pull has gone far enough. The
                            // refresh then starts during the move rather than on release, and the
                            // status change stops later moves from affecting the header.
                            canRefresh = googleHeaderView.updateHeight((int) nowY);
                            googleHeaderView.setLoadProgress((int) nowY);
                            pointY = ev.getRawY();
                            if (canRefresh) {
                                setHeaderStatus(GOOGLE_HEADER);
                                if (onRefreshListener != null) {
                                    onRefreshListener.onReset();
                                }
                            }
                        } else {
                            if (headerStatus == BASE_HEADER) {
                                setHeaderStatus(NONE);
                                nowY = 0;
                                // Resets the header at once, without animation.
                                googleHeaderView.resetHeight();
                            }
                        }
                    }
                }
                break;
            // Any other action, including up and cancel, ends the gesture.
            default:
                if (headerType == BASE_HEADER) {
                    if (headerStatus == BASE_HEADER) {
                        // A pull that reached the threshold settles at the threshold height, shows
                        // loading and fires onReset; a shorter pull animates back to zero.
                        if (canRefresh) {
                            settleRefreshing();
                            setHeaderStatus(GOOGLE_HEADER);
                            if (onRefreshListener != null) {
                                onRefreshListener.onReset();
                            }
                        } else {
                            collapseBaseHeader();
                            setHeaderStatus(NONE);
                        }
                    } else if (headerStatus == GOOGLE_HEADER) {
                        // A drag made during a refresh springs back to the threshold height.
                        settleRefreshing();
                    }
                } else if (headerType == GOOGLE_HEADER) {
                    if (headerStatus == BASE_HEADER) {
                        // An armed Google pull has already started its refresh during the move, so
                        // only an unarmed one collapses.
                        if (!canRefresh) {
                            collapseGoogleHeader();
                            setHeaderStatus(NONE);
                        }
                    }
                }
                break;
        }
        // The event always reaches ListView as well, so the list still handles its own scrolling
        // and clicks.
        return super.onTouchEvent(ev);
    }

    /**
     * On each frame while the scroller runs, copies its Y into nowY and resizes the attached
     * header; the invalidate calls in the helpers below start this loop.
     */
    @Override
    public void computeScroll() {
        if (headerType == BASE_HEADER) {
            if (scroller.computeScrollOffset()) {
                nowY = scroller.getCurrY();
                updateHeaderHeight();
            }
        } else if (headerType == GOOGLE_HEADER) {
            if (scroller.computeScrollOffset()) {
                nowY = scroller.getCurrY();
                // The ready flag returned here is ignored during animation.
                googleHeaderView.updateHeight((int) nowY);
            }
        }
        super.computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called after each change to nowY while the base header is active.
     */
    private void updateHeaderHeight() {
        baseHeaderView.setHeaderHeight((int) nowY);
        baseHeaderView.setCanRefreshHeaderHeight(canRefreshHeaderHeight);
    }

    /**
     * Animates the base header from its current height to the threshold and starts loading.
     * Example: from 300 px with a 240 px threshold it scrolls by -60 over 100 ms. A zero height
     * starts nothing and leaves loading off.
     */
    private void settleRefreshing() {
        int height = baseHeaderView.getHeaderHeight();
        if (height == 0)
            return;
        int finalHeight = canRefreshHeaderHeight;
        scroller.startScroll(0, height, 0, finalHeight - height, REFRESH_DURATION);
        baseHeaderView.startLoading();
        invalidate();
    }

    /**
     * Animates the base header back to zero and stops loading; when the header is already at zero,
     * it returns before touching loading.
     */
    private void collapseBaseHeader() {
        int height = baseHeaderView.getHeaderHeight();
        if (height == 0)
            return;
        scroller.startScroll(0, height, 0, -height, REFRESH_DURATION);
        baseHeaderView.stopLoading();
        invalidate();
    }

    private void collapseGoogleHeader() {
        // Unlike the base collapse, the load animation stops even when the header is already at
        // zero.
        googleHeaderView.stopLoadAnimation();
        int height = googleHeaderView.getHeaderHeight();
        if (height == 0)
            return;
        scroller.startScroll(0, height, 0, -height, REFRESH_DURATION);
        invalidate();
    }

    /**
     * Both headers are created here, but only setHeaderType attaches them, so a new list starts
     * with no header. Overscroll effects are turned off.
     */
    private void initViews(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        scroller = new Scroller(context, new DecelerateInterpolator());
        baseHeaderView = new BqListBaseHeaderView(context);
        googleHeaderView = new BqListGoogleHeaderView(context);
    }

}
