/*
 * Base class for this package's activities. setContentView(View) colors the action bar with the
 * stored theme color, creates and registers four receivers, clears the mask view's background and,
 * on Lollipop or later, applies the main elevation. onDestroy unregisters each receiver that
 * exists. onResume and onPause call com.umeng.a.b.b and com.umeng.a.b.a with the activity. The
 * three hooks at the end do nothing here; MainActivity overrides them to switch or refresh its
 * calendar fragment.
 */
package com.alribex.bqcalendar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.CalendarStyleReceiver;
import com.alribex.bqcalendar.util.HolidayFirstStyleReceiver;
import com.alribex.bqcalendar.util.MonthStyleReceiver;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqActivity;
import com.alribex.bquick.util.DensityUtil;

public abstract class RootActivity extends BqActivity {
	protected ActionBarColorReceiver actionBarColorReceiver;
	protected MonthStyleReceiver monthStyleReceiver;
	protected CalendarStyleReceiver calendarStyleReceiver;
	protected HolidayFirstStyleReceiver holidayStyleReceiver;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		actionBar.setBackgroundColor(SettingsPrefs.getThemeColor());

		actionBarColorReceiver = new ActionBarColorReceiver(actionBar);
		actionBarColorReceiver.register(this);

		monthStyleReceiver = new MonthStyleReceiver();
		monthStyleReceiver.register(this);

		calendarStyleReceiver = new CalendarStyleReceiver();
		calendarStyleReceiver.register(this);

		holidayStyleReceiver = new HolidayFirstStyleReceiver();
		holidayStyleReceiver.register(this);

		maskView.setBackgroundColor(Color.TRANSPARENT);

		if (DensityUtil.isLollipopOrLater()) {
			actionBar.setElevation(getResources().getDimension(R.dimen.main_elevation));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.b.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.b.a(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers stay null when setContentView(View) never ran, so each one is checked before
		// it is unregistered.
		if (actionBarColorReceiver != null) {
			actionBarColorReceiver.unregister(this);
		}
		if (monthStyleReceiver != null) {
			monthStyleReceiver.unregister(this);
		}
		if (calendarStyleReceiver != null) {
			calendarStyleReceiver.unregister(this);
		}
		if (holidayStyleReceiver != null) {
			holidayStyleReceiver.unregister(this);
		}
	}

	/**
	 * Empty default; subclasses that react to a style change override it.
	 */
	public void onStyleChanged(CalendarFragment.Style style) {

	}

	public void onRefreshRequested() {

	}

	public void onHolidayVisibilityChanged(boolean show) {

	}
}
