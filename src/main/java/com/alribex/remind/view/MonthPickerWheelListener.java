package com.alribex.remind.view;

import com.alribex.remind.view.DatePicker.MonthPicker;

class MonthPickerWheelListener implements PickerEventListener {
    final MonthPicker picker;

    MonthPickerWheelListener(MonthPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        // Move the tens wheel when the selection crosses a tens boundary
        switch (index) {
            // Landing on 8 from a higher index steps the tens wheel back. monthIndex starts at the
            // month the picker was set to, so a first move compares with that month.
            case 8:
                if (index < this.picker.monthIndex || this.picker.monthIndex == -1) {
                    int current = this.picker.tensWheel.getCurrent();
                    --current;
                    this.picker.tensWheel.setCurrent(current);
                }
                break;
            case 9:
                // Landing on 9 from a lower index steps the tens wheel forward.
                if (index > this.picker.monthIndex) {
                    int current = this.picker.tensWheel.getCurrent();
                    ++current;
                    this.picker.tensWheel.setCurrent(current);
                }
                break;
            default:
                break;
        }

        // Stored only after the switch, which compares against the previous index.
        this.picker.monthIndex = index;
        this.picker.notifyListener();
    }

    @Override
    public final void onScroll(int direction) {
        int index = this.picker.tensWheel.getCurrent();
        // Step the tens wheel one place in the scroll direction
        if (direction == -1) {
            index = index - 1;
        } else if (direction == 1) {
            index = index + 1;
        }
        this.picker.tensWheel.setCurrent(index);
    }

    @Override
    public final void onScrollStopped() {
    }
}
