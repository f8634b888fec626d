/*
 * Keeps an HourPicker's tens wheel in step with its hour wheel. Each selection moves the tens
 * wheel to the chosen hour's tens digit, then calls notifyHourChanged.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.TimePicker.HourPicker;

class HourPickerWheelListener implements PickerEventListener {
    final HourPicker picker;

    HourPickerWheelListener(HourPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        int currentTens = this.picker.tensWheel.getCurrent();
        // Here the index is the hour itself, so index 13 gives tens 1.
        int targetTens = index / 10;
        int gap = currentTens - targetTens;
        // A gap equal to the wheel's full span means the selection wrapped, so the wheel moves one
        // step from its current position rather than jumping across.
        if (gap == -(this.picker.tensWheel.getTextsCount() - 1)) {
            targetTens = currentTens - 1;
        }

        if (gap == this.picker.tensWheel.getTextsCount() - 1) {
            targetTens = currentTens + 1;
        }

        if (gap != 0) {
            this.picker.tensWheel.setCurrent(targetTens);
        }

        this.picker.notifyHourChanged();
    }

    @Override
    public final void onScroll(int direction) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
