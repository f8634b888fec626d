package com.alribex.bquick.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Reports the pager to accessibility services and handles paging by one step in either direction.
 */
class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

    final BqViewPager pager;

    PagerAccessibilityDelegate(BqViewPager pager) {
        super();
        this.pager = pager;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(BqViewPager.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        accessibilityNodeInfoCompat.setClassName(BqViewPager.class.getName());
        // Scrollable only with at least two pages.
        accessibilityNodeInfoCompat.setScrollable(pager.adapter != null && pager.adapter.getCount() > 1);

        // Action 4096 is offered only when a later page exists and 8192 only when an earlier one
        // does. performAccessibilityAction repeats these checks, and both must match.
        if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1) {
            accessibilityNodeInfoCompat.addAction(4096);
        }
        if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
            accessibilityNodeInfoCompat.addAction(8192);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        boolean actionSuccess;
        // Default handling runs first. If it accepts the action, the pager is not moved.
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        switch (i) {
            case 4096:
                if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1) {
                    // Advances exactly one page.
                    pager.setCurrentItem(pager.currentItem + 1);
                    actionSuccess = true;
                    break;
                }
                actionSuccess = false;
                break;

            case 8192:
                if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
                    // Goes back exactly one page.
                    pager.setCurrentItem(pager.currentItem - 1);
                    actionSuccess = true;
                    break;
                }
                actionSuccess = false;
                break;

            // Unrecognised actions report false.
            default:
                actionSuccess = false;
                break;
        }
        return actionSuccess;
    }

}
