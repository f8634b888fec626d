/*
 * Relays each lunar month wheel selection to LunarMonthPicker.notifyChanged, whatever was picked.
 * Scroll events and scroll-stopped events are ignored.
 */
package com.alribex.remind.view;

import com.alribex.remind.view.LunarDatePicker.LunarMonthPicker;

class LunarMonthSelectListener implements PickerEventListener {
    final LunarMonthPicker picker;

    LunarMonthSelectListener(LunarMonthPicker picker) {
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
