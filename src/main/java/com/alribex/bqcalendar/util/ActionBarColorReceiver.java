/*
 * Lets any code ask every registered action bar to repaint in the theme color. sendUpdateBroadcast
 * sends a fixed action through the application context. Each receiver registered with that action
 * sets its action bar background to SettingsPrefs.getThemeColor(), so the color has to be saved
 * before the broadcast, as ColorFadeHandler does.
 */
package com.alribex.bqcalendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bquick.BqActionBar;
import com.alribex.bquick.BqActivity;

public class ActionBarColorReceiver extends BroadcastReceiver {
	private BqActionBar actionBar;

	/**
	 * 刷新主题颜色广播
	 */
	public static void sendUpdateBroadcast() {
		SrlApplication.getInstance().sendBroadcast(new Intent("ActionBarColorReceiver.UpdateActionBarBackgroundColor"));
	}

	/**
	 * 刷新ActionBar主题颜色
	 */
	public ActionBarColorReceiver(BqActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the color when the broadcast arrives, so the value saved just before sending is
		// the one shown.
		if (actionBar != null) {
			actionBar.setBackgroundColor(SettingsPrefs.getThemeColor());
		}
	}

	/**
	 * A null activity is skipped. unregister must get the same activity this receiver was
	 * registered on.
	 */
	public void register(BqActivity context) {
		if (context != null) {
			context.registerReceiver(this, new IntentFilter("ActionBarColorReceiver.UpdateActionBarBackgroundColor"));
		}
	}

	public void unregister(BqActivity context) {
		if (context != null) {
			context.unregisterReceiver(this);
		}
	}

}
