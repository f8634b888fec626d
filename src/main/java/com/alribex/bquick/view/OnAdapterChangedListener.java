/*
 * Callback that receives a pager adapter change, with the old adapter first and the new one
 * second.
 */
package com.alribex.bquick.view;

import android.support.v4.view.PagerAdapter;

interface OnAdapterChangedListener {
    void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}
