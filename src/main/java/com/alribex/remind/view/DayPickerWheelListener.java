package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.DayPicker;

class DayPickerWheelListener implements PickerEventListener {
    final DayPicker picker;

    DayPickerWheelListener(DayPicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onSelected(int index, String txt) {
        int day_tens = this.picker.tensWheel.getCurrent();
        // The index is shifted by one, so index 8 gives tens 0 and index 9 gives 1. A gap spanning
        // the whole tens wheel means a wrap, so the tens wheel steps only one place.
        int day_index = (index + 1) / 10;
        int minus = day_tens - day_index;
        if (minus == -(this.picker.tensWheel.getTextsCount() - 1)) {
            day_index = day_tens - 1;
        }

        if (minus == this.picker.tensWheel.getTextsCount() - 1) {
            day_index = day_tens + 1;
        }

        if (minus != 0) {
            this.picker.tensWheel.setCurrent(day_index);
        }

        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direct) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
