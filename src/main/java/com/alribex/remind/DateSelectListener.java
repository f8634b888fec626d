/*
 * Receives the year, month and day confirmed with DateSelectDialog's OK button.
 */
package com.alribex.remind;

public interface DateSelectListener {

	void onDateSelected(int year, int month, int day);
	
}
