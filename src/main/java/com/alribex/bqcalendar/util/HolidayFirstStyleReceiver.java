/*
 * Relays a holiday display broadcast to one RootActivity. sendUpdateBroadcast sends a fixed action
 * through the application context. While registered, each delivery reads
 * SettingsPrefs.getHolidayFirstStyle() and passes it to onHolidayVisibilityChanged, so the setting
 * must be saved before sending.
 */
package com.alribex.bqcalendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alribex.bqcalendar.RootActivity;
import com.alribex.bqcalendar.SrlApplication;

public class HolidayFirstStyleReceiver extends BroadcastReceiver {

	private RootActivity activity;
	
	/**
	 * 刷新节日优先显示样式广播
	 */
	public static void sendUpdateBroadcast() {
		SrlApplication.getInstance().sendBroadcast(new Intent("HolidayFirstStyleReceiver.HolidayFirstStyle"));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity != null){
			activity.onHolidayVisibilityChanged(SettingsPrefs.getHolidayFirstStyle());
		}
	}
	
	public void register(RootActivity activity) {
		this.activity = activity;
		if(this.activity != null){
			this.activity.registerReceiver(this, new IntentFilter("HolidayFirstStyleReceiver.HolidayFirstStyle"));
		}
	}
	
	public void unregister(RootActivity activity) {
		// Stores the argument as well. A null argument clears the stored activity and skips
		// unregistering.
		this.activity = activity;
		if(this.activity != null){
			this.activity.unregisterReceiver(this);
		}
	}
	
}
