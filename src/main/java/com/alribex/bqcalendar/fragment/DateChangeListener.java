/*
 * Receives a year and month, and whether the current month is on screen.
 */
package com.alribex.bqcalendar.fragment;

public interface DateChangeListener {
	public void onDateChanged(int year, int month, boolean show);
}
