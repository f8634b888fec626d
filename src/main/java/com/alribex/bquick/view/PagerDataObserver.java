/*
 * Adapter observer that forwards both change and invalidation notices to the pager's
 * dataSetChanged, so the two are handled alike.
 */
package com.alribex.bquick.view;

import android.database.DataSetObserver;

class PagerDataObserver extends DataSetObserver {

    final BqViewPager pager;

    PagerDataObserver(BqViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onChanged() {
        pager.dataSetChanged();
    }

    @Override
    public void onInvalidated() {
        pager.dataSetChanged();
    }
}
