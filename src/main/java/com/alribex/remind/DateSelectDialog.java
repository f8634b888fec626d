/*
 * A themed date-picker dialog that passes the chosen year, month and day to a DateSelectListener.
 * The picker and this class trade dates as a dotted "year.month.day" string: setDate builds it and
 * the OK handler splits it back into ints. OK reports the date and then closes the dialog the same
 * way Cancel does. An optional Today button runs a caller's action and also closes.
 */
package com.alribex.remind;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.view.DatePicker;

public class DateSelectDialog extends Dialog implements View.OnClickListener {

	private DatePicker datePicker;
	private Button okButton;
	private DateSelectListener listener;
	private Runnable dismissCallback;

	public DateSelectDialog(Context context, DateSelectListener listener) {
		super(context, R.style.RemindDialog);
		this.listener = listener;
		setContentView(R.layout.dialog_select_date);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setTextColor(SettingsPrefs.getThemeColor());
		Button cancel = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		okButton.setOnClickListener(this);
		applyTheme();
	}

	/**
	 * A null action hides the Today button; a non-null one shows it and wires a TodayClickListener
	 * that runs the action and then cancels this dialog.
	 */
	public void setTodayAction(Runnable action) {
		Button today = (Button) findViewById(R.id.today);
		today.setVisibility(action == null ? View.GONE : View.VISIBLE);
		if (action != null) {
			today.setOnClickListener(new TodayClickListener(this, action));
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dismissCallback != null) {
			dismissCallback.run();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			// The dot is escaped because split takes a regex, and each of the three parts must
			// parse as an int or Integer.valueOf throws. With no break, OK falls through to
			// cancel(), so the dialog closes after reporting.
			String[] splits = datePicker.getDate().split("\\.");
			if (listener != null) {
				listener.onDateSelected(Integer.valueOf(splits[0]),
						Integer.valueOf(splits[1]), Integer.valueOf(splits[2]));
			}
		case R.id.cancel:
			cancel();
			break;
		}
	}

	private void applyTheme() {
		int color = SettingsPrefs.getThemeColor();
		FrameLayout titleLine = (FrameLayout) findViewById(R.id.title_line);
		titleLine.setBackgroundColor(color);
		okButton.setTextColor(color);
	}

	public void setDate(int year, int month, int day) {
		datePicker.setDate(String.format("%d.%d.%d",year,  month, day));
	}

}
