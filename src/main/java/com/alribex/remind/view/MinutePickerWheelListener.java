package com.alribex.remind.view;

import com.alribex.remind.view.TimePicker.MinutePicker;

/**
 * Handles minute units-wheel events. Selections notify the picker, and scrolls carry over into the
 * tens wheel.
 */
class MinutePickerWheelListener implements PickerEventListener {
    final MinutePicker picker;

    MinutePickerWheelListener(MinutePicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        this.picker.notifyMinuteChanged();
    }

    @Override
    public final void onScroll(int direct) {
        // Direction -1 or 1 moves the tens wheel one place. Any other value sets it to its current
        // position.
        int index = this.picker.tensWheel.getCurrent();
        // Step the tens wheel one place in the scroll direction
        if (direct == -1) {
            index = index - 1;
        } else if (direct == 1) {
            index = index + 1;
        }
        this.picker.tensWheel.setCurrent(index);
    }

    @Override
    public final void onScrollStopped() {
    }
}
