/*
 * Relays each year wheel selection to YearPicker.notifyListener, regardless of the index or text.
 * Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.YearPicker;

class YearPickerSelectListener implements PickerEventListener {
    final YearPicker picker;

    YearPickerSelectListener(YearPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direction) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
