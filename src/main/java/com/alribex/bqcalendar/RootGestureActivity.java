/*
 * Mirrors RootActivity for gesture activities but keeps only the action bar color receiver.
 * setContentView(View) applies the theme color, registers the receiver and clears the mask
 * background, and onDestroy unregisters it when present. onResume and onPause make the same
 * com.umeng.a.b calls.
 */
package com.alribex.bqcalendar;

import android.graphics.Color;
import android.view.View;

import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqGestureActivity;

public abstract class RootGestureActivity extends BqGestureActivity {

	protected ActionBarColorReceiver actionBarColorReceiver;

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		actionBar.setBackgroundColor(SettingsPrefs.getThemeColor());

		actionBarColorReceiver = new ActionBarColorReceiver(actionBar);
		actionBarColorReceiver.register(this);

		maskView.setBackgroundColor(Color.TRANSPARENT);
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
		if (actionBarColorReceiver != null) {
			actionBarColorReceiver.unregister(this);
		}
	}
}
