/*
 * Gives MonthScrollView two-page snapping. On release it reads the view's scrollDirection field
 * and clears scrollStarted. Every event still reaches the view's gesture detector and the caller's
 * listener first.
 */
package com.alribex.bqcalendar.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * MonthScrollView's own touch listener: it records where a touch starts, feeds the view's gesture
 * detector and the caller's listener, and on release snaps to the left or right month, the way the
 * last scroll or fling went.
 */
final class MonthScrollTouchListener implements View.OnTouchListener {

    private final MonthScrollView view;

    MonthScrollTouchListener(MonthScrollView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded before the gesture detector sees the DOWN, so its callbacks can already
            // read the start point.
            view.startX = event.getX();
            view.startY = event.getY();
        }
        view.gestureDetector.onTouchEvent(event);
        // The caller's listener sees every event. Its answer is returned for all events except
        // release.
        boolean handled = view.touchListener != null && view.touchListener.onTouch(v, event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.scrollStarted = false;
            int page;
            // A direction of 1 snaps to the left page and -1 to the right one.
            if (view.scrollDirection == 1) {
                page = 0;
            } else if (view.scrollDirection == -1) {
                page = 1;
            } else {
                // With no direction, the nearer page wins. At width 1080, scrollX 540 gives 1080
                // >= 1080, so page 1; scrollX 539 gives page 0.
                page = view.getScrollX() * 2 >= view.getWidth() ? 1 : 0;
            }
            view.smoothScrollTo(page * view.getWidth(), 0);
            // Consumed, so the scroll view's own fling does not override the snap.
            return true;
        }
        return handled;
    }
}
