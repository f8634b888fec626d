package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.YearPicker;

/**
 * Handles year wheel events. Selections notify the picker, and scrolls carry over into the thousands
 * wheel.
 */
class YearPickerWheelListener implements PickerEventListener {
    final YearPicker picker;

    YearPickerWheelListener(YearPicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direct) {
        // Direction -1 or 1 moves the thousands wheel one place. Any other value sets it to its
        // current position.
        int index = this.picker.thousandsWheel.getCurrent();
        // Step the wheel one place in the scroll direction
        if (direct == -1) {
            index = index - 1;
        } else if (direct == 1) {
            index = index + 1;
        }
        this.picker.thousandsWheel.setCurrent(index);
    }

    @Override
    public final void onScrollStopped() {
    }
}
