/*
 * Listener for YearPicker's tens wheel: any selection on it makes the picker notify its own
 * listener, and a one-place scroll of it steps hundredsWheel one place the same way, read and
 * written through the picker's field.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.YearPicker;

/**
 * Handles year wheel events. Selections notify the picker, and scrolls carry over into the
 * hundreds wheel.
 */
class YearTensWheelListener implements PickerEventListener {
    final YearPicker picker;

    YearTensWheelListener(YearPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direction) {
        // Direction -1 or 1 moves the hundreds wheel one place. Any other value sets it to its
        // current position.
        int index = this.picker.hundredsWheel.getCurrent();
        // Step the wheel one place in the scroll direction
        if (direction == -1) {
            index = index - 1;
        } else if (direction == 1) {
            index = index + 1;
        }
        // No bounds check here: at index 0 a direction of -1 hands -1 to setCurrent.
        this.picker.hundredsWheel.setCurrent(index);
    }

    @Override
    public final void onScrollStopped() {
    }
}
