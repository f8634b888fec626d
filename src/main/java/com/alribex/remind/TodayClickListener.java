/*
 * Runs the caller's Today action first and then cancels the DateSelectDialog it belongs to.
 */
package com.alribex.remind;

import android.view.View;

class TodayClickListener implements View.OnClickListener{
	final DateSelectDialog dialog;
	final Runnable action;
	
	TodayClickListener(DateSelectDialog dialog, Runnable action){
		this.dialog = dialog;
		this.action = action;
	}
	
	@Override
	public void onClick(View v) {
		action.run();
		dialog.cancel();
	}
}
