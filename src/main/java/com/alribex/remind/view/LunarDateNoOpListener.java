/*
 * Accepts lunar date text changes on behalf of a LunarDatePicker but ignores them, because the
 * callback is empty.
 */
package com.alribex.remind.view;

class LunarDateNoOpListener implements LunarDateTextListener {
    final LunarDatePicker picker;

    LunarDateNoOpListener(LunarDatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(String text) {
    }
}
