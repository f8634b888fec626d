/*
 * Relays a month style broadcast to one RootActivity. sendUpdateBroadcast sends a fixed action
 * through the application context. While registered, each delivery reads the month Style from
 * SettingsPrefs at that moment and hands it to onStyleChanged.
 */
package com.alribex.bqcalendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alribex.bqcalendar.RootActivity;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.fragment.CalendarFragment.Style;

public class MonthStyleReceiver extends BroadcastReceiver {

	private RootActivity activity;
	
	/**
	 * 刷新显示样式广播
	 */
	public static void sendUpdateBroadcast() {
		SrlApplication.getInstance().sendBroadcast(new Intent("MonthStyleReceiver.UpdateMonthStyle"));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity != null){
			Style style = SettingsPrefs.getCalendarMonthStyle();
			activity.onStyleChanged(style);
		}
	}
	
	public void register(RootActivity activity) {
		this.activity = activity;
		if(this.activity != null){
			activity.registerReceiver(this, new IntentFilter("MonthStyleReceiver.UpdateMonthStyle"));
		}
	}
	
	public void unregister(RootActivity activity) {
		// Stores the argument as well. A null argument clears the stored activity and skips
		// unregistering.
		this.activity = activity;
		if(this.activity != null){
			activity.unregisterReceiver(this);
		}
	}
	
}
