/*
 * Holds the four child views of one reminder row so RemindListAdapter.getView finds them once per
 * inflated row.
 */
package com.alribex.remind.view;

import android.widget.TextView;

class RemindListViewHolder {
    public RemindItemTagView stateView;
    public TextView titleView;
    public TextView contentView;
    public TextView dateView;
    final RemindListAdapter adapter;

    RemindListViewHolder(RemindListAdapter adapter) {
        this.adapter = adapter;
    }
}
