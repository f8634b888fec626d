/*
 * Relays a style refresh broadcast to one RootActivity. sendUpdateBroadcast sends a fixed action
 * through the application context, and while registered the receiver calls onRefreshRequested on
 * the activity stored by register.
 */
package com.alribex.bqcalendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alribex.bqcalendar.RootActivity;
import com.alribex.bqcalendar.SrlApplication;

public class CalendarStyleReceiver extends BroadcastReceiver {

	private RootActivity activity;
	
	/**
	 * 刷新显示样式广播
	 */
	public static void sendUpdateBroadcast() {
		SrlApplication.getInstance().sendBroadcast(new Intent("CalendarStyleReceiver.UpdateCalendarStyle"));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity != null){
			activity.onRefreshRequested();
		}
	}
	
	public void register(RootActivity activity) {
		this.activity = activity;
		if(this.activity != null){
			activity.registerReceiver(this, new IntentFilter("CalendarStyleReceiver.UpdateCalendarStyle"));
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
