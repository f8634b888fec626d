/*
 * Relays each month wheel selection to MonthPicker.notifyListener, whatever index or text was
 * picked. Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.MonthPicker;

class MonthPickerSelectListener implements PickerEventListener {
    final MonthPicker picker;

    MonthPickerSelectListener(MonthPicker picker) {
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
