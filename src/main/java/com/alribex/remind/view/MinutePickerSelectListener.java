package com.alribex.remind.view;

import com.alribex.remind.view.TimePicker.MinutePicker;

/**
 * Reports every minute selection to the picker. Scroll and stop events are ignored.
 */
class MinutePickerSelectListener implements PickerEventListener {
    final MinutePicker picker;

    MinutePickerSelectListener(MinutePicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        this.picker.notifyMinuteChanged();
    }

    @Override
    public final void onScroll(int direct) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
