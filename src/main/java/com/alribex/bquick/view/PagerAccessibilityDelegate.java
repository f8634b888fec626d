/*
 * Accessibility delegate for BqViewPager. It reports the pager's class name on events and node
 * info, and marks the node scrollable when the adapter has two or more pages. It offers one-page
 * scroll forward and backward actions based on the pager's currentItem and adapter count.
 * performAccessibilityAction carries out those actions through setCurrentItem and returns whether
 * the pager moved.
 */
package com.alribex.bquick.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

    final BqViewPager pager;

    PagerAccessibilityDelegate(BqViewPager pager) {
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
        // Both initializers set the same class name, so events and node info agree.
        accessibilityNodeInfoCompat.setClassName(BqViewPager.class.getName());
        // A null adapter or a single page makes the node not scrollable.
        accessibilityNodeInfoCompat.setScrollable(pager.adapter != null && pager.adapter.getCount() > 1);

        // Scrolling forward is offered only when a later page exists and backward only when an
        // earlier one does. performAccessibilityAction repeats these checks, and both must match.
        if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1) {
            accessibilityNodeInfoCompat.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
            accessibilityNodeInfoCompat.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        boolean actionSuccess;
        // Standard actions handled by the base delegate take effect before the scroll cases are
        // checked.
        if (super.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                // Example: with 4 pages, items 0 to 2 can move forward, while item 3 fails the
                // check and returns false.
                if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.currentItem + 1);
                    actionSuccess = true;
                    break;
                }
                actionSuccess = false;
                break;

            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
                // With 4 pages, items 1 to 3 can move back one page, while item 0 returns false.
                if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    actionSuccess = true;
                    break;
                }
                actionSuccess = false;
                break;

            default:
                // Any other action is reported as not handled.
                actionSuccess = false;
                break;
        }
        return actionSuccess;
    }

}
