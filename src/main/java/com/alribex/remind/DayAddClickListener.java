/*
 * On click, opens a new-remind dialog for the owning day activity's date, read at click time, with
 * the search button hidden.
 */
package com.alribex.remind;

import android.view.View;

class DayAddClickListener implements View.OnClickListener {
	
	final DayRemindsActivity activity;
	
	DayAddClickListener(DayRemindsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		NewRemindDialog dialog = new NewRemindDialog(activity,
				activity.year,
				activity.month,
				activity.day,
				false);
		dialog.show();
	}
	
}
