/*
 * Keeps a DayPicker's tens wheel in step with its day wheel. Each selection moves the tens wheel
 * to the tens position the chosen day falls in, then notifies the picker.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.DayPicker;

class DayPickerWheelListener implements PickerEventListener {
    final DayPicker picker;

    DayPickerWheelListener(DayPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        int currentTens = this.picker.tensWheel.getCurrent();
        // Index is zero-based, so index 9 is day 10 and gives tens 1.
        int targetTens = (index + 1) / 10;
        int gap = currentTens - targetTens;
        // A gap as large as the tens wheel allows means the selection wrapped around, so the wheel
        // moves one step from its current position instead of jumping to the far end.
        if (gap == -(this.picker.tensWheel.getTextsCount() - 1)) {
            targetTens = currentTens - 1;
        }

        if (gap == this.picker.tensWheel.getTextsCount() - 1) {
            targetTens = currentTens + 1;
        }

        if (gap != 0) {
            this.picker.tensWheel.setCurrent(targetTens);
        }

        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direction) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
