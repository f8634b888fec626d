/*
 * Each tap builds and shows a new NewRemindDialog, so nothing carries over from one tap to the
 * next.
 */
package com.alribex.remind;

import android.view.View;

import java.util.Calendar;

/**
 * Opens the new-remind dialog on today's date with the search button shown, since the list is not
 * tied to one day and the date can still be changed.
 */
class AllRemindsAddListener implements View.OnClickListener {
	
	final AllRemindsActivity activity;
	
	AllRemindsAddListener(AllRemindsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Read on every click, not once in the constructor, so the dialog starts on the current
		// date; the month stays zero-based as Calendar gives it.
		Calendar calendar = Calendar.getInstance();
		NewRemindDialog dialog = new NewRemindDialog(activity,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				true);
		dialog.show();
	}
	
}
