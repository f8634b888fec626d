/*
 * Accepts date string changes on behalf of a DatePicker but discards them, because onValueChanged
 * does nothing.
 */
package com.alribex.remind.view;

class DatePickerNoOpListener implements DateStringListener {
    final DatePicker picker;

    DatePickerNoOpListener(DatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(String text) {
    }
}
