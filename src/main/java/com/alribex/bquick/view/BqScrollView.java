/*
 * A ScrollView that reports each scroll position change to an optional ScrollListener. The
 * constructor installs a ScrollTouchListener through the superclass. The overridden
 * setOnTouchListener only stores a caller's listener in touchListener, so the installed listener
 * is never replaced.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BqScrollView extends ScrollView {
    ScrollListener scrollListener;
    OnTouchListener touchListener;

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public BqScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installTouchListener();
    }

    public BqScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installTouchListener();
    }

    public BqScrollView(Context context) {
        super(context);
        installTouchListener();
    }

    private void installTouchListener() {
        // Calls super directly, because the overridden setter would only store the listener.
        super.setOnTouchListener(new ScrollTouchListener(this));
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null)
            scrollListener.onScrollPositionChanged(x, y);
    }


}
