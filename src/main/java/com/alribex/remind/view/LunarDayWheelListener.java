/*
 * Keeps a LunarDayPicker's tens wheel aligned with its day wheel. Each selection compares the new
 * index with lastIndex, which holds the previous index or -1 before any selection. At certain
 * indices it steps the tens wheel one place up or down, then records the index and notifies the
 * picker. Scrolling also steps the tens wheel by one place.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.LunarDatePicker.LunarDayPicker;

class LunarDayWheelListener implements PickerEventListener {
    final LunarDayPicker picker;

    LunarDayWheelListener(LunarDayPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        // Move the tens wheel when the selection crosses a tens boundary
        switch (index) {
            // Reaching 9 from a higher index, for example 10 to 9, or as the first selection steps
            // the tens wheel back. The comparison 9 < -1 is false, so the -1 case needs its own
            // check.
            case 9:
                if (index < this.picker.lastIndex || this.picker.lastIndex == -1) {
                    int current = this.picker.tensPicker.getCurrent();
                    --current;
                    this.picker.tensPicker.setCurrent(current);
                }
                break;
            // Reaching 10 or 20 from a lower index steps the tens wheel forward. Because -1 counts
            // as lower, a first selection here also steps forward.
            case 10:
            case 20:
                if (index > this.picker.lastIndex) {
                    int current = this.picker.tensPicker.getCurrent();
                    ++current;
                    this.picker.tensPicker.setCurrent(current);
                }
                break;
            // Landing on 18 or 28 steps the tens wheel back only when the previous index was 19 or
            // 29.
            case 18:
            case 28:
                if (this.picker.lastIndex == 19 || this.picker.lastIndex == 29) {
                    int current = this.picker.tensPicker.getCurrent();
                    --current;
                    this.picker.tensPicker.setCurrent(current);
                }
                break;
            // On 19, a decrease or a first selection steps the tens wheel back. Any other previous
            // index, including a lower one or 19 itself, steps it forward.
            case 19:
                if (index < this.picker.lastIndex || this.picker.lastIndex == -1) {
                    int current = this.picker.tensPicker.getCurrent();
                    --current;
                    this.picker.tensPicker.setCurrent(current);
                } else {
                    int current = this.picker.tensPicker.getCurrent();
                    ++current;
                    this.picker.tensPicker.setCurrent(current);
                }
                break;
            // On 29, a decrease steps the tens wheel back. An increase or a repeat of 29 steps it
            // forward. A first selection leaves the tens wheel unchanged.
            case 29:
                if (index < this.picker.lastIndex) {
                    int current = this.picker.tensPicker.getCurrent();
                    --current;
                    this.picker.tensPicker.setCurrent(current);
                } else if (this.picker.lastIndex != -1) {
                    int current = this.picker.tensPicker.getCurrent();
                    ++current;
                    this.picker.tensPicker.setCurrent(current);
                }
                break;
            default:
                break;
        }

        // The index is recorded after the switch so that the next call compares against this
        // selection.
        this.picker.lastIndex = index;
        this.picker.notifyChanged();
    }

    @Override
    public final void onScroll(int direction) {
        int index = this.picker.tensPicker.getCurrent();
        // Step the tens wheel one place in the scroll direction
        if (direction == -1) {
            index = index - 1;
        } else if (direction == 1) {
            index = index + 1;
        }
        // For any direction other than -1 or 1, the unchanged position is written back.
        this.picker.tensPicker.setCurrent(index);
    }

    @Override
    public final void onScrollStopped() {
    }
}
