/*
 * Relays each day wheel selection to DayPicker.notifyListener, whatever index or text was picked.
 * Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.DayPicker;

class DayPickerSelectListener implements PickerEventListener {
    final DayPicker picker;

    DayPickerSelectListener(DayPicker picker) {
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
