/*
 * Relays each lunar day wheel selection to LunarDayPicker.notifyChanged, regardless of the index
 * or text. Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.LunarDatePicker.LunarDayPicker;

class LunarDaySelectListener implements PickerEventListener {
    final LunarDayPicker picker;

    LunarDaySelectListener(LunarDayPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onSelected(int index, String text) {
        this.picker.notifyChanged();
    }

    @Override
    public final void onScroll(int direction) {
    }

    @Override
    public final void onScrollStopped() {
    }
}
