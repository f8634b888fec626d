/*
 * Relays each minute wheel selection to MinutePicker.notifyMinuteChanged, regardless of the index
 * or text. Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.TimePicker.MinutePicker;

class MinutePickerSelectListener implements PickerEventListener {
    final MinutePicker picker;

    MinutePickerSelectListener(MinutePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        this.picker.notifyMinuteChanged();
    }

    @Override
    public final void onScroll(int direction) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
