/*
 * Receives lunar text changes on behalf of a LunarDatePicker and discards them, because
 * onValueChanged does nothing.
 */
package com.alribex.remind.view;

class LunarDateNoOpStringListener implements LunarTextListener {
    final LunarDatePicker picker;

    LunarDateNoOpStringListener(LunarDatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(String text) {
    }
}
