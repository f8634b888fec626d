package com.alribex.remind.view;

import com.alribex.remind.view.TimePicker.HourPicker;

/**
 * Routes units-wheel selections to the hour picker and keeps its tens wheel in step.
 */
class HourPickerWheelListener implements PickerEventListener {
    final HourPicker picker;

    HourPickerWheelListener(HourPicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        int hour_tens = this.picker.tensWheel.getCurrent();
        // A gap as wide as the whole tens wheel means the units wheel wrapped, so step one place.
        // With 3 tens texts, tens 0 and index 23 give gap -2 and target -1.
        int hour_index = index / 10;
        int minus = hour_tens - hour_index;
        if (minus == -(this.picker.tensWheel.getTextsCount() - 1)) {
            hour_index = hour_tens - 1;
        }

        if (minus == this.picker.tensWheel.getTextsCount() - 1) {
            hour_index = hour_tens + 1;
        }

        if (minus != 0) {
            this.picker.tensWheel.setCurrent(hour_index);
        }

        this.picker.notifyHourChanged();
    }

    @Override
    public final void onScroll(int direct) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
