package com.alribex.bquick.view;

import android.view.View;

import java.util.Comparator;

/**
 * Sorts non-decor children before decor ones, and children of the same kind by ascending position.
 */
class ChildDrawOrderComparator implements Comparator<View> {

    @Override
    public int compare(View view, View view2) {
        return compareChildren(view, view2);
    }

    public int compareChildren(View view, View view2) {
        // Every child must carry BqViewPager.LayoutParams, or the cast throws.
        BqViewPager.LayoutParams layoutParams = (BqViewPager.LayoutParams) view.getLayoutParams();
        BqViewPager.LayoutParams layoutParams2 = (BqViewPager.LayoutParams) view2.getLayoutParams();
        return layoutParams.isDecor != layoutParams2.isDecor ? layoutParams.isDecor ? 1 : -1 : layoutParams.position - layoutParams2.position;
    }
}
