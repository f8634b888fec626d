/*
 * Opens a new-remind dialog for today with the search button shown, and finishes this activity
 * when the dialog leaves its window, because the dialog runs this Runnable on detach.
 */
package com.alribex.remind;

import android.os.Bundle;

import com.alribex.bqcalendar.RootActivity;

import java.util.Calendar;

/**
 * 创建Note的入口
 *
 */
public class AppWidgetNewNoteActivity extends RootActivity implements Runnable{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Calendar calendar = Calendar.getInstance();
		
		NewRemindDialog dialog = new NewRemindDialog(this,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				true);
		dialog.setOnDismissListener(this);
		dialog.show();
		
	}

	@Override
	public void run() {
		this.finish();
	}
	
}
