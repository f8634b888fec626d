/*
 * Orders pager children for drawing: non-decor views come first, sorted by page position, and
 * decor views come after them. Both views must carry BqViewPager.LayoutParams, or the cast fails.
 */
package com.alribex.bquick.view;

import android.view.View;

import java.util.Comparator;

class ChildDrawOrderComparator implements Comparator<View> {

    @Override
    public int compare(View lhs, View rhs) {
        return compareChildren(lhs, rhs);
    }

    public int compareChildren(View lhs, View rhs) {
        BqViewPager.LayoutParams lhsParams = (BqViewPager.LayoutParams) lhs.getLayoutParams();
        BqViewPager.LayoutParams rhsParams = (BqViewPager.LayoutParams) rhs.getLayoutParams();
        // Example: pages at positions 2 and 5 give -3, so position 2 is drawn first.
        return lhsParams.isDecor != rhsParams.isDecor ? lhsParams.isDecor ? 1 : -1 : lhsParams.position - rhsParams.position;
    }
}
