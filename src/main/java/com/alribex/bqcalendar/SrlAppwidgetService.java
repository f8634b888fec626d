/*
 * The service exists to hold a runtime broadcast registration. onCreate registers the receiver and
 * onDestroy unregisters it. START_STICKY asks the system to recreate the service after it is
 * killed, which runs onCreate again and so registers again.
 */
package com.alribex.bqcalendar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the widgets current. While it runs, AppwidgetRemindReceiver is registered for the minute
 * tick and the time, date and time-zone changes (broadcasts that only a registered receiver hears)
 * and relays each one to the widgets as UPDATE_REMIND.
 */
public class SrlAppwidgetService extends Service {

	/**
	 * Kept so onDestroy unregisters the same instance that onCreate registered.
	 */
	private AppwidgetRemindReceiver remindReceiver;

	public static void start(Context context) {
		// Starting a service that is already running does not call onCreate again, so the receiver
		// is registered only once per instance.
		context.startService(new Intent(context, SrlAppwidgetService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		remindReceiver = new AppwidgetRemindReceiver(this);
		registerReceiver(remindReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(remindReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null: the service is only started, never bound.
		return null;
	}
}
