package com.alribex.remind.view;

/**
 * Calls updateDay on every value change and never reads the text.
 */
class DatePickerChangeListener implements DateTextListener {
    final DatePicker picker;

    DatePickerChangeListener(DatePicker picker0) {
        this.picker = picker0;
    }

    @Override
    public final void onValueChanged(String txt) {
        this.picker.updateDay();
    }
}
