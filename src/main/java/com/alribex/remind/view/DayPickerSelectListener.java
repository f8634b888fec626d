package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.DayPicker;

/**
 * Forwards each day selection to the picker's listener. Scroll and stop events do nothing.
 */
class DayPickerSelectListener implements PickerEventListener {
    final DayPicker picker;

    DayPickerSelectListener(DayPicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direct) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
