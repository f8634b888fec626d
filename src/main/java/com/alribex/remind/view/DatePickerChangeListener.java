/*
 * Forwards every change of a date field's text to DatePicker.updateDay; the changed text itself is
 * never read.
 */
package com.alribex.remind.view;

class DatePickerChangeListener implements DateTextListener {
    final DatePicker picker;

    DatePickerChangeListener(DatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(String text) {
        this.picker.updateDay();
    }
}
