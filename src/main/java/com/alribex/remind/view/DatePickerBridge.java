/*
 * Relays every year-text change to the DatePicker's updateDay, ignoring the new text.
 */
package com.alribex.remind.view;

class DatePickerBridge implements YearTextListener {

	final DatePicker picker;

	DatePickerBridge(DatePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onValueChanged(String text) {
		picker.updateDay();
	}

}
